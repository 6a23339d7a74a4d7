/*
 * Checks MainActivity's start-up sequence, its settings screen and HelperService's notifications
 * under Robolectric. Each launch builds a fresh MainActivity, while granted permissions, installed
 * Play Services, secure settings and default preferences carry over within a test. So
 * requirementsAreCheckedInTurn changes one of these at a time to reach each hurdle in order:
 * permissions, Play Services, location mode, then the battery-optimization request. The settings
 * tests reach preferences through the SettingsFragment's PreferenceScreen and click items by
 * position. The service and channel tests read state back from NotificationManager and the service
 * shadow.
 */
package com.zenrotro.autoactivity.ui;

import static com.zenrotro.autoactivity.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrotro.autoactivity.Host;
import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.services.HelperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import notification.NotificationChannels;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Both permissions are requested together in this order, since the first check compares the
     * whole array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS};

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes the mode into secure settings, and each later launch in the test sees it.
     */
    private static void setLocation(int mode) {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    /**
     * Expects the SettingsFragment in the R.id.settings container of the framework
     * FragmentManager.
     */
    private static PreferenceScreen settings(MainActivity main) {
        return ((SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings)).getPreferenceScreen();
    }

    @Test
    public void requirementsAreCheckedInTurn() {
        MainActivity main = launch();
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // While the permission request is unanswered, the launch goes no further, so no dialog is
        // showing yet.
        assertNull("nothing else until the permissions are answered", ShadowAlertDialog.getLatestAlertDialog());

        // Once the permissions are granted, the relaunch reaches the Play Services check. With the
        // package absent, the stub's error dialog shows.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        main = launch();
        assertTrue("Play Services missing", ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // After Host.installPlayServices the Play Services check passes, and location switched off
        // stops the launch at the location_err fragment.
        Host.installPlayServices();
        setLocation(Settings.Secure.LOCATION_MODE_OFF);
        main = launch();
        assertNotNull(main.getFragmentManager().findFragmentByTag("location_err"));

        // High accuracy passes the location check. That leaves the battery step, which starts the
        // system request for this app as a package: URI.
        setLocation(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        main = launch();
        Intent battery = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app().getPackageName(), battery.getDataString());
    }

    @Test
    public void switchStartsDetectionAndFollowsTheRefreshBroadcast() {
        Host.installPlayServices();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        MainActivity main = launch();
        SwitchPreference detection = (SwitchPreference) settings(main).findPreference("detection");
        assertFalse(detection.isChecked());

        // Position 0 on the preference screen is the detection switch.
        settings(main).onItemClick(null, null, 0, 0);
        // The click does not tick the switch itself. It turns on only once the one service the
        // click started has run and its refresh broadcast has arrived.
        assertFalse("shows what the service reports", detection.isChecked());
        assertEquals(1, Host.runServices());
        assertTrue(HelperService.isDetectionActive(app()));
        assertTrue("refreshed by the broadcast", detection.isChecked());
    }

    @Test
    public void barDialogEditsTheStoredValue() {
        // The stored period is seeded as 10 before launch, so the dialog opens showing it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("bar_sample_period", 10).apply();
        MainActivity main = launch();

        // Position 1 on the preference screen opens the bar dialog.
        settings(main).onItemClick(null, null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView value = dialog.findViewById(R.id.current_bar_value);
        assertEquals("10", value.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(50);
        // The text follows the bar as soon as it moves: progress 50 shows 60, so the displayed
        // value is not the raw progress.
        assertEquals("60", value.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work finish before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app()).getInt("bar_sample_period", 0));

        settings(main).onItemClick(null, null, 1, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(0);
        // Cancel throws away the move to progress 0, so the stored value stays 60.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app()).getInt("bar_sample_period", 0));
    }

    @Test
    public void serviceRunsInTheForegroundUnlessExempt() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<HelperService> service = Robolectric.buildService(HelperService.class).create();
        // Without the battery exemption, the service goes into the foreground with the running
        // text, on an ongoing channel of minimum importance.
        assertEquals(app().getString(R.string.running),
                shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));
        assertEquals(NotificationManager.IMPORTANCE_MIN, nm.getNotificationChannel("ongoing_channel").getImportance());
        service.destroy();

        // Once the package is exempt from battery optimization, a newly created service posts no
        // foreground notification.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app().getPackageName(), true);
        service = Robolectric.buildService(HelperService.class).create();
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void channelsAreCreatedAndRenamedInPlace() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannels.createChannels(app());
        assertEquals(app().getString(R.string.perm_channel), nm.getNotificationChannel("permission_channel").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("permission_channel").getImportance());

        // Renames the ongoing channel through the manager. createChannels must then restore the
        // resource name on the existing channel.
        android.app.NotificationChannel changed = nm.getNotificationChannel("ongoing_channel");
        changed.setName("old name");
        nm.createNotificationChannel(changed);
        NotificationChannels.createChannels(app());
        assertEquals(app().getString(R.string.ongoing_channel), nm.getNotificationChannel("ongoing_channel").getName());
    }
}
