/*
 * Subclasses get lifecycle forwarding: onResume notifies the chat manager, analytics and push SDK;
 * onPause notifies the push SDK; onDestroy unregisters from ActivityCollector. Helpers cover a
 * single reused toast, a generic view lookup, a null-safe map read, a network check, translucent
 * status bar setup, and a new-message ticker posted only while the app is in the foreground.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.NetworkUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.SystemStatusManager;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Base for the app's activities. Each one is registered with ActivityCollector, and each gets
 * analytics, push and crash hooks, the app's Volley queue and a progress dialog.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Read once when the class initialises, so DocTalkApplication's instance must exist before any
	 * BaseActivity is loaded.
	 */
	public static DocTalkApplication app = DocTalkApplication.getInstance();
	public ProgressDialog pd;
	
	/**
	 * The same id is used to post and to cancel the notification, and as the PendingIntent request
	 * code.
	 */
	private static final int notifiId = 11;
	protected NotificationManager notificationManager;
	
	/**
	 * A single static Toast is reused, so rapid calls replace the text instead of queueing more
	 * toasts; it is built on the application context.
	 */
	private static Toast toast = null;

	/**
	 * The app-wide Volley queue, shared by every subclass.
	 */
	RequestQueue mQuene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 MobclickAgent.updateOnlineConfig(this);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Registration here is undone in onDestroy, so subclasses must call super in both methods.
		ActivityCollector.addActivity(this);

		PgyCrashManager.register(this);

		mQuene = DocTalkApplication.getInstance().getRequestQueue();

		pd = new ProgressDialog(this);
		}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        EMChatManager.getInstance().activityResumed();
	        MobclickAgent.onResume(this);
	        JPushInterface.onResume(this);
	    }
	 
	 @Override
	    protected void onStart() {
	        super.onStart();
	        MobclickAgent.onPause(this);

	    }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 
		 JPushInterface.onPause(this);
	 }

	public void back(View view) {
		finish();
	}

	public static void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	public <T> T $(int viewId) {
		// The cast is unchecked, so the caller's target type chooses T; for example, TextView t =
		// $(id) throws ClassCastException at that assignment if the view is some other type.
		return (T) findViewById(viewId);
	}


	public String get(String string, Map<String,String> map) {
		// Returns "" when the key is absent or maps to null; for example, get("a", emptyMap) gives
		// "".
		return map.get(string)!=null?map.get(string).toString():"";
	}

	public Boolean isNetworkConnected() {
		return NetworkUtil.isNetworkConnected(this);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(){
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older versions skip the flag but
		// still run the tint manager below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
 			Window win = getWindow();
 			WindowManager.LayoutParams winParams = win.getAttributes();
 			winParams.flags = winParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
 			win.setAttributes(winParams);
 		}

		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);

		// 设置透明状态栏
		tintManager.setStatusBarTintResource(0);

	}
	
	
	protected void notifyNewMessage(EMMessage message) {

        // Nothing is posted when the app is not in the foreground.
        if (EasyUtils.isAppRunningForeground(this)) {
        	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(getApplicationInfo().icon)
	        .setWhen(System.currentTimeMillis())
	        .setAutoCancel(true);
	        
	        String ticker = CommonUtils.getMessageDigest(message, this);	
	        if(message.getType() == EMMessage.Type.TXT)
	        	ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
	        // Drops the first two characters of the sender id; for example, "ab123" becomes "123".
	        String userName = message.getFrom().substring(2);
	        mBuilder.setTicker(userName+": "+ticker);
	        
	        Intent intent = new Intent(this, MainActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     
	        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
	        mBuilder.setContentIntent(pendingIntent);
	        Notification notification = mBuilder.build();
	        // 发出后立即取消，只显示 ticker
	        notificationManager.notify(notifiId, notification);
	        notificationManager.cancel(notifiId);

        }

	}


}
