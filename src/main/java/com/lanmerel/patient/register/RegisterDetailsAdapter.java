/*
 * Binds a list of Treats sessions to list rows showing date and time slice, remaining count and a
 * status label. Each row also has a grid of time points that appears only when the session's data
 * list is set. Each row index is stored as the tag of the row layout and of its grid, and both
 * share one RegisterListener, whose onClick turns a row click into myOnClick(index). The inner
 * MySimpleAdapter fills the grid from maps of start time and remaining count, colouring each cell
 * by that count.
 */
package com.lanmerel.patient.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.DoctorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//预约详情
public class RegisterDetailsAdapter extends BaseAdapter{

	/**
	 * Stored by reference; the owner changes it and then calls notifyDataSetChanged.
	 */
	private List<Treats> list;
	private Context context;
	private RegisterListener listener;

	public RegisterDetailsAdapter(Context context,List<Treats> list,RegisterListener listener) {
		this.context=context;
		this.list=list;
		this.listener=listener;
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
	public long getItemId(int po) {
		return po;
	}

	@Override
	public View getView(int po, View convertView, ViewGroup parent) {
		Holder holder=null;
		// Recycled rows reuse the Holder from the tag, so every view below is set again on each
		// bind.
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.lv_itme_register_details, null);
			holder.contentMoreGridView=(GridView) convertView.findViewById(R.id.list_grid_more);
			holder.timeTextView=(TextView) convertView.findViewById(R.id.tv_time);
			holder.numTextView=(TextView) convertView.findViewById(R.id.tv_num);
			holder.nextTextView=(TextView) convertView.findViewById(R.id.tv_next);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Built fresh on each bind; it stays empty when the session has no data and the grid is
		// hidden.
		ArrayList<HashMap<String, Object>> categorySubList1 = new ArrayList<HashMap<String, Object>>();
		MySimpleAdapter simpleAdapter1;
		
		//赋值
		if(list.get(po).getData()==null){
			holder.contentMoreGridView.setVisibility(View.GONE);
		}else{
			holder.contentMoreGridView.setVisibility(View.VISIBLE);
			// One map per time point: ItemText is the start time shown in the cell, and color is
			// its remaining count, read by MySimpleAdapter.
			for (int i = 0; i<list.get(po).getData().size(); i++) { //每个时间点组织一个子列表项
				HashMap<String, Object> categorySub = new HashMap<String, Object>();
				categorySub.put("ItemText", list.get(po).getData().get(i).getStartTime());
				categorySub.put("color", list.get(po).getData().get(i).getLeaveCount());
				categorySubList1.add(categorySub);
			}
		}
		if(list.get(po)!=null){
		holder.timeTextView.setText(list.get(po).getDate()+" "+list.get(po).getTimeSlice());
		holder.numTextView.setText("剩余"+list.get(po).getLeaveCount());
		// The count is compared as a string, so only exactly "0" gives the grey full label; for
		// example, "3" gives the green pick-time label.
		if(list.get(po).getLeaveCount().equals("0")){
			holder.nextTextView.setBackgroundResource(R.drawable.corners_bg_gray);
			holder.nextTextView.setTextColor(context.getResources().getColor(R.color.normal_gary));
			holder.nextTextView.setText("已挂满");
		}else{
			holder.nextTextView.setBackgroundResource(R.drawable.corners_bg_green);
			holder.nextTextView.setTextColor(context.getResources().getColor(R.color.white));
			holder.nextTextView.setText("选择时间");
		}
		
		// A new grid adapter is created per bind, so the grid always reflects the maps just built.
		simpleAdapter1 = new MySimpleAdapter(context, //这里重写了SimpleAdapter， 方便可以处理item里面文字，背景颜色等
				categorySubList1, //传入数据列表的HashMap类型的ArrayList数组,categorySubList1是子列表项的数据
				R.layout.adapter_gridview, //这里是子列表项的布局文件
				new String[] { "ItemText" }, //对应子列表项里面的控件
				new int[] { R.id.ItemText }
		);
		 holder.contentMoreGridView.setAdapter(simpleAdapter1);
		}
		// Listener and tag are set on every bind so that a recycled row reports its current index.
		holder.layout.setOnClickListener(listener);
		holder.layout.setTag(po);//多个时间段
		holder.contentMoreGridView.setOnItemClickListener(listener);
		holder.contentMoreGridView.setTag(po);//具体某个时间点
		return convertView;
	}
	
	/**
	 * Subclasses supply myOnClick and the grid's onItemClick; onClick acts only on views with id
	 * R.id.layout and unboxes the Integer tag set in getView.
	 */
	public abstract static class RegisterListener implements View.OnClickListener,AdapterView.OnItemClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout://多个时间段
				myOnClick((Integer) v.getTag(),v);
				break;
			}
		}
		public abstract void myOnClick(int po,View v);//其他按钮
	}
	
	
	
	//重写了SimpleAdapter， 方便可以处理item里面文字，背景颜色等
	public class MySimpleAdapter extends SimpleAdapter{
		 Context context;
		 List<HashMap<String, Object>> categorySubList1=new ArrayList<HashMap<String, Object>>();
		 
		 public MySimpleAdapter(Context context,
				 List<? extends Map<String, ?>> data, int resource,
				 String[] from, int[] to) {
		  super(context, data, resource, from, to);
		  this.context = context;
		  // This unchecked cast holds because getView passes an ArrayList of HashMap, and it lets
		  // getView below read the color key.
		  categorySubList1=(List<HashMap<String, Object>>) data;
		 }

		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 View v = super.getView(position, convertView, parent);
			 TextView tv = (TextView) v.findViewById(R.id.ItemText);
			 // A color of "0" marks a full time point with the corners_chare_false background; any
			 // other count gets the action background.
			 if(categorySubList1.get(position).get("color").equals("0")){
				tv.setBackgroundResource(R.drawable.corners_chare_false);
			 }else{
			    tv.setBackgroundResource(R.drawable.solid_bg_stroke_action);//设置背景
			 }
			 
		 return v;
		 }
	}
	
	/**
	 * View holder kept in the row's tag, so findViewById runs only once per inflated row.
	 */
	protected class Holder{
		LinearLayout layout;
		TextView timeTextView,numTextView,nextTextView;  
		GridView contentMoreGridView;
	}

}
