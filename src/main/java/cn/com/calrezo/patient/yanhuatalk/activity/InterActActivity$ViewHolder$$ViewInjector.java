/*
 * Fills a row holder's five view fields by looking each one up by id in one inflated row view, and
 * sets all five back to null in reset.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class InterActActivity$ViewHolder$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.InterActActivity.ViewHolder> implements ButterKnife.Injector<T>{

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails if the row layout lacks that id, so the row layout must contain
    // all five views; the action field is read from tv_action, not from an id named action.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.info, "field 'info'");
    target.info = finder.castView(view, R.id.info, "field 'info'");
    view = finder.findRequiredView(source, R.id.tv_action, "field 'action'");
    target.action = finder.castView(view, R.id.tv_action, "field 'action'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.name = null;
    target.time = null;
    target.info = null;
    target.action = null;
  }
}
