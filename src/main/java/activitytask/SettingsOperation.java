/*
 * Creates and validates change-settings bundles that hold a string value and an int type alongside
 * the common version-code and operation-code keys.
 */
package activitytask;

import android.content.Context;
import android.os.Bundle;

import util.VersionUtils;

public class SettingsOperation implements ActivityTaskOperation {


    /**
     * value and type are stored as given. accepts only checks that their keys exist, not what they
     * contain.
     */
    public static Bundle buildSettingsBundle(Context ctx, String value, int type)
    {

        Bundle b = new Bundle();

        b.putInt("com.zenrotro.activitytask.extra.TYPE", type);
        b.putString("com.zenrotro.activitytask.extra.VALUE", value);
        b.putInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE", VersionUtils.getVersionCode(ctx));

        b.putInt("com.zenrotro.ativitytask.extra.OPERATION", OperationType.PERFORM_CHANGE_SETTINGS.ordinal());

        return b;
    }


    @Override
    public boolean accepts(Bundle bundle) {
        if (bundle == null)
            return false;

        if (!bundle.containsKey("com.zenrotro.activitytask.extra.VALUE") || !bundle.containsKey("com.zenrotro.activitytask.extra.TYPE"))
            return false;

        // The four keys from the builder meet this minimum, while a bundle holding only TYPE and
        // VALUE has two keys and is rejected.
        return bundle.keySet().size() >= 4;


    }

    @Override
    public OperationType getOperationType() {
        return OperationType.PERFORM_CHANGE_SETTINGS;
    }
}
