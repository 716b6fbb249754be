/*
 * Bundles a JSch session, a cached channel and a connect time, with Lombok-generated accessors and
 * constructors.
 */
package com.drarano.dview8.common.utils.cli;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.Session;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SshConnection {
    private Session session;

    private Channel cacheChannel;

    /**
     * Stays zero after the no-argument constructor until a setter or the all-arguments constructor
     * assigns it.
     */
    private long connectTime = 0L;
}
