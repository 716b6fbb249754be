/*
 * Serves one TFTP read request and reports the outcome as a device configuration result. run opens
 * a new TFTP endpoint and looks up the requested name in the maintenance caches to build a result
 * for either a config restore or a firmware upgrade. It then resolves the name to the stored file
 * under the TFTP directory and streams that file through FileSender. In every case the endpoint is
 * shut down and the result is queued, marked failed if the send did not finish. The isFw flag, set
 * during the lookup, picks the log category and the final deliver status.
 */
package com.drarano.dview8.probe.service.tftpserver;

import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeConstant;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance handles a single request, since sendTftp and isFw are instance state written by
 * run.
 */
public class TftpSendFileThread implements Runnable {
    private final static Logger log = LoggerFactory.getLogger(TftpSendFileThread.class);

    private final InetAddress clientAddress;
    /**
     * The filename carried by this request is a cache key (uuid), not the on-disk name; the file
     * is found through MaintenanceCache.
     */
    private final TFTPReadRequestPacket rrq;
    private TFTP sendTftp;
    /**
     * Starts false and is changed only in parseTaskExecuteTime, which sets it false on a
     * restore-cache hit and true on a firmware-cache hit; it stays false when neither cache has
     * the name.
     */
    private boolean isFw = false;

    /**
     * The client address is kept only to compare with the cached device IP; the reply goes out
     * over the sendTftp endpoint opened in run.
     */
    public TftpSendFileThread(InetAddress clientAddress, int clientPort, TFTPReadRequestPacket rrq) {
        this.clientAddress = clientAddress;
        this.rrq = rrq;
    }

