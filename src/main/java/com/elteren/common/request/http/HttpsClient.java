package com.elteren.common.request.http;

import android.content.Context;
import android.content.res.AssetManager;

import app.whitebox.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

/**
 * Helper class to hide the HTTPS Post mechanism from its callers.
 * This class is responsible for opening a URL connection, sending the
 * request body, closing the connection and reading the response. It uses the
 * SDKcertificate for establishing a HTTPS URL connection and reads the input
 * stream out of this connection and converts it to a string.
 */
public class HttpsClient {

	private HttpsURLConnection connection;
	private final Context context;

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public HttpsClient(Context context) {
		this.context = context;
	}

	/**
	 * To disconnect from the URL connection.
	 */
	public void disconnect() {
		if (null != connection) {
			connection.disconnect();
		}
	}

	/**
	 * Post method is entry point for the HTTPS post request, which calls the
	 * private HTTPS Post method, which handles all the mechanism required for
	 * the request to post.
	 *
	 * @param serviceUrl
	 * @param body
	 * @param header
	 * @return String returnString - the response received by the URL
	 *         connection, or an empty string on failure.
	 */
	public String post(String serviceUrl, String body, String header) {

		// Any failure yields "", so callers cannot tell a failure from an empty response body.
		String returnString = "";
		try {
			returnString = doPost(serviceUrl, body, header);
		} catch (Exception ex) {
		}

		return returnString;
	}

	/**
	 * @return true if network is available, false otherwise.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityChecker connectivityChecker = new ConnectivityChecker(
				context);

		boolean isNetworkAvailable = false;

		try {
			// A failure, such as a missing connectivity service, is caught and reported as false.
			isNetworkAvailable = connectivityChecker.isWifiOrMobileConnected();
		} catch (Exception ex) {
		}

		return isNetworkAvailable;
	}

	/**
	 * To open an HTTPS connection, this method trusts the SDKcertificate,
	 * posts the request and at last returns the string response received by
	 * this post operation.
	 *
	 * @param serviceUrl
	 * @param body
	 * @param headers
	 *            headers as "name:value" pairs separated by ";"
	 * @return the response received by posting the body to the given URL, or
	 *         an empty string on failure.
	 * @throws IOException
	 * @throws JSONException
	 */

	private String doPost(String serviceUrl, String body, String headers)
			throws IOException, JSONException {

		StringBuffer response = null;

		try {
			CertificateFactory cf = null;

			InputStream caInput = null;

			try {
				// The single certificate loaded from assets becomes the only trust anchor, so the
				// server's chain must lead to it.
				cf = CertificateFactory.getInstance("X.509");

				AssetManager assetManager = context.getApplicationContext()
						.getAssets();
				caInput = new BufferedInputStream(
						assetManager.open(CERTIFICATE_ASSET));
			} catch (Exception e) {
				ByteUtils.logMessage("OpenHttpConnection",
						"Exception while reading cer file....");
			}

			Certificate ca = null;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {

				caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null creates an empty in-memory store that holds just this one entry.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			URL url = new URL(serviceUrl);

			connection = (HttpsURLConnection) url.openConnection();

			TlsSocketFactory tlsFactory = new TlsSocketFactory(keyStore);

			connection.setSSLSocketFactory(tlsFactory);

			connection.setAllowUserInteraction(false);

			connection.setInstanceFollowRedirects(true);

			connection.setRequestMethod("POST");

			connection.setDoOutput(true);

			// Set before the custom headers, so a custom Content-Type header overwrites it.
			connection.setRequestProperty("Content-Type", "application/json");

			if (headers != null && !headers.equals("")) {
				// Each ";"-separated part splits at its first ":". "A:1;B: 2" sets A="1" and B="
				// 2"; spaces are kept. A part without ":" throws, and the method then returns "".
				String[] headerParts = headers.split(";");

				String headerName = "";
				String headerValue = "";
				for (int x = 0; x < headerParts.length; x++) {
					headerName = "";
					headerValue = "";

					headerName = headerParts[x].substring(0, headerParts[x]
							.indexOf(":"));
					headerValue = headerParts[x].substring(
							headerParts[x].indexOf(":") + 1,
							headerParts[x].length());
					connection.setRequestProperty(headerName, headerValue);
				}
			}

			// 90000 ms, or 90 seconds, each for connecting and for reading.
			connection.setConnectTimeout(90000);
			connection.setReadTimeout(90000);

			DataOutputStream outputStream = new DataOutputStream(
					connection.getOutputStream());

			// Turns each escaped slash "\/" (as json-simple writes "/") back into "/", so
			// {"u":"a\/b"} is sent as {"u":"a/b"}. Other escapes, such as \" and \\, are kept.
			body = body.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\/", "$1/");

			// Sent as UTF-8, the encoding of JSON.
			outputStream.write(body.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();
			int responseCode = connection.getResponseCode();

			String message = connection.getResponseMessage();

			// getInputStream throws for error status codes such as 404 or 500, which leads to the
			// "" return.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			response = new StringBuffer();

			String read;

			// readLine drops line breaks, so a multi-line response comes back joined into one
			// line.
			while ((read = in.readLine()) != null) {
				response.append(read);
			}

			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return response.toString();
	}

	/**
	 * The path to the file in assets folder for SDKcertificate
	 */
	private static final String CERTIFICATE_ASSET = "sdkcertificate.crt";
}
