package com.elteren.common.request.http;

import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.sdk.hce.ByteUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Android specific implementation of HttpRequest,
 * implemented using standard Apache libraries.
 */
public class HttpPostRequest extends HttpPost implements HttpRequest {

	/**
	 * Stays null until the first addParameter call; the capacity of 2 is only an initial size.
	 */
	private List<NameValuePair> parameters;

	/**
	 * Default Constructor.
	 *
	 * @param uri
	 */
	public HttpPostRequest(String uri) {
		super(uri);
	}

	/*
	 * (non-Javadoc)
	 * @see com.elteren.common.request.http.HttpRequest#setBody(com.elteren.mobile_api.bytes.ApduCommand)
	 */
	@Override
	public void setBody(ApduCommand dataBytes) {
		byte[] bytes = dataBytes.getBytes();
		// The entity length is exactly the byte count, and the bytes can be read more than once.
		// This replaces any form entity set by addParameter.
		super.setEntity(new ByteArrayEntity(bytes));
	}

	/*
	 * (non-Javadoc)
	 * @see com.elteren.common.request.http.HttpRequest#addParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public void addParameter(String name, String value) {

		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>(2);
		}

		parameters.add(new BasicNameValuePair(name, value));
		try {
			// Rebuilds the form entity from every parameter so far on each call, discarding any
			// raw body from setBody. If encoding fails, the previous entity is kept.
			setEntity(new UrlEncodedFormEntity(parameters));
		} catch (UnsupportedEncodingException e) {
			ByteUtils.logDebug("AndroidHttpPostRequest",
					"UnsupportedEncodingException: " + e);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.http.message.AbstractHttpMessage#toString()
	 */
	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();
		buffer.append("[POST]").append(" [").append(getURI()).append("]");

		try {
			// Both entity kinds can be read again, so reading here leaves the body to be sent.
			if (getEntity() != null) {
				buffer.append("\n  [").append(
						EntityUtils.toString(getEntity(), "UTF-8"));
			}
		} catch (IOException e) {

			ByteUtils.logDebug("AndroidHttpPostRequest", "IOException: " + e);
		}

		return buffer.toString();

	}

}
