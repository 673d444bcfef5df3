/*
 * Makes StoreFactory produce LogAdapter sinks, so every stored string goes to the Android log.
 */
package com.elteren.common.request;

import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;

public class LoggerFactory extends StoreFactory {

	/**
	 * Default constructor
	 */
	public LoggerFactory() {

		super();
	}

	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.StoreFactory#createStore(java.lang.Object)
	 */
	@Override
	public StringSink createStore(Object context) {

		// A null context gives the tag "DefaultLog"; otherwise the tag is the context's class
		// name.
		return new LogAdapter(context);
	}

}
