/*
 * Holds one process-wide TaskHost set through setInstance, with getInstance returning null until
 * then; subclasses build BaseTask workers.
 */
package com.elteren.mobile_api.d.d;

public abstract class TaskHost {
    private static TaskHost instance;
    public static TaskHost getInstance() {
        return instance;
    }
    public static void setInstance(final TaskHost instance) {
        TaskHost.instance = instance;
    }

    public abstract BaseTask createWorker();
}
