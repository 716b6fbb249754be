/*
 * Holds one JSch SSH session together with a channel and the time it was connected, as a plain
 * mutable holder whose setters store whatever they are given without checks.
 */
package com.drarano.dview8.common.utils.cli;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.Session;

public class SshCacheItem {
    private Session session;
    private Channel channel;
    /**
     * Stays 0 until setConnectTime is called, so 0 marks an item whose time was never set.
     */
    private long connectTime = 0;
    
    public Session getSession() {
        return session;
    }
    public void setSession(final Session session) {
        this.session = session;
    }
    public Channel getChannel() {
        return channel;
    }
    public void setChannel(final Channel channel) {
        this.channel = channel;
    }
    public long getConnectTime() {
        return connectTime;
    }
    public void setConnectTime(final long connectTime) {
        this.connectTime = connectTime;
    }
}
