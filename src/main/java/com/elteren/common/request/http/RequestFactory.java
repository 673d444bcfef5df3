package com.elteren.common.request.http;

/**
 * Interface definitions to abstract any
 * Http request creation.
 */
public interface RequestFactory {

	/**
	 * Method to create an Http Get Request.
	 *
	 * @param uri at which the request should be made
	 * @return
	 */
	RequestMarker createGetRequest(String uri);

	/**
	 * Method to create an Http Post Request.
	 *
	 * @param uri at which the request should be made
	 * @return
	 */
	HttpRequest createPostRequest(String uri);

	/**
	 * Method to create an instance of
	 * the request code executor.
	 *
	 * @return
	 */
	RequestExecutor getExecutor();

}
