/*
 * Writes info, error and debug messages to Android's Log under one tag per Logger. The tag is the
 * given name or the owner's class name, followed by the session id from StoreFactory, so entries
 * from one session share a suffix.
 */
package com.elteren.mobile_api.d.c;

import android.util.Log;

import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;

public class Logger implements StringSink {
    /**
     * Parsing the literal "true" makes DEBUG true, so every message is logged.
     */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    private static final boolean ENABLED = DEBUG;
    private transient String tag;

    public Logger(final String tag) {
        // If getSessionId returns 3, tag "Net" becomes "Net[v3]".
        this.tag = tag + "[v" + StoreFactory.getSessionId() + "]";
    }
    
    public Logger(final Object owner) {
        // A null owner gets a fixed tag instead of failing on getClass.
        if(null == owner)
            this.tag = "com.example.logger";
        else
            this.tag = owner.getClass().getName();
        this.tag += "[v" + StoreFactory.getSessionId() + "]";
    }
    
    @Override
    public void info(String message) {
        // ENABLED copies DEBUG once at class load, so logging cannot be switched on or off at run
        // time.
        if(ENABLED)
            Log.i(this.tag, message);
    }
    
    @Override
    public void error(String message) {
        if(ENABLED)
            Log.e(this.tag, message);
    }
    
    @Override
    public void debug(String message) {
        if(ENABLED)
            Log.d(this.tag, message);
    }
}