    /**
     * 删除缓存中的文件.
     *
     * @param tempFile 文件名称
     * @return 始终返回true
     */
    public static boolean deleteTempFile(String tempFile) {
        // The name is appended directly to the directory prefix, and only an existing regular file
        // is deleted; a missing path or a directory is left alone.
        File file = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + tempFile);
        if (file.exists() && file.isFile()) {
            // The boolean returned by delete is ignored and exceptions are only logged, so callers
            // cannot tell whether the file is actually gone.
            try {
                file.delete();
            } catch (SecurityException e) {
                log.error(e.getMessage());
            } catch (NullPointerException e) {
                log.error(e.getMessage());
            }
        }
        return true;
    }

    private void initSendTftp() throws SocketException {
        this.sendTftp = new TFTP();
        // Buffered operations allocate the buffers that the buffered TFTP send and receive calls
        // need, so this must happen before any sending; shutdownSendTftp releases them.
        this.sendTftp.beginBufferedOps();
        // The setting is in seconds and is converted to milliseconds here, so a value of 5 gives a
        // 5000 ms timeout.
        this.sendTftp.setDefaultTimeout(1000 * LogPrint.tftpTimeout);
        // open binds the endpoint to a free local port. If it throws, run's outer catch logs the
        // error and the finally block still reports a result.
        this.sendTftp.open();
    }

    @Override
    public void run() {
        // Stays false unless FileSender.send returns normally.
        boolean isSuccess = false;
        DeviceConfigResult result = null;
        try {
            // 初始化发送TFTP
            this.initSendTftp();
            // 获取请求文件
            String uuid = this.rrq.getFilename();
            // The lookup runs before the file name is resolved. A null result, when no cache holds
            // a four-entry record, makes sendConfigResult only log an error.
            result = this.parseTaskExecuteTime(uuid);
            // Slashes are stripped so the name cannot reach into a subdirectory. A missing mapping
            // becomes empty, which leaves only the directory prefix, so the open below fails and
            // is caught.
            String fileName = MaintenanceCache.removeRealFileName(uuid);
            fileName = Utils.isEmpty(fileName) ? "" : fileName.replace("/", "");
            if (LogPrint.LogFirmwareUpgrade && isFw) {
                log.info("[Firmware Upgrade] uuid:{},fileName:{}", uuid, fileName);
            }

            if (LogPrint.LogConfigRestore && !isFw) {
                log.info("[Config Restore] uuid:{},fileName:{}", uuid, fileName);
            }

            InputStream fis = null;
            OutputStream ois = null;
            try {
                fis = new BufferedInputStream(new FileInputStream(ProbeConstant.TftpConstant.CURRENT_DIRECTORY
                        + fileName));
                // Any send failure is caught here, so the streams are still closed and the outcome
                // is still reported as a failure.
                FileSender.send(sendTftp, fis, ois, rrq, fileName);
                isSuccess = true;
            } catch (FileNotFoundException e) {
                log.error("File not found: ", e);
            } catch (Exception e) {
                log.error("TFTP send file Exception: ", e);
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.flush();
                    ois.close();
                }
            }

            // 处理完成业务
            Boolean isCheck = true;
            isSuccess = isSuccess && isCheck;
        } catch (Throwable e) {
            log.error("failed to send file:: " + e);
        } finally {
            // The endpoint is shut down before the result is queued, and the result is reported on
            // success and failure alike.
            this.shutdownSendTftp();
            this.sendConfigResult(isSuccess, result);
            if (LogPrint.LogFirmwareUpgrade && isFw) {
                log.info("[Firmware Upgrade] sendResult:{}", Utils.obj2JsonStr(result));
            }
            if (LogPrint.LogConfigRestore && !isFw) {
                log.info("[Config Restore] sendResult:{}", Utils.obj2JsonStr(result));
            }
        }
    }

    /**
     * Checks the restore cache first, then the firmware cache, and builds a result from the first
     * list of exactly four entries: configTaskId, executeTime, device IP, device ID. Example: a
     * restore list of three entries is skipped, and a four-entry firmware list then sets isFw true
     * and yields a Firmware Upgrade result. Returns null when neither list qualifies.
     */
    private DeviceConfigResult parseTaskExecuteTime(final String filename) {
        String deviceIp = "";
        String deviceId = "";
        List<String> caches = MaintenanceCache.getRestoreConfigCacheByFileName(filename);
        if (Utils.isEmpty(caches)) {
            log.error("[RestoreConfig] configTaskId and executeTime of restoreFile[" + filename + "] is not found ");
        } else {
            // isFw is cleared before the length check, so a restore list of the wrong length falls
            // through to the firmware cache, which can set it again.
            isFw = false;
            String[] temp = caches.toArray(new String[caches.size()]);
            if (temp.length == 4) {
                String configTaskId = temp[0];
                String executeTime = temp[1];
                deviceIp = temp[2];
                deviceId = temp[3];
                // init deviceId
                if (Utils.isEmpty(deviceId)) {
                    // An empty cached device ID is looked up in the IP-to-device map using
                    // configTaskId as the key, and that map entry is then removed.
                    deviceId = MonitorCache.getIp2DeviceIdMap().get(configTaskId);
                    MonitorCache.getIp2DeviceIdMap().remove(configTaskId);
                }

                DeviceConfigResult rs = this.initRestoreConfigResult(executeTime, deviceId, configTaskId, filename);
                if (Utils.isEmpty(deviceIp) || Utils.isEmpty(deviceId)) {
                    log.info("[RestoreConfig] device id({}) or ip({}) is NULL. Config restore task(configTaskId:{}).",
                            deviceId, deviceIp, configTaskId);
                }
                // A cached IP that differs from the request's source address is only logged; the
                // result is still returned.
                if (!Utils.isEmpty(deviceIp) && !deviceIp.equalsIgnoreCase(clientAddress.getHostAddress())) {
                    log.warn("[RestoreConfig] Device({}) there are two different IP address,IP:{},Response IP:{}",
                            deviceId, deviceIp, clientAddress.getHostAddress());
                }
                return rs;
            }
        }

        caches = MaintenanceCache.getFirmwareUpgardeCacheByFileName(filename);
        if (Utils.isEmpty(caches)) {
            log.error("[FirmwareUpgrade] configTaskId and executeTime of firmwarFile[" + filename + "] is not found ");
        } else {
            isFw = true;
            String[] temp = caches.toArray(new String[caches.size()]);
            if (temp.length == 4) {
                String configTaskId = temp[0];
                String executeTime = temp[1];
                deviceIp = temp[2];
                deviceId = temp[3];
                // init deviceId
                if (Utils.isEmpty(deviceId)) {
                    deviceId = MonitorCache.getIp2DeviceIdMap().get(configTaskId);
                    MonitorCache.getIp2DeviceIdMap().remove(configTaskId);
                }

                DeviceConfigResult rs = this.initFirmwareConfigResult(deviceIp, executeTime, deviceId, configTaskId,
                        filename);
                if (Utils.isEmpty(deviceIp) || Utils.isEmpty(deviceId)) {
                    log.info(
                            "[FirmwareUpgrade] device id({}) or ip({}) is NULL. Firmware upgarde task(configTaskId:{}).",
                            deviceId, deviceIp, configTaskId);
                }
                if (!Utils.isEmpty(deviceIp) && !deviceIp.equalsIgnoreCase(clientAddress.getHostAddress())) {
                    log.warn("[FirmwareUpgrade] Device({}) there are two different IP address,IP:{},Response IP:{}",
                            deviceId, deviceIp, clientAddress.getHostAddress());
                }
                return rs;
            }
        }

        return null;
    }

    /**
     * Skips shutdown when sendTftp was never created or never opened. Buffered operations end
     * before the socket closes.
     */
    private void shutdownSendTftp() {
        if (this.sendTftp != null && this.sendTftp.isOpen()) {
            this.sendTftp.endBufferedOps();
            this.sendTftp.close();
        }
    }

    /**
     * Starts optimistic, with Done and success; sendConfigResult downgrades the result when the
     * send fails. Unlike the firmware result, no device IP is set.
     */
    private DeviceConfigResult initRestoreConfigResult(final String executeTime, final String deviceId,
            final String configTaskId, final String fileName) {
        DeviceConfigResult result = new DeviceConfigResult();
        result.setDeviceId(deviceId);
        result.setConfigType("Restore");
        result.setDeliverStatus("Done");
        result.setConfigSuccess(true);
        String addFileName = fileName;
        if (addFileName.contains("$")) {
            String[] temp = addFileName.split("\\$");
            if (temp.length == 3) {
                addFileName = temp[2];
            }
        }
        result.setExecuteTime(executeTime);
        result.setConfigScheduleId(configTaskId);
        return result;
    }

    /**
     * Also records the device IP and is likewise optimistic; the deliver status is replaced with a
     * TFTP_ status in sendConfigResult.
     */
    private DeviceConfigResult initFirmwareConfigResult(final String deviceIp, final String executeTime,
            final String deviceId, final String configTaskId, final String fileName) {
        DeviceConfigResult result = new DeviceConfigResult();
        result.setDeviceId(deviceId);
        result.setDeviceIp(deviceIp);
        result.setConfigType("Firmware Upgrade");
        // 规定 (Firmware Upgrade)上传TFTP 完成发送 上传TFTP发送的结果
        result.setDeliverStatus("Done");
        result.setConfigSuccess(true);

        result.setExecuteTime(executeTime);
        result.setConfigScheduleId(configTaskId);
        return result;
    }

    /**
     * On failure the result gets status Failed, one failure message and configSuccess false. For
     * firmware, the status is then overwritten: for example, a failed firmware send ends with
     * TFTP_Failed, configSuccess false and one message.
     */
    private void sendConfigResult(boolean isSuccess, DeviceConfigResult result) {
        if (result == null) {
            log.error("--------deviceConfigResult----- is null");
            return;
        }
        if (!isSuccess) {
            result.setDeliverStatus("Failed");
            result.setFailedMessages(Lists.newArrayList("TFTP send file failed"));
            result.setConfigSuccess(false);
        }
        if (isFw) {
            result.setDeliverStatus(isSuccess ? "TFTP_Done" : "TFTP_Failed");
        }
        ProbeQueue.getDeviceConfigResultQueue().add(result);
    }
}
