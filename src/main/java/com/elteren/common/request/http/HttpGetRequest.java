package com.elteren.common.request.http;

import org.apache.http.client.methods.HttpGet;

/**
* Android specific implementation of HttpGetRequest,
* implemented using standard Apache libraries.
*/
public class HttpGetRequest extends HttpGet implements RequestMarker {

	/**
	 * Default constructor for HttpGetRequest
	 *
	 * @param uri
	 */
	public HttpGetRequest(String uri) {

		// Adds nothing to HttpGet; it exists so executors can accept it as a RequestMarker.
		super(uri);
	}
}
