/*
 * A mutable holder that pairs a MobileCheckResultCode with MobileCheckData. Both fields start null
 * and are set independently through setters, with no check linking them.
 */
package com.elteren.common.core.lde;

import com.elteren.common.core.lde.data.MobileCheckData;

public class MobileCheckResult {

	private MobileCheckResultCode mobileCheckResultCode;
	private MobileCheckData data;
	
	public MobileCheckResultCode getMobileCheckResultCode() {
		return mobileCheckResultCode;
	}
	public void setMobileCheckResultCode(
			MobileCheckResultCode mobileCheckResultCode) {
		this.mobileCheckResultCode = mobileCheckResultCode;
	}
	public MobileCheckData getData() {
		return data;
	}
	public void setData(MobileCheckData data) {
		this.data = data;
	}
	
	
}
