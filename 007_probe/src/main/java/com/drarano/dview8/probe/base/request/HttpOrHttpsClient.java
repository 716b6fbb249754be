/*
 * Builds Spring RestTemplate instances for plain HTTP or HTTPS and offers two shared static GET
 * helpers. A static initializer runs the constructor once, and the constructor fills the static
 * httpClient (10-second timeouts) and httpsClient fields that httpGet and httpsGet use; creating
 * another instance replaces both. createRestTemplate instead returns a new template on each call,
 * with HTTPS going through an Apache HttpClient. The GET helpers are synchronized on the class, so
 * only one of them runs at a time. Each returns the body, or null after printing any exception.
 */
package com.drarano.dview8.probe.base.request;

import com.drarano.dview8.common.utils.Utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * http https client工具类，同时支持http或https协议
 */
public class HttpOrHttpsClient {
    private static final Logger log = LoggerFactory.getLogger(HttpOrHttpsClient.class);
    private static RestTemplate httpClient;
    private static RestTemplate httpsClient;

    static {
        // The clients are static but are set in the constructor, so this call is what fills them;
        // without it httpGet and httpsGet would find null templates.
        new HttpOrHttpsClient();
    }

    HttpOrHttpsClient() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(10000);
        requestFactory.setReadTimeout(10000);
        httpClient = new RestTemplate(requestFactory);

        httpsClient = new RestTemplate(new HttpsClientRequestFactory());
    }

    /**
     * 生成一个httpclient
     * @param protocol http、https
     * @return
     */
    public static RestTemplate createRestTemplate(String protocol) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        // Uses 15000 ms for both the connect and the read timeout.
        return createRestTemplate(protocol, 15000, 15000);
    }

    /**
     * Returns null for an empty protocol and for any protocol other than exactly "http" or
     * "https". Matching is case-sensitive, so "HTTPS" gives null. It also returns null, after
     * logging, when building throws. A null protocol throws NullPointerException at the isEmpty
     * check. Timeouts are in milliseconds.
     */
    public static RestTemplate createRestTemplate(String protocol, int connectTimeout, int readTimeout) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        if (protocol.isEmpty()) return null;
        RestTemplate ret = null;
        try {
            if ("http".equals(protocol)) {
                SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
                if (requestFactory != null) {
                    requestFactory.setConnectTimeout(connectTimeout);
                    requestFactory.setReadTimeout(readTimeout);
                    ret = new RestTemplate(requestFactory);
                }
            } else if ("https".equals(protocol)) {
                // 采用平台默认的证书及主机名验证方式处理https请求
                // 用于ssl认证
                SSLContext sslContext = SSLContexts.createDefault();

                SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);

                // Each call builds its own Apache client, so templates from separate calls share
                // no connection pool.
                CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();

                HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();

                requestFactory.setHttpClient(httpClient);
                requestFactory.setConnectTimeout(connectTimeout);
                requestFactory.setReadTimeout(readTimeout);
                ret = new RestTemplate(requestFactory);
            }
        } catch (Exception e) {
            log.error("[HttpOrHttpsClient.createRestTemplate()]", Utils.getErrorMsg(e));
        }
        return ret;
    }

    /**
     * http get
     * @param url
     * @return
     */
    public static synchronized String httpGet(String url){
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.set("Accept-Charset", "utf-8");
            requestHeaders.set("Content-type", "text/xml; charset=utf-8");
            // Uses the static httpClient with its 10-second timeouts. A connection error or a
            // 4xx/5xx status throws, is printed, and ends in null.
            ResponseEntity<String> returnXml = httpClient.getForEntity(url, String.class);
            return returnXml.getBody();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * https get
     * @param url
     * @return
     */
    public static synchronized String httpsGet(String url) {
        // The whole body, including the converter swap on the shared httpsClient, runs under the
        // class lock, so two calls never edit the converter list at the same time.
        try {
            // 获取转换器列表
            List<HttpMessageConverter<?>> list = httpsClient.getMessageConverters();
            // 在下标1位置替换为支持中文的StringHttpMessageConverter
            list.remove(1);
            // One remove and one add at index 1 keep the list size unchanged, so repeating this on
            // every call does not grow the list. A list with fewer than two converters throws, and
            // null comes back.
            list.add(1, new StringHttpMessageConverter(StandardCharsets.UTF_8));
            // 注入到restTemplate中
            httpsClient.setMessageConverters(list);

            // Every request carries a fixed SampleUser header and no body. The null body only
            // serves to build the entity that exchange needs for the headers.
            HttpHeaders httpHeaders = new HttpHeaders();

            httpHeaders.add("SampleUser", "test");

            String httpBody = null;
            HttpEntity<String> httpEntity = new HttpEntity<>(httpBody, httpHeaders);

            StringBuffer paramsUrl = new StringBuffer(url);
            // The query is appended with "?", so url must not already contain a query string.
            // URI.create rejects illegal characters, and null is returned then.
            paramsUrl.append("?tel=00000000000");
            URI uri = URI.create(paramsUrl.toString());

            // Uses the shared httpsClient with its just-updated converters. A 4xx/5xx status
            // throws and ends in null.
            ResponseEntity<String>  response = httpsClient.exchange(uri, HttpMethod.GET, httpEntity, String.class);

            return response.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
