package com.elteren.common.core.lde;

import com.elteren.common.core.lde.data.SessionKey;

/**
 * Abstraction for session key and return code result code provided by LDE
 */
public class GetSessionKeysResult {
	/**
	 * Reference to SessionKey object
	 */
	private SessionKey key;
	/**
	 * get result of operation
	 * @return result of operation
	 */
	public GetSessionKeysReturnCodes getResultCode() {
		// Null until setResultCode is called, because the constructor sets nothing.
		return resultCode;
	}
	/**
	 * set result of operation
	 * @param resultCode result code for operation
	 */
	public void setResultCode(GetSessionKeysReturnCodes resultCode) {
		
		this.resultCode = resultCode;
	}
	/**
	 * Result of operation
	 */
	private GetSessionKeysReturnCodes resultCode;
	
	/**
	 * Creates an empty result
	 */
	public GetSessionKeysResult() {

	}
	/**
	 * get session key stored in LDE
	 * @return session key
	 */
	public SessionKey getKey() {
		// Null until setKey is called. The object passed in is returned as it is, not copied.
		return key;
	}
	/**
	 * set session key for communication between sdk and LDE
	 * @param key session key for  communication
	 */
	public void setKey(SessionKey key) {
		this.key = key;
	}
}
