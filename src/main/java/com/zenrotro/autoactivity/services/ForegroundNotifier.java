/*
 * Wraps a Service as its Context and promotes that service to the foreground. The notification is
 * ongoing, has minimum priority, and is built from the resource ids in NotificationConfig. start
 * builds and posts the notification, and stopForeground removes it only if start actually promoted
 * the service. Both methods act only on Android 8.0 and later. start also does nothing when the
 * app is exempt from battery optimizations. The service is held through a weak reference, so once
 * it has been collected both methods do nothing.
 */
package com.zenrotro.autoactivity.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.ui.MainActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.lang.ref.WeakReference;

import notification.NotificationChannels;

public class ForegroundNotifier extends ContextWrapper {
    private NotificationConfig config;
    /**
     * Becomes true only after startForeground has been called, and it keeps stopForeground from
     * acting on a service that was never promoted.
     */
    private boolean foregroundStarted;
    private WeakReference<Service> serviceRef;

    public ForegroundNotifier(Service service, NotificationConfig config) {
        super(service);
        this.config = config;
        serviceRef = new WeakReference<>(service);
    }

    private void showForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // When the app is exempt from battery optimizations, no notification is posted and the
            // service is never promoted.
            if (pm.isIgnoringBatteryOptimizations(this.getPackageName()))
                return;
            NotificationChannels.ChannelSpec channelSpec = NotificationChannels.ChannelSpec.ONGOING;
            // On Android 8.0 and later, a notification needs its channel to exist before it is
            // posted.
            NotificationChannels.createChannel(this, channelSpec);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelSpec.getId())
                    .setSmallIcon(config.getIconRes())
                    .setContentTitle(config.getTitle(this))
                    .setContentText(config.getText(this))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(config.getText(this)))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE);
            // The two-argument getColor with a theme exists only from API 23, so older versions
            // use the deprecated overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setColor(getResources().getColor(R.color.colorAccent, null));
            } else
                //noinspection deprecation
                builder.setColor(getResources().getColor(R.color.colorAccent));

            // Any exception while building the tap intent is swallowed, and the notification is
            // then posted without a content intent.
            try {
                Intent resultIntent = new Intent(this, MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // The parent stack makes Back from MainActivity follow its declared parent chain.
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } catch (Exception ignored) {
            }

            final Service service = serviceRef.get();
            if (service != null) {
                // The id comes from the config; HelperService passes 1, which is separate from its
                // error notification id 2.
                service.startForeground(config.getId(), builder.build());
                foregroundStarted = true;
            }
        }
    }

    public void stopForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Service service = serviceRef.get();
            if (service != null && foregroundStarted) {
                // Passing true also removes the notification.
                service.stopForeground(true);
            }
        }
    }

    public void start() {
        showForeground();
    }

    /**
     * Holds only resource ids. The title and text are resolved against whichever context is passed
     * in when the notification is built.
     */
    protected static class NotificationConfig {
        private int notificationId;
        private int iconRes;
        private int titleRes;
        private int textRes;

        public NotificationConfig(int iconRes, int titleRes, int textRes, int notificationId) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.textRes = textRes;
            this.notificationId = notificationId;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getId() {
            return notificationId;
        }

        public String getText(Context context) {
            return context.getString(this.textRes);
        }

        public String getTitle(Context context) {
            return context.getString(this.titleRes);
        }
    }
}
