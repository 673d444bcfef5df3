package com.elteren.common.request;

/**
 * Concrete implementation for {@link TimerProvider} interface.
 */
public class DefaultTimerProvider implements TimerProvider {

	/**
	 * Creates a new {@link CountDownTimerTask}.
	 */
	@Override
	public Countdown createCountdown() {

		// Every call returns a new, unstarted timer; no instance is shared between callers.
		return new CountDownTimerTask();
	}

}
