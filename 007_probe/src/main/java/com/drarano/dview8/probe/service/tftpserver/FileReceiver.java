/*
 * Receives one file upload as the server side of a TFTP write request, writing each data block to
 * the given stream. Each outer pass sends an ACK for the current block number, starting at 0 to
 * accept the request itself. It then waits for a DATA packet from the requester's address and
 * port. A block shorter than MAX_DATA_LENGTH ends the transfer after its ACK is sent, so a file
 * whose length is an exact multiple of it needs a final empty block. Too many timeouts or stray
 * packets within one wait raise an exception.
 */
package com.drarano.dview8.probe.service.tftpserver;

import com.drarano.dview8.probe.utils.ProbeConstant;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileReceiver {

    private static final Logger log = LoggerFactory.getLogger(FileReceiver.class);

    /**
     * Only bufferedSend and bufferedReceive are used, so beginBufferedOps must already have run on
     * receiveTftp; the caller closes both the stream and the socket.
     */
    public static void receive(TFTP receiveTftp, OutputStream fos, TFTPWriteRequestPacket wrq) throws Exception {
        long startTime = System.currentTimeMillis();
        int block = 0;
        int dataLength = ProbeConstant.TftpConstant.MAX_DATA_LENGTH;

        do {
            // These counters are reset for each block, so the limits apply to a single wait rather
            // than to the whole transfer.
            int timeouts = 0;
            int invalids = 0;
            TFTPAckPacket sentAck = new TFTPAckPacket(wrq.getAddress(), wrq.getPort(), block);
            receiveTftp.bufferedSend(sentAck);

            while (timeouts < ProbeConstant.TftpConstant.MAX_TIMEOUTS && /* don't try more than 3 times */
                    invalids < ProbeConstant.TftpConstant.MAX_INVALIDS) { /* don't listen to more than 5 invalid packets */
                TFTPPacket receivePacket = null;
                try {
                    receivePacket = receiveTftp.bufferedReceive();
                } catch (SocketTimeoutException e) {
                    log.error("receive respone  timeout:", e);
                    timeouts++;
                    log.warn("receive timeout " + block + " package.");
                    continue; /* Skip to the next iteration of the loop */
                }
                if (receivePacket == null
                        || receivePacket instanceof TFTPDataPacket == false
                        || !receivePacket.getAddress().equals(wrq.getAddress())
                        || receivePacket.getPort() != wrq.getPort()) {
                    invalids++;
                    log.warn("receive failue " + block + " package.");
                    continue; /* Skip to the next iteration of the loop */
                }
                /* This is the expected case, where we receive a valid data packet */
                int receivedBlock = ((TFTPDataPacket) receivePacket).getBlockNumber();
                if (receivedBlock == block) {
                    /* A repeat of the block already written: leave the loop so its ACK goes out again */
                    log.debug("receive duplicate " + block + " package.");
                    break;
                }
                // Any block number other than the last one written is treated as new data.
                block = receivedBlock;
                byte[] data = ((TFTPDataPacket) receivePacket).getData();
                dataLength = ((TFTPDataPacket) receivePacket).getDataLength();
                int dataOffset = ((TFTPDataPacket) receivePacket).getDataOffset();
                fos.write(data, dataOffset, dataLength);
                log.debug("receive success " + block + " package.");
                break; /* exit the loop, making dataLength usable below */
            }

            // After a timeout or invalid-packet exit, dataLength still holds the previous
            // full-size length, so control falls through to the limit checks below.
            if (dataLength < ProbeConstant.TftpConstant.MAX_DATA_LENGTH) {
                // The last ACK has to be sent here because the loop ends before it reaches the ACK
                // at the top of the next pass.
                sentAck = new TFTPAckPacket(wrq.getAddress(), wrq.getPort(), block);
                receiveTftp.bufferedSend(sentAck);
                // received file complete
                long time = System.currentTimeMillis() - startTime;
                double seconds = (time) / 1000.0;
                BigDecimal bigDecimal = new BigDecimal(seconds);
                bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_UP);
                break;
            }
            // Whichever limit stopped the wait raises the exception, and the blocks already
            // written stay in the stream.
            if (timeouts == ProbeConstant.TftpConstant.MAX_TIMEOUTS) {
                throw new Exception("error: transfer timed out");
            }
            if (invalids == ProbeConstant.TftpConstant.MAX_INVALIDS) {
                throw new Exception(
                        "error: too many invalid packets received"
                                + " or error writing to/reading from socket");
            }

        } while (true);
    }

}
