/*
 * Serializable holder for a single ApduCommand, with a fixed serialVersionUID so the serialized
 * form stays readable across builds.
 */
package com.elteren.common.remotemanagement;

import com.elteren.mobile_api.bytes.ApduCommand;

import java.io.Serializable;

public class RemMgtInfo implements Serializable{
	
	private static final long serialVersionUID = 8857699953287624231L;
	
	/**
	 * data
	 */
	private ApduCommand data;
	
	@Override
	public String toString() {
		return "Data [data=" + data + "]";
	}
	
	public ApduCommand getData() {
		return data;
	}
	
	public void setData(ApduCommand data) {
		this.data = data;
	}

}
