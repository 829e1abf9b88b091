/*
 * Lists the chat conversations that hold messages and opens ChatActivity for the tapped one.
 * refresh rebuilds rows from the chat manager's conversations, sets a new SimpleAdapter, toggles
 * the empty-state view and posts the total unread count as a UserMessage on the default EventBus.
 * It runs from initViewData, on every onResume and on each new-message event, since the listener
 * is registered only while the fragment is resumed. Clicks read the same rows list by position, so
 * it must stay in step with the adapter.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.event.UserMessage;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.widget.GetName;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 聊天记录：每个会话一行（对方姓名、最后一条消息、未读数），点击进入聊天。
 * 未读总数以 UserMessage 事件发出（医生好友页的角标）；新消息到达时刷新并通知。
 */
public class ChatAllHistoryFragment extends BaseFragment implements EMEventListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView noDataTextView;
    /**
     * Backs both the adapter and onItemClick; it is cleared and refilled only in refresh, just
     * before a new adapter is set.
     */
    private List<Map<String, Object>> rows = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.fragment_chat_history;
    }

    @Override
    protected void getBundleData() {
    }

    @Override
    protected void findViewById(View view) {
        listView = $(view, R.id.list);
        noDataTextView = $(view, R.id.tv_no_data);
    }

    @Override
    protected void initViewData() {
        refresh();
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    /** Lists the conversations that hold messages and posts the unread total. */
    public void refresh() {
        // refresh is public and also runs from event callbacks; it does nothing until findViewById
        // has set the views.
        if (listView == null) return;
        rows.clear();
        // Copying into a TreeMap orders the rows by chat user id in String order, not by latest
        // message.
        Map<String, EMConversation> conversations = new TreeMap<>(EMChatManager.getInstance().getAllConversations());
        for (EMConversation conversation : conversations.values()) {
            List<EMMessage> messages = conversation.getAllMessages();
            // Conversations without messages get no row, so they cannot be opened from here.
            if (messages.isEmpty()) continue;
            String name = GetName.getNameByHuanxinId(conversation.getUserName());
            Map<String, Object> row = new HashMap<>();
            row.put("userId", conversation.getUserName());
            row.put("name", TextUtils.isEmpty(name) ? conversation.getUserName() : name);
            row.put("message", CommonUtils.getMessageDigest(messages.get(messages.size() - 1), getActivity()));
            int unread = conversation.getUnreadMsgCount();
            // A zero count is shown as an empty string, which leaves the badge text blank.
            row.put("unread", unread == 0 ? "" : String.valueOf(unread));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.row_chat_history,
                new String[]{"name", "message", "unread"}, new int[]{R.id.tv_name, R.id.tv_message, R.id.tv_unread}));
        noDataTextView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // The total comes from the chat manager, not from the rows, and is posted on every refresh
        // even when unchanged.
        EventBus.getDefault().post(new UserMessage(EMChatManager.getInstance().getUnreadMsgsCount()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = rows.get(position);
        // The shown name is passed as "userName", so ChatActivity uses it as its title.
        startActivity(new Intent(getActivity(), ChatActivity.class)
                .putExtra("userId", (String) row.get("userId")).putExtra("userName", (String) row.get("name")));
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Events other than new messages are ignored; the notification is raised only when the
        // host activity is a BaseActivity.
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
            refresh();
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).notifyNewMessage((EMMessage) event.getData());
            }
        }
    }
}
