package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.content.Context;

import java.util.List;

/** Rows of the rated consultations: doctor, time, content and the rating given. */
public class EvaluateYesAdapter extends EvaluateNoAdapter {

    public EvaluateYesAdapter(Context context, List<Evaluete> list) {
        super(context, list);
    }

    @Override
    protected String linkText(Evaluete item) {
        return "评分：" + item.getRemark();
    }
}
