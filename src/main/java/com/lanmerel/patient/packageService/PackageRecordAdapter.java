/*
 * Binds each PackageRecord to an item_package_record row showing the order number, purchase date,
 * amount payable and paid state. Taps on a row's pay button go to the PackageClickListener with
 * that row's position. The adapter reads the list it was given directly, so the caller's later
 * edits appear after notifyDataSetChanged.
 */
package com.lanmerel.patient.packageService;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

import java.util.List;

/** Rows of the package purchase records; an unpaid order shows a pay button. */
public class PackageRecordAdapter extends BaseAdapter {
    private Context context;
    private List<PackageRecord> list;
    /**
     * Optional; while it is null, pay taps do nothing.
     */
    private PackageClickListener itemClick;

    public interface PackageClickListener {
        void onClick(View view, int position);
    }

    public PackageRecordAdapter(Context context, List<PackageRecord> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClick(PackageClickListener itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PackageRecord getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, so every view below is set again on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package_record, null);
        }
        PackageRecord record = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_order)).setText("订 单 号：" + record.getOrderNo());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText("购买日期：" + record.getCreatedAt());
        ((TextView) convertView.findViewById(R.id.tv_money)).setText("应付金额：" + record.getAmountPayable() + "元");
        // Only the exact string "NO" means unpaid; null or any other value shows 已支付 and hides the
        // pay button. Calling equals on the literal keeps a null pay from throwing.
        boolean unpaid = "NO".equals(record.getPay());
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(unpaid ? "未支付" : "已支付");
        TextView pay = (TextView) convertView.findViewById(R.id.tv_pay);
        pay.setVisibility(unpaid ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind so that a recycled button reports the current
        // row's position, not the one it was first built for.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onClick(v, position);
                }
            }
        });
        return convertView;
    }
}
