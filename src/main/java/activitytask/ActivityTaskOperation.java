/*
 * Contract for one operation handler: it reports which operation type it serves and checks whether
 * a bundle holds that operation's fields.
 */
package activitytask;

import android.os.Bundle;

public interface ActivityTaskOperation {
    OperationType getOperationType();

    boolean accepts(Bundle bundle);
}
