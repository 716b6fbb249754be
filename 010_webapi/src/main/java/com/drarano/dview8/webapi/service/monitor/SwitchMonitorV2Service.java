/*
 * Declares switch monitoring operations: hardware status for one device in summary and table form,
 * and front-panel and rack views for one or several devices. It also covers interface flow listing
 * by time, user and page number, interface settings for a device port, and device info lookups by
 * one or many ids.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.InterfaceFlowInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.StackListInfoDto;

import java.util.List;
import java.util.Map;

public interface SwitchMonitorV2Service {

    HardwareOutDto deviceHardwareMonitor(String deviceId, String type, String groupId) throws Exception;

    List<HardwareMonitorOutDto> deviceHardwareMonitorTable(String deviceId,String type);

    List<DevicePanelOutDto> devicePanel(String deviceId);

    List<RackItemOutDto> showDevicePanelView(String deviceId) throws Exception;

    InterfaceFlowInfoOutDto listInterfaceFlows(String time, Integer userId, Integer pageNo) throws Exception;

    Map<String, Object> queryInterfaceSettings(final String deviceId, final Integer portId, final Integer flag) throws Exception;

    /**
     * Takes a DeviceSummaryInfoOutDto as a parameter in addition to returning a DeviceDto.
     */
    DeviceDto queryDeviceInfoById(String deviceId, DeviceSummaryInfoOutDto deviceSummaryInfoOutDto) throws Exception;

    List<DeviceDto> queryDeviceInfoByIds(List<String> deviceIds) throws Exception;

    List<StackListInfoDto> queryStackListInfo(String deviceId);

    /**
     * Returns a map from String keys to rack item lists, whereas showDevicePanelViews returns one
     * flat list for its id list.
     */
    Map<String, List<RackItemOutDto>> showDevicePanelViewV2(List<String> deviceInfoList) throws Exception;

    List<RackItemOutDto> showDevicePanelViews(List<String> deviceId) throws Exception;
}
