/*
 * Binds the title text view of the ID number screen into the tvTitle field by id, and reset clears
 * it.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class IdNumSetActivity$$ViewInjector<T extends IdNumSetActivity>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.message_title, "field 'tvTitle'");
  }

  @Override
  public void reset(T target) {
    target.tvTitle = null;
  }
}
