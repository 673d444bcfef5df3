package com.elteren.common.core.lde;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * This is a LDE callback interface called whenever important changes in data happen.
 */
public interface LDEEventListener {

	/**
	 * Takes no arguments, so any new state must be read back from LDE.
	 */
	void onLDEReset();

	void onCardsUpdated();

	void userInformationDelivered(ApduCommand userId);
}
