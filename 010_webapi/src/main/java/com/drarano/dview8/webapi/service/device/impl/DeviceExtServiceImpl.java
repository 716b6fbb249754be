/*
 * Assembles device data from many database services into the shapes the web API returns: device
 * lists with stack status, port and monitor-category lists, a combined probe and core-server list,
 * and rows for batch threshold and monitor settings. The longest path is queryDevicesByConditions.
 * There, buildQueryConditoins turns the request into a query map limited to the networks the
 * caller may read or write, and fills a list of interface indexes as a side output. Each device
 * row is then filled by buildDevicesCache, setThresholdInfo, setPortInfo and
 * setGeneralMonitorSetting, and these helpers share per-call maps. Other methods read the newest
 * hourly CPU, memory or temperature value, point devices at a new or existing device template,
 * store per-network online counts aligned to 20-second slots, and pick SNMP or CLI for quick
 * configuration.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.device.DeviceQueryDTO;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceIdsInDto;
import com.drarano.dview8.webapi.dto.input.device.OtherDeviceTemplateInDto;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceMonitorValueInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceRowOutDto;
import com.drarano.dview8.webapi.dto.output.device.ScriptDeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.MonitorPortOutDto;
import com.drarano.dview8.webapi.service.alarm.impl.BatchSettingMgr;
import com.drarano.dview8.webapi.service.device.DeviceExtService;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton whose instance fields are all injected collaborators. Every working map and
 * list is created inside a call and handed between the private helpers, so the bean keeps no
 * per-request state in fields.
 */
@Service
public class DeviceExtServiceImpl extends AbstractAuthorityService implements DeviceExtService {

    private static final Logger log = LoggerFactory.getLogger(DeviceExtServiceImpl.class);

    /**
     * Supplies the access mode that both addOtherDeviceTemplate overloads pass to the visitor
     * access check before they change anything.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Resolves the localized text for each ServiceException, using the locale of the current
     * request.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private CoreServerDBService coreserverDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private SwitchMonitorV2Service switchMonitorV2Service;

    @Autowired
    private AlarmRuleDefineDBService alarmRuleDefineDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private TemperatureMonitorService temperatureMonitorService;

    @Autowired
    private CPUMonitorService cpuMonitorService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private DeviceTemplateService deviceTemplateService;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private BatchSettingMgr batchSettingMgr;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private OnlineStatisticsHourDBService onlineStatisticsHourDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;

    /**
     * Provides a device's interface list and its port-size JSON; getPorts, setPortInfo and
     * hasInvalidIndex all read ports through it.
     */
    @Autowired
    private DevicePortUtils devicePortUtils;

