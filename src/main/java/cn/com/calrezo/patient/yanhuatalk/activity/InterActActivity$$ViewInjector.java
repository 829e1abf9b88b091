/*
 * Binds the list view in this activity's layout to its list field when inject runs, and clears
 * that field again in reset so the view is no longer held.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class InterActActivity$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.InterActActivity> implements ButterKnife.Injector<T>{

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void reset(T target) {
    target.list = null;
  }
}
