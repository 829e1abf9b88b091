/*
 * Declares three setup hooks a screen provides: data, views, listeners.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

public interface InitView {
    public void initData();

    public void initView();

    public void initListener();
}
