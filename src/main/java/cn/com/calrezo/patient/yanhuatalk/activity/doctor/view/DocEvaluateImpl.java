/*
 * Presents a two-tab evaluation page built on a ViewPager. onCreate runs the view's init steps.
 * Clicks on the two tab layouts move the pager, and each page selection recolors the tabs and
 * records currentPage. The back button and the dialog button are passed on to the view.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.EvaluateNoFragment;

public class DocEvaluateImpl implements ActivityPresenter, View.OnClickListener,ViewPager.OnPageChangeListener{

    private Context context;
    private DocEvaluateView docEvaluateView;
    /**
     * Index of the selected page, starting at 0 for the first page; it changes only in
     * changePageView.
     */
    private int currentPage = 0;
    public DocEvaluateImpl(Context context,DocEvaluateView docEvaluateView){
        this.context = context;
        this.docEvaluateView = docEvaluateView;
    }

    @Override
    public void onCreate() {
        docEvaluateView.initView();
        docEvaluateView.initData();
        docEvaluateView.initListener();
    }

    @Override
    public void getIntent(Intent intent) {

    }

    //Button点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left:
                docEvaluateView.backActivity();
                break;
            case R.id.layout_right:
                docEvaluateView.showDocDialog();
                break;
            case R.id.layout_one:
                // Tab one maps to page 0 and tab two to page 1; tapping the tab whose page is
                // already shown does nothing.
                if(currentPage != 0){
                    docEvaluateView.getViewPager().setCurrentItem(0);
                }
                break;
            case R.id.layout_two:
                if(currentPage != 1){
                    docEvaluateView.getViewPager().setCurrentItem(1);
                }
                break;
            default:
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

    private void changePageView(int position){
        // Page 0's fragment is cast to EvaluateNoFragment and told to update with index 0; other
        // pages are only recolored.
        docEvaluateView.setColor(position);
        currentPage = position;
        switch (position){
            case 0:
                EvaluateNoFragment evaluateNoFragment = (EvaluateNoFragment) docEvaluateView.getFragments().get(position);
                evaluateNoFragment.update(position);
                break;
            default:
                break;
        }
    }
}
