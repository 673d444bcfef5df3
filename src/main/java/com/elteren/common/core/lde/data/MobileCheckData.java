/*
 * Pairs an identifier command with an MPA_Data value through plain getters and setters.
 */
package com.elteren.common.core.lde.data;

import com.elteren.common.core.lde.data.mobilecheck.MPA_Data;
import com.elteren.mobile_api.bytes.ApduCommand;

public class MobileCheckData {

	/**
	 * Marked transient, so Java serialization skips it and it is null after deserialization.
	 */
	private transient ApduCommand cmsmpaId;
	private MPA_Data mpaData;
	/**
	 * Get CMS_MPA_Id
	 */
	public ApduCommand getCmspmaId() {
		return cmsmpaId;
	}
	/**
	 * Sets CMS_MPA_Id
	 * @param cmsmpaId
	 */
	public void setCmspmaid(ApduCommand cmsmpaId) {
		this.cmsmpaId = cmsmpaId;
	}
	public MPA_Data getMpadata() {
		return mpaData;
	}
	public void setMpadata(MPA_Data mpaData) {
		this.mpaData = mpaData;
	}	
	
}
