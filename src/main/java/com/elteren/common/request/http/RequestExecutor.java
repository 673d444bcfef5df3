package com.elteren.common.request.http;

/**
 * Interface definition for executing HTTP requests.
 */
public interface RequestExecutor {
	/**
	 * Method to execute HTTP POST request
	 *
	 * @param httpRequest
	 * @return
	 */
	public HttpResponse executePost(HttpRequest httpRequest);

	/**
	 * Method to execute HTTP GET request
	 *
	 * @param httpGetRequest
	 * @return
	 */
	public HttpResponse executeGet(RequestMarker httpGetRequest);

}
