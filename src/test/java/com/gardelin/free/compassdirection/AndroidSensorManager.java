/*
 * Robolectric shadow for SensorManager that makes registering a listener for a null sensor fail,
 * as it does on a device. Every other registration goes on to the stock shadow.
 */
package com.gardelin.free.compassdirection;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Android's SensorManager refuses to register a listener for a sensor that the phone lacks (null) and
 * returns false; Robolectric's shadow accepts it. CompassListener rests on that answer to keep the
 * accelerometer on a phone without a gravity sensor. Named in robolectric.properties.
 */
@Implements(SensorManager.class)
public class AndroidSensorManager extends ShadowSensorManager {
    @Implementation
    @Override
    protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
        // The short-circuit stops a null sensor before it reaches the parent shadow, so no
        // listener is ever recorded for it and the caller gets false.
        return sensor != null && super.registerListener(listener, sensor, rate);
    }
}
