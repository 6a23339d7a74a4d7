/*
 * Dialog whose positive button opens the system location settings screen; the negative button only
 * dismisses it, with no listener.
 */
package base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.zenrotro.autoactivity.R;

/** Says that location is off and offers the location settings. */
public class LocationErrorDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the hosting activity, so the fragment must be attached when the dialog is
        // created.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.location_off)
                .setPositiveButton(R.string.location_settings,
                        (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
