/*
 * Plain data holder that places a device by group and rack; Lombok generates its accessors,
 * equals/hashCode and its no-arg and all-args constructors.
 */
package com.drarano.dview8.webapi.dto.output.rack;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceRackInfo {

    private String groupId;
    private String groupName;
    private String rackId;
    private String rackName;
    //单个设备高
    private Integer index;
    //当前堆叠
    private Integer stackId;

}
