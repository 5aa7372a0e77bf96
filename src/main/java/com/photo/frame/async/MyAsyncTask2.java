package com.photo.frame.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A small AsyncTask: doInBackground runs on one shared background thread, tasks one after another,
 * then onPostExecute runs on the main thread unless the task was cancelled.
 */
public abstract class MyAsyncTask2<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MyAsyncTask2");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean cancelled;
    private Future<?> future;

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        future = EXECUTOR.submit(() -> {
            final Result result = doInBackground(params);
            mainHandler.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
