// Stand-in for the MPAndroidChart 2.2 library's com.github.mikephil.charting.components.AxisBase: settings shared by the axes.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

    protected boolean mEnabled = true;
    protected boolean mDrawGridLines = true;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;
    protected float mAxisLineWidth = 1f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** In dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** In dp. */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    /** No limit lines are kept, so there is none to remove. */
    public void removeAllLimitLines() {
    }
}
