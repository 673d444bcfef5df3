package com.elteren.common.request;

/**
 * Callback interface to notify when the timer has expired.
 */
public interface CountdownCallback {

	/**
	 * Called when the timer has elapsed.
	 */
	public abstract void onExpired();

}
