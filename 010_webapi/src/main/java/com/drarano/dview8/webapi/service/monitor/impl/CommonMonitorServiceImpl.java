package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceAttributeValueDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.AttributeCategoryDBService;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceCustomAttributeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.service.device.DeviceExtService;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.FanMonitorService;
import com.drarano.dview8.webapi.service.monitor.FlashMonitorService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.PingMonitorService;
import com.drarano.dview8.webapi.service.monitor.SIMTrafficMonitorService;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliPktsMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessAccessPointsMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessClientMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessErrorPktsMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Monitor read service for a single device: latest hourly utilization values, custom attribute
 * values, and real-time monitor task building.
 */
@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService {

    private static final Logger log = LoggerFactory.getLogger(CommonMonitorServiceImpl.class);

    @Autowired
    private PingMonitorService pingMonitorService;

    @Autowired
    private TemperatureMonitorService temperatureMonitorService;

    @Autowired
    private WirelessErrorPktsMonitorService wirelessErrorPacketsMonitorService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private DeviceAttributeValueDBService deviceAttributeValueDBService;

    @Autowired
    private PingDayDBService devicePingStatusOneDayDBService;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private CPUMonitorService cpuMonitorService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private FlashMonitorService flashMonitorService;

    @Autowired
    private FanMonitorService fanMonitorService;

    @Autowired
    private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;

    @Autowired
    private WLANUtiliPktsMonitorService wlanUtiliPktsMonitorService;

    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;

    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private WirelessAccessPointsMonitorService wirelessAccessPointsMonitorService;

    @Autowired
    private WirelessClientMonitorService wirelessClientMonitorService;

    @Autowired
    private DeviceExtService deviceExtService;

    @Autowired
    private DevicePoEPowerHourDBService devicePoEPowerHourDBService;

    @Autowired
    private DevicePoEPowerDayDBService devicePoEPowerDayDBService;

    @Autowired
    private DevicePoEPowerWeekDBService devicePoEPowerWeekDBService;

    @Autowired
    private DevicePoEPowerMonthDBService devicePoEPowerMonthDBService;

    @Autowired
    private DevicePoEPowerQuarterDBService devicePoEPowerQuarterDBService;

    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private SIMTrafficMonitorService simTrafficMonitorService;

    @Autowired
    private MonitorMgr monitorMgr;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Returns the latest hourly CPU, memory and flash values for the device and the time of each.
     */
    @Override
    public Map<String, Object> showBasicMonitors(String deviceId) throws Exception {

        // These keys are always present with 0 as the default. The *Time keys exist only when a
        // template was found. Availability keeps its 0 on every path here.
        Map<String, Object> monitor2Value = new HashMap<>();
        monitor2Value.put("CPU", 0d);
        monitor2Value.put("Memory", 0d);
        monitor2Value.put("Flash", 0d);
        monitor2Value.put("Availability", 0d);

        // An empty id returns the defaults and skips the lookups.
        if (Utils.isEmpty(deviceId)) {
            return monitor2Value;
        }

        Device device = deviceDBService.queryDeviceById(deviceId);
        String deviceTemplateId = device.getDeviceTemId();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
        // A device without a known template returns the defaults rather than failing.
        if (deviceTemplate == null) {
            return monitor2Value;
        }


        String cpuCategoryId = MonitorCategoryEnum.CPU_UTILI.getValue();
        String memoryCategoryId = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        String flashCategoryId = MonitorCategoryEnum.FLASH_UTILI.getValue();
        String timeTypeHour = "Hour";

        DeviceMonitorValueOutDto cpuUtilization = deviceExtService.getSingleValue4Monitor(device, cpuCategoryId, timeTypeHour);
        DeviceMonitorValueOutDto memoryUtilization = deviceExtService.getSingleValue4Monitor(device, memoryCategoryId, timeTypeHour);
        DeviceMonitorValueOutDto flashUtilization = deviceExtService.getSingleValue4Monitor(device, flashCategoryId, timeTypeHour);

        monitor2Value.put("CPU", cpuUtilization.getValue());
        monitor2Value.put("CPUTime", cpuUtilization.getTime());
        monitor2Value.put("Memory", memoryUtilization.getValue());
        monitor2Value.put("MemoryTime", memoryUtilization.getTime());
        monitor2Value.put("Flash", flashUtilization.getValue());
        monitor2Value.put("FlashTime", flashUtilization.getTime());

        return monitor2Value;
    }

    /**
     * Returns the newest hourly value for one monitor category on a device, only when that
     * category is switched on in the device's general monitor settings.
     */
    @Override
    public Double getSingleValue4Monitor(Device device, String monitorCategoryId, String timeType)
            throws Exception {

        // Null means no value at all: unknown category, no monitor settings, monitor closed, no
        // sample yet, or a time type other than hour.
        Double value = null;

        MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId);
        if (monitorCategory == null) {
            return value;
        }

        String deviceId = device.getId();
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, "generalMonitorSettings");
        // No stored setting, or an empty settings list, is treated the same as every monitor being
        // closed.
        if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
            return value;
        }
        boolean isOpen = false;
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
        for (GeneralMonitorSetting generalMonitorSetting : generalMonitorSettings) {
            if (generalMonitorSetting == null) {
                continue;
            }
            if (monitorCategoryId.equalsIgnoreCase(generalMonitorSetting.getCategoryId())) {
                // Only the first setting whose category id matches, ignoring case, decides; later
                // duplicates are never read. A null isOpen counts as closed.
                isOpen = generalMonitorSetting.getIsOpen() == null ? false : generalMonitorSetting.getIsOpen();
                break;
            }
        }

        if (!isOpen) {
            return value;
        }
        // Only a timeType of "Hour", in any case, yields a number. Any other time type, or a
        // category without a branch below, returns null even when monitoring is open.
        if ("Hour".equalsIgnoreCase(timeType)) {
            if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                CPUUtiliHour cpuUtilization = cpuMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (cpuUtilization == null) {
                    return value;
                }
                // longValue() drops the fraction before formatting, so an average of 37.9 comes
                // back as 37.0, not 38.0.
                value = Utils.formatDouble(cpuUtilization.getAvgValue().longValue(), 0);
            } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                MemoryUtiliHour memoryUtilization = memoryMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (memoryUtilization == null) {
                    return value;
                }
                value = Utils.formatDouble(memoryUtilization.getAvgValue().longValue(), 0);
            } else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                FlashUtiliHour flashUtilization = flashMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (flashUtilization == null) {
                    return value;
                }
                // Flash reads getValue() from its hourly record, where CPU and memory read the
                // average.
                value = Utils.formatDouble(flashUtilization.getValue().longValue(), 0);
            } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                TemperatureHour temperatureHour = temperatureMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (temperatureHour == null) {
                    return value;
                }
                // Temperature reads the current reading, not an average, and is truncated to a
                // whole number like the others.
                value = Utils.formatDouble(temperatureHour.getCurrentValue().longValue(), 0);
            }
        }

        return value;
    }

    /**
     * Lists the device's custom attributes, taken from attribute templates whose category is not
     * built-in, with their stored values.
     */
    @Override
    public List<DeviceCustomAttributeOutDto> showDeviceCustomAttrs(String deviceId) {

        /************************** 参数校验 **************************/
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        // An empty id is rejected with the localized "common.id.empty" message and an
        // INVALID_VALUE tag.
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is empty.{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.id.empty", null);
        }

        List<DeviceCustomAttributeOutDto> rs = new ArrayList<>();

        /******************************** 获取设备对应的设备模板 ****************************/
        Device device = deviceDBService.queryDeviceById(deviceId);
        // A missing device or one without a template gives an empty list, not an error.
        if (device == null || Utils.isEmpty(device.getDeviceTemId())) {
            return rs;
        }
        String deviceTemplateId = device.getDeviceTemId();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
        // A template without attribute templates has no custom attributes to show.
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getAttributeTemplateIds())) {
            return rs;
        }
        /******************************** 获取模板对应的属性模板 *******************************/
        List<String> attributeTemplateIds = deviceTemplate.getAttributeTemplateIds();
        List<AttributeTemplate> attributeTemplates = attributeTemplateDBService.queryAttributeTemplateIn(attributeTemplateIds);
        if (Utils.isEmpty(attributeTemplates)) {
            return rs;
        }
        /************************** 遍历属性模板，获取模板下所有的自定义属性 ******************************/
        for (AttributeTemplate attributeTemplate : attributeTemplates) {
            // Null templates and templates without attributes add nothing.
            if (attributeTemplate == null || Utils.isEmpty(attributeTemplate.getAttributes())) {
                continue;
            }
            String attributeCategoryId = attributeTemplate.getAttributeCategoryId();
            AttributeCategory attributeCategory = attributeCategoryDBService.queryById(attributeCategoryId);
            // A null isBuiltIn is treated as built-in and skipped, so only categories explicitly
            // marked false count as custom.
            if (attributeCategory == null || attributeCategory.getIsBuiltIn() == null || attributeCategory.getIsBuiltIn()) {
                continue;
            }
            List<BasicAttribute> attributes = attributeTemplate.getAttributes();
            DeviceCustomAttributeOutDto deviceCustomAttributeOutDto = null;
            for (BasicAttribute attribute : attributes) {
                if (attribute == null) {
                    continue;
                }
                deviceCustomAttributeOutDto = new DeviceCustomAttributeOutDto();
                deviceCustomAttributeOutDto.setName(attribute.getName());
                deviceCustomAttributeOutDto.setValue("N/A");
                deviceCustomAttributeOutDto.setMultiValue(new ArrayList<>());
                deviceCustomAttributeOutDto.setIsMultiValue(false);
                DeviceAttributeValue deviceAttributeValue = deviceAttributeValueDBService.queryDeviceByDeviceIdAndOid(deviceId, attribute.getOid());
                // An attribute with no stored value is still listed, as "N/A" with an empty
                // multi-value list, so every custom attribute in the templates shows up once.
                if (deviceAttributeValue == null || deviceAttributeValue.getAttributeValue() == null) {
                    rs.add(deviceCustomAttributeOutDto);
                    continue;
                }
                MonitorValue deviceAttrValue = deviceAttributeValue.getAttributeValue();
                String value = deviceAttrValue.getValue();
                List<String> valueList = deviceAttrValue.getValueList();
                deviceCustomAttributeOutDto.setValue(value);
                deviceCustomAttributeOutDto.setMultiValue(valueList);
                // A one-element list is treated as single-valued; the flag is true only for two or
                // more entries.
                deviceCustomAttributeOutDto.setIsMultiValue(!Utils.isEmpty(valueList) && valueList.size() > 1 ? true : false);

                // Runs after the raw value is set, because the enum lookup matches against that
                // stored value.
                transformAttributeValue(deviceCustomAttributeOutDto, attribute);
                rs.add(deviceCustomAttributeOutDto);
            }
        }


        return rs;
    }

    /**
     * Replaces the value with its enum name when the attribute defines enum values.
     */
    private void transformAttributeValue(DeviceCustomAttributeOutDto attributeOutDto,
                                         BasicAttribute attribute) {
        List<OIDEnumValue> enumValues = attribute.getEnumValues();
        if (Utils.isEmpty(enumValues)) {
            return;
        }
        for (OIDEnumValue oidEnumValue : enumValues) {
            // Enum entries without a value can never match and are passed over.
            if (Utils.isEmpty(oidEnumValue.getValue())) {
                continue;
            }
            // Matching is exact and case-sensitive, and the first match wins. A value with no
            // matching enum entry keeps its raw text.
            if (oidEnumValue.getValue().equals(attributeOutDto.getValue())) {
                attributeOutDto.setValue(oidEnumValue.getName());
                break;
            }
        }

    }

    /**
     * Builds "add-real-time-monitor" tasks for the device, one per probe.
     */
    @Override
    public void openRealTimeMonitor(String deviceId) {

        /******************************* 参数校验 ****************************************/
        Locale locale = LocaleContextHolder.getLocale();

        // An empty id is rejected the same way as in showDeviceCustomAttrs.
        if (Utils.isEmpty(deviceId)) {
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.id.empty", null);
        }

        List<Task> tasks = Lists.newArrayList();


        // Groups devices by the probe that serves their network; here it holds at most one entry.
        Map<String, List<BasicDevice>> map = new HashMap<>();
        List<BasicDevice> list = new ArrayList<>();
        /********************* 查询设备信息 ********************************/
        Device device = deviceDBService.queryDeviceById(deviceId);
        String probeId = null;
        // A device without a network never gets a probe id. The map then stays empty and no task
        // is built.
        if (device != null && !Utils.isEmpty(device.getNetworkId())) {
            /************************ 查询网络信息，获取代理服务器 *********************************/
            probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
        }
        if (!Utils.isEmpty(probeId)) {
            list.add(device);
            map.put(probeId, list);
        }

        BasicDevices basicDevices = null;
        for (Iterator<Map.Entry<String, List<BasicDevice>>> it = map.entrySet().iterator();
             it.hasNext(); ) {
            Map.Entry<String, List<BasicDevice>> entry = it.next();
            String key = entry.getKey();
            List<BasicDevice> value = entry.getValue();

            basicDevices = new BasicDevices();
            basicDevices.setDevices(value);

            // One task per probe, of type "add-real-time-monitor", with the probe id as its key.
            Task task = TaskUtils.buildTask("add-real-time-monitor", key);

            // The task context is the device list serialized to JSON.
            String strContext = Utils.obj2JsonStr(basicDevices);

            task.setContext(strContext);
            task.setTaskStatus(TaskStatus.CREATE.getValue());
            tasks.add(task);
        }

    }

}
