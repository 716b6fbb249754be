/*
 * Declares device-group management: paged listings of groups, base groups and group members, plus
 * creating a group, modifying it, removing a device and removing a group. Every method declares
 * throws Exception.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceGroupInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceInfoByGroupDto;

public interface DeviceGroupService {
    
    /**
     * The two group listings take no input but still return a PageOutDto.
     */
    PageOutDto<DeviceGroupOutDto> queryDeviceGroup() throws Exception;
    
    PageOutDto<BaseDeviceGroupOutDto> queryBaseDeviceGroups() throws Exception;
    
    PageOutDto<DeviceInfoByGroupDto> queryGroupDevice(PagesInDto<DeviceInfoByGroupDto> pagesIn) throws Exception;
    
    void modifyDeviceGroup(DeviceGroupInDto deviceGroupIn) throws Exception;
    
    /**
     * Removing a device takes the whole DeviceGroupInDto, while removing a group takes only its
     * id.
     */
    void removeDevice(final DeviceGroupInDto deviceGroupIn) throws Exception;
    
    void createDeviceGroup(final DeviceGroupInDto deviceGroupIn) throws Exception;

    void removeDeviceGroup(String deviceGroupId) throws Exception;
}
