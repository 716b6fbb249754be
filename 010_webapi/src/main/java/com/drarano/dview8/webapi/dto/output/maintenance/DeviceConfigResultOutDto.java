/*
 * Holds one device's result of a delivery for output: where the device sits, its delivery status
 * and messages, the firmware version before and after, and the file used.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * Lombok builds the all-argument constructor in field declaration order, so reordering fields
 * changes its parameter order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceConfigResultOutDto implements Serializable {
    
    @Transient
    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String ipAddr;
    private String sysName;
    private String siteName;
    private String networkName;
    private String modelName;
    private String macAddr;
    private String resultMessage;
    private String deliverStatus;
    private String deliverStatusCode;
    private String previousFwVersion;
    private String upgradeFwVersion;
    private String fileName;
    private String fileId;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean baseLined;
    private String gridFsId;
    private String siteId;
    private String networkId;
    private List<JSONObject> resultMessages;
}
