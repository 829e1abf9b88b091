/*
 * Binds the evaluation screen's message field, progress bar and rating bar into the activity's
 * fields, looking each up by id as a required view and casting it to the field's type. reset
 * clears the same three fields.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.widget.RatingBarView;

public class EvaluateActivity$$ViewInjector<T extends EvaluateActivity>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing, so the layout
    // must contain all three views.
    view = finder.findRequiredView(source, R.id.et_message, "field 'etMessage'");
    target.etMessage = finder.castView(view, R.id.et_message, "field 'etMessage'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.ratingbar, "field 'ratingBarView'");
    target.ratingBarView = finder.castView(view, R.id.ratingbar, "field 'ratingBarView'");
  }

  @Override
  public void reset(T target) {
    target.etMessage = null;
    target.progressBar = null;
    target.ratingBarView = null;
  }
}
