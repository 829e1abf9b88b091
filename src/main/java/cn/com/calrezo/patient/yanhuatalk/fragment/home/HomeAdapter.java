package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * Icon and label rows for the home grid and the menu lists: row i shows icons[i] and names[i] in
 * the given item layout (an ImageView iv_icon and a TextView tv_name).
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;
	private int[] icons;
	private String[] names;
	private int itemLayout;

	public HomeAdapter(Context context, int[] icons, String[] names, int itemLayout) {
		this.context = context;
		this.icons = icons;
		this.names = names;
		this.itemLayout = itemLayout;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(icons[position]);
		((TextView) view.findViewById(R.id.tv_name)).setText(names[position]);
		return view;
	}
}
