/*
 * Shows a predicted lung-function value for the current user, either PEF in L/m or FEV1 in L,
 * built by the SDK's Patient from the gender, birthday, height and weight that
 * WebService.getCurrentUser() returns. initViewData restores two checkbox choices saved through
 * SPUtil and restyles the matching label pairs. onResume rebuilds the Patient and the profile
 * labels. Tapping the PEF checkbox opens EthnicityDialog, whose callback either reverts the toggle
 * or restyles and saves it. Tapping a profile label opens EthnicityDialog2, whose callback starts
 * SetActivity.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.SetActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationSexActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.SpinnerList;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.EthnicityDialog;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.EthnicityDialog2;

import com.zalsaren.smartonesdk.Patient;

import java.text.ParseException;
import java.util.Date;

public class ThreeFragment extends BaseFragment implements View.OnClickListener, EthnicityDialog.EthnicityDialogListener, EthnicityDialog2.EthnicityDialogListener2 {
    private TextView pefTextView;
    private TextView textView1;
    private TextView textView2;
    private TextView fevTextView;
    private TextView dateTextView;
    private TextView contentTextView;
    /**
     * Cast to TextView and only given a click listener, so these views display values and open a
     * dialog when tapped.
     */
    private TextView weightKgEditText;
    private TextView heightCmEditText;
    private TextView genderTextView;
    private CheckBox pefCheckbox;
    private CheckBox checkbox;
    private LinearLayout layout;
    /**
     * A new instance is created on every open and the field keeps only the latest one.
     */
    private EthnicityDialog dialog;
    private EthnicityDialog2 dialog2;
    @Override
    protected int layoutId() {
        return R.layout.fragment_three;
    }

    @Override
    protected void getBundleData() {

    }

    @Override
    protected void findViewById(View v) {
        pefTextView = (TextView) v.findViewById(R.id.tv_pef);
        textView1 = (TextView) v.findViewById(R.id.textView1);
        textView2 = (TextView) v.findViewById(R.id.textView2);
        fevTextView = (TextView) v.findViewById(R.id.tv_fev);
        dateTextView = (TextView) v.findViewById(R.id.tv_date);
        contentTextView = (TextView) v.findViewById(R.id.tv_content);
        weightKgEditText = (TextView) v.findViewById(R.id.et_weightKg);
        heightCmEditText = (TextView) v.findViewById(R.id.et_heightCm);
        pefCheckbox = (CheckBox) v.findViewById(R.id.checkbox_pef);
        checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        genderTextView = (TextView) v.findViewById(R.id.tv_gender);
        layout = (LinearLayout) v.findViewById(R.id.layout);
    }

    @Override
    protected void initViewData() {
        // The stored choice defaults to "PEF", so a first run shows PEF; any other stored value,
        // such as the "FEV1" that getPefCheckbox writes, leaves the box unchecked.
        if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", getActivity()).toString().equals("PEF")) {
            pefCheckbox.setChecked(true);
        } else {
            pefCheckbox.setChecked(false);
        }
        // setChecked does not fire the click listener, so the label styling is applied here
        // explicitly; this also writes the same choice back to SPUtil.
        getPefCheckbox();
        // Defaults to true; the cast expects the Boolean that getCheckBoxT stores.
        if ((boolean) SPUtil.get(SpinnerList.PATIENT_HQFZ, true, getActivity())) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
        getCheckBoxT();
    }

    @Override
    protected void listener() {
        // A CheckBox flips its own checked state before onClick runs, so the handlers below see
        // the new state.
        pefCheckbox.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        layout.setOnClickListener(this);
        dateTextView.setOnClickListener(this);
        weightKgEditText.setOnClickListener(this);
        heightCmEditText.setOnClickListener(this);
        genderTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // This toggle is styled and saved at once, with no confirming dialog.
                getCheckBoxT();
                break;
            case R.id.layout:
                // Opens the profile screen only while at least one of the four fields is null;
                // once all four are set, tapping the layout does nothing.
                if (WebService.getCurrentUser().getGender() == null || WebService.getCurrentUser().getBirthday() == null || WebService.getCurrentUser().getHeight() == null || WebService.getCurrentUser().getWeight() == null) {
                    startActivity(new Intent(getActivity(), InformationSexActivity.class));
                }
                break;
            case R.id.tv_date:
            case R.id.et_weightKg:
            case R.id.et_heightCm:
            case R.id.tv_gender:
                // Any of the four profile labels opens the same second dialog.
                addDialog2();
                break;
            case R.id.checkbox_pef:
                // The box has already flipped; the dialog callback decides whether that flip is
                // kept.
                addDialog();
                break;
        }
    }

    /**
     * Highlights textView1 when checked and textView2 otherwise, then saves the state so that
     * initViewData restores it.
     */
    void getCheckBoxT() {
        if (checkbox.isChecked()) {
            textView1.setBackgroundResource(R.drawable.corners_bg_yellow);
            textView1.setTextColor(getResources().getColor(R.color.color_which));
            textView2.setBackgroundResource(R.drawable.corners_bg_base);
            textView2.setTextColor(getResources().getColor(R.color.color_yellow));
            SPUtil.put(SpinnerList.PATIENT_HQFZ, true, getActivity());
        } else {
            textView2.setBackgroundResource(R.drawable.corners_bg_yellow);
            textView2.setTextColor(getResources().getColor(R.color.color_which));
            textView1.setBackgroundResource(R.drawable.corners_bg_base);
            textView1.setTextColor(getResources().getColor(R.color.color_yellow));
            SPUtil.put(SpinnerList.PATIENT_HQFZ, false, getActivity());
        }

    }

    private void addDialog() {
        dialog = new EthnicityDialog(getActivity(), R.style.myDialogTheme);
        dialog.setDialogClickLisenter(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        // Three quarters of the reported screen width, truncated by the cast: a 1080-pixel width
        // gives 810.
        int width = (int) (ScreenUtil.getInstance(getActivity()).getWidth() * 0.75);
        params.width = width;
        params.gravity = Gravity.CENTER;
        // The layout params are changed after show() and then handed back to the dialog.
        dialog.onWindowAttributesChanged(params);
    }

    private void addDialog2() {
        dialog2 = new EthnicityDialog2(getActivity(), R.style.myDialogTheme);
        dialog2.setDialogClickLisenter(this);
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
        WindowManager.LayoutParams params =
                dialog2.getWindow().getAttributes();
        int width = (int) (ScreenUtil.getInstance(getActivity()).getWidth() * 0.75);
        params.width = width;
        params.gravity = Gravity.CENTER;
        dialog2.onWindowAttributesChanged(params);
    }

    /**
     * Stays null until getContentTextView finds all four profile fields, so getPefCheckbox cannot
     * rewrite the value before then.
     */
    Patient patient;

    private void getContentTextView() {
        // All four fields are needed; if any is missing, contentTextView keeps its previous text
        // while the labels below show the placeholder.
        if (WebService.getCurrentUser().getGender() != null && WebService.getCurrentUser().getBirthday() != null && WebService.getCurrentUser().getHeight() != null && WebService.getCurrentUser().getWeight() != null) {
            int gender = 0;
            // Only the exact string "男" maps to 0; any other gender string maps to 1.
            if (WebService.getCurrentUser().getGender().equals("男")) {
                gender = 0;
            } else {
                gender = 1;
            }
            Date date = null;
            try {
                // If parsing fails, the trace is printed and date stays null, which is passed to
                // Patient unchanged.
                date = CommonUtils.stringToDate(WebService.getCurrentUser().getBirthday(), "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A new Patient is built on each resume, so profile edits made elsewhere appear when
            // the user comes back.
            patient = new Patient(date, Float.valueOf(WebService.getCurrentUser().getHeight()), Float.valueOf(WebService.getCurrentUser().getWeight()), gender, 18);
            if (pefCheckbox.isChecked()) {
                contentTextView.setText(patient.getPefPredicted_Lm() + "\n L/m");
            } else {
                contentTextView.setText(String.format("%.2f", patient.getFev1Predicted_L()) + "\n L");
            }
        }
        // Each label falls back to the placeholder text when its field is null.
        weightKgEditText.setText(WebService.getCurrentUser().getWeight() == null ? "未设置" : WebService.getCurrentUser().getWeight());
        heightCmEditText.setText(WebService.getCurrentUser().getHeight() == null ? "未设置" : WebService.getCurrentUser().getHeight());
        dateTextView.setText(WebService.getCurrentUser().getBirthday() == null ? "未设置" : WebService.getCurrentUser().getBirthday());
        genderTextView.setText(WebService.getCurrentUser().getGender() == null ? "未设置" : WebService.getCurrentUser().getGender());
    }

    @Override
    public void ethnicityDialogOnclick(int choice) {
        // Choice 0 flips the box back to its state before the click, leaving the styling and the
        // stored choice unchanged; any other choice keeps the flip, restyles and saves it.
        if (choice == 0) {
            if (pefCheckbox.isChecked()) {
                pefCheckbox.setChecked(false);
            } else {
                pefCheckbox.setChecked(true);
            }
        } else {
            getPefCheckbox();
        }
    }

    /**
     * Mirrors getCheckBoxT for the PEF/FEV1 pair and also rewrites the predicted value, with FEV1
     * shown to two decimals.
     */
    void getPefCheckbox() {
        if (pefCheckbox.isChecked()) {
            pefTextView.setBackgroundResource(R.drawable.corners_bg_yellow);
            pefTextView.setTextColor(getResources().getColor(R.color.color_which));
            fevTextView.setBackgroundResource(R.drawable.corners_bg_base);
            fevTextView.setTextColor(getResources().getColor(R.color.color_yellow));
            if (patient != null) {
                contentTextView.setText(patient.getPefPredicted_Lm() + " \n L/m");
            }
            // initViewData compares against this exact "PEF" string.
            SPUtil.put(SpinnerList.PATIENT_CHECK, "PEF", getActivity());
        } else {
            fevTextView.setBackgroundResource(R.drawable.corners_bg_yellow);
            fevTextView.setTextColor(getResources().getColor(R.color.color_which));
            pefTextView.setBackgroundResource(R.drawable.corners_bg_base);
            pefTextView.setTextColor(getResources().getColor(R.color.color_yellow));
            if (patient != null) {
                contentTextView.setText(String.format("%.2f", patient.getFev1Predicted_L()) + "\n L");
            }
            SPUtil.put(SpinnerList.PATIENT_CHECK, "FEV1", getActivity());
        }
    }

    @Override
    public void onResume() {
        // Labels are refreshed before super.onResume.
        getContentTextView();
        super.onResume();
    }

    @Override
    public void ethnicityDialogOnclick2(int choice) {
        // The choice argument is ignored, and every callback opens SetActivity.
        startActivity(new Intent(getActivity(), SetActivity.class));
    }
}
