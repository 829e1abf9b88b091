/*
 * Lists a reminder's RemindNum entries, one item_remind_num row each, numbering the rows from 1 by
 * their position.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.RemindNum;

import java.util.List;

/**
 * 提醒时间列表：每行显示第几次和它的时间。
 */
public class RemindNumAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the owner, so removing an entry renumbers every row after it once the list is
     * redrawn.
     */
    private List<RemindNum> data;

    public RemindNumAdapter(Context context, List<RemindNum> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, and both texts are set on every call, so the label always
        // follows the position: index 0 reads 第1次 and index 2 reads 第3次.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_remind_num, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText("第" + (i + 1) + "次");
        ((TextView) view.findViewById(R.id.tv_time)).setText(data.get(i).getDate());
        return view;
    }
}
