/*
 * Two helpers. postDelayed runs an action on the main thread after a delay. execute runs a task's
 * background step on one shared worker thread and then posts its completion step back to the main
 * thread.
 */
package org.garvivo.android.rururorobattery;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 遅延実行とバックグラウンド実行のユーティリティ
 */
public class DelayUtil {

    public interface DelayedAction {
        void run();
    }

    public interface BackgroundTask {
        boolean doInBackground();

        void onPostExecute();
    }

    /**
     * A single worker thread, so background tasks run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Runs the action on the main thread after delayMillis. */
    public static void postDelayed(final DelayedAction action, long delayMillis) {
        // Bound to the main looper, so this can be called from any thread and the action still
        // runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }, delayMillis);
    }

    /** Runs doInBackground off the main thread, then onPostExecute on it. */
    public static void execute(final BackgroundTask task) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The boolean result is not looked at. If this throws, onPostExecute is never
                // posted.
                task.doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute();
                    }
                });
            }
        });
    }
}
