package com.app.webview.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class AssetClientsTest {
    private static final String PREFIX = "https://app.local/";
    private static final byte[] SCRIPT = "var served = true;".getBytes(StandardCharsets.UTF_8);

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
    private final ArrayList<String> opened = new ArrayList<>();
    private final AssetStreamOpener opener = (assets, path) -> {
        assertSame(activity.getAssets(), assets);
        opened.add(path);
        return new ByteArrayInputStream(SCRIPT);
    };

    private void assertServedScript(WebResourceResponse response) throws IOException {
        assertEquals("js/app.js", opened.get(0));
        assertNotNull(response.getMimeType());
        assertEquals(MimeTypeMap.getSingleton().getMimeTypeFromExtension("js"), response.getMimeType());
        assertArrayEquals(SCRIPT, response.getData().readAllBytes());
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void cordovaEngineClientServesAssetsUnderItsPrefix() throws IOException {
        CordovaPreferences preferences = new CordovaPreferences();
        SystemWebViewEngine engine = new SystemWebViewEngine(activity, preferences);
        new CordovaWebViewImpl(engine).init(new CordovaInterfaceImpl(activity), new ArrayList<>(), preferences);
        AssetWebViewClient client = new AssetWebViewClient(engine, activity.getAssets(), PREFIX, opener);
        WebView view = (WebView) engine.getView();

        assertServedScript(client.shouldInterceptRequest(view, request(PREFIX + "js/app.js")));
        // the engine's own loader answers nothing for a URL it does not serve
        assertNull(client.shouldInterceptRequest(view, request("https://other.example/js/app.js")));
        // the engine blocks a URL outside its allow list with an empty answer
        assertNull(client.shouldInterceptRequest(view, "https://other.example/js/app.js").getData());
        assertEquals(1, opened.size());
    }

    @Test
    public void cordova3ClientServesAssetsUnderItsPrefix() throws IOException {
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
        WebResourceResponse engineAnswer = new WebResourceResponse("text/html", "UTF-8", null);
        CordovaWebViewClient engineClient = new CordovaWebViewClient(cordova) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return engineAnswer;
            }
        };
        AssetWebViewClient3 client = new AssetWebViewClient3(engineClient, cordova, PREFIX, opener);
        WebView view = new WebView(activity);

        assertServedScript(client.shouldInterceptRequest(view, PREFIX + "js/app.js"));
        assertSame(engineAnswer, client.shouldInterceptRequest(view, "https://other.example/js/app.js"));
        assertEquals(1, opened.size());
    }

    @Test
    public void crosswalkClientServesAssetsUnderItsPrefix() throws IOException {
        XWalkAssetResourceClient client = new XWalkAssetResourceClient(new XWalkWebViewEngine(), activity.getAssets(), PREFIX, opener);
        XWalkView view = new XWalkView();

        assertServedScript(client.shouldInterceptLoadRequest(view, PREFIX + "js/app.js"));
        assertEquals(1, opened.size());
    }
}
