/*
 * Hosts the doctor-evaluation screen, a two-page ViewPager under a two-tab header, and hands its
 * behaviour to a DocEvaluateImpl. onCreate resets the static fragment list and then creates the
 * Impl. initListener routes every click and page change to the Impl. The DocEvaluateView methods
 * are how the screen is reached from outside: view lookup, page setup, tab colouring, going back,
 * and the dialog.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.view.DocEvaluateImpl;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.view.DocEvaluateView;
import cn.com.calrezo.patient.yanhuatalk.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：医生评价
 */
public class DocEvaluateActivity extends BaseActivity implements DocEvaluateView {

    private TextView titleTextView;
    private LinearLayout leftLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private LinearLayout oneLayout, twoLayout;
    private TextView oneTitleTextView, twoTitleTextView, oneImageTextView, twoImageTextView;
    private DocEvaluateDialog docEvaluateDialog;
    private ImageView rightImageView;

    private DocEvaluateImpl docEvaluateImp;

    /**
     * This list is static and public, so it is shared by every instance of the activity and
     * readable through getFragments.
     */
    public static List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_doc_evaluate);
        // Replacing the list on each creation matters: appending to a list left over from an
        // earlier instance would give initData four pages instead of two.
        fragments = new ArrayList<Fragment>();
        // This activity is passed as both constructor arguments, and the Impl's onCreate runs
        // right after it is built.
        docEvaluateImp = new DocEvaluateImpl(this, this);
        docEvaluateImp.onCreate();
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        twoLayout = (LinearLayout) findViewById(R.id.layout_two);
        oneLayout = (LinearLayout) findViewById(R.id.layout_one);
        oneTitleTextView = (TextView) findViewById(R.id.title_one);
        twoTitleTextView = (TextView) findViewById(R.id.title_two);
        oneImageTextView = (TextView) findViewById(R.id.image_one);
        twoImageTextView = (TextView) findViewById(R.id.image_two);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rightImageView = (ImageView) findViewById(R.id.iv_right);
    }

    @Override
    public void initData() {
        // The right-hand header icon is hidden by default in this screen's use and is switched on
        // here with the home_message image.
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.home_message);
        titleTextView.setText("医生评价");
        EvaluateNoFragment evaluateNoFragment = new EvaluateNoFragment();
        EvaluateYesFragment evaluateYesFragment = new EvaluateYesFragment();
        // The add order fixes the page numbers: 0 is EvaluateNoFragment (not yet evaluated) and 1
        // is EvaluateYesFragment (already evaluated); setColor uses the same numbering.
        fragments.add(evaluateNoFragment);
        fragments.add(evaluateYesFragment);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
    }


    @Override
    public void initListener() {
        leftLayout.setOnClickListener(docEvaluateImp);
        oneLayout.setOnClickListener(docEvaluateImp);
        twoLayout.setOnClickListener(docEvaluateImp);
        viewPager.addOnPageChangeListener(docEvaluateImp);
        // The right-hand header area is looked up here rather than kept in a field; its click also
        // goes to docEvaluateImp.
        findViewById(R.id.layout_right).setOnClickListener(docEvaluateImp);
    }

    @Override
    public void backActivity() {
        finish();
    }

    @Override
    public void setColor(int position) {
        // Position 0 highlights the first tab and any other position highlights the second. The
        // selected tab shows its image and uses main_color for its title; the other tab hides its
        // image and uses new_gary.
        if (position == 0) {
            oneImageTextView.setVisibility(View.VISIBLE);
            twoImageTextView.setVisibility(View.GONE);
            oneTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
            twoTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
        } else {
            twoImageTextView.setVisibility(View.VISIBLE);
            oneImageTextView.setVisibility(View.GONE);
            twoTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
            oneTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
        }
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public void showDocDialog() {
        // The dialog is built once, on first use, and then reused; tapping outside it does not
        // dismiss it.
        if (docEvaluateDialog == null) {
            docEvaluateDialog = new DocEvaluateDialog(this, R.style.myDialogTheme);
            docEvaluateDialog.setCanceledOnTouchOutside(false);
        }
        docEvaluateDialog.show();
    }


}
