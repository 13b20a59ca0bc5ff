/*
 * Displays the help screen by setting the activity_help layout as its content; onCreate does
 * nothing beyond that.
 */
package net.pritemex.phoenixbmi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import pl.polidea.view.ZoomView;

public class HelpActivity extends AppCompatActivity {

    private LinearLayout linear;
    private ZoomView zoomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

}
