package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.webapi.dto.input.deviceDetail.WirelessDiscoveryInDto;

import java.util.List;

/**
 * updateManagedAps is overloaded with and without a boolean flag. Both forms return Void and
 * declare Exception, and addWirelessDiscovery takes the same kind of flag.
 */
public interface WirelessDeviceService {


    /**
     * 更新管理ap列表
     * @param managedValidAPs /
     * @param flag /
     * @return /
     * @throws Exception /
     */
    Void updateManagedAps(List<ManagedValidAPDTO> managedValidAPs, boolean flag) throws Exception;

    /**
     * 添加无线发现
     * @param wirelessDiscoveryDto /
     * @param flag /
     * @return /
     * @throws Exception /
     */
    Void addWirelessDiscovery(WirelessDiscoveryInDto wirelessDiscoveryDto, boolean flag) throws Exception;

    /**
     * 更新托管ap
     * @param managedValidAPs /
     * @return /
     * @throws Exception /
     */
    Void updateManagedAps(List<ManagedValidAPDTO> managedValidAPs) throws Exception;
}
