/*
 * Boots MainActivity on a simulated phone, feeds it gravity and magnetic readings taken from
 * system properties or from defaults, and prints the resulting heading text.
 */
package com.gardelin.free.compassdirection;

import android.hardware.Sensor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays the phone that Android would be. Run with {@code mvn -q test -Dtest=Start};
 * {@code -Dgravity=x,y,z} and {@code -Dmagnetic=x,y,z} give other readings. Prints the heading text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone(Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity activity = phone.start().get();
        // CompassListener updates the text at most every 300 ms of wall-clock time
        Thread.sleep(350);
        for (int i = 0; i < 3; i++) {
            phone.send(Sensor.TYPE_GRAVITY, reading("gravity", "0,0,9.81"));
            phone.send(Sensor.TYPE_MAGNETIC_FIELD, reading("magnetic", "-22,0,-40"));
        }
        System.out.println(((TextView) activity.findViewById(R.id.id_textCoordinate)).getText());
    }

    private static float[] reading(String property, String byDefault) {
        // Each property is split on commas, and every part is trimmed and parsed as a float; a
        // malformed part throws NumberFormatException and ends the run. The defaults describe a
        // flat phone whose top points east.
        String[] parts = System.getProperty(property, byDefault).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
        return values;
    }
}
