/*
 * Lists departments by name and tracks one chosen index. isTrue stores the index and triggers a
 * redraw. getView paints the chosen row white with main_color text, and every other row new_gary
 * with color_text.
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

/** Department column of the registration picker; the chosen department is highlighted. */
public class RegisterDepartmentsAdapter extends BaseAdapter {
    private Context context;
    private List<TreatDepartments> list;
    /**
     * Starts at 0, so the first department is highlighted before isTrue is ever called; an index
     * outside the list highlights nothing.
     */
    private int selected;

    public RegisterDepartmentsAdapter(Context context, List<TreatDepartments> list) {
        this.context = context;
        this.list = list;
    }

    /** Marks the row at position as chosen and redraws the list. */
    public void isTrue(int position) {
        selected = position;
        // notifyDataSetChanged makes the list call getView again, which is where the highlight is
        // actually applied.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TreatDepartments getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_register_department, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(list.get(position).getName());
        boolean chosen = position == selected;
        // Both branches set the background and text colour, because a recycled row may still carry
        // the other state.
        convertView.setBackgroundResource(chosen ? R.color.white : R.color.new_gary);
        name.setTextColor(context.getResources().getColor(chosen ? R.color.main_color : R.color.color_text));
        return convertView;
    }
}
