/*
 * Binds a list of Order records to rows of item_order, showing each order's fields as labelled
 * text and deciding for each row whether the layout group is shown. Rows are recycled through a
 * Holder kept in the view tag. The row's position is written into the tags of tv_next and
 * tv_cancel, so the shared OrderListListener can tell which order a tap belongs to. Visibility
 * depends on the appointment status and on the whole-day gap between the visit date and today,
 * which newDate and getTwoDay compute from yyyy-MM-dd strings.
 */
package com.lanmerel.patient.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.DoctorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {


    /**
     * Held by reference, so the caller's changes show after notifyDataSetChanged; getCount reads
     * its size directly.
     */
    private List<Order> list;
    private Context context;
    /**
     * One listener instance serves both tappable views of every row.
     */
    private OrderListListener listener;
    public OrderListAdapter(Context context, List<Order> list,OrderListListener listener) {
        this.context = context;
        this.list = list;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; otherwise the Holder saved in the tag is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            holder.tv_account= (TextView) convertView.findViewById(R.id.tv_account);
            holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_car= (TextView) convertView.findViewById(R.id.tv_car);
            holder.tv_next_date= (TextView) convertView.findViewById(R.id.tv_next_date);
            holder.tv_go_date= (TextView) convertView.findViewById(R.id.tv_go_date);
            holder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_department= (TextView) convertView.findViewById(R.id.tv_department);
            holder.tv_doctor= (TextView) convertView.findViewById(R.id.tv_doctor);
            holder.tv_money= (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_cancel= (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.tv_next= (TextView) convertView.findViewById(R.id.tv_next);
            holder.tv_orderId= (TextView) convertView.findViewById(R.id.tv_orderId);
            holder.layout= (LinearLayout) convertView.findViewById(R.id.layout);




            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Orders whose status is exactly "Register" always hide the layout; any other status falls
        // through to the date check.
        if (list.get(position).getAppointmentStatus().equals("Register")){
            holder.layout.setVisibility(View.GONE);
        }else {
            // getTwoDay gives visit date minus today in whole days: a visit two days ahead gives 2
            // and the layout shows, a visit today gives 0 and it shows, a visit yesterday gives -1
            // and it is hidden.
            int dueDay=Integer.valueOf(getTwoDay(list.get(position).getDayTime(),newDate()));
            if (dueDay<0){
                //不能改签
                holder.layout.setVisibility(View.GONE);
            }else {
                //能改签
                holder.layout.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_orderId.setText("挂号订单："+ list.get(position).getOrderId());
        holder.tv_account.setText("就诊号码："+ list.get(position).getJzhm());
        holder.tv_name.setText("姓      名："+list.get(position).getUserName());
        holder.tv_car.setText("就诊卡号："+list.get(position).getCardNo());
        holder.tv_next_date.setText("下单日期："+list.get(position).getUpdatedAt());
        holder.tv_go_date.setText("就诊日期："+list.get(position).getDayTime());
        holder.tv_time.setText("就诊时间："+list.get(position).getStartTime());
        holder.tv_department.setText("就诊科室："+list.get(position).getDeptName());
        holder.tv_doctor.setText("就诊医生："+list.get(position).getDoctorName());
        holder.tv_money.setText("医疗服务费："+list.get(position).getSumFee()+"元");

        // Tags are reset on every bind because a recycled row may still carry the position of the
        // order it showed before.
        holder.tv_next.setTag(position);
        holder.tv_next.setOnClickListener(listener);
        holder.tv_cancel.setTag(position);
        holder.tv_cancel.setOnClickListener(listener);
        return convertView;
    }
    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    protected class Holder {

        TextView tv_account,tv_name,tv_car,tv_next_date,tv_go_date,tv_time
                ,tv_department,tv_doctor,tv_money,tv_cancel,tv_next,
                tv_orderId;
        LinearLayout layout;

    }
    /**
     * Subclasses receive the row position read back from the tapped view's tag; taps on views with
     * any other id are ignored.
     */
    public abstract static class OrderListListener implements View.OnClickListener {
        protected abstract void nextOnClick(int position,View v);
        protected abstract void cancelOnClick(int position,View v);
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_next:
                    this.nextOnClick((int) v.getTag(),v);
                    break;
                case R.id.tv_cancel:
                    this.cancelOnClick((int) v.getTag(),v);
                    break;
            }
        }
    }


    /**
     * Returns today's date in the same yyyy-MM-dd pattern that getTwoDay parses.
     */
    public static String newDate(){
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        String date = sDateFormat.format(new java.util.Date());
        return date;
    }

    /**
     * Parses both strings as yyyy-MM-dd, subtracts their millisecond times and divides by the
     * milliseconds in a day, so the result is sj1 minus sj2 in days as a decimal string; if either
     * string fails to parse, the empty string is returned.
     */
    public static String getTwoDay(String sj1, String sj2) {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        String result="";
        try {
            java.util.Date date = myFormatter.parse(sj1);
            java.util.Date mydate = myFormatter.parse(sj2);
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
            result = "" + day;
        } catch (Exception e) {
            return result;
        }
        return result;
    }


}
