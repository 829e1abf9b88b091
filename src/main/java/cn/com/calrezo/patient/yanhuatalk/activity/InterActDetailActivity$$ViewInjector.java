/*
 * Binds the detail screen's action button and its title, time and info text views by id during
 * inject, and sets those four fields back to null in reset.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class InterActDetailActivity$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.InterActDetailActivity> implements ButterKnife.Injector<T>{

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so inject fails at the first id the layout lacks and
    // activity_interact_detail must define all four; castView then converts each found view to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.btn_action, "field 'btnAction'");
    target.btnAction = finder.castView(view, R.id.btn_action, "field 'btnAction'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
  }

  @Override public void reset(T target) {
    target.btnAction = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.tvInfo = null;
  }
}
