/*
 * Declares lookups of a device's custom-monitor templates and their results. Results and data are
 * addressed by device id, template id and an arraytable string, and one variant takes a list of
 * device ids.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorRsDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorTemplateOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorTemplateResultOutDto;

import java.util.List;

public interface CustomMonitorService {
   
    /**
     * 根据设备Id ，查询自定义监控所属模板 => 初始化页面标签
     * @param deviceId 设备Id
     */
    List<CustomMonitorTemplateOutDto> queryDeviceCustomMonitorTemplates(String deviceId);
    
    CustomMonitorTemplateResultOutDto queryDeviceCustomMonitorResult(String deviceId, String templateId, String arraytable);
    
    CustomMonitorRsDataOutDto queryDeviceCustomMonitorData(String deviceId, String templateId, String arraytable);
    
    /**
     * The only method here that declares throws Exception.
     */
    List<CustomMonitorRsDataOutDto> showDeviceListCustomMonitorResult(List<String> deviceIds, String templateId, String arraytable) throws Exception;
}
