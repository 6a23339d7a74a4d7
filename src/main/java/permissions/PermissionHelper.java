/*
 * Checks run-time permissions in two ways. An activity instance asks for the missing ones
 * directly. The static check, for code with no activity at hand, posts a notification whose tap
 * opens MainActivity. Both share missing, and permissionsOf first trims the list for the running
 * Android version.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import notification.NotificationChannels;

public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** The permissions given, less those that this Android version does not ask for at run time. */
    public static String[] permissionsOf(String... permissions) {
        List<String> wanted = new ArrayList<>();
        for (String permission : permissions) {
            // The notification permission is kept only on Android 13 (TIRAMISU) and later, where
            // it is asked at run time; e.g. ACTIVITY_RECOGNITION and POST_NOTIFICATIONS on Android
            // 12 give only ACTIVITY_RECOGNITION.
            if (!Manifest.permission.POST_NOTIFICATIONS.equals(permission)
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                wanted.add(permission);
        }
        return wanted.toArray(new String[0]);
    }

    private static List<String> missing(Context context, String[] permissions) {
        // Keeps the given order; an empty input gives an empty list, which callers read as all
        // granted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing;
    }

    /**
     * True when all are granted; otherwise asks for the missing ones, and the activity's
     * onRequestPermissionsResult gets the answer.
     */
    public boolean ensurePermissions(String[] permissions, int requestCode) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty())
            return true;
        // Only the missing permissions are requested, under the caller's request code.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * True when all are granted; otherwise posts a notification with the message, whose tap opens
     * MainActivity to ask for them.
     */
    public static boolean checkPermissions(Context context, String[] permissions, int messageRes) {
        if (missing(context, permissions).isEmpty())
            return true;
        NotificationChannels.ChannelSpec channelSpec = NotificationChannels.ChannelSpec.PERM_CHANNEL;
        // The channel is created before posting, since on Android O and later a notification on a
        // missing channel is not shown.
        NotificationChannels.createChannel(context, channelSpec);
        // FLAG_IMMUTABLE is required on Android 12 and later; FLAG_UPDATE_CURRENT reuses any
        // existing intent with request code 0.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 is fixed, so repeated checks replace one notification rather than stacking;
        // auto-cancel removes it on tap.
        nm.notify(3, new NotificationCompat.Builder(context, channelSpec.getId())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(messageRes))
                .setContentIntent(tap)
                .build());
        return false;
    }
}
