/*
 * Binds referral records to list rows and recycles row views through a holder kept in each row's
 * tag. Each row shows the referral kind, the raising doctor, the creation time and the handling
 * state. A registered listener is told which position's state label was tapped.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyThreeAdapter extends BaseAdapter{
    private Context context;
    private List<TransferData> data;
    private TransferAdapterListener onclickListener;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * The list is kept by reference. The owner changes it and calls notifyDataSetChanged to update
     * the rows.
     */
    public MyThreeAdapter(Context context,List<TransferData> data){
        this.context = context;
        this.data = data;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. Recycled rows reuse the
        // holder kept in their tag, so every field below must be set on each call.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_transfer,null);
            holder.nextTextView = (TextView) convertView.findViewById(R.id.tv_next);
            holder.typeImageView = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.typeTextView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // createdAt is read as milliseconds since the epoch and shown in the device time zone; for
        // example, 0 gives 1970-01-01 08:00 in UTC+8.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sdf.format(new Date(data.get(position).getCreatedAt()));
        // Referral type 2 is shown as a consultation with a fixed label. Every other type uses the
        // transfer icon and the record's own transfer type text.
        if(data.get(position).getReferralType() == 2){
            holder.typeImageView.setImageResource(R.drawable.icon_consultation);
            holder.typeTextView.setText("会诊");
        }else{
            holder.typeImageView.setImageResource(R.drawable.icon_transfer);
            holder.typeTextView.setText(data.get(position).getTransferType());
        }
        // 0 means the record is still in progress; any other value shows the underlined success
        // label.
        if( data.get(position).getHasHandled() == 0){
            holder.nextTextView.setText("正在处理");
        }else{
            holder.nextTextView.setText(Html.fromHtml("<u>处理成功</u>"));
        }
        holder.timeTextView.setText(""+time);
        holder.nameTextView.setText(data.get(position).getRaiseDoctorName());
        // The click handler captures the position from this call, so a recycled row reports its
        // new position.
        if(onclickListener != null){
            holder.nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclickListener.transferAdapterOnclick(v,position);
                }
            });
        }
        return convertView;
    }
    public void setOnClickListener(TransferAdapterListener dialogOnclickListener){
        this.onclickListener = dialogOnclickListener;
    }
    public interface TransferAdapterListener{
        public void transferAdapterOnclick(View v,int position);
    }
    class ViewHolder{
        TextView nameTextView;
        TextView nextTextView;
        ImageView typeImageView;
        TextView typeTextView;
        TextView timeTextView;
    }
}
