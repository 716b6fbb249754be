/*
 * Upgrades a probe installation, choosing the work from the first command-line argument after
 * starting a Spring context. Mode "0" reads the old probe's settings from its SQLite database and
 * writes them into the new probe's application.yml. Mode "1" asks the running local probe for its
 * install details, downloads the probe jar and libraries from the core server into a temp folder,
 * stops the service, copies the files in, updates application.yml (and the registry on Windows),
 * and restarts it. Mode "2" reads the same SQLite settings and prints them. The static dv7 fields
 * are filled by queryData4Sqlite and read by later steps, and httpClientTemplate must be set in
 * dv8SelfUpgrade before any download helper runs.
 */
package com.drarano.dview8.upgrade;

import com.drarano.dview8.upgrade.cmd.CMDUtil;
import com.drarano.dview8.upgrade.yml.YmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/***
 * parameters:
 * "0" improve  dv8 for the first time
 * "1" dv8 selfUpgrade
 * "2" print dv7 probe info
 */

@SpringBootApplication
public class UpgradeApplication {

    private static final Logger log = LoggerFactory.getLogger(UpgradeApplication.class);


    /**
     * Shared client for every call to the core server; it is null until dv8SelfUpgrade assigns it,
     * so download and downloadLittleFileToPath work only after that point.
     */
    private static RestTemplate httpClientTemplate;

    /**
     * These defaults remain whenever the database or one of its entries is missing, and
     * modifyApplicationYml then writes them into application.yml as they are.
     */
    private static String dv7ProbeId = "dv7ProbeId";
    private static String dv7ProbeIp = "127.0.0.1";
    private static String dv7CoreIp = "127.0.0.1";
    private static String dv7CorePort = "80";

    public static void main(String[] args) {

        String type = null;
        // Missing arguments end the process before Spring starts; every exit in main uses status
        // 0, so a caller cannot tell success from failure by exit code.
        if (args== null || args.length < 1) {
            log.error("--------input args error: Upgrade Probe Application failed.--------");
            System.exit(0);
        }

        type = args[0];
        if (type == null || type.length() == 0) {
            log.error("--------input type is null.--------");
            System.exit(0);
        }
        try {

            // The context is started before any mode runs and stays up until the System.exit at
            // the end of main stops the JVM.
            SpringApplication springApplication = new  SpringApplication(new Class<?>[] {UpgradeApplication.class});
            springApplication.setBannerMode(Banner.Mode.OFF);

            springApplication.run(args);

            //为第一次修改application.yml
            if ("0".equals(type)) {

                // Mode 0 needs the install path in args[1] and the new version in args[2].
                if (args.length < 3) {
                    log.error("DV7 Probe Upgrade: input args failed, path and version is null.");
                    System.exit(0);
                }

                String installPath = args[1];
                String probeVersion = args[2];

                log.info("-----------Start Improve DV8 Upgrade application.yml----------");

                // 1, 通过 sqlite  获取情报数据
                log.info("-----------1, Get probeID, probeIP, CoreIP, CorePort By Sqlite----------");
                // This must run first: modifyApplicationYml writes the dv7 fields that this call
                // fills in.
                queryData4Sqlite(installPath);

                // 2, 更新修改yml文件
                log.info("-----------2, Modify application.yml's probeID, probeIP, ProbeName,ProbePort, CoreIP, CorePort----------");
                modifyApplicationYml(installPath, probeVersion);

                log.info("-----------End Improve DV8 Upgrade application.yml----------");
            }

            // dv8 self Upgrade
            if ("1".equals(type)) {
                log.info("-----------Start Upgrade DV8 Probe----------");
                dv8SelfUpgrade();
                log.info("-----------End Upgrade DV8 Probe----------");
            }

            //进行打印
            if ("2".equals(type)) {
                log.info("-----------Start get dv7Probe Info----------");
                // args[1] is read without a length check; if it is absent, the
                // ArrayIndexOutOfBoundsException is handled by the catch below and the process
                // exits with status 0.
                queryData4Sqlite(args[1]);
                // Writes to standard output rather than the log, as "/id/coreIp/corePort", for
                // example "/000000-abc-000000/<coreIp>/80".
                System.out.print("/" + dv7ProbeId + "/" + dv7CoreIp + "/" + dv7CorePort);
                log.info("-----------get dv7Probe Info {}---------", "/" + dv7ProbeId + "/" + dv7ProbeIp + "/" + dv7CorePort);
            }

        } catch (Exception e) {
            // Any exception from any mode ends here, is logged, and the process exits with status
            // 0.
            log.error("Upgrade Probe meet Exception. -{}", e);
            System.exit(0);
        }

        System.exit(0);
    }


