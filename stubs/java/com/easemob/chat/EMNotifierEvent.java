// Stand-in for the Easemob chat SDK's com.easemob.chat.EMNotifierEvent: one chat event and its data (the message).
package com.easemob.chat;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage
    }

    private final Event event;
    private final Object data;

    EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
