/*
 * Plugs Logger into StoreFactory: createStore wraps the given object in a new Logger tagged with
 * that object's class name.
 */
package com.elteren.mobile_api.d.c;

import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;

public class LoggerFactory extends StoreFactory {

    public LoggerFactory() {}

    @Override
    public StringSink createStore(final Object object) {
        return new Logger(object);
    }
}
