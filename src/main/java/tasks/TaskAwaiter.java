/*
 * Blocks the calling thread on a Play Services task for at most the given time, swallows failure
 * and timeout, and returns the same task it was given.
 */
package tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TaskAwaiter {
    private TaskAwaiter() {
    }

    /**
     * Waits at most the given time and hands the task back. A failed or unfinished task then
     * reads as not successful.
     */
    public static <T> Task<T> await(Task<T> task, long timeout, TimeUnit unit) {
        try {
            Tasks.await(task, timeout, unit);
        } catch (ExecutionException | TimeoutException ignored) {
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
        return task;
    }
}
