/*
 * Searches doctors by the name the user types and lists the results. The keyboard's search action
 * and the search icon both read etSearch into name, check the network, call
 * WebService.searchFriend with the handler, and show a progress dialog. The handler receives what
 * 110 with a JSONArray of results, or 120 on failure, and dismisses the dialog in both cases. On
 * success it maps each result to a DoctorInfo and installs a fresh AddDoctorAdapter. Tapping a row
 * opens DoctorDetailActivity with that row's huanxinId as the "userId" extra.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.adapter.AddDoctorAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.DoctorInfo;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity {
    @InjectView(R.id.list_new_doctor)
    ListView listnewDoctor;
    @InjectView(R.id.et_search)
    EditText etSearch;
    @InjectView(R.id.iv_search)
    ImageView ivSearch;

    private RequestQueue mQueue;

    /**
     * This field hides BaseActivity's pd; this one is created in onCreate and shown while a search
     * runs.
     */
    ProgressDialog pd;

    /**
     * Holds the text of the most recent search.
     */
    String name = "";
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so
     * handleMessage runs on the main thread, where the list can be updated.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    JSONArray data = (JSONArray) msg.obj;

                    pd.dismiss();

                    List<DoctorInfo> list1 = new ArrayList<>();
                    DoctorInfo doctorResult;

                    JSONObject result;
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            result = data.getJSONObject(i);
                            String name;
                            // Each string becomes "" when it is empty or the literal text "null",
                            // which getString returns for a JSON null; for example, {"name":null}
                            // gives a name of "". A missing key throws JSONException.
                            if (!TextUtils.isEmpty(result.getString("name")) && !result.getString("name").equals("null")) {
                                name = result.getString("name");
                            } else {
                                name = "";
                            }
                            String address;
                            if (!TextUtils.isEmpty(result.getString("address")) && !result.getString("address").equals("null")) {
                                address = result.getString("address");
                            } else {
                                address = "";
                            }
                            String huanxinId;
                            if (!TextUtils.isEmpty(result.getString("huanxinId")) && !result.getString("huanxinId").equals("null")) {
                                huanxinId = result.getString("huanxinId");
                            } else {
                                huanxinId = "";
                            }
                            // Each result must hold a nested "doctor" object with hospital, avatar
                            // and title. A JSONException anywhere stops the loop before the
                            // adapter is set, so the previous results stay on screen.
                            JSONObject doctor = result.getJSONObject("doctor");
                            String hospital;
                            if (!TextUtils.isEmpty(doctor.getString("hospital")) && !doctor.getString("hospital").equals("null")) {
                                hospital = doctor.getString("hospital");
                            } else {
                                hospital = "";
                            }
                            String avatar;
                            if (!TextUtils.isEmpty(doctor.getString("avatar")) && !doctor.getString("avatar").equals("null")) {
                                avatar = doctor.getString("avatar");
                            } else {
                                avatar = "";
                            }
                            String technicalTitle;
                            if (!TextUtils.isEmpty(doctor.getString("title")) && !doctor.getString("title").equals("null")) {
                                technicalTitle = doctor.getString("title");
                            } else {
                                technicalTitle = "";
                            }
                            String department = "";
                            // The DoctorInfo argument order is hospital, title, department, name,
                            // huanxinId, address, avatar; department is always "".
                            doctorResult = new DoctorInfo(hospital, technicalTitle, department, name, huanxinId, address, avatar);
                            list1.add(doctorResult);
                        }
                        // A new adapter replaces whatever the list showed before.
                        AddDoctorAdapter adapter = new AddDoctorAdapter(AddFriendActivity.this, list1);
                        listnewDoctor.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Failure gets a toast instead, and the list is left as it was.
                case 120:
                    pd.dismiss();
                    Toast.makeText(AddFriendActivity.this, "查找失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        ButterKnife.inject(this);

        pd = new ProgressDialog(this);

        // A result row opens the doctor's detail, as the doctor list's rows do.
        listnewDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(AddFriendActivity.this, DoctorDetailActivity.class)
                        .putExtra("userId", ((DoctorInfo) parent.getItemAtPosition(position)).getHuanxinId()));
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before searching, using the window token of the currently
                    // focused view.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    name = etSearch.getText().toString();

                    if (isNetworkConnected()) {
                        // The request is sent before the dialog is shown. Touching outside does
                        // not close the dialog; only the handler's 110 or 120 branch dismisses it.
                        WebService.searchFriend(mQueue,
                                AddFriendActivity.this, name, handler);
                        pd.setCanceledOnTouchOutside(false);
                        pd.setMessage("正在搜索...");
                        pd.show();
                    } else
                        Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the search action; every other action returns false,
                    // so default handling still runs.
                    return true;
                }
                return false;
            }
        });

        // The icon runs the same search, but it does not hide the keyboard.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = etSearch.getText().toString();

                if (isNetworkConnected()) {
                    WebService.searchFriend(mQueue,
                            AddFriendActivity.this, name, handler);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setMessage("正在搜索...");
                    pd.show();
                } else
                    Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void back(View view) {
        this.finish();
    }
}
