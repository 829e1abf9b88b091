/*
 * Holds the name of the app's custom push-message permission as a string constant.
 */
package cn.com.calrezo.patient.yanhuatalk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.com.calrezo.patient.yanhuatalk.permission.JPUSH_MESSAGE";
    }
}
