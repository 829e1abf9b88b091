package com.lanmerel.patient.running;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts steps from the step-detector sensor: each event is one step (or as many as the event
 * reports). The pages read the count through the "runningJs" bridge.
 */
public class StepDetector implements SensorEventListener {
    /** Steps counted since the service started. */
    public static int CURRENT_SETP = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            CURRENT_SETP += Math.max(1, (int) event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
