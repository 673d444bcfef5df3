/*
 * Contract for a named task that can be started, executed and cancelled, and queried for its
 * progress and TaskInfo.
 */
package com.elteren.mobile_api.d.d;

import com.elteren.mobile_api.service.Startable;

public interface TaskCallback extends Startable {
    public void cancel();
    public String getName();
    public void execute();
    public int getProgress();
    public TaskInfo getInfo();
}
