/*
 * Shows one patient's profile header above a three-tab pager of fragments. onCreate reads the TYPE
 * extra, binds the views, sends the detail request and builds the pager, and the response listener
 * later fills in the header text and avatar. Tab clicks and swipes both end in onPageSelected,
 * which recolours the tabs, records currentPage and calls the matching fragment's update. The
 * header layouts are kept in static fields so that MyTwoFragment can make them visible when it
 * refreshes.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.InitView;
import cn.com.calrezo.patient.yanhuatalk.adapter.ViewPagerAdapter;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MyPatientActivity extends BaseActivity implements InitView,View.OnClickListener,ViewPager.OnPageChangeListener{

    private LinearLayout leftLayout,oneLayout,twoLayout,threeLayout;
    private TextView titleTextView;
    private TextView rightTextView;
    private ViewPager viewPager;
    private TextView oneTitleTextView,twoTitleTextView,threeTitleTextView;
    private TextView oneImageTextView,twoImageTextView,threeImageTextView;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Index of the page last marked as selected, from 0 to 2. onClick compares against it, and it
     * is written by changePageView and, for TYPE 3, by initData.
     */
    private int currentPage=0;
    private List<Fragment> fragments;

    private TextView nameTextView,diagnoseTextView,alreadyTextView,totalTextView,countTextView,timeTextView;
    /**
     * Static so that fragments can reach the header rows without a reference to the activity. Each
     * call to initView replaces both fields with the views of the activity that called it.
     */
    public static LinearLayout layout;
    public static LinearLayout numLayout;
    private ImageView imageView;

    /**
     * Value of the TYPE intent extra, 0 when the extra is absent. Only 3 changes behaviour, by
     * opening the third tab first.
     */
    private int type = 0;

    /**
     * Avatar display settings. They are built in onCreate before the detail request is sent, so
     * they exist by the time the response is handled.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patient);
        type = getIntent().getIntExtra("TYPE",0);
        fragments = new ArrayList<>();
        // While an avatar loads, the default picture is shown. Loaded avatars are cached in memory
        // and on disk and drawn with rounded corners of radius 500.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(500))
                .showImageOnLoading(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // Views are looked up first because the detail listener and initData both write to them.
        // initListener comes last, after the pager has its adapter and starting page.
        initView();
        getDetail();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        layout = (LinearLayout) findViewById(R.id.layout);
        numLayout = (LinearLayout) findViewById(R.id.layout_num);
        threeLayout = (LinearLayout) findViewById(R.id.layout_three);
        twoLayout = (LinearLayout) findViewById(R.id.layout_two);
        oneLayout = (LinearLayout) findViewById(R.id.layout_one);
        oneTitleTextView = (TextView) findViewById(R.id.title_one);
        twoTitleTextView = (TextView) findViewById(R.id.title_two);
        threeTitleTextView = (TextView) findViewById(R.id.title_three);
        oneImageTextView = (TextView) findViewById(R.id.image_one);
        twoImageTextView = (TextView) findViewById(R.id.image_two);
        threeImageTextView = (TextView) findViewById(R.id.image_three);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        nameTextView = (TextView) findViewById(R.id.tv_name);
        diagnoseTextView = (TextView) findViewById(R.id.tv_diagnose);
        alreadyTextView = (TextView) findViewById(R.id.tv_already);
        totalTextView = (TextView) findViewById(R.id.tv_total);
        countTextView = (TextView) findViewById(R.id.tv_count);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        imageView = (ImageView) findViewById(R.id.iv_avatar);
    }

    @Override
    public void initData() {
        MyOneFragment myOneFragment = new MyOneFragment();
        MyTwoFragment myTwoFragment = new MyTwoFragment();
        MyThreeFragment myThreeFragment = new MyThreeFragment();
        fragments.add(myOneFragment);
        fragments.add(myTwoFragment);
        fragments.add(myThreeFragment);
        // The order of the fragment list fixes each page index: 0, 1 and 2 map to MyOneFragment,
        // MyTwoFragment and MyThreeFragment. changePageView relies on this order when it casts.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // This runs before initListener adds the page-change listener, so onPageSelected is not
        // delivered to this activity: the tab colours and currentPage are set by hand.
        if(type == 3){
            viewPager.setCurrentItem(2);
            setViewColor(2);
            currentPage = 2;
        }
    }

    @Override
    public void initListener() {
        leftLayout.setOnClickListener(this);
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        // Swipes reach onPageSelected through this listener. So do the setCurrentItem calls made
        // by tab clicks, which is how a tab click gets its recolouring.
        viewPager.addOnPageChangeListener(this);
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left:
                finish();
                break;
            case R.id.layout_one:
                // The guard skips a setCurrentItem call for the tab already shown.
                if(currentPage!= 0){
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.layout_two:
                if(currentPage != 1){
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.layout_three:
                if(currentPage != 2){
                    viewPager.setCurrentItem(2);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        changePageView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Keeps the tab colours, currentPage and the shown fragment in step. For an index outside 0 to
     * 2, the third tab is highlighted and no fragment is updated.
     */
    private void changePageView(int index){
        setViewColor(index);
        currentPage = index;
        switch (index){
            case 0:
                ((MyOneFragment)fragments.get(index)).update(index);
                break;
            case 1:
                ((MyTwoFragment)fragments.get(index)).update(index);
                break;
            case 2:
                ((MyThreeFragment)fragments.get(index)).update(index);
                break;
        }

    }

    /**
     * Highlights exactly one tab: its underline view becomes visible and its title takes
     * main_color, while the other two underlines are hidden and their titles greyed. Any index
     * other than 0 or 1 selects the third tab, so 2 and 5 look the same.
     */
    public void setViewColor(int index){
        if(index == 0){
            oneImageTextView.setVisibility(View.VISIBLE);
            twoImageTextView.setVisibility(View.INVISIBLE);
            threeImageTextView.setVisibility(View.INVISIBLE);
            oneTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
            twoTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
            threeTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
        }else if(index == 1){
            twoImageTextView.setVisibility(View.VISIBLE);
            oneImageTextView.setVisibility(View.INVISIBLE);
            threeImageTextView.setVisibility(View.INVISIBLE);
            twoTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
            oneTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
            threeTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
        }else{
            twoImageTextView.setVisibility(View.INVISIBLE);
            oneImageTextView.setVisibility(View.INVISIBLE);
            threeImageTextView.setVisibility(View.VISIBLE);
            twoTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
            oneTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
            threeTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
        }
    }


    /**
     * Handles the response to the detail request. Request code 1001 is the one getDetail queues;
     * other codes are ignored.
     */
    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            switch (what){
                case 1001:
                    JSONObject jsonObject = (JSONObject) JSON.parse(response);
                    // Only status 200 fills the header. Any other status shows the server's msg as
                    // a toast and leaves the header as it was.
                    int status = jsonObject.getInteger("status");
                    String msg = jsonObject.getString("msg");
                    if(status == 200){
                        String data = jsonObject.getString("data");
                        PatientDetail patientDetail = JSON.parseObject(data,PatientDetail.class);
                        // Example: name A, sex M and age 40 give "A(M,40岁)".
                        nameTextView.setText(patientDetail.getName() + "(" + patientDetail.getSex() + "," + patientDetail.getAge() + "岁)");
                        // Concatenating with an empty string turns each value, numbers included,
                        // into text. A null value becomes the text null.
                        diagnoseTextView.setText("" + patientDetail.getDiagnose());
                        alreadyTextView.setText("" + patientDetail.getFollowUpAlready());
                        countTextView.setText("" + patientDetail.getTransferCount());
                        totalTextView.setText("" + patientDetail.getFollowUpTotal());
                        titleTextView.setText("" + patientDetail.getName());
                        // The plan is shown with its expiry only when both the package name and
                        // the expiry are non-empty; otherwise the line shows the not-signed text.
                        // A null in either field throws here.
                        if(!patientDetail.getPackageName().equals("") && !patientDetail.getPackageOverdue().equals("")){
                            timeTextView.setText(patientDetail.getPackageName()+ "(到期时间:" + patientDetail.getPackageOverdue() + ")");
                        }else{
                            timeTextView.setText("暂未签约");
                        }
                        // When the avatar address is empty, the avatar view keeps whatever it
                        // showed before. Otherwise the image loader fetches the avatar with the
                        // options above.
                        if(!patientDetail.getMemberAvatar().equals("")){
                            imageLoader.displayImage(patientDetail.getMemberAvatar(), imageView, options);
                        }
                    }else{
                        showToast(msg);
                    }
                    break;
            }
        }
        @Override
        protected void onError(int what, int code, String message) {
            // The toast joins the request code and the message with no separator; for example,
            // 1001 and timeout give "1001timeout".
            showToast(what + message);
        }
    };
    
    /**
     * Queues the detail request for the logged-in user under code 1001, the code the listener
     * matches.
     */
    public void getDetail() {
        StringRequest request = HttpUtil.getPatientDetail(listener, DocTalkApplication.getInstance().getUserName());
        app.addRequestQueue(1001, request, this);
    }
}
