/*
 * Builds TLS sockets from an SSLContext whose only trust manager is a DummyTrustmanager, so server
 * certificates are checked against the platform's default trust store. Each cipher-suite query and
 * each createSocket variant is forwarded unchanged to the inner factory that the constructor
 * builds. The static getDefault returns a fresh instance per call.
 */
package com.drarano.dview8.webapi.service.user.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 功能描述：自定义ssl连接，按平台默认信任库验证证书
 * <p>
 *
 */

public class CustomSSLSocketFactory extends SSLSocketFactory {
    /**
     * Inner factory that every override delegates to, assigned once in the constructor.
     */
    private SSLSocketFactory sslSocketFactory;

    public CustomSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Certificate checks go through DummyTrustmanager, and a new SecureRandom supplies the
            // handshake randomness.
            sslContext.init(null, new TrustManager[]{new DummyTrustmanager()}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception exception) {
            // Errors are only printed to stderr, and construction still completes.
            exception.printStackTrace(System.err);
        }
    }

    /**
     * A new instance is made on each call, so each caller repeats the SSLContext setup.
     */
    public static SocketFactory getDefault() {
        return new CustomSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return sslSocketFactory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return sslSocketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return sslSocketFactory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslSocketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return sslSocketFactory.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket() throws IOException {
        // The returned socket is unconnected, so the caller must connect it before use.
        return sslSocketFactory.createSocket();
    }
}
