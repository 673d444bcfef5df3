package com.elteren.common.core.lde;

/**
 * Result for get_session_key query
 */
public enum GetSessionKeysReturnCodes
{
	/**
	 * Session key fetched successfully for given DC_ID
	 */
	OK,
   /**
	* Invalid DC_ID
	*/
	ERROR_INVALID_DC_ID,
	/**
	 *  Card is not found in LDE
	 */
	ERROR_CARD_NOT_FOUND,
	/**
	 *  There is no Session key available in LDE (it may be expired). Provisioning is required.
	 */
	ERROR_NO_SESSION_KEYS_AVAILABLE,
	/**
	 * If called when LDE is not initialized
	 */
	ERROR_UNINITIALIZED_LDE
		
}
