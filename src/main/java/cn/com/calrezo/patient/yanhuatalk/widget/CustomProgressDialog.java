/*
 * Builds a loading dialog entirely in code: a vertical panel with a spinner and a label, shown in
 * a transparent window so that only the panel is visible. Taps outside the panel do not close it.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with "加载中..." on a dark rounded-less panel.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp in pixels, e.g. 48 px at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        // Dark grey at about 80% opacity: alpha 0xCC is 204 of 255.
        layout.setBackgroundColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Without a transparent window background, the default dialog frame would show around
            // the panel.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().gravity = Gravity.CENTER;
        }
        // Back still cancels the dialog; only outside taps are ignored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
