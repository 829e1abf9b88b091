/*
 * Binds AddressSetActivity's tvTitle field to the view with id message_title, and clears it on
 * reset.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class AddressSetActivity$$ViewInjector<T extends AddressSetActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_title, "field 'tvTitle'");
    // The cast matches the field's type; if the view is missing, findRequiredView fails with the
    // quoted description.
    target.tvTitle = (TextView) finder.castView(view, R.id.message_title, "field 'tvTitle'");
  }

  @Override public void reset(T target) {
    target.tvTitle = null;
  }
}
