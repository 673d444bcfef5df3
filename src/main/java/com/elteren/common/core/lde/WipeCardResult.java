/*
 * Outcomes of wipeDigitizedCard; LDE maps every storage failure to ERROR_INVALID_DC_ID.
 */
package com.elteren.common.core.lde;

public enum WipeCardResult {
	OK,
	ERROR_CARD_NOT_FOUND,
	ERROR_INVALID_DC_ID,
	ERROR_UNINITIALIZED_LDE
}
