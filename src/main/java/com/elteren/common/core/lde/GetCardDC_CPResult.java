package com.elteren.common.core.lde;

import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;

/**
 * Abstraction for result code from card query
 */
public class GetCardDC_CPResult
{
	/**
	 * DC_CP Profile for a provisioned card
	 */
	private DC_CP_MPP dcCp;
	/**
	 * Result of operation
	 */
	private GetCardDC_CPResultCode resultCode;
	/**
	 * Get result of operation
	 * @return  result of operation
	 */
	public GetCardDC_CPResultCode getResultCode() {
		return resultCode;
	}
	/**
	 * Sets result of operation
	 * @param resultCode result of operation
	 */
	public void setResultCode(GetCardDC_CPResultCode resultCode) {
		this.resultCode = resultCode;
	}
	/**
	 * gets API_MMPP_DC_CP provided by LDE
	 * @return API_MMPP_DC_CP object
	 */
	public DC_CP_MPP getDcCp() {
		// This returns the same object passed to setDcCp, not a copy, and null until it is set.
		// The result code is likewise null until setResultCode is called.
		return dcCp;
	}
	/**
	 * Sets API_MMPP_DC_CP object
	 * @param dcCp object
	 */
	public void setDcCp(DC_CP_MPP dcCp) {
		this.dcCp = dcCp;
	}

}
