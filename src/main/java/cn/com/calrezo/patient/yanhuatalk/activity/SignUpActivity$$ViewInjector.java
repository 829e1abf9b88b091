/*
 * Binds the view with id progress to the target's progressBar field in inject, where
 * findRequiredView requires that view to be in the layout, and clears the field again in reset.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class SignUpActivity$$ViewInjector<T extends SignUpActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
  }

  @Override public void reset(T target) {
    target.progressBar = null;
  }
}
