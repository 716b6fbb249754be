/*
 * Carries one source row: source, alias and host strings plus percent and traffic as primitive
 * doubles, which stay at 0.0 when the no-argument constructor is used.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.Data;

@Data
public class SourceOutDto {
    private String source;

    private String ipAlias;

    private String sourceHost;

    private double percent;

    private double traffic;


    public SourceOutDto(String source, String ipAlias, String sourceHost, double percent, double traffic){
        this.source = source;
        this.ipAlias = ipAlias;
        this.sourceHost = sourceHost;
        this.percent = percent;
        this.traffic = traffic;
    }

    public SourceOutDto() {
    }
}
