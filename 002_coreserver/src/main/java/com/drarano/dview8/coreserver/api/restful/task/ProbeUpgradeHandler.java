/*
 * Serves probe upgrade traffic in two forms: zlib-compressed XML exchanges with polling probes,
 * and raw file downloads from folders under the configured server path. The POST handler inflates
 * the body and picks a reply by substring match. On Login it records the probe in the database and
 * queues the update notice; the GET handler then takes that bounded shared queue one message per
 * poll, or holds the request ten seconds and answers "timeout". The three DV7 handlers first check
 * the activation record's auto-upgrade flag. Download methods write the file straight into the
 * response and return null.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring beans are singletons by default, so one instance, and with it one pendingMessages queue,
 * serves every probe and request thread.
 */
@Component
public class ProbeUpgradeHandler {

    private static final Logger logger = LoggerFactory.getLogger(ProbeUpgradeHandler.class);

    /**
     * Sent, compressed, as the whole body of the reply to a Login POST.
     */
    final String loginAck = "1";
    /**
     * Queued on Login and also returned directly for a Polling POST; its FileName is the same
     * ProbePatch.exe that handleDv7ProbePatchDownloadMessage streams, and &amp; is the XML escape
     * needed for the & inside the URI.
     */
    final String probeUpdateMessage = "<Message Client=\"\" Type=\"Polling\"><Item Command=\"4294967294\"><ProbeUpdateInfo><Version>1.0.0.0</Version><ReleaseDate>2019/8/1</ReleaseDate><Description>Latest probe for D-View 7 Build 1.0.6.7</Description><FileName>ProbePatch.exe</FileName><DownloadRelativeUri>do?method=download&amp;ftype=pug&amp;fname=ProbePatch.exe</DownloadRelativeUri><MD5>5f9529bf034ec62cc13e4e4b6e4a5f3f</MD5></ProbeUpdateInfo></Item></Message>";
    /**
     * Queued when a POST body contains "512", and later handed out by a GET poll.
     */
    final String globalVersionMessage = "<Message Client=\"\" Type=\"Polling\"><Item Command=\"4294902273\"><GlobalVersion>5B3BEF6271A2D81F59CE3D47D831FED7</GlobalVersion></Item></Message>";
    final String discoverProfileMessage = "<Message Client=\"\" Type=\"Polling\"><Item Command=\"4294905344\"><DiscoverModuleProfileRealtion></DiscoverModuleProfileRealtion></Item></Message>";
    final String sensorSettingMessage = "<Message Client=\"\" Type=\"Polling\"><Item Command=\"4294903552\"><SensorSettingList></SensorSettingList></Item></Message>";
    final String configMessage = "<Message Client=\"\" Type=\"Polling\"><Item Command=\"4294903296\"><Config></Config></Item></Message>";
    String registerMessage = "<Message Client=\"11111\" Type=\"Register\"/>";

    /**
     * Root folder for every file served here; the #{null} default leaves it null when the property
     * is not set.
     */
    @Value("${server.path:#{null}}")
    private String serverPath;

    /**
     * Stored as the core server IP on probes created by registerProbe.
     */
    @Value("${server.ip:#{null}}")
    private String serverIp;

    /**
     * Holds at most 10 messages, and offer() drops a new message silently when full. It is not
     * keyed by probe, so a queued message goes to whichever Polling GET arrives first.
     */
    private BlockingQueue<String> pendingMessages = new LinkedBlockingQueue<>(10);

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private SystemActiveInfoDBService systemActiveInfoDBService;

