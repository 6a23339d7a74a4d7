/*
 * Creates and validates change-status bundles that carry one flag under the INT_STATUS key plus
 * the common version-code and operation-code keys.
 */
package activitytask;

import android.content.Context;
import android.os.Bundle;

import util.VersionUtils;

public class StatusOperation implements ActivityTaskOperation {


    /**
     * status is the only payload, and the version code is read from ctx through VersionUtils.
     */
    public static Bundle buildStatusBundle(Context ctx, boolean status)
    {

        Bundle b = new Bundle();

        b.putBoolean("com.zenrotro.activitytask.extra.INT_STATUS", status);
        b.putInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE", VersionUtils.getVersionCode(ctx));

        b.putInt("com.zenrotro.ativitytask.extra.OPERATION", OperationType.PERFORM_CHANGE_STATUS.ordinal());


        return b;
    }


    @Override
    public boolean accepts(Bundle bundle) {
        if (bundle == null)
            return false;


        if (!bundle.containsKey("com.zenrotro.activitytask.extra.INT_STATUS"))
            return false;

        // The builder writes three keys, exactly this minimum, so a bundle holding only INT_STATUS
        // is rejected.
        return bundle.keySet().size() >= 3;


    }

    @Override
    public OperationType getOperationType() {
        return OperationType.PERFORM_CHANGE_STATUS;
    }
}
