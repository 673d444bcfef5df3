/*
 * Holds one process-wide StoreProvider set through setInstance, with getInstance returning null
 * until then; subclasses create new stores or parse one from a name.
 */
package com.elteren.mobile_api.c;

public abstract class StoreProvider {
    static StoreProvider instance;
    public static StoreProvider getInstance() {
        return instance;
    }
    
    public static void setInstance(final StoreProvider instance) {
        StoreProvider.instance = instance;
    }
    
    public abstract KeyValueStore createStore();

    public abstract KeyValueStore parseStore(final String name);

}
