package com.drarano.dview8.probe.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * common's cli TelnetUtils (connect, login, sendCmd, write) plus the prompt reader that
 * TelnetProvider calls, which common keeps private.
 */
public class TelnetUtils extends com.drarano.dview8.common.utils.cli.TelnetUtils {

    private static final Logger log = LoggerFactory.getLogger(TelnetUtils.class);

    /**
     * Reads until a login, user name or password prompt ending in the pattern's last character,
     * or a shell prompt ($, # or >), with ANSI control sequences left out. A read error (for
     * example the socket timeout) ends the read and returns what was read so far.
     */
    public String read(String pattern, TelnetClient telnet, InputStream telnetin) {
        StringBuffer sb = new StringBuffer();
        // Only the last character is used, e.g. ':' for "login:". An empty pattern throws
        // StringIndexOutOfBoundsException.
        char lastChar = pattern.charAt(pattern.length() - 1);
        boolean ansiControl = false;
        try {
            int code = telnetin.read();
            while (code != -1) {
                char ch = (char) code;
                // ansi control: ESC and the next character start a sequence that ends at a letter
                if (ch == 0x1b) {
                    ansiControl = true;
                    // The character after ESC, usually '[', is thrown away, so it can never end
                    // the sequence.
                    telnetin.read();
                }
                if (ansiControl) {
                    // The letter or '"' that closes the sequence is dropped too. Text appends
                    // again from the next character.
                    if ((('a' <= ch) && (ch <= 'z')) || (('A' <= ch) && (ch <= 'Z')) || (ch == '"')) {
                        ansiControl = false;
                    }
                } else {
                    sb.append(ch);
                }
                String text = sb.toString();
                // 停止条件：登录提示
                if (ch == lastChar && (text.trim().toLowerCase().endsWith("login:")
                        || text.trim().toLowerCase().endsWith("username:")
                        || text.trim().toLowerCase().endsWith("password:"))) {
                    return text;
                }
                // Both tests are needed. A prompt character read inside an ANSI sequence is not in
                // text, so it does not end the read.
                if ((ch == '$' || ch == '#' || ch == '>') && (text.endsWith("$") || text.endsWith("#") || text.endsWith(">"))) {
                    return text;
                }
                // A failed login or a sudo password prompt ends the read at the next space.
                if (ch == ' ' && (text.contains("Login incorrect") || text.contains("[sudo]"))) {
                    return text;
                }
                code = telnetin.read();
            }
        } catch (IOException e) {
            // Any IOException, not only a timeout, lands here. The partial text below is still
            // returned.
            log.error("telnet read timeout!");
        }
        return sb.toString();
    }
}
