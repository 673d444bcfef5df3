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
	 * @see com.elteren.mobile_api.storage.StringSink#saveValue(java.lang.String)
	 */
	@Override
	public void saveValue(String message) {

		if (enableLogging) {
			// The three sink methods map to levels: saveValue logs info, saveName logs error and
			// saveKey logs debug.
			Log.i(logTag, message);
		}
	}


	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.StringSink#saveName(java.lang.String)
	 */
	@Override
	public void saveName(String message) {

		if (enableLogging) {
			Log.e(logTag, message);
		}
	}

	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.StringSink#saveKey(java.lang.String)
	 */
	@Override
	public void saveKey(String message) {

		if (enableLogging) {
			Log.d(logTag, message);
		}
	}
}
