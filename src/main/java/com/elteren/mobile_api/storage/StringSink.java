/*
 * Receives text messages at three levels: info, error and debug.
 */
package com.elteren.mobile_api.storage;

public interface StringSink {
	
	public void info(String message);
	
	public void error(String message);
	
	public void debug(String message);
	
}
