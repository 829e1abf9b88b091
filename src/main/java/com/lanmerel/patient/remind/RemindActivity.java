/*
 * Lists the cached reminders and routes to the screens that add, view or delete them. onCreate
 * loads "RemindList" through CacheHelper and binds it to a RemindAdapter. The header button opens
 * RemindChoiceDialog, whose dialogOnclick starts one of four add screens with request 102, and
 * tapping a row opens RemindDetailActivity with request 101. A returned result either removes an
 * entry and saves, or re-reads the cache, and onDestroy saves the list once more under the same
 * key.
 */
package com.lanmerel.patient.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.adapter.RemindAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindChoiceDialog;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RemindChoiceDialog.RemindChoiceListener {
    private RelativeLayout rightRelativeLayout;
    private RelativeLayout backRelativeLayout;
    private TextView contentTextView;
    private TextView rightTextView;
    private ImageView rightImage;
    private ListView listView;
    private CacheHelper<List<Remind>> cacheHelper = new CacheHelper<List<Remind>>();
    private RemindAdapter adapter;
    /**
     * The adapter is given this same list object, so remove followed by notifyDataSetChanged
     * refreshes the rows, while a cache re-read swaps in a new list and a new adapter.
     */
    private List<Remind> remindList = new ArrayList<Remind>();
    private RemindChoiceDialog choiceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_remind);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backRelativeLayout = (RelativeLayout) findViewById(R.id.layout_back);
        rightRelativeLayout = (RelativeLayout) findViewById(R.id.layout_right);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initData() {
        rightTextView.setVisibility(View.GONE);
        rightImage.setVisibility(View.VISIBLE);
        // Tints the header icon white.
        rightImage.setColorFilter(getResources().getColor(R.color.white));//设置ImageView颜色
        contentTextView.setText("我的提醒");
        setCacheHelper();
    }

    /**
     * Shows the reminder-type chooser centred at three quarters of the screen width; the choice
     * arrives in dialogOnclick.
     */
    private void remindChoiceView(){
        choiceDialog = new RemindChoiceDialog(RemindActivity.this,R.style.myDialogTheme);
        choiceDialog.setDialogClickLisener(this);
        choiceDialog.setCanceledOnTouchOutside(true);
        choiceDialog.show();
        ScreenUtil screenUtil = ScreenUtil.getInstance(this);
        WindowManager.LayoutParams params = choiceDialog.getWindow().getAttributes();
        int width = (int) (screenUtil.getWidth() * 0.75);
        params.width = width;
        params.gravity = Gravity.CENTER;
        choiceDialog.onWindowAttributesChanged(params);
    }

    private void initListener() {
        backRelativeLayout.setOnClickListener(this);
        rightRelativeLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * The adapter is set only when the cache returns a list; when nothing is cached, the list view
     * keeps no adapter.
     */
    private void setCacheHelper(){
        cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
            @Override
            public void onRead(List<Remind> list) {
                if (list != null) {
                    remindList = list;
                    adapter = new RemindAdapter(RemindActivity.this, remindList);
                    listView.setAdapter(adapter);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_right:
                remindChoiceView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row position as "delete" and the reminder itself as a Serializable extra, so
        // the detail screen can show it and report which row to remove.
        if (remindList.get(position) != null) {
            Intent intent = new Intent(this, RemindDetailActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("delete", position);
            bundle.putSerializable("RemindDetail", remindList.get(position));
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that carries no data intent is ignored.
        if (data != null) {
            switch (requestCode) {
                case 101:
                    // Removes the entry at the index in the "delete101" extra, 0 when that extra
                    // is absent, then saves so the cache matches the screen.
                    remindList.remove(data.getIntExtra("delete101", 0));
                    cacheHelper.saveObject("RemindList", remindList);
                    adapter.notifyDataSetChanged();
                    break;
                case 102:
                    // Every add screen is started with request 102, so any return from one reloads
                    // the list from the cache that screen wrote.
                    setCacheHelper();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the in-memory list before the activity is destroyed, so the cache reflects the
        // last removal.
        cacheHelper.saveObject("RemindList", remindList);
        super.onDestroy();
    }

    @Override
    public void dialogOnclick(int type) {
        if (type == 1){
            Intent intent = new Intent(this, RemindAddActivity.class);
            intent.putExtra("type",type);
            startActivityForResult(intent, 102);
        }else if (type == 2){
            Intent intent = new Intent(this, NewRemindFurtherAddActivity.class);
            intent.putExtra("type",type);
            startActivityForResult(intent, 102);
        }else if (type == 3){
            Intent intent = new Intent(this, MeasureRemindActivity.class);
            intent.putExtra("type",type);
            startActivityForResult(intent, 102);
        }else if (type == 4){
            Intent intent = new Intent(this, NewRemindActivity.class);
            intent.putExtra("type",type);
            startActivityForResult(intent, 102);
        }
    }
}
