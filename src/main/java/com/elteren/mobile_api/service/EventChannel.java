/*
 * Runs a StateListener's lifecycle callbacks and reports the channel's state as an integer.
 */
package com.elteren.mobile_api.service;

public interface EventChannel {
	
	public void execute(StateListener listener);
	
	public int getState();
	
}
