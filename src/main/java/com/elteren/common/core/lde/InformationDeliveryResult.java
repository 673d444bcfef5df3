package com.elteren.common.core.lde;

/**
 * Result for information delivery call
 */
public enum  InformationDeliveryResult
{
	/**
	 * Successfully stored in LDE
	 */
	OK,
	/**
	 * If storing delivered information is called when LDE is not initialized
	 */
	ERROR_UNINITIALIZED_LDE

}
