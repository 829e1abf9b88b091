package cn.com.calrezo.patient.yanhuatalk.utils;

/**
 * Notification常量
 */
public class NotificationConstants {
    /**
     * 自定义Service的Action名称
     */
    public static final String POI_SERVICE_ACTION = "com.hele.lkn.heledemo.TimerNotificationService.action";

    /** 每次从服务器取的最近的POI数量 */
    public static final int RETRIVE_SERVICE_COUNT = 50;
}
