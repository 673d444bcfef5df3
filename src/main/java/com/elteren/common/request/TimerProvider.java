package com.elteren.common.request;

/**
 *	Interface to create {@link Countdown} timers.
 */
public interface TimerProvider {

	/**
	 * Create countdown timer and return it.
	 */
	public Countdown createCountdown();
}
