package org.crosswalk.engine;

import android.webkit.WebResourceResponse;

import org.xwalk.core.XWalkView;

/**
 * Stand-in for Crosswalk's org.crosswalk.engine.XWalkCordovaResourceClient (Crosswalk is served by
 * no reachable registry): the engine's resource client that XWalkAssetResourceClient extends.
 */
public class XWalkCordovaResourceClient {
    public XWalkCordovaResourceClient(XWalkWebViewEngine parentEngine) {
    }

    /**
     * Null leaves the load to the engine.
     */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }
}
