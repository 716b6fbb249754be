/*
 * Spring configuration that provides the RestTemplate bean, backed by an Apache HttpClient with
 * the default SSL context and fixed connect and read timeouts. If building that client throws, a
 * plain RestTemplate is returned instead.
 */
package com.drarano.dview8.webapi.utils;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate restTemplate() {
        try {
            // The default SSL context uses the JVM's standard trust material, so no custom
            // certificates are added here.
            SSLContext sslContext = SSLContexts.createDefault();
            SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);
            CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();

            HttpComponentsClientHttpRequestFactory requestFactory =
                    new HttpComponentsClientHttpRequestFactory();

            requestFactory.setHttpClient(httpClient);
            requestFactory.setConnectTimeout(10000); // 连接超时，毫秒
            requestFactory.setReadTimeout(30000); // 读取超时，毫秒
            return new RestTemplate(requestFactory);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the try block throws; this RestTemplate has none of the SSL or
        // timeout settings above.
        return new RestTemplate();
    }

}
