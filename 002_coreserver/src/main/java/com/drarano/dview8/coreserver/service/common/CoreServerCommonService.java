package com.drarano.dview8.coreserver.service.common;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.util.List;
import java.util.Map;

/**
 * CoreServerCommonService
 * Interface for common service.
 */
public interface CoreServerCommonService {

    /**
     * 初始化设备监控配置
     */
    void initDeviceMonitorSettings(List<Device> devices);

    /**
     * init common Monitor Settings
     */
    void initGeneralMonitorSettings(
            DeviceMonitorSetting deviceMonitorSetting, List<MonitorTemplate> excludeMonitorTemplates);

    /**
     * 初始化设备告警配置
     */
    void initDeviceAlarmSettings(List<Device> devices);

    /**
     * init MonitorAlarm Settings
     */
    void initMonitorAlarmSettings(DeviceAlarmSetting deviceAlarmSetting, List<MonitorTemplate> excludeMonitorTemplates,
            String deviceId);

    /**
     * 初始化端口监控配置
     */
    void initPortMonitorSettings(List<Interface> interfaces);

    /**
     * check device panel is
     * exist or not.
     */
    boolean hasPanel(String ipAddress);

    /**
     * 判断 monitorName对应的告警 是否已存在
     */
    boolean isGeneratedMonitorAlarm(String monitorName, String alarmName);

    /**
     * find ApMon template
     */
    void findManageApMonTemplate(Device device, String type, Map<String, String> errorMonitorId1, Map<String, String> errorMonitorMainId2);
}
