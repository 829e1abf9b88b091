/*
 * Hosts the patient dossier as local HTML pages in a WebView and links those pages to native
 * screens. onCreate registers two JavaScript bridges, "ncp" and "jsObj", and installs a
 * WebViewClient. That client sends custom URL schemes to activities, keeps app pages in the view
 * and hands every other URL to the system, then loads eat.html. Device readings arrive over
 * EventBus as a string map. The map is stored in map, and the page reads it through a bridge that
 * is added and then followed by a reload. resumeHasRun is cleared before another screen opens, so
 * coming back reloads the page. The page title controls the add button and back navigation.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.Bimp;
import cn.com.calrezo.patient.yanhuatalk.widget.CustomProgressDialog;
import cn.com.calrezo.patient.yanhuatalk.widget.DorisSideBarNext;

import com.lanmerel.patient.endevice.BloodGlucoseActivity;
import com.lanmerel.patient.endevice.BluetoothActivity;
import com.lanmerel.patient.remind.RemindActivity;
import com.lanmerel.patient.running.StepDetector;
import com.lanmerel.patient.smartone.MainSlidingActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 档案
 */
public class DossierManageActivity extends BaseActivity {
	private CustomProgressDialog progressBar;		//等待框
	WebView webView;									//html
	/**
	 * False until the first onResume. It is cleared before another screen opens, so the next
	 * onResume reloads the page.
	 */
	private boolean resumeHasRun = false;		//判断该活动是否第二次运行
	String title;
	CurrentUser currentUser;

	@InjectView(R.id.rl_actionbar) RelativeLayout rlActionBar;
	@InjectView(R.id.message_title) TextView messageTitle;
	@InjectView(R.id.btn_add) ImageButton btnAdd;						//添加按钮
	/**
	 * Written on the main thread by onEventMainThread and read by bridge methods on the WebView's
	 * JavaScript thread. volatile makes a reassigned reference visible across those threads.
	 */
	private volatile HashMap<String, String> map =new HashMap<String, String>();

