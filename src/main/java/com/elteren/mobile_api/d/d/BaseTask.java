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
        // Hook mapping: onReady (before work) runs onStop, doInBackground runs onStart, and
        // onDone runs onUpdate.
        this.worker.execute(new StateListener() {
            @Override
            public void doInBackground() {
                BaseTask.this.onStart();
            }

            @Override
            public void onReady() {
                BaseTask.this.onStop();
            }

            @Override
            public void onDone() {
                BaseTask.this.onUpdate();
            }
        });
    }

    protected abstract void onStop();
    protected abstract void onStart();
    protected abstract void onUpdate();

    @Override
    public void execute() {
        // A fresh channel is taken on every call. start needs worker set, so execute must come
        // first.
        this.worker = ServiceProvider.getInstance().getChannel();
        start();
    }
}
