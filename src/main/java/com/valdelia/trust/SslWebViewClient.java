/*
 * Wraps a WebView so that requests whose URL matches a decoded scheme or prefix are fetched again
 * through an HttpsURLConnection whose SSLSocketFactory comes from a context initialised with only
 * a PinningTrustManager. The constructor builds that factory once, by reflection, with class and
 * method names produced by decodeString. Both shouldInterceptRequest overloads funnel into
 * fetchResponse. It turns failures into small error responses with a numeric code, and it notifies
 * registered listeners when a handshake fails on a certificate check.
 */
package com.valdelia.trust;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Custom SSL WebViewClient class for ssl connection.
 */
public class SslWebViewClient extends WebViewClient {

    /**
     * A copy-on-write list, so the loop in fetchResponse walks a snapshot and an add or remove
     * from another thread cannot make it throw ConcurrentModificationException.
     */
    private final List<CompletionCallback> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Assigned once at the end of the private constructor and reused by every later fetchResponse
     * call.
     */
    private SSLSocketFactory sslSocketFactory;
    /**
     * Read by decodeString as running deltas between output bytes; single entries are also used
     * directly as numeric keys and offsets throughout the class.
     */
    private static final byte[] encodedBytes = {124, 107, -17, 114, -9, 21, -21, 23, -74, 64, -9, 15, -70, 69, 0, -7, -62, 37, 0, -7, -9, 44, -1, 6, -15, 19, -4, -9, 21, -21, -51, 69, -14, -2, 18, -3, -9, 11, 5, -75, 37, 18, -2, 18, -3, -13, -19, 15, 13, -10, 11, -2, 3, -11, -57, 51, 15, -15, 2, 5, -3, -55, 58, 12, 0, -4, -66, 53, 12, -1, 0, -64, 69, 0, -7, -62, 37, 0, -7, 7, 28, -12, 8, -6, 15, -46, 27, 2, 17, -5, 3, 7, 12, 0, -4, 3, -15, 19, -4, 5, -5, 11, -1, -14, -25, 11, -14, 15, -33, 0, -7, 7, 28, -12, 8, -6, 15, -46, 27, 2, 17, -5, 3, 7, -8, 7, 27, 8, 3, -7, -1, -68, 84, -5, -79, 67, 12, -1, 0, -9, -2, 17, -84, 59, -14, 15, -44, 39, 4, 1, -6, -13, 12, -8, -15, 15, 13, -9, -3, 3, -4, 13, -9, 21, -21, 23, -74, 64, -9, 15, -70, 69, 0, -7, -62, 26, 44, 0, -4, 3, -30, -3, -6, -9, 44, -1, 0, -9, -2, 17, -11, 6, -1, -2, 15, -33, 28, -12, 8, -6, 15, -46, 27, 2, 17, -5, 3, 7, 1, -2, -9, -6, 17, 11, -23, 7, 4, 1, -6, -13, 12, -8, 26, -9, -17, 13, -9, -3, 3, -4, 13, -47, -2, 15, -43, 37, 5, 1, -19, 13, -11, 2};
    /**
     * Not final, so changing it changes every key masked from it; for example seed & 0x70 is 173 &
     * 112 = 32.
     */
    private static int seed = 173;

    /**
     * Constructor for SslWebViewClient.
     *
     * @param acceptedFingerprints values passed to the PinningTrustManager
     */
    public SslWebViewClient(int[] acceptedFingerprints) {
        // Delegates to the private constructor, so a client built from fingerprints shares the
        // same factory setup.
        this(new PinningTrustManager(acceptedFingerprints));
    }

    /**
     * Constructor for SslWebViewClient.
     *
     * @param serverCertificates values passed to the PinningTrustManager
     */
    public SslWebViewClient(String[] serverCertificates) {
        // Same as the fingerprint constructor, but builds the pinning manager from certificate
        // strings.
        this(new PinningTrustManager(serverCertificates));
    }

