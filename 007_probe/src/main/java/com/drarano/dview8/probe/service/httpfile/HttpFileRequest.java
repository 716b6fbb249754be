/*
 * Downloads a file from the core server over HTTPS into a local directory and reports success as a
 * boolean. A single lazily created instance shares one static RestTemplate. dolwnloadFile builds
 * the URL, and downloadLittleFileToPath fetches the whole body into memory, checks that the
 * resolved file path stays inside the target directory, then writes the file.
 */
package com.drarano.dview8.probe.service.httpfile;

import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.base.request.HttpOrHttpsClient;
import com.drarano.dview8.probe.utils.ProbeConstant;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class HttpFileRequest {
    private static final Logger log = LoggerFactory.getLogger(HttpFileRequest.class);

    private static RestTemplate httpClientTemplate;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HttpFileRequest instance = null;
    private String targetDir = ProbeConstant.TftpConstant.CURRENT_DIRECTORY;
    /**
     * Built from ProbeProvider's core address once, when the single instance is constructed.
     */
    private String url = "https://" + ProbeProvider.getCoreIp() + ":" + ProbeProvider.getCorePort() + "/core/download/";


    private HttpFileRequest() {

    }

    public static HttpFileRequest getInstance() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        if (instance == null) {
            synchronized (HttpFileRequest.class) {
                if (instance == null) {
                    // The template is set before the instance is assigned, so a thread that sees a
                    // non-null instance also finds the template ready.
                    httpClientTemplate = HttpOrHttpsClient
                            .createRestTemplate("https", 10000, 60000);
                    instance = new HttpFileRequest();
                }
            }
        }
        return instance;
    }

    private static String addGetQueryParam(String url, Map<String, String> params) {
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(url);
        if (!CollectionUtils.isEmpty(params)) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                uriComponentsBuilder.queryParam(entry.getKey(), entry.getValue());
            }
        }
        // A null or empty map leaves the URL without a query string; encode() percent-encodes keys
        // and values.
        return uriComponentsBuilder.build().encode().toString();
    }

    //下载文件
    public boolean dolwnloadFile(String fileId, String fileName) {
        return downloadLittleFileToPath(url + "/" + fileId, targetDir, null, fileName);
    }

    private boolean downloadLittleFileToPath(String url, String targetDir, Map<String, String> params, String fileName) {
        String completeUrl = addGetQueryParam(url, params);
        // HTTP and connection errors thrown here are not caught in this method and reach the
        // caller.
        ResponseEntity<byte[]> rsp = httpClientTemplate.getForEntity(completeUrl, byte[].class);
        try {
            String path = targetDir + fileName;
            Path baseDir = Paths.get(targetDir).toAbsolutePath().normalize();
            Path targetPath = Paths.get(path).toAbsolutePath().normalize();
            // Rejects a name that escapes the base or resolves to it. With a base of tftp/, the
            // name ../x normalizes to a path outside the base, and an empty name resolves to the
            // base itself.
            if (!targetPath.startsWith(baseDir) || targetPath.equals(baseDir)) {
                log.error("[下载文件] 文件名无效: {}", fileName);
                return false;
            }
            // A null body throws NullPointerException, which the IOException handler does not
            // catch, so it propagates.
            Files.write(targetPath, Objects.requireNonNull(rsp.getBody(), "未获取到下载文件"));
        } catch (IOException e) {
            log.error("[下载文件] 写入失败:", e);
            return false;
        }
        return true;
    }
}
