/*
 * Robolectric tests that drive MainActivity on a simulated Phone, feed it gravity, accelerometer
 * and magnetic readings, and then check the heading text and the turn of the compass image. The
 * heading is read straight from its TextView. The rotation is the target angle of the image's
 * current RotateAnimation, read by reflection. Tests that expect new text first sleep past the 300
 * ms throttle, because that throttle counts wall-clock time.
 */
package com.gardelin.free.compassdirection.Helpers;

import static android.hardware.Sensor.TYPE_ACCELEROMETER;
import static android.hardware.Sensor.TYPE_GRAVITY;
import static android.hardware.Sensor.TYPE_MAGNETIC_FIELD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.gardelin.free.compassdirection.MainActivity;
import com.gardelin.free.compassdirection.Phone;
import com.gardelin.free.compassdirection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CompassListenerTest {
    /**
     * A phone lying face up: all 9.81 m/s² of gravity lies along z.
     */
    private static final float[] FLAT = {0, 0, 9.81f};
    // the magnetic field on a flat phone whose top points east
    private static final float[] EAST = {-22, 0, -40};

    private static String heading(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.id_textCoordinate)).getText().toString();
    }

    private static float rotation(MainActivity activity) throws ReflectiveOperationException {
        // mToDegrees is private in RotateAnimation, so reflection is the way to get the angle the
        // image is turning to.
        Field toDegrees = RotateAnimation.class.getDeclaredField("mToDegrees");
        toDegrees.setAccessible(true);
        return toDegrees.getFloat(activity.getImgCompass().getAnimation());
    }

    @Test
    public void readingsTurnTheImageAndNameTheHeadingAtMostEvery300ms() throws Exception {
        Phone phone = new Phone(TYPE_GRAVITY, TYPE_MAGNETIC_FIELD);
        MainActivity activity = phone.start().get();
        Thread.sleep(350);
        // Thirty repeated pairs let any smoothing settle on the final angle before the checks.
        for (int i = 0; i < 30; i++) {
            phone.send(TYPE_GRAVITY, FLAT);
            phone.send(TYPE_MAGNETIC_FIELD, EAST);
        }
        assertEquals("90 - East", heading(activity));
        // The image turns opposite to the heading, so a heading of 90 degrees shows as a rotation
        // of -90.
        assertEquals(-90, rotation(activity), 0.5f);

        // the top now points north: the image turns at once, smoothed to a little of the way; the text waits
        phone.send(TYPE_MAGNETIC_FIELD, 0, 22, -40);
        assertEquals(-80, rotation(activity), 1);
        assertEquals("90 - East", heading(activity));
    }

    @Test
    public void eightSectorsOf45Degrees() throws Exception {
        MainActivity activity = new Phone(TYPE_GRAVITY, TYPE_MAGNETIC_FIELD).start().get();
        // The boundaries sit 22.5 degrees past each multiple of 45: 22.4 still reads North, 22.5
        // switches to East North, and 337.5 wraps back to North. The number shown is the degree
        // truncated, not rounded, so 359.9 gives 359.
        float[] degrees = {22.4f, 22.5f, 67.5f, 112.5f, 157.5f, 202.5f, 247.5f, 292.5f, 337.4f, 337.5f, 359.9f};
        String[] names = {"22 - North", "22 - East North", "67 - East", "112 - East South", "157 - South",
                "202 - West South", "247 - West", "292 - West North", "337 - West North", "337 - North",
                "359 - North"};
        for (int i = 0; i < degrees.length; i++) {
            CompassListener.getInstance().updateNameDirect(degrees[i]);
            assertEquals(names[i], heading(activity));
        }
    }

    @Test
    public void sensorsFollowTheScreenAndGravityIsPreferred() throws Exception {
        Phone phone = new Phone(TYPE_GRAVITY, TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD);
        ActivityController<MainActivity> controller = phone.start();
        assertTrue(phone.listensTo(TYPE_GRAVITY));
        assertFalse(phone.listensTo(TYPE_ACCELEROMETER));
        assertTrue(phone.listensTo(TYPE_MAGNETIC_FIELD));

        // Pausing and stopping must unregister every listener, so no sensor stays on while the
        // screen is away.
        controller.pause().stop();
        assertTrue(phone.sensors.getListeners().isEmpty());
    }

    @Test
    public void withoutGravityTheAccelerometerGivesTheHeading() throws Exception {
        // With no gravity sensor, the null registration refused by AndroidSensorManager is what
        // moves the listener to the accelerometer.
        Phone phone = new Phone(TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD);
        MainActivity activity = phone.start().get();
        assertTrue(phone.listensTo(TYPE_ACCELEROMETER));
        Thread.sleep(350);
        phone.send(TYPE_ACCELEROMETER, FLAT);
        phone.send(TYPE_MAGNETIC_FIELD, EAST);
        assertEquals("90 - East", heading(activity));
    }
}
