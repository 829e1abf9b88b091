/*
 * Dialog for choosing how many days in advance a reminder fires. The day field, seeded by the
 * constructor, is shown as "提前N天提醒" and " N 天". The two step buttons change day through
 * arithmeticSubtract, which allows values down to 0 and refreshes both labels, and the
 * but_number_subtract path stops at 7. Confirm reports day to the RemindFurtherInListener and
 * dismisses; cancel only dismisses.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class RemindFurtherInDayDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private TextView numberTextView;
    private TextView dayTextView;
    private Button numberAddTeButton;
    private Button numberSubtractTeButton;
    private int day = 1;
    private RemindFurtherInListener onclickListener;

    public RemindFurtherInDayDialog(Context context, int theme, int day) {
        super(context, theme);
        this.context = context;
        // No bounds are applied to the initial value, which is shown exactly as passed in.
        this.day = day;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_remind_further_in_day);
        initView();
        initListener();
    }

    private void initView() {
        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        confirmTextView = (TextView) findViewById(R.id.tv_confirm);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        dayTextView = (TextView) findViewById(R.id.tv_day);
        numberAddTeButton = (Button) findViewById(R.id.but_number_add);
        numberSubtractTeButton = (Button) findViewById(R.id.but_number_subtract);

        dayTextView.setText("提前" + day + "天提醒");
        numberTextView.setText(" " + day + " 天");
    }

    private void initListener() {
        confirmTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        numberAddTeButton.setOnClickListener(this);
        numberSubtractTeButton.setOnClickListener(this);
    }

    public interface RemindFurtherInListener {
        void dialogInOnclick(int day);
    }

    /**
     * Must be set before confirm is tapped, since onClick calls the listener unguarded.
     */
    public void setDialogClickLisenter(RemindFurtherInListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_number_subtract:
                // Raises day only while it is not 7, so from 5 two taps reach 7 and further taps
                // are ignored. A starting value above 7 is not capped.
                if (day != 7) {
                    arithmeticSubtract(2);
                }
                break;
            case R.id.but_number_add:
                // Takes the type 1 path, which can bring day to 0 but not below.
                arithmeticSubtract(1);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                onclickListener.dialogInOnclick(day);
                dismiss();
                break;
        }
    }

    // type 2 increases the day count, type 1 decreases it, never below 0
    private void arithmeticSubtract(int type) {
        String numString = numberTextView.getText().toString();
        // An empty label sets day to 1 and shows "1" on its own.
        if (numString == null || numString.equals("")) {
            day = 1;
            numberTextView.setText("1");
        } else {
            if (type == 2) {
                if (++day < 0) {
                    day -= 1;
                } else {
                    numberTextView.setText(" " + String.valueOf(day) + " 天");
                    dayTextView.setText("提前" + String.valueOf(day) + "天提醒");
                }
            } else if (type == 1) {
                // The floor here is 0 rather than 1. Day 0 becomes -1, is restored to 0, and the
                // labels stay "提前0天提醒".
                if (--day < 0) {
                    day += 1;
                } else {
                    numberTextView.setText(" " + String.valueOf(day) + " 天");
                    dayTextView.setText("提前" + String.valueOf(day) + "天提醒");
                }
            }
        }
    }
}
