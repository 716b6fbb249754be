/*
 * Sends data to a TCP endpoint as a one-shot message and converts JSON text back into typed lists.
 * send validates its inputs, connects, writes the text produced by Utils.obj2JsonStr, then
 * releases its resources. Each later step runs only if the earlier resource was created, so a
 * failure is logged and send returns without throwing.
 */
package com.drarano.dview8.common.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketUtils {
    private static final Logger LOG = LoggerFactory.getLogger(SocketUtils.class);

    public static void send(String ip, Integer port, String data) {
        if (!IpUtils.isIPAddress(ip)) {
            LOG.error("ip is invalid");
            return;
        }
        // A null port is unboxed here and throws NullPointerException, since this check is outside
        // any try.
        if (port < 0 || port > 65535) {
            LOG.error("port is invalid");
            return;
        }
        if (Utils.isEmpty(data)) {
            LOG.error("data is null");
            return;
        }
        // If connecting fails, socket stays null and every following step is skipped.
        Socket socket = null;
        try {
            socket = new Socket(ip, port);
        } catch (Exception e) {
            LOG.error("Connection server failed, {}", e);
        }
        OutputStream os = null;
        PrintWriter pw = null;
        try {
            if (socket != null) {
                os = socket.getOutputStream();
            }
            if (os != null) {
                pw = new PrintWriter(os);
            }
            // data passes through Utils.obj2JsonStr, so what is written is that method's output,
            // not the raw string.
            String s = SocketUtils.arrayObjToString(data);
            if (pw != null) {
                pw.write(s);
                pw.flush();
            }
            if (socket != null) {
                // Half-closing the output tells the peer the message is complete before the socket
                // is closed.
                socket.shutdownOutput();
            }
        } catch (IOException e) {
            LOG.error("Failed to send message, {}", e);
        }
        // Resources close in the order writer, stream, socket, and an IOException from one close
        // skips the rest.
        try {
            if (pw != null) {
                pw.close();
            }
            if (os != null) {
                os.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LOG.error("Failed to release socket, {}", e);
        }
    }

    public static <T> String arrayObjToString(T arrayObj) {
        return Utils.obj2JsonStr(arrayObj);
    }

    /**
     * Each generic element built by the JSON decoder is re-encoded and decoded with the element
     * class.
     */
    public static <T> List<T> stringToArrayObj(String jsonStr, Class<T> clas) {
        // Decoding first as a plain List gives generic elements, which the loop converts one at a
        // time.
        List<?> raw = Utils.jsonStr2Obj(jsonStr, List.class);
        if (raw == null) {
            return null;
        }
        List<T> arrayObj = new ArrayList<T>(raw.size());
        for (Object element : raw) {
            // Null elements stay null, so the result has the same size and order as the decoded
            // list.
            arrayObj.add(element == null ? null : Utils.jsonStr2Obj(Utils.obj2JsonStr(element), clas));
        }
        return arrayObj;
    }
}
