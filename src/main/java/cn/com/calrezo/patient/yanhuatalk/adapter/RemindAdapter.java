/*
 * Turns a list of Remind records into list rows, inflating one item_lv_remind layout per row and
 * reusing it through a holder stored in the view's tag. getView picks the icon, the title and four
 * text lines from the record's integer type, 1 to 9, and reads the same Remind getters under
 * different labels for each type. For types 3 and 5 to 9 the bottom line becomes an underlined
 * link in main_color. A click listener attached on each bind opens a local HTML page in
 * WebViewActivity for those types, or MainSlidingActivity for type 6.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.WebViewActivity;

import com.lanmerel.patient.smartone.MainSlidingActivity;

import java.util.List;

/**
 * 提醒适配器
 */

public class RemindAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, to resolve colors and to start activities from row clicks.
	 */
	private Context context;
	/**
	 * Kept by reference, so getCount and getView always read the caller's current list, and its
	 * size bounds the positions the list view asks for.
	 */
	private List<Remind> data;

	public RemindAdapter(Context context, List<Remind> data) {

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
		// A null view means no row is free for reuse, so the layout is inflated and its six child
		// views are looked up once and stored in the tag; a recycled view just returns that
		// holder.
		if (view == null) {

			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_lv_remind, null);
			holder.nameTextView = (TextView) view.findViewById(R.id.tv_name);
			holder.numTextView = (TextView) view.findViewById(R.id.tv_num);
			holder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
			holder.dateTextView = (TextView) view.findViewById(R.id.tv_date);
			holder.titleTextView = (TextView) view.findViewById(R.id.tv_title);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}

		// Declared final so the click listener below can read this row's record when the row is
		// tapped.
		final Remind remind = data.get(i);

		// Each branch sets the text color of dateTextView itself, because a recycled row may last
		// have shown a main_color link.
		if (remind.getType() == 1) {

			holder.imageView.setImageResource(R.drawable.icon_drug);
			holder.nameTextView.setText("药名名称：" + remind.getName());
			// The frequency line joins getDay and getNumber, so day 1 and number 3 give 每1天/3次.
			holder.numTextView.setText("服药频次：" + "每" + remind.getDay() + "天/" + remind.getNumber() + "次");
			holder.timeTextView.setText("提醒时间：" + remind.getTime());
			holder.dateTextView.setText("提醒日期：" + remind.getDateStart() + "~" + remind.getDateEnd());
			holder.titleTextView.setText("用药提醒");
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.black_color));

		} else if (remind.getType() == 2) {

			// Type 2 reuses the same getters under other labels: getDateStart as the visit time,
			// getTime as the days in advance, and getName as the address.
			holder.nameTextView.setText("复诊时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注说明：" + remind.getContent());
			holder.dateTextView.setText("地址：" + remind.getName());
			holder.imageView.setImageResource(R.drawable.icon_further);
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.black_color));
			holder.titleTextView.setText("复诊提醒");

		} else if (remind.getType() == 3) {

			// Types 3 and 5 to 9 share this layout and differ only in link text, icon and title;
			// the underlined link on dateTextView is what the click listener below reacts to.
			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注：" + remind.getContent());
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.dateTextView.setText(Html.fromHtml("<u>添加血压记录</u>"));
			holder.imageView.setImageResource(R.drawable.icon_pressure_3x);
			holder.titleTextView.setText("血压记录");

		} else if (remind.getType() == 4) {

			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			// Cleared rather than skipped, because a recycled row would otherwise keep the
			// previous record's text on this line.
			holder.timeTextView.setText("");
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.black_color));
			holder.dateTextView.setText("备注：" + remind.getContent());
			holder.imageView.setImageResource(R.drawable.icon_rest_3x);
			holder.titleTextView.setText("其他提醒");

		} else if (remind.getType() == 5) {

			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注：" + remind.getContent());
			holder.dateTextView.setText(Html.fromHtml("<u>添加血糖记录</u>"));
			holder.imageView.setImageResource(R.drawable.icon_home_xuetang);
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.titleTextView.setText("血糖记录");

		} else if (remind.getType() == 6) {

			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注：" + remind.getContent());
			holder.dateTextView.setText(Html.fromHtml("<u>添加呼吸记录</u>"));
			holder.imageView.setImageResource(R.drawable.icon_home_hx);
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.titleTextView.setText("呼吸记录");

		} else if (remind.getType() == 7) {

			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注：" + remind.getContent());
			holder.dateTextView.setText(Html.fromHtml("<u>添加体温记录</u>"));
			holder.imageView.setImageResource(R.drawable.icon_home_tiwen);
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.titleTextView.setText("体温记录");

		} else if (remind.getType() == 8) {

			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注：" + remind.getContent());
			holder.dateTextView.setText(Html.fromHtml("<u>添加饮食记录</u>"));
			holder.imageView.setImageResource(R.drawable.icon_home_ysda);
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.titleTextView.setText("饮食记录");

		} else if (remind.getType() == 9) {

			holder.nameTextView.setText("提醒时间：" + remind.getDateStart());
			holder.numTextView.setText("提前天数：" + remind.getTime() + "天");
			holder.timeTextView.setText("备注：" + remind.getContent());
			holder.dateTextView.setText(Html.fromHtml("<u>添加BMI记录</u>"));
			holder.imageView.setImageResource(R.drawable.icon_home_bmi);
			holder.dateTextView.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.titleTextView.setText("BMI记录");

		}

		// Set on every bind, which replaces the listener from the row's previous record; types 1,
		// 2 and 4 have no matching branch, so a tap on their line does nothing.
		holder.dateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (remind.getType() == 3) {

					// WebViewActivity gets the page to load through the URL extra, here an HTML
					// file under the app's assets.
					context.startActivity(new Intent(context, WebViewActivity.class).putExtra
							("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/pressure.html"));

				}

				if (remind.getType() == 5) {

					context.startActivity(new Intent(context, WebViewActivity.class).putExtra
							("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/glu.html"));

				}

				if (remind.getType() == 6) {

					// Type 6 opens a native screen instead of a web page, and passes no extra.
					context.startActivity(new Intent(context, MainSlidingActivity.class));

				}

				if (remind.getType() == 7) {

					context.startActivity(new Intent(context, WebViewActivity.class).putExtra
							("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/temperature.html"));

				}

				if (remind.getType() == 8) {

					context.startActivity(new Intent(context, WebViewActivity.class).putExtra
							("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/eat.html"));

				}

				if (remind.getType() == 9) {

					context.startActivity(new Intent(context, WebViewActivity.class).putExtra
							("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/bmi.html"));

				}

			}
		});

		return view;

	}

	/**
	 * Caches the row's child views in the view tag, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {

		TextView titleTextView, nameTextView, numTextView, timeTextView, dateTextView;
		ImageView imageView;

	}

}
