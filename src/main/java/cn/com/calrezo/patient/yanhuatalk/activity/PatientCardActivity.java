/*
 * Collects a new patient's name, ID card number, optional treatment card number, phone and sex,
 * then registers them in two server steps. Tapping next validates the fields and sends request
 * 1001 through getNext; when the reply's status is 200, its "mzhm" value is saved in treatCardId
 * and a confirmation dialog opens. Confirming runs getNext2, which sends request 1002 with that
 * id; when that succeeds, the current user is updated and the screen moves on to
 * CheckRegisterActivity. Both requests share one listener, which tells them apart by the what code
 * given to addRequestQueue, and both use the inherited pd progress dialog.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmerel.patient.register.CheckRegisterActivity;
import com.lanmerel.patient.register.OrderYeNoDialog;

public class PatientCardActivity extends BaseActivity implements View.OnClickListener, OrderYeNoDialog.OrderYeNoListener {

    private LinearLayout leftLayout;
    private EditText nameEditText;
    private EditText cardEditText;
    private EditText treatCardEditText;
    private EditText phoneEditText;
    private TextView titleTextView;
    private TextView nextTextView;
    private TextView dateTextView;
    private RadioButton manButton;
    /**
     * Set only from a successful 1001 reply; the dialog that leads to getNext2 opens only after
     * that, so the second request always has this value.
     */
    private String treatCardId;
    private OrderYeNoDialog choiceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_card);
        // initView must run first because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        nameEditText = (EditText) findViewById(R.id.et_name);
        cardEditText = (EditText) findViewById(R.id.et_card);
        treatCardEditText = (EditText) findViewById(R.id.et_treat_card);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        dateTextView = (TextView) findViewById(R.id.tv_date);
        nextTextView = (TextView) findViewById(R.id.tv_next);
        manButton = (RadioButton) findViewById(R.id.but_man);
    }

    private void initData() {
        titleTextView.setText("新建就诊卡");
        CommonUtils.showSoftInput(this, nameEditText);
    }

    private void initListener() {
        leftLayout.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
        cardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field leaves the date text as it was; the else branch clears it only
                // for 1 to 13 trimmed characters.
                if (TextUtils.isEmpty(s)) {

                } else {
                    // 从身份证号中截取出生日期
                    if (cardEditText.getText().toString().trim().length() > 13) {
                        // Reads the birth date from characters 7 to 14 of the ID number; for
                        // example, if those characters are 19900307, the date shows as 1990-03-07.
                        // The length check above guarantees that index 14 exists.
                        dateTextView.setText(cardEditText.getText().toString().trim().substring(6, 10)
                                + "-" + cardEditText.getText().toString().trim().substring(10, 12)
                                + "-" + cardEditText.getText().toString().trim().substring(12, 14));

                    } else {
                        dateTextView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.tv_next:
                if (nameEditText.getText().toString().trim().length() == 0) {
                    showToast("姓名不能为空");
                } else if (cardEditText.getText().toString().trim().length() < 17) {
                    showToast("身份证格式错误");
                } else if (phoneEditText.getText().toString().trim().length() == 0) {
                    showToast("手机号不能为空");
                } else getNext();
                break;
        }
    }

    /**
     * Sex is sent as 1 when the male button is checked and 2 otherwise; brlx is 1 when a treatment
     * card number was typed and 2 when it is blank. The birth date sent is whatever text the
     * watcher put in dateTextView.
     */
    public void getNext() {
        int sex;
        if (manButton.isChecked()) {
            sex = 1;
        } else sex = 2;
        int brlx;
        if (treatCardEditText.getText().toString().trim().length() > 0) {
            brlx = 1;
        } else brlx = 2;
        pd.setMessage("正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        StringRequest request = HttpUtil.setBrInfo(listener, nameEditText.getText().toString().trim(),
                cardEditText.getText().toString().trim(),
                phoneEditText.getText().toString().trim(),
                sex,
                dateTextView.getText().toString().trim(),
                brlx,
                treatCardEditText.getText().toString().trim());
        // Code 1001 tags this request so that listener.onSuccess sends its reply to the first
        // branch.
        app.addRequestQueue(1001, request, this);
    }

    private void orderYeNoView() {
        choiceDialog = new OrderYeNoDialog(this, R.style.myDialogTheme, "是否关联就诊卡?");
        choiceDialog.setDialogClickListener(this);
        choiceDialog.setCanceledOnTouchOutside(true);
        choiceDialog.show();
        WindowManager.LayoutParams params = choiceDialog.getWindow().getAttributes();
        // The dialog is 75 percent of the screen width reported by ScreenUtil; for example, 1080
        // px gives 810, and the cast drops any fraction.
        int width = (int) (ScreenUtil.getInstance(this).getWidth() * 0.75);
        params.width = width;
        params.gravity = Gravity.CENTER;
        choiceDialog.onWindowAttributesChanged(params);
    }

    //事件回调
    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            // Dismissed before the switch so that the progress dialog closes for every reply code.
            pd.dismiss();
            switch (what) {
                case 1001:
                    JSONObject jsonObject = (JSONObject) JSON.parse(response);
                    int status = jsonObject.getInteger("status");
                    String msg = jsonObject.getString("msg");
                    // Status 200 means success; any other status shows the server's msg text as a
                    // toast.
                    if (status == 200) {
                        String data = jsonObject.getString("data");
                        // The "data" field is itself parsed as JSON, and its mzhm value is kept as
                        // the treatment card id for request 1002.
                        JSONObject dataJson = (JSONObject) JSON.parse(data);
                        treatCardId = dataJson.getString("mzhm");
                        orderYeNoView();
                    } else showToast(msg);
                    break;
                case 1002:
                    JSONObject jsonObject1 = (JSONObject) JSON.parse(response);
                    int status1 = jsonObject1.getInteger("status");
                    String msg1 = jsonObject1.getString("msg");
                    if (status1 == 200) {
                        // Name and ID number are read from the fields again at this point, not
                        // taken from what was sent earlier.
                        WebService.getCurrentUser().setTreatCardId(treatCardId);
                        WebService.getCurrentUser().setIdNum(cardEditText.getText().toString().trim());
                        WebService.getCurrentUser().setName(nameEditText.getText().toString().trim());
                        showToast(msg1);
                        // Finishing after the new screen starts keeps back navigation from
                        // returning to this form.
                        PatientCardActivity.this.startActivity(new Intent(PatientCardActivity.this, CheckRegisterActivity.class));
                        PatientCardActivity.this.finish();
                    } else showToast(msg1);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // Code and message are joined with no separator; for example, 500 and "Server Error"
            // gives "500Server Error".
            showToast(code + message);
            pd.dismiss();
        }
    };

    @Override
    public void dialogOnclick(int position, String id) {
       // Position and id are ignored, so every callback submits the linking request.
       getNext2();
    }

    public void getNext2() {
        pd.setMessage("正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The request body carries name, treatCardId, idNumber and create set to "yes".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", nameEditText.getText().toString().trim());
        jsonObject.put("treatCardId", treatCardId);
        jsonObject.put("idNumber", cardEditText.getText().toString().trim());
        jsonObject.put("create", "yes");
        StringRequest request = HttpUtil.postPersonalInfo(listener, jsonObject);
        // Code 1002 sends this reply to the second branch of the shared listener.
        app.addRequestQueue(1002, request, this);
    }
}
