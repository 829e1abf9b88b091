/*
 * Receives JPush broadcasts. When a notification arrives, it sets the HOME_MESSAGE preference and
 * posts HomeMessageEvent(1) on EventBus. When the user opens a notification, it parses the
 * "cn.jpush.android.EXTRA" JSON and starts a screen chosen by its "type" value. Every start adds
 * FLAG_ACTIVITY_NEW_TASK, which a receiver's context needs to launch an activity.
 */
package cn.com.calrezo.patient.yanhuatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.activity.DepartmentInfoActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.InterActActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.MainActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.HomeMessageActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MyDoctorActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.HomeMessageEvent;
import cn.com.calrezo.patient.yanhuatalk.utils.Constant;
import cn.com.calrezo.patient.yanhuatalk.utils.MessageTypeConstants;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：极光推送BroadcastReceiver
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The two checks are independent ifs; an action string matches at most one of them.
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            /**提示home  message*/
            SPUtil.put(Constant.HOME_MESSAGE, true, context);
            EventBus.getDefault().post(new HomeMessageEvent(1));
        }

        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            JSONObject jsonObject;
            Bundle bundle = intent.getExtras();
            // The payload is JSON text; a missing "type" key, or a missing "url" for the notice
            // types, throws JSONException and no screen opens.
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            try {
                jsonObject = new JSONObject(extra);
                String type = jsonObject.getString("type");

                // The type is parsed before this login check, so a payload without "type" fails
                // even for a logged-out user; with no user name, only MainActivity opens.
                if(DocTalkApplication.getInstance().getUserName()==null){
                    context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                if (type.equals(MessageTypeConstants.SIGN_SUCCESS) || type.equals(MessageTypeConstants.SIGN_CHANGE_DOCTOR)) {

                    //跳转我的医生
                    context.startActivity(new Intent(context, MyDoctorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else if (type.equals(MessageTypeConstants.COMMON_NOTICE)) {

                    // Common notices and health notices both open DepartmentInfoActivity with the
                    // payload's url.
                    String url = jsonObject.getString("url");
                    context.startActivity(new Intent(context, DepartmentInfoActivity.class)
                            .putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else if (type.equals(MessageTypeConstants.HELATH_NOTICE)) {

                    String url = jsonObject.getString("url");
                    context.startActivity(new Intent(context, DepartmentInfoActivity.class)
                            .putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else if (type.equals(MessageTypeConstants.SERVICE_ASSESS) || type.equals(MessageTypeConstants.ACTIVITY_ENROLL)) {

                    context.startActivity(new Intent(context, InterActActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else {

                    // Any type not listed above falls back to the message list screen.
                    context.startActivity(new Intent(context, HomeMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (JSONException e) {
                // Parse failures are only printed, so the tap opens nothing.
                e.printStackTrace();
            }
        }
    }
}
