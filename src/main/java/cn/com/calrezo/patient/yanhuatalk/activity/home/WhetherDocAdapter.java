/*
 * Feeds a list view from a caller-held list of PackageList entries. Each row is inflated from
 * item_whether_doc only when no recycled view is given, then filled with the entry's name, price
 * and remark.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;

/** Rows of the user's service packages: name, price and description. */
public class WhetherDocAdapter extends BaseAdapter {
    private Context context;
    private List<PackageList> list;

    public WhetherDocAdapter(Context context, List<PackageList> list) {
        this.context = context;
        // The list is kept by reference, so the rows reflect the caller's current list.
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
            // attachToRoot is false so the ListView itself adds the row.
            view = LayoutInflater.from(context).inflate(R.layout.item_whether_doc, parent, false);
        }
        PackageList item = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_money)).setText(item.getPrice() + "元");
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.getRemark());
        return view;
    }
}
