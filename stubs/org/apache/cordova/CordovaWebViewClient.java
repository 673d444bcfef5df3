package org.apache.cordova;

import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Stand-in for Cordova 3's org.apache.cordova.CordovaWebViewClient, which Cordova 10 no longer
 * has and which no reachable registry serves in a Cordova 3 build. Only what AssetWebViewClient3
 * calls and overrides; the WebViewClient callbacks it overrides are android.webkit.WebViewClient's.
 */
public class CordovaWebViewClient extends WebViewClient {
    private final HashMap<String, AuthenticationToken> authenticationTokens = new HashMap<>();

    public CordovaWebViewClient(CordovaInterface cordova) {
    }

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    }

    public void setWebView(CordovaWebView view) {
    }

    /**
     * Keeps the token for the host and realm; a null host or realm counts as empty.
     */
    public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm) {
        authenticationTokens.put(key(host, realm), authenticationToken);
    }

    public AuthenticationToken removeAuthenticationToken(String host, String realm) {
        return authenticationTokens.remove(key(host, realm));
    }

    public AuthenticationToken getAuthenticationToken(String host, String realm) {
        return authenticationTokens.get(key(host, realm));
    }

    public void clearAuthenticationTokens() {
        authenticationTokens.clear();
    }

    private static String key(String host, String realm) {
        return (host == null ? "" : host) + (realm == null ? "" : realm);
    }
}
