// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager: sign-in, conversations and messages kept in memory on the device.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** The chat service is a sign-in service: any account signs in. The callback runs on another thread, as the SDK's does. */
    public void login(final String userName, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (EMChatManager.this) {
                    currentUser = userName;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public synchronized void logout(EMCallBack callback) {
        currentUser = null;
        currentUserNick = null;
        conversations.clear();
        EMContactManager.getInstance().clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void activityResumed() {
    }

    public void loadAllConversations() {
    }

    /** Fails while nobody is signed in, or for an empty nick. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null || nick == null || nick.length() == 0) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    public synchronized String getCurrentUserNick() {
        return currentUserNick;
    }

    public EMConversation getConversation(String userName) {
        synchronized (conversations) {
            EMConversation c = conversations.get(userName);
            if (c == null) {
                c = new EMConversation(userName);
                conversations.put(userName, c);
            }
            return c;
        }
    }

    /** Sending adds the message to the conversation with its receiver. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            if (message.getFrom() == null) {
                message.setFrom(currentUser);
            }
        }
        getConversation(message.getTo()).addMessage(message);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** A received message goes to the conversation with its sender and counts as unread. */
    public void receiveMessage(EMMessage message) {
        message.unread = true;
        getConversation(message.getFrom()).addMessage(message);
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        synchronized (conversations) {
            for (EMConversation c : conversations.values()) {
                count += c.getUnreadMsgCount();
            }
        }
        return count;
    }
}
