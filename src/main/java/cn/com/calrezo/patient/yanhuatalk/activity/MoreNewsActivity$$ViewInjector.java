/*
 * Binds the news list screen's two views onto the activity. inject finds each required view by its
 * resource ID in the source, casts it to the field's type and assigns it. reset sets both fields
 * back to null.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class MoreNewsActivity$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.MoreNewsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_information, "field 'lvInformation'");
    target.lvInformation = finder.castView(view, R.id.lv_information, "field 'lvInformation'");
    view = finder.findRequiredView(source, R.id.message_title, "field 'tvTile'");
    target.tvTile = finder.castView(view, R.id.message_title, "field 'tvTile'");
  }

  @Override public void reset(T target) {
    target.lvInformation = null;
    target.tvTile = null;
  }
}
