/*
 * Creates and validates query bundles that carry a list of activities and a list of ignored
 * entries. OperationRouter calls accepts only after its own version-code and operation-code checks
 * pass.
 */
package activitytask;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import util.VersionUtils;

public class QueryActivityOperation implements ActivityTaskOperation {

    public static Bundle buildQueryBundle(Context ctx, ArrayList<String> activities,ArrayList<String> ignoring)
    {

        Bundle b = new Bundle();

        b.putStringArrayList("com.zenrotro.activitytask.extra.ACTIVITIES", activities);
        b.putStringArrayList("com.zenrotro.activitytask.extra.IGNORING", ignoring);
        // The version code is taken from the context through VersionUtils.
        b.putInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE", VersionUtils.getVersionCode(ctx));

        b.putInt("com.zenrotro.ativitytask.extra.OPERATION", OperationType.QUERY_ACTIVITY.ordinal());

        return b;
    }



    @Override
    public boolean accepts(Bundle bundle) {
        //check properties
        if(bundle == null)
            return false;

        if(!bundle.containsKey("com.zenrotro.activitytask.extra.ACTIVITIES") || !bundle.containsKey("com.zenrotro.activitytask.extra.IGNORING"))
            return false;

        // The builder writes exactly four keys: the two lists, the version code and the operation
        // code. A built bundle therefore passes, while a bundle holding only the two lists has two
        // keys and fails.
        return bundle.keySet().size() >= 4;
    }

    @Override
    public OperationType getOperationType() {
        return OperationType.QUERY_ACTIVITY;
    }
}
