/*
 * A ListView that always has two header rows, a banner above an "add" row, inflated from layouts
 * in every constructor.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.com.calrezo.patient.yanhuatalk.R;

//添加头部
public class PregnantJournalListView extends ListView {

    /**
     * Package-private, so other classes in this package can reach the header views.
     */
    View headerViewBanner;
    View headerViewAdd;

    public PregnantJournalListView(Context context) {
        super(context);
        initHeaderView(context);
    }

    public PregnantJournalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderView(context);
    }

    public PregnantJournalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeaderView(context);
    }

    /**
     * Called by all three constructors, so the headers exist however the view is created,
     * including from XML.
     */
    private void initHeaderView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is null, so the root layout_ attributes of these layouts are ignored.
        headerViewBanner = inflater.inflate(R.layout.listitem_pregnantjournal_banner, null);
        headerViewAdd=inflater.inflate(R.layout.listitem_pregnantjournal_add,null);
        // Order matters: the banner is added first and stays on top. Headers also shift the
        // positions that item click listeners receive.
        addHeaderView(headerViewBanner);
        addHeaderView(headerViewAdd);
    }

}
