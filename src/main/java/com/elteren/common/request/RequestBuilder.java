/*
 * Turns an interaction key, auth code and MAC into a JSON request, adding four fixed bearer and
 * code fields; each toJsonObject call builds a new JSONObject from the constructor's values.
 */
package com.elteren.common.request;

import org.json.simple.JSONObject;

/**
 * Helper class to build and serve the request json.
 */
public class RequestBuilder {

	private transient String interactionCode = "";
	private transient String authCode = "";
	private transient String mac = "";

	private static final transient String bearerValue = "MOBILE";
	private static final transient String phaseCodeValue = "CLOUDMGMT";
	private static final transient String serviceCodeValue = "CLOUDMGMT";
	private static final transient String subTransactionCodeValue = "CLOUDMGMT";

	public RequestBuilder(RequestKey interactionCode, String authCode, String mac) {

		// Keeps the key string rather than the RequestKey; a null interactionCode throws here.
		this.interactionCode = interactionCode.key();
		this.authCode = authCode;
		this.mac = mac;

	}

	/**
	 * Needed because json-simple's JSONObject is a raw HashMap, so put is an unchecked call.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * Builds the request JSON object.
	 */
	public JSONObject toJsonObject() {

		// As a HashMap, the object does not keep these puts in order when serialized.
		JSONObject requestObject = new JSONObject();
		requestObject.put(RequestField.BEARER.getValue(),bearerValue);
		requestObject.put(RequestField.PHASECODE.getValue(),phaseCodeValue);
		requestObject.put(RequestField.SERVICECODE.getValue(),serviceCodeValue);
		requestObject.put(RequestField.SUBTRANSACTIONCODE.getValue(),subTransactionCodeValue);
		requestObject.put(RequestField.INTERACTIONCODE.getValue(),interactionCode);
		requestObject.put(RequestField.AUTH_CODE.getValue(),authCode);
		requestObject.put(RequestField.MAC.getValue(),mac);

		return requestObject;
	}

	private static final String cloudMgmtCode = "CLOUDMGMT";

}
