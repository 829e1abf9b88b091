/*
 * Shows one purchase order's package lines and the amount paid. Both come from the starting
 * Intent: the lines as a serialized list under "PackageRecordItem" and the amount as a double
 * under "actuallyPaid". The back icon finishes the activity.
 */
package com.lanmerel.patient.packageService;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The packages of one purchase order and what was paid for it. */
public class PackRecordListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_record_list);
        // The cast is unchecked, so the extra must hold a List of PackageRecordItem; a missing
        // extra gives null.
        List<PackageRecordItem> items = (List<PackageRecordItem>) getIntent().getSerializableExtra("PackageRecordItem");
        if (items == null) {
            // An empty list keeps the adapter working and shows no rows when the extra is absent.
            items = new ArrayList<PackageRecordItem>();
        }
        // Defaults to 0 when absent. The amount is printed with Java's double formatting, so 100
        // shows as "实付金额：100.0元" and 12.5 as "实付金额：12.5元".
        double actuallyPaid = getIntent().getDoubleExtra("actuallyPaid", 0);
        ImageView backImageView = (ImageView) findViewById(R.id.iv_back);
        backImageView.setImageResource(R.drawable.back_word);
        backImageView.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("服务包详情");
        ((TextView) findViewById(R.id.tv_money)).setText("实付金额：" + actuallyPaid + "元");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<PackageRecordItem>(this, R.layout.item_text, R.id.textView, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles item_text, and its text is then replaced; for
                // example, name A, price "30" and quantity 2 give "A  30元 × 2".
                View view = super.getView(position, convertView, parent);
                PackageRecordItem item = getItem(position);
                ((TextView) view.findViewById(R.id.textView)).setText(
                        item.getName() + "  " + item.getPrice() + "元 × " + item.getQuantity());
                return view;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
