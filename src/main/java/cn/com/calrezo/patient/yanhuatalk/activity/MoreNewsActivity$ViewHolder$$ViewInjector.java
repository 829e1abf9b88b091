/*
 * Fills a list row holder's title, introduction and avatar fields from views found by ID in the
 * inflated row, using the same find-then-cast steps as the activity binder; reset nulls all three.
 * MoreNewsActivity.ViewHolder's constructor reaches this through ButterKnife.inject(this, view).
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class MoreNewsActivity$ViewHolder$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.MoreNewsActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'title'");
    target.title = finder.castView(view, R.id.tv_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_introduction, "field 'info'");
    target.info = finder.castView(view, R.id.tv_introduction, "field 'info'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.iv_avatar, "field 'avatar'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.info = null;
    target.avatar = null;
  }
}
