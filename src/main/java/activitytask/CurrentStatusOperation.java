/*
 * Builds and checks the bundle for the get-current-status operation, whose only keys are the
 * common version code and operation code.
 */
package activitytask;

import android.os.Bundle;

public class CurrentStatusOperation implements ActivityTaskOperation {



    public static Bundle buildCurrentStatusBundle()
    {

        Bundle b = new Bundle();

        // The version code here is a fixed literal rather than one read from a context.
        b.putInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE", 35);
        b.putInt("com.zenrotro.ativitytask.extra.OPERATION", OperationType.GET_CURRENT_STATUS.ordinal());

        return b;
    }


    @Override
    public OperationType getOperationType() {
        return OperationType.GET_CURRENT_STATUS;
    }


    @Override
    public boolean accepts(Bundle bundle) {
        return bundle != null;
    }
}
