/*
 * Keeps a sensor listener alive for as long as the service lives. onCreate registers a new
 * StepDetector on the step-detector sensor if one exists, and onDestroy removes it. The count
 * lives in StepDetector's static field, so recreating the service does not reset it.
 */
package com.lanmerel.patient.running;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Pedometer service (started by AlarmReceiverP): listens to the step-detector sensor with a
 * StepDetector while it runs. A device without the sensor counts nothing.
 */
public class StepCounterService extends Service {
    private SensorManager sensorManager;
    /**
     * Stays null when no SensorManager or no sensor was found, and onDestroy relies on this to
     * skip unregistering.
     */
    private StepDetector detector;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (sensor != null) {
            detector = new StepDetector();
            sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers a listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (detector != null) {
            sensorManager.unregisterListener(detector);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
