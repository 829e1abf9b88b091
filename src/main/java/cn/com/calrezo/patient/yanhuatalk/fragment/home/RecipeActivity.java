/*
 * Shows five report categories in a grid and opens the matching bundled HTML page in
 * WebViewActivity through the URL extra, after logging a name with HttpUtil.postLog. Grid rows
 * come from HomeUtil.RECIPE_IMAGE_RES and RECIPE_ITEM_NAME, and the back layout finishes the
 * screen.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

public class RecipeActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private LinearLayout leftLayout;
	private TextView titleTextView;
	private GridView gridView;
	private HomeAdapter adapter;
	
	@Override
	protected int layoutId() {
		return R.layout.activity_recipe;
	}

	@Override
	protected void getBundleData() {
		
	}

	@Override
	protected void findViewById() {
		leftLayout= $(R.id.layout_left);
		gridView= $(R.id.gridView);
        titleTextView = $(R.id.tv_title);
	}

	@Override
	protected void initViewData() {
		titleTextView.setText("报告处方");
		// All five icons are the same drawable, so only the labels tell the items apart; positions
		// 0 to 4 line up with the cases in onItemClick.
		adapter =new HomeAdapter(this, HomeUtil.RECIPE_IMAGE_RES, HomeUtil.RECIPE_ITEM_NAME, R.layout.item_home);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void listener() {
		leftLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only layout_left reaches this method, since it is the one view given this listener.
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 3 open report pages with TYPE set to 1; position 4 opens the image file
		// list with no TYPE extra, so WebViewActivity gets no value for that key there.
		switch (position) {
		case 0:
			//化验检验
			HttpUtil.postLog(this, "ASthmaReport");
			// Every report page sits under views/report in the app assets; only the image list at
			// position 4 sits under views/healthData.
			startActivity(new Intent(this,WebViewActivity.class)
							.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/report/examReport.html")
							.putExtra("TYPE", 1));
			break;
		case 1:
			//体检报告
			HttpUtil.postLog(this, "NutrationReport");
			startActivity(new Intent(this,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/report/medicalExam.html")
			.putExtra("TYPE", 1));
			break;
		case 2:
			//影像检查
			HttpUtil.postLog(this, "ChronicObstructivePulmonaryDisease");
			startActivity(new Intent(this,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/report/picReport.html")
			.putExtra("TYPE", 1));
			break;
		case 3:
			//处方
			HttpUtil.postLog(this, "Depression");
			startActivity(new Intent(this,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/report/recipe.html")
			.putExtra("TYPE", 1));
			break;
		case 4:
			//图像档案
			HttpUtil.postLog(this, "Anxiety");
			startActivity(new Intent(this,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/imageFileList.html"));
			break;

		}
	}
}
