/*
 * Shows and sends text messages for one chat peer, the "userId" extra. showMessages rebuilds the
 * whole list from the conversation each time: at creation, after each send, and when this peer
 * sends a message. The chat event listener is registered only between onResume and onPause.
 * Incoming messages from anyone else are passed to notifyNewMessage.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.GetName;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：与 extra "userId" 的会话（extra "userName" 为标题），发送文字消息；右上角进入聊天设置。
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
    private String toChatUserId;
    private EMConversation conversation;
    private ListView listView;
    private EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUserId = getIntent().getStringExtra("userId");
        String title = getIntent().getStringExtra("userName");
        // The title falls back from the "userName" extra to the GetName lookup and then, on the
        // next line, to the raw id.
        if (TextUtils.isEmpty(title)) title = GetName.getNameByHuanxinId(toChatUserId);
        ((TextView) $(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? toChatUserId : title);
        listView = $(R.id.list);
        messageEditText = $(R.id.et_message);
        conversation = EMChatManager.getInstance().getConversation(toChatUserId);
        showMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this);
    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    private void showMessages() {
        // Rebuilding the list marks the conversation read, so an open chat keeps its unread count
        // at zero.
        conversation.resetUnreadMsgCount();
        List<String> lines = new ArrayList<>();
        for (EMMessage message : conversation.getAllMessages()) {
            // The peer's messages are labelled with the current title text; every other sender,
            // the user included, is labelled "我".
            String from = toChatUserId.equals(message.getFrom()) ? ((TextView) $(R.id.tv_title)).getText().toString() : "我";
            lines.add(from + "：" + CommonUtils.getMessageDigest(message, this));
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.row_chat_message, R.id.tv_content, lines));
        listView.setSelection(lines.size() - 1);
    }

    /** Sends the typed text (android:onClick of btn_send). */
    public void send(View view) {
        String text = messageEditText.getText().toString().trim();
        // Text that is empty after trimming sends nothing and leaves the field as it is.
        if (text.length() == 0) return;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(toChatUserId);
        // With no send callback, the list is redrawn at once from the conversation and shows no
        // delivery state.
        EMChatManager.getInstance().sendMessage(message, null);
        messageEditText.setText("");
        showMessages();
    }

    /** Chat settings of the doctor (android:onClick of iv_setting); the chat id carries the "yh_" prefix. */
    public void setting(View view) {
        // Only a leading HttpUtil.YH is removed; an id without it is passed to the settings page
        // unchanged.
        String doctorId = toChatUserId.startsWith(HttpUtil.YH) ? toChatUserId.substring(HttpUtil.YH.length()) : toChatUserId;
        startActivity(new Intent(this, DoctorChatSetActivity.class).putExtra("userId", doctorId));
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // The event data is cast to EMMessage; a message from the open peer redraws the list
        // instead of raising a notification.
        EMMessage message = (EMMessage) event.getData();
        if (toChatUserId.equals(message.getFrom())) {
            showMessages();
        } else {
            notifyNewMessage(message);
        }
    }
}
