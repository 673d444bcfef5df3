/*
 * Serializable holder for a request id, a service id and service data, all strings and all null
 * until set.
 */
package com.elteren.common.remotemanagement;

import com.elteren.sdk.hce.ByteUtils;

import java.io.Serializable;

public class ServiceRequest implements Serializable {

	private static final long serialVersionUID = 52084021652089521L;

	private String serviceRequestID;

	private String serviceID;

	private String serviceData;

	public String getServiceRequestID() {
		return serviceRequestID;
	}

	public void setServiceRequestID(String serviceRequestID) {
		this.serviceRequestID = serviceRequestID;
	}

	public String getServiceID() {
		// Every read logs a debug line first; string concatenation turns an unset id into the text
		// null instead of failing.
		ByteUtils.logDebug("serviceID", ""+serviceID);
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceData() {
		return serviceData;
	}

	public void setServiceData(String serviceData) {
		this.serviceData = serviceData;
	}

}
