/*
 * Configuration screen for an action with no options: it finishes as soon as views would be set
 * up, and the action's bundle comes from CurrentStatusOperation with a fixed blurb and one
 * variable tag.
 */
package com.zenrotro.autoactivity.ui;

import android.os.Bundle;

import com.zenrotro.autoactivity.R;

import java.util.ArrayList;
import java.util.List;

import activitytask.CurrentStatusOperation;

import base.PluginActivity;

public class FireGetStatus extends PluginActivity {

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    protected void setupViews(Bundle inState, Bundle outState) {
        finish();
    }

    /**
     * Gives the action up to 30000 ms, that is 30 seconds.
     */
    @Override
    protected int getTimeoutMillis() {
        return 30000;
    }

    @Override
    protected String getBlurb() {
        return getString(R.string.blurb_get_status);
    }

    @Override
    protected Bundle buildBundle() {
        return CurrentStatusOperation.buildCurrentStatusBundle();
    }

    public FireGetStatus() {
        super(CurrentStatusOperation.class);
    }

    @Override
    protected List<String> getTags() {

        List<String> ret = new ArrayList<>();
        ret.add("%atstatus\n" + getString(R.string.atstatus_title) + "\n" + getString(R.string.atstatus_desc));

        return ret;
    }
}
