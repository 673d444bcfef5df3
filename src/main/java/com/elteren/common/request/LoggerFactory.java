package com.elteren.common.request;

import com.elteren.mobile_api.storage.LogSink;
import com.elteren.mobile_api.storage.LogSinkFactory;

public class LoggerFactory extends LogSinkFactory {

	/**
	 * Default constructor
	 */
	public LoggerFactory() {

		super();
	}

	/* (non-Javadoc)
	 * @see com.elteren.mobile_api.storage.LogSinkFactory#createSink(java.lang.Object)
	 */
	@Override
	public LogSink createSink(Object context) {

		// context is declared Object, so this always picks LogAdapter(Object) and the tag is the
		// context's class name. A String context gives the tag "java.lang.String", not its text.
		return new LogAdapter(context);
	}

}
