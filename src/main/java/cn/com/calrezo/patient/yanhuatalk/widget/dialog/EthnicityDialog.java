/*
 * Two-button confirmation dialog. Its title shows a stored patient-check value and its body names
 * the other of PEF and FEV1. Tapping cancel or confirm reports 0 or 1 to the registered
 * EthnicityDialogListener and then dismisses. Views are looked up and wired in onCreate after
 * setContentView, so no view field is set until the dialog is first shown. The listener must be
 * set before either button is tapped.
 */
package cn.com.calrezo.patient.yanhuatalk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.SpinnerList;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

public class EthnicityDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView backTextView;
    private TextView nextTextView;
    private TextView titleTextView;
    private TextView contentTextView;
    private EthnicityDialogListener onclickListener;

    public EthnicityDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_ethnicity);
        initView();
        initListener();
    }

    /**
     * Runs from onCreate after setContentView; findViewById would return null for these ids before
     * the layout is set.
     */
    private void initView() {
        backTextView = (TextView) findViewById(R.id.tv_cancel);
        nextTextView = (TextView) findViewById(R.id.tv_confirm);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        // The title is the stored PATIENT_CHECK value; the "" prefix turns it into text through
        // string concatenation.
        titleTextView.setText("" + SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", context));
        // When the stored value is exactly "PEF" the body reads "FEV1."; any other value,
        // including a different letter case, shows "PEF.".
        if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", context).toString().equals("PEF")) {
            contentTextView.setText("FEV1.");
        } else {
            contentTextView.setText("PEF.");
        }
    }

    private void initListener() {
        backTextView.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
    }

    public interface EthnicityDialogListener {
        void ethnicityDialogOnclick(int choice);
    }

    /**
     * Must be called before the user taps cancel or confirm, because onClick calls the listener
     * without a null check.
     */
    public void setDialogClickLisenter(EthnicityDialogListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel reports 0 and confirm reports 1, and the listener runs before dismiss in both
        // cases.
        switch (v.getId()) {
            case R.id.tv_cancel:
                onclickListener.ethnicityDialogOnclick(0);
                dismiss();
                break;
            case R.id.tv_confirm:
                onclickListener.ethnicityDialogOnclick(1);
                dismiss();
                break;
        }
    }
}
