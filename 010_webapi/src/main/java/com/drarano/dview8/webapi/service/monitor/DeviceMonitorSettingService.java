/*
 * Declares reading and changing device monitor settings. General settings can be fetched by device
 * id or by monitor id and name, and there are a whole-setting update, on/off switches for a
 * monitor, a port and a port's admin status, and a batch switch driven by PortEnableInDto.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.dto.monitor.GeneralMonitorSettingV2DTO;
import com.drarano.dview8.webapi.dto.input.template.PortEnableInDto;

import java.util.List;

public interface DeviceMonitorSettingService {
    
    public List<GeneralMonitorSettingV2DTO> queryGeneralMonitorSettingByDeviceId(String deviceId);

    public Boolean modifyGeneralMonitorSetting(final GeneralMonitorSettingV2DTO generalMonitorSettingDTO) throws Exception;
    
    public Boolean onoffMonitor(String monitorId, String monitorName, Boolean enable) throws Exception;
    
    /**
     * onoffPort takes an Integer port index, while onoffAdminStatus takes a primitive int, so the
     * admin-status call cannot receive a null index.
     */
    public Boolean onoffPort(String portId, Integer portIndex, Boolean enable) throws Exception;
    
    public Boolean onoffAdminStatus(final String portId, final int portIndex, final Boolean enable) throws Exception;

    public GeneralMonitorSettingV2DTO queryGeneralMonitorSetting(String monitorId, String monitorName);
    
    public Boolean batchSwitch(final PortEnableInDto portEnableIn) throws Exception;
}
