/*
 * Robolectric checks of two small paths: the help item in the start screen's menu starts
 * HelpActivity, whose content root is a ZoomView holding text that includes the scale advice, and
 * DateAxisValueFormatter turns epoch milliseconds into a day, month, year and time label.
 */
package net.pritemex.phoenixbmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import pl.polidea.view.ZoomView;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAxisTest
{
    @Test
    public void helpFromTheStartMenuShowsTheHelp()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.help);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ZoomView);
        assertTrue(Start.Text(content).contains("pick your scale"));
    }

    @Test
    public void dateAxisLabelShowsDateAndTime() throws Exception
    {
        // The instant is parsed in the JVM's default zone, so the expected label holds only while
        // the formatter also works in that zone.
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-03-05 14:30").getTime();
        assertEquals("05 Mar 2021 14:30", new DateAxisValueFormatter().getFormattedValue(millis, null));
    }
}
