package org.ralnorix.app.android.digisis.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's own replacement of android.os.AsyncTask.
 * <p>
 * {@link #onPreExecute()} runs on the main thread, then {@link #doInBackground(Object)} runs on
 * the background thread, and its result goes to {@link #onPostExecute(Object)} on the main
 * thread. If doInBackground throws, {@link #onBackgroundError(Exception)} is called on the main
 * thread instead of onPostExecute.
 * <p>
 * Tasks run one after another on a single background thread, in the order they were executed.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final String TAG = "AsyncTask";

    /**
     * One daemon thread for every task, so tasks never overlap and a waiting task never keeps the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DigiSIS-AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    public AsyncTask() {
    }

    /**
     * Runs on the main thread before the background work.
     */
    protected void onPreExecute() {
    }

    /**
     * The background work. execute() passes no parameters, so params is always null.
     */
    protected abstract Result doInBackground(Params params);

    /**
     * Runs on the main thread with the result of doInBackground.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the main thread when doInBackground threw; onPostExecute is not called then.
     */
    protected abstract void onBackgroundError(Exception e);

    /**
     * Starts the task. Called from the main thread, onPreExecute runs at once; from any other
     * thread it is posted to the main thread first.
     */
    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable background = new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = doInBackground(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "doInBackground failed", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBackgroundError(e);
                        }
                    });
                }
            }
        };

        Runnable start = new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                EXECUTOR.execute(background);
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            handler.post(start);
        }
    }
}
