/*
 * Outcomes of wiping a card's transaction logs; wipeDigitizedCard continues only on OK.
 */
package com.elteren.common.core.lde;

public enum WipeTransactionLogResult {
	OK,
	ERROR_CARD_NOT_FOUND,
	ERROR_INVALID_DC_ID,
	ERROR_NO_LOG_FOUND,
	ERROR_UNINITIALIZED_LDE
}
