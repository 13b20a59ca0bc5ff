/*
 * Stand-in for the zooming container that no registry serves here: a plain container that shows
 * its content as it is, without zooming.
 */
package pl.polidea.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomView extends FrameLayout {

    public ZoomView(Context context) {
        super(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
