/*
 * Binds PackageList items to RecyclerView cells that show only the package image. The image is
 * loaded by URL through the shared ImageLoader, or a default icon is shown when the URL is empty.
 * Tapping a cell opens PackageDetailsActivity and passes the position and the PackageList itself
 * as extras.
 */
package cn.com.calrezo.patient.yanhuatalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;
import cn.com.calrezo.patient.yanhuatalk.utils.OptionsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmerel.patient.packageService.PackageDetailsActivity;

import java.util.List;

/**
 * 套餐服务列表适配器
 */
public class ServicePackageRecyclerAdapter extends RecyclerView.Adapter<ServicePackageRecyclerAdapter.ViewHolder> {

    List<PackageList> packageLists;
    Context context;
    LayoutInflater inflater;

    public ServicePackageRecyclerAdapter(List<PackageList> packageLists, Context context){
        this.packageLists=packageLists;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public ServicePackageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params but leaves
        // attaching it to RecyclerView.
        View view=inflater.inflate(R.layout.listitem_service_package,parent,false);
        ViewHolder holder=new ViewHolder(view);
        holder.ivImage=(ImageView ) view.findViewById(R.id.iv_service_package_item);
        return holder;
    }

    @Override
    public void onBindViewHolder(ServicePackageRecyclerAdapter.ViewHolder holder, final int position) {
        // An empty image1 skips the loader and sets the default icon directly; otherwise the same
        // drawable is handed to OptionsUtils.options for the load.
        if(packageLists.get(position).getImage1().equals("")) {
            holder.ivImage.setImageResource(R.drawable.icon_service);

        }else {
            ImageLoader.getInstance().displayImage(packageLists.get(position).getImage1(), holder.ivImage, OptionsUtils.options(R.drawable.icon_service));

        }

        // Replaced on every bind, so a recycled holder opens the package that is now at this
        // position; for the PackageList extra to compile, PackageList must be Serializable or
        // Parcelable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, PackageDetailsActivity.class).putExtra("position",position).putExtra("PackageList",packageLists.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {

        return packageLists.size();
    }

    /**
     * ivImage is filled in by onCreateViewHolder, not by this constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
         ImageView ivImage;
    }
}
