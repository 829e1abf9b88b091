/*
 * Holds numeric status codes and two string keys as public static fields that are not final, so
 * other code can reassign them at runtime.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

//状态码
public class Constant {

    /****************** 200 正确处理 **************/
    public static int STATUS_SUCCEED = 200;


    public static int NO_IDENTITY = 601;                //未认证

    public static int NO_USER = 602;                    //账号已经存在

    public static int ALREADY_HAVE_IDENTITY = 602;      //手机已经认证

    public static int NO_THIS_RHONE = 100;              //没有这个账号

    public static int NO_THIS_USER = 620;               //没有这个用户


    public static int NO_UNIQUE = 606;                  //没有唯一性

    public static int SERVER_ERROR = 100;               //服务器内部错误

    public static String HOME_MESSAGE = "home_message";

    public static String CHECK_VERSIONS = "checkout_versions";

}