    /**
     * query devices by device ids
     *
     * @param pagesInDto device ids Dto
     * @return device out Map
     * @throws Exception exception
     */
    @Override
    public Map<String, Object> pageDeviceByDeviceIds(PagesInDto<DeviceIdsInDto> pagesInDto)
            throws Exception {

        // The locale is only used to localize the error raised when the request entity is missing.
        Locale locale = LocaleContextHolder.getLocale();

        // A missing entity is an error. A missing id list is not: it is replaced with an empty
        // list, so the query map always gets a non-null "deviceIds" value.
        if (pagesInDto.getEntity() == null) {
            log.error("Failed query devices,because ids are invalid--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.invalid.id", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.invalid.id", null);
        }

        if (pagesInDto.getEntity().getDeviceIds() == null) {
            pagesInDto.getEntity().setDeviceIds(Lists.newArrayList());
        }

        //parameter
        List<String> deviceIds = pagesInDto.getEntity().getDeviceIds();
        // deviceIp and ipAddr both fill the single "ip" key, and deviceIp wins. For example, if
        // deviceIp is blank and ipAddr is set, ipAddr is used; if both are set, ipAddr is ignored.
        String deviceIp = pagesInDto.getEntity().getDeviceIp();
        String ipAddr = pagesInDto.getEntity().getIpAddr();
        String sysName = pagesInDto.getEntity().getSysName();
        Map<String, Object> map = Maps.newHashMap();
        map.put("deviceIds", deviceIds);
        if (!Utils.isEmpty(deviceIp)) {
            map.put("ip", deviceIp);
        } else if (!Utils.isEmpty(ipAddr)) {
            map.put("ip", ipAddr);
        }
        if (!Utils.isEmpty(sysName)) {
            map.put("sysName", sysName);
        }

        // Page number, page size and sorts go to the DB service unchanged. The DB service does the
        // paging and also reports the total over all matches.
        map.put("pageNo", pagesInDto.getPageNo());
        map.put("pageSize", pagesInDto.getPageSize());
        map.put("sorts", pagesInDto.getSorts());

        PageUtils<Device> pageUtils = deviceDBService.pageDevicesByDeviceIds(map);
        Map<String, Object> objectMap = Maps.newHashMap();
        List<DeviceDto> deviceDTOS = Lists.newArrayList();

        List<Device> deviceList = pageUtils.getContent();
        if (!Utils.isEmpty(deviceList)) {
            // This cache lives for one page, so each device template's monitor templates are
            // loaded once. Ten devices on two templates cost two template lookups instead of ten.
            Map<String, List<MonitorTemplate>> deviceTemplateId2MonitorTemplates = new HashMap<String, List<MonitorTemplate>>();
            for (Device device : deviceList) {
                DeviceDto dto = AssemblerUtils.getDeviceDtoAssembler().toDto(device);
                deviceDTOS.add(dto);
                setStackInfo(deviceTemplateId2MonitorTemplates, dto);
            }
        }
        objectMap.put("devices", deviceDTOS);
        // The total comes from the paged query, not from the size of this page's list.
        objectMap.put("total", pageUtils.getTotal());
        return objectMap;
    }

    /**
     * Sets the stack status and unit count on one device DTO, reading and filling the caller's
     * template-id cache. The defaults are written first, so every early return still leaves values
     * that can be shown.
     */
    @Override
    public void setStackInfo(Map<String, List<MonitorTemplate>> deviceTemplateId2MonitorTemplates, DeviceDto dto) {
        // 设置堆叠情况默认值
        dto.setStackStatus("Not Supported");
        dto.setStackUnit("N/A");

        String deviceId = dto.getId();
        String deviceTemplateId = dto.getDeviceTemId();
        // Without both a device id and a template id nothing can be looked up, so the defaults
        // stay.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(deviceTemplateId)) {
            return;
        }
        List<MonitorTemplate> monitorTemplates = null;
        // Only successful lookups are cached. A missing template, or one with no monitor
        // templates, returns without a cache entry, so the next device on that template queries
        // again.
        if (!deviceTemplateId2MonitorTemplates.containsKey(deviceTemplateId)) {
            DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
            if (null != deviceTemplate && !Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
                monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
                deviceTemplateId2MonitorTemplates.put(deviceTemplateId, monitorTemplates);
            } else {
                // 找不到设备模版或者设备模版无监测模版，直接返回
                return;
            }
        } else {
            monitorTemplates = deviceTemplateId2MonitorTemplates.get(deviceTemplateId);
        }
        // Stack rows are counted only when the device's template includes the stack-info category.
        // A count of 3 gives unit "3" and status "Yes". A count of 1 gives "1" and "No", and 0
        // gives "0" and "No".
        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())) {
            // 设备有堆叠监测
            long size = stackInfoDBService.countByDeviceId(deviceId);
            dto.setStackUnit(String.valueOf(size));
            dto.setStackStatus(size > 1 ? "Yes" : "No");
        }
    }

    /**
     * Builds the editable monitor categories and the port list for a set of devices, but only when
     * every device shares one device template. In every other case it returns the result with
     * empty, non-null lists.
     */
    @Override
    public MonitorPortOutDto queryPorts(List<String> deviceIds) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // An empty or null id list is rejected with INVALID_VALUE before any query runs.
        if (Utils.isEmpty(deviceIds)) {
            log.error("Input is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.param.empty", null);
        }
        // Both lists are attached to the result before anything fills them, so each early return
        // below still hands back non-null empty lists.
        MonitorPortOutDto rs = new MonitorPortOutDto();

        List<Map<String, Object>> monitorCategories = new ArrayList<Map<String, Object>>();
        rs.setMonitorCategories(monitorCategories);

        List<Map<String, String>> ports = new ArrayList<Map<String, String>>();
        rs.setPorts(ports);

        List<Device> devices = deviceDBService.queryDeviceIn(deviceIds);
        if (Utils.isEmpty(devices)) {
            return rs;
        }
        // first device template id
        String deviceTemplateId = devices.get(0).getDeviceTemId();
        // If the first device has no template, no common template can exist, so the result stays
        // empty.
        if (Utils.isEmpty(deviceTemplateId)) {
            return rs;
        }
        // all devices must share the first device's template
        for (int i = 1; i < devices.size(); i++) {
            // A single mismatch ends the call with empty lists rather than a partial answer. For
            // example, devices on templates A, A and B get nothing.
            if (!deviceTemplateId.equals(devices.get(i).getDeviceTemId())) {
                return rs;
            }
        }
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
        if (deviceTemplate == null) {
            return rs;
        }
        // monitorTemplates stays null when the device template lists no monitor templates, and it
        // is still passed to getPorts below.
        List<MonitorTemplate> monitorTemplates = null;
        if (!Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
            if (!Utils.isEmpty(monitorTemplates)) {
                for (MonitorTemplate monitorTemplate : monitorTemplates) {
                    Map<String, Object> map = new HashMap<>();
                    String monitorCategoryId = monitorTemplate.getMonitorCategoryId();
                    // A monitor template whose category is not in the category table is left out
                    // of the output.
                    MonitorCategory category = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId);
                    if (null == category) {
                        continue;
                    }
                    map.put("monitorCategory", monitorTemplate.getMonitorCategory());
                    map.put("monitorCategoryId", monitorCategoryId);
                    map.put("monitorTemplateId", monitorTemplate.getMonitorTemId());
                    // Threshold support comes from the alarm-rule definitions. The interval can be
                    // edited for every category except response time, and that comparison ignores
                    // case.
                    boolean isSupportThreshold = alarmRuleDefineDBService.isSupportAlarm(monitorCategoryId);
                    map.put("isSupportThreshold", isSupportThreshold);
                    map.put("isSupportInterval", !MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId));
                    map.put("valueUnit", category.getValueUnit());
                    monitorCategories.add(map);
                }
            }
        }

        // Ports are filled even when no monitor category was found, as long as a common template
        // exists.
        getPorts(deviceIds, monitorTemplates, deviceTemplate.getPanelTemplateId(), ports);
        return rs;
    }

    /**
     * get ports
     *
     * @param deviceIds        deviceIds
     * @param monitorTemplates monitorTemplates
     * @param panelTemplateId  panelTemplateId
     * @param ports            ports
     * @throws Exception exception
     */
    @Override
    public void getPorts(List<String> deviceIds, List<MonitorTemplate> monitorTemplates, String panelTemplateId, List<Map<String, String>> ports) throws Exception {
        // only fetch first deviceId's port
        String deviceId = deviceIds.get(0);
        // Only the first device's interfaces are listed. queryPorts has already required every
        // device to share one template. deviceIds must hold at least one element, or get(0)
        // throws.
        List<Interface> interfaces = devicePortUtils.getInterfaceByDeviceId(deviceId);
        if (Utils.isEmpty(interfaces)) {
            return;
        }
        for (Interface item : interfaces) {
            String ifIndex = String.valueOf(item.getIndex());
            // The LinkedHashMap keeps the keys in the order ifIndex, portIndex, type for the
            // output. All values are stored as strings.
            Map<String, String> port = new LinkedHashMap<>();
            port.put("ifIndex", ifIndex);
            port.put("portIndex", String.valueOf(item.getPortIndex()));
            port.put("type", item.getType());
            ports.add(port);
        }
        // The sort parses ifIndex as a number, so "10" comes after "9" and not after "1" as a text
        // sort would place it.
        Collections.sort(ports,
                (s1, s2) -> Integer.valueOf(s1.get("ifIndex")).compareTo(Integer.valueOf(s2.get("ifIndex"))));
    }

    /**
     * Pages over one virtual list made of all matching probes followed by all matching core
     * servers, and reports the sum of both counts as the total.
     */
    @Override
    public PageOutDto<ServiceInfoDto> queryServiceByPage(PagesInDto<ServiceInfoDto> pagesInDto) {
        PageOutDto<ServiceInfoDto> out = new PageOutDto<ServiceInfoDto>();
        List<ServiceInfoDto> outList = new ArrayList<ServiceInfoDto>();
        out.setList(outList);
        ServiceInfoDto info = null;

        //查询条件
        ServiceInfoDto condition = pagesInDto.getEntity();
        //页数，每页条数
        Integer pageNo = pagesInDto.getPageNo();
        // A missing or non-positive page size becomes 10, and a missing or non-positive page
        // number becomes 1.
        Integer pageSize = pagesInDto.getPageSize();
        if (pageSize == null || pageSize <= 0) pageSize = 10;
        if (pageNo == null || pageNo <= 0) pageNo = 1;

        // sum is the position just past the end of the requested page in the combined list. The
        // page therefore starts at sum - pageSize.
        int sum = pageNo * pageSize;

        Long countProbe = probeDBService.countProbeByConditions(condition);  //查询 probe 的总数
        // Probes are fetched only if the page starts inside the probe range. For example, with
        // size 10, page 2 and 15 probes, sum is 20 and 15 > 10, so page 2 of the probes gives 5
        // rows.
        if (countProbe > (sum - pageSize)) {
            List<Probe> probeList = probeDBService.queryProbeByConditions(condition, pageNo, pageSize);
            if (!Utils.isEmpty(probeList)) {
                for (Probe probe : probeList) {
                    info = new ServiceInfoDto();
                    info.setId(probe.getProbeId());
                    info.setIp(probe.getIp());
                    info.setName(probe.getProbeName());
                    info.setPort(probe.getPort());
                    info.setStatus(probe.getStatus());
                    info.setLocation(probe.getLocation());
                    info.setType("probe");
                    outList.add(info);
                }
            }
            // If the probes fill the page, sum drops to 0 and no core servers are read. Otherwise
            // sum becomes the number of core servers needed to reach the page end: 20 - 15 = 5 in
            // the example above.
            if (probeList.size() >= pageSize) { //probe 已填满该页，不再查询 coreserver
                sum = 0;
            } else {
                sum = sum - countProbe.intValue();
            }
        } else {
            // The page lies wholly after the probes. With size 10, page 3 and 15 probes, sum is 30
            // - 15 = 15, the end position within the core servers.
            sum = sum - countProbe.intValue();
        }

        // If the count is zero, the core-server query is skipped.
        Long countCoreserver = coreserverDBService.countCoreServerByConditions(condition); //查询 coreserver 的总数
        if (countCoreserver > 0) {
            List<CoreServer> coreServerList = null;
            // When sum is greater than a page (15 in the page-3 example), a full page of 10 is
            // read, and the last argument carries the 5 core servers that belong to earlier pages.
            // When sum is between 1 and a page (5 in the page-2 example), the first 5 core servers
            // fill the rest of the mixed page.
            if (sum > pageSize) {
                coreServerList = coreserverDBService.queryCoreServerByConditions(condition, 1, pageSize, (sum - pageSize));
            } else if (sum > 0) {
                coreServerList = coreserverDBService.queryCoreServerByConditions(condition, 1, sum, null);
            }

            if (!Utils.isEmpty(coreServerList)) {
                for (CoreServer coreServer : coreServerList) {
                    info = new ServiceInfoDto();
                    info.setId(coreServer.getServerId());
                    info.setIp(coreServer.getIp());
                    info.setName(coreServer.getServerName());
                    info.setPort(coreServer.getPort());
                    info.setStatus(coreServer.getStatus());
                    info.setLocation(coreServer.getLocation());
                    info.setType("coreServer");
                    outList.add(info);
                }
            }
        }
        out.setList(outList);
        // The total counts both kinds of entry, so paging controls see one list.
        out.setTotal(countCoreserver + countProbe);

        return out;
    }

    /**
     * Returns one page of device rows for device pickers and batch threshold or monitor screens.
     * An empty PageOutDto comes back when buildQueryConditoins decides nothing can match, which
     * skips both device queries.
     */
    @Override
    public PageOutDto<DeviceRowOutDto> queryDevicesByConditions(PagesInDto<DeviceQueryDTO> input) throws Exception {
        PageOutDto<DeviceRowOutDto> rs = new PageOutDto<>();
        DeviceQueryDTO condition = input.getEntity();
        Map<String, Object> query = new HashMap<>();
        // buildQueryConditoins fills ifIndexes as a side output, and setThresholdInfo later uses
        // it to limit port threshold checks to those indexes.
        List<Integer> ifIndexes = new ArrayList<>();
        boolean hasData = buildQueryConditoins(condition, query, ifIndexes);
        if (!hasData) {
            return rs;
        }
        // Only these columns are loaded, which covers what the row builders below read.
        String[] fields = new String[]{"status", "sysName", "networkId", "networkName", "ipAddr", "macAddr",
                "moduleType", "vendor", "deviceTemId", "ipAlias", "updateTime"};
        List<Device> devices = deviceDBService.likeDevices(query, input.getPageNo(), input.getPageSize(),
                input.getSorts(), fields);

        // The total is counted separately with the same query map. In port-threshold mode it can
        // be lowered further down.
        long total = deviceDBService.likeCount(query);

        Map<String, PanelTemplate> devId2PanelTemplate = new HashMap<>();
        Map<String, List<StackInfo>> devId2Stacks = new HashMap<>();
        if (!Utils.isEmpty(devices)) {
            List<DeviceRowOutDto> dtos = new ArrayList<>();
            Map<String, DeviceRowOutDto> id2Dto = new HashMap<>();
            List<String> deviceIds = new ArrayList<>();
            for (Device device : devices) {
                deviceIds.add(device.getId());
            }
            // buildDevicesCache fills both maps in place. The map it returns is
            // devId2PanelTemplate itself, so the return value is not needed here.
            buildDevicesCache(deviceIds, devices, devId2Stacks, devId2PanelTemplate);
            Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting = Maps.newHashMap();
            // Only the device id and the two setting lists are loaded. An empty result is replaced
            // with an empty list so that the loop below and setGeneralMonitorSetting get a list.
            List<DeviceMonitorSetting> monitorSettings = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds, new String[]{"deviceId", "portMonitorSettings", "generalMonitorSettings"});
            if (Utils.isEmpty(monitorSettings)) {
                monitorSettings = Lists.newArrayList();
            }
            // The settings are keyed by device id, so if a device has a second setting it replaces
            // the first.
            for (DeviceMonitorSetting deviceMonitorSetting : monitorSettings) {
                String deviceId = deviceMonitorSetting.getDeviceId();
                deviceId2DeviceMonitorSetting.put(deviceId, deviceMonitorSetting);
            }

            Map<String, DeviceAlarmSetting> devId2DeviceAlarmSetting = new HashMap<>();
            List<DeviceAlarmSetting> devAlarmSettings = deviceAlarmSettingDBService.queryByDeviceIds(deviceIds);
            if (!Utils.isEmpty(devAlarmSettings)) {
                for (DeviceAlarmSetting alarmSetting : devAlarmSettings) {
                    devId2DeviceAlarmSetting.put(alarmSetting.getDeviceId(), alarmSetting);
                }
            }

            // The order inside each row matters. Threshold info is set first, then port info,
            // which may set portRange to "N/A". deviceTemId is copied so that
            // setDefaultGeneralMonitorSettings can read it later, and that method then clears it.
            for (Device device : devices) {
                DeviceRowOutDto dto = new DeviceRowOutDto();
                id2Dto.put(device.getId(), dto);

                dto.setDeviceId(device.getId());
                dto.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
                dto.setSysName(device.getSysName());
                dto.setNetworkName(device.getNetworkName());
                dto.setIpAddr(device.getIpAddr());
                dto.setMacAddr(device.getMacAddr());
                dto.setModuleType(device.getModuleType());
                dto.setVendor(device.getVendor());
                dto.setDeviceTemId(device.getDeviceTemId());
                // threshold info
                setThresholdInfo(dto, condition, ifIndexes, devId2DeviceAlarmSetting);

                // Either value may be null when a device has no panel template or no stack rows.
                PanelTemplate panel = devId2PanelTemplate.get(device.getId());
                List<StackInfo> stacks = devId2Stacks.get(device.getId());
                // port info
                setPortInfo(dto, condition, device, deviceId2DeviceMonitorSetting, panel, stacks);

                // In port-threshold mode without explicit device ids, a device without interfaces
                // gets portRange "N/A". Such a device is dropped, and the total goes down by one
                // for each one dropped on this page.
                if (condition != null && condition.getThresholdType() != null && condition.getThresholdType().equalsIgnoreCase("port") && Utils.isEmpty(condition.getDeviceIds())) {
                    if (dto.getPortRange() != null && dto.getPortRange().equals("N/A")) {
                        total--;
                        continue;
                    }
                }
                dtos.add(dto);
            }
            // This runs after all rows are built, because it needs the full id-to-row map. It also
            // removes entries from deviceIds, which this method no longer uses.
            setGeneralMonitorSetting(id2Dto, condition, deviceIds, monitorSettings);

            rs.setList(dtos);
            rs.setTotal(total);
        }
        return rs;
    }

    /**
     * Turns the request into the query map used by likeDevices and likeCount, and fills ifIndexes.
     * It returns false as soon as the result would certainly be empty: no permitted networks, no
     * overlap with the requested networks, or a lookup that yields nothing.
     */
    private boolean buildQueryConditoins(DeviceQueryDTO condition, Map<String, Object> query, List<Integer> ifIndexes)
            throws Exception {
        boolean rs = false;
        // Every query, with or without a condition, is limited to deviceRunType "1".
        query.put("deviceRunType", "1");
        // With no condition, only the caller's readable networks limit the search.
        if (null == condition) {
            List<String> readNetworkIds = this.getUserReadAuthority();
            if (Utils.isEmpty(readNetworkIds)) {
                return rs;
            }
            query.put("networkIds", readNetworkIds);
            return true;
        }
        // When the monitor-settings flag is true, isManagedAp=false is added to the query.
        if (condition.getMonitorSettings() != null && condition.getMonitorSettings()) {
            query.put("isManagedAp", false);
        }

        if (!Utils.isEmpty(condition.getSysName())) {
            query.put("sysName", condition.getSysName());
        }
        if (!Utils.isEmpty(condition.getIpAddr())) {
            query.put("ipAddr", condition.getIpAddr());
        }

        if (!Utils.isEmpty(condition.getNetworkName())) {
            query.put("networkName", condition.getNetworkName());
        }

        if (!Utils.isEmpty(condition.getMacAddr())){
            query.put("macAddr",condition.getMacAddr());
        }
        if (!Utils.isEmpty(condition.getModuleType())) {
            // The request's moduleType goes into the query under the key "modelName".
            query.put("modelName", condition.getModuleType());
        }
        if (!Utils.isEmpty(condition.getVendor())) {
            query.put("vendor", condition.getVendor());
        }
        List<String> networkIds;
        // writeFilter true limits the search to networks the caller may write; otherwise readable
        // networks are used.
        if (null != condition.getWriteFilter() && condition.getWriteFilter()) {
            networkIds = this.getUserWriteAuthority();
        } else {
            networkIds = this.getUserReadAuthority();
        }
        if (Utils.isEmpty(networkIds)) {
            return rs;
        }
        // The requested networks are intersected with the permitted ones, using a copy so the
        // request's list is not changed. For example, requested [A, B] with permitted [B, C] gives
        // [B], and requested [A] alone returns false.
        if (!Utils.isEmpty(condition.getNetworkIds())) {
            List<String> requestedNetworkIds = new ArrayList<>(condition.getNetworkIds());
            requestedNetworkIds.retainAll(networkIds);
            if (Utils.isEmpty(requestedNetworkIds)) {
                return rs;
            }
            networkIds = requestedNetworkIds;
        }
        query.put("networkIds", networkIds);
        if (!Utils.isEmpty(condition.getFilteredDeviceIds())) {
            query.put("filteredDeviceIds", condition.getFilteredDeviceIds());
        }

        // Explicit device ids end the building here, so the category, ifIndex and port filters
        // below are not applied.
        if (!Utils.isEmpty(condition.getDeviceIds())) {
            query.put("deviceIds", condition.getDeviceIds());
            return true;
        }

        // Without isOpen and interval, a device matches when its template includes any monitor
        // template of the category. With either value given, device ids come from the stored
        // monitor settings that match the category, switch and interval.
        if (!Utils.isEmpty(condition.getMonitorCategoryId())) {
            String monitorCategoryId = condition.getMonitorCategoryId();
            if (null == condition.getIsOpen() && null == condition.getInterval()) {
                List<String> monitorTemplateIds = monitorTemplateDBService.queryIdsByMonitorCategoryId(monitorCategoryId);
                if (Utils.isEmpty(monitorTemplateIds)) {
                    return rs;
                }
                List<String> deviceTemplateIds = deviceTemplateDBService.queryIdsByMonitorTemplateIds(monitorTemplateIds);
                if (Utils.isEmpty(deviceTemplateIds)) {
                    return rs;
                }
                query.put("deviceTemplateIds", deviceTemplateIds);
            } else {
                List<String> deviceIds = deviceMonitorSettingDBService.getDeviceIds(monitorCategoryId, condition.getIsOpen(), condition.getInterval());
                if (Utils.isEmpty(deviceIds)) {
                    return rs;
                }
                query.put("deviceIds", deviceIds);
            }
        }

        // The ifIndex filter needs templates that have a panel and devices with an interface at
        // every listed index. These puts replace any deviceTemplateIds or deviceIds the category
        // branch set above.
        if (!Utils.isEmpty(condition.getIfIndex())) {
            List<String> deviceTemplateIds = deviceTemplateDBService.queryIdsHasPanel();
            if (Utils.isEmpty(deviceTemplateIds)) {
                return rs;
            }
            query.put("deviceTemplateIds", deviceTemplateIds);

            // getIfIndexes turns the request's ifIndex value into the list of indexes. That list
            // is kept for the port threshold check in setThresholdInfo.
            ifIndexes.addAll(batchSettingMgr.getIfIndexes(condition.getIfIndex()));
            List<String> deviceIds = queryDeviceIds(ifIndexes);
            if (Utils.isEmpty(deviceIds)) {
                return rs;
            }
            query.put("deviceIds", deviceIds);
        } else if (!Utils.isEmpty(condition.getThresholdType()) && condition.getThresholdType().equalsIgnoreCase("port")
                || !Utils.isEmpty(condition.getMonitorType()) && condition.getMonitorType().equalsIgnoreCase("port")) {
            // 批量阈值设置：关联端口（port）时
            List<String> deviceTemplateIds = deviceTemplateDBService.queryIdsHasPanel();
            // The condition is true when either thresholdType or monitorType equals "port",
            // because && binds tighter than ||. Only templates with a panel are kept.
            if (Utils.isEmpty(deviceTemplateIds)) {
                return rs;
            }
            query.put("deviceTemplateIds", deviceTemplateIds);

            // Device ids are limited to those the interface store reports. This also replaces any
            // deviceIds from the category branch.
            List<String> deviceIds = interfaceDBService.queryDeviceIds();
            if (Utils.isEmpty(deviceIds)) {
                return rs;
            }
            query.put("deviceIds", deviceIds);
        }

        return true;
    }

    /**
     * Acts only in batch monitor mode, where a category id is given and monitorType is "monitor".
     * It copies each device's own switch and interval for that category onto its row. Every device
     * with its own setting is removed from the caller's deviceIds, so only devices without one
     * reach the template defaults.
     */
    private void setGeneralMonitorSetting(Map<String, DeviceRowOutDto> id2Dto, DeviceQueryDTO condition,
                                          List<String> deviceIds, List<DeviceMonitorSetting> settings) {
        if (null == condition || Utils.isEmpty(condition.getMonitorCategoryId())) {
            // 非监测设置批量设置
            return;
        }
        if (Utils.isEmpty(condition.getMonitorType()) || !condition.getMonitorType().equalsIgnoreCase("monitor")) {
            // 非监测设置批量设置
            return;
        }
        String categoryId = condition.getMonitorCategoryId();

        // If no settings were loaded at all, it returns here, before the template defaults are
        // applied.
        if (Utils.isEmpty(settings)) {
            return;
        }
        for (DeviceMonitorSetting setting : settings) {
            DeviceRowOutDto dto = id2Dto.get(setting.getDeviceId());
            if (null == dto || Utils.isEmpty(setting.getGeneralMonitorSettings())) {
                continue;
            }
            for (GeneralMonitorSetting generalSetting : setting.getGeneralMonitorSettings()) {
                // The category match ignores case, and the first matching entry in a device's list
                // is the only one used.
                if (categoryId.equalsIgnoreCase(generalSetting.getCategoryId())) {
                    dto.setIsOpenMonitor(generalSetting.getIsOpen());
                    dto.setInterval(generalSetting.getInterval());
                    deviceIds.remove(dto.getDeviceId());
                    break;
                }
            }
        }
        // 设置剩下设备对应的 monitorTemplate
        setDefaultGeneralMonitorSettings(id2Dto, deviceIds, categoryId);
    }

    /**
     * For devices without their own setting, shows the interval of their template's single monitor
     * template for the category and marks monitoring as open. It then clears deviceTemId on every
     * row, because that field was only copied in for this lookup.
     */
    private void setDefaultGeneralMonitorSettings(Map<String, DeviceRowOutDto> id2Dto,
                                                  List<String> deviceIds, String categoryId) {
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        // Distinct template ids are collected in first-seen order. id2Dto holds every id in
        // deviceIds, because both come from the same device page.
        List<String> devTemIds = new ArrayList<>();
        for (String deviceId : deviceIds) {
            if (!devTemIds.contains(id2Dto.get(deviceId).getDeviceTemId())) {
                devTemIds.add(id2Dto.get(deviceId).getDeviceTemId());
            }
        }
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(devTemIds, new String[]{"monitorTemplateIds"});
        if (Utils.isEmpty(deviceTemplates)) {
            return;
        }
        List<String> monitorTemplateIds = monitorTemplateDBService.queryIdsByMonitorCategoryId(categoryId);
        if (Utils.isEmpty(monitorTemplateIds)) {
            return;
        }
        Map<String, String> devTemId2MonitorTemId = new HashMap<>();
        List<String> targetTemplateIds = new ArrayList<>();
        String targetTemplateId = null;
        for (DeviceTemplate template : deviceTemplates) {
            if (Utils.isEmpty(template.getMonitorTemplateIds())) {
                continue;
            }
            // retainAll changes the fetched template's list in place. A template left with zero or
            // with more than one monitor template of the category is skipped, because the default
            // would be ambiguous. For example, [m1, m2, m3] with category templates [m2] chooses
            // m2.
            template.getMonitorTemplateIds().retainAll(monitorTemplateIds);
            if (Utils.isEmpty(template.getMonitorTemplateIds()) || template.getMonitorTemplateIds().size() != 1) {
                continue;
            }
            targetTemplateId = template.getMonitorTemplateIds().get(0);
            targetTemplateIds.add(targetTemplateId);
            devTemId2MonitorTemId.put(template.getDeviceTemId(), targetTemplateId);
        }
        // Only the interval column is loaded for the chosen monitor templates.
        List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(targetTemplateIds, new String[]{"monitorInterval"});
        if (Utils.isEmpty(monitorTemplates)) {
            return;
        }
        Map<String, Integer> monTemId2Interval = new HashMap<>();
        for (MonitorTemplate template : monitorTemplates) {
            monTemId2Interval.put(template.getMonitorTemId(), template.getMonitorInterval());
        }
        Integer interval = null;
        for (String deviceId : deviceIds) {
            DeviceRowOutDto device = id2Dto.get(deviceId);
            interval = monTemId2Interval.get(devTemId2MonitorTemId.get(device.getDeviceTemId()));
            // A device whose template has no single mapped template, or whose template has no
            // interval, keeps a null interval and an unset switch.
            if (null == interval) {
                continue;
            }
            device.setInterval(interval);
            device.setIsOpenMonitor(true);
        }
        // The clearing runs only when no early return happened above. After an early return, rows
        // keep their deviceTemId.
        for (DeviceRowOutDto device : id2Dto.values()) {
            device.setDeviceTemId(null);
        }
    }

    /**
     * Fills the port range only in port threshold or port monitor mode. It returns early when both
     * types are empty, when thresholdType is set to something other than "port", or when
     * monitorType is set to something other than "port".
     */
    private void setPortInfo(DeviceRowOutDto dto, DeviceQueryDTO condition, Device device,
                             Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting, PanelTemplate panelTemplate, List<StackInfo> stackInfos) throws Exception {
        if (null == condition || (Utils.isEmpty(condition.getThresholdType()) && Utils.isEmpty(condition.getMonitorType()))) {
            return;
        }
        if (!Utils.isEmpty(condition.getThresholdType()) && !condition.getThresholdType().equalsIgnoreCase("port")) {
            return;
        }
        if (!Utils.isEmpty(condition.getMonitorType()) && !condition.getMonitorType().equalsIgnoreCase("port")) {
            return;
        }
        // In port monitor mode the on and off ranges start as "N/A", so a device with no stored
        // port settings still shows a value.
        if (!Utils.isEmpty(condition.getMonitorType()) && condition.getMonitorType().equalsIgnoreCase("port")) {
            dto.setPortRangeOn("N/A");
            dto.setPortRangeOff("N/A");
        }
        // 设置端口范围，端点开启范围，端口关闭范围
        List<Interface> intfs = devicePortUtils.getInterfaceByDeviceId(device.getId());
        // A device without interfaces gets portRange "N/A". queryDevicesByConditions relies on
        // this marker to drop rows in port-threshold mode.
        if (Utils.isEmpty(intfs)) {
            dto.setPortRange("N/A");
            return;
        }
        // Interface indexes are de-duplicated in their original order. For example, interfaces
        // with indexes 1, 2, 2, 3 give [1, 2, 3] to getRangeDesc.
        List<Integer> validIfIndexes = new ArrayList<>();
        for (Interface item : intfs) {
            if (validIfIndexes.contains(item.getIndex())) {
                continue;
            }
            validIfIndexes.add(item.getIndex());
        }
        if (Utils.isEmpty(validIfIndexes)) {
            dto.setPortRange("N/A");
            return;
        }
        String portRange = Utils.getRangeDesc(validIfIndexes);
        dto.setPortRange(portRange);
        // The on and off split is only computed for port monitor mode. Threshold mode needs only
        // the overall range.
        if (!Utils.isEmpty(condition.getMonitorType()) && condition.getMonitorType().equalsIgnoreCase("port")) {
            setPortMonitorSwitches(dto, validIfIndexes, deviceId2DeviceMonitorSetting);
        }
    }

    /**
     * Splits the device's stored port monitor settings into open and closed index lists. Only
     * indexes the device has are counted, and the first setting for an index wins.
     */
    private void setPortMonitorSwitches(DeviceRowOutDto dto, List<Integer> validIfIndexes,
                                        Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting) {
        DeviceMonitorSetting monitorSetting = deviceId2DeviceMonitorSetting.get(dto.getDeviceId());
        // Without stored port settings, the "N/A" defaults set in setPortInfo remain.
        if (null == monitorSetting || Utils.isEmpty(monitorSetting.getPortMonitorSettings())) {
            return;
        }
        List<Integer> indexesOn = new ArrayList<>();
        List<Integer> indexesOff = new ArrayList<>();
        Integer index = null;
        for (PortMonitorSetting setting : monitorSetting.getPortMonitorSettings()) {
            index = setting.getIfIndex();
            if (null == index) {
                continue;
            }
            if (!validIfIndexes.contains(index)) {
                // ignore invalid ifIndexes
                continue;
            }
            // Duplicates are ignored. For example, two settings for index 5, the first open and
            // the second closed, put 5 only in the open list.
            if (indexesOn.contains(index) || indexesOff.contains(index)) {
                continue;
            }
            // A null isOpen is treated as closed.
            if (null != setting.getIsOpen() && setting.getIsOpen()) {
                indexesOn.add(index);
            } else {
                indexesOff.add(index);
            }
        }
        // These overwrite the "N/A" defaults that setPortInfo wrote.
        dto.setPortRangeOn(Utils.getRangeDesc(indexesOn));
        dto.setPortRangeOff(Utils.getRangeDesc(indexesOff));
    }

    /**
     * Sets hasThreshold according to the requested threshold type. The flag is set only when the
     * device has an alarm-setting record; otherwise it stays unset.
     */
    private void setThresholdInfo(DeviceRowOutDto dto, DeviceQueryDTO condition, List<Integer> ifIndexes,
                                  Map<String, DeviceAlarmSetting> devId2DeviceAlarmSetting) {
        if (null == condition || Utils.isEmpty(condition.getThresholdType())) {
            // 非阈值设置批量设置
            return;
        }
        String deviceId = dto.getDeviceId();
        DeviceAlarmSetting setting = devId2DeviceAlarmSetting.get(deviceId);
        if (null == setting) {
            return;
        }
        String thresholdType = condition.getThresholdType();
        // The switch compares thresholdType exactly, case included. For example, "Port" falls to
        // default and leaves hasThreshold unset, while other checks in this class ignore case.
        switch (thresholdType) {
            case "monitor":
                dto.setHasThreshold(checkMonitorThreshold(setting.getMonitorAlarmSettings(),
                        condition.getMonitorCategoryId()));
                break;
            case "port":
                dto.setHasThreshold(checkPortThreshold(setting.getPortAlarmSettings(), ifIndexes));
                break;
            case "trap":
                dto.setHasThreshold(checkTrapThreshold(setting.getTrapAlarmSettings(), condition.getGenericType()));
                break;
            case "syslog":
                dto.setHasThreshold(checkSyslogThreshold(setting.getSyslogAlarmSettings()));
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the first monitor alarm setting whose category equals categoryId
     * exactly has a non-empty batch setting id. An empty list or empty category gives false.
     */
    private Boolean checkMonitorThreshold(List<MonitorAlarmSetting> settings, String categoryId) {
        if (Utils.isEmpty(settings) || Utils.isEmpty(categoryId)) {
            return false;
        }
        MonitorAlarmSetting model = null;
        for (MonitorAlarmSetting setting : settings) {
            if (setting.getCategoryId().equals(categoryId)) {
                model = setting;
                break;
            }
        }
        if (null != model && !Utils.isEmpty(model.getBatchSettingId())) {
            return true;
        }
        return false;
    }

    /**
     * With no interface indexes in the request, every port alarm setting is checked; otherwise
     * only settings on those indexes are checked. For example, indexes [1, 2] with settings on 2
     * (which has a batch id) and on 7 give true.
     */
    private Boolean checkPortThreshold(List<PortAlarmSetting> settings, List<Integer> ifIndexes) {
        if (Utils.isEmpty(settings)) {
            return false;
        }
        List<PortAlarmSetting> models = new ArrayList<>();
        if (Utils.isEmpty(ifIndexes)) {
            models = settings;
        } else {
            for (PortAlarmSetting setting : settings) {
                if (ifIndexes.contains(setting.getIfIndex())) {
                    models.add(setting);
                }
            }
        }
        if (Utils.isEmpty(models)) {
            return false;
        }
        for (PortAlarmSetting setting : models) {
            if (!Utils.isEmpty(setting.getBatchSettingId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the distinct non-empty ids of the device's trap settings and loads the batch
     * settings with those ids, reading only genericType. It returns true if any of them matches
     * genericType, ignoring case.
     */
    private Boolean checkTrapThreshold(List<TrapAlarmSetting> settings, String genericType) {
        if (Utils.isEmpty(settings) || Utils.isEmpty(genericType)) {
            return false;
        }
        List<String> batchSettingIds = new ArrayList<>();
        String batchSettingId = null;
        for (TrapAlarmSetting setting : settings) {
            if (null == setting) {
                continue;
            }
            batchSettingId = setting.getId();
            if (!Utils.isEmpty(batchSettingId) && !batchSettingIds.contains(batchSettingId)) {
                batchSettingIds.add(batchSettingId);
            }
        }
        if (Utils.isEmpty(batchSettingIds)) {
            return false;
        }

        List<TrapBatchAlarmSetting> batchSettings = trapBatchAlarmSettingDBService.queryInIds(batchSettingIds, new String[]{"genericType"});
        if (Utils.isEmpty(batchSettings)) {
            return false;
        }
        for (TrapBatchAlarmSetting batchSetting : batchSettings) {
            if (genericType.equalsIgnoreCase(batchSetting.getGenericType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any syslog alarm setting at all counts as a threshold; there is no further filter.
     */
    private Boolean checkSyslogThreshold(List<SyslogAlarmSetting> settings) {
        if (Utils.isEmpty(settings)) {
            return false;
        }
        return true;
    }

    /**
     * Finds the devices that have an interface at every listed index by intersecting the per-index
     * results. For example, index 1 giving [d1, d2, d3] and index 2 giving [d2, d3] leaves [d2,
     * d3]. It returns null for an empty input or for any index that no device has.
     */
    private List<String> queryDeviceIds(List<Integer> ifIndexes) {
        List<String> rs = null;
        if (Utils.isEmpty(ifIndexes)) {
            return rs;
        }
        List<String> deviceIds = null;
        Integer ifIndex = null;
        for (int i = 0; i < ifIndexes.size(); i++) {
            ifIndex = ifIndexes.get(i);
            deviceIds = interfaceDBService.queryDeviceIds(ifIndex);
            if (Utils.isEmpty(deviceIds)) {
                return null;
            }
            if (i == 0) {
                rs = deviceIds;
            } else {
                // retainAll changes the list returned for the first index in place. That list is
                // the one being narrowed down.
                rs.retainAll(deviceIds);
            }
            // Once the intersection is empty, the remaining indexes are not queried.
            if (Utils.isEmpty(rs)) {
                return rs;
            }
        }
        // Each surviving device costs one device lookup and one port-info lookup in
        // hasInvalidIndex.
        if (!Utils.isEmpty(rs)) {
            Iterator<String> iterator = rs.iterator();
            while (iterator.hasNext()) {
                String deviceId = iterator.next();
                if (hasInvalidIndex(ifIndexes, deviceId)) {
                    iterator.remove();
                }
            }
        }

        return rs;
    }

    /**
     * Returns true when the device no longer exists or when any requested index is above the
     * device's maxIndex from its port info. For example, maxIndex 28 with indexes [1, 30] gives
     * true.
     */
    private boolean hasInvalidIndex(List<Integer> ifIndexes, String deviceId) {
        Device device = deviceDBService.queryDeviceById(deviceId);
        if (null == device) {
            return true;
        }
        JSONObject portSizeInfo = devicePortUtils.getPortInfoByDeviceId(deviceId);
        int maxIndex = portSizeInfo.getInteger("maxIndex");
        for (Integer ifIndex : ifIndexes) {
            if (ifIndex > maxIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the id, system name and IP of the requested devices. Ids outside the caller's
     * readable networks, or not of run type "1", are dropped without an error.
     */
    @Override
    public List<ScriptDeviceInfoOutDto> queryDevice(List<String> deviceIds) {
        List<ScriptDeviceInfoOutDto> outList = new ArrayList<ScriptDeviceInfoOutDto>();
        ScriptDeviceInfoOutDto out = null;
        List<String> managedIds = deviceDBService.queryByNetworkIdsAndRunType(this.getUserReadAuthority(), "1");
        if (Utils.isEmpty(managedIds)) {
            return outList;
        }
        List<String> ids = new ArrayList<>();
        // Each requested id is checked with contains on the permitted-id list, and the output
        // order follows the device query, not the input.
        for (String deviceId : deviceIds) {
            if (managedIds.contains(deviceId)) {
                ids.add(deviceId);
            }
        }
        List<Device> devices = deviceDBService.queryDeviceInIds(ids);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                out = new ScriptDeviceInfoOutDto();
                out.setDeviceId(device.getId());
                out.setSysName(device.getSysName());
                out.setIp(device.getIpAddr());
                outList.add(out);
            }
        }
        return outList;
    }

    /**
     * Returns the newest hourly CPU or memory average, or the current temperature, for one device.
     * A value is read only when that category's monitoring is open in the device's general
     * settings; otherwise the untouched output object is returned.
     */
    @Override
    public DeviceMonitorValueOutDto getSingleValue4Monitor(Device device, String monitorCategoryId, String timeType) throws Exception {
        DeviceMonitorValueOutDto out = new DeviceMonitorValueOutDto();
        Double value = null;
        long time = 0;

        String deviceId = device.getId();

        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[]{"generalMonitorSettings"});
        if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
            return out;
        }

        boolean isOpen = false;
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
        for (GeneralMonitorSetting generalMonitorSetting : generalMonitorSettings) {
            if (generalMonitorSetting == null) {
                continue;
            }
            // The first setting whose category matches, ignoring case, decides the result, and a
            // null switch counts as closed.
            if (monitorCategoryId.equalsIgnoreCase(generalMonitorSetting.getCategoryId())) {
                isOpen = generalMonitorSetting.getIsOpen() == null ? false : generalMonitorSetting.getIsOpen();
                break;
            }
        }

        if (!isOpen) {
            return out;
        }

        // Only the "Hour" time type, ignoring case, reads data. Other time types, and categories
        // other than these three, end with time 0 and a null value.
        if ("Hour".equalsIgnoreCase(timeType)) {

            if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                CPUUtiliHour cpuUtilization = cpuMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (cpuUtilization == null) {
                    return out;
                }
                if (cpuUtilization.getAvgValue() != null) {
                    value = Utils.formatDouble(cpuUtilization.getAvgValue(), 0);
                }
                // The time is the record's creation time in epoch milliseconds. It is set even
                // when the value itself is null.
                time = cpuUtilization.getCreateTime().getTime();
            } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                MemoryUtiliHour memoryUtilization = memoryMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (memoryUtilization == null) {
                    return out;
                }
                if (memoryUtilization.getAvgValue() != null) {
                    value = Utils.formatDouble(memoryUtilization.getAvgValue(), 0);
                }
                time = memoryUtilization.getCreateTime().getTime();
            } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                TemperatureHour temperatureHour = temperatureMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (temperatureHour == null) {
                    return out;
                }
                if (temperatureHour.getCurrentValue() != null) {
                    value = Utils.formatDouble(temperatureHour.getCurrentValue(), 0);
                }
                time = temperatureHour.getCreateTime().getTime();
            }
        }

        out.setTime(time);
        out.setValue(value);

        return out;
    }

    /**
     * Returns the newest CPU or memory readings for the given time. A stacked device (one with
     * stack unit ids) gets per-unit entries; an unstacked device gets only its highest reading.
     * The unit comes from the category, with "%" as the fallback when the category is missing.
     */
    @Override
    @Deprecated
    public List<BaseMonitorOutDto> queryDeviceMonitor(DeviceMonitorValueInDto deviceMonitor) throws Exception {
        List<BaseMonitorOutDto> outList = null;
        String device = deviceMonitor.getDeviceId();
        String monitorType = deviceMonitor.getMonitorType();
        Long time = deviceMonitor.getTime();
        String unit = "";
        BaseMonitorOutDto max = null;
        List<Integer> unitIds = stackInfoDBService.queryUnitIdByDeviceId(device);
        // The comparison ignores case. If the readings are empty it returns null instead of a
        // list.
        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorType)) {
            List<CPUUtiliHour> cpuUtilizations = cpuMonitorService.queryNewestMonitorByDeviceId(device, time);
            if (Utils.isEmpty(cpuUtilizations)) {
                return outList;
            }
            MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.CPU_UTILI.getValue());
            if (monitorCategory == null) {
                unit = "%";
            } else {
                unit = monitorCategory.getValueUnit();
            }
            outList = new ArrayList<BaseMonitorOutDto>();
            BaseMonitorOutDto out = null;
            for (CPUUtiliHour cpu : cpuUtilizations) {
                out = new BaseMonitorOutDto();
                out.setUnit(unit);
                out.setValue(Utils.formatDouble(cpu.getValue(), 0));
                // For a stacked device, a lone reading is added without a name. Otherwise only
                // readings whose unit id is a known stack unit are added, named "unit-cpu" (for
                // example "2-1").
                if (!Utils.isEmpty(unitIds) && cpuUtilizations.size() == 1) {
                    outList.add(out);
                } else if (!Utils.isEmpty(unitIds) && unitIds.contains((int) cpu.getUnitId())) {
                    out.setName(cpu.getUnitId() + "-" + cpu.getCpuId());
                    outList.add(out);
                }
                // The maximum is tracked over every reading, including readings that were not
                // added. It is used only when the device has no stack units.
                if (max == null || out.getValue() > max.getValue()) {
                    max = out;
                }
            }
        } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorType)) {
            List<MemoryUtiliHour> memoryUtilizations = memoryMonitorService.queryNewestMonitorByDeviceId(device, time);
            if (Utils.isEmpty(memoryUtilizations)) {
                return outList;
            }
            MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.MEMORY_UTILI.getValue());
            if (monitorCategory == null) {
                unit = "%";
            } else {
                unit = monitorCategory.getValueUnit();
            }
            outList = new ArrayList<BaseMonitorOutDto>();
            BaseMonitorOutDto out = null;
            for (MemoryUtiliHour memory : memoryUtilizations) {
                out = new BaseMonitorOutDto();
                out.setUnit(unit);
                out.setValue(Utils.formatDouble(memory.getValue(), 0));
                if (!Utils.isEmpty(unitIds) && memoryUtilizations.size() == 1) {
                    outList.add(out);
                } else if (!Utils.isEmpty(unitIds) && unitIds.contains((int) memory.getUnitId())) {
                    // Memory entries are named by unit id alone, for example "2".
                    out.setName(memory.getUnitId() + "");
                    outList.add(out);
                }
                if (max == null || out.getValue() > max.getValue()) {
                    max = out;
                }
            }
        }

        // With no stack units, the whole list is replaced by a single entry: the highest reading.
        if (Utils.isEmpty(unitIds)) {
            outList = new ArrayList<BaseMonitorOutDto>();
            outList.add(max);
        }
        return outList;
    }

    /**
     * Returns at most one entry: the newest hourly CPU or memory average with its unit. "%" is
     * used unless the category defines a unit, and an empty list is returned when there is no data
     * or the type is something else.
     */
    @Override
    public List<BaseMonitorOutDto> queryDeviceMonitorV2(DeviceMonitorValueInDto deviceMonitor) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
        String deviceId = deviceMonitor.getDeviceId();
        String monitorType = deviceMonitor.getMonitorType();
        String unit = "%";
        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorType)) {
            CPUUtiliHour cpu = cpuMonitorService.queryNewestMonitorByDeviceId(deviceId);
            if (null == cpu) {
                return outList;
            }
            MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.CPU_UTILI.getValue(),
                    new String[]{"valueUnit"});
            if (null != monitorCategory) {
                unit = monitorCategory.getValueUnit();
            }
            BaseMonitorOutDto out = new BaseMonitorOutDto();
            outList.add(out);
            out.setUnit(unit);
            // A reading without an average still yields an entry that carries only the unit.
            if (cpu.getAvgValue() != null) {
                out.setValue(Utils.formatDouble(cpu.getAvgValue(), 0));
            }
        } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorType)) {
            MemoryUtiliHour memory = memoryMonitorService.queryNewestMonitorByDeviceId(deviceId);
            if (null == memory) {
                return outList;
            }
            MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.MEMORY_UTILI.getValue(),
                    new String[]{"valueUnit"});
            if (null != monitorCategory) {
                unit = monitorCategory.getValueUnit();
            }
            BaseMonitorOutDto out = new BaseMonitorOutDto();
            outList.add(out);
            out.setUnit(unit);
            if (memory.getAvgValue() != null) {
                out.setValue(Utils.formatDouble(memory.getAvgValue(), 0));
            }
        }
        return outList;
    }

    /**
     * Creates a user-defined device template (isBuiltIn false) from the input and moves the given
     * device onto it. The device's model, vendor, category, secondary type and hardware version
     * are copied from that template. The visitor access check runs before anything is written.
     */
    @Override
    public Boolean addOtherDeviceTemplate(OtherDeviceTemplateInDto input) throws Exception {
        //对访客用户访问限制
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        String deviceId = input.getDeviceId();
        String deviceOid = input.getDeviceOid();
        String deviceTypeId = input.getDeviceTypeId();
        String modelName = input.getModelName();
        String vendorId = input.getVendorId();
        String vendorName = input.getVendorName();
        String hardwareVersion = input.getHardwareVersion();

        List<DeviceTemplate> deviceTemplates = new ArrayList<>();
        DeviceTemplate deviceTemplate = new DeviceTemplate();
        deviceTemplate.setDeviceOid(deviceOid);
        deviceTemplate.setVendorId(vendorId);
        deviceTemplate.setVendorName(vendorName);
        deviceTemplate.setModelName(modelName);
        deviceTemplate.setDeviceTypeId(deviceTypeId);
        deviceTemplate.setHardwareVersion(hardwareVersion);
        deviceTemplate.setIsBuiltIn(false);
        deviceTemplates.add(deviceTemplate);
        // The device is updated from this same template object after the add. So whatever id or
        // category addDeviceTemplates sets on the object is what the device receives.
        deviceTemplateService.addDeviceTemplates(deviceTemplates);

        Device device = deviceDBService.queryDeviceById(deviceId);
        device.setDeviceTemId(deviceTemplate.getDeviceTemId());
        device.setModuleType(deviceTemplate.getModelName());
        device.setVendor(deviceTemplate.getVendorName());
        device.setDeviceCategoryId(deviceTemplate.getDeviceCategoryId());
        device.setDeviceType(deviceTemplate.getDeviceCategory());

        // The secondary type is set only when the type id resolves to a stored device type.
        DeviceType deviceType = deviceTypeDBService.selectById(deviceTypeId);
        if (deviceType != null) {
            device.setDeviceSecondaryType(deviceType.getName());
            device.setDeviceSecondaryTypeId(deviceTemplate.getDeviceTypeId());
        }
        // An ext info object is created when the device has none, so the hardware version always
        // has a place to go.
        DeviceExtInfo deviceExtInfo = device.getExtInfo();
        if (deviceExtInfo == null) {
            deviceExtInfo = new DeviceExtInfo();
        }
        deviceExtInfo.setHwVersion(hardwareVersion);
        device.setExtInfo(deviceExtInfo);

        List<Device> devices = new ArrayList<>();
        devices.add(device);

        // The device is saved through the batch update with a one-element list.
        deviceDBService.updateDevices(devices);

        return true;
    }


    /**
     * Applies an existing template to every device whose system object id equals the template's
     * device OID. It throws INVALID_VALUE for an empty id or an unknown template, and returns true
     * even when no device matches.
     */
    @Override
    public Boolean addOtherDeviceTemplate(String deviceTemplateId) throws Exception {
        //对访客用户访问限制
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();

        if (Utils.isEmpty(deviceTemplateId)) {
            log.error("Input is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.param.empty", null);
        }
        DeviceTemplate deviceTemplate = deviceTemplateService.queryById(deviceTemplateId);
        if (deviceTemplate == null) {
            log.error("device Template is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("device.template.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "device.template.not.exist", null);
        }

        List<Device> deviceList = new ArrayList<>();
        List<String> sysObjectIds = new ArrayList<>();
        sysObjectIds.add(deviceTemplate.getDeviceOid());
        List<Device> devices = deviceDBService.queryDeviceBySysObjIds(sysObjectIds);
        if (!Utils.isEmpty(devices)) {
            // The device type is looked up once and shared by all matching devices.
            DeviceType deviceType = deviceTypeDBService.selectById(deviceTemplate.getDeviceTypeId());
            for (Device device : devices) {
                device.setDeviceTemId(deviceTemplate.getDeviceTemId());
                device.setModuleType(deviceTemplate.getModelName());
                device.setVendor(deviceTemplate.getVendorName());
                device.setDeviceCategoryId(deviceTemplate.getDeviceCategoryId());
                device.setDeviceType(deviceTemplate.getDeviceCategory());
                if (deviceType != null) {
                    device.setDeviceSecondaryType(deviceType.getName());
                    device.setDeviceSecondaryTypeId(deviceTemplate.getDeviceTypeId());
                }
                DeviceExtInfo deviceExtInfo = device.getExtInfo();
                if (deviceExtInfo == null) {
                    deviceExtInfo = new DeviceExtInfo();
                }
                deviceExtInfo.setHwVersion(deviceTemplate.getHardwareVersion());
                device.setExtInfo(deviceExtInfo);
                deviceList.add(device);
            }
        }
        // The update runs only when at least one device matched.
        if (!Utils.isEmpty(deviceList)) {
            deviceDBService.updateDevices(deviceList);
        }
        return true;
    }

    /**
     * Stores one record per network with its online, offline and unknown device counts. The
     * timestamp is aligned down to a 20-second slot, and the batch is skipped when a recent write
     * is found.
     */
    @Override
    public void countDeviceStatusNumber(Date now) {
        List<String> networkIds = networkDBService.queryAllNetworkIds();
        if (Utils.isEmpty(networkIds)) {
            return;
        }
        List<OnlineStatisticsHour> deviceOnlineStatisticsList = Lists.newArrayList();
        Calendar calendar = Calendar.getInstance();
        // A null argument means the current time.
        if (now != null) {
            calendar.setTime(now);
        }
        //current second
        int seconds = calendar.get(Calendar.SECOND);
        //round down to a multiple of 20 seconds
        seconds = (seconds / 20) * 20;
        // The second is rounded down to a multiple of 20 and the milliseconds are cleared. For
        // example, 47.350 seconds past the minute becomes 40.000.
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);
        Date finalDate = calendar.getTime();

        for (String networkId : networkIds) {
            // Counts come grouped by status value, for run type "1". A status missing from the map
            // counts as 0, and statuses other than these three are left out of the total.
            Map<Integer, Integer> map = deviceDBService.queryGroupCountByStatusAndNetworkId(networkId, "1");
            Integer onlineNum = map.get(Integer.valueOf(DeviceStatusEnum.ONLINE.getValue())) == null ? Integer.valueOf(0) : map.get(Integer.valueOf(DeviceStatusEnum.ONLINE.getValue()));
            Integer offineNum = map.get(Integer.valueOf(DeviceStatusEnum.OFFLINE.getValue())) == null ? Integer.valueOf(0) : map.get(Integer.valueOf(DeviceStatusEnum.OFFLINE.getValue()));
            Integer unkonwNum = map.get(Integer.valueOf(DeviceStatusEnum.UNKNOWN.getValue())) == null ? Integer.valueOf(0) : map.get(Integer.valueOf(DeviceStatusEnum.UNKNOWN.getValue()));
            Integer total = onlineNum + offineNum + unkonwNum;
            // Each record gets a random UUID. The unknown count enters the record only through the
            // total.
            OnlineStatisticsHour deviceOnlineStatistics = new OnlineStatisticsHour(UUID.randomUUID().toString(), networkId, total, onlineNum, offineNum, finalDate);
            deviceOnlineStatisticsList.add(deviceOnlineStatistics);
        }

        if (!Utils.isEmpty(deviceOnlineStatisticsList)) {
            // If countLastOnlineStatistics reports any record for the time 30 seconds before now,
            // none of the batch is written.
            long nowTime = now != null ? now.getTime() : System.currentTimeMillis();
            Date execTime = new Date(nowTime - 30000);
            long count = onlineStatisticsHourDBService.countLastOnlineStatistics(execTime);
            if (count > 0) {
                log.info("OnlineStatisticsHour has been insert into DB");
                return;
            }
            onlineStatisticsHourDBService.adds(deviceOnlineStatisticsList);
        }
    }

    /**
     * Groups stack rows by device and maps each device to its panel template through its device
     * template. Both maps belong to the caller and are filled in place, and the returned map is
     * devId2PanelTemplate.
     */
    private Map<String, PanelTemplate> buildDevicesCache(List<String> deviceIds, List<Device> devices,
                                                         Map<String, List<StackInfo>> devId2Stacks, Map<String, PanelTemplate> devId2PanelTemplate) {
        // Using a set means each device template is queried once. The set may contain null when
        // some device has no template.
        Set<String> devTempalteIds = new HashSet<>();
        for (Device device : devices) {
            devTempalteIds.add(device.getDeviceTemId());
        }
        // Only the stack columns that port handling may need are loaded.
        List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceIds(deviceIds, new String[]{"deviceId", "unitMac",
                "unitStartPort", "unitNumberOfPorts"});
        if (!Utils.isEmpty(stackInfos)) {
            for (StackInfo stack : stackInfos) {
                if (!devId2Stacks.containsKey(stack.getDeviceId())) {
                    devId2Stacks.put(stack.getDeviceId(), new ArrayList<>());
                }
                devId2Stacks.get(stack.getDeviceId()).add(stack);
            }
        }

        Set<String> panelTempalteIds = new HashSet<>();
        List<DeviceTemplate> devTemplates = deviceTemplateDBService.queryDeviceTemplateIn(new ArrayList<>(devTempalteIds),
                new String[]{"panelTemplateId"});
        if (!Utils.isEmpty(devTemplates)) {
            for (DeviceTemplate tem : devTemplates) {
                panelTempalteIds.add(tem.getPanelTemplateId());
            }
        }
        // A device whose template has no panel gets no entry, so the row builder receives a null
        // panel for it.
        if (Utils.isEmpty(panelTempalteIds)) {
            return devId2PanelTemplate;
        }
        List<PanelTemplate> panelTemplates = panelTemplateDBService.queryPanelTemplateByIds(
                new ArrayList<>(panelTempalteIds),
                new String[]{"isChassisPanel", "interfaceCount", "panel"});
        if (Utils.isEmpty(panelTemplates)) {
            return devId2PanelTemplate;
        }
        String deviceId = null;
        String deviceTemplateId = null;
        String panelTemId = null;
        // Nested scans over devices, templates and panels are used instead of maps. All three
        // lists are limited to one page of devices.
        for (Device device : devices) {
            deviceId = device.getId();
            deviceTemplateId = device.getDeviceTemId();
            for (DeviceTemplate tem : devTemplates) {
                if (deviceTemplateId != null && deviceTemplateId.equals(tem.getDeviceTemId())) {
                    panelTemId = tem.getPanelTemplateId();
                    for (PanelTemplate panelTemplate : panelTemplates) {
                        if (panelTemId != null && panelTemId.equals(panelTemplate.getPanelId())) {
                            devId2PanelTemplate.put(deviceId, panelTemplate);
                        }
                    }
                }
            }
        }
        return devId2PanelTemplate;
    }

    /**
     * Picks the configuration method for the given devices and configuration category. The default
     * is SNMP, and the result becomes CLI as soon as any device's template uses a CLI
     * configuration template for that category.
     */
    @Override
    public String queryQuickConfigMethod(DeviceIdsInDto deviceIdsInDto) {
        Locale locale = LocaleContextHolder.getLocale();

        // A null request, no device ids or no category id raises INVALID_VALUE.
        if (deviceIdsInDto == null || Utils.isEmpty(deviceIdsInDto.getDeviceIds()) || Utils.isEmpty(deviceIdsInDto.getConfigCategoryId())) {
            log.error("Input is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.param.empty", null);
        }
        //配置方式默认使用 SNMP
        String method = "SNMP";
        //以下配置类别直接使用默认配置方式
        if ("STP".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId()) || "HTTPS".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId())
                || "Telnet".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId()) || "Safeguard".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId())
                || "SSH".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId()) || "HTTP".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId())
                || "DHCP".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId()) || "RMON".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId())
                || "SNTP".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId()) || "TimeSettings".equalsIgnoreCase(deviceIdsInDto.getConfigCategoryId()))
            return method;
        //根据设备id获取到对应的设备
        List<Device> devices = deviceDBService.queryDeviceIn(deviceIdsInDto.getDeviceIds());
        // Categories in the fixed list above return SNMP without any lookup. For other categories,
        // a device list that resolves to nothing also keeps SNMP.
        if (Utils.isEmpty(devices)) {
            return method;
        }
        //获取设备对应的设备模板id
        Set<String> deviceTempIds = Sets.newHashSet();
        // Template ids are de-duplicated, so devices on the same template are checked once.
        for (Device device : devices) {
            deviceTempIds.add(device.getDeviceTemId());
        }
        //查询设备模板列表
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTempIds));
        if (Utils.isEmpty(deviceTemplates)) {
            return method;
        }
        //获取此配置类别对应的配置编号
        //获取配置编号对应的配置方法
        ConfigurationTemplate query = new ConfigurationTemplate();
        // The configuration templates are filtered by getConfigCategory, while the fixed-list
        // check above used getConfigCategoryId.
        query.setConfigCategory(deviceIdsInDto.getConfigCategory());
        List<ConfigurationTemplate> templates = configurationTemplateDBService.queryAllByConfigCategory(query);
        if (Utils.isEmpty(templates)) {
            return method;
        }
        // The map is keyed by configuration id, so if two templates share an id the later one's
        // method wins.
        Map<String, String> templatesMap = Maps.newHashMap();
        for (ConfigurationTemplate template : templates) {
            templatesMap.put(template.getConfigId(), template.getMethod());
        }
        //Map 转换为 list
        List<String> tempIds = Lists.newArrayList(templatesMap.keySet());
        //只要有一个配置使用 CLI，则全部使用 CLI
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            // retainAll changes each device template's list in place, keeping only ids of this
            // category. Only the first id left decides that template's method.
            List<String> configTemplateIds = deviceTemplate.getConfigTemplateIds();
            if (Utils.isEmpty(configTemplateIds)) {
                continue;
            }
            configTemplateIds.retainAll(tempIds);
            if (Utils.isEmpty(configTemplateIds)) {
                continue;
            } else {
                // A CLI result returns at once. Any other method is kept and the loop goes on, so
                // if templates give SNMP and then CLI, the answer is CLI. With no CLI, the last
                // method seen is returned.
                method = templatesMap.get(configTemplateIds.get(0));
                if ("CLI".equals(method)) {
                    return method;
                }
            }
        }
        return method;
    }

}
