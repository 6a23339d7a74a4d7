// Stand-in for Google Play Services (not the real library): registers a PendingIntent for
// activity updates. The device side (sending ActivityRecognitionResults through that
// PendingIntent) is left to whoever plays the device, as no sensor is here.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityRecognitionClient {
    private final Context context;

    ActivityRecognitionClient(Context context) {
        this.context = context;
    }

    /** Fails, as Play Services does, when the app lacks the activity-recognition permission. */
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED)
            return Tasks.forException(new SecurityException("Activity recognition permission required"));
        if (callbackIntent == null || detectionIntervalMillis < 0)
            return Tasks.forException(new IllegalArgumentException("PendingIntent and interval required"));
        // The returned Task is already complete, while Play Services completes it later.
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        if (callbackIntent == null)
            return Tasks.forException(new IllegalArgumentException("PendingIntent required"));
        return Tasks.forResult(null);
    }
}
