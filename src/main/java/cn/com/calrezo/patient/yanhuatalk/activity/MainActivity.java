package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.home.AddressFragment;
import cn.com.calrezo.patient.yanhuatalk.domain.TipEvent;
import cn.com.calrezo.patient.yanhuatalk.fragment.DossierFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeFragment;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主页面：首页、健康档案、医生好友三个标签页（显示一个，隐藏其余），并响应首页“咨询投诉”的 TipEvent。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private Fragment[] fragments;
    private TextView[] tabs;
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments = new Fragment[]{new HomeFragment(), new DossierFragment(), new AddressFragment()};
        tabs = new TextView[]{$(R.id.tab_home), $(R.id.tab_dossier), $(R.id.tab_doctor)};
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setOnClickListener(this);
        }
        showTab(0);
        EventBus.getDefault().register(this);
        // 计步：AlarmReceiverP 收到 type 2 后启动 StepCounterService
        sendBroadcast(new Intent("android.intent.action.MY_BROADCAST").setPackage(getPackageName()).putExtra("type", 2));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            transaction.hide(fragments[currentIndex]);
            tabs[currentIndex].setSelected(false);
        }
        // A tab's fragment is added when the tab is first shown: hiding it before then would run its
        // onHiddenChanged(true) (AddressFragment reloads the user and redraws pages not made yet).
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fragment_container, fragments[index]);
        }
        transaction.commitNow();
        tabs[index].setSelected(true);
        currentIndex = index;
    }

    /** 首页“咨询投诉”：取咨询电话，询问后拨打。 */
    public void onEventMainThread(TipEvent event) {
        WebService.getTipsFromJingmei(this, 8, handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 390:
                    try {
                        final String phone = ((JSONArray) msg.obj).get(0).toString();
                        new AlertDialog.Builder(MainActivity.this).setTitle("咨询投诉")
                                .setMessage("咨询投诉电话：" + phone)
                                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                                    }
                                }).setNegativeButton("取消", null).show();
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "数据获取失败，请检查您的网络！！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 395:
                    Toast.makeText(MainActivity.this, "数据获取失败，请检查您的网络！！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
