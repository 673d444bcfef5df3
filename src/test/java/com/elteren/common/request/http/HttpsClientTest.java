package com.elteren.common.request.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpsClientTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpsServer server;
    private String method;
    private Headers headers;
    private String body;

    /** Starts an HTTPS server on 127.0.0.1 with the key in the given PKCS12 resource. */
    private String serve(String keyResource, int status, String answer) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpsClientTest.class.getResourceAsStream(keyResource)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] out = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/getTokens";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void postSendsBodyAndEachHeaderOnceToTheAssetCertifiedServer() throws Exception {
        String url = serve("/tls/sdkserver.p12", 200, "{\"a\":\n\"b\"}\n");

        String answer = new HttpsClient(context).post(url, "{\"u\":\"a\\/b\",\"q\":\"\\\"caf\u00e9\\\" \\\\ \u20ac\"}",
                "X-Auth:abc;Content-Type:text/plain");

        // lines of the answer are joined; escaped slashes become plain, other escapes stay
        assertEquals("{\"a\":\"b\"}", answer);
        assertEquals("POST", method);
        assertEquals("{\"u\":\"a/b\",\"q\":\"\\\"caf\u00e9\\\" \\\\ \u20ac\"}", body);
        assertEquals(Collections.singletonList("abc"), headers.get("X-auth"));
        assertEquals(Collections.singletonList("text/plain"), headers.get("Content-type"));
    }

    @Test
    public void failuresAnswerEmpty() throws Exception {
        String url = serve("/tls/sdkserver.p12", 500, "failed");
        HttpsClient client = new HttpsClient(context);
        assertEquals("", client.post(url, "{}", null));
        // a header part without ":" fails before anything is sent
        body = null;
        assertEquals("", client.post(url, "{}", "X-Auth:abc;broken"));
        assertEquals(null, body);
        server.stop(0);
        method = null;

        // a server whose certificate is not the asset's is not trusted
        url = serve("/com/valdelia/trust/server.p12", 200, "secret");
        assertEquals("", client.post(url, "{}", null));
        assertEquals(null, method);
    }

    @Test
    public void networkIsAvailableOnlyWithWifiOrMobileConnected() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        HttpsClient client = new HttpsClient(context);
        for (int type : Arrays.asList(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(client.isNetworkAvailable());
        // a device without a mobile radio, then one without Wi-Fi
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(new ConnectivityChecker(context).isWifiOrMobileConnected());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(client.isNetworkAvailable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(client.isNetworkAvailable());
    }

    @Test
    public void layeredSocketMustMatchTheHostName() throws Exception {
        serve("/tls/sdkserver.p12", 200, "ok");
        int port = server.getAddress().getPort();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = context.getAssets().open("sdkcertificate.crt")) {
            trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        KeyStoreSocketFactory factory = new KeyStoreSocketFactory(trusted);

        factory.createSocket(new Socket(InetAddress.getLoopbackAddress(), port), "localhost", port, true).close();
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port)) {
            factory.createSocket(plain, "other.example", port, true);
            fail("a certificate for localhost was accepted for another host");
        } catch (SSLException expected) {
        }
    }
}
