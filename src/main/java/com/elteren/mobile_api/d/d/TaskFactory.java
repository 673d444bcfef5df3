/*
 * ServiceProvider whose getChannel returns a new ProgressTask on every call, so each channel
 * serves one task.
 */
package com.elteren.mobile_api.d.d;

import com.elteren.mobile_api.service.EventChannel;
import com.elteren.mobile_api.service.ServiceProvider;

public class TaskFactory extends ServiceProvider {
    @Override
    public EventChannel getChannel() {
        return new ProgressTask();
    }
}
