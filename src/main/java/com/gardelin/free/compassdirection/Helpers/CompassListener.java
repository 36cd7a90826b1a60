/*
 * Turns gravity (or accelerometer) and magnetic-field readings into a compass heading that rotates
 * the activity's compass image and, at most once per 300 ms, updates its direction label.
 * MainActivity calls init before getInstance, then calls start and stop from its lifecycle. Sensor
 * callbacks smooth each reading with lowPassFilter, derive the heading in onSensorChanged and pass
 * it to rotationCompass, which calls back into the activity. The single instance and the activity
 * reference are static and shared by these calls.
 */
package com.gardelin.free.compassdirection.Helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.gardelin.free.compassdirection.MainActivity;

import java.util.Calendar;

/**
* @uses lang nghe su thay doi ve la ban
 *          khi thay do se thao tcs thay doi hinh
 *          va ten pham vi
* */

public class CompassListener implements SensorEventListener {
    // scrEventListener Compas
    private static CompassListener compassListener;
    /**
     * Replaced on every init call, while the single instance and its sensors are created only on
     * the first call, from the activity passed then.
     */
    private static MainActivity mActivity;

    //scrEvent
    private SensorManager mSensorManager;
    private Sensor gSensor;
    private Sensor aSensor;
    private Sensor mSensor;
    private boolean checkSensor = false;
    /**
     * Smoothed sensor vectors that start as zeros; each reading is blended into them in place
     * rather than replacing them.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];

    /**
     * Latest heading in degrees, kept in the range 0 up to but not including 360.
     */
    private float degree = 0f;
    /**
     * Rotation the image was last animated to, the negative of a heading, used as the start angle
     * of the next animation.
     */
    private float currentDegree = 0f;
    /**
     * Time of the last label update in milliseconds; it starts at construction, so the first label
     * appears only once more than 300 ms have passed.
     */
    private long ctime = 0l;


    private CompassListener() {
        // Reads mActivity, so init must set it before this constructor runs.
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        gSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ctime = Calendar.getInstance().getTimeInMillis();
    }

    //trong oncreate
    public static void init(MainActivity mAct) {
        mActivity = mAct;
        if (compassListener == null)
            CompassListener.compassListener = new CompassListener();
    }

    //  class build
    public static CompassListener getInstance() {
        return CompassListener.compassListener;
    }


    // start
    public void start() {
        // registerListener reports whether the gravity sensor could be enabled; when it could, the
        // accelerometer is dropped again so only one source feeds mGravity.
        checkSensor = mSensorManager.registerListener(this, gSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, aSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_GAME);
        if (checkSensor) {
            mSensorManager.unregisterListener(this, aSensor);
        }
    }

    //stop
    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    // fun rotate compass
    public void rotationCompass() {
        long ntime = Calendar.getInstance().getTimeInMillis();
        //get pham vi moi 300ms
        if ((ntime - ctime) > 300) {
            updateNameDirect(degree);
            ctime = ntime;
        }
        //animation rotate
        Animation an = new RotateAnimation(currentDegree, -degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // how long the animation will take place
        currentDegree = -degree;
        // Each successful sensor event starts a new 300 ms rotation about the image centre, from
        // the last target to the negated heading, so the image turns against the device; the
        // duration matches the label throttle.
        an.setDuration(300);
        // set the animation after the end of the reservation status
        an.setRepeatCount(0);
        // Keeps the image at the end angle instead of snapping back once the animation finishes.
        an.setFillAfter(true);
        // Start the animation
        mActivity.getImgCompass().startAnimation(an);
    }


    // rotate
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = lowPassFilter(event.values, mGeomagnetic);
                break;
            case Sensor.TYPE_GRAVITY:
                mGravity = lowPassFilter(event.values, mGravity);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = lowPassFilter(event.values, mGravity);
                break;
            default:
                return;
        }
        float r[] = new float[9];
        float[] i = new float[9];
        // getRotationMatrix returns false when the gravity vector is too weak or nearly parallel
        // to the field vector, as with the zero-filled starting arrays; such events update the
        // filters but not the heading.
        boolean success = SensorManager.getRotationMatrix(r, i, mGravity,
                mGeomagnetic);
        if (success) {
            float orientation[] = new float[3];
            SensorManager.getOrientation(r, orientation);
            float azimut = orientation[0]; // orientation
            degree = (float) Math.toDegrees(azimut);
            // The azimuth converts to the range -180 to 180 degrees; e.g. -90 becomes 270, and 0
            // becomes 360, which the modulo maps back to 0.
            if (degree <= 0) degree += 360;
            degree = degree % 360;
            rotationCompass();
        }
    }

    // !important anim noise
    public float[] lowPassFilter(float[] input, float[] output) {
        // With no previous values the raw input array itself is returned, and later calls then
        // filter it in place.
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            // Moves each value 15% of the way toward the new reading, e.g. old 0 and input 10 give
            // 1.5, then 2.775 on a second identical reading, damping jitter in the heading.
            output[i] = output[i] + 0.15f * (input[i] - output[i]);
        }
        return output;
    }

    // update
    public void updateNameDirect(float degree) {
        // Eight 45-degree sectors centred on the compass points, with the first test wrapping
        // around 0; e.g. 30.7 is shown as "30 - East North" because the int cast truncates.
        if (degree >= 337.5f || (degree < 22.5f))
            mActivity.setNameDirect((int) degree + " - North");
        else if (degree >= 22.5f && degree < 67.5f)
            mActivity.setNameDirect((int) degree + " - East North");
        else if (degree >= 67.5f && degree < 112.5f)
            mActivity.setNameDirect((int) degree + " - East");
        else if (degree >= 112.5f && degree < 157.5f)
            mActivity.setNameDirect((int) degree + " - East South");
        else if (degree >= 157.5f && degree < 202.5f)
            mActivity.setNameDirect((int) degree + " - South");
        else if (degree >= 202.5f && degree < 247.5f)
            mActivity.setNameDirect((int) degree + " - West South");
        else if (degree >= 247.5f && degree < 292.5f)
            mActivity.setNameDirect((int) degree + " - West");
        else
            mActivity.setNameDirect((int) degree + " - West North");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // kiem tra co ho tro la ban khong
    public boolean hasSensor() {
        // A heading needs the magnetic sensor plus either gravity source.
        return ((aSensor != null) || (gSensor != null)) && (mSensor != null);
    }


}
