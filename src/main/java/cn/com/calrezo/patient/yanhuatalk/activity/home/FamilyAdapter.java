/*
 * Feeds a list view from a caller-held list of Family entries. getView inflates item_family only
 * when no recycled row is passed in, then fills the row's name, relation and account text views
 * from the entry at that index.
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

/** Rows of the family members: name, relation and account. */
public class FamilyAdapter extends BaseAdapter {
    private Context context;
    private List<Family> list;

    public FamilyAdapter(Context context, List<Family> list) {
        this.context = context;
        // The list is stored by reference, not copied, so the count and rows follow whatever the
        // caller's list holds.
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
        // The id is just the index, so it does not stay with a member if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_family, parent, false);
        }
        Family family = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(family.getName());
        ((TextView) view.findViewById(R.id.tv_relation)).setText(family.getRelation() == null ? "" : family.getRelation());
        ((TextView) view.findViewById(R.id.tv_account)).setText(family.getAccount());
        return view;
    }
}
