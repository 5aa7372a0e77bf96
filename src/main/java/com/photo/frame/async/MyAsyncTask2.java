package com.photo.frame.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A small AsyncTask: doInBackground runs on one shared background thread, tasks one after another,
 * then onPostExecute runs on the main thread unless the task was cancelled. onPreExecute runs on
 * the calling thread first; getStatus is RUNNING from execute until onPostExecute has had its turn.
 */
public abstract class MyAsyncTask2<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MyAsyncTask2");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean cancelled;
    private Future<?> future;
    private volatile Status status = Status.PENDING;

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        status = Status.RUNNING;
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            final Result result = doInBackground(params);
            mainHandler.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
                status = Status.FINISHED;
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

    public void onPreExecute() {
    }

    public final Status getStatus() {
        return status;
    }

    public enum Status { PENDING, RUNNING, FINISHED }
}
