/*
 * Screen side of the paged message list driven by HomeMessageImpl, which calls getList with a
 * 1-based page number and toggles the no-data TextView.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

public interface HomeMessageView {

    void initView();

    void initData();

    void initListener();

    //获取ListView
    XListView getListView();

    //请求列表数据
    void getList(int pageNum);

    //获取无数据布局
    TextView getNoData();

    //返回
    void backActivity();

    //Toast信息
    void getToast(String msg);
}