    /**
     *  Dv8 自己升级
     */
    private static void dv8SelfUpgrade() throws Exception {

        // Fallbacks for the fields that the local probe's reply may leave unset; only
        // upgradeToolVersion can keep its default once the reply is parsed.
        String coreIp = null;
        String corePort = null;
        String probeInstallPath = null;
        String os = "Windows";
        String pbVersion = "0.0.1";
        String upgradeToolVersion = "1.0.0.0";

        //local probe client Setting: the probe's own key (probe.p12) is in no truststore
        //设置一个不校验证书的context,TrustStrategy
        TrustStrategy acceptingTrustStrategy = (cert, authType) -> true;
        SSLContext sslContext = SSLContexts.custom().
                loadTrustMaterial(null, acceptingTrustStrategy).build();
        SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext,
                new NoopHostnameVerifier());
        CloseableHttpClient httpClient = HttpClients.custom().
                setSSLSocketFactory(csf).build();
        HttpComponentsClientHttpRequestFactory requestFactory =
                new HttpComponentsClientHttpRequestFactory();
        requestFactory.setHttpClient(httpClient);
        requestFactory.setConnectTimeout(10000);//设置超时
        requestFactory.setReadTimeout(10000);
        // This template is used only for the call to the local probe, with 10-second connect and
        // read timeouts.
        RestTemplate localProbeTemplate = new RestTemplate(requestFactory);
        //httpClientTemplate Setting: the coreserver is checked with the JVM's truststore and host name check, as the probe does
        HttpComponentsClientHttpRequestFactory coreRequestFactory = new HttpComponentsClientHttpRequestFactory(HttpClients.createDefault());
        coreRequestFactory.setConnectTimeout(10000);
        coreRequestFactory.setReadTimeout(10000);
        // Assigning the static field here is what makes download() work for all the core-server
        // requests below.
        httpClientTemplate = new RestTemplate(coreRequestFactory);

        //  通过本地 probe.jar 接口获取 Core-Url / OS / InstallPath / Version
        log.info("-----------1, Get Core-Url / OS / InstallPath / Version By Local Probe----------");
        // Comes from server.port in the probe's application.yml, or "17600" when that cannot be
        // read.
        String portString = getProbePort();
        log.info("-----------### local probe port##----------: {}", portString);

        String probeUrl = "https://localhost:" + portString + "/probe/probeInfo";
        ProbeClient probeClient = new ProbeClient(localProbeTemplate);

        // The reply is a single string; the layout is given in the comment below.
        String result = probeClient.getProbeInfo(probeUrl);
        log.info("-----------### local probe info ###----------: {}", result);

        // localhost:{port}/probe/probeInfo  probeInstallPath%probeOS%coreIP%corePort%probeVersion[%upgradeToolVersion]
        if (result.isEmpty()) {
            log.error("Get Core-Url / OS / InstallPath / Version By Local Probe faild.");
            return;
        }

