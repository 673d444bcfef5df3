package com.elteren.common.core.lde;

/**
 * Result for get_card query
 */
public enum  GetCardDC_CPResultCode
{
	/**
	 * DC_CP profile for given id is successfully returned
	 */
	OK,
	/**
	 * If ID is invalid for given card
	 */
	ERROR_INVALID_DC_ID,
	/**
	 * Card is not found in LDE
	 */
	ERROR_CARD_NOT_FOUND,
	/**
	 * If get_card called when LDE is not initialized
	 */
	ERROR_UNINITIALIZED_LDE

}
