/*
 * Describes one forwarding-database entry: the target's id, MAC, name and IP, plus the source
 * port's name and index.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All six fields are strings, and the generated all-args constructor takes them in declaration
 * order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FdbItem {

    /** 目标Id */
    private String targetId;

    /** 目标Mac */
    private String targetMac;

    /** 目标名称 */
    private String targetName;

    /** 目标IP */
    private String targetIp;

    /** 源端口名称 */
    private String sourcePortName;

    /** 源端口索引 */
    private String sourcePortIndex;

}
