/*
 * A centred dialog, three quarters of the screen wide, that offers two radio buttons and saves the
 * pick in shared preferences under utils.Constant.CHECK_VERSIONS as "CHECK_VERSIONS_YES" or
 * "CHECK_VERSIONS_NO". onCreate sets the layout, sizes the window, pre-checks the button that
 * matches the stored value, then wires clicks. A click stores the new value, calls the
 * CheckListener and dismisses, so setDialogClickListener has to be called before the user can tap.
 */
package cn.com.calrezo.patient.yanhuatalk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;

public class CheckDialog extends Dialog implements
        View.OnClickListener {

    private Context context;
    private CheckListener onclickListener;

    private RadioButton radioButtonC,radioButtonZ;




    public CheckDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkout);
        initManager();
        initView();
        // This must run after initView, because it uses the buttons that initView looks up.
        initListener();
    }

    private void initView() {
        radioButtonC = (RadioButton) findViewById(R.id.radio_c);
        radioButtonZ = (RadioButton) findViewById(R.id.radio_z);
        // The default given to SPUtil.get is "CHECK_VERSIONS_YES", so with nothing stored
        // radioButtonZ starts checked; any other stored value checks radioButtonC.
        if(SPUtil.get(cn.com.calrezo.patient.yanhuatalk.utils.Constant.CHECK_VERSIONS,"CHECK_VERSIONS_YES",context).equals("CHECK_VERSIONS_YES")){
            radioButtonZ.setChecked(true);
        }else {
            radioButtonC.setChecked(true);
        }
    }


    private void initManager() {

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        // The width is 0.75 of ScreenUtil's width, truncated to an int; for example, a width of
        // 1080 gives 810.
        lp.width = (int) (ScreenUtil.getInstance(context).getWidth() * 0.75);
        lp.gravity = Gravity.CENTER;

        // Pushes the edited attributes back to the window so the new width and gravity take
        // effect.
        this.onWindowAttributesChanged(lp);

    }


    private void initListener() {
        radioButtonC.setOnClickListener(this);
        radioButtonZ.setOnClickListener(this);
    }

    public void setDialogClickListener(CheckListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }

    /**
     * Fired after a choice has been saved and just before the dialog dismisses.
     */
    public interface CheckListener{
        void dialogOnclick();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_c:
                // The value is written before the listener runs, so the listener can read the new
                // choice back from preferences.
                SPUtil.put(cn.com.calrezo.patient.yanhuatalk.utils.Constant.CHECK_VERSIONS,"CHECK_VERSIONS_NO",context);
                onclickListener.dialogOnclick();
                dismiss();
                break;
            case R.id.radio_z:
                SPUtil.put(cn.com.calrezo.patient.yanhuatalk.utils.Constant.CHECK_VERSIONS,"CHECK_VERSIONS_YES",context);
                onclickListener.dialogOnclick();
                dismiss();
                break;

        }
    }

}
