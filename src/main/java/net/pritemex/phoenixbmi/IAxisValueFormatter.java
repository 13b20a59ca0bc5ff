/*
 * Contract for turning a chart axis value into its label text.
 */
package net.pritemex.phoenixbmi;

import com.github.mikephil.charting.components.AxisBase;

interface IAxisValueFormatter
{
    public String getFormattedValue(float value, AxisBase axis);
}
