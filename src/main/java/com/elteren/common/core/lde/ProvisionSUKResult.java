/*
 * Outcomes of storing a SUK, returned unchanged by LDE.provisionDC_SUK.
 */
package com.elteren.common.core.lde;

public enum ProvisionSUKResult {
	OK,
	ERROR_INVALID_DC_SUK,
	ERROR_CARD_NOT_FOUND,
	ERROR_INVALID_DC_ID,
	ERROR_UNINITIALIZED_LDE
}