        String[] array = result.split("%");
        if (array.length > 4) {
            probeInstallPath = array[0];
            probeInstallPath = probeInstallPath + "/Probe/";
            os = array[1];
            if ("Linux".equals(os)) {
                probeInstallPath = array[0]+"/Probe/";
            }
            coreIp = array[2];
            corePort = array[3];
            pbVersion = array[4];
            if (array.length > 5 && array[5] != null && !array[5].equals("null")){
                upgradeToolVersion = array[5];
            }

            String probeJarUrl = "https://" + coreIp +":" + corePort + "/dlinkABCDEF123456/do/probe-0.0.1-SNAPSHOT.jar";

            log.info("-----------### OS ###----------: {}", os);
            log.info("-----------### Version ###----------: {}", pbVersion);
            log.info("-----------### probe.jar url ###----------: {}", probeJarUrl);
            log.info("-----------### Probe Install Path ###----------: {}", probeInstallPath);
            log.info("-----------### upgrade Tool Version ###----------: {}", upgradeToolVersion);

            //文件下载路径: probeInstal + Temp(临时)， Soruce File path = Temp,
            String tempPath = probeInstallPath + "temp/";
            File file = new File(tempPath);
            // mkdir creates only the last folder, so the Probe folder must already exist for temp/
            // to be created.
            if (!file.exists()) {
                file.mkdir();
            }

            //2, 通过 "https://"+ coreIp +":" + corePort +"/probeJars" 获取库文件名称 $分隔
            log.info("-----------2, Download lib files Name----------");
            String probeLibsFileNameUrl = "https://" + coreIp +":" + corePort + "/probeJars";
            String fileNs = new ProbeClient(httpClientTemplate).getProbeInfo(probeLibsFileNameUrl);
            log.info("-----------lib files Name: {}----------", fileNs);
            // Every failure before stopProbeService deletes the temp folder and returns, so the
            // running probe is not touched until all downloads have succeeded.
            if (fileNs == null || fileNs.isEmpty()) {
                log.error("-----------Download files Name error---------");
                deleteDir(tempPath);
                return;
            }

            // split takes a regex, so "$" is escaped; "a.jar$b.jar" produces two downloads, to
            // temp/a.jar and temp/b.jar.
            String[] fileNames = fileNs.split("\\$");

            // 3， 下载probe.jar
            log.info("-----------3, Download  files----------");
            if (!download(probeJarUrl, tempPath + "probe-0.0.1-SNAPSHOT.jar")) {
                deleteDir(tempPath);
                return;
            }
            file = new File(tempPath + "probe-0.0.1-SNAPSHOT.jar");
            // A download that returned true but wrote zero bytes is still treated as a failure.
            if (file.exists() && file.length() > 0) {
                //下载成功
                log.info("-----------Download probe.jar Success----------");

            } else {
                log.info("-----------Download probe.jar Failed----------");
                deleteDir(tempPath);
                return;
            }

            //  4,下载共用库文件 "https://" + coreIp +":" + corePort + "/dlinkABCDEF123456/do/lib/" + 文件名
            for (String string : fileNames) {
                String probeLibsUrl = "https://" + coreIp + ":" + corePort + "/dlinkABCDEF123456/do/lib/" +string;
                log.info("-----------Download  Libs:{}----------", probeLibsUrl);
                // One failed library aborts the whole upgrade, and deleting the folder also
                // removes the files already fetched.
                if (!download(probeLibsUrl, tempPath + string)) {
                    deleteDir(tempPath);
                    return;
                }
            }

            //  5， 下载完之后再停掉服务, 然后进行替换操作
            stopProbeService(os);
            log.info("-----------4, stop DViewProbeServer(Windows/Linux)----------");
            // The two-second pause gives the stopped service time to release its files before they
            // are overwritten.
            Thread.sleep(2000);

            //5.1  probe.jar 拷贝到probe目录
            String copyPath = probeInstallPath + "probe-0.0.1-SNAPSHOT.jar";
            //移动或者copy到目录中再使用deleteDir 清理文件夹依赖包
            copyFileUsingFileChannels(tempPath+"probe-0.0.1-SNAPSHOT.jar", copyPath);
            // copyFileUsingFileChannels logs and returns on error, so the upgrade continues even
            // if this copy failed.
            log.info("-----------Copy probe.jar from Source Dir," + tempPath + "----------");
            log.info("-----------Copy probe.jar to Target Dir," + copyPath + "----------");

            //5.2 lib库文件 拷贝到 probeLibs 目录
            String copyCommonPath = array[0] + "/probeLibs/";
            // The temp folder holds the probe jar and the libraries; the jar is skipped because it
            // has already been copied, and the libraries go to array[0]/probeLibs/, beside the
            // Probe folder.
            file = new File(tempPath);
            File[] files  = file.listFiles();
            for (int i =0 ; i < files.length; i++) {
                File jarFile = files[i];

                if ("probe-0.0.1-SNAPSHOT.jar".equals(jarFile.getName())) {
                    continue;
                }
                log.info("-----------Copy jars from Source Dir," + jarFile.getAbsolutePath() + "----------");
                log.info("-----------Copy " + jarFile.getName() + " to Target Dir," + copyCommonPath + "----------");
                copyFileUsingFileChannels(jarFile.getAbsolutePath(),  copyCommonPath + jarFile.getName());
            }

            //  5.3  ServiceManagementTool工具下载
            if (os.equals("Windows")) {
                // Windows only; unlike the earlier downloads, a failure here is only logged and
                // the upgrade continues.
                String serviceManagementToolUrl = "https://" + coreIp +":" + corePort + "/dlinkABCDEF123456/do/ServiceManagementTool";
                if (download(serviceManagementToolUrl, tempPath+"/ServiceManagementTool.exe")) {
                    file = new File(tempPath+"/ServiceManagementTool.exe");
                    if (file.exists() && file.length() > 0) {
                        //下载成功
                        log.info("-----------Download ServiceManagementTool Success----------");
                        //执行taskkill /f /t /im ServiceManagementTool.exe命令
                        Runtime.getRuntime().exec("cmd.exe /k taskkill /f /t /im ServiceManagementTool.exe");

                        //等待进程退出之后，再拷贝ServiceManagementTool
                        Thread.sleep(10000);
                        //拷贝ServiceManagementTool
                        String copyServiceManagementToolPath = array[0] + "/ServiceManagementTool.exe";
                        // Copied to the install root, array[0], not to the Probe folder.
                        copyFileUsingFileChannels(tempPath+"/ServiceManagementTool.exe", copyServiceManagementToolPath);
                        log.info("-----------Copy ServiceManagementTool to Target Dir," + copyServiceManagementToolPath + "----------");
                    } else {
                        log.info("-----------Download ServiceManagementTool Failed----------");
                    }
                }
            }

            //  5.4  删除目录
            deleteDir(tempPath);
            // Pause before editing the yml; the copies above have already finished, since the
            // channel copy runs synchronously.
            Thread.sleep(10000);

            //  6， 修改yml(Probe的yml文件中 probe_version)
            log.info("-----------5, Modify probe application.yml probe_version----------");
            // probeInstallPath already ends in "/Probe/", so this is
            // <install>/Probe/application.yml.
            String applicationYmlPath = probeInstallPath + "application.yml";
            log.info("-----------### application.yml Path ###----------: {}", applicationYmlPath);
            // 修改文件.
            YmlUtil.setYmlFile(new File(applicationYmlPath));
            // Both values come from the local probe's reply, so the yml records the version that
            // the core server reported.
            YmlUtil.saveOrUpdateByKey("probe.version", pbVersion);
            YmlUtil.saveOrUpdateByKey("upgradeTool.version", upgradeToolVersion);

            //  7， 修改注册表中的版本号
            if (os.equals("Windows")) {
                log.info("-----------6, Modify probe regedit probe_version----------");
                // Runtime.exec does not wait for the command to finish, so the fixed 10-second
                // sleeps are the only ordering between these registry writes; /f overwrites
                // existing values without a prompt.
                Runtime.getRuntime().exec("cmd.exe /k REG ADD "+"\""+DV8_PROBE_REG_INSTALL+"\""+" /v \"Product Version\" /t reg_sz /d "+pbVersion+" /f");
                Thread.sleep(10000);
                Runtime.getRuntime().exec("cmd.exe /k REG ADD "+"\""+DV8_PROBE_REG_UN_INSTALL+"\""+" /v \"DisplayVersion\" /t reg_sz /d "+pbVersion+" /f");
            }

            //  8： 启动探针
            log.info("-----------7, start DViewProbeServer(Windows/Linux)----------");
            // Starting comes after the yml edit, so the probe reads the new version when it
            // starts.
            startProbeService(os);

        } else {
            // A reply with fewer than five "%" fields leaves the installation untouched.
            log.error("Get Core-Url / OS / InstallPath / Version By Local Probe faild.");
            return;
        }
    }


    /**
     *  根据探针路径从 sqlite 数据库中获取 ID, ProbeIp, CoreIp, CorePort
     */
    private static void queryData4Sqlite(String installPath) throws Exception {

        // An empty path leaves all dv7 fields at their current values.
        if (installPath.isEmpty()) {
            return;
        }

        // A missing database also leaves the defaults in place; the caller then continues with
        // them.
        File file = new File(installPath + "/probe_data.db");
        if (!file.exists()) {
            log.error(installPath + ",file does not exist");
            return;
        }

        //根据路径，open, select, set, return

        Map<String, String> id2StrMap = new HashMap<>();
        Connection c = null;
        Statement stmt = null;
        String probeIdDf = "communication id";
        String probeXmlDf = "probesvr.xml";

        String Class_Name = "org.sqlite.JDBC";
        String DB_URL = "jdbc:sqlite:" + installPath + "/probe_data.db";

        log.info("input sqlite path: {}", DB_URL);

        // Loads the SQLite JDBC driver by name; if it is not on the classpath,
        // ClassNotFoundException reaches main's catch.
        Class.forName(Class_Name);
        c = DriverManager.getConnection(DB_URL);
        stmt = c.createStatement();
        stmt.setQueryTimeout(10);  //设定 query 超时时间

        // Each CommonFile row maps ProfileIdentify to FileContent; if an identifier repeats, the
        // last row read wins.
        ResultSet rs = stmt.executeQuery("select * from CommonFile");

        while (rs.next()) {
            String profileIdentify = rs.getString("ProfileIdentify");
            String fileContent = rs.getString("FileContent");
            id2StrMap.put(profileIdentify, fileContent);
        }
        // The connection is closed before parsing, so the XML work below does not keep the
        // database open.
        if (c != null) {
            c.close();
        }

        /**
         *  依次拿出communication id, probesvr.xml内容
         *
         */

        String probeIdSql = id2StrMap.get(probeIdDf);
        String probeXmlSql = id2StrMap.get(probeXmlDf);
        // Both the id entry and the XML entry must exist; otherwise nothing is changed.
        if (probeIdSql == null || probeXmlSql == null) {
            return;
        }
        // Malformed XML throws from dom4j, and the exception propagates to main.
        Document doc = DocumentHelper.parseText(probeXmlSql);
        Element rootElt = doc.getRootElement();

        // Example: a stored id "abc" becomes "000000-abc-000000".
        dv7ProbeId = "000000-" + probeIdSql + "-000000";
        dv7ProbeIp = rootElt.elementTextTrim("FILESERVERIP");

        String url = rootElt.elementTextTrim("CORESERVERURL");
        Pattern p2 = Pattern.compile(url);
        String parentString = "abdk d2.2d9(,dsf ]t20,2.33.1.8yff";
        Matcher m2 = p2.matcher(parentString);
        boolean result = m2.find();
        while (result) {
            dv7CoreIp = m2.group();
            result = m2.find();
        }

        // 先看是否有ip:port
        Pattern p = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)");
        // Looks for four dot-separated digit groups followed by ":digits"; a URL containing such
        // an address and ":8443" yields that address as dv7CoreIp and "8443" as dv7CorePort.
        Matcher m = p.matcher(url);
        if (m.find()) {
            dv7CoreIp = m.group(1);
            dv7CorePort = m.group(2);

        } else {
            // 只有ip，默认80端口
            p = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
            // An address with no port falls back to port 80.
            m = p.matcher(url);
            if (m.find()) {
                dv7CoreIp = m.group();
                dv7CorePort = "80";
            }
        }
        if (dv7CorePort == null || dv7CorePort.length() == 0) {
            dv7CorePort = "80";
        }
        // matches() requires the whole string to be digits, so any other value is replaced by
        // "80"; this keeps the later Integer.parseInt in modifyApplicationYml from failing on
        // letters.
        Pattern pattern =Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(dv7CorePort);
        boolean flage = isNum.matches();
        if (flage == false) {
            dv7CorePort = "80";
        }


        log.info("dv7 probeId{}, dv7 probeIp{}, dv7 coreIp{}, dv7 corePort{}, in Sqlite.", dv7ProbeId, dv7ProbeIp, dv7CoreIp,dv7CorePort);

        return;
    }

    private static void modifyApplicationYml(String installPath, String probeVersion) {
        // Targets <installPath>/probe/application.yml, which is the path that mode 0 is given.
        String applicationYmlPath = installPath + "/probe/application.yml";
        log.info("input application.yml path: {}", applicationYmlPath);
        // A missing file only changes what is logged; the edits are still attempted, and the catch
        // blocks below handle whatever the YmlUtil calls throw.
        if (checkPath(applicationYmlPath)) {
            log.info("----------- XXX Find application.yml XXX ----------");
        }

        // 修改文件.
        try {

            // Every YmlUtil use in this class calls setYmlFile first and then reads or writes by
            // dotted key.
            YmlUtil.setYmlFile(new File(applicationYmlPath));
            // The fixed port 17600 matches the default that getProbePort falls back to.
            YmlUtil.saveOrUpdateByKey("server.port", 17600);
            YmlUtil.saveOrUpdateByKey("probe.ip", dv7ProbeIp);
            YmlUtil.saveOrUpdateByKey("probe.id", dv7ProbeId);
            // The probe name is set to the probe IP.
            YmlUtil.saveOrUpdateByKey("probe.name", dv7ProbeIp);
            YmlUtil.saveOrUpdateByKey("probe.path", installPath);
            YmlUtil.saveOrUpdateByKey("probe.os", "Windows");
            YmlUtil.saveOrUpdateByKey("probe.version", probeVersion);
            YmlUtil.saveOrUpdateByKey("sysInfo.version", probeVersion);
            YmlUtil.saveOrUpdateByKey("coreserver.ip", dv7CoreIp);
            // This comes last, so if a digit string beyond int range throws NumberFormatException,
            // every earlier key has already been written.
            YmlUtil.saveOrUpdateByKey("coreserver.port", Integer.parseInt(dv7CorePort));

        } catch (FileNotFoundException e) {
            log.error("modifyApplicationYml FileNotFoundException", e.getMessage());

        } catch (NumberFormatException e) {
            log.error("modifyApplicationYml NumberFormatException", e.getMessage());

        } catch (IOException e) {
            log.error("modifyApplicationYml IOException", e.getMessage());
        }

        // Used only for the log line; the yml above is likewise always written with "Windows".
        String os = "Windows";
        log.info("dv8 probeId{}, probeIp{}, probeName{}, probePath{}, probeOS{}, probeVersion{}, coreIp{}, corePort{}, in application.yml.",
                dv7ProbeId, dv7ProbeIp, dv7ProbeIp,installPath, os, probeVersion, dv7CoreIp, dv7CorePort);
        return;
    }

    /**
     * Fetches a URL with optional query parameters and saves the body under targetDir, named after
     * the URL's last path segment.
     */
    private static void downloadLittleFileToPath(String url, String targetDir, Map<String, String> params) {

        Instant now = Instant.now();
        String completeUrl = addGetQueryParam(url, params);
        try {
            // Only IOException is caught here; errors that RestTemplate raises as
            // RestClientException reach the caller.
            ResponseEntity<byte[]> rsp = httpClientTemplate.getForEntity(completeUrl, byte[].class);

            log.info("[Download File] [Status] code:{}", rsp.getStatusCode());
            // The file name is taken from the original url, not from completeUrl, so the added
            // parameters never appear in it.
            String path = getAndCreateDownloadDir(url, targetDir);
            Files.write(Paths.get(path), Objects.requireNonNull(rsp.getBody(),
                    "get download file failed"));
            log.info("file path [] ", path);

        } catch (IOException e) {
            log.error("[Download File] Write Failed:", e);
        }

        log.info("[Download File] finished, time:{}", ChronoUnit.MILLIS.between(now, Instant.now()));
    }

    /**
     * Returns true only when a body was received and written; a null body throws inside
     * requireNonNull, which is caught and gives false. Files.write creates the file or overwrites
     * an existing one.
     */
    private static boolean download(String remoteUrl, String localUrl) {
        try {
            ResponseEntity<byte[]> rsp = httpClientTemplate.getForEntity(remoteUrl, byte[].class);
            Files.write(Paths.get(localUrl), Objects.requireNonNull(rsp.getBody(), "未获取到下载文件"));
            return true;
        } catch (Exception e) {
            log.error("[Download File] Write Failed:", e);
            return false;
        }
    }

    /**
     * With null or empty params the URL is only rebuilt and encoded; otherwise each entry is
     * appended as a query parameter.
     */
    private static String addGetQueryParam(String url, Map<String, String> params) {
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(url);
        if (!CollectionUtils.isEmpty(params)) {

            for (Map.Entry<String, ?> varEntry : params.entrySet()) {
                uriComponentsBuilder.queryParam(varEntry.getKey(), varEntry.getValue());
            }
        }
        return uriComponentsBuilder.build().encode().toString();
    }

    /**
     * Example: url ".../lib/a.jar?x=1" with targetDir "/tmp/dl" gives "/tmp/dl/a.jar", and /tmp/dl
     * is created first if it is missing.
     */
    private static  String getAndCreateDownloadDir(String url, String targetDir) throws IOException {
        String filename = url.substring(url.lastIndexOf("/") + 1);
        int i = 0;
        if ( (i = filename.indexOf("?")) != -1 ) {
            filename = filename.substring(0, i);
        }
        if (!Files.exists(Paths.get(targetDir))) {
            Files.createDirectories(Paths.get(targetDir));
        }
        return targetDir.endsWith("/") ? targetDir + filename : targetDir + "/" + filename;
    }

    /**
     * Every failure path returns "17600", so callers always get a port string.
     */
    private static String getProbePort() {

        // 根据安装路径获取application.yml文件
        String filePath = redDV8ProbeInstallPath();

        // 默认路径，环境变量path获取失败
        log.info("Probe.application.yml path: " + filePath);

        // 读取文件属性
        if (checkPath(filePath)) {
            try {
                YmlUtil.setYmlFile(new File(filePath));
                // The value can be any type; an Integer 17600 becomes "17600" through toString.
                Object object = YmlUtil.getByKey("server.port");
                if (object == null) {
                    return "17600";
                }
                return object.toString();

            } catch (FileNotFoundException e) {
                return "17600";
            }
        }
        // 默认值
        return "17600";
    }
    /**
     * Finds the probe's application.yml from the working directory or from java.home, and returns
     * "" if neither location has the file.
     */
    private static String redDV8ProbeInstallPath() {
        File file = new File("");
        try {
            // Example: a working directory "C:\DV8\jre\bin" becomes "C:\DV8\", and
            // "/Probe/application.yml" is then appended.
            String filePath = file.getCanonicalPath().replace("jre/bin","").replace("jre\\bin","");
            filePath = filePath + "/Probe/application.yml";
            if (checkPath(filePath)) {
                return filePath;
            }
            // 环境标准jre lib下，获取java.home
            String jrePath = System.getProperty("java.home");
            if (jrePath == null) {
                return "";
            }
            // Fallback: java.home with "jre" removed, for example "C:\DV8\jre" becomes
            // "C:\DV8\Probe\application.yml".
            file = new File(jrePath.replace("\\jre", "").replace("/jre", "") + "\\Probe\\application.yml");
            if (!file.exists()) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return"";
        }

    }
    /**
     * Returns false for an empty path or one that Paths.get rejects, instead of throwing.
     */
    private static boolean checkPath(String path) {

        if (path.isEmpty()) {
            return false;
        }
        try {
            Path corePath = Paths.get(path);
            return Files.exists(corePath);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Only "Windows" and "Linux" are handled; any other OS value starts nothing.
     */
    private static void startProbeService(String os) {
        if ("Windows".equals(os)) {

            CMDUtil.startService("DViewProbeServer");
        }
        if ("Linux".equals(os)) {
            List<String > cmds = new ArrayList<>();
            cmds.add("/usr/local/dview8_probe/restart.sh");
            CMDUtil.excultCMD(cmds, 10000L);
        }
    }
    /**
     * Mirrors startProbeService: "Windows" stops the named service, "Linux" runs the stop script,
     * and any other value does nothing.
     */
    private static void stopProbeService(String os) {

        if ("Windows".equals(os)) {

            CMDUtil.stopService("DViewProbeServer");
        }
        if ("Linux".equals(os)) {
            List<String > cmds = new ArrayList<>();
            cmds.add("/usr/local/dview8_probe/stop.sh");
            CMDUtil.excultCMD(cmds, 10000L);
        }
    }


    /**
     * Overwrites destPath with the full contents of sourcePath, creating its parent folder first;
     * errors are logged and never thrown to the caller.
     */
    private static void copyFileUsingFileChannels(String sourcePath, String destPath) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            createParentDir(destPath);
            File source =  new File(sourcePath);
            File dest = new File(destPath);
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // The transfer is sized from the source channel, and FileOutputStream has already
            // truncated the destination, so the result is an exact copy.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            log.error("copyFileUsingFileChannels error,sourcePath" + sourcePath + ",destPath" + destPath, e.getMessage());
            return;
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * mkdir creates only one level, so the grandparent folder must already exist.
     */
    private static void createParentDir(String filePath) {
        if (filePath.isEmpty()) {
            return;
        }

        File file = new File(filePath);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdir();
        }
    }
    /**
     * Deletes recursively: a file is deleted directly; for a folder its children are deleted
     * first, then the folder. A path that does not exist ends in a delete that silently does
     * nothing.
     */
    private static void deleteDir(String dirPath){
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i].getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    // 并发下载补丁测试: 50 个线程同时下载 ProbePatch.exe
    private static void testConcurrencyDownloadPatchExe() {
        // Starts 50 threads, and each downloads the same file to its own thread-named path; the
        // latch lets the caller wait until all 50 have returned from download.
        CountDownLatch M_COUNT_DOWN_LATCH = new CountDownLatch(50);
        String coreIp = "172.18.192.184";
        String coreUrl = "https://" + coreIp + ":" + 17500 + "/dlinkABCDEF123456/do?method=download&ftype=pug&fname=ProbePatch.exe";
        for (int i = 0; i < 50; i++) {
            new Thread() {
                @Override
                public void run() {
                    log.info("--------Task ({}) Start.--------", Thread.currentThread().getName());
                    String localUrl = "d:\\patchexe_test\\" + Thread.currentThread().getName() + "patch.exe";
                    download(coreUrl, localUrl);
                    M_COUNT_DOWN_LATCH.countDown();
                    log.info("--------Task ({}) End.--------", Thread.currentThread().getName());
                }
            }.start();
        }
        try {
            // An interrupt ends the wait without any message.
            M_COUNT_DOWN_LATCH.await();
        } catch (InterruptedException e) {
        }
    }


    /**
     * Registry keys updated in step 7 of dv8SelfUpgrade: "Product Version" is set under the App
     * Paths key and "DisplayVersion" under the Uninstall key.
     */
    private static final String DV8_PROBE_REG_INSTALL = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\D-View 8 Probe";
    private static final String DV8_PROBE_REG_UN_INSTALL = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\D-View 8 Probe";

}
