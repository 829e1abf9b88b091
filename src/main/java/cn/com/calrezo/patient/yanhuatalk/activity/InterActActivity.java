/*
 * Loads the patient's interaction list from the server each time the screen resumes, shows it as
 * rows, and opens a detail screen when a row is tapped. getInteract sends a Volley GET, parses the
 * data array into Interact objects held in the interacts field, then attaches a fresh MyAdapter
 * and a click listener. The adapter and the listener both read that shared field: the adapter
 * through getData, which turns each Interact into a map of strings, and the listener by position.
 * Without a network the request is skipped and a toast is shown instead.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Interact;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.widget.GsonUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterActActivity extends BaseActivity {

    /**
     * Assigned only on a successful response and read by both the adapter and the row click
     * listener; it stays null until then, and the adapter is attached only after it is set.
     */
    ArrayList<Interact> interacts;
    MyAdapter myAdapter;
    @InjectView(R.id.list)
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact);
        ButterKnife.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so the list is fetched again whenever the
        // screen comes back to the front, for example after the detail screen closes.
        getInteract();
    }

    public void getInteract() {
        if (isNetworkConnected()) {
            pd.setMessage("正在获取数据...");
            pd.show();
            // The query sends the user name without its first two characters as heleNum, plus a
            // fixed identity of patient; a name shorter than two characters makes substring throw.
            String url = WebService.Ip + "interaction/list?" + "heleNum=" + DocTalkApplication.getInstance().getUserName().substring(2) + "&identity=patient";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        pd.dismiss();
                        // Only status 200 updates the screen; any other status just closes the
                        // dialog and leaves the current list and adapter in place.
                        if (response.getInt("status") == 200) {
                            // The list is replaced only when the reply arrives, so the adapter
                            // still attached keeps its rows while the request runs.
                            interacts = new ArrayList<>();
                            interacts.clear();
                            // The data array is read from the response again on each pass; each
                            // element is turned back into JSON text and parsed into an Interact by
                            // GsonUtil.
                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                Interact interact = GsonUtil.jsonToObject(response.getJSONArray("data").getJSONObject(i).toString(), Interact.class);
                                interacts.add(interact);
                            }
                            // A new adapter is built for each response; because it reads interacts
                            // through getData on every call, it draws whatever list the field
                            // holds at that moment.
                            myAdapter = new MyAdapter(InterActActivity.this);
                            list.setAdapter(myAdapter);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // The position indexes interacts directly, which matches the
                                    // adapter, because its rows come from the same list in the
                                    // same order.
                                    bundle.putSerializable("interact", interacts.get(position));
                                    Intent intent = new Intent(InterActActivity.this, InterActDetailActivity.class);
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A missing key or a malformed element stops parsing here; the dialog is
                        // already dismissed and the adapter is not replaced.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors only close the progress dialog; no message is shown
                    // and the list stays as it was.
                    pd.dismiss();
                }
            });
            mQuene.add(jsonObjectRequest);
        } else {
            showToast(getString(R.string.network_isnot_available));
        }
    }


    /**
     * Builds a fresh list of string maps, one per Interact in the same order, with numbers turned
     * into text by String.valueOf, so a type of 1 becomes "1"; this runs on every getCount,
     * getItem and getView call.
     */
    private List<Map<String, String>> getData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < interacts.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            Interact interact = interacts.get(i);
            map.put("id", String.valueOf(interact.getId()));
            map.put("status", String.valueOf(interact.getStatus()));
            map.put("title", interact.getTitle());
            map.put("contents", interact.getContent());
            map.put("address", interact.getAddress());
            map.put("type", String.valueOf(interact.getType()));
            map.put("time", interact.getTime());
            map.put("signUp", String.valueOf(interact.getSignUp()));
            map.put("isEvaluation", String.valueOf(interact.getIsEvaluation()));
            list.add(map);
        }
        return list;
    }

    public final class ViewHolder {
        @InjectView(R.id.avatar)
        public ImageView avatar;
        @InjectView(R.id.name)
        public TextView name;
        @InjectView(R.id.time)
        public TextView time;
        @InjectView(R.id.info)
        public TextView info;
        @InjectView(R.id.tv_action)
        public TextView action;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    /**
     * Serves its rows from getData, so its count, items and views track the current interacts
     * list; item ids are simply positions.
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
            // A recycled row already carries its holder in its tag, so only new rows are inflated
            // and bound.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.row_interact, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            Map<String, String> map = getData().get(position);
            // Type "1" selects the evaluation icon and label and any other type selects the
            // sign-up ones; the second flag picks the done or not-done text. Example: type "2"
            // with signUp "0" shows the baoming image and 报名.
            if (get("type", map).equals("1")) {
                holder.avatar.setBackgroundResource(R.drawable.pingjia);
                if (get("isEvaluation", map).equals("1")) {
                    holder.action.setText("已评价");
                } else {
                    holder.action.setText("评价");
                }
            } else {
                holder.avatar.setBackgroundResource(R.drawable.baoming);
                if (get("signUp", map).equals("1")) {
                    holder.action.setText("已报名");
                } else {
                    holder.action.setText("报名");
                }
            }
            holder.name.setText(get("title", map));
            holder.info.setText(get("contents", map));
            holder.time.setText(get("time", map));

            return convertView;
        }

        /** The value of key in a row map; "" when absent. */
        private String get(String key, Map<String, String> map) {
            String value = map.get(key);
            return value == null ? "" : value;
        }

    }

}
