/*
 * Scans QR codes with a ZBarScannerView that fills the screen. The camera starts in onResume and
 * stops in onPause. handleResult accepts only contents that begin with a fixed 35-character URL
 * prefix. From such contents it cuts out the doctor account, which getDoctorUserName reads from
 * the query string, and asks WebService.getFriendInfo for that doctor. The reply lands on handler:
 * code 230 opens DoctorDetailActivity with the doctor's huanxinId, and 240 shows a not-found
 * toast. Both codes close the scanner.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 扫码
 */
public class ScannerActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result handler is attached again on every resume, before the camera starts, so scans
        // reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here releases the camera whenever the screen leaves the foreground.
        mScannerView.stopCamera();
    }

    // 完成二维码扫描
    @Override
    public void handleResult(Result result) {
        String strResult = result.getContents();
        // Empty contents are ignored: no toast appears, and the preview is not resumed.
        if (!TextUtils.isEmpty(strResult)) {
            //从二维码中获取医生账号
            if(strResult.length()>35&&strResult.substring(0,35).equals("http://qr.demo.example/yhtalk?code=")){
                if (isNetworkConnected()) {
                    // While the lookup runs, the preview stays paused; it resumes only in the
                    // offline and invalid branches.
                    WebService.getFriendInfo("doctor", null, getApplicationContext(),getDoctorUserName(strResult), handler);
                } else {
                    Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                    mScannerView.resumeCameraPreview(this);
                }
            }else {
                Toast.makeText(this, "二维码无效！！！", Toast.LENGTH_LONG).show();
                mScannerView.resumeCameraPreview(this);
            }

        }
    }

    /**
     * 获取医生账号
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 230: {//获取医生信息成功
                    try {
                        JSONObject friendinfo = (JSONObject) msg.obj;
                        String huanxinId=null;
                        Log.i("aaaaa", friendinfo.toString());
                        // huanxinId stays null when the field is empty or holds the literal text
                        // "null", so the extra may carry null.
                        if(!TextUtils.isEmpty(friendinfo.getString("huanxinId"))&&!friendinfo.getString("huanxinId").equals("null")){
                            huanxinId=friendinfo.getString("huanxinId");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("id", 2);
                        intent.putExtra("userId",huanxinId);
                        intent.setClass(getApplicationContext(), DoctorDetailActivity.class);
                        startActivity(intent);
                        ScannerActivity.this.finish();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    break;

                }
                case 240: {//查无此人
                    Toast.makeText(getApplicationContext(), "查无此人！！！", Toast.LENGTH_SHORT).show();
                    // A code 240 reply closes the scanner instead of resuming the preview.
                    ScannerActivity.this.finish();
                    break;
                }
            }
        }
    };


    /**
     * 从二维码中获取医生账号
     */
    private String getDoctorUserName(String doctorUrl) {
        // Takes the text after "?" and then the text after its first "="; for example,
        // "...?code=abc123" gives "abc123". If the query held "code=abc&x=1", the result would be
        // "abc&x".
        String doctorUserName = doctorUrl.split("[?]")[1].split("=")[1];
        Log.i("FitFragment", doctorUserName);
        return doctorUserName;
    }
}
