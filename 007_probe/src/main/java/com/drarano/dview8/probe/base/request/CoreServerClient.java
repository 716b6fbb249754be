/*
 * Sends text messages to the core server over HTTPS and returns the reply body as a string, using
 * one RestTemplate built when the object is constructed. postCoreServer turns away empty messages
 * and passes the rest to sendPostRequest, which posts the message as a text/xml UTF-8 body and
 * re-decodes the reply.
 */
package com.drarano.dview8.probe.base.request;

import com.drarano.dview8.common.utils.Utils;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * @功能:Probe连接CoreServer的client。
 */
@Component
public class CoreServerClient {

    private RestTemplate client;

    /**
     * Both timeouts are 15000 ms. createRestTemplate logs and returns null if building throws, and
     * client is then null.
     */
    CoreServerClient() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        this.client = HttpOrHttpsClient.createRestTemplate("https", 15000, 15000);
    }
    
    /**
     * post request
     * @param url
     * @param params
     * @param message
     * @return
     * @throws Exception
     */
    private String sendPostRequest(String url, MultiValueMap<String, String> params, String message) throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Accept-Charset", "utf-8");
        requestHeaders.set("Content-type", "text/xml; charset=utf-8");
        String returnXml = ""; 
        HttpEntity<String> entity = new HttpEntity(message, requestHeaders);
        returnXml = client.postForObject(url, entity, String.class);
        Thread.sleep(10);
        // A null or empty reply gives null, not an empty string.
        if (Utils.isEmpty(returnXml)) return null;
        // Getting the ISO-8859-1 bytes of the string and decoding them as UTF-8 turns a body that
        // was read as Latin-1 back into UTF-8 text, so multi-byte characters come out whole.
        returnXml = new String(returnXml.getBytes("ISO-8859-1"), "utf-8");
        
        return returnXml;
    }
    
    /**
     * 请求CoreServer(post)
     * @param message
     * @param url
     * @return return request responseBody msg.
     * @throws Exception
     */
    public String postCoreServer(String message, String url) throws Exception {
        // A null or empty message returns null with no network call.
        if (Utils.isEmpty(message)) return null;
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("message", message);
        return sendPostRequest(url, params, message);
    }
}
