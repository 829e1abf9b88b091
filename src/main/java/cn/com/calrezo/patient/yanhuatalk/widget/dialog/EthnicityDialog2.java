/*
 * Shows a yes/no prompt that reuses the dialog_ethnicity layout. onCreate puts in its own title
 * and message and hides the hint row. A click on either button goes through onClick, which calls
 * the listener on confirm and then closes the dialog.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * Asks whether to edit the profile (birthday, height, weight, gender) in the settings. Confirm
 * reports 1 to the listener; cancel only closes the dialog.
 */
public class EthnicityDialog2 extends Dialog implements View.OnClickListener {
    /**
     * Null until setDialogClickLisenter is called; a confirm with no listener set still dismisses.
     */
    private EthnicityDialogListener2 onclickListener;

    public EthnicityDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below need the inflated layout, so they must stay after setContentView.
        setContentView(R.layout.dialog_ethnicity);
        ((TextView) findViewById(R.id.tv_title)).setText("个人资料");
        findViewById(R.id.tv_hint).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_content)).setText("预计值由性别、出生日期、身高和体重算出，是否前往设置修改？");
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    public interface EthnicityDialogListener2 {
        void ethnicityDialogOnclick2(int choice);
    }

    public void setDialogClickLisenter(EthnicityDialogListener2 dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && onclickListener != null) {
            // The code 1 is the only value this dialog sends.
            onclickListener.ethnicityDialogOnclick2(1);
        }
        dismiss();
    }
}
