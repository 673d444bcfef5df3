/*
 * Serves WebView requests whose URL starts with a configured prefix from the app's assets and
 * forwards every other callback to a wrapped CordovaWebViewClient. A prefixed URL has the prefix
 * stripped to form an asset path, gets a MIME type from its file extension, and is opened through
 * the injected AssetStreamOpener with the activity's AssetManager. The response encoding comes
 * from decodeString. Any other request, and every remaining callback, goes to the delegate.
 */
package com.app.webview.assets;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.AuthenticationToken;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class AssetWebViewClient3 extends CordovaWebViewClient {

	/**
	 * Receives every callback this class does not answer itself, including auth-token storage and
	 * equals, hashCode and toString.
	 */
	private CordovaWebViewClient delegate;
	private CordovaInterface cordova;
	private String urlPrefix;
	private AssetStreamOpener assetLoader;
	/**
	 * decodeString reads only the entries at indices 4 to 7.
	 */
	private static final byte[] encodedBytes = {6, -61, 59, 80, 6, -7, -18, 18};

	/**
	 * Both constructors store the same four collaborators and differ only in whether appView goes
	 * to the superclass.
	 */
	public AssetWebViewClient3(CordovaWebViewClient delegate, CordovaInterface cordova, String urlPrefix, AssetStreamOpener assetLoader) {
		super(cordova);
		this.cordova = cordova;
		this.urlPrefix = urlPrefix;
		this.delegate = delegate;
		this.assetLoader = assetLoader;
	}

	public AssetWebViewClient3(CordovaWebViewClient delegate, CordovaInterface cordova, CordovaWebView appView, String urlPrefix, AssetStreamOpener assetLoader) {
		super(cordova, appView);
		this.cordova = cordova;
		this.urlPrefix = urlPrefix;
		this.delegate = delegate;
		this.assetLoader = assetLoader;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Requests outside the prefix get whatever the delegate returns, which may be null.
		if (!url.startsWith(this.urlPrefix)) {
			return this.delegate.shouldInterceptRequest(view, url);
		}

		// URLs under the prefix are served from the app's assets
		String mimeType = null;
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String assetUrl = url.substring(this.urlPrefix.length());
		// 46 is the character code of '.', so a dot anywhere in the path counts. For "v1.2/app"
		// the extension becomes "2/app", the lookup yields null, and the MIME type stays null.
		if (assetUrl.lastIndexOf(46) >= 0) {
			mimeType = mimeTypeMap.getMimeTypeFromExtension(assetUrl.substring(assetUrl.lastIndexOf(46) + 1));
		}
		// Fetched from the activity on every intercepted request.
		AssetManager assets = this.cordova.getActivity().getAssets();
		try {
			InputStream stream = this.assetLoader.openAsset(assets, assetUrl);
			// The decoded string is the response's encoding argument. intern() returns the
			// canonical pooled instance.
			return new WebResourceResponse(mimeType, decodeString().intern(), stream);
		} catch (IOException ignored) {
		}
		// A missing or unreadable asset yields null, which lets the WebView load the URL normally.
		return null;
	}

	@Override
	public void setWebView(CordovaWebView appView) {
		// Only the delegate gets the view. The superclass's setWebView is not called.
		this.delegate.setWebView(appView);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return this.delegate.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.delegate.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.delegate.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		this.delegate.onLoadResource(view, url);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		this.delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.delegate.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean equals(Object other) {
		// Equality is answered by the delegate, with this wrapper passed unchanged as the
		// argument.
		return this.delegate.equals(other);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		this.delegate.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		this.delegate.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		this.delegate.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		this.delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return this.delegate.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		this.delegate.onUnhandledKeyEvent(view, event);
	}

	@Override
	public int hashCode() {
		return this.delegate.hashCode();
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		this.delegate.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
		this.delegate.onReceivedLoginRequest(view, realm, account, args);
	}

	@Override
	public String toString() {
		return this.delegate.toString();
	}

	@Override
	public void setAuthenticationToken(AuthenticationToken authenticationToken, String hostname, String realm) {
		// Tokens live in the delegate, so the get, remove and clear methods below see only what
		// was stored there.
		this.delegate.setAuthenticationToken(authenticationToken, hostname, realm);
	}

	@Override
	public AuthenticationToken removeAuthenticationToken(String hostname, String realm) {
		return this.delegate.removeAuthenticationToken(hostname, realm);
	}

	@Override
	public AuthenticationToken getAuthenticationToken(String hostname, String realm) {
		return this.delegate.getAuthenticationToken(hostname, realm);
	}

	@Override
	public void clearAuthenticationTokens() {
		this.delegate.clearAuthenticationTokens();
	}

	// Rebuilds a five-byte string from the trailing bytes of encodedBytes
	private static String decodeString() {
		byte[] source = encodedBytes;
		int value = 85;
		int index = 3;
		byte[] result = new byte[5];
		int position = 0;
		// Writes five bytes. The first is always 85, and each later byte adds source[index] - 7 to
		// the previous value, with index advanced before it is read.
		while (true) {
			result[position] = (byte) value;
			index++;
			if (position == 4) {
				// The int argument is the high byte of every char, so each char is one result byte
				// with a zero high byte.
				return new String(result, 0);
			}
			value = value + source[index] - 7;
			position++;
		}
	}
}
