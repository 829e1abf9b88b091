/*
 * Dialog for picking a repeat interval in days. The day field, seeded by the constructor, is shown
 * as "每N天/" and "每 N 天", while the count label stays fixed at "1次". The step buttons change day
 * through arithmeticSubtract, which keeps it at 1 or more, and the but_number_subtract button is
 * bounded by interval. Confirm passes day to the RemindFurtherListener and dismisses; cancel only
 * dismisses.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class RemindFutherDayDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private TextView numberTextView;
    private TextView dayTextView;
    private TextView numberDayTextView;
    private Button numberAddTeButton;
    private Button numberSubtractTeButton;
    private int interval = 1;
    private int day = 1;
    private RemindFurtherListener onclickListener;

    /**
     * intervalDay becomes the bound checked by but_number_subtract. It is stored as given and
     * adjusted in onCreate.
     */
    public RemindFutherDayDialog(Context context, int theme, int day, int intervalDay) {
        super(context, theme);
        this.context = context;
        this.day = day;
        this.interval = intervalDay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_remind_further_day);
        // An interval of 0 is replaced by 1 before any click reads it.
        if (interval == 0) {
            interval = 1;
        }
        initView();
        initListener();
    }

    private void initView() {
        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        confirmTextView = (TextView) findViewById(R.id.tv_confirm);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        dayTextView = (TextView) findViewById(R.id.tv_day);
        numberDayTextView = (TextView) findViewById(R.id.tv_day_number);
        numberAddTeButton = (Button) findViewById(R.id.but_number_add);
        numberSubtractTeButton = (Button) findViewById(R.id.but_number_subtract);

        dayTextView.setText("每" + day + "天/");
        numberTextView.setText("每 " + day + " 天");
        // The count shown is always "1次"; nothing in this class changes it, and confirm reports
        // only day.
        numberDayTextView.setText("1次");
    }

    private void initListener() {
        confirmTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        numberAddTeButton.setOnClickListener(this);
        numberSubtractTeButton.setOnClickListener(this);
    }

    public interface RemindFurtherListener {
        void dialogOnclick(int day);
    }

    /**
     * Set this before confirm is tapped, because onClick does not check for null.
     */
    public void setDialogClickLisenter(RemindFurtherListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_number_subtract:
                // Raises day only while it differs from interval. With interval 4 and day 2, two
                // taps reach 4 and later taps do nothing.
                if (day != interval) {
                    arithmeticSubtract(2);
                }
                break;
            case R.id.but_number_add:
                arithmeticSubtract(1);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                onclickListener.dialogOnclick(day);
                dismiss();
                break;
        }
    }

    // type 2 increases the day count, type 1 decreases it, never below 1
    private void arithmeticSubtract(int type) {
        String numString = numberTextView.getText().toString();
        // Empty text resets day to 1 and shows just "1".
        if (numString == null || numString.equals("")) {
            day = 1;
            numberTextView.setText("1");
        } else {
            if (type == 2) {
                if (++day < 1) {
                    day -= 1;
                } else {
                    numberTextView.setText("每 " + String.valueOf(day) + " 天");
                    dayTextView.setText("每" + String.valueOf(day) + "天/");
                }
            } else if (type == 1) {
                // Day 1 decremented to 0 fails the check and is set back to 1, so the labels keep
                // showing "每 1 天".
                if (--day < 1) {
                    day += 1;
                } else {
                    numberTextView.setText("每 " + String.valueOf(day) + " 天");
                    dayTextView.setText("每" + String.valueOf(day) + "天/");
                }
            }
        }
    }
}
