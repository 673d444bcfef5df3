package com.valdelia.trust;

import android.net.http.SslCertificate;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

/**
 * An extension of a default {@link WebViewClient} that validates the SSL certificates of loaded pages.
 */
public class SslWebViewClient2 extends WebViewClient{
	private final PinningTrustManager trustChecker;
	private final LinkedList<CompletionCallback> listeners = new LinkedList<CompletionCallback>();

	public SslWebViewClient2(final int[] localCerts) {
		this(new PinningTrustManager(localCerts));
	}

	public SslWebViewClient2(final String[] localCerts) {
		this(new PinningTrustManager(localCerts));
	}

	private SslWebViewClient2(final PinningTrustManager trustChecker) {
		this.trustChecker = trustChecker;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		// Only pages whose URL starts with this decoded prefix are checked; every other page
		// finishes without any certificate check.
		if (url.startsWith(SslWebViewClient2.decodeString(((byte)SslWebViewClient2.encodedBytes[23]), ((byte)-SslWebViewClient2.encodedBytes[27]), (byte)SslWebViewClient2.encodedBytes[130]))) {
			final X509Certificate certificate;
			certificate = view.getCertificate() == null ? null : toX509Certificate(view.getCertificate());
			if (certificate != null) {
				try {
					// The trust manager gets a one-element chain holding only the page's own
					// certificate, and the auth type is "UNKNOWN": the page's key exchange is not known here.
					final X509Certificate[] certificates = (X509Certificate[]) Array
							.newInstance(
									Class.forName(SslWebViewClient2
											.decodeString(((byte)SslWebViewClient2.encodedBytes[33]), (byte)120, (byte)SslWebViewClient2.encodedBytes[6])),
									1);
					certificates[0] = certificate;
					trustChecker.checkServerTrusted(certificates, "UNKNOWN");
					// A trusted certificate returns here, so the listeners run only when the
					// certificate is missing or rejected.
					return;
				} catch (final CertificateException exception) {
					// the certificate is not trusted: notify the listeners below
				} catch (final ClassNotFoundException exception) {
					// A missing class is rethrown unchecked rather than treated as an untrusted
					// certificate.
					throw sneakyThrow(exception);
				}
			}
			// reached when the certificate is missing or not trusted
			for (final CompletionCallback callback : listeners) {
				callback.onComplete();
			}
			// From API level 18 a decoded URL replaces the page; older levels clear the view
			// instead.
			if (Build.VERSION.SDK_INT >= 18) {
				view.loadUrl(SslWebViewClient2.decodeString(((byte)(SslWebViewClient2.tableKey & 0x5a)), (byte)(SslWebViewClient2.tableKey >>> 2), (byte)SslWebViewClient2.encodedBytes[112]));
			} else {
				view.clearView();
			}
			view.destroyDrawingCache();
		}
	}

