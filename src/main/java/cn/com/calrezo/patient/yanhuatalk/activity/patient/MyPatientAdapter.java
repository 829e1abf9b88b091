/*
 * Binds FollowUpWork entries to item_follow_record rows for a list view. The link label is fixed
 * per adapter: the public constructor uses 查看随访表, and subclasses pass their own label through the
 * protected constructor. Each bind attaches a fresh click handler to tv_next that reads the
 * listener field at tap time, so the listener may be set before or after the rows are drawn.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.FollowUpWork;

/** Rows of the follow-up records: disease, doctor and time, with a link (tv_next) that opens the record. The listener gets the list index. */
public class MyPatientAdapter extends BaseAdapter {

    /** Told when a row's link is tapped. */
    public interface MyPatientAdapterListener {
        void followAdapterOnclick(View v, int position);
    }

    private Context context;
    private List<FollowUpWork> list;
    private MyPatientAdapterListener listener;
    /**
     * Set once in the constructor and written into every row's link on each bind.
     */
    private final String linkText;

    public MyPatientAdapter(Context context, List<FollowUpWork> list) {
        this(context, list, "查看随访表");
    }

    /**
     * Lets subclasses reuse this row layout and click wiring with another link label.
     */
    protected MyPatientAdapter(Context context, List<FollowUpWork> list, String linkText) {
        this.context = context;
        this.list = list;
        this.linkText = linkText;
    }

    /**
     * Replaces any earlier listener. Passing null turns tapping into a no-op.
     */
    public void setOnClickListener(MyPatientAdapterListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_follow_record, parent, false);
        }
        FollowUpWork item = list.get(position);
        ((TextView) view.findViewById(R.id.tv_type)).setText(item.getDisease());
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getDoctorName());
        ((TextView) view.findViewById(R.id.tv_time)).setText(item.getExecuteTime());
        TextView next = (TextView) view.findViewById(R.id.tv_next);
        next.setText(linkText);
        // A new handler is set on every bind, capturing this call's final position. A recycled row
        // therefore reports its current index, not the one it was first built for.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any listener is set are ignored.
                if (listener != null) {
                    listener.followAdapterOnclick(v, position);
                }
            }
        });
        return view;
    }
}
