/*
 * Holds the process-wide VibrationService set through setInstance, with getInstance returning null
 * until then; subclasses implement vibrate.
 */
package com.elteren.mobile_api.g;

public abstract class VibrationService {
	private static VibrationService instance;

	public static VibrationService getInstance() {
		return VibrationService.instance;
	}

	public static void setInstance(final VibrationService instance) {
		VibrationService.instance = instance;
	}

	public abstract void vibrate();
}
