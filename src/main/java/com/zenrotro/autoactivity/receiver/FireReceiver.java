/*
 * Handles the plugin host's fire-setting broadcast. It scrubs the extras, checks the bundle with
 * the inherited router, and then reads an operation number from the bundle. Depending on that
 * number, it does one of three things. It can start HelperService to turn activity detection on or
 * off. It can store one of the two tuning preferences that HelperService and UpdateReceiver read.
 * Or it can return the current detection state to the host as the %atstatus variable. Any
 * exception thrown while starting the service is dropped.
 */
package com.zenrotro.autoactivity.receiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.services.HelperService;

import activitytask.ExtrasScrubber;
import activitytask.OperationType;

import permissions.PermissionHelper;

import plugin.PluginReceiver;

public final class FireReceiver extends PluginReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored before any extra is touched.
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
            return;
        // Scrubbing runs before the bundle is read, and again on the bundle itself before
        // validation.
        ExtrasScrubber.scrubIntent(intent);
        final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        ExtrasScrubber.scrubBundle(bundle);
        if (router.validate(context, bundle)) {
            // The stored int is used as an index into OperationType.values(), so the sender's
            // numbering must follow the enum's declaration order; for example, 0 picks the first
            // declared constant.
            OperationType operationType = OperationType.values()[bundle.getInt("com.zenrotro.ativitytask.extra.OPERATION")];
            switch (operationType) {
                case PERFORM_CHANGE_STATUS: {
                    boolean status = bundle.getBoolean("com.zenrotro.activitytask.extra.INT_STATUS");
                    // Only turning detection on, on Android 10 or later, needs the runtime
                    // ACTIVITY_RECOGNITION permission. If checkPermissions returns false, nothing
                    // is started. Turning detection off is never blocked.
                    if (status && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !PermissionHelper.checkPermissions(context, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                    R.string.tap_to_fix))
                        return;

                    // The service reads the status extra and either registers or removes activity
                    // updates.
                    Intent serviceIntent = HelperService.createDetectionIntent(context, status);
                    try {
                        PluginReceiver.startPluginService(context, serviceIntent);
                    } catch (Exception ignored) {
                    }
                    break;

                }
                case PERFORM_CHANGE_SETTINGS: {
                    // Type 0 sets the sampling period in seconds and type 1 sets the confidence
                    // threshold. Any other type changes nothing.
                    int type = bundle.getInt("com.zenrotro.activitytask.extra.TYPE");
                    String valueStr = bundle.getString("com.zenrotro.activitytask.extra.VALUE");
                    switch (type) {
                        case 0: {
                            int value;
                            try {
                                // A missing value is null, and Integer.parseInt(null) throws
                                // NumberFormatException, so a bundle without a value returns with
                                // nothing stored.
                                value = Integer.parseInt(valueStr);
                                // Accepts 10 to 600 inclusive. For example, "30" is stored as 30,
                                // and HelperService multiplies it by 1000 to get a 30000 ms update
                                // interval. "5" or "abc" leaves the old value in place.
                                if (value < 10 || value > 600)
                                    return;
                            } catch (NumberFormatException ignored) {
                                return;
                            }
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            preferences.edit()
                                    .putInt("bar_sample_period", value).apply();
                            // restart detection so the new sampling period takes effect
                            if (HelperService.isDetectionActive(context)) {
                                // Passing true re-requests updates with the period just stored.
                                // The check above means a period change never turns detection on
                                // by itself.
                                Intent serviceIntent = HelperService.createDetectionIntent(context, true);
                                try {
                                    PluginReceiver.startPluginService(context, serviceIntent);
                                } catch (Exception ignored) {
                                }
                            }
                            break;

                        }
                        case 1: {
                            int value;
                            try {
                                value = Integer.parseInt(valueStr);
                                // The range matches detection confidence percentages.
                                // UpdateReceiver drops any result below this value, so with 70 a
                                // 65% result is discarded.
                                if (value < 0 || value > 100)
                                    return;
                            } catch (NumberFormatException ignored) {
                                return;
                            }
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // No restart is needed, because UpdateReceiver reads this value on
                            // every result it receives.
                            preferences.edit()
                                    .putInt("bar_conf", value).apply();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case GET_CURRENT_STATUS: {
                    Bundle resultExtras = new Bundle();
                    boolean active = HelperService.isDetectionActive(context);
                    // The variable holds the text "true" or "false".
                    resultExtras.putString("%atstatus", Boolean.toString(active));
                    returnVariables(intent, resultExtras, true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public FireReceiver() {
        super(true);
    }
}
