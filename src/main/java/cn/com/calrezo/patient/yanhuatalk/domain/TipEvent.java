package cn.com.calrezo.patient.yanhuatalk.domain;

/** EventBus event of the home grid's 咨询投诉 item; the main screen answers it with the hotline. */
public class TipEvent {
    public final String type;

    public TipEvent(String type) {
        this.type = type;
    }
}
