/*
 * Runs one download job on a worker thread. It first picks a local name that avoids an existing
 * file, then downloads the file from the core server into the TFTP directory and records its MD5.
 * For each target device it stores a per-device file name, adds a restore or firmware-upgrade
 * cache entry, and submits a DeviceConfigThread to the shared executor.
 */
package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.service.httpfile.HttpFileRequest;
import com.drarano.dview8.probe.utils.ProbeConstant;
import com.drarano.dview8.probe.utils.TftpUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Data
public class DownloadFileThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DownloadFileThread.class);

    private String fileId;
    private String fileName;
    private List<ConfigDevice> devices;
    private List<ConfigurationTemplate> configTemplates;
    private String executeTime;
    private String configType;
    private ThreadPoolTaskExecutor batchConfigThPoolTaskExecutor;

    public DownloadFileThread(String fileId, String fileName, List<ConfigDevice> devices,String configType,
                              List<ConfigurationTemplate> configTemplates, String executeTime,
                              ThreadPoolTaskExecutor batchConfigThPoolTaskExecutor) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.devices = devices;
        this.configType = configType;
        this.configTemplates = configTemplates;
        this.executeTime = executeTime;
        this.batchConfigThPoolTaskExecutor = batchConfigThPoolTaskExecutor;
    }

    @Override
    public void run() {
        // Renaming happens before the download, so the file is written under the adjusted name,
        // and the MD5 and device steps use that same name.
        fileName = tranformFileName(fileName);
        boolean result = false;
        try {
            // Either TLS setup in getInstance or the request itself can throw; both cases leave
            // result false.
            result = HttpFileRequest.getInstance().dolwnloadFile(fileId, fileName);
        } catch (Exception e) {
            log.error("Download File id:{},name:{} Meet exception.", fileId, fileName, e);
        }
        // A failed download is logged and the steps below are skipped.
        if (!result) {
            log.error("Write File id:{},name:{} to Tftpfile Meet exception.", fileId, fileName);
            return;
        }
        // Rebuilds the path HttpFileRequest wrote to, since both use CURRENT_DIRECTORY plus the
        // name.
        File file = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileName);
        try {
            // The MD5 is computed once for the whole file, before any device is handled.
            MaintenanceCache.addMd5OfFileNames(TftpUtils.Md5Util.getFileMD5String(file), file.getName());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (ConfigDevice device : devices) {
                // Called once per device; the returned value replaces that device's file name and
                // keys its cache entry.
                String uuid = MaintenanceCache.cacheFileName(fileName);
                device.setFileName(uuid);
                // Only the exact string Restore takes this branch; any other config type,
                // including null, is cached as a firmware upgrade.
                if ("Restore".equals(configType)) {
                    MaintenanceCache.addRestoreConfigCacheByFileName(uuid, device.getConfigTaskId(), executeTime, device.getDeviceIp(), device.getId());
                } else {
                    MaintenanceCache.addFirmwareUpgardeCacheByFileName(uuid, device.getConfigTaskId(), executeTime, device.getDeviceIp(), device.getId());
                }

                // Each device is queued as a single-element list. The loop shares one try block,
                // so an exception here stops the remaining devices.
                submitDeviceConfigTask(configTemplates, Lists.newArrayList(device), configType, device.getConfigTaskId(), executeTime);
            }
        } catch (Exception e) {
            log.error("Write File to Tftpfile Meet Exception. fileId:{}, fileName:{} -{}", fileId, fileName, e);
        }

    }
    // When the file already exists, inserts a timestamp before the extension
    private String tranformFileName(String fileName) {
        File file = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileName);
        if (!file.exists()) {
            return fileName;
        }
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Uses the JVM default time zone, unlike the UTC formatter in run.
        String uploadFileName = bartDateFormat.format(new Date()).toString();
        String[]temps = fileName.split("\\.");
        int begin = 0;
        StringBuilder sb = new StringBuilder();
        for (int i =begin; i < temps.length; i++) {
            if(i != begin) {
                sb.append(".");
            }
            sb.append(temps[i]);
            // The stamp follows the second-to-last part, so fw.bin becomes fw_<stamp>.bin and
            // a.tar.gz becomes a.tar_<stamp>.gz. A name with no dot splits into one part, never
            // matches, and comes back unchanged.
            if (i == temps.length - 2) {
                sb.append("_" + uploadFileName);
            }
        }
        return  sb.toString();
    }
    /**
     * Builds one DeviceConfigThread per device from its cached SNMP credit and stored file name,
     * then queues it on the executor without waiting for it.
     */
    private void submitDeviceConfigTask(List<ConfigurationTemplate> configTemplates, List<ConfigDevice> devices, String configType,
                                        String configScheduleId, String executeTime) {
        for (ConfigDevice device : devices) {
            String deviceId = device.getId();
            Credit credit = CreditCache.getDeviceId2SnmpCreditMap().get(deviceId);
            String fileName = device.getFileName();
            DeviceConfigThread deviceConfigThread = new DeviceConfigThread(fileName, credit, configType, configScheduleId, configTemplates,
                    executeTime, device);
            batchConfigThPoolTaskExecutor.submit(deviceConfigThread);

        }
    }

}
