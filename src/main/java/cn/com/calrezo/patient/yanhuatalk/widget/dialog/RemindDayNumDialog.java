/*
 * Picker dialog for a reminder schedule of "every N days, M times". The day field holds the
 * interval and number holds the count, both seeded by the constructor and each shown in two
 * labels. The step buttons change these values through arithmeticSubtract and arithmetic, which
 * keep them at 1 or more and refresh the labels. Confirm hands (day, number) to the
 * RemindDayNumListener and dismisses, while cancel only dismisses, and rhs bounds only the
 * but_number_subtract button.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class RemindDayNumDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private TextView numberTextView;
    private TextView cycleNumTextView;
    private TextView dayTextView;
    private TextView numberDayTextView;
    private Button addButton;
    private Button subtractButton;
    private Button numberAddTeButton;
    private Button numberSubtractTeButton;
    private int day = 1;
    private int number = 1;
    private int rhs = 1 ;
    private RemindDayNumListener onclickListener;

    /**
     * day and number are shown as given, so a caller passing 3 and 2 sees "每3天/", "每 3 天", "2 次"
     * and "2次" when the dialog opens.
     */
    public RemindDayNumDialog(Context context, int theme, int day, int number, int rhs) {
        super(context, theme);
        this.context = context;
        this.day = day;
        this.number = number;
        this.rhs = rhs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_remind_day);
        // A zero bound becomes 1 here, before any click can read it.
        if (rhs == 0) {
            rhs = 1;
        }
        initView();
        initListener();
    }

    private void initView() {
        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        confirmTextView = (TextView) findViewById(R.id.tv_confirm);
        cycleNumTextView = (TextView) findViewById(R.id.tv_cycle_num);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        dayTextView = (TextView) findViewById(R.id.tv_day);
        numberDayTextView = (TextView) findViewById(R.id.tv_day_number);
        addButton = (Button) findViewById(R.id.but_add);
        subtractButton = (Button) findViewById(R.id.but_subtract);
        numberAddTeButton = (Button) findViewById(R.id.but_number_add);
        numberSubtractTeButton = (Button) findViewById(R.id.but_number_subtract);
        // Each value appears in two labels with different spacing, and both step methods rewrite
        // both labels of a pair together so they stay in step.
        dayTextView.setText("每" + day + "天/");
        numberTextView.setText("每 " + day + " 天");
        cycleNumTextView.setText(number + " 次");
        numberDayTextView.setText(number + "次");
    }

    private void initListener() {
        confirmTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
        numberAddTeButton.setOnClickListener(this);
        numberSubtractTeButton.setOnClickListener(this);
    }

    public interface RemindDayNumListener {
        void dialogOnclick(int day, int number);
    }

    /**
     * Must be called before confirm is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setDialogClickLisenter(RemindDayNumListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_number_subtract:
                // Raises day by one only while it differs from rhs. With rhs 5 and day 3, two taps
                // reach 5 and further taps do nothing.
                if (day != rhs) {
                    arithmeticSubtract(2);
                }
                break;
            case R.id.but_number_add:
                // Steps day through type 1 of arithmeticSubtract, which keeps it at 1 or more.
                arithmeticSubtract(1);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Reports the current field values, which the step methods have already clamped.
                onclickListener.dialogOnclick(day, number);
                dismiss();
                break;
            case R.id.but_add:
                // Steps number through arithmetic, with type 1 here and type 2 on but_subtract;
                // the count never drops below 1.
                arithmetic(1);
                break;
            case R.id.but_subtract:
                arithmetic(2);
                break;
        }
    }

    // type 2 increases the day count, type 1 decreases it, never below 1
    public void arithmeticSubtract(int type) {
        // The label is read only to test whether it is empty. The new value comes from the day
        // field, not from parsing the text.
        String numString = numberTextView.getText().toString();
        // An empty label resets day to 1 and shows a bare "1" without the surrounding words.
        if (numString == null || numString.equals("")) {
            day = 1;
            numberTextView.setText("1");
        } else {
            if (type == 2) {
                // If the incremented value is still below 1, the step is undone and both labels
                // are left as they were.
                if (++day < 1) {
                    day -= 1;
                } else {
                    numberTextView.setText("每 " + String.valueOf(day) + " 天");
                    dayTextView.setText("每" + String.valueOf(day) + "天/");
                }
            } else if (type == 1) {
                // At the floor, day 1 becomes 0, fails this check and is restored to 1, so the
                // labels keep showing "每 1 天".
                if (--day < 1) {
                    day += 1;
                } else {
                    numberTextView.setText("每 " + String.valueOf(day) + " 天");
                    dayTextView.setText("每" + String.valueOf(day) + "天/");
                }
            }
        }
    }

    // type 2 increases the count, type 1 decreases it, never below 1
    private void arithmetic(int type) {
        // Follows the same flow as arithmeticSubtract, but for number and its two labels "M 次" and
        // "M次".
        String numString = cycleNumTextView.getText().toString();
        if (numString == null || numString.equals("")) {
            number = 1;
            cycleNumTextView.setText("1");
        } else {
            if (type == 2) {
                if (++number < 1) {
                    number -= 1;
                } else {
                    cycleNumTextView.setText(String.valueOf(number) + " 次");
                    numberDayTextView.setText(String.valueOf(number) + "次");
                }
            } else if (type == 1) {
                // With number at 1, a decrement gives 0, which is rolled back to 1 and leaves both
                // labels unchanged.
                if (--number < 1) {
                    number += 1;
                } else {
                    cycleNumTextView.setText(String.valueOf(number) + " 次");
                    numberDayTextView.setText(String.valueOf(number) + "次");
                }
            }
        }
    }
}
