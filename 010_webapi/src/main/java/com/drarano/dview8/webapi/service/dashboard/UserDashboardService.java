/*
 * Declares the dashboard service contract. It covers creating, updating, removing and reading
 * UserDashboard records by group, and counting alarms and device statuses for a group under
 * optional filters. It also covers reading device port info and port charts, saving dashboard
 * settings from both a single-field form and a mobile list form, and paging devices with their
 * custom monitor details.
 */
package com.drarano.dview8.webapi.service.dashboard;

import com.drarano.dview8.common.dto.monitor.UserDashboardDTO;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.UserDashboardDeviceInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.CountDeviceSumOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardCustomMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartDataOutDto;

import java.util.List;
import java.util.Map;

public interface UserDashboardService {
    /**
     * 新增dashboard信息
     * @param userDashboard
     * @return
     */
    UserDashboard addUserDashboard(UserDashboard userDashboard) throws Exception;

    /**
     * 修改dashboard信息
     * @param userDashboard
     * @return
     */
    UserDashboard updateUserDashboard(UserDashboard userDashboard) throws Exception;

    /**
     * 删除dashboard信息
     * @param id
     * @return
     */
    Void removeUserDashboard(String id) throws Exception;

    /**
     * 查询用户dashboard信息
     * @return
     */
    UserDashboardDTO showUserDashboard(String groupId) throws Exception;

    /**
     * 查询用户所有dashboard信息
     * @return
     */
    List<UserDashboardDTO> listUserDashboards() throws Exception;

    /**
     * 分组告警统计
     * @param statusList 告警状态
     * @return
     */
    List<CountDeviceSumOutDto> countAlarm(String groupId, List<String> statusList, List<String> deviceIds, List<String> ipAddresses);

    /**
     * 不同状态下设备数量统计
     * @param statusList 设备状态
     * @return
     */
    List<CountDeviceSumOutDto> countStatus(String groupId, List<String> statusList, List<String> propertyList,List<String> protocolList);


    /**
     * 获取设备指定的端口（可能是多个）
     * @return
     */
    List<Map<String, String>> getDevicePortInfo(String groupId) throws Exception;

    /**
     * 获取设备端口图表
     * @param deviceId
     * @param indexName
     * @param timeInterval
     * @param unit
     * @return
     */
    PortMonitorChartDataOutDto devicePortMonitor(String deviceId, String indexName, Integer timeInterval, String unit) throws Exception;

    /**
     * Takes one setting as separate values (device, column, sequence, action, unit and title) plus
     * a device id list, where the mobile variant takes a whole list of UserDashboardSetting; the
     * Boolean reports the outcome.
     */
    Boolean savaUserDashboardSetting(String deviceId, String column, Integer sequence, String action, String unit, String title, List<String> deviceIds);

    /**
     * Applies a list of UserDashboardSetting to the given group in one call.
     */
    Boolean mobileUserDashboardSetting(String groupId,List<UserDashboardSetting> settings);

    Boolean applyHome(String groupId);

    /**
     * The filter travels as a UserDashboardDeviceInDto wrapped in PagesInDto, and the matching
     * devices come back as one PageOutDto page.
     */
    PageOutDto<UserDashboardDeviceOutDto> listDeviceByPage(PagesInDto<UserDashboardDeviceInDto> pagesInDto);

    /**
     * 获取设备的自定义监控信息
     *
     * @param deviceId
     * @return
     */
    List<UserDashboardCustomMonitorOutDto> queryDeviceCustomMonitor(List<String> deviceId);
}
