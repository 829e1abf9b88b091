/*
 * Dialog that offers three follow-up types. onCreate sets the layout, sizes the window to three
 * quarters of the screen width and centres it, then binds the three options. Tapping an option
 * reports a fixed type string to the registered FollowListener and dismisses the dialog.
 * setDialogClickListener must be called before the user taps, because onClick calls the listener
 * directly.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;

/**
 * 跟进狗弹出框
 * 
 */
public class FollowDialog extends Dialog implements View.OnClickListener {
    /**
     * The context is kept so initManager can read the screen width.
     */
    private Context context;
    private TextView oneTextView;
    private TextView twoTextView;
    private TextView threeTextView;
    private FollowListener onclickListener;

    public FollowDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_follow);

        initManager();

        initView();

        initListener();
    }

    private void initView() {
        oneTextView = (TextView) findViewById(R.id.tv_one);
        twoTextView = (TextView) findViewById(R.id.tv_two);
        threeTextView = (TextView) findViewById(R.id.tv_three);
    }


    private void initManager() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 75% of the screen, for example 1080 px gives 810 px.
        params.width = (int) (ScreenUtil.getInstance(context).getWidth() * 0.75);
        params.gravity = Gravity.CENTER;
        // This applies the changed width and gravity to the window.
        onWindowAttributesChanged(params);
    }

    private void initListener() {
        oneTextView.setOnClickListener(this);
        twoTextView.setOnClickListener(this);
        threeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_one maps to "hypertension", tv_two to "diabetes" and tv_three to "complex". The
        // listener is called before the dialog is dismissed.
        switch (v.getId()) {
            case R.id.tv_one:
                onclickListener.dialogOnclick("hypertension");
                dismiss();
                break;
            case R.id.tv_two:
                onclickListener.dialogOnclick("diabetes");
                dismiss();
                break;
            case R.id.tv_three:
                onclickListener.dialogOnclick("complex");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The implementer receives one of the three type strings.
     */
    public interface FollowListener {
        void dialogOnclick(String type);
    }

    public void setDialogClickListener(FollowListener dialogOnclickListener) {
        this.onclickListener = dialogOnclickListener;
    }
}
