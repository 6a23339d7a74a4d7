/*
 * Constants and helpers for handing variables back to the host: addVariables puts them into a
 * result bundle, and ConditionHost reads whether the host accepts variables from a condition.
 */
package tasker;

import android.os.Bundle;

/** Tasker's extensions of the Locale plug-in protocol for variables. */
public final class TaskerVariables {
    public static final String EXTRA_HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    public static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";

    private TaskerVariables() {
    }

    public static void addVariables(Bundle resultExtras, Bundle vars) {
        resultExtras.putBundle(EXTRA_VARIABLES, vars);
    }

    public static final class ConditionHost {
        private static final int CAPABILITY_CONDITION_RETURN_VARIABLES = 4;

        private ConditionHost() {
        }

        public static boolean supportsVariables(Bundle extras) {
            // A bit test: capabilities 4 | 16 = 20 gives 20 & 4 = 4, so true; 16 alone, or missing
            // extras, give false.
            return extras != null
                    && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0) & CAPABILITY_CONDITION_RETURN_VARIABLES) != 0;
        }
    }
}
