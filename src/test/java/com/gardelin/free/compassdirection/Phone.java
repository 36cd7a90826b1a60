/*
 * Stands in for the device in tests. Construction clears CompassListener's singleton so that each
 * Phone starts fresh, and registers the given sensor types with Robolectric's sensor manager.
 * start then builds MainActivity through its full start-up. send pushes readings to the registered
 * listeners, and listensTo reports which sensors the listener holds. start should follow
 * construction, because the activity registers against whatever sensors exist when it launches.
 */
package com.gardelin.free.compassdirection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.gardelin.free.compassdirection.Helpers.CompassListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Plays the phone for the start and the tests: the sensors it has, and MainActivity built as Android
 * builds it.
 */
public class Phone {
    public final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    public final ShadowSensorManager sensors = shadowOf(manager);

    public Phone(int... sensorTypes) throws ReflectiveOperationException {
        // CompassListener keeps the first activity's SensorManager, and Robolectric keeps statics
        // between tests
        java.lang.reflect.Field singleton = CompassListener.class.getDeclaredField("compassListener");
        singleton.setAccessible(true);
        singleton.set(null, null);
        for (int type : sensorTypes) sensors.addSensor(ShadowSensor.newInstance(type));
    }

    // setup: create, start, resume and visible
    public ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public void send(int sensorType, float... values) {
        // The event is built for the phone's default sensor of that type, which is the same sensor
        // the activity registered for.
        Sensor sensor = manager.getDefaultSensor(sensorType);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    public boolean listensTo(int sensorType) {
        // This checks the current singleton, the listener the activity registered, paired with the
        // default sensor of the type.
        return sensors.hasListener(CompassListener.getInstance(), manager.getDefaultSensor(sensorType));
    }
}
