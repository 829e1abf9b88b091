/*
 * Binds the five view fields of DoctorChatSetActivity to their layout views and clears them again.
 * inject finds each view by id through the Finder, which reports the quoted field name if a
 * required view is missing, then casts it into the matching target field; reset nulls the same
 * five fields so the activity no longer holds the views.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class DoctorChatSetActivity$$ViewInjector<T extends DoctorChatSetActivity> implements ButterKnife.Injector<T> {

  /**
   * The same local view is reused for each lookup, and the lookup and cast use the same id.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_doctor_name, "field 'tvDoctorName'");
    target.tvDoctorName = finder.castView(view, R.id.tv_doctor_name, "field 'tvDoctorName'");
    view = finder.findRequiredView(source, R.id.tv_tech_title, "field 'tvTechTitle'");
    target.tvTechTitle = finder.castView(view, R.id.tv_tech_title, "field 'tvTechTitle'");
    view = finder.findRequiredView(source, R.id.tv_department, "field 'tvDepartment'");
    target.tvDepartment = finder.castView(view, R.id.tv_department, "field 'tvDepartment'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'faceImage'");
    target.faceImage = finder.castView(view, R.id.iv_avatar, "field 'faceImage'");
  }

  /**
   * Clears exactly the fields that inject sets.
   */
  @Override public void reset(T target) {
    target.tvTitle = null;
    target.tvDoctorName = null;
    target.tvTechTitle = null;
    target.tvDepartment = null;
    target.faceImage = null;
  }
}
