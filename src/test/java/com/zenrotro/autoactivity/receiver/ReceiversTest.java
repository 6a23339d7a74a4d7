/*
 * Robolectric tests of the receivers and HelperService, driven through Host. Each test fires or
 * queries bundles built by the operation classes, runs the started services, and checks stored
 * preferences, notifications, refresh broadcasts and result codes. The @Before method installs the
 * Play Services package, grants activity recognition and counts every refresh broadcast sent
 * locally.
 */
package com.zenrotro.autoactivity.receiver;

import static com.zenrotro.autoactivity.Host.app;
import static com.zenrotro.autoactivity.Host.fire;
import static com.zenrotro.autoactivity.Host.query;
import static com.zenrotro.autoactivity.Host.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zenrotro.autoactivity.Host;
import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.services.HelperService;
import com.zenrotro.autoactivity.ui.EditConditionActivity;
import com.zenrotro.autoactivity.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import activitytask.CurrentStatusOperation;
import activitytask.ExtrasScrubber;
import activitytask.OperationRouter;
import activitytask.QueryActivityOperation;
import activitytask.SettingsOperation;
import activitytask.StatusOperation;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context app = app();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Incremented once per refresh broadcast; tests compare it after each detection change.
     */
    private int refreshes;

    @Before
    public void device() {
        Host.installPlayServices();
        shadowOf(app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ++refreshes;
            }
        }, new IntentFilter(HelperService.refreshAction));
    }

    private void setDetection(boolean on) {
        // Fires the status bundle, then runs the started service, which is what turns detection on
        // or off.
        fire(StatusOperation.buildStatusBundle(app, on));
        runServices();
    }

    /** The device sends a detected activity through what detection registered. */
    private void detect(int type, int confidence) throws Exception {
        // Works only after detection is on, since FLAG_NO_CREATE finds only the PendingIntent that
        // detection registered.
        PendingIntent registered = PendingIntent.getBroadcast(app, 0, new Intent(app, UpdateReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // Both times are 0; the tests check only the type and confidence that arrive.
        registered.send(app, 0, new Intent().putExtra("result",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), 0, 0)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** REQUEST_QUERY broadcasts naming the condition screen. */
    private int queryRequests() {
        int count = 0;
        // Counts every broadcast since the test began, so the value grows from one call to the
        // next.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ((Host.LOCALE + "action.REQUEST_QUERY").equals(sent.getAction())
                    && EditConditionActivity.class.getName().equals(sent.getStringExtra(Host.LOCALE + "extra.ACTIVITY")))
                ++count;
        }
        return count;
    }

    private static String text(Notification n) {
        // Throws NullPointerException when the notification has no text.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void changeStatusStartsAndStopsDetection() {
        fire(StatusOperation.buildStatusBundle(app, true));
        // Exactly one service start shows the fire went through, and one refresh shows detection
        // changed.
        assertEquals(1, runServices());
        assertTrue(HelperService.isDetectionActive(app));
        assertEquals(1, refreshes);

        setDetection(false);
        assertFalse(HelperService.isDetectionActive(app));
        assertEquals(2, refreshes);
    }

    @Test
    public void changeStatusWithoutPermissionAsksToFixAndStartsNothing() {
        // With the permission denied, the fire path posts notification 3, the one
        // PermissionHelper.checkPermissions posts, instead of starting a service.
        shadowOf(app()).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        fire(StatusOperation.buildStatusBundle(app, true));

        assertEquals(0, runServices());
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals(app.getString(R.string.tap_to_fix), text(n));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void detectionShowsErrorsFromPlayServices() {
        // The permission is withdrawn after the fire, so Play Services refuses the request.
        fire(StatusOperation.buildStatusBundle(app, true));
        shadowOf(app()).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        runServices();
        assertFalse(HelperService.isDetectionActive(app));
        assertEquals(app.getString(R.string.start_error), text(shadowOf(nm).getNotification(2)));

        shadowOf(app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Without the Play Services package detection stays off, and a notification with id 1
        // appears under that package's name.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        setDetection(true);
        assertFalse(HelperService.isDetectionActive(app));
        assertNotNull(shadowOf(nm).getNotification("com.google.android.gms", 1));
    }

    @Test
    public void changeSettingsStoresValuesInRangeAndRestartsRunningDetection() {
        fire(SettingsOperation.buildSettingsBundle(app, "120", 0));
        assertEquals(120, prefs.getInt("bar_sample_period", 0));
        assertEquals("no restart while detection is off", 0, runServices());
        // 9 and 601 lie outside the accepted range, "abc" is not a number and "%period" is a
        // variable name; none of them changes the stored 120.
        for (String bad : Arrays.asList("9", "601", "abc", "%period"))
            fire(SettingsOperation.buildSettingsBundle(app, bad, 0));
        assertEquals(120, prefs.getInt("bar_sample_period", 0));

        // Type 1 writes bar_conf: 0 is accepted while 101 is rejected, leaving 0.
        fire(SettingsOperation.buildSettingsBundle(app, "0", 1));
        fire(SettingsOperation.buildSettingsBundle(app, "101", 1));
        assertEquals(0, prefs.getInt("bar_conf", -1));

        setDetection(true);
        fire(SettingsOperation.buildSettingsBundle(app, "60", 0));
        // While detection runs, a new sample period starts a service whose STATUS extra is true,
        // restarting detection.
        Intent restart = shadowOf(app()).getNextStartedService();
        assertTrue(restart.getBooleanExtra("com.zenrotro.autoactivity.services.extra.STATUS", false));
    }

    @Test
    public void getStatusAnswersTheVariable() {
        Host.Answer answer = fire(CurrentStatusOperation.buildCurrentStatusBundle());
        // -1 is the code returnVariables sets for an OK answer.
        assertEquals(-1, answer.code);
        assertEquals("false", answer.extras.getBundle(Host.VARIABLES).getString("%atstatus"));

        setDetection(true);
        assertEquals("true", fire(CurrentStatusOperation.buildCurrentStatusBundle())
                .extras.getBundle(Host.VARIABLES).getString("%atstatus"));
    }

    @Test
    public void queryMatchesIgnoresAndFails() throws Exception {
        // The condition lists "7" as a wanted activity and "3" as ignored; host capability 4 lets
        // variables come back.
        Bundle condition = QueryActivityOperation.buildQueryBundle(app,
                new ArrayList<>(Arrays.asList("7")), new ArrayList<>(Arrays.asList("3")));
        // 17 answers while detection is off, and also before anything is detected.
        assertEquals("detection off", 17, query(condition, 4).code);

        setDetection(true);
        assertEquals("nothing detected yet", 17, query(condition, 4).code);

        detect(DetectedActivity.WALKING, 90);
        Host.Answer match = query(condition, 4);
        // Walking matches with 16 and reports the activity name and the confidence as text
        // variables.
        assertEquals(16, match.code);
        Bundle vars = match.extras.getBundle(Host.VARIABLES);
        assertEquals("Walking", vars.getString("%atactivity"));
        assertEquals("90", vars.getString("%atconf"));
        // With capability 0 the host gets no result extras at all.
        assertNull("host without variables", query(condition, 0).extras);

        detect(DetectedActivity.STILL, 90);
        // Still is in the ignoring list and gives 18; running, in neither list, gives 17.
        assertEquals(18, query(condition, 4).code);
        detect(DetectedActivity.RUNNING, 90);
        assertEquals(17, query(condition, 4).code);

        condition.remove("com.zenrotro.activitytask.extra.IGNORING");
        // Without the ignoring key the bundle fails validation, so the receiver leaves the initial
        // code 0.
        assertEquals("bad bundle: no answer", 0, query(condition, 4).code);
    }

    @Test
    public void updateStoresActivitiesAtTheThresholdAndAsksForAQuery() throws Exception {
        setDetection(true);
        SharedPreferences last = app.getSharedPreferences("autoactivity", Context.MODE_PRIVATE);

        // At 79 nothing is stored under "activity" and no query is requested; 80 is enough for
        // both.
        detect(DetectedActivity.RUNNING, 79);
        assertEquals(-1, last.getInt("activity", -1));
        assertEquals(0, queryRequests());

        detect(DetectedActivity.RUNNING, 80);
        assertEquals(DetectedActivity.RUNNING, last.getInt("activity", -1));
        assertEquals(80, last.getInt("confidence", -1));
        assertEquals(1, queryRequests());
    }

    @Test
    public void routerChecksBundles() {
        // true builds the router for the action operations and false the one for the query
        // operation; each rejects the other's bundles.
        OperationRouter full = new OperationRouter(true);
        OperationRouter query = new OperationRouter(false);
        Bundle status = StatusOperation.buildStatusBundle(app, true);
        Bundle condition = QueryActivityOperation.buildQueryBundle(app, new ArrayList<>(), new ArrayList<>());
        assertTrue(full.validate(app, status));
        assertTrue(query.validate(app, condition));
        assertFalse("query bundle on the full router", full.validate(app, condition));
        assertFalse("status bundle on the query router", query.validate(app, status));

        Bundle b = new Bundle(status);
        // An int that names no known operation, a string where an int is wanted, and a string
        // version each fail validation without posting notice 2.
        b.putInt("com.zenrotro.ativitytask.extra.OPERATION", 9);
        assertFalse("unknown operation", full.validate(app, b));
        b.putString("com.zenrotro.ativitytask.extra.OPERATION", "0");
        assertFalse("operation not an int", full.validate(app, b));
        b.putString("com.zenrotro.activitytask.extra.INT_VERSION_CODE", "35");
        assertFalse("version not an int", full.validate(app, b));
        assertNull(shadowOf(nm).getNotification(2));

        b = new Bundle(status);
        b.remove("com.zenrotro.ativitytask.extra.OPERATION");
        // With no operation key, version 15 fails without a notice, while a bundle with neither
        // key fails and posts the old_plugin_data notice.
        b.putInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE", 15);
        assertFalse(full.validate(app, b));
        assertNull("no notice for early versions", shadowOf(nm).getNotification(2));
        b.remove("com.zenrotro.activitytask.extra.INT_VERSION_CODE");
        assertFalse(full.validate(app, b));
        assertEquals(app.getString(R.string.old_plugin_data), text(shadowOf(nm).getNotification(2)));
    }

    /** A Parcelable that cannot be read back, as from a class this app does not know. */
    public static final class Unreadable implements Parcelable {
        /**
         * Reading a value back from a parcel always fails here, as it would for an unknown class.
         */
        public static final Creator<Unreadable> CREATOR = new Creator<Unreadable>() {
            @Override
            public Unreadable createFromParcel(Parcel source) {
                // Thrown on every read, so Bundle.get on the unparcelled value throws.
                throw new IllegalStateException("unknown class");
            }

            @Override
            public Unreadable[] newArray(int size) {
                return new Unreadable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes no fields; reading stops in createFromParcel anyway.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Test
    public void unreadableExtrasAreDropped() {
        Bundle sent = StatusOperation.buildStatusBundle(app, true);
        sent.putParcelable("bad", new Unreadable());
        // Round trip through a Parcel, so the received bundle keeps its values unread until first
        // accessed, as one from another process does.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The scrub drops only "bad"; the status keys survive and still validate.
        assertTrue(ExtrasScrubber.scrubBundle(received));
        assertFalse(received.containsKey("bad"));
        assertTrue(new OperationRouter(true).validate(app, received));
    }
}
