/*
 * Shows the patient's contacts screen as a ViewPager whose pages depend on the current user's sign
 * flag: a signed user gets a doctor list page and a chat history page, anyone else gets a single
 * WhetherDocFragment page. The BaseFragment hooks run layout, bundle, view lookup, data and
 * listener steps, so views found in findViewById are in place before initViewData and listener use
 * them. Badge counts come either from the setters before initViewData or later from EventBus
 * main-thread events. When the fragment is hidden it may reload the user profile, and the handler
 * then stores the new user, rebuilds the pages and reruns listener.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.AddFriendActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.ScannerActivity;
import cn.com.calrezo.patient.yanhuatalk.adapter.ViewPagerAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.event.UserAddress;
import cn.com.calrezo.patient.yanhuatalk.domain.event.UserMessage;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.DoctorChatAllHistoryFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.DoctorListFragment;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddressFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Shared by the adapter and setColor; page order matters because setColor casts index 0 to
     * DoctorListFragment and index 1 to DoctorChatAllHistoryFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts at 0 and changes only in onPageSelected; onClick compares against it to skip
     * switching to the tab that is already showing.
     */
    private int currentPage;
    private ViewPagerAdapter viewPagerAdapter;
    private TextView titleTextView, oneTitleTextView, twoTitleTextView, oneImageTextView, twoImageTextView, messageTextView, addressTextView;
    private RelativeLayout twoLayout, oneLayout;
    private LinearLayout leftLayout;
    private DoctorListFragment doctorListFragment;
    private WhetherDocFragment whetherDocFragment;
    private RequestQueue mQueue = DocTalkApplication.getInstance().getRequestQueue();
    /**
     * Read only once, in initViewData, so a value set after the views are filled is not shown
     * until the matching EventBus event arrives.
     */
    public int messageCount;
    public int addressCount;

    @Override
    protected int layoutId() {
        return R.layout.fragment_address;
    }

    @Override
    protected void getBundleData() {
        // Registration here pairs with the unregister in onDestroy, so the onEventMainThread
        // handlers receive badge updates only between these two points.
        EventBus.getDefault().register(this);
        HttpUtil.postLog(getActivity(),"ContactList");
    }

    @Override
    protected void findViewById(View v) {
        viewPager = $(v, R.id.viewPager);
        titleTextView = (TextView) v.findViewById(R.id.tv_title);
        oneTitleTextView = (TextView) v.findViewById(R.id.title_one);
        twoTitleTextView = (TextView) v.findViewById(R.id.title_two);
        oneImageTextView = (TextView) v.findViewById(R.id.image_one);
        twoImageTextView = (TextView) v.findViewById(R.id.image_two);
        messageTextView = (TextView) v.findViewById(R.id.tv_message);
        addressTextView = (TextView)v.findViewById(R.id.tv_address);
        twoLayout = (RelativeLayout) v.findViewById(R.id.layout_two);
        oneLayout = (RelativeLayout) v.findViewById(R.id.layout_one);
        leftLayout = (LinearLayout) v.findViewById(R.id.layout_left);
        v.findViewById(R.id.iv_add).setOnClickListener(this);
        v.findViewById(R.id.iv_scan).setOnClickListener(this);
    }

    @Override
    protected void initViewData() {
        titleTextView.setText("医生好友");
        leftLayout.setVisibility(View.INVISIBLE);
        // The sign flag picks the page set: two pages for a signed user, one page otherwise.
        if (WebService.getCurrentUser().isHasSign()) {
            doctorListFragment = new DoctorListFragment();
            fragments.add(doctorListFragment);
            DoctorChatAllHistoryFragment doctorChat = new DoctorChatAllHistoryFragment();
            fragments.add(doctorChat);
        } else {
            whetherDocFragment = new WhetherDocFragment();
            fragments.add(whetherDocFragment);
        }
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);

        // The counts are only shown here if setMessageCount/setAddressCount were called before
        // this runs. A zero count hides the badge instead of showing "0".
        if (messageCount == 0) {
            messageTextView.setVisibility(View.INVISIBLE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText("" + messageCount);
        }
        if(addressCount == 0){
            addressTextView.setVisibility(View.INVISIBLE);
        }else{
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(""+addressCount);
        }
    }

    @Override
    protected void listener() {
        // The page-change listener and the second tab's click are wired only when the user is both
        // signed and packed, so otherwise swiping does not recolor the tabs and the second tab
        // ignores taps; the handler calls this again after a profile reload so the flags are
        // re-checked.
        if (WebService.getCurrentUser().isHasSign() && WebService.getCurrentUser().isHasPack()) {
            viewPager.addOnPageChangeListener(this);
            twoLayout.setOnClickListener(this);
        }
        oneLayout.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The profile is reloaded only on becoming hidden: for a signed user only when the doctor
        // list page was never built, and always for an unsigned user.
        if (hidden) {
            if (WebService.getCurrentUser().isHasSign()) {
                if (doctorListFragment == null)
                    WebService.getPersonInfo("patient", mQueue, getActivity(), DocTalkApplication.getInstance().getUserName(), handler);
            } else
                WebService.getPersonInfo("patient", mQueue, getActivity(), DocTalkApplication.getInstance().getUserName(), handler);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        setColor(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Refreshes the newly selected page, then shows that tab's indicator and gives it the main
     * color while graying the other; for index 1 the chat history refreshes, the second indicator
     * shows and the first is gone. The refresh at index 0 runs only under the same sign and pack
     * check that guards the cast.
     */
    public void setColor(int index) {
        switch (index) {
            case 0: {
                if (WebService.getCurrentUser().isHasSign() && WebService.getCurrentUser().isHasPack())
                    ((DoctorListFragment) fragments.get(index)).refresh();
                oneImageTextView.setVisibility(View.VISIBLE);
                twoImageTextView.setVisibility(View.GONE);
                oneTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
                twoTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
                break;
            }
            case 1: {
                ((DoctorChatAllHistoryFragment) fragments.get(index)).refresh();
                twoImageTextView.setVisibility(View.VISIBLE);
                oneImageTextView.setVisibility(View.GONE);
                twoTitleTextView.setTextColor(getResources().getColor(R.color.main_color));
                oneTitleTextView.setTextColor(getResources().getColor(R.color.new_gary));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps move the pager only when the target differs from currentPage; the pager's own
        // callback then calls setColor.
        switch (v.getId()) {
            case R.id.layout_one:
                if (currentPage != 0)
                    viewPager.setCurrentItem(0);
                break;
            case R.id.layout_two:
                if (currentPage != 1)
                    viewPager.setCurrentItem(1);
                break;
            case R.id.iv_add:
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
                break;
            case R.id.iv_scan:
                startActivity(new Intent(getActivity(), ScannerActivity.class));
                break;
        }
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
    public void setAddressCount(int addressCount){
        this.addressCount = addressCount;
    }
    /**
     * Uses the same rule as initViewData: a zero count hides the badge rather than showing 0.
     */
    public void onEventMainThread(UserMessage userMessage) {
        if (userMessage.getMessageCount() == 0) {
            messageTextView.setVisibility(View.INVISIBLE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText("" + userMessage.getMessageCount());
        }
    }

    public void onEventMainThread(UserAddress userAddress){
        if(userAddress.getAddressCount() == 0){
            addressTextView.setVisibility(View.INVISIBLE);

        }else{
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(""+userAddress.getAddressCount());
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the thread that created the fragment and receives the getPersonInfo replies started
     * in onHiddenChanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // person info loaded
                case 170: {
                    // msg.obj holds the profile as JSON text; it is parsed into a CurrentUser and
                    // stored globally so later sign and pack checks see the new values.
                    CurrentUser user = JSON.parseObject(msg.obj.toString(), CurrentUser.class);
                    WebService.setCurrentUser(user);
                    if (user.isHasSign()) {
                        // For a signed user the adapter's pages are reset, the two signed pages
                        // are appended to the shared list, and the list is handed back to the
                        // adapter.
                        viewPagerAdapter.setFragments();
                        doctorListFragment = new DoctorListFragment();
                        fragments.add(doctorListFragment);
                        DoctorChatAllHistoryFragment doctorChat = new DoctorChatAllHistoryFragment();
                        fragments.add(doctorChat);
                        viewPagerAdapter.setFragments(fragments);
                    } else {
                        whetherDocFragment.initViewData();
                    }
                    // Re-wires the listeners so the newly stored sign and pack flags decide
                    // whether swiping and the second tab are active.
                    listener();
                    break;
                }
            }
        }
    };
}
