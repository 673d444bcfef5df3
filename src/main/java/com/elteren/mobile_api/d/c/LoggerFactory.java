package com.elteren.mobile_api.d.c;

import com.elteren.mobile_api.storage.LogSink;
import com.elteren.mobile_api.storage.LogSinkFactory;

public class LoggerFactory extends LogSinkFactory {

    public LoggerFactory() {}

    /**
     * Each call builds a new Logger tagged with the object's class name.
     */
    @Override
    public LogSink createSink(final Object object) {
        return new Logger(object);
    }
}
