/*
 * Robolectric tests of MainActivity's screen, dialogs and launch counting, each run on a Phone
 * with chosen sensors. The counter is count_Open in the SETTING_APP preferences: start seeds it
 * before launch and countOpen reads it back. Dialog checks take the latest AlertDialog and match
 * its message. click idles the main looper so that button handlers have run before the asserts.
 * Launched intents are taken from the application's started-activity queue.
 */
package com.gardelin.free.compassdirection;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.hardware.Sensor.TYPE_GRAVITY;
import static android.hardware.Sensor.TYPE_MAGNETIC_FIELD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences settings() {
        // This is the file the app keeps its count in, so values written here are the ones
        // MainActivity reads when it starts.
        return app.getSharedPreferences("SETTING_APP", Context.MODE_PRIVATE);
    }

    private int countOpen() {
        return settings().getInt("count_Open", 0);
    }

    // a phone with a compass, on the start after `count` counted ones
    private ActivityController<MainActivity> start(int count) throws Exception {
        // commit rather than apply, so the write has finished before the activity is built and
        // reads it.
        settings().edit().putInt("count_Open", count).commit();
        return new Phone(TYPE_GRAVITY, TYPE_MAGNETIC_FIELD).start();
    }

    private AlertDialog shown(int message) {
        // When nothing was shown this is null, so the cast and isShowing throw instead of failing
        // an assert.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work to the main thread, and idling the looper runs that work
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent opened() {
        // Each call takes the next started intent off the queue, so asking again with no new
        // launch gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheCompassScreenAndLoadsTheBanner() throws Exception {
        MainActivity activity = start(0).get();
        View box = activity.findViewById(R.id.box_imageCompass);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The expected layout is a square box as wide as the screen less 50 px, set 10 dp below
        // the heading text, with density turning those dp into pixels.
        assertEquals(size.x - 50, params.width);
        assertEquals(size.x - 50, params.height);
        assertEquals((int) (10 * activity.getResources().getDisplayMetrics().density), params.topMargin);
        assertEquals(R.id.id_textCoordinate, params.getRules()[RelativeLayout.BELOW]);
        assertSame(box, activity.getImgCompass().getParent());
        assertTrue(activity.findViewById(R.id.id_textCoordinate).isShown());
        assertTrue(activity.findViewById(R.id.id_infoBtn).isShown());
        assertTrue(activity.findViewById(R.id.id_storeBtn).isShown());
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertTrue(banner.isLoading());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void infoShowsHowToUseAndOkClosesIt() throws Exception {
        start(0).get().findViewById(R.id.id_infoBtn).performClick();
        AlertDialog dialog = shown(R.string.text_info);
        click(dialog, BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storeOkOpensTheDeveloperPageAndCancelOnlyCloses() throws Exception {
        View store = start(0).get().findViewById(R.id.id_storeBtn);
        store.performClick();
        AlertDialog dialog = shown(R.string.ques_visit_store);
        click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(opened());

        store.performClick();
        click(shown(R.string.ques_visit_store), BUTTON_POSITIVE);
        Intent intent = opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=1234567890123456789", intent.getDataString());
    }

    @Test
    public void withoutMagneticSensorTheAppSaysSoAndItsButtonStores13AndExits() throws Exception {
        new Phone(TYPE_GRAVITY).start();
        AlertDialog dialog = shown(R.string.notify_device_not_support);
        // This security manager lets every permission check pass but turns System.exit into a
        // SecurityException that carries the status. The exception comes back out through
        // performClick, so the test survives the app's exit and can read the code.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(dialog, BUTTON_POSITIVE);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally stops checkExit from throwing in later tests that
            // run in the same JVM.
            System.setSecurityManager(null);
        }
        // The no-compass button stores 13, the value at which starts stop being counted and
        // prompted.
        assertEquals(13, countOpen());
    }

    @Test
    public void withoutGravityNorAccelerometerTheAppSaysSo() throws Exception {
        new Phone(TYPE_MAGNETIC_FIELD).start();
        shown(R.string.notify_device_not_support);
    }

    @Test
    public void thirteenthStartAsksForARatingAndOkOpensTheMarket() throws Exception {
        start(12);
        click(shown(R.string.vote_app), BUTTON_POSITIVE);
        // After OK the counter holds 13, so the prompt does not come back.
        assertEquals(13, countOpen());
        assertEquals("market://details?id=com.gardelin.free.compassdirection", opened().getDataString());
    }

    @Test
    public void ratingOkOpensTheWebStoreWhenNothingHandlesMarket() throws Exception {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.gardelin.free.compassdirection");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // The browser entry makes only the web URI resolvable, and checkActivities makes
        // startActivity throw for intents that nothing handles. The market intent therefore fails,
        // and the web one is the intent that gets recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        start(12);
        click(shown(R.string.vote_app), BUTTON_POSITIVE);
        assertEquals(web, opened().getData());
    }

    @Test
    public void startsCountUpToThePromptCancelStartsOverAnd13StopsCounting() throws Exception {
        // From 11, each start adds one: this first start stores 12 and shows no dialog, and the
        // restart below reaches the prompt.
        ActivityController<MainActivity> controller = start(11);
        assertEquals(12, countOpen());
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().stop().start();
        click(shown(R.string.vote_app), BUTTON_NEGATIVE);
        // Cancel resets the counter to 0, so counting begins again from zero.
        assertEquals(0, countOpen());

        settings().edit().putInt("count_Open", 13).commit();
        controller.stop().start();
        assertEquals(13, countOpen());
        // The single dialog is the earlier rating prompt; with 13 stored, the restart neither
        // counts nor shows another.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
