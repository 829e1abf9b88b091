/*
 * Binds AddFriendActivity's three annotated view fields to views found by id in the source, and
 * clears them again on reset.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class AddFriendActivity$$ViewInjector<T extends AddFriendActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so the
    // layout must contain all three views; castView then converts each view to its field's type.
    view = finder.findRequiredView(source, R.id.list_new_doctor, "field 'listnewDoctor'");
    target.listnewDoctor = finder.castView(view, R.id.list_new_doctor, "field 'listnewDoctor'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.iv_search, "field 'ivSearch'");
    target.ivSearch = finder.castView(view, R.id.iv_search, "field 'ivSearch'");
  }

  /**
   * Nulling every field means the activity no longer holds references to its views.
   */
  @Override public void reset(T target) {
    target.listnewDoctor = null;
    target.etSearch = null;
    target.ivSearch = null;
  }
}
