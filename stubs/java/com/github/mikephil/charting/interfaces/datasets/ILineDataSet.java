// Stand-in for the MPAndroidChart 2.2 library's com.github.mikephil.charting.interfaces.datasets.ILineDataSet: a line's data and look.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    int getCircleColor();

    int getHighLightColor();

    float getValueTextSize();
}
