/*
 * Runs a repeating tick on one Android looper thread, either the main thread or a new
 * HandlerThread, and lets callers run work on that same thread. The constructor records a start
 * time and schedules mAutoUpdate, which measures the uptime since the previous tick, passes it in
 * seconds to the callback and schedules itself again. Callers use postIfNeeded to run code at once
 * when already on the loop's thread and to queue it otherwise.
 */
package com.meldetia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 更新循环：设备管理类的工作线程（主线程或一条后台线程），投递任务并定时回调 onUpdate
 */
public class UpdateLoop {

    public interface Callback {
        void onUpdate(double timestep_seconds);
    }

    /** 回调 onUpdate 的间隔(ms) */
    private static final long UPDATE_RATE = 1000;

    private final Handler mHandler;
    private final Callback mCallback;
    private long mLastUpdateTime;

    private final Runnable mAutoUpdate = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The step comes from measured uptime rather than UPDATE_RATE, so a late tick reports
            // its real gap: ticks at 1000 and 2150 ms give 1.15 s.
            double timestep = (now - mLastUpdateTime) / 1000.0;
            mLastUpdateTime = now;
            if (mCallback != null) {
                mCallback.onUpdate(timestep);
            }
            // The next tick is scheduled after the callback returns, so a slow callback widens the
            // gap, and the next timestep reports it.
            mHandler.postDelayed(this, UPDATE_RATE);
        }
    };

    private UpdateLoop(Callback callback, Looper looper) {
        mCallback = callback;
        mHandler = new Handler(looper);
        mLastUpdateTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mAutoUpdate, UPDATE_RATE);
    }

    public static UpdateLoop newMainThreadLoop(Callback callback) {
        return new UpdateLoop(callback, Looper.getMainLooper());
    }

    public static UpdateLoop newAnonThreadLoop(Callback callback) {
        HandlerThread thread = new HandlerThread("UpdateLoop");
        // start must come before getLooper, which blocks until the new thread has prepared its
        // looper.
        thread.start();
        return new UpdateLoop(callback, thread.getLooper());
    }

    /** 调用者不在本循环的线程上时需要投递 */
    public boolean postNeeded() {
        // A caller thread with no looper gets null here, which never matches, so its work is
        // posted.
        return Looper.myLooper() != mHandler.getLooper();
    }

    /** 在本循环的线程上直接执行，否则投递过去 */
    public void postIfNeeded(Runnable runnable) {
        if (postNeeded()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
