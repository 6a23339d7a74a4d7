/*
 * Scripted run of the whole app under Robolectric. It sets up the device state, opens MainActivity
 * and edits each plug-in screen to get its saved bundle. It then fires the action bundles through
 * FireReceiver and runs the services they start, sends one detected activity through the
 * PendingIntent that detection registered, and finally queries the condition. Steps depend on
 * earlier ones: firing needs the edited bundles, and the sensor step needs detection switched on.
 */
package com.zenrotro.autoactivity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zenrotro.autoactivity.receiver.UpdateReceiver;
import com.zenrotro.autoactivity.services.HelperService;
import com.zenrotro.autoactivity.ui.BarDialogPreference;
import com.zenrotro.autoactivity.ui.EditActivity;
import com.zenrotro.autoactivity.ui.EditConditionActivity;
import com.zenrotro.autoactivity.ui.FireChangeSettingsActivity;
import com.zenrotro.autoactivity.ui.FireGetStatus;
import com.zenrotro.autoactivity.ui.MainActivity;
import com.zenrotro.autoactivity.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/**
 * The app's start under Robolectric, which stands for Android. This class plays the automation
 * host and the phone's activity sensor: it opens the screens, fires the saved actions, sends one
 * detected activity and queries the condition, printing what the app answers. It is not a test:
 * run it with the README's start command (activity type and confidence as -Dactivity.type and
 * -Dactivity.confidence).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String LOCALE = Host.LOCALE;
    /**
     * Robolectric's application, shared by all steps; its shadow records the activities, services
     * and broadcasts that were started.
     */
    private final Application app = Host.app();

    @Test
    public void start() {
        // System properties override the defaults of walking at confidence 90, e.g.
        // -Dactivity.confidence=79 sends a lower value.
        int type = Integer.getInteger("activity.type", DetectedActivity.WALKING);
        int confidence = Integer.getInteger("activity.confidence", 90);

        // The device: Play Services installed, permissions granted, location on.
        Host.installPlayServices();
        // Both permissions are granted up front so that neither the screens nor the fire path stop
        // to ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        step("Main screen, opened from the launcher");
        // setup runs create, start and resume, as a launcher start would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        printSettings(main);
        // The first activity MainActivity asked to start during setup is only printed, not run.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("  then asks Android for: " + (next == null ? "nothing" : next.getAction()));

        step("Host edits \"change status\"");
        // Turning the switch on makes the saved bundle one that starts detection.
        Bundle statusOn = edit(EditActivity.class, LOCALE + "action.EDIT_SETTING",
                a -> ((Switch) a.findViewById(R.id.switch1)).setChecked(true));
        step("Host edits \"change settings\"");
        // Picks the spinner's first setting and enters 60 for it.
        Bundle settings = edit(FireChangeSettingsActivity.class, LOCALE + "action.EDIT_SETTING", a -> {
            ((Spinner) a.findViewById(R.id.spinnerSetting)).setSelection(0);
            ((EditText) a.findViewById(R.id.editText)).setText("60");
        });
        step("Host edits \"get status\"");
        // This screen needs no input, so the user step does nothing.
        Bundle getStatus = edit(FireGetStatus.class, LOCALE + "action.EDIT_SETTING", a -> { });
        step("Host edits the \"activity\" condition");
        // Checks row 3 in the activities list and row 5 in the ignoring list.
        Bundle condition = edit(EditConditionActivity.class, LOCALE + "action.EDIT_CONDITION", a -> {
            ((ListView) a.findViewById(R.id.listViewActivities)).setItemChecked(3, true);
            ((ListView) a.findViewById(R.id.listViewIgnoring)).setItemChecked(5, true);
        });

        step("Host fires \"change status\"");
        print(Host.fire(statusOn));
        // The fire only starts HelperService; running the pending services is what switches
        // detection on.
        Host.runServices();
        System.out.println("  detection active: " + HelperService.isDetectionActive(app));
        step("Host fires \"change settings\"");
        print(Host.fire(settings));
        Host.runServices();
        // -1 is printed when the key was never stored.
        System.out.println("  stored sample period: " + android.preference.PreferenceManager
                .getDefaultSharedPreferences(app).getInt("bar_sample_period", -1) + " s");
        step("Host fires \"get status\"");
        // No services are run after this fire; its answer is read from the broadcast result.
        print(Host.fire(getStatus));

        step("Device detects activity " + type + " with confidence " + confidence);
        // FLAG_NO_CREATE only looks up the PendingIntent that detection registered for
        // UpdateReceiver, and gives null if detection never made one.
        PendingIntent registered = PendingIntent.getBroadcast(app, 0, new Intent(app, UpdateReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        try {
            // Carries one DetectedActivity under the "result" extra, stamped with the current
            // wall-clock and elapsed times, as the sensor would.
            registered.send(app, 0, new Intent().putExtra("result", new ActivityRecognitionResult(
                    new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime())));
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Idling the main looper delivers the broadcast to UpdateReceiver and anything it sends
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        // Every broadcast sent so far is scanned; REQUEST_QUERY ones carry the screen name the
        // host should query.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ((LOCALE + "action.REQUEST_QUERY").equals(sent.getAction()))
                System.out.println("  app asks the host to query: " + sent.getStringExtra(LOCALE + "extra.ACTIVITY"));

        step("Host queries the condition");
        // The 4 bit is the one TaskerVariables.ConditionHost reads as accepting variables from a
        // condition.
        print(Host.query(condition, 4 | 16));
    }

    private static void step(String title) {
        System.out.println("== " + title);
    }

    private static void printSettings(MainActivity main) {
        SettingsFragment fragment = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); ++i) {
            Preference p = screen.getPreference(i);
            // Each preference is read as a two-state switch or else as a BarDialogPreference; any
            // other type would throw ClassCastException.
            Object value = p instanceof TwoStatePreference ? ((TwoStatePreference) p).isChecked()
                    : ((BarDialogPreference) p).getValue();
            System.out.println("  " + p.getTitle() + ": " + value);
        }
    }

    /** Opens an edit screen as the host does, lets the user act, leaves it and prints the answer. */
    private <A extends Activity> Bundle edit(Class<A> screen, String action, Consumer<A> user) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, new Intent(action)).setup();
        A activity = controller.get();
        // A screen that finishes during setup gets no user step and no second finish.
        if (!activity.isFinishing()) {
            user.accept(activity);
            activity.finish();
        }
        // The result intent is null when the screen set no result.
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("  result " + shadowOf(activity).getResultCode() + (result == null ? "" :
                ", blurb \"" + result.getStringExtra(LOCALE + "extra.BLURB") + "\""));
        Bundle bundle = result.getBundleExtra(LOCALE + "extra.BUNDLE");
        System.out.println("  bundle " + bundle);
        return bundle;
    }

    private static void print(Host.Answer answer) {
        // Prints null when the receivers left no result extras.
        System.out.println("  result code " + answer.code + ", variables "
                + (answer.extras == null ? null : answer.extras.getBundle(Host.VARIABLES)));
    }
}
