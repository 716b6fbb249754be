/*
 * Serves a TFTP read request by sending the file one DATA block at a time, starting at block 1.
 * After each block it waits for the matching ACK before it reads the next one. If no reply arrives
 * in time, the last block is sent again; replies from another address or port are counted and
 * skipped. The loop stops once a block shorter than MAX_DATA_LENGTH has been acknowledged. Any
 * reply that is not an ACK makes the method return without an exception.
 */
package com.drarano.dview8.probe.service.tftpserver;

import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeConstant;
import com.drarano.dview8.probe.utils.TftpUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSender {

    private static final Logger log = LoggerFactory.getLogger(FileSender.class);

    /**
     * fileName only feeds the block total shown in log messages and the retry error text; the
     * caller opens and closes fis and the socket.
     */
    public static void send(
            TFTP sendTftp,
            InputStream fis,
            OutputStream ois,
            TFTPReadRequestPacket rrq,
            String fileName) throws Exception {

        byte[] temp = new byte[ProbeConstant.TftpConstant.MAX_DATA_LENGTH];
        int block = 1;
        int readLength = ProbeConstant.TftpConstant.MAX_DATA_LENGTH;
        TFTPDataPacket lastSentData = null;
        int totalPacket = TftpUtils.PkStatisticsUtil.getAllBlockNumber(fileName);
        int bytesSent = 0;
        boolean sendNext = true;

        while (readLength == ProbeConstant.TftpConstant.MAX_DATA_LENGTH) {
            if (sendNext) {
                readLength = fis.read(temp);
                // read returns -1 at end of stream, and mapping that to 0 sends an empty DATA
                // block; its short length also ends the outer loop, which is how a file of exact
                // multiple length gets terminated.
                if (readLength == -1)
                    readLength = 0;
                lastSentData = new TFTPDataPacket(rrq.getAddress(),
                        rrq.getPort(), block, temp, 0, readLength);
                sendTftp.bufferedSend(lastSentData);
            }
            TFTPPacket answer = null;
            int timeoutCount = 0;
            int ignoreCount = 0;
            int retries = 0;
            // The loop only exits with a reply from the requester's address and port, and a
            // timeout resends lastSentData rather than reading anything new.
            while ((answer == null || /* retry until we get a response */
                    !answer.getAddress().equals(rrq.getAddress()) || answer.getPort() != rrq.getPort()) /* or it's not the expected packet */) {
                if (answer != null) {
                    if (++ignoreCount > ProbeConstant.TftpConstant.MAX_INVALIDS)
                        throw new Exception(
                                "TFTP Server aborted: too many invalid packets received from socket");
                    if (LogPrint.LogTftp)
                        log.info("TFTP Server ignoring message from unexpected source.");
                }
                try {
                    answer = sendTftp.bufferedReceive();
                } catch (SocketTimeoutException e) {
                    if (++timeoutCount > ProbeConstant.TftpConstant.MAX_TIMEOUTS) {
                        throw new Exception("TFTP Server aborted: TIMEOUT waiting for Ack block " + block);
                    }
                    if (LogPrint.LogTftp) {
                        log.info(
                                "TFTP Server TIMEOUT waiting for Ack block {}.",
                                block);
                    }
                    // Resending covers both a lost DATA packet and a lost ACK, since the client
                    // acknowledges the repeated block again.
                    sendTftp.bufferedSend(lastSentData);
                }
            }

            if (!(answer instanceof TFTPAckPacket)) {
                if (LogPrint.LogTftp) {
                    log.info("TFTP Server error: unexpected response from tftp client during transfer ({}). Transfer aborted.", answer);
                }
                return;
            }

            TFTPAckPacket ack = (TFTPAckPacket) answer;

            if (ack.getBlockNumber() == block || block == 1) {
                // TFTP block numbers are 16-bit, so after 65535 the counter wraps to 0.
                if (++block > 65535) {
                    block = 0;
                }
                sendNext = true;
                bytesSent += readLength;
                if (LogPrint.LogTftp) {
                    log.info("TFTP Server send {} success and total {}.", block, block, totalPacket);
                }
            } else {
                if (++retries > 5) {
                    throw new Exception(
                            "TFTP Server aborted: MAX RETRIES while waiting for Ack block " + block + ". file:" + fileName);
                }
                if (LogPrint.LogTftp) {
                    if (ack.getBlockNumber() == (block - 1)) {
                        log.info("TFTP Server Ack block {} ignored (received twice).", ack.getBlockNumber());
                    } else {
                        log.info("TFTP Server Ack block {} ignored.", ack.getBlockNumber());
                    }
                }
                // With sendNext false, the next pass neither reads nor sends and only waits again,
                // so the unacknowledged block goes out again only if that wait times out.
                sendNext = false; // send the same block again
            }
        }
    }

}
