package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;

/** Explains the doctor evaluation: which consultations can be rated, and when. Closed by its button. */
public class DocEvaluateDialog extends Dialog {

    private Context context;

    public DocEvaluateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_doc_evaluate);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getInstance(context).getWidth() * 0.75);
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
