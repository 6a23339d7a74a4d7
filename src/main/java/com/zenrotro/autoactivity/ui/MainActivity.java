/*
 * Main screen that hosts the settings fragment and walks the user through the app's requirements
 * each time it resumes. On Android Q and above it first asks for the activity recognition and
 * notification permissions through PermissionHelper. Only once that check passes does
 * checkRequirements run, handling at most one problem per pass in this order: Google Play
 * services, then location, then the battery optimization exemption. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, refreshes the fragment when HelperService sends
 * its refresh action.
 */
package com.zenrotro.autoactivity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.services.HelperService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import base.LocationErrorDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import permissions.PermissionHelper;
import permissions.PermissionHost;

public class MainActivity extends Activity implements DialogInterface.OnCancelListener, PermissionHost {

    private PermissionHelper permissionHelper;

    /**
     * Stops the Play services error dialog from reappearing on every resume; it is saved across
     * recreation and cleared when the dialog is cancelled.
     */
    private boolean playDialogShown = false;
    private HelperReceiver receiver;
    private SettingsFragment settingsFragment;

    private class HelperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(HelperService.refreshAction.equals(intent.getAction())) {
                refreshSettings();
            }
        }
    }

    private void refreshSettings() {

        if(settingsFragment != null)
            settingsFragment.refresh();
    }

    private void checkRequirements() {

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(this);
        if ( code != ConnectionResult.SUCCESS ) {

            // The dialog reports cancellation to onCancel, which resets the flag so a later resume
            // can show the dialog again.
            if (!playDialogShown) {
                availability.showErrorDialogFragment(this, code, 0, this);
                playDialogShown = true;
            }
        } else if(!isLocationEnabled()) {

            FragmentManager fm = getFragmentManager();
            // Looking up the tag first keeps repeated resumes from stacking several location
            // dialogs.
            Fragment dialog = fm.findFragmentByTag("location_err");

            if(dialog == null) {

                dialog = new LocationErrorDialog();
                ((LocationErrorDialog)dialog).show(getFragmentManager(),"location_err");
            }
        }

        else
            requestBatteryExemption();
    }

    @SuppressLint("BatteryLife")
    private void requestBatteryExemption() {

        // The battery optimization exemption exists only from Android M onward, so earlier
        // versions skip the request.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        else {

            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);

            // Asks only while the app is still subject to optimization, so once it is exempt later
            // resumes do nothing; a failure to open the settings screen is ignored.
            if(pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            } else
                return;

            try {
                startActivity(intent);

            } catch (Exception ex) {}
        }
    }

    public boolean isLocationEnabled() {

        int locationMode = 0;

        // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so
        // location counts as disabled.
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        playDialogShown = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        IntentFilter filter = new IntentFilter(HelperService.refreshAction);
        receiver = new HelperReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // May be null if the layout holds no fragment with this id; refreshSettings checks for
        // that before refreshing.
        settingsFragment = (SettingsFragment)getFragmentManager().findFragmentById(R.id.settings);

        if (savedInstanceState != null) {
            playDialogShown = savedInstanceState.getBoolean("play_dialog");
        }

        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Request code 100; when ensurePermissions returns false, the requirement checks are
        // skipped for this resume.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !permissionHelper.ensurePermissions
                (
                PermissionHelper.permissionsOf(
                        Manifest.permission.ACTIVITY_RECOGNITION,
                        Manifest.permission.POST_NOTIFICATIONS),
                       100
            )
                )
            return;

        checkRequirements();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("play_dialog", playDialogShown);
    }

    @Override
    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Re-runs the requirement checks after any permission result, whether the permissions were
     * granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        checkRequirements();
    }
}
