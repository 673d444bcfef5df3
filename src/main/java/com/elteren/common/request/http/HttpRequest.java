package com.elteren.common.request.http;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Interface definition to abstract devices's
 * Http post request.
 */
public interface HttpRequest {

	/**
	 * To Set body to Http Post request.
	 *
	 * @param dataBytes
	 */
	void setBody(ApduCommand dataBytes);

	/**
	 * To add a request parameter with the given key and value
	 *
	 * @param key
	 * @param value
	 */
	void addParameter(String key, String value);

}
