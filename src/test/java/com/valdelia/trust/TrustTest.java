package com.valdelia.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrustTest {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] PINS = {"00112233445566778899aabbccddeeff"};

    private KeyStore serverKeys;
    private X509Certificate serverCertificate;
    private int calls;

    @Before
    public void loadServerKeys() throws Exception {
        serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = TrustTest.class.getResourceAsStream("server.p12")) {
            serverKeys.load(in, PASSWORD);
        }
        serverCertificate = (X509Certificate) serverKeys.getCertificate("server");
    }

    private KeyStore trustingServer() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverCertificate);
        return trusted;
    }

    @Test
    public void chainMatchingNoPinIsRejected() throws Exception {
        try {
            new PinningTrustManager(PINS, trustingServer()).checkServerTrusted(new X509Certificate[]{serverCertificate}, "RSA");
            fail();
        } catch (CertificateException expected) {
            // the platform check passed: the pin check threw its bare exception
            assertNull(expected.getMessage());
            assertNull(expected.getCause());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void storeWithKeyEntryIsRefused() {
        new PinningTrustManager(PINS, serverKeys);
    }

    @Test
    public void interceptedUrlFailingTheCertificateCheckCallsListeners() throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // the connection's default factory trusts the server, so only the client's own pinning
        // factory can fail the handshake
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustingServer());
        SSLContext trustingContext = SSLContext.getInstance("TLS");
        trustingContext.init(null, trustManagers.getTrustManagers(), null);
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(trustingContext.getSocketFactory());
        try {
            SslWebViewClient client = new SslWebViewClient(PINS);
            client.addListener(() -> calls++);
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/page";
            WebView view = new WebView(RuntimeEnvironment.getApplication());
            assertNotNull(client.shouldInterceptRequest(view, url));
            assertEquals(1, calls);
            assertNull(client.shouldInterceptRequest(view, "http://127.0.0.1/page"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop(0);
        }
    }

    @Test
    public void missingPageCertificateCallsListenersAndLoadsFallback() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        finishPage(view);
    }

    @Test
    public void untrustedPageCertificateCallsListenersAndLoadsFallback() {
        WebView view = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public SslCertificate getCertificate() {
                return new SslCertificate(serverCertificate);
            }
        };
        finishPage(view);
    }

    private void finishPage(WebView view) {
        SslWebViewClient2 client = new SslWebViewClient2(PINS);
        client.addListener(() -> calls++);
        client.onPageFinished(view, "https://127.0.0.1/page");
        assertEquals(1, calls);
        assertNotNull(shadowOf(view).getLastLoadedUrl());
    }
}
