// Stand-in for the MPAndroidChart 2.2 library's com.github.mikephil.charting.charts.Chart: a View that keeps its data,
// description and touch settings, and reports values selected by touch to its listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T> extends View {

    protected T mData;
    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected String mNoDataTextDescription;
    protected boolean mTouchEnabled = true;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlight;
    /** How much of the x range is drawn, 0..1, while animateX runs. */
    protected float mPhaseX = 1f;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
        invalidate();
    }

    /** A second line shown under the no-data text while the chart has no data. */
    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public Highlight getHighlight() {
        return mHighlight;
    }

    /** Draws the x range from left to right over durationMillis, paced by the easing curve. */
    public void animateX(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = easing.getInterpolation(animation.getAnimatedFraction());
                invalidate();
            }
        });
        mPhaseX = 0f;
        animator.start();
    }

    /**
     * Highlights h (null clears the highlight) and, when callListener is set, reports the
     * selected entry, or that nothing is selected.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : getEntryForHighlight(h);
        mHighlight = e == null ? null : h;
        invalidate();
        if (callListener && mSelectionListener != null) {
            if (mHighlight == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
    }

    /** A tap selects the value nearest to it; a tap on the selected value clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h != null && mHighlight != null && h.getXIndex() == mHighlight.getXIndex()
                    && h.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                h = null;
            }
            highlightValue(h, true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The value nearest to the touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry h points at, or null. */
    protected abstract Entry getEntryForHighlight(Highlight h);
}
