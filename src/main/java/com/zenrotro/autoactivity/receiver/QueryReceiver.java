/*
 * Answers the host's condition queries. It compares the last activity that UpdateReceiver stored
 * in the "autoactivity" preferences against two lists from the bundle: the selected activity type
 * ids and the ignored ones. The result code is 16 when the activity is in the selected list, and
 * in that case %atactivity and %atconf are also exposed if the host supports variables. The code
 * is 18 when the activity is only in the ignored list. In every other case the code is 17,
 * including when detection is off, a list is missing, or nothing has been stored yet.
 */
package com.zenrotro.autoactivity.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import com.zenrotro.autoactivity.R;
import com.zenrotro.autoactivity.services.HelperService;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

import activitytask.ExtrasScrubber;

import plugin.PluginReceiver;

import tasker.TaskerVariables;

public final class QueryReceiver extends PluginReceiver {
    /**
     * Maps DetectedActivity type ints to localized names. The map is refilled on every query that
     * gets past the checks.
     */
    private SparseArray<String> activityNames = new SparseArray<>();

    public QueryReceiver() {
        super(false);
    }

    private void sendActivityResult(Intent intent, String activityName, int confidence) {
        // Variables are added only when the query intent's extras show that the host supports
        // them. Otherwise only the result code answers the query.
        if (TaskerVariables.ConditionHost.supportsVariables(intent.getExtras())) {
            Bundle resultExtras = new Bundle();
            resultExtras.putString("%atactivity", activityName);
            resultExtras.putString("%atconf", Integer.toString(confidence));
            // Passing true makes an empty bundle when the ordered broadcast has no result extras
            // yet, so addVariables always has a bundle to merge into.
            Bundle refExtras = getResultExtras(true);
            TaskerVariables.addVariables(refExtras, resultExtras);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction()))
            return;
        ExtrasScrubber.scrubIntent(intent);
        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        ExtrasScrubber.scrubBundle(bundle);
        // This check runs before bundle validation, so any query gets 17 while detection is off.
        if (!HelperService.isDetectionActive(context)) {
            setResultCode(17);
            return;
        }
        if (router.validate(context, bundle)) {
            ArrayList<String> activities = bundle.getStringArrayList("com.zenrotro.activitytask.extra.ACTIVITIES");
            ArrayList<String> ignoring = bundle.getStringArrayList("com.zenrotro.activitytask.extra.IGNORING");
            if (activities == null || ignoring == null) {
                setResultCode(17);
                return;
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("autoactivity", Context.MODE_PRIVATE);
            // UpdateReceiver writes both keys together, and -1 is the default that means no result
            // has been accepted yet.
            int activity = sharedPreferences.getInt("activity", -1);
            int confidence = sharedPreferences.getInt("confidence", -1);
            if ( activity == -1 || confidence == -1) {
                setResultCode(17);
                return;
            }
            activityNames.put(DetectedActivity.IN_VEHICLE, context.getResources().getString(R.string.in_vehicle));
            activityNames.put(DetectedActivity.ON_BICYCLE, context.getResources().getString(R.string.on_bike));
            activityNames.put(DetectedActivity.ON_FOOT, context.getResources().getString(R.string.on_foot));
            activityNames.put(DetectedActivity.WALKING, context.getResources().getString(R.string.walking));
            activityNames.put(DetectedActivity.RUNNING, context.getResources().getString(R.string.running));
            activityNames.put(DetectedActivity.TILTING, context.getResources().getString(R.string.tilting));
            activityNames.put(DetectedActivity.UNKNOWN, context.getResources().getString(R.string.unknown));
            activityNames.put(DetectedActivity.STILL, context.getResources().getString(R.string.still));

            // The lists hold type ids as decimal strings, so the stored int is converted before
            // the lookup. For example, a stored STILL (3) matches the entry "3". An id that
            // appears in both lists counts as selected.
            if (activities.contains(Integer.toString(activity))) {
                sendActivityResult(intent, activityNames.get(activity), confidence);
                setResultCode(16);
            } else if (ignoring.contains(Integer.toString(activity)))
                setResultCode(18);
            else
                setResultCode(17);
        }
    }
}
