/*
 * Wraps a 24-hour TimePicker. The owner builds it once with a day and a callback, then calls
 * show(hour, minute, setTimeType) to preset the picker and record which time is being set. Either
 * button ends in onClick, which reports to the callback and dismisses.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * 选择时、分的对话框。确定时把时间连同 setTimeType 和构造时的 day 交给 onSure。
 */
public class SelectTimeDialog extends Dialog implements View.OnClickListener {

    private int day;
    /**
     * Only show(int, int, int) sets this; after a plain show() call it keeps its last value, which
     * is 0 at first.
     */
    private int setTimeType;
    private OnClickListeners listeners;
    private TimePicker timePicker;

    public SelectTimeDialog(Context context, int day, OnClickListeners listeners) {
        super(context, R.style.myDialogTheme);
        this.day = day;
        this.listeners = listeners;
        // The layout is inflated in the constructor rather than in onCreate, so timePicker exists
        // before show(hour, minute, setTimeType) writes to it.
        setContentView(R.layout.dialog_select_time);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    public void show(int hour, int minute, int setTimeType) {
        this.setTimeType = setTimeType;
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // Hands back the day given at construction unchanged, so one dialog instance always
            // reports the same day.
            listeners.onSure(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), setTimeType, day);
        } else {
            listeners.onCancel();
        }
        dismiss();
    }

    public interface OnClickListeners {
        boolean onSure(int hour, int minute, int setTimeType, int day);

        boolean onCancel();
    }
}
