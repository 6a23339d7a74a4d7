// Stand-in for Google Play Services (not the real library): Play Services counts as available
// when the device has its package installed; errors show as a plain dialog or notification.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static final String CHANNEL_ID = "play_services_stand_in";

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Only checks that the package is installed. Play Services also checks its version and whether
     * it is enabled, and can return other codes.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    private static String message(int errorCode) {
        return "Google Play services is not available (error " + errorCode + ").";
    }

    /**
     * Always shows a plain dialog, ignores requestCode and returns true, whereas Play Services
     * returns false for errors the user cannot resolve.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
                                           DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message(errorCode))
                .setOnCancelListener(cancelListener)
                .show();
        return true;
    }

    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Google Play services",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        nm.notify(GOOGLE_PLAY_SERVICES_PACKAGE, errorCode, builder
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Google Play services")
                .setContentText(message(errorCode))
                .build());
    }
}
