package com.elteren.common.request.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Class that extends SocketFactory, used to send the HTTP URL connection. The
 * class extends SSlSocketFactory and provides TLS 1.1 and 1.2 enabled https
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Every socket comes from this delegate and is then restricted by enableTlsProtocols.
     */
    private SSLSocketFactory delegate;

    /**
     *
     * Constructor which takes key store which gets initialize while creating
     * http url connection
     *
     * @param keyStore
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException,
            NoSuchAlgorithmException {

        try {
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust comes only from the certificates in keyStore; the platform's default trust
            // store is not consulted.
            tmf.init(keyStore);

            // Creates an SSL context and initializes it to use TLS

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is presented; a null random source selects
            // the default one.
            sslContext.init(null, tmf.getTrustManagers(), null);
            delegate = sslContext.getSocketFactory();

        } catch (Exception e) {
        }

    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#createSocket(java.net.Socket,
     * java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // Layers TLS over an existing socket, for example a tunnel already opened through a proxy.
        return enableTlsProtocols(delegate.createSocket(socket, host, port,
                autoClose));
    }

    /*
     * (non-Javadoc)
     * @see javax.net.SocketFactory#createSocket(java.lang.String, int)
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    /*
     * (non-Javadoc)
     * @see javax.net.SocketFactory#createSocket(java.lang.String, int,
     * java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost,
                localPort));
    }

    /*
     * (non-Javadoc)
     * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    /*
     * (non-Javadoc)
     * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int,
     * java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port,
                localAddress, localPort));
    }

    /**
     * @param socket
     * @return the created socket after the TLS is enabled.
     */
    private Socket enableTlsProtocols(Socket socket) {
        // Enables exactly TLSv1.1 and TLSv1.2, turning off older and newer protocols alike.
        // setEnabledProtocols throws IllegalArgumentException if the platform lacks either one.
        // Non-SSL sockets are returned untouched.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1",
                    "TLSv1.2"});
        }
        return socket;
    }
}