    /**
     * 查询系统激活信息判断当前是否开启DV7探针自动升级功能，
     * 只有开启自动升级功能时，才进行升级操作
     */
    private boolean isAutoUpgradeEnabled() {
        // Reads the single activation record; a missing record counts as disabled.
        SystemActiveInfo systemActiveInfo = systemActiveInfoDBService.queryOne();
        // The literal is the receiver so a null flag compares false; any value other than
        // "autoUpgrade" disables upgrading.
        if (systemActiveInfo != null && "autoUpgrade".equals(systemActiveInfo.getAutoUpgradeDV7Probe())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * handle the POST message from a DV7 probe
     */
    public byte[] handleDv7ProbePostMessage(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        // Disabled answers with a single zero byte, which differs from the empty array used for
        // unrecognized or reply-less requests.
        if (!isAutoUpgradeEnabled()) {
            return new byte[1];
        }
        // Each Register gets a fresh random client id; nothing here stores it.
        String registerReply = "<Message Client=\"" + UUID.randomUUID().toString() + "\" Type=\"Register\"/>";
        String responseData = "";
        ServletInputStream inputStream = null;
        try {
            inputStream = httpServletRequest.getInputStream();
        } catch (IOException e1) {
            logger.error("probe request inputStream failed--{}", Utils.getErrorMsg(e1));
        }
        // The probe sends its body zlib-deflated, so it is inflated before any matching.
        InflaterInputStream innerInputStream = new InflaterInputStream(inputStream);
        ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream(1024);
        int i = 1024;
        byte[] buf = new byte[i];
        try {
            // Copies inflated bytes until read() reports end of stream.
            while ((i = innerInputStream.read(buf, 0, i)) > 0) {
                dataOutputStream.write(buf, 0, i);
            }
        } catch (IOException e) {
            // A read failure keeps whatever was inflated so far and still goes on to match it.
            logger.error("Parse inputStream failed--{}", Utils.getErrorMsg(e));
        }
        byte[] decompressedData = dataOutputStream.toByteArray();

        if (decompressedData == null) {
            return new byte[0];
        }
        // Decoded with the platform default charset.
        String request = new String(decompressedData);
        // Branches are tested in order and the first substring hit wins, so a body containing both
        // "512" and "Polling" only queues the global version message and gets an empty reply.
        if (request.contains("Register")) {
            responseData = registerReply;
        } else if (request.contains("Login")) {
            responseData = loginAck;
            // The update notice is queued for a later GET poll while the immediate reply is just
            // the ack.
            pendingMessages.offer(probeUpdateMessage);
            // Runs before the reply is returned, so a parse failure escaping registerProbe through
            // @SneakyThrows leaves this call without an ack.
            registerProbe(request);
        } else if (request.contains("512")) {
            // No immediate reply; responseData stays empty and the message waits for a GET poll.
            pendingMessages.offer(globalVersionMessage);
        } else if (request.contains("Polling")) {
            responseData = probeUpdateMessage;
        } else {
            return new byte[0];
        }

        // Empty responseData, as in the "512" branch, yields an empty array instead of compressed
        // text.
        if (!Utils.isEmpty(responseData)) {
            return ZlibUtils.compress(responseData.getBytes());
        } else {
            return new byte[0];
        }
    }

    /**
     * handle polling message from a DV7 probe
     */
    @SneakyThrows
    public byte[] handleDv7ProbeGetMessage(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

        // Same auto-upgrade gate and one-byte reply as the POST handler.
        if (!isAutoUpgradeEnabled()) {
            return new byte[1];
        }
        String responseData = "";
        ServletInputStream inputStream = null;
        try {
            inputStream = httpServletRequest.getInputStream();
        } catch (IOException e1) {
            logger.error("probe request inputStream failed--{}", Utils.getErrorMsg(e1));
        }

        InflaterInputStream innerInputStream = new InflaterInputStream(inputStream);
        ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream(1024);
        int i = 1024;
        byte[] buf = new byte[i];
        try {
            while ((i = innerInputStream.read(buf, 0, i)) > 0) {
                dataOutputStream.write(buf, 0, i);
            }
        } catch (IOException e) {
            logger.error("Parse inputStream failed--{}", Utils.getErrorMsg(e));
        }
        byte[] decompressedData = dataOutputStream.toByteArray();
        if (decompressedData == null) {
            return ZlibUtils.compress("timeout".getBytes());
        }
        String request = new String(decompressedData);
        // Only Polling bodies take from the queue; any other body falls through to the delayed
        // timeout.
        if (request.contains("Polling")) {
            // poll() takes one message without waiting, or null when the queue is empty.
            responseData = pendingMessages.poll();
        }

        // A dequeued message is compressed and returned at once, skipping the delay.
        if (!Utils.isEmpty(responseData)) {
            return ZlibUtils.compress(responseData.getBytes());
        }

        // nothing queued: hold the poll before answering with a timeout
        Thread.sleep(10 * 1000);

        // Also compressed, so the probe inflates every reply the same way.
        return ZlibUtils.compress("timeout".getBytes());
    }

    /**
     * register a new DV7 probe, or refresh an existing one, from its login message
     */
    @SneakyThrows
    private void registerProbe(String xml) {
        // The disallow-doctype-decl feature makes the parser reject any document with a DOCTYPE,
        // so entity declarations in probe XML are never processed.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(xml));
        Element rootElement = doc.getRootElement();
        // The id comes from the root's first attribute whatever its name; for <Message
        // Client="abc" Type="Login"> that is Client, so "abc" is passed to resetId.
        String probeId = StringUtils.resetId(rootElement.attribute(0).getValue());
        // Trimmed text of the MAC child, null if absent; only new probes store it.
        String macAddress = rootElement.elementTextTrim("MAC");

        // An existing id means a refresh, otherwise a new probe record is built.
        Probe probe = probeDBService.queryById(probeId);
        // getIp reads the current request through RequestContextHolder, so this must run on the
        // thread handling the probe's POST.
        String ip = getIp();
        if (probe != null) {
            probe.setUpdateTime(new Date());
            // Epoch milliseconds, unlike the Date used for updateTime.
            probe.setUpgradeTime(new Date().getTime());
            probe.setSource("DView7");
            probe.setUpgradeStatus("running");
            probe.setIsOnline(true);
            probe.setStatus("online");
            probe.setIp(ip);
            // The refresh keeps name, MAC, port and counts, and only moves status, times, source
            // and IP.
            probeDBService.modifyProbe(probe);
        } else {
            Probe probe1 = new Probe();
            probe1.setProbeId(probeId);
            probe1.setIp(ip);
            // New probes are named by their IP until changed elsewhere.
            probe1.setProbeName(ip);
            probe1.setAssociationCode(macAddress);
            probe1.setLocation("NA");

            probe1.setSource("DView7");
            probe1.setUpgradeStatus("running");

            // Fixed defaults for a new probe, with no managed or discovered devices yet.
            probe1.setPort(17600);
            probe1.setIsOnline(true);
            probe1.setStatus("online");
            probe1.setCoreServerIp(serverIp);
            probe1.setIsEnable(true);
            probe1.setOsName("Windows");
            probe1.setDiscoverDeviceCount(0);
            probe1.setManagedDeviceCount(0);
            probe1.setCanManagedDeviceCount(512);
            probe1.setCreateTime(new Date());
            probe1.setUpdateTime(new Date());
            probe1.setUpgradeTime(new Date().getTime());
            List<Probe> probes = Lists.newArrayList();
            probes.add(probe1);
            // addProbes takes a list, so the single new probe is wrapped in one.
            probeDBService.addProbes(probes);
        }

    }


    /**
     * handle ProbePatch download request from DV7
     */
    @SneakyThrows
    public String handleDv7ProbePatchDownloadMessage(String publicKey, String sessionId, String moduleId, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

        // Disabled returns null without writing anything to the response.
        if (!isAutoUpgradeEnabled()) {
            return null;
        }
        ServletInputStream inputStream = null;
        try {
            inputStream = httpServletRequest.getInputStream();
        } catch (IOException e1) {
            logger.error("probe request inputStream failed--{}", Utils.getErrorMsg(e1));
        }
        // The body is inflated the same way as the polling handlers, but which file is sent does
        // not depend on its content.
        InflaterInputStream innerInputStream = new InflaterInputStream(inputStream);
        ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream(1024);
        int i = 1024;
        byte[] buf = new byte[i];
        try {
            while ((i = innerInputStream.read(buf, 0, i)) > 0) {
                dataOutputStream.write(buf, 0, i);
            }
        } catch (IOException e) {
            logger.error("Parse inputStream failed--{}", Utils.getErrorMsg(e));
        }
        byte[] decompressedData = dataOutputStream.toByteArray();
        if (decompressedData == null) {
            return null;
        }
        // Always the same patch file under serverPath.
        String filePath = serverPath + "/" + "ProbePatch.exe";
        // Takes the text after the last '/', here "ProbePatch.exe", as the download name.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        // Headers must be set before the body is written, since writing may commit the response.
        httpServletResponse.setHeader("content-disposition", "attachment;filename=" + fileName);
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int len = 0;
            byte[] buffer = new byte[1024];
            OutputStream out = httpServletResponse.getOutputStream();
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return null;
    }

    /**
     * handle probe jar download request from DV8
     */
    @SneakyThrows
    public String handleDv8ProbeUpgradeDownload(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

        // Fixed jar under the Probe folder.
        String filePath = serverPath + "/Probe/probe-0.0.1-SNAPSHOT.jar";

        // A missing file is only logged; the caller gets null and an empty response with no error
        // status.
        if (!new File(filePath).exists()) {
            logger.info("probe.jar not found {}", filePath);
            return null;
        }

        InputStream in = null;
        try {
            // Yields "probe-0.0.1-SNAPSHOT.jar" as the attachment name.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            httpServletResponse.setHeader("content-disposition", "attachment;filename=" + fileName);
            in = new FileInputStream(filePath);
            int len = 0;
            byte[] buffer = new byte[1024];
            OutputStream out = httpServletResponse.getOutputStream();
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }


        return null;
    }

    /**
     * handle common jar download request from DV8
     */
    @SneakyThrows
    public String handleDv8ProbeUpgradeDownloadCommand(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

        // Fixed jar under the libs folder; missing-file handling matches the probe jar download.
        String filePath = serverPath + "/libs/common-1.0-SNAPSHOT.jar";

        if (!new File(filePath).exists()) {
            logger.info("common.jar not found {}", filePath);
            return null;
        }

        InputStream in = null;
        try {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            httpServletResponse.setHeader("content-disposition", "attachment;filename=" + fileName);
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            OutputStream out = httpServletResponse.getOutputStream();
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }

        }

        return null;
    }

    /**
     * get DV8 upgrade jar file names
     */

    public String handleDv8ProbeUpgradeDownloadFileName(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

        // Lists only regular files directly inside probeJars, without descending into subfolders.
        String dirPath = serverPath + "/probeJars/";

        File dir = new File(dirPath);

        // A missing folder gives an empty string, the same as a folder with no files.
        if (!dir.exists()) {
            logger.info("probeJars not found {}", dirPath);
            return "";
        }
        StringBuilder fileNames = new StringBuilder();

        // listFiles() returns null on an I/O error or when the path is not a folder, hence the
        // null check.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // Names are XML-escaped and joined with '$'; files a.jar and b&c.jar give
                    // "a.jar$b&amp;c.jar", in whatever order listFiles returns.
                    fileNames.append(escapeXml(file.getName())).append("$");
                }
            }
        }

        String result = fileNames.toString();
        if (!result.isEmpty()) {
            // Drops the trailing '$' left by the loop.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * '&' is replaced first so the entities added by later replacements are not escaped again;
     * "<a>" becomes "&lt;a&gt;".
     */
    private String escapeXml(String input) {
        return input.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * download upgrade DV8 file based on jar names
     */
    @SneakyThrows
    public String handleDv8ProbeUpgradeDownloadLibs(String filename, HttpServletResponse httpServletResponse) {

        // 防止目录遍历攻击
        if (filename == null || filename.isEmpty() || filename.contains("..") || filename.contains("/") || filename.contains("\\")) {
            // Rejecting "..", '/' and '\' means only a bare file name is accepted; sendError
            // writes the 400 itself, so null is returned.
            httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid file name");
            return null;
        }

        // 获取规范化的绝对路径
        Path baseDir = Paths.get(serverPath, "probeJars").normalize().toAbsolutePath();
        // Resolving then normalizing collapses any leftover relative segments before the
        // containment check below.
        Path filePathObj = baseDir.resolve(filename).normalize();

        // 安全检查：确保文件仍然在允许的目录内
        if (!filePathObj.startsWith(baseDir)) {
            httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid file path");
            return null;
        }

        // Callers name files as listed by handleDv8ProbeUpgradeDownloadFileName, though escaped
        // names only match literally.
        File file = filePathObj.toFile();

        // Unlike the fixed-path downloads, a missing file here answers 404.
        if (!file.exists()) {
            logger.info("probeJars not found {}", filePathObj);
            httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "File not found");
            return null;
        }

        // try-with-resources closes the file even when copying fails.
        try (InputStream in = new FileInputStream(file)) {
            String downloadFileName = filePathObj.getFileName().toString();
            httpServletResponse.setHeader("content-disposition", "attachment;filename=" + downloadFileName);

            byte[] buffer = new byte[1024];
            int len;
            OutputStream out = httpServletResponse.getOutputStream();

            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            logger.error("Error during file download", e);
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Download error");
        }

        return null;
    }

    /**
     * download ServiceManagementTool from the server
     */
    @SneakyThrows
    public String handleDv8ProbeUpgradeDownloadServiceManagementTool(HttpServletRequest request, HttpServletResponse response) {
        // Fixed executable directly under serverPath; a missing file is logged and the response
        // left empty.
        String filePath = serverPath + "/ServiceManagementTool.exe";

        if (!new File(filePath).exists()) {
            logger.info("ServiceManagementTool not found {}", filePath);
            return null;
        }

        InputStream in = null;
        try {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            response.setHeader("content-disposition", "attachment;filename=" + fileName);
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            OutputStream out = response.getOutputStream();
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }

        }

        return null;
    }

    /**
     * get HttpServletRequest
     */
    public HttpServletRequest getHttpServletRequest() {
        // Works only on a thread bound to a web request, such as during a handler call, since it
        // reads Spring's request-scoped holder.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

    /**
     * get client ip
     */
    public String getIp() {
        HttpServletRequest request = getHttpServletRequest();
        // Headers are tried in order x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, then
        // the socket address; an empty or "unknown" value counts as absent.
        String ipAddress = request.getHeader("x-forwarded-for");
        if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
            ipAddress = request.getHeader("Proxy-Client-IP");
        }
        if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
            ipAddress = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
            ipAddress = request.getRemoteAddr();
            // A loopback client, IPv4 or IPv6 form, is replaced with the host's own address, so a
            // probe on the same machine is recorded under that address.
            if (ipAddress.equals("127.0.0.1") || ipAddress.equals("0:0:0:0:0:0:0:1")) {
                //根据网卡取本机配置的IP
                InetAddress inet = null;
                try {
                    inet = InetAddress.getLocalHost();
                } catch (UnknownHostException e) {
                    logger.error("Get InetAddress Error : {}", Utils.getErrorMsg(e));
                }
                ipAddress = inet.getHostAddress();
            }
        }
        //多个代理的情况，第一个IP为客户端真实IP,多个IP按照','分割
        if (ipAddress != null && ipAddress.length() > 15) { //"***.***.***.***".length() = 15
            if (ipAddress.indexOf(",") > 0) {
                ipAddress = ipAddress.substring(0, ipAddress.indexOf(","));
            }
        }
        return ipAddress;
    }

    /**
     * 下载升级DV8服务程序的升级程序（UpgradeProbe.jar），
     * 升级DV8服务程序时使用到
     */
    @SneakyThrows
    public String handleDv8UpgradeJarUpgradeDownload(HttpServletRequest request, HttpServletResponse response) {
        // Fixed jar under the Probe folder; missing-file handling matches the other fixed
        // downloads.
        String filePath = serverPath + "/Probe/UpgradeProbe-0.0.1-SNAPSHOT.jar";

        if (!new File(filePath).exists()) {
            logger.info("UpgradeProbe.jar not found {}", filePath);
            return null;
        }

        InputStream in = null;
        try {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            response.setHeader("content-disposition", "attachment;filename=" + fileName);
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            OutputStream out = response.getOutputStream();
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }

        }

        return null;
    }
}
