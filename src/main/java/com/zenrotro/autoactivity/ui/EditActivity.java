/*
 * Editing screen for a plugin action with a single on/off switch, whose state both builds the
 * StatusOperation bundle and picks one of two blurb strings.
 */
package com.zenrotro.autoactivity.ui;

import android.os.Bundle;
import android.widget.Switch;

import com.zenrotro.autoactivity.R;

import activitytask.StatusOperation;

import base.PluginActivity;

public final class EditActivity extends PluginActivity {

    private Switch enabledSwitch;

    public EditActivity() {
        super(StatusOperation.class);
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    protected String getBlurb() {
        if(enabledSwitch.isChecked())
            return getString(R.string.blurb_enable);
        else
            return getString(R.string.blurb_disnable);
    }

    @Override
    protected Bundle buildBundle() {
        return StatusOperation.buildStatusBundle(this, enabledSwitch.isChecked());
    }

    @Override
    protected void setupViews(Bundle inState, Bundle outState) {
        setContentView(R.layout.action_activity);

        enabledSwitch = findViewById(R.id.switch1);

        // The switch is loaded from the stored status extra only on first creation, and only when
        // hasSavedState reports a stored bundle.
        if (inState == null) {
            if (hasSavedState(outState)) {
                enabledSwitch.setChecked(outState.getBoolean("com.zenrotro.activitytask.extra.INT_STATUS"));
            }
        }
    }
}
