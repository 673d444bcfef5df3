package com.elteren.common.request;

import android.util.Log;

import com.elteren.mobile_api.storage.StringSink;

public class LogAdapter implements StringSink {

	/**
	 * A compile-time constant, so every call below always logs.
	 */
	private static final boolean enableLogging = true;
	private String logTag;

	/**
	 * Constructor that accepts Log Tag
	 * @param logTag
	 */
	public LogAdapter(String logTag) {

		this.logTag = logTag;
	}

	/**
	 * Constructor accepts an object whose class name is used as the log tag.
	 * @param owner
	 */
	public LogAdapter(Object owner) {

		// A null object gets the fixed tag "DefaultLog".
		if (owner == null) {
			this.logTag = "DefaultLog";
		} else {
			// Uses the fully qualified class name, not the object's string form.
			this.logTag = owner.getClass().getName();
		}

	}

	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.StringSink#info(java.lang.String)
	 */
	@Override
	public void info(String message) {

		if (enableLogging) {
			Log.i(logTag, message);
		}
	}


	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.StringSink#error(java.lang.String)
	 */
	@Override
	public void error(String message) {

		if (enableLogging) {
			Log.e(logTag, message);
		}
	}

	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.StringSink#debug(java.lang.String)
	 */
	@Override
	public void debug(String message) {

		if (enableLogging) {
			Log.d(logTag, message);
		}
	}
}
