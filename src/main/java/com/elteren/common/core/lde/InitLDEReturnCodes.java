package com.elteren.common.core.lde;

/**
 * Result code for init LDE.
 */
public enum InitLDEReturnCodes
{
	/**
	 * If initialized was successful
	 */
	OK,
	/**
	 * Initialization was unsuccessful because of internal error of LDE
	 */
	INTERNAL_ERROR,
	/**
	 * Initialization was unsuccessful because of invalid input
	 */
	ERROR_INVALID_INPUT,
	/**
	 * If Activate command fails
	 */
	ACTIVATE_CL_RESULT_CODE,
	/**
	 * If LDE is already initialized
	 */
	ERROR_LDE_ALREADY_INITIALIZED
}
