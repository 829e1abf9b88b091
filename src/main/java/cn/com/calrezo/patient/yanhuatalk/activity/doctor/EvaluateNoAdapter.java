package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.calrezo.patient.yanhuatalk.R;

/** Rows of the consultations still to rate: doctor, time and content, with a link to rate. */
public class EvaluateNoAdapter extends BaseAdapter {
    private Context context;
    private List<Evaluete> list;

    public EvaluateNoAdapter(Context context, List<Evaluete> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_evaluate, parent, false);
        }
        Evaluete item = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getDoctorName());
        ((TextView) view.findViewById(R.id.tv_time)).setText(item.getCreatedAt());
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.getContent());
        ((TextView) view.findViewById(R.id.tv_next)).setText(linkText(item));
        return view;
    }

    /** The row's link text. */
    protected String linkText(Evaluete item) {
        return "去评价";
    }
}
