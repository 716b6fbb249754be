/*
 * Feeds FileReceiver.receive three DATA packets already queued on a loopback TFTP socket: block 1
 * with 512 bytes, block 1 again, then block 2 with 3 bytes. A block shorter than 512 bytes ends a
 * TFTP transfer, so the file must be 512 + 3 = 515 bytes; writing the repeated block as well would
 * give 1027.
 */
package com.drarano.dview8.probe.service.tftpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.junit.jupiter.api.Test;

/**
 * A device uploads a file to the probe's TFTP receiver; the ACK of the first block is lost, so the
 * device sends that block again before the last one.
 */
class FileReceiverTest {

    @Test
    void resentBlockIsWrittenOnce() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        byte[] first = new byte[512];
        Arrays.fill(first, (byte) 'a');
        byte[] last = "end".getBytes();
        TFTP receiveTftp = new TFTP();
        try (DatagramSocket device = new DatagramSocket(0, local)) {
            receiveTftp.open(0, local);
            // A 2-second timeout makes a receive that gets no packet fail instead of blocking the
            // test.
            receiveTftp.setSoTimeout(2000);
            // beginBufferedOps allocates the buffers that commons-net's TFTP uses for bufferedSend
            // and bufferedReceive.
            receiveTftp.beginBufferedOps();
            int port = receiveTftp.getLocalPort();
            // The receiving socket is open before these sends, so the three datagrams wait in its
            // buffer in send order.
            device.send(new TFTPDataPacket(local, port, 1, first).newDatagram());
            device.send(new TFTPDataPacket(local, port, 1, first).newDatagram());
            device.send(new TFTPDataPacket(local, port, 2, last).newDatagram());

            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // The write request names the device socket as the peer, so ACKs go to a socket nobody
            // reads, as if they were lost.
            FileReceiver.receive(receiveTftp, file, new TFTPWriteRequestPacket(local, device.getLocalPort(), "backup.cfg", TFTP.BINARY_MODE));
            assertEquals(first.length + last.length, file.size());
        } finally {
            receiveTftp.close();
        }
    }
}
