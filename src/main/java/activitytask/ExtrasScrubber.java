/*
 * Reads every extra of an incoming intent or bundle once, so that a value that fails to unparcel
 * throws here rather than later in the receiver. scrubIntent drops all extras when the bundle
 * itself cannot be read, and otherwise writes back what scrubBundle kept.
 */
package activitytask;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Drops extras that cannot be read, such as a Parcelable of a class this app does not know, so
 * that a bad sender cannot crash a receiver.
 */
public final class ExtrasScrubber {
    private ExtrasScrubber() {
    }

    public static void scrubIntent(Intent intent) {
        if (intent == null)
            return;
        Bundle extras;
        try {
            extras = intent.getExtras();
        } catch (RuntimeException e) {
            intent.replaceExtras((Bundle) null);
            return;
        }
        if (extras != null && scrubBundle(extras))
            intent.replaceExtras(extras);
    }

    /** Returns true when something was dropped. */
    public static boolean scrubBundle(Bundle bundle) {
        if (bundle == null)
            return false;
        boolean dropped = false;
        try {
            // Iterates over a copy of the keys because entries are removed inside the loop.
            for (String key : new ArrayList<>(bundle.keySet())) {
                try {
                    bundle.get(key);
                } catch (RuntimeException e) {
                    bundle.remove(key);
                    dropped = true;
                }
            }
        } catch (RuntimeException e) {
            // Reached when listing the keys itself throws; no single key can be singled out then,
            // so every entry goes.
            bundle.clear();
            dropped = true;
        }
        return dropped;
    }
}
