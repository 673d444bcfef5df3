/*
 * Plain holder for the nine command fields of a session-key record. It has a length check on three
 * of those fields and a string form that lists every field.
 */
package com.elteren.common.core.lde.data;

import com.elteren.mobile_api.bytes.ApduCommand;

public class DcSukContent {
	private ApduCommand Hash;
	private ApduCommand ATC;
	private ApduCommand SUK_CL_UMD;
	private ApduCommand SK_CL_MD;
	private ApduCommand SUK_RP_UMD;
	private ApduCommand SK_RP_MD;
	private ApduCommand SUKInfo;
	private ApduCommand RFU;
	private ApduCommand IDN;
	
	public ApduCommand getHash() {
		return Hash;
	}
	public void setHash(ApduCommand hash) {
		Hash = hash;
	}
	public ApduCommand getATC() {
		return ATC;
	}
	public void setATC(ApduCommand aTC) {
		ATC = aTC;
	}
	public ApduCommand getSUK_CL_UMD() {
		return SUK_CL_UMD;
	}
	public void setSUK_CL_UMD(ApduCommand sUK_CL_UMD) {
		SUK_CL_UMD = sUK_CL_UMD;
	}
	public ApduCommand getSK_CL_MD() {
		return SK_CL_MD;
	}
	public void setSK_CL_MD(ApduCommand sK_CL_MD) {
		SK_CL_MD = sK_CL_MD;
	}
	public ApduCommand getSUK_RP_UMD() {
		return SUK_RP_UMD;
	}
	public void setSUK_RP_UMD(ApduCommand sUK_RP_UMD) {
		SUK_RP_UMD = sUK_RP_UMD;
	}
	public ApduCommand getSK_RP_MD() {
		return SK_RP_MD;
	}
	public void setSK_RP_MD(ApduCommand sK_RP_MD) {
		SK_RP_MD = sK_RP_MD;
	}
	public ApduCommand getSUKInfo() {
		return SUKInfo;
	}
	public void setSUKInfo(ApduCommand sUKInfo) {
		SUKInfo = sUKInfo;
	}
	public ApduCommand getRFU() {
		return RFU;
	}
	public void setRFU(ApduCommand rFU) {
		RFU = rFU;
	}
	public ApduCommand getIDN() {
		return IDN;
	}
	public void setIDN(ApduCommand iDN) {
		IDN = iDN;
	}
	
	/**
	 * Checks, in this order, that SK_CL_MD has length 16, IDN length 8 and ATC length 2. The first
	 * null or wrong-length field returns false, so an ATC of length 3 fails even when the others
	 * pass. The remaining six fields are not checked and may still be null.
	 */
	public boolean isValid(){
		if (SK_CL_MD==null||SK_CL_MD.getLength()!=16) {
			return false;
		}else if (IDN==null||IDN.getLength()!=8) {
			return false;
		}else if (ATC==null||ATC.getLength()!=2) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// String concatenation converts each field, so null fields print as null instead of
		// throwing.
		return "DcSukContent [Hash=" + Hash + ", ATC=" + ATC
				+ ", SUK_CL_UMD=" + SUK_CL_UMD + ", SK_CL_MD=" + SK_CL_MD
				+ ", SUK_RP_UMD=" + SUK_RP_UMD + ", SK_RP_MD=" + SK_RP_MD
				+ ", SUKInfo=" + SUKInfo + ", RFU=" + RFU + ", IDN=" + IDN + "]";
	}

}
