/*
 * Lists service packages with name, price, a selection checkbox and a quantity counter. Each row
 * reads and writes two caller-owned maps keyed by position: map holds the quantity, and mapIs
 * holds 0 for unselected or another value for selected. Taps on the check area flip mapIs. The add
 * and subtract buttons step the shown number through arithmeticSubtract and then store it back in
 * map, so the caller reads the choices from those maps. Taps on the underlined detail link go to
 * the shared PackageListListener, which reads the row position from the view's tag.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.DoctorInfo;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;

import java.util.List;
import java.util.Map;

public class ServicePackageAdapter extends BaseAdapter {
	private Context context;
	private List<PackageList> list;
	/**
	 * Maps position to quantity; it is shared with the caller, which sees every change made by the
	 * counter buttons.
	 */
	Map<Integer, Integer> map;
	/**
	 * Maps position to selection flag, where 0 means unselected and any other value means
	 * selected.
	 */
	Map<Integer, Integer> mapIs;
    private PackageListListener listener;

	public ServicePackageAdapter(Context context, List<PackageList> list, Map<Integer, Integer> map, Map<Integer, Integer> mapIs, PackageListListener listener) {
		this.context = context;
        this.listener = listener;
		this.list = list;
		this.map = map;
		this.mapIs = mapIs;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DoctorInfo getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_service_package, null);
			holder.checkbox_name = (CheckBox) convertView.findViewById(R.id.checkbox_name);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.but_number_add = (Button) convertView.findViewById(R.id.but_number_add);
			holder.but_number_subtract = (Button) convertView.findViewById(R.id.but_number_subtract);
			holder.layout_check = (LinearLayout)convertView.findViewById(R.id.layout_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		holder.textView.setText(Html.fromHtml("<u>详情</u>"));
		// One listener serves every row; the tag set on the next line is how it learns which
		// position was tapped.
		holder.textView.setOnClickListener(listener);
		holder.textView.setTag(position);
		holder.tv_money.setText(list.get(position).getPrice()+"元");
		holder.tv_name.setText(list.get(position).getName());
		// A recycled row shows this position's quantity, which the add and subtract taps build on.
		if (map != null && map.get(position) != null) {
			holder.tv_number.setText(String.valueOf(map.get(position)));
		}
		if (mapIs != null && mapIs.get(position) != null) {
			if (mapIs.get(position) == 0) {
				holder.checkbox_name.setChecked(false);
			} else {
				holder.checkbox_name.setChecked(true);
			}
		}
		holder.layout_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Expects mapIs to hold an entry for this position, because the comparison unboxes
				// it.
				if (mapIs.get(position) == 0) {//选中
					mapIs.put(position, 1);
					holder.checkbox_name.setChecked(true);
				}else{
					mapIs.put(position, 0);
					holder.checkbox_name.setChecked(false);
				}
			}
		});
		holder.but_number_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type 2 means increment; the text is then parsed back so that map stores what the
				// row now shows.
				arithmeticSubtract(2, holder.tv_number);
				map.put(position, Integer.valueOf(holder.tv_number.getText().toString()));
			}
		});
		holder.but_number_subtract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				arithmeticSubtract(1, holder.tv_number);
				map.put(position, Integer.valueOf(holder.tv_number.getText().toString()));
			}
		});
		return convertView;
	}


	/**
	 * Steps the number in tv_number by one, up for type 2 and down for type 1, never below 1. With
	 * 1 shown, subtract lowers day to 0, undoes it and leaves the text at 1, while add on 3 shows
	 * 4. Empty text is set to 1 whatever the type, so the first tap on a blank counter shows 1.
	 */
	public void arithmeticSubtract(int type, TextView tv_number) {
		String numString = tv_number.getText().toString();
		if (numString != null && !numString.equals("")) {
			int day = Integer.valueOf(numString);
			if (type == 2) {
				if (++day < 1) {
					day--;
				} else {
					tv_number.setText(String.valueOf(day));
				}
			} else if (type == 1) {
				if (--day < 1) {
					day++;
				} else {
					tv_number.setText(String.valueOf(day));
				}
			}

		} else {
			tv_number.setText("1");
		}
	}

	class Holder {
		CheckBox checkbox_name;
		TextView tv_name, tv_money, textView, tv_number;
		Button but_number_add, but_number_subtract;
		LinearLayout layout_check;
	}

	/**
	 * Subclasses get OnClick only for views whose id is R.id.textView, with the position taken
	 * from the Integer tag that getView stores on that view.
	 */
	public static abstract class PackageListListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.textView:
					OnClick((Integer) v.getTag(),v);
					break;

			}
		}
		protected abstract void OnClick(int position,View v);
	}

}
