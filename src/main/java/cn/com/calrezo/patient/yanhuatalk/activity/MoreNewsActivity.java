/*
 * Shows a list of tips that the server returns for a type given in the launching intent, and opens
 * a detail page when a row is tapped. onCreate binds the views, sets the header from the "title"
 * extra and calls getNews. getNews configures the image loader and, when online, shows a progress
 * dialog and asks WebService to post the reply to handler. handler parses the JSON array into
 * tipsArrayList, then attaches a new MyAdapter and the click listener. Both read that list, so
 * they are only attached after it is filled.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Tips;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;

import com.android.volley.RequestQueue;
import com.easemob.chat.EMConversation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreNewsActivity extends BaseActivity {
    @InjectView(R.id.lv_information)
    ListView lvInformation;
    @InjectView(R.id.message_title)
    TextView tvTile;
    private RequestQueue mQueue;
    MyAdapter myAdapter;
    ArrayList<Tips> tipsArrayList;
    /**
     * Process-wide singleton; getNews calls init on it before any row can be shown, because
     * displayImage in getView needs a configured loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private List<EMConversation> dpConversationList;
    public ProgressDialog pd;

    /**
     * Built in getNews with exact scaling and both disk and memory caching turned off, so no
     * picture is kept in either cache.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_news);
        ButterKnife.inject(this);
        tvTile.setText(getIntent().getStringExtra("title"));
        getNews();
    }

    public void getNews() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MoreNewsActivity.this).build();
        imageLoader.init(config);
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false)
                .cacheInMemory(false).build();
        if (CommonUtils.isNetWorkConnected(this)) {
            pd = new ProgressDialog(this);
            pd.setMessage("正在获取数据...");
            pd.show();
            // The "type" extra defaults to 5 when the caller did not set it; the reply arrives in
            // handler, which dismisses pd.
            WebService.getTipsFromJingmei(this,getIntent().getIntExtra("type",5), handler);
        } else {
            // Offline, no dialog is created and no request is made, so no adapter is ever attached
            // and the list stays empty.
            Toast.makeText(this, "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list on every call, one map per tip with keys "title", "avatar" and "info" in
     * list order, so row i matches tipsArrayList index i. The adapter calls this for each count,
     * item and row, so it needs tipsArrayList to be set, and only handler sets it.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < tipsArrayList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", tipsArrayList.get(i).getName());
            map.put("avatar", tipsArrayList.get(i).getPicture());
            map.put("info", tipsArrayList.get(i).getInfo());
            list.add(map);
        }
        return list;
    }

    /**
     * Holds one row's views, bound by the generated injector; it is stored as the row view's tag
     * so recycled rows skip the lookups.
     */
    public final class ViewHolder {
        @InjectView(R.id.iv_avatar)
        public ImageView avatar;
        @InjectView(R.id.tv_title)
        public TextView title;
        @InjectView(R.id.tv_introduction)
        public TextView info;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Every method goes through getData(), so the rows reflect tipsArrayList as it stands at the
     * moment each method runs.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            return getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its holder in the tag; only new rows are inflated and
            // bound.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.row_news, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            Map<String, Object> tips = getData().get(position);
            holder.title.setText(tips.get("title").toString());
            holder.info.setText(tips.get("info").toString());
            // The picture URL string is loaded into the avatar by the image loader, using the
            // options built in getNews.
            imageLoader.displayImage(tips.get("avatar").toString(), holder.avatar, options);
            return convertView;
        }

    }

    /**
     * Attached to lvInformation by handler. The tapped position i indexes tipsArrayList directly,
     * which matches the rows because getData keeps list order. The tip's url and id go to
     * DepartmentInfoActivity as extras.
     */
    public class GridViewItemOnClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            startActivity(new Intent(MoreNewsActivity.this, DepartmentInfoActivity.class)
                    .putExtra("url", tipsArrayList.get(i).getUrl())
                    .putExtra("id", tipsArrayList.get(i).getId()));
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 390: msg.obj must be a JSONArray whose elements all have title, url,
                // content, path and id. A missing key throws JSONException, which skips the
                // adapter and listener setup below.
                case 390:
                    pd.dismiss();
                    // A fresh list replaces any earlier one before parsing.
                    tipsArrayList = new ArrayList<Tips>();
                    JSONArray message = (JSONArray) msg.obj;
                    try {
                        for(int i=0;i<message.length();i++){
                            JSONObject tipsJSONObject = message.getJSONObject(i);
                            String name = tipsJSONObject.getString("title");
                            String url = tipsJSONObject.getString("url");
                            String info = tipsJSONObject.getString("content");
                            String pic = tipsJSONObject.getString("path");
                            String id = tipsJSONObject.getString("id");
                            Tips tip = new Tips(id,name,info,url,pic);
                            tipsArrayList.add(tip);
                        }
                        myAdapter = new MyAdapter(MoreNewsActivity.this);
                        lvInformation.setAdapter(myAdapter);
                        lvInformation.setOnItemClickListener(new GridViewItemOnClick());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 395 dismisses the dialog and shows the string resource in a long toast; no
                // list is built.
                case 395:
                    pd.dismiss();
                    Toast.makeText(MoreNewsActivity.this, getString(R.string.network_isnot_available), Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    };

}
