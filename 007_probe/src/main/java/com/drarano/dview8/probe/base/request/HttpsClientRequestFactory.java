package com.drarano.dview8.probe.base.request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.ssl.SSLContexts;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory of HttpOrHttpsClient's https client, which reads the HTTP(S) monitor URLs of
 * managed devices. Devices mostly serve self-signed certificates, so the certificate and host
 * name are not checked here; the CoreServer client does not use this factory. Connect and read
 * timeouts are 10000 ms, as for the plain http client.
 */
public class HttpsClientRequestFactory extends SimpleClientHttpRequestFactory {

    /**
     * Package-private, so only code in this package creates the factory. Both timeouts are in
     * milliseconds.
     */
    HttpsClientRequestFactory() {
        setConnectTimeout(10000);
        setReadTimeout(10000);
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        // Plain http connections skip this block and get only the base setup.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            try {
                // A new context is built for every connection. The trust strategy returns true for
                // every chain, so no truststore is needed.
                SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, (chain, authType) -> true).build();
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // Wrapped so that context build errors fit the IOException this method declares.
                throw new IOException(e);
            }
            httpsConnection.setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        }
        // The base class still sets the timeouts and request method, for https and http alike.
        super.prepareConnection(connection, httpMethod);
    }
}
