package cn.com.calrezo.patient.yanhuatalk.utils;

/**
 * 消息类型
 * ID	    consultationId	        描述
 * 10001	 soc_hdjy_close	    交友平台提醒
 * 10011 	patientId	        老人服务评价通知
 * 10012	patentId	        老人活动报名成功通知
 * 10002	patientId	        医院健康通知
 * <p/>
 * 20001	 patentId	        签约成功通知
 * 20002	 patentId	        解约通知
 * 20003	 patentId	        更换医生通知
 * <p/>
 * 30001	patientId	        数据危机提醒
 * 30002	patientId	        数据异常处理完成通知
 * <p/>
 * 40001	consultationId	    转诊请求
 * 40003	consultationId	    转诊已处理
 * <p/>
 * 40002	consultationId	    会诊请求
 * 40004	consultationId	    会诊已处理
 */
public class MessageTypeConstants {
    //这些消息不用显示
    //交友平台提醒
    public static final String COMMON_NOTICE = "10001";
    //健康通知
    public static final String HELATH_NOTICE = "10002";
    //老人服务评价通知
    public static final String SERVICE_ASSESS = "10011";
    //老人活动报名成功通知
    public static final String ACTIVITY_ENROLL = "10012";

    //这些要显示
    //签约成功通知
    public static final String SIGN_SUCCESS = "20001";
    //解约通知
    public static final String SIGN_REMOVE = "20002";
    //更换医生通知
    public static final String SIGN_CHANGE_DOCTOR = "20003";

    //数据危机提醒
    public static final String DATA_CRISIS = "30001";
    //数据异常处理完成通知
    public static final String DATA_ABNORMAL_HANDLED = "30002";

    //转诊请求
    public static final String TRANSFER_REQUEST = "40001";
    //转诊已处理
    public static final String TRANSFER_HANDLED = "40003";
    //会诊请求
    public static final String CONSULTATION_REQUEST = "40002";
    //会诊已处理
    public static final String CONSULTATION_HANDLED = "40004";

    //服务包服务评价
    public static final String SIGN_SERVICE_ASSESS = "20004";

}
