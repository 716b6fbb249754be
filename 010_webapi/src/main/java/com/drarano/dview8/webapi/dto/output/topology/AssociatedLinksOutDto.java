/*
 * Holds one link between a source and a target, each identified by id and IP, with the port
 * indexes and port names of each end kept in separate lists.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-args constructor takes the nine fields in declaration order, so reordering them
 * changes its parameters.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AssociatedLinksOutDto {

    /** 链路Id */
    private String linkId;

    /** 源Id */
    private String sourceId;

    /** 源IP */
    private String sourceIp;

    /** 目标Id */
    private String targetId;

    /** 目标IP */
    private String targetIp;

    /** 源端口索引集合 */
    private List<String> sourcePortIndexes;

    /** 源端口Name集合 */
    private List<String> sourcePortNames;

    /** 目标端口索引集合 */
    private List<String> targetPortIndexes;

    /** 目标端口Name集合 */
    private List<String> targetPortNames;

}
