// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager: sign-in, conversations and messages kept in memory on the device.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final int INVALID_USER_NAME_OR_PASSWORD = 202;

    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * The chat service is a sign-in service: any account with a name and a password signs in. The
     * callback comes later on the main thread.
     */
    public void login(final String userName, final String password, final EMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
                    callback.onError(INVALID_USER_NAME_OR_PASSWORD, "invalid user name or password");
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = userName;
                }
                callback.onSuccess();
            }
        });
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

    /**
     * A received message goes to the conversation with its sender and counts as unread; the
     * registered listeners are told on the main thread.
     */
    public void receiveMessage(EMMessage message) {
        message.unread = true;
        getConversation(message.getFrom()).addMessage(message);
        final EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                List<EMEventListener> now;
                synchronized (listeners) {
                    now = new ArrayList<EMEventListener>(listeners);
                }
                for (EMEventListener l : now) {
                    l.onEvent(event);
                }
            }
        });
    }

    public void registerEventListener(EMEventListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The conversations by the other user's name. */
    public Hashtable<String, EMConversation> getAllConversations() {
        synchronized (conversations) {
            return new Hashtable<String, EMConversation>(conversations);
        }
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
