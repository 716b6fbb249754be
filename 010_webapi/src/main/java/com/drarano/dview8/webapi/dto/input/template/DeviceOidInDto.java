/*
 * Input holder that pairs a device IP and its network id and name with a Credit and a task id, all
 * read and written through Lombok-generated accessors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.credit.Credit;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceOidInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private String deviceIp;
    private String networkId;
    private String networkName;
    private Credit credit;
    private String taskId;
}