    /**
     * Private constructor. Create SSLSocketFactory from given PinningTrustManager.
     */
    private SslWebViewClient(PinningTrustManager trustManager) {
        try {
            try {
                // With seed 173 this key is 32, and the offset below is 32 | 0x58 = 120.
                byte protocolKey = (byte) (seed & 0x70);
                String protocol = decodeString(protocolKey, (short) (protocolKey | 0x58), (byte) (encodedBytes[147] - 1));
                Object sslContext;
                try {
                    Object[] args = {protocol};
                    // Calls a static factory method on a class, both named by decoded strings,
                    // passing the protocol name; the result is kept as a plain Object and used
                    // only reflectively.
                    sslContext = Class.forName(decodeString((byte) -encodedBytes[49], (short) encodedBytes[14], (byte) encodedBytes[88]))
                            .getMethod(decodeString((byte) encodedBytes[48], (short) 228, (byte) -encodedBytes[180]), String.class)
                            .invoke(null, args);
                } catch (Throwable th) {
                    // Reflection wraps the target's exception in InvocationTargetException;
                    // unwrapping it lets the NoSuchAlgorithmException catch below see the real
                    // exception.
                    throw th.getCause();
                }
                // The pinning manager is the only trust manager handed to the context, so it alone
                // decides whether a server certificate is accepted.
                TrustManager[] trustManagers = {trustManager};

                // Create an SSLSocketFactory using the custom TrustManager
                try {
                    // Arguments are passed in order for key managers, trust managers and a third
                    // parameter; the first and third are null.
                    Object[] args = {null, trustManagers, null};
                    Class<?> contextClass = Class.forName(decodeString((byte) -encodedBytes[49], (short) encodedBytes[14], (byte) encodedBytes[88]));
                    byte initKey = encodedBytes[37];
                    contextClass.getMethod(decodeString(initKey, (short) (initKey | 0x54), (byte) encodedBytes[17]),
                            KeyManager[].class, TrustManager[].class,
                            Class.forName(decodeString((byte) -encodedBytes[49], (short) encodedBytes[7], (byte) encodedBytes[11])))
                            .invoke(sslContext, args);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                try {
                    Class<?> contextClass = Class.forName(decodeString((byte) -encodedBytes[49], (short) encodedBytes[14], (byte) encodedBytes[88]));
                    byte factoryKey = encodedBytes[48];
                    // Must run after the init call above, since the factory is taken from the
                    // initialised context.
                    this.sslSocketFactory = (SSLSocketFactory) contextClass.getMethod(
                            decodeString(factoryKey, (short) (factoryKey | 0xb0), (byte) -encodedBytes[104]), (Class<?>[]) null)
                            .invoke(sslContext, (Object[]) null);
                } catch (Throwable th) {
                    throw th.getCause();
                }
            } catch (NoSuchAlgorithmException e) {
                // Checked setup failures become unchecked, so neither public constructor declares
                // them.
                throw new RuntimeException(e);
            } catch (KeyManagementException e2) {
                throw new RuntimeException(e2);
            }
        } catch (Throwable th) {
            // The outer catch forwards any other throwable unchanged through rethrow.
            throw rethrow(th);
        }
    }

    /**
     * Add completion callback to list.
     * Every CompletionCallback is called when a request fails with a certificate error.
     *
     * @param listener callback
     */
    public void addListener(final CompletionCallback listener) {
        connectionListeners.add(listener);
    }

    /**
     * Remove completion callback from list.
     *
     * @param listener callback
     */
    public void removeListener(final CompletionCallback listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Loads the given uri over the pinned SSL connection.
     *
     * @param uri requested uri
     * @param method HTTP method, or null for the default
     * @param headers HTTP headers, or null
     * @return {@link WebResourceResponse}
     */
    private WebResourceResponse fetchResponse(Uri uri, String method, Map<String, String> headers) {
        try {
            try {
                // If the opened connection is not an HttpsURLConnection, the ClassCastException
                // reaches the generic catch and yields error code 3.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(uri.toString()).openConnection();
                // The verifier is read from a static field, with both the class and the field
                // named by decoded strings.
                Object hostnameVerifier = Class.forName(decodeString((byte) encodedBytes[38], (short) 48, (byte) encodedBytes[14]))
                        .getField(decodeString((byte) -encodedBytes[108], (short) 204, (byte) encodedBytes[88])).get(null);
                try {
                    Object[] args = {hostnameVerifier};
                    byte classKey = (byte) -encodedBytes[49];
                    // (k ^ 0x94) | (k & 0x94) equals k | 0x94; here k = -encodedBytes[49] = 10, so
                    // the offset is 158.
                    Class<?> connectionClass = Class.forName(decodeString(classKey, (short) (classKey ^ 0x94 | classKey & 0x94), (byte) -encodedBytes[4]));
                    connectionClass.getMethod(decodeString((byte) encodedBytes[149], (short) (seed & 0x3de), (byte) (encodedBytes[7] - 1)),
                            HostnameVerifier.class).invoke(httpsURLConnection, args);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                // The factory built in the constructor is attached to each connection before
                // connect, so the pinning check applies to this handshake.
                SSLSocketFactory factory = sslSocketFactory;
                try {
                    Object[] args = {factory};
                    byte classKey = (byte) -encodedBytes[49];
                    Class<?> connectionClass = Class.forName(decodeString(classKey, (short) (classKey ^ 0x94 | classKey & 0x94), (byte) -encodedBytes[4]));
                    connectionClass.getMethod(decodeString((byte) encodedBytes[149], (short) 102, (byte) (encodedBytes[7] - 1)),
                            SSLSocketFactory.class).invoke(httpsURLConnection, args);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                httpsURLConnection.setInstanceFollowRedirects(true);
                // Each header entry overwrites any earlier value set for the same key on this
                // connection.
                if (headers != null) {
                    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        httpsURLConnection.setRequestProperty(next.getKey(), next.getValue());
                    }
                }
                // A null method keeps the connection's default, GET.
                if (method != null) {
                    httpsURLConnection.setRequestMethod(method);
                }
                httpsURLConnection.connect();
                // An HTTP error status makes getInputStream throw, which ends in error code 3
                // rather than a passed-through error page.
                return new WebResourceResponse(httpsURLConnection.getContentType(), httpsURLConnection.getContentEncoding(), httpsURLConnection.getInputStream());
            } catch (MalformedURLException unused) {
                // Code 0 means the URL string could not be parsed.
                return errorResponse(0);
            } catch (SSLHandshakeException e) {
                // A certificate rejection during the handshake notifies every listener and returns
                // code 1. A rejection with no listeners, or any other handshake failure, returns
                // code 2.
                if (e.getCause() instanceof CertificateException) {
                    if (!connectionListeners.isEmpty()) {
                        Iterator<CompletionCallback> it = connectionListeners.iterator();
                        while (it.hasNext()) {
                            it.next().onComplete();
                        }
                        return errorResponse(1);
                    }
                }
                return errorResponse(2);
            } catch (Exception unused2) {
                // Code 3 covers every remaining exception, including I/O and reflection failures.
                return errorResponse(3);
            }
        } catch (Throwable th) {
            // Anything not caught above is forwarded unchanged through rethrow.
            throw rethrow(th);
        }
    }

    /**
     * WebResourceResponse error constructor method.
     *
     * @param code error code
     * @return {@link WebResourceResponse}
     */
    private static WebResourceResponse errorResponse(int code) {
        // Builds a response from a decoded MIME type and encoding, with a body made of a decoded
        // prefix, the decimal code and a decoded suffix, encoded to bytes with the platform
        // default charset.
        byte mimeTypeKey = encodedBytes[14];
        return new WebResourceResponse(decodeString(mimeTypeKey, (short) (mimeTypeKey | 0x5c), (byte) encodedBytes[17]),
                decodeString(31, (short) 98, (byte) (seed & 0x76)),
                new ByteArrayInputStream((decodeString((byte) -encodedBytes[85], (short) 122, (byte) (encodedBytes[7] - 1)) + code + decodeString((byte) encodedBytes[7], (short) 227, (byte) encodedBytes[147])).getBytes()));
    }

    /**
     * Older callback that passes the requested URL as a string.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Matching is a plain prefix test on the URL string; returning null lets the WebView load
        // any other URL itself.
        if (url.startsWith(decodeString((byte) encodedBytes[63], (short) 88, (byte) (seed & 0x76)))) {
            return fetchResponse(Uri.parse(url), null, null);
        }
        return null;
    }

    /**
     * Callback that passes the full request, including method and headers.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Compares only the scheme, and forwards the request's method and headers to
        // fetchResponse.
        if (request.getUrl().getScheme().equals(decodeString((byte) encodedBytes[63], (short) 88, (byte) (seed & 0x76)))) {
            return fetchResponse(request.getUrl(), request.getMethod(), request.getRequestHeaders());
        }
        return null;
    }

    // Each output byte is the previous one plus the next byte of encodedBytes, starting at offset + 4.
    private static String decodeString(int valueKey, short offset, int lengthKey) {
        // For example, valueKey 16, offset 0 and lengthKey 39 give length 2: the first byte is 100
        // and the second is 100 + encodedBytes[4] = 91. A lengthKey of 41 or more leaves no room
        // for the first byte, and the code throws.
        int index = offset + 4;
        int length = 41 - lengthKey;
        int value = 116 - valueKey;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            // The cast keeps only the low 8 bits, so running sums outside the byte range wrap.
            decoded[position] = (byte) value;
            if (position == last) {
                break;
            }
            position++;
            value = value + encodedBytes[index];
            index++;
        }
        // The high-byte constructor with 0 maps each byte to the char of the same unsigned value,
        // and intern returns the shared instance for equal text.
        return new String(decoded, 0).intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchecked. The
        // RuntimeException return type lets callers write "throw rethrow(th)" so the compiler sees
        // the method end.
        throw (T) thrown;
    }

}
