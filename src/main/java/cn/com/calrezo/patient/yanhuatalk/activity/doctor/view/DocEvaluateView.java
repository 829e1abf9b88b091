/*
 * Screen side of the evaluation page driven by DocEvaluateImpl: init hooks, a ViewPager with its
 * fragment list, tab coloring, back and a dialog.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.List;

public interface DocEvaluateView {

    //初始化View
    void initView();

    void initData();

    void initListener();

    //返回
    void backActivity();

    //获取Fragment数据
    List<Fragment> getFragments();

    ViewPager getViewPager();

    //切换颜色
    void setColor(int position);

    //显示弹框
    void showDocDialog();
}
