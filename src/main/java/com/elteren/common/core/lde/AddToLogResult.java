package com.elteren.common.core.lde;

/**
 * LDE code for result of add_to_log operation
 */
public enum  AddToLogResult
{
	/**
	 * Given file is added to Log successfully
	 */
	OK,
	/**
	 * Given input file is not in valid Log record format
	 */
	ERROR_INVALID_LOG_RECORD_FORMAT,
	/**
	 * LDE is not initialized
	 */
	ERROR_UNINITIALIZED_LDE

}
