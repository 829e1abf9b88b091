/*
 * Shows a fixed list of basic-information entries built by HomeAdapter from HomeUtil's icon and
 * name arrays, reusing the activity_question layout. Tapping position 0 or 1 opens WebViewActivity
 * on a local asset page, and the back layout closes the screen.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeAdapter;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeUtil;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.WebViewActivity;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

public class InformationActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout leftLayout;
    private ListView listView;
    private TextView titleTextView;
    private HomeAdapter adapter;
    @Override
    protected int layoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void getBundleData() {

    }

    @Override
    protected void findViewById() {
        leftLayout = $(R.id.layout_left);
        listView = $(R.id.listView);
        titleTextView = $(R.id.tv_title);
    }

    @Override
    protected void initViewData() {
        titleTextView.setText("基本资料");
        // The rows come in the order of the two HomeUtil arrays, and onItemClick relies on that
        // order to pick each page.
        adapter = new HomeAdapter(this, HomeUtil.INFOR_IMAGE_RES, HomeUtil.INFOR_ITEM_NAME, R.layout.item_question);
        listView.setAdapter(adapter);
    }

    @Override
    protected void listener() {
        leftLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the HomeUtil array order; any other position does nothing, so a new
        // entry added there needs its own case here.
        switch (position) {
            case 0:
                // Each entry sends its local asset page under the "URL" extra key, the same key
                // DialogWebActivity uses.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/basicInfo/pastHistory.html"));
                break;
            case 1:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/basicInfo/geneticDiseases.html"));
                break;
        }
    }
}
