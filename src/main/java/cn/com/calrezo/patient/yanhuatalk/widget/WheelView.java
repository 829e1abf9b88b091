/*
 * Draws a vertical list of text items centred on the selected index, and changes that index when
 * the user drags vertically. The list comes from WheelStyle or setWheelItemList, and selected is
 * clamped into it on every change. The measured height is fixed by showSize, and onDraw places
 * each visible row relative to the view's centre. Touch handling records the start on down, works
 * out the selection from the total drag on each move, and reports once when the finger lifts.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll picker: the chosen item in the middle, showSize items above and below it. Dragging up
 * moves to the next items, one per item height; when the finger lifts, the listener gets the index
 * and text of the chosen item. The lists come from WheelStyle.
 */
public class WheelView extends View {
    public interface SelectListener {
        void onSelect(int id, String text);
    }

    private List<String> itemList = new ArrayList<String>();
    private int selected;
    private int showSize = 2;
    private SelectListener selectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private float downY;
    private int downSelected;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 36 dp per row, e.g. 108 px at density 3.
        itemHeight = 36 * context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWheelStyle(int style, int index) {
        itemList = WheelStyle.createItemList(style);
        // The index follows WheelStyle's lists, so year 1990 is index 90.
        setSelected(index);
    }

    public void setShowSize(int size) {
        showSize = size;
        requestLayout();
        invalidate();
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public void setWheelItemList(List<String> list) {
        itemList = list;
        // The old index is re-clamped to the new list; day 31 (index 30) becomes index 29 when a
        // 30-day list arrives.
        setSelected(selected);
    }

    private void setSelected(int index) {
        // An empty list gives max(0, -1) = 0, so selected is 0 even though there are no items;
        // onDraw then skips every row.
        selected = Math.max(0, Math.min(index, itemList.size() - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rows above, the rows below and the centre row, so showSize 2 gives 5 rows, or 180
        // dp.
        int height = (int) (itemHeight * (showSize * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(0xFF2BB38B);
        paint.setStrokeWidth(2);
        // Two lines one item height apart frame the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        for (int i = -showSize; i <= showSize; i++) {
            int index = selected + i;
            if (index < 0 || index >= itemList.size()) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF2BB38B : Color.GRAY);
            paint.setTextSize(itemHeight * (i == 0 ? 0.55f : 0.42f));
            // drawText takes a baseline, so subtracting half of descent plus ascent centres the
            // glyphs on the row's middle.
            float y = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(itemList.get(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                // Stops a parent such as a ScrollView from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag upward makes downY minus y positive, so the index grows; a drag of 1.5
                // item heights rounds to 2 items.
                setSelected(downSelected + Math.round((downY - event.getY()) / itemHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position sets the final index by the same rule as a move.
                setSelected(downSelected + Math.round((downY - event.getY()) / itemHeight));
                // Nothing is reported when the drag ends on the item it started from.
                if (selected != downSelected && selectListener != null && !itemList.isEmpty()) {
                    selectListener.onSelect(selected, itemList.get(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
