/*
 * Registers the app's notification channels on Android O and later, with each channel's settings
 * described by a ChannelSpec constant. createChannel makes one channel only if it is absent, as
 * OperationRouter does before posting its error. createChannels walks every constant, creating
 * missing channels and refreshing the name and description of existing ones. Both return without
 * action below O or when no NotificationManager is available.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenrotro.autoactivity.R;

public class NotificationChannels {


    /**
     * Each constant describes one channel.
     */
    public enum ChannelSpec {
        /**
         * PERM_CHANNEL uses high importance and shows a badge, while ONGOING uses minimal
         * importance and shows none.
         */
        PERM_CHANNEL("permission_channel", R.string.perm_channel, R.string.perm_channel_desc, NotificationManager.IMPORTANCE_HIGH, true),
        ONGOING("ongoing_channel", R.string.ongoing_channel, R.string.ongoing_channel_desc, NotificationManager.IMPORTANCE_MIN, false);

        private String channelId;
        private int nameResId, descriptionResId, importance, lightColor;
        private boolean showBadge;
        private long[] vibrationPattern;

        /**
         * The constructor always stores light color 0 and a null vibration pattern, and
         * createChannel treats those values as leaving lights and vibration unconfigured.
         */
        ChannelSpec(String channelId, int nameResId, int descriptionResId, int importance, boolean showBadge) {
            this.channelId = channelId;
            this.nameResId = nameResId;
            this.descriptionResId = descriptionResId;
            this.importance = importance;
            this.showBadge = showBadge;
            this.lightColor = 0;
            this.vibrationPattern = null;
        }

        public int getLightColor() {
            return lightColor;
        }

        public String getDescription(Context ctx) {
            return ctx.getString(descriptionResId);
        }

        public String getId() {
            return channelId;
        }

        public String getName(Context ctx) {
            return ctx.getString(nameResId);
        }

        public int getImportance() {
            return importance;
        }

        public boolean getShowBadge() {
            return showBadge;
        }

        public long[] getVibrationPattern() {
            return vibrationPattern;
        }

    }

    public static void createChannel(Context ctx, ChannelSpec spec) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm == null)
                return;

            // An existing channel is left untouched here, so later edits to a spec's importance or
            // badge do not reach channels that were already created.
            NotificationChannel mainChannel = nm.getNotificationChannel(spec.getId());
            if (mainChannel == null)
            {
                mainChannel = new NotificationChannel(spec.getId(), spec.getName(ctx), spec.getImportance());
                mainChannel.setDescription(spec.getDescription(ctx));

                mainChannel.setShowBadge(spec.getShowBadge());

                if (spec.getVibrationPattern() != null) {
                    mainChannel.setVibrationPattern(spec.getVibrationPattern());
                    mainChannel.enableVibration(true);
                }

                // Zero means no light, which matches the value the constructor stores.
                if (spec.getLightColor() != 0) {
                    mainChannel.enableLights(true);
                    mainChannel.setLightColor(spec.getLightColor());
                }

                nm.createNotificationChannel(mainChannel);
            }

        }
    }

    public static void createChannels(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm == null)
                return;

            NotificationChannel mainChannel;


            // Unlike createChannel, this loop applies no vibration or light settings, even to new
            // channels.
            for (ChannelSpec spec : ChannelSpec.values()) {
                mainChannel = nm.getNotificationChannel(spec.getId());
                if (mainChannel == null)
                {
                    mainChannel = new NotificationChannel(spec.getId(), spec.getName(ctx), spec.getImportance());
                    mainChannel.setDescription(spec.getDescription(ctx));
                    mainChannel.setShowBadge(spec.getShowBadge());
                    nm.createNotificationChannel(mainChannel);
                } else {
                    mainChannel.setName(spec.getName(ctx));
                    mainChannel.setDescription(spec.getDescription(ctx));
                    nm.createNotificationChannel(mainChannel);
                }
            }
        }
    }

}
