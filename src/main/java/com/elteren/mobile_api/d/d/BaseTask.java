/*
 * Runs a task's three stages on an EventChannel. execute fetches a channel from the
 * ServiceProvider instance and stores it in worker. start then hands that channel a StateListener
 * whose callbacks forward to the subclass's onReady, doInBackground and onDone.
 */
package com.elteren.mobile_api.d.d;

import com.elteren.mobile_api.service.EventChannel;
import com.elteren.mobile_api.service.ServiceProvider;
import com.elteren.mobile_api.service.StateListener;

public abstract class BaseTask implements TaskCallback {
    protected transient EventChannel worker;

    public BaseTask() {
        super();
    }

    @Override
    public void start() {
        // worker must already be set, so call execute rather than start directly; before execute,
        // worker is null.
        this.worker.execute(new StateListener() {
            @Override
            public void doInBackground() {
                BaseTask.this.doInBackground();
            }

            @Override
            public void onReady() {
                BaseTask.this.onReady();
            }

            @Override
            public void onDone() {
                BaseTask.this.onDone();
            }
        });
    }

    protected abstract void onReady();
    protected abstract void doInBackground();
    protected abstract void onDone();

    @Override
    public void execute() {
        // A fresh channel is taken on every execute; TaskFactory returns a new ProgressTask each
        // call, and each one runs only once.
        this.worker = ServiceProvider.getInstance().getChannel();
        start();
    }
}