	/**上传图片**/
	private ListView listInfo;
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Image path added to Bimp.drr when a picture result comes back.
	 */
	public static String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dossier_manage);
		ButterKnife.inject(this);

		// Registers for onEventMainThread. It is unregistered in onDestroy.
		EventBus.getDefault().register(this);

		currentUser = WebService.getCurrentUser();

		webView = (WebView) findViewById(R.id.webView);				//加载网页
		WebSettings settings = webView.getSettings();				//得到当前网页的设置
		settings.setJavaScriptEnabled(true);

		progressBar = CustomProgressDialog.createDialog(this);		//等待框

		// Page scripts call these methods as ncp.callOnJs(), ncp.openACT() and so on. The reminder
		// bridge is reached as jsObj.
		webView.addJavascriptInterface(new JavaScriptinterface(), "ncp");  // JavaScriptinterface对象映射到js的ncp对象
		webView.addJavascriptInterface(new getHtmlObject(), "jsObj");

		// Uses cached resources even when they are stale, and goes to the network only when
		// nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
		settings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These three schemes are markers that open native screens, not real addresses.
				// Clearing resumeHasRun makes the page reload when the user returns.
				if(url.equals("openfeng://openfeng")){
					startActivity(new Intent(DossierManageActivity.this, MainSlidingActivity.class));
					resumeHasRun = false;
				}else if(url.equals("bluetooth://bluetooth")) {
					startActivity(new Intent(DossierManageActivity.this, BluetoothActivity.class));
					resumeHasRun = false;
				}else if(url.equals("bloodglucose://bloodglucose")) {
					startActivity(new Intent(DossierManageActivity.this, BloodGlucoseActivity.class));
					resumeHasRun = false;
				}else if (isAppPage(url)) {
					view.loadUrl(url);
				}else {
					// Any other URL goes to an external app. If no app can handle it, the URL is
					// only logged.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.e("MyDataActivity", "No activity for URL: " + url);
					}
				}
				// Returning true means the WebView never loads a URL on its own, which is why the
				// in-app branch calls loadUrl itself.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("MyDataActivity", "Finished loading URL: " + url);
				// The action bar shows the page's HTML title, and the back logic later compares
				// against that text.
				messageTitle.setText(view.getTitle());
				// Only the "图像档案" page shows the add button, and only that page records its title
				// in WebService.
				if (view.getTitle().equals("图像档案")) {
					btnAdd.setVisibility(View.VISIBLE);
					title = view.getTitle();
					WebService.setTitle(title);
				} else {
					btnAdd.setVisibility(View.GONE);
				}
				// Hides the dialog shown in onCreate. Later page loads find it already dismissed.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Log.e("MyDataActivity", "Error: " + description);
				Toast.makeText(DossierManageActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});

		webView.setWebChromeClient(new WebChromeClient());
		// Start page. The progress dialog stays up until onPageFinished runs for it.
		webView.loadUrl("file:///android_asset/pwww/basic/dossier/views/healthData/eat.html");
		progressBar.show();
	}


	@OnClick(R.id.btn_add)
	void add(final ImageButton btn) {
		DorisSideBarNext.loadDorisSideBar(DorisSideBarNext.getDefalutItems(), this, new DorisSideBarNext.SideItemClickEvent() {
			@Override
			public void navigateTo(String tagName) {

			}
		});
	}

	//返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history: "饮食记录" jumps to index.html instead of going back, "健康记录" closes the
		// screen, and other pages step back. Back with no history finishes the screen; other keys
		// get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if(messageTitle.getText().toString().equals("饮食记录")){
				webView.loadUrl("file:///android_asset/pwww/basic/dossier/views/index.html");
			}else if(messageTitle.getText().toString().equals("健康记录")){
				finish();
				// "健康记录" finishes the screen and still passes the key to the default handling.
				return super.onKeyDown(keyCode, event);
			} else {
				webView.goBack();
			}

			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes right after onCreate, so it only sets the flag. Every later
		// resume reloads the page so data changed on other screens appears.
		if (resumeHasRun) {
			webView.reload();
		} else {
			resumeHasRun = true;
		}
	}

	@Override
	public void back(View view) {
		if (webView.canGoBack()) {
			if (messageTitle.getText().toString().equals("饮食记录")) {
				webView.loadUrl("file:///android_asset/pwww/basic/dossier/views/index.html");
			} else if (messageTitle.getText().toString().equals("健康记录")) {
				finish();
			} else {
				webView.goBack();
			}
		} else {
			finish();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// Up to nine images are kept. With nine already in the list, the new path is
				// dropped. PublishedActivity still opens whatever the result was.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
					Bimp.drr.add(path);
				}
				Intent intent = new Intent(this, PublishedActivity.class);
				startActivity(intent);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The event map must carry a "type" key. A value of "0" exposes the blood pressure bridge as
	 * "bluetooth", and any other value exposes the blood glucose bridge as "bloodGlucose". An
	 * object added with addJavascriptInterface reaches the page only after the next load, which is
	 * why reload follows.
	 */
	public void onEventMainThread(HashMap<String,String> map){
		this.map = map;
		if (map.get("type").equals("0")){


			webView.addJavascriptInterface(new getBluetooth(), "bluetooth");

		}else {
			webView.addJavascriptInterface(new getBloodGlucose(), "bloodGlucose");
		}
		//重新加载网页
		webView.reload();
	}

	/**
	 * Bridge exposed to page scripts as ncp. It returns user data and opens native screens.
	 */
	final class JavaScriptinterface {
		@JavascriptInterface
		public String callOnJs() {
			// Drops the first two characters of the id, so "ab12345" gives "12345". An id shorter
			// than two characters throws.
			return currentUser.getHuanxinId().substring(2);
		}

		@JavascriptInterface
		public String baseUrl() {
			// Server base URL for the page's requests. isAppPage uses the same value.
			return WebService.Js_Ip;
		}

		@JavascriptInterface
		public void openACT() {
			// Each open method clears resumeHasRun, then opens a full-screen web page built from
			// an asset path plus heleNum, the same trimmed id that callOnJs returns.
			resumeHasRun = false;
			startActivity(new Intent(DossierManageActivity.this, NoActionBarWebViewActivity.class).putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/actIndex.html?heleNum=" + currentUser.getHuanxinId().substring(2)));
		}

		@JavascriptInterface
		public void openMMRC() {
			resumeHasRun = false;
			startActivity(new Intent(DossierManageActivity.this, NoActionBarWebViewActivity.class).putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/mmrcIndex.html?heleNum=" + currentUser.getHuanxinId().substring(2)));
		}

		@JavascriptInterface
		public void openAqlq() {
			resumeHasRun = false;
			startActivity(new Intent(DossierManageActivity.this, NoActionBarWebViewActivity.class).putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/aqlqIndex.html?heleNum=" + currentUser.getHuanxinId().substring(2)));
		}

		@JavascriptInterface
		public void openSas() {
			resumeHasRun = false;
			startActivity(new Intent(DossierManageActivity.this, NoActionBarWebViewActivity.class).putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/sasIndex.html?heleNum=" + currentUser.getHuanxinId().substring(2)));
		}

		@JavascriptInterface
		public void openSds() {
			resumeHasRun = false;
			startActivity(new Intent(DossierManageActivity.this, NoActionBarWebViewActivity.class).putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/sdsIndex.html?heleNum=" + currentUser.getHuanxinId().substring(2)));
		}

		@JavascriptInterface
		public void openDiet() {
			resumeHasRun = false;
			startActivity(new Intent(DossierManageActivity.this, NoActionBarWebViewActivity.class).putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/dietIndex.html?heleNum=" + currentUser.getHuanxinId().substring(2)));
		}

		/**
		 * 提醒
		 */
		@JavascriptInterface
		public void openRemindVc() {
			resumeHasRun =false;
			startActivity(new Intent(DossierManageActivity.this, RemindActivity.class));
		}

		/**
		 * 运动
		 */
		@JavascriptInterface
		public String runningJs() throws JSONException {
			// Returns a JSON string such as {"stepValue":8} to the page.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("stepValue", countStep());
			return jsonObject.toString();
		}
	}

	/**
	 * Rounds an odd step count up to the next even number: 7 becomes 8, and 10 stays 10.
	 */
	private int countStep() {
		return StepDetector.CURRENT_SETP % 2 == 0 ? StepDetector.CURRENT_SETP : StepDetector.CURRENT_SETP + 1;
	}

	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		String base = WebService.Js_Ip;
		// The length check matters because every URL starts with an empty string. Without it, an
		// empty Js_Ip would keep all URLs in the WebView.
		return base != null && base.length() > 0 && url.startsWith(base);
	}



	/**
	 * Hands the last blood pressure reading to the page. It reads the shared map through a local
	 * reference, so a concurrent replacement does not mix two readings.
	 */
	final class getBluetooth {//血压
		@JavascriptInterface
		public String callOnJs() throws JSONException {//获取设备数据
			HashMap<String, String> map = DossierManageActivity.this.map;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sys", map.get("sys"));
			jsonObject.put("dia", map.get("dia"));
			jsonObject.put("pul", map.get("pul"));
			jsonObject.put("dateString", map.get("dateString"));
			jsonObject.put("deviceName", map.get("deviceName"));
			jsonObject.put("deviceMac", map.get("deviceMac"));
			// Clearing the map makes each reading deliverable once. JSONObject.put leaves out null
			// values, so a second call returns "{}".
			map.clear();
			return jsonObject.toString();
		}
	}

	final class getBloodGlucose{//血糖
		@JavascriptInterface
		public String callOnJs() throws JSONException {
			HashMap<String, String> map = DossierManageActivity.this.map;
			// The timestamp is the moment the page asks, formatted like "2020-01-31 08:05". It is
			// not a time taken from the device map.
			SimpleDateFormat sm =new SimpleDateFormat("yyyy-MM-dd HH:mm");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("value",map.get("value"));
			jsonObject.put("dateString",sm.format(new Date()));
			jsonObject.put("deviceName", map.get("deviceName"));
			jsonObject.put("deviceMac", map.get("deviceMac"));
			// Clearing the map here also makes each glucose reading deliverable only once.
			map.clear();
			return jsonObject.toString();
		}
	}

	/**
	 * Bridge exposed as jsObj. It schedules a meal reminder and records it in the cached reminder
	 * list.
	 */
	final class getHtmlObject{//饮食提醒开始时间

		@JavascriptInterface
		public void callOnJs(final String date , final int  uuid){
			// An empty date does nothing. A null date throws.
			if (!date.equals("")){
				long temp = RemindUtil.TimeDifferenceFurther(date);
				// The id the reminder is stored with, so that deleting it cancels this alarm.
				int id = uuid;
				// The custom broadcast carries the id, the message and the time value that
				// RemindUtil computed from date.
				Intent intent = new Intent("android.intent.action.MY_BROADCAST");
				intent.putExtra("id", id);
				intent.putExtra("content","亲...吃完饭后记得测量哦");
				intent.putExtra("time", temp);
				sendBroadcast(intent);

				// The reminder list is read back, a type 3 entry with this date and id is
				// appended, and the list is saved. When no list is cached, nothing is stored even
				// though the broadcast was already sent.
				final	CacheHelper<List<Remind>> helper = new CacheHelper<List<Remind>>();
				helper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {

					@Override
					public void onRead(List<Remind> list) {
						if (list != null) {
							Remind remind = new Remind();
							remind.setType(3);
							remind.setDateStart(date);
							remind.setId(uuid);

							list.add(remind);
							helper.saveObject("RemindList", list);
						}
					}
				});
			}
		}
	}
}
