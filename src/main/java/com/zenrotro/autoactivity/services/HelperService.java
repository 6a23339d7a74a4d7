/*
 * An IntentService that starts or stops Google activity-recognition updates on a worker thread.
 * The updates are delivered to UpdateReceiver through a PendingIntent. Callers build their intents
 * with createDetectionIntent, and onHandleIntent holds a wake lock, completes the plugin intent,
 * and calls setDetecting. The registered PendingIntent also serves as the on/off state:
 * isDetectionActive looks it up with FLAG_NO_CREATE, and both the stop path and a failed start
 * cancel it. A successful change broadcasts refreshAction locally and clears notifications, while
 * a failure posts error notification 2.
 */
package com.zenrotro.autoactivity.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.receiver.UpdateReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.TimeUnit;

import notification.NotificationChannels;

import plugin.PluginReceiver;

import tasks.TaskAwaiter;

public class HelperService extends IntentService {
    /**
     * Sent through LocalBroadcastManager after each successful start or stop, so in-app listeners
     * can refresh.
     */
    public static String refreshAction = "com.zenrotro.autoactivity.REFRESH";
    private static final String ACTION_DETECTION_PROCESS = "com.zenrotro.autoactivity.services.action.DETECTION_PROCESS";
    private static final String EXTRA_STATUS = "com.zenrotro.autoactivity.services.extra.STATUS";
    /**
     * Created with this service before onCreate runs. It uses its base context only in start,
     * which is called from onCreate.
     */
    private final ForegroundNotifier foregroundHelper = new ForegroundNotifier(this, new ForegroundNotifier.NotificationConfig(
            R.drawable.ic_notify, R.string.app_name, R.string.running, 1));
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;

    public HelperService() {
        super("HelperService");
    }

    private void setDetecting(boolean status) {
        // If Play services is unavailable, the system error notification is shown and detection is
        // left as it was.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            apiAvailability.showErrorNotification(this, result);
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds become milliseconds. The default 40 gives 40000 ms, and the maximum accepted
        // value of 600 gives 600000 ms.
        int period = sharedPreferences.getInt("bar_sample_period", 40) * 1000;

        PendingIntent pendingIntent;
        Intent intent = new Intent(this, UpdateReceiver.class);

        try {
            if (status) {
                // Request code 0 and the same UpdateReceiver intent are used in isDetectionActive
                // and in the stop branch, so all three refer to one PendingIntent. On Android 12
                // and later it is made mutable because Play services fills the result into it.
                pendingIntent = PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                // Waits at most 30 seconds. Exceptions in either branch fall to the catch, which
                // shows the branch's error notification.
                if (TaskAwaiter.await(ActivityRecognition.getClient(this).requestActivityUpdates(period, pendingIntent), 30L, TimeUnit.SECONDS).isSuccessful()) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(HelperService.refreshAction));
                    // Clears error notifications left by earlier failed attempts.
                    notificationManager.cancelAll();
                } else {
                    // Nothing was registered, so isDetectionActive must not find the intent.
                    pendingIntent.cancel();
                    showErrorNotification(getString(R.string.start_error));
                }
            } else {
                // FLAG_NO_CREATE returns null when nothing is registered, so stopping detection
                // that is already stopped returns silently.
                pendingIntent = PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent == null)
                    return;
                if (TaskAwaiter.await(ActivityRecognition.getClient(this).removeActivityUpdates(pendingIntent), 30L, TimeUnit.SECONDS).isSuccessful()) {
                    // Cancelling after removal makes isDetectionActive report false from now on.
                    pendingIntent.cancel();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(HelperService.refreshAction));
                    notificationManager.cancelAll();
                } else {
                    // The PendingIntent is not cancelled here, so detection is still reported as
                    // active after a failed stop.
                    showErrorNotification(getString(R.string.stop_error));
                }
            }
        } catch (Exception e) {
            showErrorNotification(getString(status ? R.string.start_error : R.string.stop_error));
        }
    }

    /**
     * Only looks up the PendingIntent and never creates one, so calling it changes no state.
     */
    public static boolean isDetectionActive(Context context) {
        // detection is running while the update broadcast is registered
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                new Intent(context, UpdateReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_NO_CREATE);
        return (pending != null);
    }

    private void showErrorNotification(String message) {
        NotificationChannels.ChannelSpec channelSpec = NotificationChannels.ChannelSpec.PERM_CHANNEL;
        NotificationChannels.createChannel(this, channelSpec);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelSpec.getId())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notify)
                .setColor(Color.RED)
                .setContentTitle(getResources().getString(R.string.title_error))
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(message))
                .setContentText(message);
        // The fixed id 2 means each new error replaces the previous one, and nothing is posted
        // while notifications are disabled.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            notificationManager.notify(2, builder.build());
        }
    }

    public static Intent createDetectionIntent(Context context, boolean status) {
        Intent intent = new Intent(context, HelperService.class);
        intent.setAction(ACTION_DETECTION_PROCESS);
        intent.putExtra(EXTRA_STATUS, status);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        foregroundHelper.start();
        // setDetecting depends on this field, which is safe because onHandleIntent runs only after
        // onCreate.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ActivityTask:HelperService");
        // Without reference counting, a single release in onHandleIntent frees the lock however
        // many times it was acquired.
        wakeLock.setReferenceCounted(false);

        // With redelivery on, if the process is killed mid-intent, the system delivers the intent
        // again.
        setIntentRedelivery(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification if onCreate posted one.
        foregroundHelper.stopForeground();
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Keeps the CPU awake during the Play services call, which can wait up to 30 seconds.
        wakeLock.acquire();
        try {
            if (intent != null) {
                final String action = intent.getAction();
                // Runs for every non-null intent before the action is checked, whatever the action
                // is.
                PluginReceiver.completePluginIntent(intent);
                if (ACTION_DETECTION_PROCESS.equals(action)) {
                    // A missing status extra defaults to true, which means start detection.
                    boolean status = intent.getBooleanExtra(EXTRA_STATUS, true);
                    setDetecting(status);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs even when an exception was swallowed, so the lock is never left held.
            wakeLock.release();
        }
    }
}
