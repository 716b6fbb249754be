/*
 * Supplies an X509TrustManager that loads the JVM's default trust manager once, at construction.
 * It forwards client checks, server checks and the accepted-issuer list to that manager, so trust
 * follows the platform's default trust store. Construction throws IllegalStateException if no such
 * manager can be obtained.
 */
package com.drarano.dview8.webapi.service.user.impl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 功能描述：按平台默认信任库校验证书的TrustManager
 * <p>
 */

public class DummyTrustmanager implements X509TrustManager {
    /**
     * Assigned once in the constructor, so all checks use the same delegate.
     */
    private final X509TrustManager defaultTrustManager;

    public DummyTrustmanager() {
        defaultTrustManager = loadDefaultTrustManager();
    }

    private static X509TrustManager loadDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager in the array is returned, and any later entries are
            // ignored.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping the error as unchecked keeps the constructor free of checked exceptions.
            throw new IllegalStateException(e);
        }
        // Reached only when the factory yields no X509TrustManager.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(cert, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        // Throws CertificateException when the chain is not trusted, which aborts the TLS
        // handshake.
        defaultTrustManager.checkServerTrusted(cert, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
