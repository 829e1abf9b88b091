// Stand-in for the MPAndroidChart 2.2 library's com.github.mikephil.charting.charts.LineChart: draws its lines plainly
// (axes, labels, points, the highlight, a legend and the description).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = getResources().getDisplayMetrics().density;
    private float mYMin;
    private float mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float dp(float v) {
        return v * mDensity;
    }

    /**
     * Margins are fixed: 36 dp beside an enabled y axis and 8 dp otherwise. The library measures
     * its axis labels and legend to size the chart's offsets.
     */
    private float left() {
        return getPaddingLeft() + dp(mAxisLeft.isEnabled() ? 36 : 8);
    }

    private float right() {
        return getWidth() - getPaddingRight() - dp(mAxisRight.isEnabled() ? 36 : 8);
    }

    private float top() {
        boolean labelsTop = mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        return getPaddingTop() + dp(labelsTop ? 24 : 8);
    }

    private float bottom() {
        boolean labelsBottom = mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        return getHeight() - getPaddingBottom() - dp(labelsBottom ? 40 : 24);
    }

    private float xPos(int xIndex) {
        int count = mData.getXValCount();
        if (count <= 1) {
            return (left() + right()) / 2;
        }
        return left() + (right() - left()) * xIndex / (count - 1);
    }

    private float yPos(float val) {
        return bottom() - (bottom() - top()) * (val - mYMin) / (mYMax - mYMin);
    }

    private boolean computeRange() {
        boolean any = false;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = set.getEntryForIndex(i).getVal();
                mYMin = Math.min(mYMin, v);
                mYMax = Math.max(mYMax, v);
                any = true;
            }
        }
        if (any && mYMin == mYMax) {
            mYMin -= 1;
            mYMax += 1;
        }
        float space = (mYMax - mYMin) * 0.1f;
        mYMin -= space;
        mYMax += space;
        return any;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null || !computeRange()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            if (mNoDataTextDescription != null) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + dp(18), mPaint);
            }
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left(), top(), right(), bottom(), mPaint);
        }
        drawYAxis(canvas, mAxisLeft, left(), Paint.Align.RIGHT, -dp(4));
        drawYAxis(canvas, mAxisRight, right(), Paint.Align.LEFT, dp(4));
        drawXAxis(canvas);
        List<ILineDataSet> sets = mData.getDataSets();
        int maxIndex = Math.round((mData.getXValCount() - 1) * mPhaseX);
        for (ILineDataSet set : sets) {
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            Entry prev = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getXIndex() > maxIndex) {
                    break;
                }
                if (prev != null) {
                    canvas.drawLine(xPos(prev.getXIndex()), yPos(prev.getVal()), xPos(e.getXIndex()), yPos(e.getVal()), mPaint);
                }
                prev = e;
            }
            mPaint.setColor(set.getCircleColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getXIndex() <= maxIndex) {
                    // Every point gets a filled circle with a fixed 4 dp radius and no hole. In
                    // the library, the data set sets the circle size.
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), dp(4), mPaint);
                }
            }
        }
        // For the highlight, this stub draws only a vertical line, a 6 dp circle and that entry's
        // value. The library draws vertical and horizontal highlight lines, not a value label. It
        // also draws each entry's value by default, which this stub never does.
        if (mHighlight != null && mHighlight.getDataSetIndex() < sets.size()) {
            ILineDataSet set = sets.get(mHighlight.getDataSetIndex());
            Entry e = getEntryForHighlight(mHighlight);
            mPaint.setColor(set.getHighLightColor());
            mPaint.setStrokeWidth(dp(1));
            float x = xPos(mHighlight.getXIndex());
            canvas.drawLine(x, top(), x, bottom(), mPaint);
            if (e != null) {
                canvas.drawCircle(x, yPos(e.getVal()), dp(6), mPaint);
                mPaint.setTextSize(dp(set.getValueTextSize()));
                String text = String.valueOf(e.getVal());
                float half = mPaint.measureText(text) / 2;
                mPaint.setTextAlign(Paint.Align.CENTER);
                float textX = Math.max(half, Math.min(getWidth() - half, x));
                canvas.drawText(text, textX, yPos(e.getVal()) - dp(8), mPaint);
            }
        }
        drawLegendAndDescription(canvas, sets);
    }

    private void drawYAxis(Canvas canvas, AxisBase axis, float x, Paint.Align align, float textOffset) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setColor(axis.getTextColor());
        mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
        canvas.drawLine(x, top(), x, bottom(), mPaint);
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(align);
        // There are always five labels, at quarters of the padded range, each printed with one
        // decimal. The library instead rounds its label steps to significant values for its label
        // count.
        for (int i = 0; i <= 4; i++) {
            float val = mYMin + (mYMax - mYMin) * i / 4;
            float y = yPos(val);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                mPaint.setStrokeWidth(0);
                canvas.drawLine(left(), y, right(), y, mPaint);
                mPaint.setColor(axis.getTextColor());
            }
            canvas.drawText(String.format("%.1f", val), x + textOffset, y + dp(axis.getTextSize()) / 3, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? bottom() : top();
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
        canvas.drawLine(left(), y, right(), y, mPaint);
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = mData.getXVals();
        for (int i = 0; i < labels.size(); i++) {
            float x = xPos(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                mPaint.setStrokeWidth(0);
                canvas.drawLine(x, top(), x, bottom(), mPaint);
                mPaint.setColor(mXAxis.getTextColor());
            }
            canvas.drawText(labels.get(i), x, bottom ? y + dp(mXAxis.getTextSize()) + dp(4) : y - dp(4), mPaint);
        }
    }

    private void drawLegendAndDescription(Canvas canvas, List<ILineDataSet> sets) {
        float y = getHeight() - getPaddingBottom() - dp(6);
        float x = getPaddingLeft() + dp(8);
        mPaint.setTextSize(dp(11));
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : sets) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - dp(9), x + dp(9), y, mPaint);
            x += dp(13);
            mPaint.setColor(Color.DKGRAY);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + dp(12);
        }
        if (mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(8), y, mPaint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData.getXValCount() == 0 || !computeRange()) {
            return null;
        }
        int xIndex = 0;
        for (int i = 1; i < mData.getXValCount(); i++) {
            if (Math.abs(xPos(i) - x) < Math.abs(xPos(xIndex) - x)) {
                xIndex = i;
            }
        }
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            Entry e = entryAt(mData.getDataSetByIndex(s), xIndex);
            if (e != null && Math.abs(yPos(e.getVal()) - y) < bestDistance) {
                bestDistance = Math.abs(yPos(e.getVal()) - y);
                best = s;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        return entryAt(mData.getDataSetByIndex(h.getDataSetIndex()), h.getXIndex());
    }

    private static Entry entryAt(ILineDataSet set, int xIndex) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getXIndex() == xIndex) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }
}
