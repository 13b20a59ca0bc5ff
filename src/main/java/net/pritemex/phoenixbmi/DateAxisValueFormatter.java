/*
 * Turns a chart axis float, taken as milliseconds since the epoch, into a day, month, year, hour
 * and minute label.
 */
package net.pritemex.phoenixbmi;

import android.text.format.DateFormat;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Date;

public class DateAxisValueFormatter implements IAxisValueFormatter
{

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        long millis = (long) value;

        Date date = new Date( millis);

        return (String) DateFormat.format("dd MMM yyyy HH:mm", date);
    }
}
