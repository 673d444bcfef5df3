/*
 * Cordova WebView client that serves URLs starting with a configured prefix from the app's
 * AssetManager and hands every other URL to the parent engine client. Both request hooks check the
 * prefix, and the request-object form forwards matching URLs to the string form. The string form
 * strips the prefix to get an asset path, picks a MIME type from the extension and opens the
 * stream through the injected AssetStreamOpener. The response encoding name is rebuilt on each
 * call from a small byte table.
 */
package com.app.webview.assets;

import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class AssetWebViewClient extends SystemWebViewClient {
    /**
     * Read only by getEncodingName, from index 4 through 7.
     */
    private static final byte[] encodedName = new byte[]{(byte) 14, (byte) 82, (byte) 41, (byte) 13, (byte) -6, (byte) 7, (byte) 18, (byte) -18};
    private AssetStreamOpener assetLoader;

    private AssetManager assets;
    private String urlPrefix;

    public AssetWebViewClient(SystemWebViewEngine parentEngine, AssetManager manager, String assetUrlPrefix, AssetStreamOpener assetLoader) {
        super(parentEngine);
        this.assets = manager;
        this.urlPrefix = assetUrlPrefix;
        this.assetLoader = assetLoader;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Android 5+ WebViews call this form, which the engine answers from its own asset loader.
        String url = request.getUrl().toString();
        return url.startsWith(this.urlPrefix) ? shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!url.startsWith(this.urlPrefix)) {
            return super.shouldInterceptRequest(view, url);
        }
        String mimeType = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String path = url.substring(this.urlPrefix.length());
        // 46 is the code for '.', so the path "css/app.css" gives the extension "css"; a path with
        // no dot leaves mimeType null.
        if (path.lastIndexOf(46) >= 0) {
            mimeType = mime.getMimeTypeFromExtension(path.substring(path.lastIndexOf(46) + 1));
        }
        try {
            InputStream stream = assetLoader.openAsset(assets, path);
            return new WebResourceResponse(mimeType, getEncodingName().intern(), stream);
        } catch (IOException e) {
            // Returning null lets the WebView load the URL itself instead of receiving an error
            // response.
            return null;
        }
    }

    // builds the response encoding name from the encoded table
    private static String getEncodingName() {
        // Fills five bytes: the first is 85, and each next one is the previous value minus
        // table[index] minus 7, with index running 4 to 7. Each byte then maps to a char with a
        // zero high byte.
        byte[] table = encodedName;
        byte[] bArr = new byte[5];
        int value = 85;
        int index = 4;
        int pos = 0;
        while (true) {
            bArr[pos] = (byte) value;
            if (pos == 4) {
                break;
            }
            int previous = value;
            pos++;
            byte b = table[index];
            index++;
            value = previous - b - 7;
        }
        return new String(bArr, 0);
    }
}
