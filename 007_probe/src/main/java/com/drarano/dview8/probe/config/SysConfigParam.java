/*
 * Holds this service's settings as one Spring bean, read from application properties. They cover
 * the standard and professional simulators' addresses, virtual IP prefixes and starting ports, the
 * probe's identity and listener ports, the core server endpoint, and install and version info.
 * Some properties have no default after the colon, while others fall back to the text written
 * after it. The listener ports are kept as strings rather than numbers.
 */
package com.drarano.dview8.probe.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.stereotype.Component;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field. The values
 * are only filled when the bean comes from the Spring context, not when it is built with new.
 */
@Data
@EntityScan
@Component
public class SysConfigParam {

    /** 模拟器IP */
    @Value("${simulator.ip}")
    private String simulatorIp;

    /** 模拟设备虚拟IP前缀 */
    @Value("${simulator.ipPrefix:1.0.}")
    private String simulatedIpPrefix;

    /** 起始模拟端口 */
    @Value("${simulator.startPort}")
    private Integer simulatorStartPort;

    /** 是否IP透传 */
    @Value("${simulator.ipTransfer:#{null}false}")
    private Boolean ipTransfer;

    /** 专业版模拟器ip */
    @Value("${simulatorpro.ip}")
    private String simulatorProIp;

    /** 专业版虚拟ip */
    @Value("${simulatorpro.ipPrefix:2.0.}")
    private String simulatorProIpPrefix;

    /** 专业版起始模拟端口 */
    @Value("${simulatorpro.startPort}")
    private Integer simulatorProStartPort;

    /** 探针IP */
    @Value("${probe.ip}")
    private String probeIp;

    /** 探针ID */
    @Value("${probe.id}")
    private String probeId;

    /** 探针名称 */
    @Value("${probe.name}")
    private String probeName;

    /** trap端口 */
    @Value("${probe.trapPort:#{null}162}")
    private String trapPort;

    /** syslog端口 */
    @Value("${probe.syslogPort:#{null}514}")
    private String syslogPort;

    /** sflow端口 */
    @Value("${probe.sflowPort:#{null}6343}")
    private String sflowPort;

    /** netflow端口 */
    @Value("${probe.netflowPort:#{null}9996}")
    private String netflowPort;

    /** tftp端口 */
    @Value("${probe.tftpPort:#{null}69}")
    private String tftpPort;

    /**
     * Reads Spring Boot's own server.port, the port this application's web server listens on. It
     * has no default.
     */
    @Value("${server.port}")
    private Integer port;

    /** dockerIP */
    @Value("${probe.dockerIP:#{null}}")
    private String dockerIP;

    /** coreIP */
    @Value("${coreserver.ip:#{null}localhost}")
    private String coreIp;

    /** corePort */
    @Value("${coreserver.port:#{null}17500}")
    private String corePort;

    /** pbPath */
    @Value("${probe.path:#{null}}")
    private String installPath;

    /** pbos */
    @Value("${probe.os:#{null}}")
    private String os;

    /** pbVersion */
    @Value("${probe.version:#{null}}")
    private String pbVersion;

    /** upgradeToolVersion */
    @Value("${upgradeTool.version:#{null}}")
    private String upgradeToolVersion;

}
