/*
 * Binds the dossier screen's action bar, title text and add button into the activity's fields, and
 * sends clicks on the add button to the activity's add method. inject looks up each view by id as
 * a required view and casts it to the field's type. reset clears the same three fields.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.calrezo.patient.yanhuatalk.R;

public class DossierManageActivity$$ViewInjector<T extends DossierManageActivity>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every one of these views must exist.
    view = finder.findRequiredView(source, R.id.rl_actionbar, "field 'rlActionBar'");
    target.rlActionBar = finder.castView(view, R.id.rl_actionbar, "field 'rlActionBar'");
    view = finder.findRequiredView(source, R.id.message_title, "field 'messageTitle'");
    target.messageTitle = finder.castView(view, R.id.message_title, "field 'messageTitle'");
    view = finder.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'add'");
    target.btnAdd = finder.castView(view, R.id.btn_add, "field 'btnAdd'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so add is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to ImageButton to match the parameter type of add.
        target.add(finder.<ImageButton>castParam(p0, "doClick", 0, "add", 0));
      }
    });
  }

  @Override
  public void reset(T target) {
    target.rlActionBar = null;
    target.messageTitle = null;
    target.btnAdd = null;
  }
}
