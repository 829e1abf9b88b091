/*
 * Shows a centered message dialog built from dialog_transfer. The caller picks a title or takes
 * the default from the three-argument constructor, may set a listener, and then calls show().
 * Showing it runs onCreate, which fills both texts and wires the button.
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
 * A message with a title (default "处理结果") and an OK button, e.g. how a referral was handled. The
 * button closes it and tells the listener, if one is set.
 */
public class TransferDialog extends Dialog {

    /** Told when the button is tapped. */
    public interface TransferListener {
        void dialogOnclick();
    }

    private Context context;
    private String content;
    private String title;
    /**
     * Optional; while it is null the button only closes the dialog.
     */
    private TransferListener listener;

    public TransferDialog(Context context, int theme, String content) {
        this(context, theme, content, "处理结果");
    }

    public TransferDialog(Context context, int theme, String content, String title) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.title = title;
    }

    public void setDialogClickListener(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_transfer);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Three quarters of the width ScreenUtil reports, cut to an int: a width of 1080 pixels
        // gives 810.
        params.width = (int) (ScreenUtil.getInstance(context).getWidth() * 0.75);
        params.gravity = Gravity.CENTER;
        // The edited width and gravity take effect only once they are handed back to the window
        // here.
        onWindowAttributesChanged(params);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the listener runs with it already gone and can open
                // another screen or dialog on top.
                dismiss();
                if (listener != null) {
                    listener.dialogOnclick();
                }
            }
        });
    }
}
