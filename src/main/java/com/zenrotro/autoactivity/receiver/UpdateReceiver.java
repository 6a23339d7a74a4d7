/*
 * Receives activity-recognition results through the PendingIntent that HelperService registers,
 * and keeps the most probable activity only if its confidence reaches the "bar_conf" threshold
 * (default 80). A kept result's type and confidence are written to the "autoactivity" preferences
 * that QueryReceiver reads. The host is then asked to query the condition again.
 */
package com.zenrotro.autoactivity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrotro.autoactivity.ui.EditConditionActivity;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class UpdateReceiver extends BroadcastReceiver {
    /**
     * The extra names EditConditionActivity, which tells the host which plugin condition to query
     * again.
     */
    private final static Intent queryIntent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
            .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EditConditionActivity.class.getName());

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that carry no recognition result are ignored.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            if (result == null)
                return;
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();

            int confidence = mostProbableActivity.getConfidence();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int threshold = prefs.getInt("bar_conf", 80);
            // For example, a confidence of 75 against the default 80 returns here. The previously
            // stored pair stays in place, so queries keep answering with the last accepted
            // activity.
            if (confidence < threshold)
                return;
            int activity = mostProbableActivity.getType();
            SharedPreferences sharedPreferences = context.getSharedPreferences("autoactivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("activity", activity);
            editor.putInt("confidence", confidence);
            // apply() updates the in-memory values at once, so a query triggered by the broadcast
            // below already reads the new pair.
            editor.apply();
            context.sendBroadcast(queryIntent);
        }
    }
}
