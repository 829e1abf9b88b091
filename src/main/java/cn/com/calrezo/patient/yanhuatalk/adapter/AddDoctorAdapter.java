/*
 * Binds a list of DoctorInfo to row_doctor views for a ListView. It reuses a recycled row when the
 * list offers one, and it overwrites all four texts on each call so that nothing from the earlier
 * doctor stays.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.DoctorInfo;

import java.util.List;

/**
 * 搜索医生的结果行：姓名、职称、医院、地址。
 */
public class AddDoctorAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so changes the owner makes to this list show once notifyDataSetChanged is
     * called.
     */
    private List<DoctorInfo> list;

    public AddDoctorAdapter(Context context, List<DoctorInfo> list) {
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
        // The position serves as the id, so ids do not follow a doctor when the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false, because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_doctor, parent, false);
        }
        DoctorInfo doctor = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(doctor.getName());
        ((TextView) convertView.findViewById(R.id.tv_tech_title)).setText(doctor.getTechnicalTitle());
        ((TextView) convertView.findViewById(R.id.tv_hospital)).setText(doctor.getHospital());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(doctor.getAddress());
        return convertView;
    }
}
