/*
 * Binds the detail screen's views by resource id into the fields of a DoctorDetailActivity target
 * and wires its two buttons to the target's click methods. inject looks each view up in source,
 * casts it to the field's type and stores it. The two buttons are not stored; they only get
 * listeners. reset clears the stored fields.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.calrezo.patient.yanhuatalk.R;

public class DoctorDetailActivity$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.activity.DoctorDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws when an id is absent from source, and the quoted text names the field
   * or method in that error, so a layout missing any of these ids fails here rather than later
   * with a null field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same local view is reused for every lookup; each value is consumed by castView or
    // setOnClickListener before the next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.rl_chat, "field 'rlChat'");
    target.rlChat = finder.castView(view, R.id.rl_chat, "field 'rlChat'");
    view = finder.findRequiredView(source, R.id.rl_add, "field 'rlAdd'");
    target.rlAdd = finder.castView(view, R.id.rl_add, "field 'rlAdd'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_doctor_name, "field 'tvDoctorName'");
    target.tvDoctorName = finder.castView(view, R.id.tv_doctor_name, "field 'tvDoctorName'");
    view = finder.findRequiredView(source, R.id.tv_tech_title, "field 'tvTechTitle'");
    target.tvTechTitle = finder.castView(view, R.id.tv_tech_title, "field 'tvTechTitle'");
    view = finder.findRequiredView(source, R.id.tv_department, "field 'tvDepartment'");
    target.tvDepartment = finder.castView(view, R.id.tv_department, "field 'tvDepartment'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.tv_introduce, "field 'tvIntroduce'");
    target.tvIntroduce = finder.castView(view, R.id.tv_introduce, "field 'tvIntroduce'");
    view = finder.findRequiredView(source, R.id.sc_main, "field 'scMain'");
    target.scMain = finder.castView(view, R.id.sc_main, "field 'scMain'");
    view = finder.findRequiredView(source, R.id.rl_clinic, "field 'rlClinic'");
    target.rlClinic = finder.castView(view, R.id.rl_clinic, "field 'rlClinic'");
    view = finder.findRequiredView(source, R.id.lv_clinic, "field 'lvClinic'");
    target.lvClinic = finder.castView(view, R.id.lv_clinic, "field 'lvClinic'");
    // The field name does not follow the id here: the iv_avatar view lands in faceImage, so
    // renaming either side must keep this pairing.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'faceImage'");
    target.faceImage = finder.castView(view, R.id.iv_avatar, "field 'faceImage'");
    // The button views are fetched only to attach listeners and are not kept in any field of
    // target.
    view = finder.findRequiredView(source, R.id.btn_chat, "method 'btnChat'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a
        // double tap calls btnChat once.
        @Override public void doClick(
          View p0
        ) {
          target.btnChat(p0);
        }
      });
    // Same wiring as the chat button, routing clicks on btn_add to target.btnAdd.
    view = finder.findRequiredView(source, R.id.btn_add, "method 'btnAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btnAdd(p0);
        }
      });
  }

  /**
   * Nulls exactly the twelve fields set in inject; the listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.rlChat = null;
    target.rlAdd = null;
    target.tvTitle = null;
    target.tvDoctorName = null;
    target.tvTechTitle = null;
    target.tvDepartment = null;
    target.tvAddress = null;
    target.tvIntroduce = null;
    target.scMain = null;
    target.rlClinic = null;
    target.lvClinic = null;
    target.faceImage = null;
  }
}
