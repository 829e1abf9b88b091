/*
 * A plain data holder for one message, filled through setters that do no checks, so any field may
 * be null.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.util.Map;

/** One message of the message list: its type code, title, time and content (msg, url, announceId). */
public class HomeMessage {
    private String type;
    private String title;
    private String createdAt;
    /**
     * The values are typed Object, so each reader has to cast them, and a key that is absent gives
     * null from get.
     */
    private Map<String, Object> content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
