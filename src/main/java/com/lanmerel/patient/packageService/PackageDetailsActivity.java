/*
 * Shows one service package passed in through the launching Intent, lets the user pick a quantity,
 * and asks the server for the order total before opening PackagePayActivity. onCreate must run its
 * steps in order: the static packageList and position are read first, then initView finds the
 * views that initData fills and initListener wires. The chosen count lives in the static map under
 * the list position. It is seeded with 1 and rewritten after every +/- tap, and the static getJson
 * turns it into the buyItem object. Buying posts that object through WebService.PackageTotal, and
 * UIHandler receives the reply, closes the progress dialog and forwards the totals and buyItem to
 * the pay screen.
 */
package com.lanmerel.patient.packageService;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.MatrixImageActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.NetworkUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.OptionsUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * service detail
 */
public class PackageDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView titleTextView, nameTextView, contentTextView,
            timeTextView, numberTextView, moneyTextView;
    private ImageView backImageView;

    private Button btnAdd, btnSubtract, btnBuy;
    TextView tvDetail;
    private TextView tvPackageNum;
    private ImageView ivImage2;
    /**
     * Static and public, so it outlives this screen. getJson counts its entries, so keys left by
     * an earlier visit at another position still make it non-empty.
     */
    public static Map<Integer, Integer> map = new HashMap<Integer, Integer>(); // 位置,数量
    /**
     * Static so the static getJson can read them; each onCreate overwrites both from the newest
     * Intent, so getJson only sees the package opened last.
     */
    private static int position;
    private static PackageList packageList; // 服务包信息
    private ProgressDialog progressDialog;

    /**
     * Set by UIHandler from the server reply and passed on to the pay screen.
     */
    String total; // 合计

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_details);
        // A missing extra leaves packageList null; initData then skips every package field and
        // does not seed map.
        packageList = (PackageList) getIntent().getSerializableExtra(
                "PackageList");
        // Defaults to 0 when the extra is absent, and is used as the key into map.
        position = getIntent().getIntExtra("position", 0);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backImageView = (ImageView) findViewById(R.id.iv_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        nameTextView = (TextView) findViewById(R.id.tv_name);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        moneyTextView = (TextView) findViewById(R.id.tv_money);
        ivImage2 = $(R.id.iv_packagedetail_image2);
        btnAdd = $(R.id.but_number_add);
        btnSubtract = $(R.id.but_number_subtract);
        tvPackageNum = $(R.id.tv_package_number);
        btnBuy = $(R.id.btn_buy_package);
        progressDialog = new ProgressDialog(this);
        tvDetail = $(R.id.tv_packagedetail);
    }

    private void initData() {
        titleTextView.setText("服务包详情");
        backImageView.setImageResource(R.drawable.back_word);
        if (packageList != null) {
            nameTextView.setText(packageList.getName());
            moneyTextView.setText(packageList.getPrice() + "元");
            numberTextView.setText(packageList.getTimes() + "次");
            contentTextView.setText(packageList.getRemark());
            timeTextView.setText(packageList.getDuration() + "月");
            // The detail label is made visible only in onLoadingComplete, so it appears once
            // image2 has loaded; the other three callbacks do nothing.
            ImageLoader.getInstance().displayImage(packageList.getImage2(),
                    ivImage2, OptionsUtils.options(R.drawable.icon_service), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    tvDetail.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // Overwrites any larger count an earlier visit left under the same position, so each
            // visit starts again from 1.
            map.put(position, 1); // 默认前端显示的数量是1
        }
    }

    private void initListener() {
        backImageView.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSubtract.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_packagedetail_image2:
                // The viewer gets image3, not the image2 shown on this screen.
                startActivity(new Intent(this, MatrixImageActivity.class).putExtra("image3", packageList.getImage3()));
                break;
            case R.id.but_number_subtract: // 减号
                // Type 1 decrements and type 2 increments; map is then rewritten from the label,
                // so it holds the number the user sees.
                arithmeticSubtract(1, tvPackageNum);
                map.put(position, Integer.valueOf(tvPackageNum.getText()
                        .toString()));
                break;
            case R.id.but_number_add: // 加号
                arithmeticSubtract(2, tvPackageNum);
                map.put(position, Integer.valueOf(tvPackageNum.getText()
                        .toString()));
                break;
            case R.id.btn_buy_package: // 购买
                // getJson returns null only when map is empty, for example when no package came
                // with the Intent and no earlier entry remains.
                if (PackageDetailsActivity.getJson() == null) {
                    showToast("请选择服务包");
                    return;
                }
                org.json.JSONObject buyItem = new org.json.JSONObject();
                try {
                    // Without a connection nothing happens: no request, no dialog and no message.
                    if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        buyItem.put("buyItem", PackageDetailsActivity.getJson());
                        progressDialog.setMessage("正在加载...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        // The reply arrives in UIHandler, which closes the dialog shown above.
                        WebService.PackageTotal(this, buyItem, UIHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps the number shown in tv by one, and writes it back only if the result is still 1 or
     * more. For example, "1" with type 1 gives 0, which fails the check, so the label stays "1";
     * "3" with type 2 becomes "4". Empty text becomes "1". Non-numeric text makes Integer.valueOf
     * throw NumberFormatException. Any type other than 1 or 2 leaves the label unchanged.
     */
    public void arithmeticSubtract(int type, TextView tv) {
        String numString = tv.getText().toString();
        if (numString != null && !numString.equals("")) {
            int num = Integer.valueOf(numString);
            if (type == 2) { // 计算+
                num = num + 1;
                if (num < 1) {
                    // num is local, so undoing the step here only means the label is not
                    // rewritten.
                    num = num - 1;
                } else {
                    tv.setText(String.valueOf(num));
                }
            } else if (type == 1) { // 计算-
                num = num - 1;
                if (num < 1) {
                    num = num + 1;
                } else {
                    tv.setText(String.valueOf(num));
                }
            }
        } else {
            tv.setText("1");
        }
    }

    /**
     * Created with the activity, so it handles messages on the main thread. It closes the progress
     * dialog for every message before reading it, and only what 410 is acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 410:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    // Any status other than 200 shows the server's msg text and stays on this
                    // screen.
                    if (jsonObject.getInteger("status") == 200) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonData = JSON.parseObject(data);
                        total = jsonData.getString("total"); // 合计
                        String originalPrice = jsonData.getString("originalPrice");
                        String activity = jsonData.getString("activity");
                        Intent intent = new Intent(PackageDetailsActivity.this, PackagePayActivity.class);
                        intent.putExtra("total", total); // 合计
                        intent.putExtra("originalPrice", originalPrice);
                        intent.putExtra("activity", activity);
                        // getJson is called again here, so it reads map as it stands when the
                        // reply arrives.
                        intent.putExtra("buyItem", getJson().toString());
                        startActivity(intent);
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 遍历map
    public static org.json.JSONObject getJson() {
        // Loops once per map entry, but every pass writes the same key, the package id, with the
        // count stored at position. The result therefore holds at most one entry: with map {0=3,
        // 2=1}, position 0 and id 7, it gives {"7":3}. n counts the passes, so the object becomes
        // null only when map is empty. When map is non-empty, packageList must be set.
        org.json.JSONObject jsonObj = new org.json.JSONObject();
        int n = 0;
        for (int i = 0; i < map.size(); i++) {
            n++;
            try {
                jsonObj.put(String.valueOf(packageList.getId()), PackageDetailsActivity.map.get(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (n < 1) {
            jsonObj = null;
        }
        return jsonObj;
    }

}
