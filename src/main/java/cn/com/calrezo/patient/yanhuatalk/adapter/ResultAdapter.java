/*
 * Shows lung-function measurements, one row per SmartBeanList, each with its time, a 1-based index
 * and a value badge. The badge is colored by how the PEF reading compares with the target PEF. Two
 * preferences, read through SPUtil on every bind, set the red threshold and decide whether the
 * badge shows PEF or FEV1.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.SmartBeanList;
import cn.com.calrezo.patient.yanhuatalk.domain.SpinnerList;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import java.util.List;

/**
 * 肺功能检测结果适配器
 */

public class ResultAdapter extends BaseAdapter {

	private Context context;
	private List<SmartBeanList> data;

	public ResultAdapter(Context context, List<SmartBeanList> data) {

		this.context = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if (view == null) {

			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_result, null);
			holder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
			holder.numTextView = (TextView) view.findViewById(R.id.tv_num);
			holder.positionTextView = (TextView) view.findViewById(R.id.tv_po);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}

		// Percent of target: a pef of 320 against a targetPEF of 400 gives 80, which is not above
		// 80, so the badge is yellow; 180 against 400 gives 45, which is red under either
		// threshold.
		Double num = Double.valueOf(data.get(i).getPef()) / Double.valueOf(data.get(i).getTargetPEF()) * 100;
		int redThreshold;
		// This preference defaults to true, which gives a red cut-off of 50; when it is false the
		// cut-off is 60, so a reading of 55 percent is yellow in the first case and red in the
		// second.
		if ((boolean) SPUtil.get(SpinnerList.PATIENT_HQFZ, true, context)) {
			redThreshold = 50;
		} else {
			redThreshold = 60;
		}
		if (num > 80) {
			holder.numTextView.setBackgroundResource(R.drawable.shape_green_solid_8dp);
		} else if (num < redThreshold) {
			holder.numTextView.setBackgroundResource(R.drawable.shape_red_solid_8dp);
		} else {
			holder.numTextView.setBackgroundResource(R.drawable.shape_yellow_solid_8dp);
		}
		// Any stored value other than PEF shows FEV1 in litres, and PEF is the default; the badge
		// color still comes from the PEF ratio either way.
		if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", context).toString().equals("PEF")){
			holder.numTextView.setText(data.get(i).getPef()+"\nL/m");
		}else{
			holder.numTextView.setText(data.get(i).getFev1()+"\nL");
		}
		holder.timeTextView.setText(data.get(i).getMeasureTime());
		// The index is the position plus one, so the first row reads #1.
		holder.positionTextView.setText("#" + (i + 1));

		return view;

	}

	class ViewHolder {

		TextView timeTextView, numTextView, positionTextView;

	}

}