	/**
	 * Converts the certificate of a page into an {@link X509Certificate}; returns null when it has no
	 * stored certificate data or the data cannot be parsed.
	 */
	private static X509Certificate toX509Certificate(final SslCertificate sslCertificate) {
		try {
			final byte[] certificateBytes = SslCertificate.saveState(sslCertificate).getByteArray(SslWebViewClient2.decodeString(((byte)-SslWebViewClient2.encodedBytes[11]), ((byte)-SslWebViewClient2.encodedBytes[87]), (byte)SslWebViewClient2.encodedBytes[23]));
			if (certificateBytes == null) {
				return null;
			}
			final byte typeKey = (byte)SslWebViewClient2.encodedBytes[23];
			final String certificateType = SslWebViewClient2.decodeString(typeKey, ((byte)(typeKey ^ 0x13 | typeKey & 0x13)), (byte)SslWebViewClient2.encodedBytes[12]);
			final Object certificateFactory;
			try {
				final byte classKey = (byte)SslWebViewClient2.encodedBytes[12];
				final Class<?> factoryClass = Class.forName(SslWebViewClient2.decodeString(classKey, ((byte)(classKey ^ 0x57 | classKey & 0x57)), (byte)SslWebViewClient2.encodedBytes[6]));
				certificateFactory = factoryClass.getMethod(SslWebViewClient2.decodeString(((byte)(SslWebViewClient2.tableKey & 0x5a)), (byte)SslWebViewClient2.encodedBytes[12], (byte)-SslWebViewClient2.encodedBytes[87]), String.class)
						.invoke(null, certificateType);
			} catch (final Throwable throwable) {
				// Reflective invoke wraps the factory's exception, so getCause unwraps it and a
				// CertificateException can reach the outer catch.
				throw throwable.getCause();
			}
			final InputStream inStream = new ByteArrayInputStream(certificateBytes);
			final Object certificate;
			try {
				final byte classKey = (byte)SslWebViewClient2.encodedBytes[12];
				final Class<?> factoryClass = Class.forName(SslWebViewClient2.decodeString(classKey, ((byte)(classKey ^ 0x57 | classKey & 0x57)), (byte)SslWebViewClient2.encodedBytes[6]));
				certificate = factoryClass.getMethod(SslWebViewClient2.decodeString((byte)SslWebViewClient2.encodedBytes[6], ((byte)(SslWebViewClient2.tableKey & 0x61)), (byte)-SslWebViewClient2.encodedBytes[87]), InputStream.class)
						.invoke(certificateFactory, inStream);
			} catch (final Throwable throwable) {
				throw throwable.getCause();
			}
			return (X509Certificate) certificate;
		} catch (final CertificateException exception) {
			// Unparseable certificate data counts as no certificate, so the caller notifies the
			// listeners.
			return null;
		} catch (final Throwable throwable) {
			// Any other failure is rethrown unchecked.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Add a listener to be called when the certificate of a page is missing or not trusted. Listeners are called in the order they are added.
	 * 
	 * @param listener
	 */
	public void addListener(final CompletionCallback listener) {
		// Duplicates are kept, so a listener added twice is called twice, and remove drops only
		// its first occurrence.
		listeners.add(listener);
	}

	/**
	 * @param listener
	 *            Remove a listener
	 */
	public void removeListener(final CompletionCallback listener) {
		listeners.remove(listener);
	}

	private static int tableKey;
	
	static{
		encodedBytes = new byte[] { 76, -70, -36, -1, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -56, -5, -16, -5, 67, -45,
				32, 2, -12, -13, -37, -16, -5, 8, 0, -6, 3, -1, -22, 12, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -56, -5, -16, -5, 67, -24,
				-37, -16, -5, 8, 0, -6, 3, -1, -22, 12, 28, -30, -5, -20, 2, -6, -10, 39, -10, 2, -12, -4, -16, -9, -2, 55, -43, -13, 8, -16, 0, -15, -3, 1,
				-6, -1, -12, 6, -16, 14, -22, 12, 31, -37, -16, -5, 8, 0, -6, 3, -1, -22, 12, 64, 2, -12, 9, -57, -5, -16, -5, 8, 0, -6, 3, -1, -22, 12, -1,
				-18, 40, -40, -8, -4, 16, -16, 8, -5 };
		
		SslWebViewClient2.tableKey = 191;
	}

	private static final byte[] encodedBytes;

	/**
	 * Decodes a string from the encoded table: the length, the first character and the table offset
	 * are derived from the three keys.
	 */
	private static String decodeString(final byte b, final byte b2, final short s) {
		// b must be below 37; 37 or more gives an empty or negative length and the first write
		// fails.
		final int length = 0x25 - b;
		int value = s + 0x58;
		int index = 124 - b2;
		int position = 0;
		final byte[] table = SslWebViewClient2.encodedBytes;
		final byte[] array = new byte[length];
		while (true) {
			array[position++] = (byte) value;
			if (position == length) {
				return new String(array, 0).intern();
			}
			// Each following char is the previous one minus the table entry minus 3, truncated to
			// a byte; length - 1 entries are read from 124 - b2 onward.
			value = value - table[index++] - 3;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The erased cast lets a checked exception escape undeclared; the return type lets callers
		// write throw.
		throw (T) thrown;
	}
}
