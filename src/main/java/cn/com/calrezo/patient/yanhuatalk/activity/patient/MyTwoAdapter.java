package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.content.Context;

import java.util.List;

import cn.com.calrezo.patient.yanhuatalk.domain.FollowUpWork;

/** Rows of the follow-up tasks: disease, doctor and planned time, with a link (tv_next) to choose the form. The listener gets the list index. */
public class MyTwoAdapter extends MyPatientAdapter {

    public MyTwoAdapter(Context context, List<FollowUpWork> list) {
        super(context, list, "填写随访");
    }
}
