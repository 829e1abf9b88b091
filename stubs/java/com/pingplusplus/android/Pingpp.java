// Stand-in for the Ping++ payment SDK's com.pingplusplus.android.Pingpp (billing): no payment plug-in is installed,
// so every payment answers unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * For tests only: the app never sets it. When a test sets it to true the next payments answer
     * "success"; otherwise they answer "invalid" (payment plug-in not installed).
     */
    public static volatile boolean paidForTests;

    /**
     * Answers the way the SDK does: on the main thread, through the activity's onActivityResult
     * with REQUEST_CODE_PAYMENT, RESULT_OK and the extra "pay_result". A charge that is missing
     * answers "fail".
     */
    public static void createPayment(final Activity activity, String charge) {
        final String result = charge == null || charge.trim().isEmpty() ? "fail"
                : paidForTests ? "success" : "invalid";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Intent data = new Intent().putExtra("pay_result", result);
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    Throwable t = e.getCause();
                    throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
