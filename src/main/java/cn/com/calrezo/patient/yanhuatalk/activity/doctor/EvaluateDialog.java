package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.RatingBarView;

/**
 * Star rating of one consultation. Confirm hands the rating and the row position given at
 * construction to the listener; a zero rating is not sent.
 */
public class EvaluateDialog extends Dialog implements View.OnClickListener {

    /** Receives the chosen rating and the row position. */
    public interface EvaluateListener {
        void dialogOnclick(float ratingNum, int position);
    }

    private Context context;
    private int position;
    private EvaluateListener listener;
    private RatingBarView ratingBarView;

    public EvaluateDialog(Context context, int theme, int position) {
        super(context, theme);
        this.context = context;
        this.position = position;
    }

    public void setDialogClickListener(EvaluateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluate);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getInstance(context).getWidth() * 0.75);
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);
        ratingBarView = (RatingBarView) findViewById(R.id.ratingbar);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            if (ratingBarView.getRating() == 0) {
                ((TextView) findViewById(R.id.tv_title)).setText("请先选择评分");
                return;
            }
            if (listener != null) {
                listener.dialogOnclick(ratingBarView.getRating(), position);
            }
        }
        dismiss();
    }
}
