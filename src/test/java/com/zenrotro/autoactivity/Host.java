/*
 * Plays the automation host and the device in tests. send delivers an ordered broadcast to one
 * receiver and collects its final result through a last receiver. fire and query build the host's
 * two broadcasts on top of send, and runServices plays the services the receivers started. Nothing
 * is delivered until the main looper is idled, which send and runServices do themselves.
 */
package com.zenrotro.autoactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.zenrotro.autoactivity.receiver.FireReceiver;
import com.zenrotro.autoactivity.receiver.QueryReceiver;
import com.zenrotro.autoactivity.services.HelperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests need of the automation host and the device. */
public final class Host {
    public static final String LOCALE = "com.twofortyfouram.locale.intent.";
    public static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";

    /** The answer to an ordered broadcast: its final result code and result extras. */
    public static final class Answer {
        public int code;
        public Bundle extras;
    }

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registers a package under the Play Services name with the shadow package manager.
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    public static Answer send(Intent intent, int initialCode) {
        final Answer answer = new Answer();
        // The final receiver runs after the targeted one and reads the result code and extras it
        // left; false keeps extras null when none were set.
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                answer.code = getResultCode();
                answer.extras = getResultExtras(false);
            }
        }, null, initialCode, null, null);
        // Idling runs the broadcast through before returning, so answer is already filled.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    public static Answer fire(Bundle bundle) {
        // Starts with result code 0, so a receiver that sets nothing answers 0, as ReceiversTest's
        // bad-bundle query expects.
        return send(new Intent(LOCALE + "action.FIRE_SETTING")
                .setComponent(new ComponentName(app(), FireReceiver.class))
                .putExtra(LOCALE + "extra.BUNDLE", bundle), 0);
    }

    public static Answer query(Bundle bundle, int capabilities) {
        // capabilities is sent as the host-capabilities bit mask that the condition's variable
        // support is read from.
        return send(new Intent(LOCALE + "action.QUERY_CONDITION")
                .setComponent(new ComponentName(app(), QueryReceiver.class))
                .putExtra(LOCALE + "extra.BUNDLE", bundle)
                .putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", capabilities), 0);
    }

    /** Runs the services that were started, as Android would; returns how many. */
    public static int runServices() {
        int count = 0;
        Intent service;
        // Every started service is run as HelperService, whatever its intent targets, one after
        // another until none are left.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(HelperService.class, service).create().handleIntent().destroy();
            ++count;
        }
        // Idles afterwards so that broadcasts sent by the services are delivered.
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }
}
