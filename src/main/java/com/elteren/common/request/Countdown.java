package com.elteren.common.request;

/**
 * Interface defining behaviour of a countdown timer.
 */
public interface Countdown {

	/**
	 * Starts the timer with given callback and given timeout.
	 */
	public abstract void start(int timeoutMillis, CountdownCallback callback);

	/**
	 * Cancel the timer.
	 */
	public abstract void cancel();

}
