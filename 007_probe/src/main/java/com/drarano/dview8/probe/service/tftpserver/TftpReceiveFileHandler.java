/*
 * Handles one TFTP write request that carries a device configuration backup. It matches the
 * uploaded file name against a pending backup entry in MaintenanceCache and builds a
 * DeviceConfigResult from that entry. It then receives the file into CURRENT_DIRECTORY through
 * FileReceiver on its own socket. After that it hashes the stored file and forwards it to the core
 * server through the output provider. The finally block of run closes the socket and queues the
 * result, which is marked failed if the receive did not complete. A request with no matching entry
 * receives nothing.
 */
package com.drarano.dview8.probe.service.tftpserver;

import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.utils.ProbeConstant;
import com.drarano.dview8.probe.utils.TftpUtils;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TftpReceiveFileHandler implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(TftpReceiveFileHandler.class);
    /**
     * Carries the client's address, port and requested name; FileReceiver uses its address and
     * port to filter and acknowledge packets.
     */
    private final TFTPWriteRequestPacket wrq;
    private InetAddress clientAddress;
    private TFTP receiveTftp;
    private ProbeOutputProvider outputProvider;

    /**
     * clientPort is not stored, because FileReceiver reads the port from wrq.
     */
    public TftpReceiveFileHandler(InetAddress clientAddress, int clientPort,
                                  TFTPWriteRequestPacket wrq) {
        this.clientAddress = clientAddress;
        this.wrq = wrq;
    }

    /**
     * Opening with no port binds an ephemeral local port, which keeps the transfer apart from the
     * listening socket; buffered operations must begin before FileReceiver makes its buffered
     * calls.
     */
    private void initReceiveTftp() throws SocketException {
        receiveTftp = new TFTP();
        receiveTftp.beginBufferedOps();
        receiveTftp.setDefaultTimeout(ProbeConstant.TftpConstant.TIMEOUT);
        receiveTftp.open();
    }

    @Override
    public void run() {

        boolean isSuccess = false;
        boolean isMd5Equals = false;
        DeviceConfigResult result = null;

        try {

            initReceiveTftp();
            String deviceId = "";
            String deviceIp = "";
            // Slashes are removed before the base name is taken, so a requested dir/name becomes
            // dirname, and that string is the cache key.
            String fileName = FilenameUtils.getName(wrq.getFilename().replace("/", ""));
            // The entry is removed as it is read, so a second write request for the same name
            // finds nothing and is ignored.
            List<String> caches = MaintenanceCache.getAndRemoveBackupCacheByFileName(fileName);
            String md5Id = null;
            boolean isCheckRestore = false;
            if (Utils.isEmpty(caches)) {
                log.error("[BackupConfig] configTaskId of backupFile[" + fileName + "] is not found ");
            } else {
                String[] temp = caches.toArray(new String[caches.size()]);

                // The six fields are, in order: configTaskId, executeTime, expected MD5, device
                // IP, device ID and a type marker. An entry of any other size leaves result null,
                // which the check below turns into an ignored request.
                if (temp.length == 6) {

                    String configTaskId = temp[0];
                    String executeTime = temp[1];
                    md5Id = temp[2];
                    deviceIp = temp[3];
                    deviceId = temp[4];

                    if (Utils.isEmpty(deviceIp) || Utils.isEmpty(deviceId)) {
                        log.info("[BackupConfig] device id({}) or ip({}) is NULL. Config restore task(configTaskId:{}).", deviceId, deviceIp, configTaskId);
                    }

                    // A mismatch only logs a warning; the cached IP, not the sender's address, is
                    // the one used for the result and the upload.
                    if (!Utils.isEmpty(deviceIp) && !deviceIp.equalsIgnoreCase(clientAddress.getHostAddress())) {
                        log.warn("[BackupConfig] Device({}) there are two different IP address,IP:{},Response IP:{}", deviceId, deviceIp, clientAddress.getHostAddress());
                    }
                    if ("Check Restore".equals(temp[5])) {
                        isCheckRestore = true;
                    }


                    if (Utils.isEmpty(deviceId)) {
                        // When no device id was cached, it is taken from the MonitorCache map
                        // under the configTaskId key and removed from that map.
                        deviceId = MonitorCache.getIp2DeviceIdMap().get(configTaskId);
                        MonitorCache.getIp2DeviceIdMap().remove(configTaskId);
                    }

                    result = initConfigResult(executeTime, deviceIp, deviceId, configTaskId, fileName, isCheckRestore);
                }
            }

            // Returning here still runs the finally block, which closes the socket and finds a
            // null result, so nothing is queued.
            if (result == null) {
                log.warn("[BackupConfig] write request for backupFile[" + fileName + "] from "
                        + clientAddress.getHostAddress() + " has no pending backup task, ignoring");
                return;
            }


            OutputStream fos = null;
            // The first 20 characters of the name are dropped for the stored file. A name shorter
            // than 20 characters throws here, the outer catch logs it, and the result is queued as
            // failed.
            String fileWriteName = fileName.substring(20, fileName.length());
            try {
                fos = new BufferedOutputStream(new FileOutputStream(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileWriteName));
                FileReceiver.receive(receiveTftp, fos, wrq);
                isSuccess = true;
            } catch (FileNotFoundException e) {
                log.error("unable to write to: " + fileName, e);
            } catch (Exception e) {
                log.error("TFTP receive file Exception :",e);
            } finally {
                // Flushing and closing here puts the buffered bytes on disk before the MD5 below
                // is computed; a failure at this point goes to the outer IOException catch.
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            }
            //文件接收成功
            if (isSuccess && result != null) {

                File oriFile = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileWriteName);
                String receiveMd5 = TftpUtils.Md5Util.getFileMD5String(oriFile);
                // Records the received hash in MaintenanceCache under the stored, shortened file
                // name.
                MaintenanceCache.updateMd5OfFileNames(receiveMd5, fileWriteName);
                // md5Id is the expected hash from the cache entry; a null expectation makes this
                // comparison false.
                isMd5Equals = receiveMd5.equals(md5Id);

                // 向 CoreServer 上送 备份文件
                sendBackupFile2CoreServer(deviceIp, receiveMd5, isMd5Equals, result, fileWriteName);

                // If the upload above throws, this line is skipped, yet the result is still queued
                // as a success because isSuccess is already true.
                result.setReceiveMd5(receiveMd5);

            }

        } catch (IOException e) {

            log.error("failed to receive file: ", e);
        } catch (Exception e) {

            log.error("failed to receive file: ", e);
        } finally {
            // The socket is closed before the result is queued, and this happens on every path out
            // of the try block.
            shutdownReceiveTftp();
            // 装载每次备份配置的结果信息
            sendConfigResult(isSuccess, result, isMd5Equals);
        }
    }

    /**
     * The file bytes are read only when the received hash differs from the expected one; on a
     * match, the upload carries null content and length 0 together with the hash.
     */
    private void sendBackupFile2CoreServer(String deviceIp, String receiveMd5, boolean isMd5Equals,
                                           DeviceConfigResult result, String fileWriteName) throws IOException {
        byte[] fileContext = null;
        int length = 0;
        String deviceId = result.getDeviceId();
        String taskId = result.getConfigScheduleId();
        if (!isMd5Equals) {
            List<Byte> data = Lists.newArrayList();
            File oriFile = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileWriteName);

            // The file is collected into a growing list and then copied into an array of exactly
            // that size.
            BufferedInputStream fis = new BufferedInputStream(new FileInputStream(oriFile));
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = fis.read(buffer)) > 0) {
                for (int i = 0; i < numRead; i++) {
                    data.add(buffer[i]);
                }
            }
            fis.close();
            length = data.size();
            fileContext = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                fileContext[i] = data.get(i);
            }
        }

        DviewFile dviewFile = new DviewFile();
        dviewFile.setIpAddr(deviceIp);
        dviewFile.setFileContext(fileContext);
        // The upload uses the requested name with slashes removed, not the shortened name the file
        // was stored under.
        dviewFile.setFileName(wrq.getFilename().replace("/", ""));
        dviewFile.setFileType("Backup");
        dviewFile.setFileStatus("2");
        dviewFile.setDeviceId(deviceId);
        dviewFile.setFileLength(length);
        dviewFile.setMd5Id(receiveMd5);
        dviewFile.setTaskId(taskId);

        // The task is tagged add-config-backup with this probe's id, and the file is sent with
        // status "2", which matches the file status set above.
        Task task = TaskUtils.buildTask("add-config-backup", ProbeProvider.getProbeId());
        outputProvider.sendConfigFile(dviewFile, task, "2");
    }

    /**
     * 发送备份配置结果
     *
     * @param isSuccess    配置是否成功
     * @param result       备份配置的结果信息
     * @param isMd5Equals  md5码是否相同
     */
    private void sendConfigResult(boolean isSuccess, DeviceConfigResult result, boolean isMd5Equals) {
        // result is null when no pending entry matched or when setup failed before it was built;
        // in that case nothing is queued.
        if (result == null) {
            log.error("--------deviceConfigResult----- is null");
            return;
        }
        // The success fields come from initConfigResult, so only the failure case needs to
        // overwrite them.
        if (!isSuccess) {
            result.setFailedMessages(Lists.newArrayList("TFTP receive file failed"));
            result.setConfigSuccess(false);
            result.setDeliverStatus("Failed");
        }
        ProbeQueue.getDeviceConfigResultQueue().add(result);
    }

    private void shutdownReceiveTftp() {
        // Skips the cleanup when the socket was never opened; buffered operations are ended before
        // the socket is closed.
        if (receiveTftp != null && receiveTftp.isOpen()) {
            receiveTftp.endBufferedOps();
            receiveTftp.close();
        }
    }

    private DeviceConfigResult initConfigResult(String executeTime, String deviceIp,
                                                String deviceId, String configTaskId, String fileName,
                                                boolean isCheckRestore) {

        DeviceConfigResult result = new DeviceConfigResult();
        result.setDeviceId(deviceId);
        result.setDeviceIp(deviceIp);
        result.setConfigType("Backup");
        // The Check Restore type replaces the default Backup type when the cache entry's marker
        // asked for it.
        if (isCheckRestore) {
            result.setConfigType("Check Restore");
        }
        result.setDeliverStatus("Done");
        result.setConfigSuccess(true);
        result.setFileName(fileName);
        result.setExecuteTime(executeTime);
        result.setConfigScheduleId(configTaskId);
        return result;
    }

    public ProbeOutputProvider getOutputProvider() {
        return outputProvider;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }
}
