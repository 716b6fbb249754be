/*
 * Serializable input carrying a time type and device IP; Lombok @Data generates its accessors,
 * equals and hashCode.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;

import lombok.Data;

@Data
public class FlowInterfaceInDto implements Serializable {

    private static final long serialVersionUID = 3950596304108196512L;

    private String timeType;

    private String deviceIp;

}
