package net.pritemex.phoenixbmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void helpScreenShowsTheHelp()
    {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ZoomView);
        assertTrue(Start.Text(content).contains("pick your scale"));
    }

    @Test
    public void dateAxisLabelShowsDateAndTime() throws Exception
    {
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-03-05 14:30").getTime();
        assertEquals("05 Mar 2021 14:30", new DateAxisValueFormatter().getFormattedValue(millis, null));
    }
}
