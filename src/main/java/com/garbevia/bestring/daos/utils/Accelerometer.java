/*
 * Wraps the default accelerometer of the system SensorManager and forwards the three axis values
 * of each reading to the current Listener. register and unregister attach and detach one shared
 * SensorEventListener at the normal sensor rate, so readings arrive only between those calls.
 * setListener may be called at any time, including with null.
 */
package com.garbevia.bestring.daos.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garbevia.bestring.activities.BaseActivity;

/**
 * Reports the device's accelerometer readings (m/s² along the x, y and z axes) to one listener
 * while registered. At rest the readings are the pull of gravity, so they tell which way the
 * device is turned: x is positive when the device's right edge is higher than its left edge.
 */
public class Accelerometer {

    public interface Listener {
        void onRotation(float rx, float ry, float rz);
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * Null until setListener is called; readings that arrive while it is null are dropped.
     */
    private Listener listener;

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (listener != null) {
                listener.onRotation(event.values[0], event.values[1], event.values[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(BaseActivity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no accelerometer.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void register() {
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        // Called with only the listener, this removes it from every sensor it was registered for.
        sensorManager.unregisterListener(sensorEventListener);
    }
}
