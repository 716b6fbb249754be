/*
 * Pairs a device id with a list of interface indexes; Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.drarano.dview8.common.dto.sflow;

import java.util.List;

import lombok.Data;

@Data
public class SourceInDto {
    private String deviceId;

    private List<String> ifIndexList;

    public SourceInDto() {
    }

    public SourceInDto(String deviceId, List<String> ifIndexList) {
        this.deviceId = deviceId;
        this.ifIndexList = ifIndexList;
    }
}
