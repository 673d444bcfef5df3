/*
 * Outcomes of wiping a card's SUKs, returned by wipeDC_SUK and suspendCard.
 */
package com.elteren.common.core.lde;

public enum WipeSukResult {
	OK,
	ERROR_CARD_NOT_FOUND,
	ERROR_INVALID_DC_ID,
	ERROR_UNINITIALIZED_LDE
}
