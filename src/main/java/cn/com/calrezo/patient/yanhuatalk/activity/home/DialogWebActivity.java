/*
 * A dialog-style chooser with five health-data entries: four open WebViewActivity on a bundled
 * HTML page passed in the "URL" extra, the breathing entry opens MainSlidingActivity, and the back
 * icon and the surrounding view just close the chooser. Each choice starts its target and then
 * finishes the chooser.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.WebViewActivity;

import com.lanmerel.patient.smartone.BaseFragmentActivity;
import com.lanmerel.patient.smartone.MainSlidingActivity;

public class DialogWebActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView iv_back;
    private View view;
    private LinearLayout layout_bmi, layout_breathe, layout_pressure, layout_step, layout_glucose;

    @Override
    protected int layoutId() {
        return R.layout.activity_dialog_web;
    }

    @Override
    protected void getBundleData() {
        // Stretches the window to full width while its height wraps the content, so the chooser
        // sits as a sheet instead of a full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void findViewById() {
        iv_back = $(R.id.iv_back);
        view = $(R.id.view);
        layout_pressure = $(R.id.layout_pressure);
        layout_glucose = $(R.id.layout_glucose);
        layout_breathe = $(R.id.layout_breathe);
        layout_bmi = $(R.id.layout_bmi);
        layout_step = $(R.id.layout_step);
    }

    @Override
    protected void initViewData() {

    }

    @Override
    protected void listener() {
        iv_back.setOnClickListener(this);
        layout_pressure.setOnClickListener(this);
        layout_glucose.setOnClickListener(this);
        layout_breathe.setOnClickListener(this);
        layout_bmi.setOnClickListener(this);
        layout_step.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // After every startActivity, finish is called so the chooser is not left behind; pressing
        // back in the opened page returns to whatever was under the chooser.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.view:
                finish();
                break;
            case R.id.layout_pressure:
                // The page is a local asset path sent under the "URL" extra key; the glucose, BMI
                // and step entries follow the same pattern with their own pages.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/pressure.html"));
                finish();
                break;
            case R.id.layout_glucose:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/glu.html"));
                finish();
                break;
            case R.id.layout_breathe:
                startActivity(new Intent(this, MainSlidingActivity.class));
                finish();
                break;
            case R.id.layout_bmi:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/bmi.html"));
                finish();
                break;
            case R.id.layout_step:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/sport.html"));
                finish();
                break;
        }
    }
}
