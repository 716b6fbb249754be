package com.drarano.dview8.common.utils.cli;

import org.apache.commons.net.telnet.TelnetClient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An open telnet connection: the client, the text read up to the login prompt (restInfo) or the
 * connect error (errorInfo), and when it was opened.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TelnetConnection {
    private TelnetClient telnetClient;
    private String restInfo;
    private String errorInfo;
    /**
     * The 0 default applies only to the no-args constructor; the all-args constructor overwrites
     * it.
     */
    private long connectTime = 0L;
}
