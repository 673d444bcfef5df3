package com.elteren.common.request;

import com.elteren.sdk.hce.ByteUtils;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Helper class to parse RESTful responses.
 */
public class RestResponseParser {

	/**
	 * These fields are overwritten by each parse call, so one instance should not parse on two
	 * threads at once.
	 */
	private transient String responseKey = "";

	private transient Object parsedObject = null;

	private transient JSONObject rootObject = null;

	private transient String dataString = "";

	private transient JSONObject responseObject = null;

	private transient JSONObject dataObject = null;
	private static final String LOG_TAG = "RESTResponse";
	/**
	 * Constructor.
	 * @param responseKey
	 */

	public RestResponseParser(RequestField responseKey) {

		this.responseKey = responseKey.getValue();
	}

	/**
	 *Parse data response extract the response key possess it as json object.
	 */

	public JSONObject parse(String dataResponse) {

		// The response must be a JSON object holding responseKey as a nested object. Otherwise the
		// cast below fails, or get returns null and toJSONString throws.
		parsedObject = JSONValue.parse(dataResponse);
		ByteUtils.logDebug(LOG_TAG, "obj created");

		rootObject = (JSONObject)parsedObject;
		ByteUtils.logDebug(LOG_TAG, "json obj created");

		dataObject = (JSONObject) rootObject.get(responseKey);
		dataString = dataObject.toJSONString();
		ByteUtils.logDebug(LOG_TAG, "response data isolated");

		// Re-parses the isolated object's own text, so the result is a fresh object detached from
		// the root.
		parsedObject = JSONValue.parse(dataString);
		ByteUtils.logDebug(LOG_TAG, "resp obj created");

		responseObject = (JSONObject)parsedObject;
		ByteUtils.logDebug(LOG_TAG, "resp json obj created");

		return responseObject;
	}

	/**
	 * Extract data value from json string using Key for tag value tag in json String.
	 */

	public static String getField(String data, String key) {

		// A missing key or text that is not a JSON object ends in an exception; this never returns
		// null.
		JSONObject dataObject = (JSONObject)JSONValue.parse(stripBrackets(data));
		return dataObject.get(key).toString();
	}

	/**
	 * remove the square braces from the string
	 * @param withBraces
	 * @return the string without the enclosing square braces
	 */
	public static String stripBrackets(String withBraces) {

		String withoutBraces = withBraces;

		// Strips exactly one outer pair, and only when both ends match. "[{\"a\":1}]" becomes
		// "{\"a\":1}", while "[x" is returned unchanged.
		if (withBraces.startsWith("[", 0) && withBraces.endsWith("]")) {
			withoutBraces = withBraces.substring(1, withBraces.length()-1);
		}

		return withoutBraces;
	}

}
