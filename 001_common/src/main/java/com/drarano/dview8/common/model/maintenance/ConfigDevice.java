/*
 * Serializable holder that groups a device's network identity, login settings and a maintenance
 * file's identity and bytes for one configuration task.
 */
package com.drarano.dview8.common.model.maintenance;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Transient;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all instance fields.
 */
@Data
public class ConfigDevice implements Serializable {

    @Transient
    private static final long serialVersionUID = -6557227078818233270L;
    private String id;
    private String macAddr;
    private String deviceIp;
    private String sysName;
	private String networkId;
	private String siteName;
	private String networkName;
	private String protocolType;
	private Integer port;
	private String deviceType;
	private String moduleType;
	private String sysObjectId;
    private String userName;
    private String password;
    private String maintenanceFileId;
    private String fileName;
    private String fileId;
    private String fileMd5;
    /**
     * The equals and hashCode that Lombok generates compare this array by content, not by
     * reference.
     */
    private byte[] fileContext;
    private Integer fileLength;
    private String configTaskId;
    private Map<String, String> variables;
    private Integer timeout;
	private String loginPrompt;
	private String passwordPrompt;
	private List<String> commandPrompts;
}
