package com.elteren.common.request;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Used to parse SOAP body, it returns the respective SOAP body to user.
 */
public class SoapResponseParser {

	private static String envelopeTag = "soap:Envelope";
	private static String bodyTag = "soap:Body";
	private static String headerTag = "soap:Header";
	private static String responseHeaderTag = "ns3:ResponseHeader";

	/**
	 * Hiding the default consturctor, as we do not expect instances of this
	 * class
	 */
	private SoapResponseParser() {

	}

	/**
	 * Returns an empty array.
	 *
	 * @return an empty array
	 */
	public static String[] splitIntoParts(String responseString) {

		// Ignores responseString; the result is always a new empty array.
		String[] responseParts = new String[0];

		return responseParts;

	}

	/**
	 * Parse data response extract the response key possess it as json object.
	 * extract data value from json string using Key for tag value tag in json
	 * String
	 *
	 * @param data
	 * @param key
	 * @return fieldValue
	 */
	public static String getJsonField(String data, String key) {

		// Responses arrive as JSON whose keys are the SOAP element names, such as "soap:Envelope".
		// Each step returns the nested value's JSON text, and the next step parses it again. A
		// missing key or non-object text throws instead of returning null.
		JSONObject dataObject = (JSONObject) JSONValue
				.parse(unwrapBrackets(data));
		return dataObject.get(key).toString();
	}

	/**
	 * Removes the enclosing square braces from the string, if present.
	 *
	 * @param withBraces
	 * @return the string without the enclosing square braces
	 */
	public static String unwrapBrackets(String withBraces) {

		String withoutBraces = withBraces;

		// Unwraps a single-element array like "[{...}]" to its element; anything else passes
		// through.
		if (withBraces.startsWith("[", 0) && withBraces.endsWith("]")) {
			withoutBraces = withBraces.substring(1, withBraces.length() - 1);
		}

		return withoutBraces;
	}

	/**
	 * Extract the required SOAP response body from the SOAP response string.
	 *
	 * @param soapResponse
	 * @return the message of the given response type
	 */
	public static String extractResponseMessage(String soapResponse,
			SoapResponseType responseType) {

		// Order matters: envelope, then body, then the response element, then its message field.
		// Skipping a level makes the next key lookup fail.
		String envelope = extractEnvelope(soapResponse);

		String body = extractBody(envelope);

		String soapBody = getJsonField(body, responseType.getResponseTag());

		String message = getJsonField(soapBody, responseType.getMessageTag());

		return message;
	}

	/**
	 * Extracts the response of the given type from the SOAP body.
	 *
	 * @param soapResponse
	 * @param responseType
	 * @return the response of the given type
	 */
	public static String extractResponseBody(String soapResponse,
			SoapResponseType responseType) {

		// Looks up soap:Body directly, so soapResponse here must already be the envelope content,
		// for example from extractEnvelope.
		String body = extractBody(soapResponse);

		String soapBody = getJsonField(body, responseType.getResponseTag());

		return soapBody;
	}

	/**
	 * Extracts the MAC from the SOAP response header.
	 *
	 * @param soapResponse
	 * @return the MAC
	 */
	public static String extractMac(String soapResponse) {

		String envelope = extractEnvelope(soapResponse);
		// Walks envelope, header and ns3:ResponseHeader before reading the "mac" field.
		String header = getJsonField(envelope, headerTag);
		String responseHeader = getJsonField(header, responseHeaderTag);
		String mac = getJsonField(responseHeader, "mac");

		return mac;
	}

	/**
	 * Extracts the response header from the SOAP response.
	 *
	 * @param soapResponse
	 * @return the response header
	 */
	public static String extractResponseHeader(String soapResponse) {

		String envelope = extractEnvelope(soapResponse);
		String header = getJsonField(envelope, headerTag);
		String responseHeader = getJsonField(header, responseHeaderTag);
		return responseHeader;
	}

	/**
	 * Extracts the SOAP Envelope from the response
	 *
	 * @param soapResponse
	 * @return
	 */
	public static String extractEnvelope(String soapResponse) {
		return getJsonField(soapResponse, envelopeTag);
	}

	/**
	 * Extracts the SOAP Body from the response
	 *
	 * @param soapEnvelope
	 * @return
	 */
	public static String extractBody(String soapEnvelope) {
		return getJsonField(soapEnvelope, bodyTag);
	}

	/**
	 * Extracts the transaction status from the response
	 *
	 * @param body
	 * @return
	 */
	public static String extractTxnStatus(String body) {
		return getJsonField(body, SoapResponseType.TXN_TAG.getResponseTag());
	}

	/**
	 * Extracts the transaction message from the response
	 *
	 * @param body
	 * @return
	 */
	public static String extractTxnMessage(String body) {
		return getJsonField(body, SoapResponseType.TXN_TAG.getMessageTag());
	}

}
