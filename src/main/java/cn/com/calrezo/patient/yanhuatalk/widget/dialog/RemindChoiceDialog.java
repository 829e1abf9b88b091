/*
 * Menu dialog offering four reminder categories. onCreate inflates the layout, finds the back
 * layout and four text views, and routes all five clicks to onClick. Choosing an item reports a
 * code from 1 to 4 to the RemindChoiceListener and closes the dialog. The back area closes it
 * without any callback.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class RemindChoiceDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout backLayout;
    private TextView durgTextView;
    private TextView furtherTextView;
    private TextView pressureTextView;
    private TextView restTextView;
    private RemindChoiceListener onclickListener;


    public RemindChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_remind_choice);
        initView();
        initListener();
    }

    /**
     * Called only after setContentView in onCreate, so the lookups resolve against
     * dialog_remind_choice.
     */
    private void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        durgTextView = (TextView) findViewById(R.id.tv_drug);
        furtherTextView = (TextView) findViewById(R.id.tv_further);
        pressureTextView = (TextView) findViewById(R.id.tv_pressure);
        restTextView = (TextView) findViewById(R.id.tv_rest);
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        durgTextView.setOnClickListener(this);
        furtherTextView.setOnClickListener(this);
        pressureTextView.setOnClickListener(this);
        restTextView.setOnClickListener(this);
    }

    public interface RemindChoiceListener {
        void dialogOnclick(int choice);
    }

    /**
     * Has to be set before any of the four items is tapped, since onClick invokes the listener
     * unguarded; tapping back works without it.
     */
    public void setDialogClickLisener(RemindChoiceListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    @Override
    public void onClick(View v) {
        // Codes by view are tv_drug 1, tv_further 2, tv_pressure 3 and tv_rest 4. The caller tells
        // the choices apart only by this number.
        switch (v.getId()) {
            case R.id.layout_back:
                dismiss();
                break;
            case R.id.tv_drug:
                onclickListener.dialogOnclick(1);
                dismiss();
                break;
            case R.id.tv_further:
                onclickListener.dialogOnclick(2);
                dismiss();
                break;
            case R.id.tv_pressure:
                onclickListener.dialogOnclick(3);
                dismiss();
                break;
            case R.id.tv_rest:
                onclickListener.dialogOnclick(4);
                dismiss();
                break;
        }
    }
}
