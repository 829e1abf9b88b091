// Stand-in for the Easemob chat SDK's com.easemob.chat.EMEventListener: told of chat events (a message arriving).
package com.easemob.chat;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
