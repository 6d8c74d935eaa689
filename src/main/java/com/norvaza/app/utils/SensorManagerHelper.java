/*
 * Turns accelerometer readings into shake callbacks: the constructor ties sensor registration to
 * the activity's lifecycle, registering on resume and unregistering on pause, and each reading's
 * total acceleration is compared with the threshold before the listener set by setOnShakeListener
 * is called.
 */
package com.norvaza.app.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Listens to the accelerometer while its screen is resumed and reports a shake: an acceleration
 * above SHAKE_THRESHOLD times the earth's gravity.
 */
public class SensorManagerHelper implements SensorEventListener {
    /**
     * Measured in g; at rest the sensor reads about 1 g from gravity alone, so only a movement
     * that pushes the total past about 24.5 m/s² counts.
     */
    private static final float SHAKE_THRESHOLD = 2.5f;

    private OnShakeListener onShakeListener;

    public interface OnShakeListener {
        void onShake();
    }

    public SensorManagerHelper(ComponentActivity activity) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                sensorManager.unregisterListener(this);
            }
        });
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: x=20, y=15, z=5 gives sqrt(650)≈25.5 m/s², about 2.6 g, which is above 2.5 and
        // fires; every such reading calls onShake again.
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce > SHAKE_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
