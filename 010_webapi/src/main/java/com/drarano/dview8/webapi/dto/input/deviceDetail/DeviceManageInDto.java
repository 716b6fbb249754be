/*
 * Holds a device IP, a network id and name, a Credit, a task id and a type as one serializable
 * input object with Lombok-generated accessors.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import com.drarano.dview8.common.model.credit.Credit;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DeviceManageInDto implements Serializable {

    private static final long serialVersionUID = 4989044992287824232L;

    private String deviceIp;

    private String networkId;

    private String networkName;

    /**
     * The generated equals and hashCode call Credit's own methods for this field.
     */
    private Credit credit;

    private String taskId;

    private String type;

}
