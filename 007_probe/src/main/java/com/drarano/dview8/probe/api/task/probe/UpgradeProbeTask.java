/*
 * Handles a probe upgrade request whose task context carries a target probe version, a license
 * type and, optionally, an upgrade tool version. Under a per-instance lock, it parses the context
 * into two static version fields and ActivatedCache. If the tool version differs, it downloads a
 * new upgrade jar from the core server over HTTPS and copies it over the installed jar through a
 * temp directory. If the probe version differs, it then starts the upgrade with a platform command
 * on the given executor. The static fields keep their last values, so a context without a third
 * part reuses an earlier tool version.
 */
package com.drarano.dview8.probe.api.task.probe;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.ScriptUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.cache.ActivatedCache;
import com.drarano.dview8.probe.base.request.HttpOrHttpsClient;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.client.RestTemplate;

public class UpgradeProbeTask {
    private static final Logger log = LoggerFactory.getLogger(UpgradeProbeTask.class);

    /**
     * Makes concurrent calls on the same instance run one at a time. Separate instances do not
     * share this lock.
     */
    private final Object lock = new Object[0];

    public static String probeVersion = null;
    public static String upgradeToolVersion = null;

    /**
     * Deletes a file or a directory tree depth first, removing children before their parent,
     * because File.delete fails on a non-empty directory. listFiles returns null for a missing
     * path or an I/O error, and then only the path itself is deleted.
     */
    private static void deleteDir(String dirPath) {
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

    /**
     * 探针升级任务
     *
     * @param inputTask
     * @param scriptThPoolTaskExecutor
     */
    public void upgradeProbe(Task inputTask, ThreadPoolTaskExecutor scriptThPoolTaskExecutor) throws Exception{
        //防同时并发执行
        synchronized (lock) {
            String currentProbeVer = SpringContext.getBean(SysConfigParam.class).getPbVersion();
            String currentUpgradeVer = SpringContext.getBean(SysConfigParam.class).getUpgradeToolVersion();
            String probeProjectPath = SpringContext.getBean(SysConfigParam.class).getInstallPath();
            String upgradeJarPath = probeProjectPath + "/Probe/UpgradeProbe-0.0.1-SNAPSHOT.jar";
            // context 格式: probeVersion:licenseType[:upgradeToolVersion]
            String probeVerAndLicense = inputTask.getContext();
            // For example, "V2:A" gives two parts: probeVersion becomes V2 and licenseType becomes
            // A, while upgradeToolVersion keeps its previous value.
            String[] array = probeVerAndLicense.split(":");
            String licenseType = "";
            // With a single part such as "V2", neither field is set: licenseType stays empty and
            // probeVersion keeps whatever an earlier call left.
            if (array != null && array.length > 1) {
                probeVersion = array[0];
                licenseType = array[1];
            }
            // The literal text "null" in the third part is treated as absent.
            if (array.length > 2 && array[2] != null && !array[2].equals("null")) {
                upgradeToolVersion = array[2];
            }

            // The cache is updated before any download or version check, and the core server is
            // marked as acknowledging the probe online.
            ActivatedCache.setLicenseType(licenseType);
            ActivatedCache.setProbeVersion(probeVersion);
            ActivatedCache.setCoreServerAckOnline(true);

            //先检查UpgradeTool版本号，必要时更新UpgradeProbe-0.0.1-SNAPSHOT.jar
            if (upgradeToolVersion != null && !upgradeToolVersion.equals(currentUpgradeVer)) {
                log.info("[ProbeUpgrade] Download UpgradeProbe File, upgradeVersion:{}, currentUpgradeVer:{}", upgradeToolVersion, currentUpgradeVer);
                String UpgradeProbePath = probeProjectPath + "/Probe/temp";
                File UpgradeProbeFile = new File(UpgradeProbePath);
                // mkdir creates only this one level, so the Probe folder under the install path
                // must already exist.
                if ( !UpgradeProbeFile.exists() ) {
                    UpgradeProbeFile.mkdir();
                }
                String coreIp = SpringContext.getBean(SysConfigParam.class).getCoreIp();
                String corePort = SpringContext.getBean(SysConfigParam.class).getCorePort();
                String UpgradeProbeUrl = "https://" + coreIp +":"+corePort+"/UpgradeProbe-0.0.1-SNAPSHOT.jar";
                // If the download fails, nothing is copied, the installed jar stays as it is, and
                // the temp directory is left behind.
                if(download(UpgradeProbeUrl, UpgradeProbePath + "/UpgradeProbe-0.0.1-SNAPSHOT.jar")) {
                    copyFileUsingFileChannels(UpgradeProbeFile.getAbsolutePath() + "/UpgradeProbe-0.0.1-SNAPSHOT.jar", upgradeJarPath);
                    // The temp directory is removed after the copy even when the copy logged an
                    // error.
                    deleteDir(UpgradeProbePath);
                    log.info("[ProbeUpgrade] Download UpgradeProbe File sucess");
                }
            }

            // The upgrade runs only when both versions are known and differ. A null configured
            // version skips it.
            if (probeVersion != null && currentProbeVer != null  && !probeVersion.equals(currentProbeVer)) {
                // 根据操作系统选择升级命令
                String cmd = "";
                String os = SpringContext.getBean(SysConfigParam.class).getOs();
                // os must be exactly "Linux" or "Windows"; any other value leaves cmd empty, and
                // it is still passed to callScript.
                if("Linux".equals(os)) {
                    String javaPath = probeProjectPath+"/jre/bin/java";
                    // Linux runs the upgrade jar with the bundled JRE and the argument 1, while
                    // Windows starts a service, so the copied jar is not named in the command
                    // there.
                    cmd = javaPath + " -jar " + upgradeJarPath + " 1";
                } else if("Windows".equals(os)) {
                    cmd = "sc start DViewProbeUpgrade";
                }
                log.info("[ProbeUpgrade] start call UpgradeTool, probeVersion:{}, currentProbeVer:{} , cmd: {}", probeVersion, currentProbeVer, cmd);
                //执行升级版本命令
                ScriptUtils.callScript(cmd, null, scriptThPoolTaskExecutor, false);
            }
        }
    }

    /**
     * Reads the whole body into memory and writes it to localUrl, replacing any existing file. Any
     * exception, including a null body caught by requireNonNull, returns false. Both timeouts
     * passed to createRestTemplate are 10000.
     */
    private boolean download(String remoteUrl, String localUrl) {
        try {
            RestTemplate httpClientTemplate = HttpOrHttpsClient.createRestTemplate("https",10000,10000);
            // 通过请求目录地址, 下载文件流
            ResponseEntity<byte[]> rsp = httpClientTemplate.getForEntity(remoteUrl, byte[].class);
            // 将文件流写入到本地磁盘中
            Files.write(Paths.get(localUrl), Objects.requireNonNull(rsp.getBody(), "未获取到下载文件"));

        } catch (Exception e) {
            log.error("[Download File] Write Failed:{}", Utils.getErrorMsg(e));
            return false;
        }
        return true;
    }

    /**
     * Copies with a single transferFrom call from position 0 for the source's full size.
     * IOExceptions are logged rather than thrown, so the caller cannot detect a failed copy. Both
     * channels are closed in finally even after a failure.
     */
    private void copyFileUsingFileChannels(String sourcePath,String destPath){
        FileChannel inputChannel=null;
        FileChannel outputChannel=null;
        try{
            createParentDir(destPath);
            File source = new File(sourcePath);
            File dest = new File(destPath);

            inputChannel= new FileInputStream(source).getChannel();
            outputChannel=new FileOutputStream(dest).getChannel();

            outputChannel.transferFrom(inputChannel,0,inputChannel.size());
        } catch (IOException e){
            log.error("copyFileUsingFileChannels error,sourcePath" + sourcePath+",destPath"+destPath+",error:{}",
                    Utils.getErrorMsg(e));
        } finally {
            if (inputChannel!=null){
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputChannel!=null){
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates only the immediate parent with mkdir, not any missing ancestors. An empty path
     * returns at once.
     */
    private void createParentDir(String filePath){
        if(filePath.isEmpty()){
            return;
        }
        File file = new File(filePath);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdir();
        }
    }
}
