/*
 * Declares a service contract for taking devices off the ignore list, with separate calls for
 * ordinary ignored devices and conflicted ones.
 */
package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.Device;

import java.util.List;

/**
 * Only the first method declares a checked exception.
 */
public interface IgnoreDeviceService {


    /**
     * 忽略管理移除忽略
     * @param ignoreDevice /
     * @return /
     */
    Result<Void> removeIgnoreDevices(List<Device> ignoreDevice) throws Exception;

    /**
     * 移除忽略--冲突的
     * @param deviceDtos /
     * @return /
     */
    Result<Void> removeConflictedDevices(List<Device> deviceDtos);
}
