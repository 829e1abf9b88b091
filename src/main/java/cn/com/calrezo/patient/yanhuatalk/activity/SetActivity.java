/*
 * The patient's profile settings screen: it shows the current user's details and lets each one be
 * edited, either inline (gender, birthday, introduction) or through a child screen that returns
 * its value to onActivityResult. Every edit is posted to the server via updateUserInfo and is also
 * written into the shared currentUser object, so both the screen and the in-memory user stay in
 * step. The avatar path runs through pick or capture, then crop, then a multipart upload on the
 * static request queue, followed by a profile fetch whose reply reaches the Handler and refreshes
 * the stored avatar URL. init must run after setContentView, because it injects the views and sets
 * up the image loader before initCurrentUser reads from them.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationHeightWeightActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.MultiPartStack;
import cn.com.calrezo.patient.yanhuatalk.tools.MultiPartStringRequest;
import cn.com.calrezo.patient.yanhuatalk.tools.Tools;
import cn.com.calrezo.patient.yanhuatalk.widget.ArString;
import cn.com.calrezo.patient.yanhuatalk.widget.BabyDate;
import cn.com.calrezo.patient.yanhuatalk.widget.MyImageLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes 0 to 2 belong to the avatar image chain and are handled in the non-101 branch
     * of onActivityResult. Codes 3 to 7 belong to the edit screens.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Result code the edit screens must return for their value to be applied; any other non-cancel
     * code is treated as an image result.
     */
    final int RESULT_CODE = 101;
    final int REQUEST_NAME = 3;
    final int REQUEST_CONTACT = 4;
    final int REQUEST_MOBILE = 5;
    final int REQUEST_ADDRESS = 6;
    final int REQUEST_IDNUM = 7;
    @InjectView(R.id.layout_avatar) RelativeLayout layoutAvatar;
    @InjectView(R.id.layout_birthday) RelativeLayout layoutBirthday;
    @InjectView(R.id.layout_idno) RelativeLayout layoutIdNo;
    @InjectView(R.id.layout_name) RelativeLayout layoutName;
    @InjectView(R.id.layout_sex) RelativeLayout layoutSex;
    @InjectView(R.id.layout_due_day) RelativeLayout layoutDueday;
    @InjectView(R.id.layout_address) RelativeLayout layoutAddress;
    @InjectView(R.id.layout_contact) RelativeLayout layoutContact;
    @InjectView(R.id.layout_mobile) RelativeLayout layoutMobile;
    @InjectView(R.id.layout_height) LinearLayout layoutHeight;
    @InjectView(R.id.layout_weight) LinearLayout layoutWeight;
    @InjectView(R.id.text_birthday_set) TextView textBirthday;
    @InjectView(R.id.text_sex_set) TextView textSex;
    @InjectView(R.id.text_name_set) TextView textName;
    @InjectView(R.id.text_address_set) TextView textAddress;
    @InjectView(R.id.text_idno_set) TextView textIdNo;
    @InjectView(R.id.text_contact_set) TextView textContact;
    @InjectView(R.id.text_mobile_set) TextView textMobile;
    @InjectView(R.id.text_height_set) TextView textHeight;
    @InjectView(R.id.text_weight_set) TextView textWeight;
    @InjectView(R.id.tv_num) TextView tvNum;
    @InjectView(R.id.text_due_day_set) TextView textDueDay;
    @InjectView(R.id.et_detail) EditText etDetail;
    @InjectView(R.id.image_avatar_set) ImageView faceImage;
    String currentUserName;
    CurrentUser currentUser;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Dialog entries whose positions, 0 and 1, match the gallery and camera cases in showDialog.
     * Reordering them swaps the actions.
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };
    /**
     * Receives replies posted by WebService calls, dispatched on msg.what. Case 170 expects a
     * JSONObject with a "patient" object; case 140 shows an upload-failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 170:
                JSONObject obj = (JSONObject)msg.obj;
                try {
                    JSONObject jsonPatient = obj.getJSONObject("patient");
                    String avatar = null;
                    // An empty avatar or the server's fallback image path is stored as null, so
                    // only a real uploaded avatar path is kept on currentUser. If the JSON is
                    // malformed, currentUser keeps its previous avatar.
                    if (!TextUtils.isEmpty(jsonPatient.getString("avatar"))
                            && !jsonPatient.getString("avatar").equals("/images/fallback/default.png")) {
                        avatar = jsonPatient.getString("avatar");
                    }
                    currentUser.setAvatar(avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 140:
                Toast.makeText(getApplicationContext(), "上传失败，请检查您的网络情况！", Toast.LENGTH_SHORT)
                    .show();
                break;
            }
        }
    };
    /**
     * Static and made by the first onCreate, so all instances share one queue. The multipart stack
     * is what lets the avatar request carry a file.
     */
    private static RequestQueue mSingleQueue;
    /**
     * Logs the raw upload reply only; the avatar shown on screen comes from the local cropped file
     * and the later profile fetch, not from this response.
     */
    Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i("TAG_POST_AVATAR", response);
        }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        init();
    }

    @Override
    public void onClick(View v) {
        // The avatar row opens the pick-or-capture dialog, while tapping the avatar image itself
        // opens AvatarActivity instead. The weight and height rows both open the same combined
        // screen with the same title extra.
        switch (v.getId()) {
            case R.id.layout_avatar: {
                showDialog();
                break;
            }
            case R.id.layout_name: {
                setName();
                break;
            }

            case R.id.image_avatar_set: {
                startActivity(new Intent(this, AvatarActivity.class));
                break;
            }
            case R.id.layout_idno: {
                setIdNo();
                break;
            }
            case R.id.layout_sex: {
                setGender();
                break;
            }
            case R.id.layout_birthday: {
                setBirthday();
                break;
            }
            case R.id.layout_weight: {
                startActivity(
                        new Intent(this,
                                InformationHeightWeightActivity.class)
                                .putExtra("TITLE", "身高体重"));
                break;
            }
            case R.id.layout_height: {
                startActivity(
                        new Intent(this,
                                InformationHeightWeightActivity.class)
                                .putExtra("TITLE", "身高体重"));
                break;
            }
            case R.id.layout_address: {
                setAddress();
                break;
            }
            case R.id.layout_contact: {
                setLinkMan();
                break;
            }
            case R.id.layout_mobile: {
                setLinkMobile();
                break;
            }
            case R.id.et_detail: {
                setDetail();
                break;
            }
            default:break;
        }
    }

    private void init() {
        ButterKnife.inject(this);
        // Created only once per process, from the application context so that the queue does not
        // hold this activity. Later instances reuse it, and addPutUploadFileRequest relies on it
        // being non-null.
        if (mSingleQueue == null) mSingleQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
        // The introduction field starts looking read-only (no cursor, counter hidden) until a tap
        // on it calls setDetail.
        etDetail.setCursorVisible(false);

        etDetail.addTextChangedListener(new EditChangedListener());
        tvNum.setVisibility(View.INVISIBLE);

        // The loader and options must exist before initCurrentUser, which calls displayImage with
        // them. RoundedBitmapDisplayer with a 500-pixel radius shows the avatar as a round image.
        imageLoader = MyImageLoader.initImageLoader(this);
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(500))
                .build();

        initCurrentUser();
        layoutContact.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutIdNo.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutBirthday.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutMobile.setOnClickListener(this);
        layoutAvatar.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        etDetail.setOnClickListener(this);
        layoutWeight.setOnClickListener(this);
        layoutHeight.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three outcomes: 101 applies a value from an edit screen, RESULT_CANCELED does nothing,
        // and any other code (such as RESULT_OK from the system pickers) advances the avatar
        // chain.
        if (resultCode == RESULT_CODE) {
            switch (requestCode) {
                case REQUEST_NAME: {
                    String resultName = data.getStringExtra("name");
                    // Each edit case follows the same pattern: post to the server under the given
                    // key, then update the label and currentUser. The local update happens even
                    // when updateUserInfo only shows the no-network toast.
                    updateUserInfo(resultName, "name");
                    textName.setText(resultName);
                    currentUser.setName(resultName);
                    break;
                }
                case REQUEST_CONTACT: {
                    String resultContact = data.getStringExtra("contact");
                    updateUserInfo(resultContact, "linkman");
                    textContact.setText(resultContact);
                    currentUser.getPatient().setLinkman(resultContact);
                    break;
                }
                case REQUEST_MOBILE: {
                    String resultMobile = data.getStringExtra("mobile");
                    updateUserInfo(resultMobile, "linktel");
                    textMobile.setText(resultMobile);
                    currentUser.getPatient().setLinktel(resultMobile);
                    break;
                }
                case REQUEST_ADDRESS: {
                    String resultAddress = data.getStringExtra("address");
                    updateUserInfo(resultAddress, "address");
                    textAddress.setText(resultAddress);
                    currentUser.setAddress(resultAddress);
                    break;
                }
                case REQUEST_IDNUM: {
                    String resultIdNo = data.getStringExtra("idno");
                    updateUserInfo(resultIdNo, "idNum");
                    textIdNo.setText(resultIdNo);
                    currentUser.setIdNum(resultIdNo);
                    break;
                }
            }
        }
        else if (resultCode == RESULT_CANCELED) {
        } else {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: {
                    // A gallery pick hands its content Uri straight to the cropper.
                    startPhotoZoom(data.getData());
                    break;
                }
                case CAMERA_REQUEST_CODE: {
                    // The camera writes to DCIM/faceImage.jpg, the same path showDialog passed as
                    // EXTRA_OUTPUT, so this branch rebuilds that path rather than reading it from
                    // data.
                    if (Tools.hasSdcard()) {
                        File path = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case RESULT_REQUEST_CODE: {
                    // Must match the file startPhotoZoom asked the cropper to write: external
                    // storage root plus temporary_holder.jpg.
                    final String filePath = Environment.getExternalStorageDirectory()
                            + "/temporary_holder.jpg";
                    File f = new File(filePath);
                    // The crop always lands at the same path, so the loader's caches for that file
                    // URI are cleared first; otherwise a previously cached bitmap could be shown
                    // instead of the new crop.
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                    Map<String, File> files = new HashMap<String, File>();
                    // The server receives the image under the multipart part name "avatar",
                    // together with the user's huanxinId as a string field.
                    files.put("avatar", f);
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("huanxinId", currentUserName);
                    String url = WebService.Ip + "uploadAvatarUser";
                    addPutUploadFileRequest(url, files, params,
                            mResonseListenerString, mErrorListener, null);
                    // The local file is shown at once, without waiting for the upload. The profile
                    // fetch below then lets the Handler's 170 case store the avatar path the
                    // server now reports.
                    imageLoader.displayImage("file://" + filePath, faceImage, options);
                    if (isNetworkConnected()) {
                        WebService.getPersonInfo("patient", mSingleQueue, this,
                                DocTalkApplication.getInstance().getUserName(), handler);
                    } else {
                        Toast.makeText(getApplicationContext(), "请检查你的网络！",
                                Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //通过webService来获取当前用户信息
    public void initCurrentUser(){
        currentUser = WebService.getCurrentUser();
        currentUserName = currentUser.getHuanxinId();
        if(currentUser!=null){
            textName.setText(ArString.getValue(currentUser.getName()));
            textSex.setText(ArString.getValue(currentUser.getGender()));
            textDueDay.setText(BabyDate.getDueDay(this));
            textBirthday.setText(ArString.getValue(currentUser.getBirthday()));
            textIdNo.setText(ArString.getValue(currentUser.getIdNum()));
            textAddress.setText(ArString.getValue(currentUser.getAddress()));
            etDetail.setText(ArString.getValue(currentUser.getPatient().getIntroduction()));
            textContact.setText(ArString.getValue(currentUser.getPatient().getLinkman()));
            textMobile.setText(ArString.getValue(currentUser.getPatient().getLinktel()));
            imageLoader.displayImage(currentUser.getAvatar(), faceImage, options);
            textWeight.setText(ArString.getValue(currentUser.getWeight()));
            textHeight.setText(ArString.getValue(currentUser.getHeight()));
        }
    }

    @Override
    protected void onResume() {
        // Weight and height are re-read each time the screen comes to the foreground, because
        // their editor is opened with startActivity and reports nothing through onActivityResult.
        if(currentUser!=null){
            textWeight.setText(ArString.getValue(currentUser.getWeight()));
            textHeight.setText(ArString.getValue(currentUser.getHeight()));
        }
        super.onResume();
    }

    /**
     * Sends one field as a key/value pair tied to currentUserName; the reply goes to the shared
     * Handler. Without a network connection it only shows a toast and sends nothing.
     */
    public void updateUserInfo(String info, String key) {
       if (isNetworkConnected()) {
            WebService.postPersonalInfo(this, currentUserName, key, info,
                    handler);
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setName() {
        Intent intent = new Intent(SetActivity.this,
                NameSetActivity.class);
        // When the label shows the placeholder, the editor opens without a "name" extra; otherwise
        // the current label text is passed as the starting value. The same pattern is used for ID
        // number, address, contact and mobile.
        if (textName.getText().equals("未设置")) {
            startActivityForResult(intent, REQUEST_NAME);
        } else {
            intent.putExtra("name", textName.getText());
            startActivityForResult(intent, REQUEST_NAME);
        }
    }

    public void setIdNo() {
        Intent intent = new Intent(SetActivity.this,
                IdNumSetActivity.class);
        if (textIdNo.getText().equals("未设置")) {
            startActivityForResult(intent, REQUEST_IDNUM);
        } else {
            intent.putExtra("idno", textIdNo.getText());
            startActivityForResult(intent, REQUEST_IDNUM);
        }
    }

    public void setGender() {
        // The chosen index indexes this array, and the label, the server and currentUser all
        // receive the same string.
        final String[] sex = { "男", "女" };
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                SetActivity.this);
        builder.setTitle("请选择您的性别");
        builder.setItems(sex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateUserInfo(sex[which], "gender");
                textSex.setText(sex[which]);
                currentUser.setGender(sex[which]);
            }
        });
        builder.show();
    }

    public void setBirthday() {
        // The picker opens preset to today's date.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(SetActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year,
                            int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, hence the +1, and no zero padding is
                        // added. For example, month index 2 and day 5 give year-3-5.
                        String date = String
                                .valueOf(year + "-" + (monthOfYear + 1) + "-"
                                        + dayOfMonth);
                        textBirthday.setText(date);
                        String birthday = textBirthday.getText().toString();
                        updateUserInfo(birthday, "birthday");
                        currentUser.setBirthday(birthday);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public void setAddress() {
        Intent intent = new Intent(SetActivity.this,
                AddressSetActivity.class);
        if (textAddress.getText().equals("未设置")) {
            startActivityForResult(intent, REQUEST_ADDRESS);
        } else {
            intent.putExtra("address", textAddress.getText());
            startActivityForResult(intent, REQUEST_ADDRESS);
        }
    }

    public void setLinkMan() {
        Intent intent = new Intent(SetActivity.this,
                ContactSetActivity.class);
        if (textContact.getText().equals("未设置")) {
            startActivityForResult(intent, REQUEST_CONTACT);
        } else {
            intent.putExtra("contact", textContact.getText());
            startActivityForResult(intent, REQUEST_CONTACT);
        }
    }

    public void setLinkMobile() {
        Intent intent = new Intent(SetActivity.this,
                MobileSetActivity.class);
        if (textMobile.getText().equals("未设置")) {
            startActivityForResult(intent, REQUEST_MOBILE);
        } else {
            intent.putExtra("mobile", textMobile.getText());
            startActivityForResult(intent, REQUEST_MOBILE);
        }
    }

    /**
     * Only reveals the cursor and the character counter; saving happens in dispatchTouchEvent when
     * the user touches outside the field.
     */
    public void setDetail() {
        etDetail.setCursorVisible(true);
        tvNum.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN outside the focused EditText, the introduction editor is closed and the
        // text is sent only if it differs from the stored introduction, so taps that change
        // nothing make no request. The event is then passed to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                etDetail.setCursorVisible(false);
                tvNum.setVisibility(View.INVISIBLE);
                if(!(currentUser==null)){
                    if(!currentUser.getPatient().getIntroduction().equals(etDetail.getText().toString())){
                        currentUser.getPatient().setIntroduction(etDetail.getText().toString());
                        updateUserInfo(etDetail.getText().toString(), "introduction");
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For every other action this repeats the default activity dispatch steps: the window
        // first, then onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle; any other focus returns false. For example, with the field at left 40, top 300,
     * size 600 by 120, the bounds are 40 to 640 and 300 to 420, so a touch at (100, 350) returns
     * false and one at (100, 500) returns true. The comparisons are strict, so a touch exactly on
     * an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*");
                                intentFromGallery
                                        .setAction("android.intent.action.PICK");
                                startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                                break;
                            }
                            case 1: {
                                // With storage present, the camera is told to write to
                                // DCIM/faceImage.jpg, the file the CAMERA_REQUEST_CODE branch
                                // later crops.
                                Intent intentFromCapture = new Intent(
                                        "android.media.action.IMAGE_CAPTURE");
                                if (Tools.hasSdcard()) {
                                    File path = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(path,
                                                    IMAGE_FILE_NAME)));
                                }
                                startActivityForResult(intentFromCapture,
                                        CAMERA_REQUEST_CODE);
                                break;
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks a crop activity for a square 500 by 500 crop of the given image, written to
     * temporary_holder.jpg at the external storage root. Its result comes back as
     * RESULT_REQUEST_CODE, where that same file is uploaded.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        final File f = new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
        try {
            // The output file is created ahead of the crop; if creation fails, the error is only
            // logged and the crop is still started.
            f.createNewFile();
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    public void addPutUploadFileRequest(String url,
            final Map<String, File> files, final Map<String, String> params,
            Response.Listener<String> responseListener, Response.ErrorListener errorListener,
            Object tag) {

        // With no URL or no success listener, nothing is queued and the caller gets no callback.
        if (null == url || null == responseListener) {
            return;
        }

        // The anonymous request hands the caller's own map objects to MultiPartStringRequest when
        // it builds the body. The queue must already exist, which init ensures.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
                Request.Method.POST, url, responseListener, errorListener) {
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }
        };
        mSingleQueue.add(multiPartRequest);
    }

    /**
     * Updates the "remaining characters" counter against a 50-character budget. For example, 12
     * characters show 38.
     */
    class EditChangedListener implements TextWatcher {
        public EditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                int count) {
            // Uses the length before the change.
            tvNum.setText("还可输入"
                    + String.valueOf(50 - s.length())
                    + "字");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Past 50 characters the counter is no longer updated here, so it keeps its last value
            // rather than showing a negative count.
            if (s.length() <= 50) {
                tvNum.setText("还可输入"
                        + String.valueOf(50 - s.length())
                        + "字");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
