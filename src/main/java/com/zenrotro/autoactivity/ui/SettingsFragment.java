/*
 * Preference screen whose detection switch never flips on its own. A change asks HelperService,
 * through PluginReceiver.startPluginService, to turn detection on or off, and the switch shows
 * only the state that refresh reads back.
 */
package com.zenrotro.autoactivity.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.services.HelperService;

import plugin.PluginReceiver;

/**
 * The sample period, the confidence threshold and a switch for detection. The switch shows
 * what HelperService reports; HelperService's refresh broadcast brings it up to date.
 */
public class SettingsFragment extends PreferenceFragment {
    private SwitchPreference detection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        detection = (SwitchPreference) findPreference("detection");
        detection.setOnPreferenceChangeListener((preference, newValue) -> {
            PluginReceiver.startPluginService(getActivity(),
                    HelperService.createDetectionIntent(getActivity(), (Boolean) newValue));
            // Returning false leaves the switch unchanged until refresh shows what HelperService
            // reports.
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Needs onCreate to have run, since the switch is looked up there.
     */
    public void refresh() {
        detection.setChecked(HelperService.isDetectionActive(getActivity()));
    }
}
