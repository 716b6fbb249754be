/*
 * Records one configuration delivery run: when it ran, its delivery status and the per-device
 * results, leaving null fields out of JSON.
 */
package com.drarano.dview8.common.model.maintenance;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Transient;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SingleExecutionConfigResult implements Serializable{

    @Transient
    private static final long serialVersionUID = 1L;
    private String executeTime;
    private String deliverStatus;
    private List<DeviceConfigResult> configResults;
}
