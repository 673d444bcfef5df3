package com.elteren.mobile_api.d.d;

import android.os.AsyncTask;

import com.elteren.mobile_api.service.EventChannel;
import com.elteren.mobile_api.service.StateListener;

/**
 * Wraps a single AsyncTask run. execute(StateListener) runs it, so an instance can run only
 * once.
 */
public class ProgressTask extends AsyncTask<Void, String, Void> implements EventChannel {
    private transient StateListener listener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // execute(StateListener) sets listener before the run starts, because this callback uses it.
        this.listener.onReady();
    }

    protected Void work(final Void... params) {
        // Runs on the background thread, so doInBackground runs off the main thread.
        this.listener.doInBackground();
        return null;
    }

    protected void finish(final Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after work returns. It is skipped if the task was cancelled.
        this.listener.onDone();
    }

    protected void publish(final String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void execute(final StateListener listener) {
        this.listener = listener;
        execute((Void)null);
    }

    @Override
    public int getState() {
        // Ordinal of AsyncTask.Status: 0 PENDING, 1 RUNNING, 2 FINISHED.
        return getStatus().ordinal();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return work(params);
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        finish(aVoid);
    }

    @Override
    protected void onProgressUpdate(final String... values) {
        publish(values);
    }
}
