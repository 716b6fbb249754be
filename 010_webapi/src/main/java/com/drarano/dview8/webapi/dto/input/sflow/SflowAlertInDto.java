/*
 * Input bean carrying one alert name; Lombok @Data adds accessors, and its equals and hashCode use
 * only alertName, not the fields inherited from DViewDto.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.Data;

/**
 * <pre>
 *  SflowAlert-InDto
 * </pre>
 * 
 */
@Data
public class SflowAlertInDto extends DViewDto {
    
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    private String alertName;
}
