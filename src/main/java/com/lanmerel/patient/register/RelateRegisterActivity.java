/*
 * Links the signed-in patient to a treatment card found by name and ID number. Editing either
 * field clears brInfoList. Once the name has at least two characters and the ID has 18, getBrInfo
 * queues lookup 1002, and RelaterAdapter shows the returned rows in listView. Tapping a row calls
 * getNext, which posts the name, card and ID as request 1001; on status 200 the current user's
 * card, name and ID are updated and the screen closes. Both requests share listener, which tells
 * them apart by the what code.
 */
package com.lanmerel.patient.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.PatientCardActivity;
import cn.com.calrezo.patient.yanhuatalk.adapter.RelaterAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.BrInfo;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;
import cn.com.calrezo.patient.yanhuatalk.widget.MyListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RelateRegisterActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backImageView;
    private TextView titleTextView,nextTextView,rightTextView;
    private EditText nameEditText,cardEditText;
    private MyListView listView;
    private RelativeLayout rightLayout;
    private ProgressDialog progressDialog;

    /**
     * Cards from the last lookup; an empty list is what lets getBrInfo start a new one, so every
     * path that makes the results stale has to clear it.
     */
    private List<BrInfo> brInfoList = new ArrayList<BrInfo>();
    private RelaterAdapter adapter;

    /**
     * Card chosen in getNext, kept until request 1001 succeeds so the success handler can store it
     * on the current user.
     */
    private String cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_relater);

        initView();
        initData();
        initListener();
    }

    private void initView(){
        backImageView = (ImageView)findViewById(R.id.iv_back);
        titleTextView = (TextView)findViewById(R.id.tv_title);
        nextTextView = (TextView)findViewById(R.id.tv_next);
        nameEditText = (EditText)findViewById(R.id.et_name);
        cardEditText = (EditText)findViewById(R.id.et_card);
        rightTextView = (TextView)findViewById(R.id.tv_right);
        listView = (MyListView)findViewById(R.id.listView);
        rightLayout = (RelativeLayout)findViewById(R.id.layout_right);

        progressDialog = new ProgressDialog(this);
    }

    private void initData(){
        titleTextView.setText("关联就诊卡");
        backImageView.setImageResource(R.drawable.back_word);
        rightTextView.setText("新建");
        CommonUtils.showSoftInput(this, nameEditText);
    }

    private void initListener(){
        nextTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        nameEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cards found for the earlier name or ID number are not this person's.
                brInfoList.clear();
                if(adapter != null) adapter.notifyDataSetChanged();
                // A lookup starts only when both fields are complete: the name length is taken
                // from temp, the sequence captured in beforeTextChanged, and the ID must be
                // exactly 18 characters after trimming.
                if(temp.length() >= 2 && cardEditText.getText().toString().trim().length() == 18){
                    getBrInfo(nameEditText.getText().toString().trim(), cardEditText.getText().toString().trim());
                }
            }
        });
        cardEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                brInfoList.clear();
                if(adapter != null) adapter.notifyDataSetChanged();
                // Same rule as the name watcher with the roles swapped: temp must hold exactly 18
                // characters and the trimmed name at least two.
                if(temp.length() == 18 && nameEditText.getText().toString().trim().length() >= 2){
                    getBrInfo(nameEditText.getText().toString().trim(), cardEditText.getText().toString().trim());
                }
            }
        });
    }

    private RelaterAdapter.RelateListListener listListener = new RelaterAdapter.RelateListListener() {
        @Override
        protected void onRelaterClick(int position, View view) {
            // position indexes brInfoList, the same list the adapter displays, so the tapped row's
            // card number is passed to getNext.
            getNext(brInfoList.get(position).getMzhm());
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_right:
                startActivity(new Intent(RelateRegisterActivity.this, PatientCardActivity.class));
                break;
            case R.id.tv_next:
                // Checks run in order: an empty name, then an ID shorter than 17 characters. A
                // lookup starts only when no results are listed yet; with results present the
                // button does nothing, and the choice is left to a row tap.
                if(nameEditText.getText().toString().trim().length()==0){
                    showToast("姓名不能为空");
                }else if(cardEditText.getText().toString().trim().length()<17){
                    showToast("身份证格式错误");
                }else if(brInfoList.size() == 0){
                    progressDialog.setMessage("正在提交...");
                    // This dialog can be dismissed by touching outside it, unlike the one shown in
                    // getNext.
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                    getBrInfo(nameEditText.getText().toString().trim(), cardEditText.getText().toString().trim());
                }
                break;
        }
    }
    private void getBrInfo(String brxm, String sfz){
        // Skipping the lookup while results are listed avoids duplicate requests from the watchers
        // and the next button; a reply without status 200 leaves the list empty, so the next
        // trigger retries.
        if(brInfoList.size()<=0){
            // Each lookup's rows show the name it was made with.
            adapter = new RelaterAdapter(RelateRegisterActivity.this, brxm, brInfoList, listListener);
            listView.setAdapter(adapter);
            StringRequest request = HttpUtil.getBrInfo(listener, brxm, sfz);
            app.addRequestQueue(1002, request, RelateRegisterActivity.this);
        }
    }

    public void getNext(String cardId){
        this.cardId = cardId;
        progressDialog.setMessage("正在提交...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The body uses the fields' current text, and the success handler reads the same fields
        // again, so edits made while the request is pending are what get saved on the user.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name",nameEditText.getText().toString().trim());
        jsonObject.put("treatCardId",cardId);
        jsonObject.put("idNumber", cardEditText.getText().toString().trim());

        StringRequest request = HttpUtil.postPersonalInfo(listener, jsonObject );
        app.addRequestQueue(1001, request, this );
    }


    public RequestListener<String> listener =  new RequestListener<String>(){

        @Override
        protected void onSuccess(int what, String response) {
            // The dialog is closed for either request code before the reply is parsed.
            progressDialog.dismiss();
            switch(what){
                case 1001:
                    JSONObject json = (JSONObject)JSON.parse(response);
                    int status = json.getInteger("status");
                    String msg = json.getString("msg");
                    if(status == 200){
                        // Only status 200 changes the current user; any other status shows the
                        // server's msg and keeps the screen open.
                        WebService.getCurrentUser().setTreatCardId(cardId);
                        WebService.getCurrentUser().setName(nameEditText.getText().toString().trim());
                        WebService.getCurrentUser().setIdNum(cardEditText.getText().toString().trim());
                        showToast(msg);
                        finish();
                    }else{
                        showToast(msg);
                    }
                    break;
                case 1002:
                    JSONObject OBJ = (JSONObject)JSON.parse(response);
                    int STATUS = OBJ.getInteger("status");
                    if(STATUS == 200){
                        // A successful lookup replaces the list with the parsed data array;
                        // adapter is non-null here because getBrInfo creates it before queueing
                        // 1002.
                        brInfoList.clear();
                        brInfoList.addAll(JSON.parseArray(OBJ.getString("data"), BrInfo.class));
                        adapter.notifyDataSetChanged();
                    }
                    else showToast("未查询到绑定信息");
                    break;
            }
        }

        @Override
        protected void onError(int what, int responseCode, String msg) {
            // The toast joins the code and the message with no separator, e.g. 404 and "Not Found"
            // give "404Not Found".
            showToast(responseCode+msg);
            progressDialog.dismiss();
        }
    };


}
