/*
 * Base of the host's broadcast receivers. startPluginService tags each service intent with a fresh
 * id and keeps a one-minute partial wake lock under that id in a shared map. completePluginIntent,
 * which the started service must call with the same intent, releases the lock and forgets it; both
 * methods lock the map. returnVariables fills the ordered broadcast's result.
 */
package plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseArray;

import activitytask.OperationRouter;

import tasker.TaskerVariables;

/**
 * Base of the host's receivers: checks bundles through an OperationRouter, starts the plug-in's
 * service under a wake lock and hands variables back to the host.
 */
public abstract class PluginReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "plugin.extra.WAKE_LOCK_ID";
    /**
     * Shared by all receivers and guarded by synchronizing on itself; ids start at 1 so that 0 can
     * mean no id.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    protected final OperationRouter router;

    protected PluginReceiver(boolean fullSet) {
        router = new OperationRouter(fullSet);
    }

    /**
     * Starts the service with a partial wake lock held until the service calls
     * completePluginIntent. On Android O and later it is started in the foreground unless the
     * app is exempt from battery optimizations.
     */
    public static ComponentName startPluginService(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        synchronized (wakeLocks) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName started;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !pm.isIgnoringBatteryOptimizations(context.getPackageName()))
                started = context.startForegroundService(intent);
            else
                started = context.startService(intent);
            // When the service cannot be started no lock is taken, though the id is used up and
            // stays on the intent.
            if (started == null)
                return null;
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ActivityTask:PluginReceiver");
            // Not reference counted, so the single release in completePluginIntent frees it.
            wakeLock.setReferenceCounted(false);
            // 60 * 1000 ms is one minute; after that the lock lapses on its own even if
            // completePluginIntent is never called.
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
            return started;
        }
    }

    /** Releases the wake lock that startPluginService took for this intent. */
    public static boolean completePluginIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        // An intent without the id extra reads as 0 and was never given a lock.
        if (id == 0)
            return false;
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null)
                return false;
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }

    /** Answers the host's fire broadcast with the variables in its result extras. */
    protected void returnVariables(Intent intent, Bundle vars, boolean ok) {
        // Passing true creates the result extras when none exist yet.
        TaskerVariables.addVariables(getResultExtras(true), vars);
        // Tasker's codes: -1 is OK, 2 is failed.
        setResultCode(ok ? -1 : 2);
    }
}
