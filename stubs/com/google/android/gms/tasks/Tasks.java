// Stand-in for Google Play Services (not the real library): finished tasks and waiting on them.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Done<>(null, exception);
    }

    /** Waits for the task and gives its result, or throws what it failed with. */
    public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        // Unlike Play Services' Tasks.await, which blocks until the task finishes or the timeout
        // passes, this stub never waits: it ignores timeout and unit, and an unfinished task
        // throws TimeoutException at once.
        if (!task.isComplete())
            throw new TimeoutException("Timed out waiting for Task");
        if (!task.isSuccessful())
            throw new ExecutionException(task.getException());
        return task.getResult();
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
