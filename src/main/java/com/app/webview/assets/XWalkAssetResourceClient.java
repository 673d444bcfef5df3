/*
 * Does the same asset interception as the Cordova wrapper, but for a Crosswalk XWalkView. The
 * AssetManager is supplied at construction rather than fetched per request, and URLs outside the
 * prefix go to the superclass's handling instead of a delegate.
 */
package com.app.webview.assets;

import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;

import org.crosswalk.engine.XWalkCordovaResourceClient;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.XWalkView;

public class XWalkAssetResourceClient extends XWalkCordovaResourceClient {

    private String urlPrefix;
    private AssetManager assets;
    private AssetStreamOpener assetLoader;
	/**
	 * decodeString reads indices 4 to 7, which hold the same values as in AssetWebViewClient3, and
	 * starts from the same 85. The resulting string is the same.
	 */
	private static final byte[] encodedBytes = {65, -15, 84, -101, 6, -7, -18, 18};

    public XWalkAssetResourceClient(XWalkWebViewEngine engine, AssetManager assets, String urlPrefix, AssetStreamOpener assetLoader) {
        super(engine);
        this.assets = assets;
        this.urlPrefix = urlPrefix;
        this.assetLoader = assetLoader;
    }

    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		if (!url.startsWith(this.urlPrefix)) {
			// Anything outside the prefix uses the inherited Crosswalk behaviour.
			return super.shouldInterceptLoadRequest(view, url);
		}

		// URLs under the prefix are served from the app's assets
		String mimeType = null;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String assetUrl = url.substring(urlPrefix.length());
		// A dot in a directory name, or a query after the extension, leaves the MIME type null.
		if (assetUrl.lastIndexOf(46) >= 0) {
			mimeType = mimeTypeMap.getMimeTypeFromExtension(assetUrl.substring(assetUrl.lastIndexOf(46) + 1));
		}
		try {
			InputStream stream = assetLoader.openAsset(assets, assetUrl);
			return new WebResourceResponse(mimeType, decodeString().intern(), stream);
		} catch (IOException ignored) {
		}
		// Null when opening the asset throws IOException.
		return null;
	}

	// Rebuilds a five-byte string from the trailing bytes of encodedBytes
	private static String decodeString() {
		byte[] source = encodedBytes;
		int value = 85;
		int index = 4;
		byte[] result = new byte[5];
		int position = 0;
		// Here position is advanced first and index afterwards, reading the same four source bytes
		// in order.
		while (true) {
			result[position] = (byte) value;
			position++;
			if (position == 5) {
				return new String(result, 0);
			}
			value = value + source[index] - 7;
			index++;
		}
	}
}
