/*
 * Decides whether an incoming extras bundle is valid by routing it to the handler registered for
 * its operation code. The constructor fills a SparseArray keyed by OperationType ordinal, either
 * with the status, settings and current-status handlers or with the query handler alone. validate
 * checks the common version-code key first, then the operation key, and then defers to the
 * handler's accepts method; some of these failures also post an error notification through
 * NotificationChannels.
 */
package activitytask;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.zenrotro.autoactivity.R;

import notification.NotificationChannels;

public final class OperationRouter {

    //one handler for each operation type, keyed by the type's ordinal
    private SparseArray<ActivityTaskOperation> handlers;

    /**
     * With full_set true, ordinals 0, 2 and 3 are registered; with false, only ordinal 1 is. A
     * router built with false therefore finds no handler for any code but the query code, and
     * validate returns false.
     */
    public OperationRouter(boolean full_set)
    {
        handlers = new SparseArray<>();
        if(full_set)
        {
            ActivityTaskOperation h = new StatusOperation();

            handlers.put(h.getOperationType().ordinal(), h);

            h = new SettingsOperation();

            handlers.put(h.getOperationType().ordinal(), h);

            h = new CurrentStatusOperation();

            handlers.put(h.getOperationType().ordinal(), h);

        }
        else
        {
            ActivityTaskOperation h = new QueryActivityOperation();

            handlers.put(h.getOperationType().ordinal(), h);

        }
    }

    private void  showErrorNotification(Context ctx)
    {
        //send a notification that the plugin data is too old
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification without a channel is dropped.
        NotificationChannels.createChannel(ctx, NotificationChannels.ChannelSpec.PERM_CHANNEL);
        // A fixed id of 2 makes a repeated error replace the earlier notification instead of
        // stacking, and auto-cancel dismisses it when tapped.
        nm.notify(2,
                new NotificationCompat.Builder(ctx, NotificationChannels.ChannelSpec.PERM_CHANNEL.getId())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setColor(Color.RED)
                        .setContentTitle(ctx.getString(R.string.error_activitytask))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.old_plugin_data)))
                        .setContentText(ctx.getString(R.string.old_plugin_data))
                        .build());
        return;
    }

    public boolean validate(Context ctx,Bundle b)
    {
        if(b == null)
            return false;

        //verify common field for verison code
        if(!b.containsKey("com.zenrotro.activitytask.extra.INT_VERSION_CODE"))
        {
            showErrorNotification(ctx);
            return false;
        }

        //the version code must be stored as an int
        if(b.getInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE",0) !=
	               b.getInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE",1))
        {
            return false;
        }

        if(!b.containsKey("com.zenrotro.ativitytask.extra.OPERATION"))
        {
            //show this error only on version codes after ceritan value
            if(b.getInt("com.zenrotro.activitytask.extra.INT_VERSION_CODE",0) > 15)
            {
                showErrorNotification(ctx);
            }
            return false;
        }

        int op_code = b.getInt("com.zenrotro.ativitytask.extra.OPERATION",-1);
        // A value of -1 is also what getInt returns when the key holds a non-int, so such bundles
        // stop here.
        if(op_code == -1)
            return false;

        ActivityTaskOperation handler = handlers.get(op_code);
        if(handler == null)
            return false;


        return handler.accepts(b);
    }


}
