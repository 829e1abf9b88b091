/*
 * List adapter that shows one row per BrInfo entry. Each row holds the same name string, the
 * entry's card number and a card-type label mapped from its type code. Rows reuse their views
 * through a Holder kept in the view tag. Every row's tv_relater view carries its position as a tag
 * and shares one RelateListListener, whose onClick passes that position to the subclass through
 * onRelaterClick.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.BrInfo;
import cn.com.calrezo.patient.yanhuatalk.domain.DoctorInfo;

import java.util.List;

public class RelaterAdapter extends BaseAdapter {

	private Context context;
	private RelateListListener listener;
	private String name;
	private List<BrInfo> list;

	public RelaterAdapter(Context context, String name, List<BrInfo> list,
			RelateListListener listener) {
		this.context = context;
		this.name = name;
		this.listener = listener;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The row count follows the list passed to the constructor.
		return list.size();
	}

	@Override
	public DoctorInfo getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id of each item is simply its position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_relater, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_card = (TextView) convertView.findViewById(R.id.tv_card);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_relater = (TextView) convertView.findViewById(R.id.tv_relater);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_card.setText(list.get(position).getMzhm());
		// Every row shows the same name passed to the constructor.
		holder.tv_name.setText(name);
		holder.tv_relater.setOnClickListener(listener);
		// The tag is reset on every bind, so a recycled view reports its current position rather
		// than the one it held before.
		holder.tv_relater.setTag(position);
		// "16" shows 社会保障卡, "1" shows 就诊卡, and any other code sets empty text, which clears a
		// label left on a recycled view.
		if (list.get(position).getBrlx().equals("16")) {
			holder.tv_type.setText("社会保障卡");
		} else if (list.get(position).getBrlx().equals("1")) {
			holder.tv_type.setText("就诊卡");
		} else {
			holder.tv_type.setText("");
		}
		return convertView;
	}

	class Holder {

		TextView tv_name, tv_card, tv_type, tv_relater;

	}

	/**
	 * Subclasses supply onRelaterClick, and this class routes only tv_relater clicks to it.
	 */
	public static abstract class RelateListListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_relater:
				// The cast depends on getView storing the position as an Integer tag.
				onRelaterClick((Integer) v.getTag(), v);
				break;

			default:
				break;
			}
		}

		protected abstract void onRelaterClick(int position, View view);

	}

}
