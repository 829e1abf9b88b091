// Stand-in for the MPAndroidChart 2.2 library's com.github.mikephil.charting.components.YAxis: a y axis's settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
