/*
 * Binds the four views of ImproveInformationActivity to its fields: inject looks each view up by
 * resource id and casts it to the field's type, and reset sets the same fields back to null.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class ImproveInformationActivity$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.ImproveInformationActivity>
    implements ButterKnife.Injector<T> {

  /**
   * findRequiredView fails with the given field description if an id is absent from the inflated
   * layout, so all four ids must exist there.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_name, "field 'editName'");
    target.editName = finder.castView(view, R.id.edit_name, "field 'editName'");
    view = finder.findRequiredView(source, R.id.edit_id, "field 'editId'");
    target.editId = finder.castView(view, R.id.edit_id, "field 'editId'");
    view = finder.findRequiredView(source, R.id.et_mobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.et_mobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
  }

  @Override public void reset(T target) {
    target.editName = null;
    target.editId = null;
    target.etMobile = null;
    target.tvNum = null;
  }
}
