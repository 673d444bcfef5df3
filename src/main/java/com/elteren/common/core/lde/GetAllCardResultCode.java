package com.elteren.common.core.lde;

/**
 * Result for get all cards query
 */
public enum  GetAllCardResultCode
{
	/**
	 * Card profile successfully returned
	 */
	OK,
	/**
	 * If get cards called when LDE is not initialized
	 */
	ERROR_UNINITIALIZED_LDE

}
