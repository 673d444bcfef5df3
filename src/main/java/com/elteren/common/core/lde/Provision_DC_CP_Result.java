/*
 * Outcomes of storing or activating a card profile through LDE.
 */
package com.elteren.common.core.lde;

public enum Provision_DC_CP_Result {
	OK_DC_CREATED,
	OK_DC_CP_UPDATED,
	ERROR_INVALID_DC_ID,
	ERROR_INVALID_DC_CP,
	OK_DC_CP_ACTIVATED,
	ERROR_UNINITIALIZED_LDE
}
