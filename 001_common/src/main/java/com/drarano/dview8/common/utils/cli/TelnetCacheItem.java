/*
 * Pairs one Apache Commons Net telnet client with its connect time, as a plain mutable holder.
 */
package com.drarano.dview8.common.utils.cli;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetCacheItem {
    private TelnetClient telnetClient;
    /**
     * Stays 0 until setConnectTime is called, so 0 means no time was set.
     */
    private long connectTime = 0;
    
    public TelnetClient getTelnetClient() {
        return telnetClient;
    }
    public void setTelnetClient(final TelnetClient telnetClient) {
        this.telnetClient = telnetClient;
    }
    public long getConnectTime() {
        return connectTime;
    }
    public void setConnectTime(final long connectTime) {
        this.connectTime = connectTime;
    }
}
