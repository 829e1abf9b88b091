/*
 * Event object carrying a single int type, fixed when it is constructed.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

public class HomeMessageEvent {
    private int type;
    public HomeMessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
