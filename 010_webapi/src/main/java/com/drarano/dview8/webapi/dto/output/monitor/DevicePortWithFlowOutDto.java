/*
 * Holds one device port's identity, status, traffic figures, PoE readings and error-disable state
 * as a serializable bean; Lombok generates its accessors, equals, hashCode, toString and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DevicePortWithFlowOutDto implements Serializable {

    private static final long serialVersionUID = -5386988075593831278L;

    private String deviceId;

    private String portName;

    /**
     * 端口别名
     */
    private String portCustomName;

    private String portIndex;

    private String ifIndex;

    private Integer location;

    private Integer realIfIndex;

    private String groupId;

    private String type;

    private Boolean isBothUse = false;

    private String bothUsed;

    private String port;

    private String rate;

    private String color;

    private String state;

    private String portType;

    private String receivedSpeed;

    private String transmittedSpeed;

    private String inUcastPkts;

    private String outUcastPkts;

    private String connectToPort;

    private String description;

    private String poeStatus;

    private String poePower;

    /**
     * Nests further entries of this same type, so a port can carry a tree of port entries.
     */
    private List<DevicePortWithFlowOutDto> residents;

    /**
     * Being a primitive boolean, this is never null; Lombok names its accessors isErrorDisbled()
     * and setErrorDisbled().
     */
    private boolean isErrorDisbled = false; // 端口错误禁用

    private String disableReason; // 错误禁用原因

}
