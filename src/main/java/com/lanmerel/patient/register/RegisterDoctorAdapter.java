/*
 * Lists a department's doctors with name and title and tracks one chosen index. isTrue stores it
 * and triggers a redraw. getView colours only the chosen doctor's name with main_color.
 */
package com.lanmerel.patient.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

import java.util.List;

/** Doctor column of the registration picker: name and title; the chosen doctor is highlighted. */
public class RegisterDoctorAdapter extends BaseAdapter {
    private Context context;
    private List<TreatDoctors> list;
    /**
     * -1 means no doctor is chosen, unlike the department list, which starts on its first row.
     */
    private int selected = -1;

    public RegisterDoctorAdapter(Context context, List<TreatDoctors> list) {
        this.context = context;
        this.list = list;
    }

    /** Marks the row at position as chosen and redraws the list. */
    public void isTrue(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TreatDoctors getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_register_doctor, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView title = (TextView) convertView.findViewById(R.id.tv_doctor_title);
        name.setText(list.get(position).getName());
        title.setText(list.get(position).getTitle());
        // Only the name colour marks the choice. It is set on every call so a recycled row drops
        // an old highlight; the row background is never changed here.
        name.setTextColor(context.getResources().getColor(position == selected ? R.color.main_color : R.color.color_text));
        return convertView;
    }
}
