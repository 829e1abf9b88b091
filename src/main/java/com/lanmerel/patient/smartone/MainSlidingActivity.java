/*
 * Hosts three fragments in a ViewPager, with three tab layouts above it. A tap on a tab or a swipe
 * changes the page, and onPageSelected then records currentPage and calls setViewColor, which
 * moves the tab indicator and refreshes the first or second fragment. If the current user's
 * gender, birthday, height or weight is missing, the profile activity is opened and the pager
 * jumps to the third page. The right button opens the chart screen and the left one closes this
 * activity.
 */
package com.lanmerel.patient.smartone;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationSexActivity;
import cn.com.calrezo.patient.yanhuatalk.adapter.ViewPagerAdapter;
import cn.com.calrezo.patient.yanhuatalk.fragment.OneFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.ThreeFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.TwoFragment;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import java.util.ArrayList;
import java.util.List;

public class MainSlidingActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private RelativeLayout rightLayout;
    public LinearLayout oneLayout, twoLayout, threeLayout, leftLayout;
    private ViewPager viewPager;
    private TextView titleTextView, oneTitleTextView, twoTitleTextView, threeTitleTextView, oneImageTextView, twoImageTextView, threeImageTextView;
    private ImageView rightImageView;
    private List<Fragment> fragments;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Mirrors the pager's selected index. onClick uses it to skip setCurrentItem when the tapped
     * tab is already showing.
     */
    private int currentPage = 0;
    @Override
    protected int layoutId() {
        return R.layout.sliding_left;
    }

    @Override
    protected void getBundleData() {
        // The list is created here because the base onCreate calls getBundleData before
        // initViewData, which fills it.
        fragments = new ArrayList<Fragment>();
    }

    @Override
    protected void findViewById() {
        // $ takes its return type from the field being assigned, so no casts are needed here.
        titleTextView = $(R.id.tv_title);
        leftLayout = $(R.id.layout_left);
        rightLayout = $(R.id.layout_right);
        oneTitleTextView = $(R.id.title_one);
        twoTitleTextView = $(R.id.title_two);
        threeTitleTextView = $(R.id.title_three);
        oneImageTextView = $(R.id.image_one);
        twoImageTextView = $(R.id.image_two);
        threeImageTextView = $(R.id.image_three);
        oneLayout = $(R.id.layout_one);
        twoLayout = $(R.id.layout_two);
        threeLayout = $(R.id.layout_three);
        viewPager = $(R.id.viewPager);
        rightImageView = $(R.id.iv_right);

    }

    @Override
    protected void initViewData() {
        rightImageView.setVisibility(View.VISIBLE);

        rightImageView.setColorFilter(getResources().getColor(R.color.white));
        rightImageView.setImageResource(R.drawable.results_close);

        OneFragment oneFragment = new OneFragment();
        TwoFragment twoFragment = new TwoFragment();
        ThreeFragment threeFragment = new ThreeFragment();

        // The order here matters: setViewColor casts fragments.get(0) to OneFragment and
        // fragments.get(1) to TwoFragment.
        fragments.add(oneFragment);
        fragments.add(twoFragment);
        fragments.add(threeFragment);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // If any one of the four profile fields is null, the user is sent to
        // InformationSexActivity while this screen switches to the third page underneath.
        if (WebService.getCurrentUser().getGender() == null || WebService.getCurrentUser().getBirthday() == null || WebService.getCurrentUser().getHeight() == null || WebService.getCurrentUser().getWeight() == null) {
            Intent intent = new Intent(MainSlidingActivity.this, InformationSexActivity.class);
            startActivity(intent);
            viewPager.setCurrentItem(2);
            // The page listener is only registered later, in listener(), so onPageSelected does
            // not fire for this switch: the tab colours and currentPage are set directly.
            currentPage = 2;
            setViewColor(2);
        }

        titleTextView.setText("呼吸疾病监测");
    }

    @Override
    protected void listener() {
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_right:
                startActivity(new Intent(this, CharActivity.class));
                break;
            case R.id.layout_left:
                finish();
                break;
            case R.id.layout_one:
                // Each tab moves the pager only if it is not already on that page. The colour
                // change then comes from onPageSelected.
                if (currentPage != 0) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.layout_two:
                if (currentPage != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.layout_three:
                if (currentPage != 2) {
                    viewPager.setCurrentItem(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int index) {
        // Fires for swipes and for setCurrentItem calls made after listener() has registered this
        // activity.
        currentPage = index;
        setViewColor(index);

    }

    @Override
    public void onPageScrolled(int positon, float positionOffet,
                               int positionOffetpx) {

    }

    /**
     * Shows the indicator under the chosen tab and colours its title main_color, while the other
     * two are hidden and set to new_gary. Page 0 also calls OneFragment.update, page 1 calls
     * TwoFragment.onRefresh, and page 2 refreshes nothing. Any other index changes nothing.
     */
    public void setViewColor(int postion) {
        switch (postion) {
            case 0:
                oneImageTextView.setVisibility(View.VISIBLE);
                twoImageTextView.setVisibility(View.INVISIBLE);
                threeImageTextView.setVisibility(View.INVISIBLE);
                oneTitleTextView.setTextColor(getResources().getColor(
                        R.color.main_color));
                twoTitleTextView.setTextColor(getResources().getColor(
                        R.color.new_gary));
                threeTitleTextView.setTextColor(getResources().getColor(
                        R.color.new_gary));
                ((OneFragment) fragments.get(postion)).update();
                break;
            case 1:
                twoImageTextView.setVisibility(View.VISIBLE);
                oneImageTextView.setVisibility(View.INVISIBLE);
                threeImageTextView.setVisibility(View.INVISIBLE);
                twoTitleTextView.setTextColor(getResources().getColor(
                        R.color.main_color));
                oneTitleTextView.setTextColor(getResources().getColor(
                        R.color.new_gary));
                threeTitleTextView.setTextColor(getResources().getColor(
                        R.color.new_gary));
                ((TwoFragment) fragments.get(postion)).onRefresh();
                break;
            case 2:
                twoImageTextView.setVisibility(View.INVISIBLE);
                oneImageTextView.setVisibility(View.INVISIBLE);
                threeImageTextView.setVisibility(View.VISIBLE);
                twoTitleTextView.setTextColor(getResources().getColor(
                        R.color.new_gary));
                oneTitleTextView.setTextColor(getResources().getColor(
                        R.color.new_gary));
                threeTitleTextView.setTextColor(getResources().getColor(
                        R.color.main_color));
                break;
            default:
                break;
        }

    }


}
