package com.elteren.common.request;

import android.os.CountDownTimer;

/**
 * Concrete implementation for {@link Countdown} interface.
 */
public class CountDownTimerTask implements Countdown {

	private transient CountDownTimer countDownTimer;

	/*
	 * (non-Javadoc)
	 * @see com.elteren.common.request.Countdown#start(int, com.elteren.common.request.CountdownCallback)
	 */
	@Override
	public void start(int timeoutMillis, final CountdownCallback countDownCallback) {

		// Ticks every 1000 ms but ignores them; only onFinish matters. Callbacks run on the looper
		// of the thread that calls start, which must have one.
		countDownTimer = new CountDownTimer(timeoutMillis, 1000) {

			public void onTick(long millisUntilFinished) {
				// Nothing to do here.
			}

			public void onFinish() {
				countDownCallback.onExpired();
			}
		};

		// A second start replaces the held reference, so cancel then stops only the latest timer.
		countDownTimer.start();

	}

	/*
	 * (non-Javadoc)
	 * @see com.elteren.common.request.Countdown#cancel()
	 */
	@Override
	public void cancel() {

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
