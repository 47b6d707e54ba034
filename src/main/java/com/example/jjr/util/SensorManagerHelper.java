/*
 * Wraps the accelerometer for shake detection. The constructor registers at game rate, and each
 * reading's magnitude is compared with the threshold. The listener set through setOnShakeListener
 * is called for every reading above it; readings that arrive before a listener is set are dropped.
 */
package com.example.jjr.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(), and reports a shake when the
 * acceleration goes past twice the earth's gravity.
 */
public class SensorManagerHelper implements SensorEventListener {
	/**
	 * About 19.6 m/s². The reading includes gravity, so a device lying still measures about 9.8
	 * and does not trigger.
	 */
	private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;
	private OnShakeListener onShakeListener;
	private SensorManager sensorManager;

	public SensorManagerHelper(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Ends the registration made in the constructor; until this is called, readings keep arriving.
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// One strong shake can produce several readings over the line, so onShake may be called
		// several times in a row.
		if (onShakeListener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
