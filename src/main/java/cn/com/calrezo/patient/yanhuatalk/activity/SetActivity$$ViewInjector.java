/*
 * Butter Knife calls this injector to fill the view fields of a SetActivity from its inflated
 * layout, and later to clear them. inject looks up each view by its layout id and casts it to the
 * declared field type, so every field is set before the activity uses it. reset sets the same
 * fields back to null.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * The generic bound lets the same injector serve SetActivity and any subclass, since only the
 * fields declared on SetActivity are touched.
 */
public class SetActivity$$ViewInjector<T extends SetActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout missing any of these ids fails here
   * with the quoted field description, rather than leaving a null field that fails later. The
   * order of the pairs does not matter, because each one writes a separate field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries the found view from the find call to
    // the matching cast.
    View view;
    view = finder.findRequiredView(source, R.id.layout_birthday, "field 'layoutBirthday'");
    // castView checks the view against the field's declared type, here RelativeLayout. A layout
    // change that swaps the widget type fails at this cast, not on first use.
    target.layoutBirthday = finder.castView(view, R.id.layout_birthday, "field 'layoutBirthday'");
    view = finder.findRequiredView(source, R.id.layout_idno, "field 'layoutIdNo'");
    target.layoutIdNo = finder.castView(view, R.id.layout_idno, "field 'layoutIdNo'");
    view = finder.findRequiredView(source, R.id.layout_sex, "field 'layoutSex'");
    target.layoutSex = finder.castView(view, R.id.layout_sex, "field 'layoutSex'");
    view = finder.findRequiredView(source, R.id.layout_name, "field 'layoutName'");
    target.layoutName = finder.castView(view, R.id.layout_name, "field 'layoutName'");
    view = finder.findRequiredView(source, R.id.layout_due_day, "field 'layoutDueday'");
    target.layoutDueday = finder.castView(view, R.id.layout_due_day, "field 'layoutDueday'");
    view = finder.findRequiredView(source, R.id.layout_address, "field 'layoutAddress'");
    target.layoutAddress = finder.castView(view, R.id.layout_address, "field 'layoutAddress'");
    view = finder.findRequiredView(source, R.id.layout_contact, "field 'layoutContact'");
    target.layoutContact = finder.castView(view, R.id.layout_contact, "field 'layoutContact'");
    view = finder.findRequiredView(source, R.id.layout_mobile, "field 'layoutMobile'");
    target.layoutMobile = finder.castView(view, R.id.layout_mobile, "field 'layoutMobile'");
    view = finder.findRequiredView(source, R.id.layout_avatar, "field 'layoutAvatar'");
    target.layoutAvatar = finder.castView(view, R.id.layout_avatar, "field 'layoutAvatar'");
    view = finder.findRequiredView(source, R.id.layout_weight, "field 'layoutWeight'");
    // The weight and height rows are cast to LinearLayout, unlike the other rows, because the
    // activity declares those two fields with that type.
    target.layoutWeight = finder.castView(view, R.id.layout_weight, "field 'layoutWeight'");
    view = finder.findRequiredView(source, R.id.layout_height, "field 'layoutHeight'");
    target.layoutHeight = finder.castView(view, R.id.layout_height, "field 'layoutHeight'");
    view = finder.findRequiredView(source, R.id.text_birthday_set, "field 'textBirthday'");
    target.textBirthday = finder.castView(view, R.id.text_birthday_set, "field 'textBirthday'");
    view = finder.findRequiredView(source, R.id.text_sex_set, "field 'textSex'");
    target.textSex = finder.castView(view, R.id.text_sex_set, "field 'textSex'");
    view = finder.findRequiredView(source, R.id.text_name_set, "field 'textName'");
    target.textName = finder.castView(view, R.id.text_name_set, "field 'textName'");
    view = finder.findRequiredView(source, R.id.text_address_set, "field 'textAddress'");
    target.textAddress = finder.castView(view, R.id.text_address_set, "field 'textAddress'");
    view = finder.findRequiredView(source, R.id.text_idno_set, "field 'textIdNo'");
    target.textIdNo = finder.castView(view, R.id.text_idno_set, "field 'textIdNo'");
    view = finder.findRequiredView(source, R.id.text_contact_set, "field 'textContact'");
    target.textContact = finder.castView(view, R.id.text_contact_set, "field 'textContact'");
    view = finder.findRequiredView(source, R.id.text_mobile_set, "field 'textMobile'");
    target.textMobile = finder.castView(view, R.id.text_mobile_set, "field 'textMobile'");
    // The counter view's id and field name do not follow the text_*_set pattern, so renaming
    // either side must be kept in step with the layout and the activity.
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.text_due_day_set, "field 'textDueDay'");
    target.textDueDay = finder.castView(view, R.id.text_due_day_set, "field 'textDueDay'");
    // This field is an EditText rather than a TextView; the activity attaches a text watcher and
    // cursor toggling to it, so the cast type matters.
    view = finder.findRequiredView(source, R.id.et_detail, "field 'etDetail'");
    target.etDetail = finder.castView(view, R.id.et_detail, "field 'etDetail'");
    // The field name faceImage differs from its id image_avatar_set; the description string names
    // the field so that error messages point at the Java side.
    view = finder.findRequiredView(source, R.id.image_avatar_set, "field 'faceImage'");
    target.faceImage = finder.castView(view, R.id.image_avatar_set, "field 'faceImage'");
    view = finder.findRequiredView(source, R.id.text_weight_set, "field 'textWeight'");
    target.textWeight = finder.castView(view, R.id.text_weight_set, "field 'textWeight'");
    view = finder.findRequiredView(source, R.id.text_height_set, "field 'textHeight'");
    target.textHeight = finder.castView(view, R.id.text_height_set, "field 'textHeight'");
  }

  /**
   * Clears every field that inject set, so views are not kept reachable through the target after
   * unbinding. Any field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.layoutBirthday = null;
    target.layoutIdNo = null;
    target.layoutSex = null;
    target.layoutName = null;
    target.layoutDueday = null;
    target.layoutAddress = null;
    target.layoutContact = null;
    target.layoutMobile = null;
    target.layoutAvatar = null;
    target.layoutWeight = null;
    target.layoutHeight = null;
    target.textBirthday = null;
    target.textSex = null;
    target.textName = null;
    target.textAddress = null;
    target.textIdNo = null;
    target.textContact = null;
    target.textMobile = null;
    target.tvNum = null;
    target.textDueDay = null;
    target.etDetail = null;
    target.faceImage = null;
    target.textWeight = null;
    target.textHeight = null;
  }
}
