/*
 * Serves a device's monitoring data to the web API. It reads device, template and per-device
 * monitor-setting records, pulls stored samples from the per-category monitor services for one
 * granularity, and turns them into named BaseMonitorOutDto series with units and inserted gap
 * entries. Chart requests enter through the public queryDeviceMonitorData, which may first ask the
 * device's probe for live data, then derives a time window and calls one matchMonitor method per
 * enabled category. Probe work is sent as tasks through WebApiUtils and, where an answer is
 * needed, read back by polling the task table. Apart from injected collaborators the class holds
 * no state.
 */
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
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorExpressionListInDto;
import java.util.Date;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStateStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;
import com.google.common.collect.Maps;
import java.text.SimpleDateFormat;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import java.text.DecimalFormat;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerDay;
import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;
import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerMonth;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorInDto;

/**
 * Spring singleton shared by all requests; every method keeps its working data in locals, so calls
 * do not affect one another through fields. The user id used in business keys and the read
 * authority used to filter devices come from the inherited getUserId and getUserReadAuthority.
 */
@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService {

    private static final Logger log = LoggerFactory.getLogger(CommonMonitorServiceImpl.class);

    /**
     * Source of response-time rows for the RESPONSE_TIME category at every granularity, from
     * hourly raw rows up to quarter averages.
     */
    @Autowired
    private PingMonitorService pingMonitorService;

    /**
     * Supplies the newest temperature reading for getSingleValue4Monitor and the grouped
     * temperature rows that every chart matcher turns into per-sensor series.
     */
    @Autowired
    private TemperatureMonitorService temperatureMonitorService;

    /**
     * The field name differs from its type name; it serves the WIRELESS_ERROR_PKTS rows that
     * become paired Rx and Tx series in every matcher.
     */
    @Autowired
    private WirelessErrorPktsMonitorService wirelessErrorPacketsMonitorService;

    /**
     * Source of device records; most callers pass a field list, so only the named columns are read
     * and used afterwards.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Resolves a device's template, whose attribute template ids drive the custom-attribute view
     * and whose monitor template ids drive the charts and the supported-device search.
     */
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    /**
     * Holds collected attribute values, looked up by device id and attribute OID when custom
     * attributes are listed.
     */
    @Autowired
    private DeviceAttributeValueDBService deviceAttributeValueDBService;

    /**
     * Day-level ping rows; statisticsDeviceState reads response times and ping counts from it to
     * fill its 96 quarter-hour slots.
     */
    @Autowired
    private PingDayDBService devicePingStatusOneDayDBService;

    /**
     * Task table: polled for probe replies, and queried for the last add-real-time-monitor task of
     * a user, device and category to find when live viewing began.
     */
    @Autowired
    private TaskDBService taskDBService;

    /**
     * Used for the online check before expressions are tested, and to list every probe when a tool
     * command targets all networks.
     */
    @Autowired
    private ProbeDBService probeDBService;

    /**
     * Maps a device's network to the probe that serves it; every task sent to a probe in this
     * class is addressed through this lookup.
     */
    @Autowired
    private NetworkDBService networkDBService;

    /**
     * Category records decide which series are charted: the built-in flag, value unit and
     * data-merge support are all read from here.
     */
    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    /**
     * Supplies monitor templates by id or by category, used for chart descriptions, the fan check,
     * device tests and the supported-device search.
     */
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    /**
     * CPU rows at each granularity; only the hourly newest row feeds getSingleValue4Monitor, the
     * rest feed the chart matchers.
     */
    @Autowired
    private CPUMonitorService cpuMonitorService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private FlashMonitorService flashMonitorService;

    /**
     * Fan rows; fans are always charted one series per unit and fan id.
     */
    @Autowired
    private FanMonitorService fanMonitorService;

    /**
     * WLAN byte-rate rows; every matcher multiplies these by 8 when building points so they can be
     * labelled in bps.
     */
    @Autowired
    private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;

    @Autowired
    private WLANUtiliPktsMonitorService wlanUtiliPktsMonitorService;

    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;

    /**
     * Attribute categories decide which attribute templates count as custom: only those whose
     * category is not built in.
     */
    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;

    /**
     * Per-device settings listing which monitor categories are open and at what interval; both the
     * single-value lookup and the chart builder start from it.
     */
    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    /**
     * Turns error keys such as common.param.empty into text for the request locale; the same key
     * also travels inside each ServiceException.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private WirelessAccessPointsMonitorService wirelessAccessPointsMonitorService;

    @Autowired
    private WirelessClientMonitorService wirelessClientMonitorService;

    /**
     * Gives showBasicMonitors a value-and-time DTO per category, in place of this class's own
     * getSingleValue4Monitor.
     */
    @Autowired
    private DeviceExtService deviceExtService;

    /**
     * PoE power is read directly from one table service per granularity, while the other
     * categories go through monitor services.
     */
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

    /**
     * Sends tasks to probes; submitTask2CoreServerPro returns the saved Task, whose id the polling
     * loops read back.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    /**
     * SIM traffic rows, charted as paired download and upload series named by the SIM use status.
     */
    @Autowired
    private SIMTrafficMonitorService simTrafficMonitorService;

    /**
     * Decides, per granularity, whether CPU rows span several unit or CPU ids so each pair gets
     * its own series name.
     */
    @Autowired
    private MonitorMgr monitorMgr;

    /**
     * Provides the access mode checked before a visitor may run device tests.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Builds the small summary of CPU, memory and flash utilization for one device. Each figure
     * comes from DeviceExtService.getSingleValue4Monitor for the Hour time type and is stored with
     * its sample time under a matching key such as CPUTime. The map is filled with zero defaults
     * first, so callers can read the four value keys on every path.
     */
    @Override
    public Map<String, Object> showBasicMonitors(String deviceId) throws Exception {

        // Availability is never replaced below and always reads 0d; the three Time keys exist only
        // when the device has a template.
        Map<String, Object> monitor2Value = new HashMap<>();
        monitor2Value.put("CPU", 0d);
        monitor2Value.put("Memory", 0d);
        monitor2Value.put("Flash", 0d);
        monitor2Value.put("Availability", 0d);

        // An empty id returns the zero map without any database access.
        if (Utils.isEmpty(deviceId)) {
            return monitor2Value;
        }

        // The device is used without a null check: its template id is read at once and the whole
        // object is later handed to the extension service.
        Device device = deviceDBService.queryDeviceById(deviceId);
        String deviceTemplateId = device.getDeviceTemId();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
        // The template is only checked for existence; a missing one is enough to report zeros for
        // all three metrics.
        if (deviceTemplate == null) {
            return monitor2Value;
        }


        String cpuCategoryId = MonitorCategoryEnum.CPU_UTILI.getValue();
        String memoryCategoryId = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        String flashCategoryId = MonitorCategoryEnum.FLASH_UTILI.getValue();
        // All three lookups use the same device and the literal Hour time type; only the category
        // id from MonitorCategoryEnum differs between them.
        String timeTypeHour = "Hour";

        // Each result is dereferenced directly for its value and time, so these calls are relied
        // on to return a DTO rather than null.
        DeviceMonitorValueOutDto cpuUtilization = deviceExtService.getSingleValue4Monitor(device, cpuCategoryId, timeTypeHour);
        DeviceMonitorValueOutDto memoryUtilization = deviceExtService.getSingleValue4Monitor(device, memoryCategoryId, timeTypeHour);
        DeviceMonitorValueOutDto flashUtilization = deviceExtService.getSingleValue4Monitor(device, flashCategoryId, timeTypeHour);

        // Overwrites the zero default with whatever value the DTO holds, which may be null, and
        // adds the sample time next to it.
        monitor2Value.put("CPU", cpuUtilization.getValue());
        monitor2Value.put("CPUTime", cpuUtilization.getTime());
        monitor2Value.put("Memory", memoryUtilization.getValue());
        monitor2Value.put("MemoryTime", memoryUtilization.getTime());
        monitor2Value.put("Flash", flashUtilization.getValue());
        monitor2Value.put("FlashTime", flashUtilization.getTime());

        return monitor2Value;
    }

    /**
     * Returns the newest hourly reading for CPU, memory, flash or temperature, or null. Null is
     * returned for an unknown category, a device without general monitor settings, a closed or
     * absent setting, any time type other than Hour, any other category, and when no sample is
     * stored.
     */
    @Override
    public Double getSingleValue4Monitor(Device device, String monitorCategoryId, String timeType)
            throws Exception {

        // Stays null on every early exit; only the Hour branches below ever assign it.
        Double value = null;

        // Only existence is checked; the loaded category is not read further.
        MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId);
        if (monitorCategory == null) {
            return value;
        }

        // The device must be non-null, since its id is read with no check.
        String deviceId = device.getId();
        // Only the generalMonitorSettings field is requested, which is all the open check needs.
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, "generalMonitorSettings");
        if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
            return value;
        }
        // A category with no matching setting counts as closed.
        boolean isOpen = false;
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
        for (GeneralMonitorSetting generalMonitorSetting : generalMonitorSettings) {
            if (generalMonitorSetting == null) {
                continue;
            }
            // Category ids compare case-insensitively and the first matching setting decides; a
            // later duplicate setting for the same category is never consulted.
            if (monitorCategoryId.equalsIgnoreCase(generalMonitorSetting.getCategoryId())) {
                // A null isOpen flag reads as closed, so only an explicit true lets the reading
                // through.
                isOpen = generalMonitorSetting.getIsOpen() == null ? false : generalMonitorSetting.getIsOpen();
                break;
            }
        }

        if (!isOpen) {
            return value;
        }
        // Day, Week and longer time types skip every branch and return null.
        if ("Hour".equalsIgnoreCase(timeType)) {
            if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                CPUUtiliHour cpuUtilization = cpuMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (cpuUtilization == null) {
                    return value;
                }
                // longValue drops the fraction before formatting, so an average of 37.8 reaches
                // formatDouble as 37; once a row exists its average must be non-null.
                value = Utils.formatDouble(cpuUtilization.getAvgValue().longValue(), 0);
            } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Memory follows the CPU path: newest hourly row, its average truncated to a whole
                // number.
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
                // Flash reads the row's plain value rather than an average, truncated the same
                // way.
                value = Utils.formatDouble(flashUtilization.getValue().longValue(), 0);
            } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                TemperatureHour temperatureHour = temperatureMonitorService.queryNewestMonitorByDeviceId(device.getId());
                if (temperatureHour == null) {
                    return value;
                }
                // Temperature reports the current reading, so 41.6 reaches formatDouble as 41.
                value = Utils.formatDouble(temperatureHour.getCurrentValue().longValue(), 0);
            }
        }

        return value;
    }

    /**
     * Lists each attribute of the device's custom (not built-in) attribute categories with its
     * collected value, one DTO per attribute. The path runs device, device template, attribute
     * templates, category check, then a value lookup per attribute; any missing link before the
     * loop yields an empty list instead of an error.
     */
    @Override
    public List<DeviceCustomAttributeOutDto> showDeviceCustomAttrs(String deviceId) {

        /************************** 参数校验 **************************/
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        // An empty id is treated as a caller error and throws INVALID_VALUE with the localized
        // common.id.empty text, unlike the missing records below.
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is empty.{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.id.empty", null);
        }

        // Rows are appended in attribute-template order and, inside each template, in attribute
        // order.
        List<DeviceCustomAttributeOutDto> rs = new ArrayList<>();

        /******************************** 获取设备对应的设备模板 ****************************/
        Device device = deviceDBService.queryDeviceById(deviceId);
        // A device that is unknown or has no template has no custom attributes, so the empty list
        // is returned.
        if (device == null || Utils.isEmpty(device.getDeviceTemId())) {
            return rs;
        }
        String deviceTemplateId = device.getDeviceTemId();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
        // The template must list attribute template ids; an empty list returns before the batch
        // query.
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getAttributeTemplateIds())) {
            return rs;
        }
        /******************************** 获取模板对应的属性模板 *******************************/
        List<String> attributeTemplateIds = deviceTemplate.getAttributeTemplateIds();
        // One batch query fetches every attribute template named by the device template.
        List<AttributeTemplate> attributeTemplates = attributeTemplateDBService.queryAttributeTemplateIn(attributeTemplateIds);
        if (Utils.isEmpty(attributeTemplates)) {
            return rs;
        }
        /************************** 遍历属性模板，获取模板下所有的自定义属性 ******************************/
        for (AttributeTemplate attributeTemplate : attributeTemplates) {
            // Templates with no attributes contribute nothing and skip the category lookup
            // entirely.
            if (attributeTemplate == null || Utils.isEmpty(attributeTemplate.getAttributes())) {
                continue;
            }
            String attributeCategoryId = attributeTemplate.getAttributeCategoryId();
            // The category is queried once per template and not cached, so two templates of the
            // same category cost two lookups.
            AttributeCategory attributeCategory = attributeCategoryDBService.queryById(attributeCategoryId);
            // Only categories explicitly marked not built in are custom; a null flag is treated
            // like built in and skipped.
            if (attributeCategory == null || attributeCategory.getIsBuiltIn() == null || attributeCategory.getIsBuiltIn()) {
                continue;
            }
            List<BasicAttribute> attributes = attributeTemplate.getAttributes();
            DeviceCustomAttributeOutDto deviceCustomAttributeOutDto = null;
            for (BasicAttribute attribute : attributes) {
                if (attribute == null) {
                    continue;
                }
                // The defaults mean an attribute with no stored value still appears, showing N/A
                // with an empty multi-value list and the single-value flag.
                deviceCustomAttributeOutDto = new DeviceCustomAttributeOutDto();
                deviceCustomAttributeOutDto.setName(attribute.getName());
                deviceCustomAttributeOutDto.setValue("N/A");
                deviceCustomAttributeOutDto.setMultiValue(new ArrayList<>());
                deviceCustomAttributeOutDto.setIsMultiValue(false);
                // Values are keyed by device id and the attribute's OID, so two attributes sharing
                // an OID show the same value.
                DeviceAttributeValue deviceAttributeValue = deviceAttributeValueDBService.queryDeviceByDeviceIdAndOid(deviceId, attribute.getOid());
                // A missing record or missing attribute value adds the N/A row and moves on, so
                // every non-null attribute yields exactly one row.
                if (deviceAttributeValue == null || deviceAttributeValue.getAttributeValue() == null) {
                    rs.add(deviceCustomAttributeOutDto);
                    continue;
                }
                MonitorValue deviceAttrValue = deviceAttributeValue.getAttributeValue();
                String value = deviceAttrValue.getValue();
                List<String> valueList = deviceAttrValue.getValueList();
                // The single value and the list are copied as stored and either may be null; a
                // null list then makes the multi-value flag false.
                deviceCustomAttributeOutDto.setValue(value);
                deviceCustomAttributeOutDto.setMultiValue(valueList);
                // Multi-value is true only for two or more entries: a one-element list keeps the
                // single-value display.
                deviceCustomAttributeOutDto.setIsMultiValue(!Utils.isEmpty(valueList) && valueList.size() > 1 ? true : false);

                // Enum translation runs last and touches only the single value; the multi-value
                // list keeps the raw values.
                transformAttributeValue(deviceCustomAttributeOutDto, attribute);
                rs.add(deviceCustomAttributeOutDto);
            }
        }


        return rs;
    }

    /**
     * Replaces the DTO's raw value with the display name of the first enum entry whose value
     * equals it exactly; with no enum list or no match the raw value stays. For example entries 1
     * named up and 2 named down turn a raw 2 into down.
     */
    private void transformAttributeValue(DeviceCustomAttributeOutDto attributeOutDto,
                                         BasicAttribute attribute) {
        List<OIDEnumValue> enumValues = attribute.getEnumValues();
        if (Utils.isEmpty(enumValues)) {
            return;
        }
        for (OIDEnumValue oidEnumValue : enumValues) {
            // Entries with an empty value are skipped before comparing, so they can never replace
            // anything.
            if (Utils.isEmpty(oidEnumValue.getValue())) {
                continue;
            }
            // The comparison is a case-sensitive equals against the current DTO value; a null DTO
            // value matches no entry.
            if (oidEnumValue.getValue().equals(attributeOutDto.getValue())) {
                attributeOutDto.setValue(oidEnumValue.getName());
                // Stops at the first match, so a later entry with the same value is never applied.
                break;
            }
        }

    }

    /**
     * Validates the device id, finds the probe serving the device's network, groups the device
     * under that probe id, and builds one add-real-time-monitor task per probe whose context is
     * the JSON of the grouped devices, with the CREATE status.
     */
    @Override
    public void openRealTimeMonitor(String deviceId) {

        /******************************* 参数校验 ****************************************/
        Locale locale = LocaleContextHolder.getLocale();

        // An empty id throws INVALID_VALUE with the localized common.id.empty text before any
        // database access.
        if (Utils.isEmpty(deviceId)) {
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.id.empty", null);
        }

        List<Task> tasks = Lists.newArrayList();


        // Groups devices by probe id; with one device the map holds at most one entry.
        Map<String, List<BasicDevice>> map = new HashMap<>();
        List<BasicDevice> list = new ArrayList<>();
        /********************* 查询设备信息 ********************************/
        Device device = deviceDBService.queryDeviceById(deviceId);
        // Stays null when the device is unknown or has no network, which leaves the map empty so
        // the loop builds no task.
        String probeId = null;
        if (device != null && !Utils.isEmpty(device.getNetworkId())) {
            /************************ 查询网络信息，获取代理服务器 *********************************/
            probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
        }
        // The device is added only when a probe was found, so the list never holds a null device.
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

            // The task is addressed to the probe id used as the map key.
            Task task = TaskUtils.buildTask("add-real-time-monitor", key);

            // The context is the BasicDevices wrapper serialized to JSON, listing every device
            // grouped under that probe.
            String strContext = Utils.obj2JsonStr(basicDevices);

            task.setContext(strContext);
            // New tasks are given the CREATE status value.
            task.setTaskStatus(TaskStatus.CREATE.getValue());
            tasks.add(task);
        }

    }
    
    /**
     * Runs ad hoc monitor expressions against a device through its network's probe and waits for
     * the reply. It builds a DeviceDataGet with credentials chosen by protocol and a
     * MonitorTemplate made only for this request, submits it as a device_data_get task, and polls
     * the task row until a result appears or about three minutes pass.
     */
    @Override
    public Result<DeviceDataReturn> testMonitorExpressions(MonitorExpressionListInDto input) throws Exception 
    {
    	// Visitors are checked against the configured access mode before any input is read.
    	Utils.checkVisitorCanAccess(getUserId(), this.systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String protocol = input.getProtocol();
        // Monitors and protocol are required for every protocol; the credential check that follows
        // depends on the protocol.
        if (null == input.getMonitors() || Utils.isEmpty(protocol)) {
            log.error("credit or monitors is null.--{}", DViewError.ErrorTag.INVALID_VALUE);
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // The credential slot filled depends on the protocol: SNMP needs the input credit, SSH and
        // Telnet copy the account fields into a new Credit, and any other protocol passes the
        // account credit unchanged.
        DeviceDataGet toolCommand = new DeviceDataGet();
        if("SNMP".equalsIgnoreCase(protocol))
        {
        	// SNMP without a credit is rejected with common.param.empty.
        	if (null == input.getCredit()) {
        		log.error("credit or monitors is null.--{}", DViewError.ErrorTag.INVALID_VALUE);
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
        	toolCommand.setCredit(input.getCredit());
        } else if("SSH".equalsIgnoreCase(protocol) || "Telnet".equalsIgnoreCase(protocol)) {
        	AccountCredit accountCredit = input.getAccountCredit();
        	// When no account is given the Credit stays empty, without even the protocol set, and
        	// the request still goes ahead.
        	Credit credit = new Credit();
        	if (accountCredit != null) {
        		credit.setUserName(accountCredit.getUserName());
        		credit.setPassword(accountCredit.getPassword());
        		credit.setPort(accountCredit.getPort());
        		credit.setProtocol(protocol);
        	}
        	toolCommand.setCredit(credit);
        	
        } else {
        	// Protocols other than SNMP, SSH and Telnet require an account credit, which is passed
        	// through as it is.
        	if (null == input.getAccountCredit()) {
        		log.error("credit or monitors is null.--{}", DViewError.ErrorTag.INVALID_VALUE);
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
        	toolCommand.setAccountCredit(input.getAccountCredit());
        }
        
        // The template built here is not stored; it carries just the protocol and the monitor item
        // to evaluate.
        toolCommand.setDeviceIp(input.getDeviceIp());
        MonitorTemplate monitor = new MonitorTemplate();
        monitor.setProtocol(input.getProtocol());
        monitor.setMonitorItem(input.getMonitors());
        toolCommand.setMonitor(monitor);

        // The network must exist and name a probe, since the task can be sent only to that probe.
        Network network = networkDBService.selectSimpleNetworkById(input.getNetworkId());
        if (network == null) {
            log.error("network is null:" + input.getNetworkId());
            message = messageSource.getMessage("network.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }

        // A network without a probe fails as a parameter check, not as missing data.
        if (network.getProbeId() == null) {
            log.error("probe id is null, network:" + input.getNetworkId());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        // Only isOnline is loaded; the request is refused only when the flag is explicitly false,
        // so an unknown status is let through.
        Probe probe = probeDBService.queryById(network.getProbeId(), new String[]{"isOnline"});
        if (probe.getIsOnline() != null && probe.getIsOnline() == false) {
            message = messageSource.getMessage("probe.offline", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "probe.offline", null);
        }

        // The task goes to exactly one probe, the network's own.
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());

        //生成任务
        Task task = webApiUtils.submitTask2CoreServerPro(toolCommand, null, "device_data_get", probeIds, null, null);
        log.debug("show oidExpressionValue start ");

        // 循环取结果 3秒间隔 最多 60次
        DeviceDataReturn toolCommandResult = null;
        // Polls up to 60 times, sleeping 3000 ms after each empty read, so the worst case waits 60
        // × 3 s = 180 s before reporting a timeout.
        int i = 0;
        toolCommandResult:
        while (i < 60) {
            // The task row is read again each round; if it has disappeared the request fails with
            // task.not.exist at once instead of waiting out the loop.
            Task taskDTOResult = taskDBService.queryTaskById(task.getTaskId());
            if (taskDTOResult == null) {
                log.error("task value is null.--{}", Utils.getLineInfo());
                message = messageSource.getMessage("task.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.not.exist", null);
            }
            // Any non-null result ends the wait, whatever the task status; it is parsed as a
            // DeviceDataReturn and the labelled break leaves the loop.
            if (taskDTOResult.getResult() != null) {
                toolCommandResult = (DeviceDataReturn) Utils.jsonStr2Obj(taskDTOResult.getResult(), DeviceDataReturn.class);
                break toolCommandResult;
            } else {
                // An interrupt during the wait becomes a SYSTEM_TIPS ServiceException with
                // common.thread.sleep.exception.
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    log.error("Thread sleep exception.--{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.thread.sleep.exception", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.thread.sleep.exception", null);
                }
            }
            i++;
        }
        // Still null after all rounds means the probe never answered in time, reported as
        // common.timeout.error.
        if (null == toolCommandResult) {
            log.error("Timeout error." + input.getNetworkId());
            message = messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }
        // Wrapped in a success Result; the probe's reply is passed on as parsed.
        return Utils.success(toolCommandResult);
    }
	
	/**
	 * Entry point for a device's chart data. It checks the request, loads the device and its
	 * monitor templates, subscribes the probe to live data for an open Current request, then calls
	 * the private overload with isTemplate false, so every enabled category is charted whether or
	 * not a template names it.
	 */
	@Override
	public List<Map<String, Object>> queryDeviceMonitorData(PerformanceInDto input) 
			throws Exception
	{
		// A missing device id or date type returns an empty list rather than an error.
		String deviceId = input.getDeviceId();
    	String dateType = input.getDateType();
    	String categoryType = input.getCategoryType();
    	List<Map<String, Object>> monitorValues = new ArrayList<>();
    	
    	if (Utils.isEmpty(deviceId) || Utils.isEmpty(dateType)) {
    		return monitorValues;
    	}

    	// The field list covers what is read later: networkId and extInfo for the live
    	// subscription, deviceCategoryId for the wireless-error filter, and sysName and ipAddr for
    	// the output maps.
    	Device device = this.deviceDBService.queryDeviceById(deviceId, new String[] {"deviceTemId",
    			"ipAddr", "sysName", "networkId", "deviceCategoryId", "extInfo"});
		// A device without a template has no monitors to chart.
		if (device == null || Utils.isEmpty(device.getDeviceTemId())) {
			return monitorValues;
		}
		
		String deviceTemplateId = device.getDeviceTemId();
		// Only monitorTemplateIds is needed from the template here.
		DeviceTemplate deviceTemplate = this.deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId, new String[] {"monitorTemplateIds"});
		if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
			return monitorValues;
		}
	
    	List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
    	// monitorItem is fetched because the fan check reads each template's SNMP OID list for a
    	// FanSpeed entry; description feeds each chart's monitorDescription.
    	List<MonitorTemplate> deviceMonitorTemplates = this.monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds, new String[] {"monitorCategoryId", "description", "monitorItem"});
    	// An empty template list still lets the overload chart categories straight from the
    	// monitor settings.
    	if (Utils.isEmpty(deviceMonitorTemplates)) {
    		deviceMonitorTemplates = new ArrayList<>();
    	}
    	
    	// Captured before the subscription task is created; the overload uses it as the upper
    	// bound of every data query.
    	Date endTime = new Date();
    	//请求探针实时获取监控数据
    	this.addRealTimeMonitorInfo2Probe(device, input);
    	
    	// With isTemplate false the templates only supply descriptions and the fan check, not the
    	// list of categories.
    	monitorValues = queryDeviceMonitorData(device, deviceMonitorTemplates,
                endTime, dateType, false, categoryType);
    	
    	return monitorValues;
	}
	
	/**
	 * Asks the device's probe to start sending live samples for one category, only for the Current
	 * range with the open flag set. The business id attached to the task is what the chart
	 * overload later rebuilds to find when live viewing started.
	 */
	private void addRealTimeMonitorInfo2Probe(Device device, PerformanceInDto input) throws Exception
	{
		// Any other date type, or a Current request with open false, sends nothing.
		if( !"Current".equalsIgnoreCase(input.getDateType()) || !input.isOpen()) {
			return;
		}
		
		// Only probeId is loaded; a network without a probe skips the subscription without an
		// error.
		Network network = this.networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("probeId"));
    	if (network != null && !Utils.isEmpty(network.getProbeId())) {
    		RealTimeMonitorInfo realTimeMonitorInfo = new RealTimeMonitorInfo();
    		// Defaults to the device itself; replaced below for access points managed by a
    		// controller.
    		realTimeMonitorInfo.setDeviceId(device.getId());
    		realTimeMonitorInfo.setCategoryType(input.getCategoryType());

    		DeviceExtInfo extInfo = device.getExtInfo();
    		// For an AP managed by a controller the subscription targets the controller id, and
    		// the two WLAN categories are renamed, e.g. WLANUtilizationBytes becomes
    		// ManagedAPWLANUtilizationBytes; other categories keep their name.
    		if(extInfo != null && extInfo.isAcManagedAp() && extInfo.getAcIdMngAp() != null) {
    			realTimeMonitorInfo.setDeviceId(extInfo.getAcIdMngAp());
    			if(input.getCategoryType() != null && input.getCategoryType().equals("WLANUtilizationBytes")) {
        			realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationBytes");
        		}
        		if(input.getCategoryType() != null && input.getCategoryType().equals("WLANUtilizationPackets")) {
        			realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationPackets");
        		}
    		}
    		
    		realTimeMonitorInfo.setMonitorType("Monitor");
    		realTimeMonitorInfo.setUserId(getUserId());
    		realTimeMonitorInfo.setTimestamp(new Date().getTime());
    		// Built from the device's own id and the category as requested, not the substituted
    		// ones, e.g. u1#dev1#Monitor#WLANUtilizationBytes; the overload rebuilds the same
    		// string to find this task, so both formats must stay identical.
    		String businessId = getUserId() + "#" + device.getId() + "#Monitor#" + input.getCategoryType();
    		// Sent to the network's single probe under the add-real-time-monitor type, the same
    		// type the overload searches by.
    		this.webApiUtils.submitTask2CoreServerPro(realTimeMonitorInfo, null, "add-real-time-monitor",
    				Lists.newArrayList(network.getProbeId()), businessId, null);
    	}
	}

	/**
	 * Builds one output map per charted category. It turns the date type into a start time and a
	 * close date, walks the device's general monitor settings filtering by category record,
	 * template, device category and fan capability, then fetches points with the matching
	 * matchMonitor method. isTemplate true restricts output to categories with a template in the
	 * given list; categoryType, when set, limits everything to that one category id.
	 */
	private List<Map<String, Object>> queryDeviceMonitorData(Device device, List<MonitorTemplate> monitorTemplates,
			Date endTime, String dateType, boolean isTemplate, String categoryType) 
					throws Exception
	{
    	Date startTime = null;
    	Date currentStartTime = null;
    	Date closeDate = null;
    	
    	List<Map<String, Object>> monitorValues = new ArrayList<>();
    	// A null end time falls back to now.
    	if (endTime == null) {
    		endTime = new Date();
    	}
		if ("Current".equalsIgnoreCase(dateType)) {
			// Same key format as addRealTimeMonitorInfo2Probe, so the last add-real-time-monitor
			// task for this user, device and category gives the moment live viewing began.
			String businessId = getUserId() + "#" + device.getId() + "#Monitor#" + categoryType;
			Task task = this.taskDBService.queryLastByTypeAndBusinessId("add-real-time-monitor", businessId);
			if (task != null && task.getCreateTime() != null) {
				currentStartTime = task.getCreateTime();
			} else {
				// Without a subscription task the live range starts at the current time.
				currentStartTime = new Date();
			}
			
			// The Current window reaches back at most 600,000 ms, 10 minutes, from the close date
			// returned by Utils.getCloseDate; an earlier subscription start is clamped to it.
			// Example: subscribed 25 minutes ago, the live range starts 10 minutes before the
			// close date.
			closeDate = Utils.getCloseDate(endTime, 1L);
			startTime = new Date(closeDate.getTime() - 600000L);
			if(currentStartTime.getTime() < startTime.getTime()) {
				currentStartTime = startTime;
			}
		} else if ("Hour".equalsIgnoreCase(dateType)) {
			// Hour range: 3,900,000 ms before the close date, which is 65 minutes.
			closeDate = Utils.getCloseDate(endTime, 5L);
			startTime = new Date(closeDate.getTime() - 3900000L);
		} else if ("Day".equalsIgnoreCase(dateType)) {
			// Day range: 93,600,000 ms before the close date, which is 26 hours.
			closeDate = Utils.getCloseDate(endTime, 120L);
			startTime = new Date(closeDate.getTime() - 93600000L);
		} else if ("Week".equalsIgnoreCase(dateType)) {
			// Week steps back 604,800 s from Utils.closeDate(), which is 7 × 86,400 s, seven days.
			closeDate = Utils.closeDate();
	        startTime = new Date(
	        		closeDate.toInstant()
	                 .plusSeconds(-604800L)
	                 .toEpochMilli()
	             ); 
		} else if ("Month".equalsIgnoreCase(dateType)) {
			// Month steps back 2,592,000 s, which is 30 days of 86,400 s.
			closeDate = Utils.closeDate();
	        startTime = new Date(
	        		closeDate.toInstant()
	                 .plusSeconds(-2592000L)
	                 .toEpochMilli()
	             ); 
		} else if ("Quarter".equalsIgnoreCase(dateType)) {
			// Quarter steps back 7,776,000 s, which is 90 days of 86,400 s.
			closeDate = Utils.closeDate();
	        startTime = new Date(
	        		closeDate.toInstant()
	                 .plusSeconds(-7776000L)
	                 .toEpochMilli()
	             ); 
		} else {
			// An unknown date type returns null rather than an empty list, and the public overload
			// hands that null back unchanged.
			return null;
		}
		
		// The reported window is the start time and the close date, while the queries below use
		// endTime as their upper bound, so the reported end and the last point can differ.
		long startTimeTimestamp = startTime.getTime();
    	long endTimeTimestamp = closeDate.getTime();
    	
    	String deviceId = device.getId();
    	// These collections index the templates that pass the category filter by category id; a
    	// second template of the same category replaces the first in both maps but is listed
    	// twice.
    	List<String> monitorCategoryIds = new ArrayList<>();
    	Map<String, String> monitorMap = new HashMap<>();
    	Map<String, MonitorTemplate> cateId2MonTemplate = new HashMap<>();
    	if (!Utils.isEmpty(monitorTemplates)) {
    		for (MonitorTemplate monitorTemplate : monitorTemplates) {
    			// categoryType is compared with equals, so it must match the stored category id
    			// exactly, case included.
    			if(!Utils.isEmpty(categoryType) && !categoryType.equals(monitorTemplate.getMonitorCategoryId())) {
    				continue;
    			}
    			
    			monitorMap.put(monitorTemplate.getMonitorCategoryId(), monitorTemplate.getDescription());
    			cateId2MonTemplate.put(monitorTemplate.getMonitorCategoryId(), monitorTemplate);
    			monitorCategoryIds.add(monitorTemplate.getMonitorCategoryId());
    		}
    	}
    	
    	// The settings record supplies the categories to chart and each one's interval; a device
    	// without settings yields an empty list.
    	DeviceMonitorSetting deviceMonitorSetting = this.deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[0]);
    	if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
    		return monitorValues;
    	}
    	List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
    	
    	// One batch lookup for all setting categories instead of a query per category.
    	Map<String, MonitorCategory> categoryId2Category = buildMonitorCategoryMap(generalMonitorSettings, categoryType);
    	// Output order follows the order of the stored settings, one map per surviving setting.
    	for (GeneralMonitorSetting monitorSetting : generalMonitorSettings) {
    		String monitorCategoryId = monitorSetting.getCategoryId();
    		// With a categoryType only the matching setting is processed.
    		if(!Utils.isEmpty(categoryType) && !categoryType.equals(monitorCategoryId)) {
    			continue;
			}
    		
    		MonitorCategory monitorCategory = categoryId2Category.get(monitorCategoryId);
    		// Skips categories that are unknown, not built in, or have no real unit (empty or a
    		// dash) unless they support data merge. Example: unit % passes; a dash passes only
    		// when isSupportDataMerge is true; a null flag counts as false.
    		if(monitorCategory == null 
    				|| monitorCategory.getIsBuiltIn() == null 
    				|| !monitorCategory.getIsBuiltIn()
    				|| ((Utils.isEmpty(monitorCategory.getValueUnit()) || "-".equalsIgnoreCase(monitorCategory.getValueUnit())) 
    						&& (monitorCategory.getIsSupportDataMerge() == null 
    						|| !monitorCategory.getIsSupportDataMerge())
    				   )
    				)
    		{
    		    continue;
            }
    		
    		// The managed-AP WLAN categories are never charted here, even when their settings
    		// exist.
    		if(MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategoryId)
    		    || MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
    		    continue;
            }
    		// Wireless error packets are hidden for devices whose category is Unified Switch or
    		// Wireless Controller.
    		if(("Unified Switch".equals(device.getDeviceCategoryId())
    				|| "Wireless Controller".equals(device.getDeviceCategoryId()))
    			&& MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
    			continue;
    		}
    		
    		// A fan category is kept only if its template's relational OIDs include a FanSpeed
    		// entry; when there is no template, monitor item or SNMP OID list, the check is
    		// skipped and the fan stays.
    		if(MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
    			List<String> itemNames = new ArrayList<String>();
    			MonitorTemplate mTem = cateId2MonTemplate.get(monitorCategoryId);
    			if(mTem != null 
    					&& mTem.getMonitorItem() != null
    					&& !Utils.isEmpty(mTem.getMonitorItem().getSnmpOidList())) {
    				// Names are gathered from the nested relational OID lists under each top-level
    				// OID, not from the top-level OIDs themselves.
    				for (MonitorTemplateOID oidTm : mTem.getMonitorItem().getSnmpOidList()) {
    					RelationalOids relaOids = oidTm.getRelationalOids();
    					if(relaOids != null && !Utils.isEmpty(relaOids.getSnmpOidList())) {
							List<MonitorTemplateOIDCopy> snmpOidList =  relaOids.getSnmpOidList();
							for (MonitorTemplateOIDCopy oidSub : snmpOidList) {
	    							itemNames.add(oidSub.getName());
								}
						}
					}
    				// The FanSpeed match is an exact, case-sensitive contains on the gathered
    				// names.
    				if(!itemNames.contains("FanSpeed")){
    					continue;
    				}
				}
    		}
			// With isTemplate true a category also needs a template in the filtered list, so
			// queryDeviceOnlyMonitorData gets only the category it picked.
			if(isTemplate) {
    			if(Utils.isEmpty(monitorCategoryIds) || !monitorCategoryIds.contains(monitorCategoryId)) {
    				continue;
    			}
    		}
			List<BaseMonitorOutDto> monitorList = null;
	    	if ("Current".equalsIgnoreCase(dateType)) {
	    		// Current reads the hourly tables from the clamped live start instead of the fixed
	    		// window start.
	    		monitorList = this.matchMonitorHour(deviceId, monitorCategoryId, currentStartTime, endTime);
	    	} else if ("Hour".equalsIgnoreCase(dateType)) {
    			monitorList = this.matchMonitorHour(deviceId, monitorCategoryId, startTime, endTime);
    		} else if("Day".equalsIgnoreCase(dateType)) {
    			monitorList = this.matchMonitorDay(deviceId, monitorCategoryId, startTime, endTime);
    		} else if("Week".equalsIgnoreCase(dateType)) {
        		monitorList = this.matchMonitorWeek(deviceId, monitorCategoryId, startTime, endTime);
        	} else if("Month".equalsIgnoreCase(dateType)) {
        		monitorList = this.matchMonitorMonth(deviceId, monitorCategoryId, startTime, endTime);
        	} else if("Quarter".equalsIgnoreCase(dateType)) {
        		monitorList = this.matchMonitorQuarter(deviceId, monitorCategoryId, startTime, endTime);
        	}
			
			// The category unit is the fallback; each returned point replaces it with its unitMax,
			// so the last non-null point decides, e.g. the chosen prefix followed by bps for a
			// byte series.
			String unit = monitorCategory.getValueUnit();
	    	for (BaseMonitorOutDto monitorValue : monitorList) {
	    		if(monitorValue == null) {
    				continue;
    			}
	    		unit = monitorValue.getUnitMax();
    		}
	    	
	    	// An empty unit, as from a category without one and no points, is shown as a dash.
	    	if (Utils.isEmpty(unit)) {
	    		unit = "-";
	    	}
	    	
	    	Map<String, Object> map = new HashMap<>();
	    	map.put("type", monitorCategory.getMonitorCategoryName());
	    	map.put("typeId", monitorCategory.getMonitorCategoryId());
	    	map.put("typeDescription", monitorCategory.getDescription());
	    	// The template's description wins; the category description is used when the template
	    	// has none.
	    	if (Utils.isEmpty(monitorMap.get(monitorCategoryId))) {
	    		map.put("monitorDescription", monitorCategory.getDescription());
	    	} else {
	    		map.put("monitorDescription", monitorMap.get(monitorCategoryId));
	    	}
	    	// The setting's interval is converted for the date type by Utils before it is shown.
	    	map.put("monitorInterval", Utils.transormMonitorInterval(monitorSetting.getInterval(), dateType));
	    	map.put("unit", unit);
	    	// Every map carries the same window bounds as epoch milliseconds, next to the device
	    	// identity fields.
	    	map.put("startTimeTimestamp", startTimeTimestamp);
	    	map.put("endTimeTimestamp", endTimeTimestamp);
	    	map.put("values", monitorList);
	    	map.put("deviceId", deviceId);
			map.put("sysName", device.getSysName());
	    	map.put("deviceIp", device.getIpAddr());
	    	
	    	monitorValues.add(map);
    	}
    	
    	return monitorValues;
	}

    /**
     * Loads the categories named by the settings in one query and indexes them by category id. Ids
     * are gathered in order without repeats; when categoryType matches a setting the scan stops
     * there, so ids met earlier are still included. Example: settings A, B, C with categoryType B
     * load A and B, and the caller skips A by its own filter.
     */
    private Map<String, MonitorCategory> buildMonitorCategoryMap(List<GeneralMonitorSetting> generalMonitorSettings,
                                                                 String categoryType) {
        List<String> monitorCategoryIdDBs = Lists.newArrayList();
        for (GeneralMonitorSetting monitorSetting : generalMonitorSettings) {
            String monitorCategoryId = monitorSetting.getCategoryId();
            // Settings without a category id are ignored.
            if (Utils.isEmpty(monitorCategoryId)) {
                continue;
            }

            // 当前只处理一种监控类型
            if (!Utils.isEmpty(categoryType) && categoryType.equals(monitorCategoryId)) {
                monitorCategoryIdDBs.add(monitorCategoryId);
                break;
            }

            if (!monitorCategoryIdDBs.contains(monitorCategoryId)) {
                monitorCategoryIdDBs.add(monitorCategoryId);
            }
        }

        // A null or empty result becomes an empty map, so every lookup returns null and the caller
        // skips those settings.
        List<MonitorCategory> monitorCategories = monitorCategoryDBService
                .queryMonitorCategorysByIds(monitorCategoryIdDBs);
        if (Utils.isEmpty(monitorCategories)) {
            monitorCategories = Lists.newArrayList();
        }

        Map<String, MonitorCategory> categoryId2Category = Maps.newHashMap();
        // Keyed by each category's own id; if the query returns two records with one id, the later
        // one wins.
        for (MonitorCategory monitorCategory : monitorCategories) {
            categoryId2Category.put(monitorCategory.getMonitorCategoryId(), monitorCategory);
        }

        return categoryId2Category;
    }

    /**
     * Runs a tool-detect get command for a destination IP on one probe, or on every probe when
     * networkId is all, then merges the returned values. One ToolCommand is shared by all tasks;
     * each task is submitted to its own probe, and the task rows are polled in rounds until all
     * have results or ten rounds pass.
     */
    @Override
    public Result<ToolCommand> commandTool(String deviceIp, String networkId, String networkName, Credit credit,
            String taskId, String type) throws Exception {

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        log.debug("Execute command(type:{})", type);
        Task task2DB = null;
        Network network = null;

        List<Task> task2DBList = Lists.newArrayList();
        List<String> returnValueList = Lists.newArrayList();

        // The same command object is serialized into every task, so each probe runs an identical
        // get with the given type, credit and destination IP.
        ToolCommand command2CoreServer = new ToolCommand();
        command2CoreServer.setCommandType(type); // 命令类型
        command2CoreServer.setInputCommand("get"); // 执行get命令
        command2CoreServer.setCredit(credit); // 设置credit
        command2CoreServer.setDstIp(deviceIp);

        // networkId is compared with equals, so it must not be null; all fans out to every known
        // probe.
        if (networkId.equals("all")) {
            List<Probe> queryProbes = probeDBService.queryAll();
            if (Utils.isEmpty(queryProbes)) {
                queryProbes = Lists.newArrayList();
            }
            // One tool-detect task is built per probe, using that probe's id.
            for (Probe probe : queryProbes) {
                task2DB = TaskUtils.buildTask("tool-detect", probe.getProbeId());
                task2DBList.add(task2DB);
            }
            // After the loop only the most recently built task has its probe id set here, to a
            // fixed constant id; the others keep what buildTask gave them.
            task2DB.setProbeId("00000000-0000-0000-0000-000000000000");
        }

        if (!networkId.equals("all")) {
            // A named network must exist and have a probe id, otherwise the call fails before
            // anything is sent.
            Network rs = networkDBService.selectSimpleNetworkById(networkId);
            if (rs != null) {
                network = rs;
            } else {
                log.error("network is null:" + networkId);
                message = messageSource.getMessage("network.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
            }

            if (network.getProbeId() == null) {
                log.error("probe id is null, network:" + networkId);
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null);
            }

            // The probe id is set explicitly so the submission loop below addresses the network's
            // probe.
            task2DB = TaskUtils.buildTask("tool-detect", network.getProbeId());
            task2DB.setProbeId(network.getProbeId());
            task2DBList.add(task2DB);

        }

        // 向Probe下发任务
        for (Task taskToCoreServer : task2DBList) {
            List<String> probeIds = Lists.newArrayList();
            probeIds.add(taskToCoreServer.getProbeId());
            webApiUtils.submitTask2CoreServerPro(command2CoreServer, taskToCoreServer.getTaskId(),
                    "tool-detect", probeIds, null, null);
        }

        // 最多10次，每次间隔6秒，如果没有返回值，则认为执行失败
        ToolCommand command4CoreServerResult = null;
        // Up to ten rounds with a 6000 ms sleep after each unfinished round: about 60 s at most
        // before giving up.
        for (int i = 0; i < 10; i++) {
            // Set false by any task still without a result; the loop ends early only when every
            // task has answered.
            boolean isEnd = true;

            // Rebuilt each round from all finished tasks, so values from one task are never
            // counted twice across rounds.
            List<String> returnValueListTemp = Lists.newArrayList();
            for (Task task2Db : task2DBList) {
                // A vanished task row aborts with task.not.exist.
                Task taskDTOResult = taskDBService.queryTaskById(task2Db.getTaskId());
                if (taskDTOResult == null) {
                    log.error("task value is null.-- {}", Utils.getLineInfo());
                    message = messageSource.getMessage("task.not.exist", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.not.exist", null);
                }
                Task taskResult = taskDTOResult;

                try {
                    if (taskResult.getResult() != null) {
                        // The last parsed result becomes the response object, while values from
                        // every finished task are merged separately into the list.
                        command4CoreServerResult = (ToolCommand) Utils.jsonStr2Obj(taskResult.getResult(),
                                ToolCommand.class);
                        // The task status is copied in here but replaced with SUCCESS before
                        // returning.
                        command4CoreServerResult.setExecutionStatus(taskResult.getTaskStatus());
                        if (!Utils.isEmpty(command4CoreServerResult.getReturnOidValueList())) {
                            returnValueListTemp.addAll(command4CoreServerResult.getReturnOidValueList());
                        }
                    } else {
                        // 只要一个节点没有返回，认为本次没有执行完毕
                        isEnd = false;
                    }
                } catch (Exception e) {
                    // Any failure inside the parse step, such as a malformed result, is reported
                    // as common.serialize.failed.
                    message = messageSource.getMessage("common.serialize.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.serialize.failed",
                            null);
                }
            }
            // After a timeout the list still holds the last round, so values from the probes that
            // did answer are kept.
            returnValueList = returnValueListTemp;
            // 当所有探针节点都返回了值，结束循环
            if (isEnd) {
                break;
            }
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                log.error(e.getMessage());
                message = messageSource.getMessage("common.thread.sleep.exception", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,
                        "common.thread.sleep.exception", null);
            }
        }

        // No probe returned anything in time, so the command is reported as failed.
        if (command4CoreServerResult == null) {
            log.error("Command execution failed");
            message = messageSource.getMessage("common.command.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.command.failed", null);
        }

        List<String> returnValueDTOs = Lists.newArrayList();
        // Answers that carry no values are treated as a failed command as well.
        if (Utils.isEmpty(returnValueList)) {
            message = messageSource.getMessage("common.command.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.command.failed", null);
        }

        // Each value gets a leading dot, e.g. 1.2.3 becomes .1.2.3, while values that already
        // start with one are kept.
        for (String value : returnValueList) {
            if (!value.startsWith(".")) {
                returnValueDTOs.add("." + value);
            } else {
                returnValueDTOs.add(value);
            }
        }
        // Normalizing first makes 1.2.3 and .1.2.3 identical strings by the time they reach
        // removeDuplications.
        returnValueDTOs = StringUtils.removeDuplications(returnValueDTOs);
        command4CoreServerResult.setReturnOidValueList(returnValueDTOs);
        // Reported as SUCCESS once any values exist, whatever the individual task statuses were.
        command4CoreServerResult.setExecutionStatus(TaskStatus.SUCCESS.getValue());
        return Utils.success(command4CoreServerResult);
    }

    /**
     * Returns a summary that carries only the device's custom attributes; an unknown device yields
     * an empty DTO instead of an error.
     */
    @Override
    public DeviceSummaryInfoOutDto showDeviceSummaryInfo(String deviceId) throws Exception {

        DeviceSummaryInfoOutDto deviceDetail = new DeviceSummaryInfoOutDto();

        Device device = deviceDBService.queryDeviceById(deviceId);
        if (device == null) {
            return deviceDetail;
        }
        // 设备自定义属性+自定义属性的值
        List<DeviceCustomAttributeOutDto> customAttributes = showDeviceCustomAttrs(deviceId);
        // The attribute list comes from showDeviceCustomAttrs, which loads the device again by the
        // same id.
        deviceDetail.setCustomAttributes(customAttributes);

        return deviceDetail;
    }

    /**
     * Builds 96 quarter-hour availability slots for the 24 hours ending at the rounded end time,
     * then marks each slot from the day-level ping rows that fall into it. Slots start as not
     * available with zero response time; a ping row makes its slot available, or unstable (2) when
     * only some pings answered.
     */
    @Override
    public List<DeviceStateStatisticsOutDto> statisticsDeviceState(String deviceId, Long startTimestamp,
            Long endTimestamp) {
        List<DeviceStateStatisticsOutDto> rs = new ArrayList<DeviceStateStatisticsOutDto>();
        DeviceStateStatisticsOutDto outDto = null;
        // Current time in ms, used only when no end is given.
        Long date = new Date().getTime();

        if (endTimestamp == null) {
            // Rounded down to a multiple of 900,000 ms (15 minutes) of epoch time, e.g. 10:37:12
            // becomes 10:30:00.
            endTimestamp = date / (15 * 60 * 1000) * (1000 * 15 * 60);// 取整的15分钟
        } else {
            // A given end is rounded down the same way, so 10:44:59 also becomes 10:30:00.
            endTimestamp = endTimestamp / (15 * 60 * 1000) * (1000 * 15 * 60);// 取整的15分钟
        }

        if (startTimestamp == null) {
            // A missing start defaults to 86,400,000 ms, 24 hours, before the end.
            startTimestamp = endTimestamp - (1000 * 60 * 60 * 24);// 向前推一天
        } else {
            // A given start is rounded down too; it only bounds the ping query, since the slots
            // always cover the 24 hours before the end.
            startTimestamp = startTimestamp / (15 * 60 * 1000) * (1000 * 15 * 60);// 取整的15分钟
        }

        Date startDate = new Date(startTimestamp);
        // 10,000 ms are added so a ping stamped exactly at the rounded end still falls inside the
        // query range.
        Date endDate = new Date(endTimestamp + 10000);// 多取10秒，包含最后一个数据

        // Slot i, from 1 to 96, is stamped end − 24 h + i × 15 min, so list index 0 is 23 h 45 min
        // before the end and index 95 is the end itself.
        for (int i = 1; i <= 96; i++) { // 结束时间前一天内的96个15分钟点
            outDto = new DeviceStateStatisticsOutDto();
            outDto.setNotAvailable(1);
            outDto.setAvailable(0);
            outDto.setDeviceId(deviceId);
            outDto.setResponseTime(0L);
            outDto.setDateTimestamp(endTimestamp - (1000 * 60 * 60 * 24) + (900000 * i));// 时间戳
            rs.add(outDto);
        }

        // Rows from the start through end + 10 s, the same range the validity check below repeats.
        List<PingDay> pingList = devicePingStatusOneDayDBService.queryResponseTimeByDevice(deviceId, startDate, endDate);

        // No ping rows leaves all 96 slots as not available.
        if (Utils.isEmpty(pingList)) {
            return rs;
        }

        // SimpleDateFormat uses the JVM default time zone, so slot matching works on local clock
        // fields.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        SimpleDateFormat mdf = new SimpleDateFormat("mm");
        SimpleDateFormat dmf = new SimpleDateFormat("dd");

        // Hour, minute and day of month of the padded end; the 10 s padding never changes the
        // minute because the end sits on a quarter hour.
        Integer outHour = Integer.parseInt(sdf.format(endDate));
        Integer outMin = Integer.parseInt(mdf.format(endDate));
        Integer outDay = Integer.parseInt(dmf.format(endDate));

        Integer hour = null;
        Integer day = null;
        Integer indexHour = null;
        Integer min = null;
        Integer indexMin = null;
        Integer startIndex = null;

        // Rows are placed by clock fields rather than by subtracting timestamps. The validity
        // check keeps rows up to the end's hour and minute on the end's day, or after the end's
        // minute in its hour or in any later hour on another day. All these Integer values stay
        // below 128, so == compares them by value through the Integer cache.
        for (PingDay ping : pingList) {
            Date createTime = ping.getCreateTime();
            day = Integer.parseInt(dmf.format(createTime));
            hour = Integer.parseInt(sdf.format(createTime));
            min = Integer.parseInt(mdf.format(createTime));
            // 确保所取数据有效
            if (createTime.getTime() >= startDate.getTime() && createTime.getTime() <= endDate.getTime()
                    && !(day == outDay && hour == outHour && min > outMin) && !(day == outDay && hour > outHour)
                    && !(!(day == outDay) && hour == outHour && min <= outMin) && !(!(day == outDay) && hour < outHour)) {

                // Hour offset into the window: a row in the end's hour on another day is offset 0,
                // the same hour on the end's day is offset 24, and other hours are (hour −
                // endHour) modulo 24, e.g. 09:xx with the end at 10:30 gives 23.
                if (!(day == outDay) && hour == outHour) {
                    indexHour = 0;
                } else if (day == outDay && hour == outHour) {
                    indexHour = 24;
                }

                else {
                    indexHour = hour - outHour < 0 ? (hour + 24 - outHour) : hour - outHour;
                }
                // Whole quarter hours from the end's minute, truncated toward zero: (45 − 30) / 15
                // = 1 and (20 − 30) / 15 = 0.
                indexMin = (min - outMin) / 15;

                // These adjustments map each row to the slot at or after it. With the end at 10:30
                // on the same day: 09:45 gives 23 × 4 + 1 − 1 = 92 (the 09:45 slot), 09:50 keeps
                // 93 (10:00), 09:20 gives 23 × 4 + 0 − 1 = 91 (09:30), and 10:30 gives 24 × 4 − 1
                // = 95 (the end slot).
                if (indexHour == 0 && min % 15 == 0) {
                    // A row on another day in the end's hour that sits on a quarter hour, e.g.
                    // 10:45 the day before an end of 10:30, lands at index 0, the first slot.
                    indexMin -= 1;
                } else if ((min - outMin) > 0 && min % 15 != 0) { // 此时不减1
                    // Rows after the end's minute that are off a quarter hour keep the truncated
                    // count, which already points at the next boundary.
                    ;
                } else {
                    indexMin -= 1;
                }
                // Four slots per hour offset plus the quarter-hour count gives the list index.
                startIndex = indexHour * 4 + indexMin;
                // Rows mapping past index 95 are dropped instead of growing the list.
                if (rs.size() > startIndex) { // 防止下标越界
                    outDto = rs.get(startIndex);
                    // A ping row turns its slot from not available into available.
                    outDto.setNotAvailable(0);
                    outDto.setAvailable(1);
                    // The slot shows the row's minimum response time.
                    outDto.setResponseTime(ping.getResponseTimeMin());

                    // Availability 2 marks an unstable slot: at least one ping answered but not
                    // every ping did, e.g. 3 online out of 4 sent.
                    if (ping.getOnlineCount() != null
                            && ping.getOnlineCount() > 0 && ping.getPingCount() != null
                            && ping.getPingCount() != ping.getOnlineCount()) {
                        outDto.setAvailable(2);// 不稳定
                    }

                    // When no ping answered the response time is reset to 0 while the slot stays
                    // marked available.
                    if (ping.getOnlineCount() != null && ping.getOnlineCount() == 0) {
                        outDto.setResponseTime(0L);
                    }
                    // The DTO is changed in place; a later row mapping to the same slot overwrites
                    // it, so the last matching row wins.
                    rs.set(startIndex, outDto);
                }
            }
        }

        return rs;
    }

    /**
     * Routes a chart request to the matcher for Hour, Day, Week, Month or Quarter by
     * case-insensitive time type; any other value, including Current, returns an empty list.
     */
    @Override
    public List<BaseMonitorOutDto> matchMonitor(String deviceId, String timeType, String monitorCategory,
            Date startTime, Date endTime) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
        if ("Hour".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorHour(deviceId, monitorCategory, startTime, endTime);
        } else if ("Day".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorDay(deviceId, monitorCategory, startTime, endTime);
        } else if ("Week".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorWeek(deviceId, monitorCategory, startTime, endTime);
        } else if ("Month".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorMonth(deviceId, monitorCategory, startTime, endTime);
        } else if ("Quarter".equalsIgnoreCase(timeType)) {
            outList = this.matchMonitorQuarter(deviceId, monitorCategory, startTime, endTime);
        }
        return outList;

    }

    /**
     * Turns raw hourly rows of one category into chart points with display names and units; an
     * unknown category yields an empty list. Hourly points carry raw values rather than averages,
     * and no gap entries are inserted, unlike the longer ranges.
     */
    public List<BaseMonitorOutDto> matchMonitorHour(String deviceId, String monitorCategory, Date startTime, Date endTime) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<>();
        BaseMonitorOutDto out = null;
        // Distinct unit keys, gathered only to tell whether series names need a unit suffix.
        List<Object> unitIds = new ArrayList<>();

        // Get MultiUnit display or not
        boolean hasMulti = false;

        // cpu monitor
        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
            // CPU rows for the window; monitorMgr decides whether several unit and CPU pairs are
            // present.
            List<CPUUtiliHour> cpuList = cpuMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(cpuList)) {
                hasMulti = monitorMgr.checkCpuHourMulti(cpuList);
                for (CPUUtiliHour cpu : cpuList) {
                    out = new BaseMonitorOutDto();
                    // With several CPUs each series is named by unit and CPU id, e.g. unit 1 CPU 2
                    // gives CPU1-2; otherwise every row shares the name CPU.
                    out.setName(hasMulti ? "CPU" + cpu.getUnitId() + "-" + cpu.getCpuId() : "CPU");
                    out.setTime(cpu.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    // A row without a value still becomes a point, carrying only name, time and
                    // unit.
                    if (cpu.getValue() != null) {
                        out.setValue(cpu.getValue().doubleValue());
                        out.setValueMax(cpu.getValue().doubleValue());
                    }
                    outList.add(out);
                }
            }
        }
        // memory monitor
        else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
            // Memory rows come from the grouped query, the same kind the other hourly and longer
            // memory paths use.
            List<MemoryUtiliHour> memoryList = memoryMonitorService.queryGroupMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(memoryList)) {
                for (MemoryUtiliHour memory : memoryList) {
                    if(!unitIds.contains(memory.getUnitId())) {
                        unitIds.add(Long.valueOf(memory.getUnitId()));
                    }
                    // Scanning stops once a second unit is seen; that is enough to switch every
                    // name to the per-unit form.
                    if(unitIds.size() > 1) break;
                }
                for (MemoryUtiliHour memory : memoryList) {
                    out = new BaseMonitorOutDto();
                    // One unit gives the plain name Memory; two or more give Memory plus the unit
                    // id, e.g. Memory2.
                    out.setName(unitIds.size() > 1 ? "Memory"+memory.getUnitId() : "Memory");
                    out.setTime(memory.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (memory.getValue() != null) {
                        out.setValue(memory.getValue().doubleValue());
                        out.setValueMax(memory.getValue().doubleValue());
                    }
                    outList.add(out);
                }
            }
        }
        // fan monitor
        else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) {
            List<FanHour> fanList = fanMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(fanList)) {
                // Records whether any row carried a speed; rows without one still add empty points
                // until the check below.
                boolean isShow = false;
                for (FanHour fan : fanList) {
                    out = new BaseMonitorOutDto();
                    // Fans are always named by unit and fan id, e.g. Fan1-3, even when there is
                    // only one fan.
                    out.setName("Fan" + fan.getUnitId() + "-" + fan.getFanId());
                    out.setTime(fan.getCreateTime().getTime());
                    out.setUnit("rpm");
                    out.setUnitMax("rpm");
                    if (fan.getSpeed() != null) {
                        out.setValue(fan.getSpeed().doubleValue());
                        out.setValueMax(fan.getSpeed().doubleValue());
                        isShow = true;
                    }
                    outList.add(out);
                }
                // If no row carried a speed the collected points are discarded and the fan
                // category returns nothing.
                if (!isShow) {
                    outList = new ArrayList<>();
                }
            }
        }
        // flash monitor
        else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
            List<FlashUtiliHour> flashList = flashMonitorService.queryGroupMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(flashList)) {
                for (FlashUtiliHour flash : flashList) {
                    out = new BaseMonitorOutDto();
                    // Flash series are named by unit even when only one unit exists, e.g. Flash1.
                    out.setName("Flash" + flash.getUnitId());
                    out.setTime(flash.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (flash.getValue() != null) {
                        out.setValue(flash.getValue().doubleValue());
                        out.setValueMax(flash.getValue().doubleValue());
                    }
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) {
            List<TemperatureHour> temperatureList = temperatureMonitorService.queryGroupMonitorHour(deviceId, startTime,
                    endTime);
            if (!Utils.isEmpty(temperatureList)) {
                for (TemperatureHour temperature : temperatureList) {
                    // Unit and sensor ids are joined as the distinctness key, e.g. 1-2.
                    String temperatureunitId = temperature.getUnitId()+"-"+temperature.getTemperatureId();
                    if(!unitIds.contains(temperatureunitId)) {
                        unitIds.add(temperatureunitId);
                    }
                    if(unitIds.size() > 1) break;
                }
                for (TemperatureHour temperature : temperatureList) {
                    // Rows without a current reading are skipped entirely instead of becoming
                    // empty points.
                    if(temperature.getCurrentValue() == null){
                        continue;
                    }
                    out = new BaseMonitorOutDto();
                    // Named by unit and sensor, e.g. Unit1-TEMP2, so each sensor is its own
                    // series.
                    out.setName("Unit"+temperature.getUnitId()+"-TEMP"+temperature.getTemperatureId());
                    out.setTime(temperature.getCreateTime().getTime());
                    out.setUnit("℃");
                    out.setUnitMax("℃");
                    if (temperature.getCurrentValue() != null) {
                        out.setValue(temperature.getCurrentValue().doubleValue());
                        out.setValueMax(temperature.getCurrentValue().doubleValue());
                    }
                    outList.add(out);
                }

            }
        }
        else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessErrorPacketsHour> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessErrorPacketsList)) {
                // First pass: every non-null Rx and Tx value is listed under one key so a single
                // unit prefix is chosen for both directions.
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(WirelessErrorPacketsHour wirelessErrorPackets : wirelessErrorPacketsList){
                    if(wirelessErrorPackets.getRxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(wirelessErrorPackets.getTxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                // getMonitorMaxUnit returns the chosen prefix per key; a missing entry is treated
                // as an empty prefix below.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WirelessErrorPacketsHour wirelessErrorPackets : wirelessErrorPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    // The same prefix is reused for the Tx point of this row, so Rx and Tx read on
                    // one scale.
                    String unit = maxUnitMap.get("ErrorPackets") == null ? "" : maxUnitMap.get("ErrorPackets");
                    if (wirelessErrorPackets.getRxSpeed() != null) {
                        // upgradeUnit expresses the value in that prefix with 2 decimals and
                        // returns the converted value, its max and the unit text, to which pps is
                        // appended.
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeed().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    // A row without an Rx value adds no points at all: continue also skips the Tx
                    // point of that row.
                    if(out.getValue() == null) {
                        continue;
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    if (wirelessErrorPackets.getTxSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeed().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)) {
            // Byte-rate rows; the points below multiply each speed by 8 so they can be labelled in
            // bps.
            List<WLANUtiliBytesHour> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationBytesList)) {
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(WLANUtiliBytesHour wLANUtilizationBytes : wLANUtilizationBytesList){
                    if(wLANUtilizationBytes.getRxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(wLANUtilizationBytes.getTxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WLANUtiliBytesHour wLANUtilizationBytes : wLANUtilizationBytesList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    if (wLANUtilizationBytes.getRxSpeed() != null) {
                        // A 1,500 byte-per-second Rx speed is passed on as 12,000 before unit
                        // scaling.
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeed().doubleValue()*8, 2, unit);
                        out.setUnit(rx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    // Unlike the error-packet branch, a missing Rx still adds an Rx point with no
                    // value, followed by the Tx point.
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    if (wLANUtilizationBytes.getTxSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeed().doubleValue()*8, 2, unit);
                        out.setUnit(tx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            // Packet rates are handled like byte rates but without the factor 8, and labelled pps.
            List<WLANUtiliPacketsHour> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationPacketsList)) {
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(WLANUtiliPacketsHour wLANUtilizationPackets : wLANUtilizationPacketsList){
                    if(wLANUtilizationPackets.getRxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(wLANUtilizationPackets.getTxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WLANUtiliPacketsHour wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Packets") == null ? "" : maxUnitMap.get("Packets");
                    if (wLANUtilizationPackets.getRxSpeed() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeed().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    if (wLANUtilizationPackets.getTxSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeed().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) {
            // Response-time rows map one to one; value and max are both the raw response time in
            // ms.
            List<PingHour> pingList = pingMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(pingList)) {
                for (PingHour response : pingList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Response Time");
                    out.setTime(response.getCreateTime().getTime());
                    out.setUnit("ms");
                    out.setValue(response.getResponseTime());
                    out.setUnitMax("ms");
                    out.setValueMax(response.getResponseTime());
                    outList.add(out);
                }
            }
        }
        // WirelessAccessPoints monitor
        else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) {
            // Each access-point row fans out into four series, Managed, Rogue, Standalone and
            // Total AP, each count converted to a double or left null.
            List<WirelessAccessPointsHour> wirelessList = wirelessAccessPointsMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessAccessPointsHour wireless : wirelessList) {

                    out = new BaseMonitorOutDto();
                    out.setName("Managed AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getManagedAccessPointsCount() == null ? null : wireless.getManagedAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getManagedAccessPointsCount() == null ? null : wireless.getManagedAccessPointsCount().doubleValue());
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Rogue AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getRogueAccessPointsCount() == null ? null : wireless.getRogueAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getRogueAccessPointsCount() == null ? null : wireless.getRogueAccessPointsCount().doubleValue());
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Standalone AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getStandaloneAccessPointsCount() == null ? null : wireless.getStandaloneAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getStandaloneAccessPointsCount() == null ? null : wireless.getStandaloneAccessPointsCount().doubleValue());
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Total AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getTotalAccessPointsCount() == null ? null : wireless.getTotalAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getTotalAccessPointsCount() == null ? null : wireless.getTotalAccessPointsCount().doubleValue());
                    outList.add(out);
                }

            }
        }
        // Authenticated Clients Info monitor
        else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
            // One series of authenticated client counts; a null count still adds a point with no
            // value.
            List<WirelessClientHour> wirelessList = wirelessClientMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessClientHour wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getAuthenticatedClientsCount() == null ? null : wireless.getAuthenticatedClientsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCount() == null ? null : wireless.getAuthenticatedClientsCount().doubleValue());
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
            // PoE power is read straight from the hourly power table rather than through a monitor
            // service.
            List<DevicePoEPowerHour> powerHours = devicePoEPowerHourDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            if (!Utils.isEmpty(powerHours)) {
                // The #.## pattern keeps at most two decimals, e.g. 1234.567 mW becomes 1234.57
                // after parseDouble.
                DecimalFormat df = new DecimalFormat("#.##");
                for (DevicePoEPowerHour poe : powerHours){
                    out = new BaseMonitorOutDto();
                    out.setName("Device Power");
                    out.setTime(poe.getCreateTime().getTime());
                    out.setUnit("mW");
                    if(poe.getPower() != null) {
                        Double power = Double.parseDouble(df.format(poe.getPower()));
                        out.setValue(power);
                        out.setValueMax(power);
                    }
                    out.setUnitMax("mW");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) {
            // SIM traffic uses one prefix for download and upload; both points are labelled in
            // bps.
            List<SIMTrafficHour> simTrafficList = simTrafficMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(simTrafficList)) {
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(SIMTrafficHour simTraffic : simTrafficList){
                    if(simTraffic.getStatSIMTotalDLSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(simTraffic.getStatSIMTotalULSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (SIMTrafficHour simTraffic : simTrafficList) {
                    out = new BaseMonitorOutDto();
                    // Named by the SIM use status, e.g. status 1 gives SIM1-DL and SIM1-UL.
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-DL");
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalDLSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeed().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalULSpeed() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeed().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                }
            }
        }
        return outList;
    }
    
    /**
     * Builds day-range chart points from per-row averages. Before each point it asks
     * SupplementaryDataUtils, with the DAY constant for the category, whether a gap entry is
     * needed relative to a previous point, and inserts any returned entry first. Per-unit
     * categories keep a previous point per series name; the others share one chain in oldData.
     */
    public List<BaseMonitorOutDto> matchMonitorDay(String deviceId, String monitorCategory, Date startTime,
            Date endTime) throws Exception
    {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
        // Distinct memory unit ids; two are enough to switch to per-unit names.
        List<Long> unitIds = new ArrayList<Long>();
        BaseMonitorOutDto out = null;
        // Previous point for the categories that use a single comparison chain instead of one per
        // series name.
        BaseMonitorOutDto oldData = null;
        BaseMonitorOutDto supplementaryData = null;
        boolean hasMulti=false;//是否有多个unit-cpu
        
        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<CPUUtiliDay> cpuList = cpuMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(cpuList))
            {
            	// Each CPU series keeps its own previous point, so a gap in one CPU never triggers
            	// an entry for another.
            	Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
            	//检查是否有多个cpu
            	hasMulti = monitorMgr.checkCpuDayMulti(cpuList);
                // Names follow monitorMgr's day check: unit and CPU id when several exist, plain
                // CPU otherwise.
                for (CPUUtiliDay cpu : cpuList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName(hasMulti?"CPU"+cpu.getUnitId()+"-"+cpu.getCpuId():"CPU");
                    out.setTime(cpu.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (cpu.getAvgValue() != null)
                    {
                        // Value and max are the same formatted average with 2 as the digit
                        // argument, since day rows are plotted as one line.
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(cpu.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(cpu.getAvgValue(), 2));
                    }
                    // The comparison base is the previous point with the same name; the first
                    // point of each series has none.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out,
                    		name2OldData.get(out.getName()), SupplementaryDataUtils.DAY_2100000);
                    // A returned gap entry is added before the current point.
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    // Stored after the gap check so the next row of this series compares against
                    // this point.
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<PingDay> pingList = pingMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(pingList))
            {
                // Ping points share one chain through oldData, as there is only one response-time
                // series.
                for (PingDay response : pingList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Response Time");
                    out.setTime(response.getCreateTime().getTime());
                    out.setUnit("ms");
                    // A missing average gives a point with a null value rather than skipping the
                    // row.
                    out.setValue(null == response.getResponseTimeAvg() ? null : response.getResponseTimeAvg()
                            .doubleValue());
                    out.setUnitMax("ms");
                    out.setValueMax(null == response.getResponseTimeAvg() ? null : response.getResponseTimeAvg()
                            .doubleValue());
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    outList.add(out);
                    // Set after adding, so the next row's gap check sees this point.
                    oldData = out;
                }
            }
        }
        else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<MemoryUtiliDay> memoryList = memoryMonitorService.queryGroupMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(memoryList))
            {
            	//检查是否有多个unit
            	for(MemoryUtiliDay memory: memoryList){
            		// Both contains and add box the id to Long, so the distinct check compares
            		// like with like.
            		if(!unitIds.contains(Long.valueOf(memory.getUnitId()))){
            			unitIds.add(Long.valueOf(memory.getUnitId()));
            		}
            		if(unitIds.size()>1){
            			break;
            		}
                }

                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (MemoryUtiliDay memory : memoryList)
                {
                    out = new BaseMonitorOutDto();
                    // The name switches to Memory plus unit once two units were found, e.g.
                    // Memory3.
                    out.setName(unitIds.size()>1?"Memory"+memory.getUnitId():"Memory");
                    out.setTime(memory.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (memory.getAvgValue() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(memory.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(memory.getAvgValue(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }

                    // Memory keeps one previous point per name, like CPU.
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<FanDay> fanList = fanMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(fanList))
            {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (FanDay fan : fanList)
                {
                    out = new BaseMonitorOutDto();
                    // Fan day points use the unit and fan id name and the formatted average speed
                    // in rpm.
                    out.setName("Fan" + fan.getUnitId() + "-" + fan.getFanId());
                    out.setTime(fan.getCreateTime().getTime());
                    out.setUnit("rpm");
                    out.setUnitMax("rpm");
                    if (fan.getAvgSpeed() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(fan.getAvgSpeed(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(fan.getAvgSpeed(), 2));
                    }
                    // Each fan name has its own comparison base in name2OldData.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<FlashUtiliDay> flashList = flashMonitorService.queryGroupMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(flashList))
            {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (FlashUtiliDay flash : flashList)
                {
                    out = new BaseMonitorOutDto();
                    // Flash day points are named per unit and use the formatted average
                    // utilization.
                    out.setName("Flash" + flash.getUnitId());
                    out.setTime(flash.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (flash.getAvgValue() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(flash.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(flash.getAvgValue(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<TemperatureDay> temperatureList = temperatureMonitorService.queryGroupMonitorDay(deviceId,
                    startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(temperatureList))
            {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (TemperatureDay temperature : temperatureList)
                {
                    // Temperature rows without an average are dropped before any gap check, so
                    // they never become a comparison base.
                    if (temperature.getAvgValue() == null)
                    {
                        continue;
                    }
                    
                    out = new BaseMonitorOutDto();
                    // Unit and sensor id name the series, e.g. Unit2-TEMP1, and key its previous
                    // point.
                    out.setName("Unit" + temperature.getUnitId() + "-TEMP" + temperature.getTemperatureId());
                    out.setTime(temperature.getCreateTime().getTime());
                    out.setUnit("℃");
                    out.setUnitMax("℃");
                    if (temperature.getAvgValue() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(temperature.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(temperature.getAvgValue(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WirelessErrorPacketsDay> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wirelessErrorPacketsList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                for(WirelessErrorPacketsDay wirelessErrorPackets:wirelessErrorPacketsList){
                    // Day rows carry averages, so the unit prefix is chosen from average Rx and Tx
                    // speeds.
                    if(null!=wirelessErrorPackets.getRxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if(null!=wirelessErrorPackets.getTxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                
                // 组装以天为单位的返回数据
                for (WirelessErrorPacketsDay wirelessErrorPackets : wirelessErrorPacketsList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    // A missing prefix becomes an empty string, leaving plain pps.
                    String unit=maxUnitMap.get("ErrorPackets")==null?"":maxUnitMap.get("ErrorPackets");
                    if(null!=wirelessErrorPackets.getRxSpeedAvg()){
                    	//向上取整单位-value是保留两位
                        Map<String, Object> rx= MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");

                    // Rx and Tx both compare against oldData, which is updated only after the Tx
                    // point, so it holds the previous row's Tx point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // Unlike the hourly branch, a missing Rx average still adds an Rx point with
                    // no value.
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());

                    if(null!=wirelessErrorPackets.getTxSpeedAvg()){
                        Map<String, Object> tx= MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // Only the Tx point becomes the base for the next row.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WLANUtiliBytesDay> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wLANUtilizationBytesList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                for(WLANUtiliBytesDay wLANUtilizationBytes:wLANUtilizationBytesList){
                    if(null!=wLANUtilizationBytes.getRxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Day byte averages are converted to bits (× 8) before the unit choice,
                        // the same factor the points use below.
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeedAvg()*8d));
                        monitorValues.add(unitMap);
                    }
                    if(null!=wLANUtilizationBytes.getTxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeedAvg()*8d));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                // 组装以天为单位的返回数据
                for (WLANUtiliBytesDay wLANUtilizationBytes : wLANUtilizationBytesList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    // One prefix from the bit values is used for both Rx and Tx.
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    if (null != wLANUtilizationBytes.getRxSpeedAvg())
                    {
                        // 向上取整单位-value是保留两位
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeedAvg()
                                .doubleValue() * 8d, 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    // The Rx gap check uses the previous row's Tx point held in oldData.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());

                    if (null != wLANUtilizationBytes.getTxSpeedAvg())
                    {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeedAvg()
                                .doubleValue() * 8d, 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // The Tx point becomes the base for the next row's checks.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WLANUtiliPacketsDay> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wLANUtilizationPacketsList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                for(WLANUtiliPacketsDay wLANUtilizationPackets:wLANUtilizationPacketsList){
                    if(null!=wLANUtilizationPackets.getRxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        // Packet averages are listed as stored, with no factor 8.
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if(null!=wLANUtilizationPackets.getTxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                
                // 组装以天为单位的返回数据
                for (WLANUtiliPacketsDay wLANUtilizationPackets : wLANUtilizationPacketsList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    // A missing prefix becomes an empty string, leaving plain pps.
                    String unit=maxUnitMap.get("Packets")==null?"":maxUnitMap.get("Packets");
                    if(null!=wLANUtilizationPackets.getRxSpeedAvg()){
                        Map<String, Object> rx= MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");

                    // Rx compares with the previous row's Tx point, as in the other paired
                    // branches.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());

                    if(null!=wLANUtilizationPackets.getTxSpeedAvg()){
                        Map<String, Object> tx= MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // Tx becomes the next row's base.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WirelessAccessPointsDay> wirelessList = wirelessAccessPointsMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wirelessList))
            {
                // 组装以天为单位的返回数据
                for (WirelessAccessPointsDay wireless : wirelessList)
                {
                    out = new BaseMonitorOutDto();
                    // Access-point gap checks pass DAY_8000000, where the other day branches pass
                    // DAY_2100000.
                    out.setName("ManagedAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Averages are rounded up with Math.ceil, e.g. an average of 2.1 access points
                    // becomes 3.0.
                    out.setValue(null == wireless.getManagedAccessPointsCountAvg() ? null : Math.ceil(wireless.getManagedAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getManagedAccessPointsCountAvg() ? null : Math.ceil(wireless.getManagedAccessPointsCountAvg()));
                    
                    // All four series of a row compare against oldData, which holds the previous
                    // row's Total point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("RogueAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(null == wireless.getRogueAccessPointsCountAvg() ? null : Math.ceil(wireless.getRogueAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getRogueAccessPointsCountAvg() ? null : Math.ceil(wireless.getRogueAccessPointsCountAvg()));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("StandaloneAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(null == wireless.getStandaloneAccessPointsCountAvg() ? null : Math.ceil(wireless.getStandaloneAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getStandaloneAccessPointsCountAvg() ? null : Math.ceil(wireless.getStandaloneAccessPointsCountAvg()));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("TotalAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(null == wireless.getTotalAccessPointsCountAvg() ? null : Math.ceil(wireless.getTotalAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getTotalAccessPointsCountAvg() ? null : Math.ceil(wireless.getTotalAccessPointsCountAvg()));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // The Total point becomes oldData, so the next row's Managed point is compared
                    // with it.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WirelessClientDay> wirelessList = wirelessClientMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wirelessList))
            {
                // 组装以天为单位的返回数据
                for (WirelessClientDay wireless : wirelessList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Client averages are passed through without rounding.
                    out.setValue(wireless.getAuthenticatedClientsCountAvg());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCountAvg());
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if(MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory))
        {
        	// Day PoE power is read straight from the day power table.
        	List<DevicePoEPowerDay> powerDays = devicePoEPowerDayDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
        	if(!Utils.isEmpty(powerDays))
        	{
        		DecimalFormat df = new DecimalFormat("#.##");
        		
        		for(DevicePoEPowerDay poe : powerDays)
        		{
        			out = new BaseMonitorOutDto();
        			out.setName("Device Power");
        			out.setTime(poe.getCreateTime().getTime());
        			out.setUnit("mW");
        			if(null!=poe.getPower()){
        			    // Rounded to at most two decimals by the #.## pattern before plotting,
        			    // e.g. 98.765 becomes 98.76 under half-even rounding.
        			    Double power = Double.parseDouble(df.format(poe.getPower()));
        			    out.setValue(power);
        			    out.setValueMax(power);
        			}
        			
        			out.setUnitMax("mW");
        			supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // PoE points form one chain; each becomes the base for the next.
                    oldData = out;
        			outList.add(out);
        		}
        	}
        }
        else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<SIMTrafficDay> simTrafficList = simTrafficMonitorService.queryMonitorDay(deviceId,
                    startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(simTrafficList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                for(SIMTrafficDay simTraffic:simTrafficList){
                    if(null!=simTraffic.getStatSIMTotalDLSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Download and upload averages are listed as stored under one Bytes key to
                        // pick a shared prefix.
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if(null!=simTraffic.getStatSIMTotalULSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                // 组装以天为单位的返回数据
                for (SIMTrafficDay simTraffic : simTrafficList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName(
                            "SIM" + simTraffic.getStatSIMUseStatus() + "-DL");
                    String unit = maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    
                    if(null != simTraffic.getStatSIMTotalDLSpeedAvg())
                    {
                        //向上取整单位  value是保留两位
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    // Download compares with oldData, the previous row's upload point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("SIM" + simTraffic.getStatSIMUseStatus() + "-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());

                    if (null != simTraffic.getStatSIMTotalULSpeedAvg())
                    {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    // Upload also compares with the previous row's upload point, since oldData
                    // changes only after it.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        return outList;
    }


    /**
     * Week-range counterpart of the day matcher: per-row averages, WEEK_7300000 passed to every
     * gap check, and CPU names decided by monitorMgr.checkCpuWeekMulti.
     */
    @Override
    public List<BaseMonitorOutDto> matchMonitorWeek(final String deviceId, final String monitorCategory, final Date startTime,
            final Date endTime) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();

        List<Long> unitIds = new ArrayList<Long>();
        BaseMonitorOutDto out = null;
        BaseMonitorOutDto supplementaryData = null;
        BaseMonitorOutDto oldData = null;
        boolean hasMulti = false;

        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) { // CPU利用率
            List<CPUUtiliWeek> cpuList = this.cpuMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(cpuList)) {
                // Week CPU rows decide between the plain CPU name and unit-and-CPU names.
                hasMulti = monitorMgr.checkCpuWeekMulti(cpuList);

                // One comparison base per CPU series name.
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (CPUUtiliWeek cpu : cpuList) {
                    out = new BaseMonitorOutDto();
                    out.setName(hasMulti ? "CPU" + cpu.getUnitId() + "-" + cpu.getCpuId() : "CPU");
                    out.setTime(cpu.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (cpu.getAvgValue() != null) {
                        // Week CPU averages are formatted with 2 as the digit argument for both
                        // value and max.
                        out.setValue(Utils.formatDouble(cpu.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(cpu.getAvgValue(), 2));
                    }

                    // The previous point of the same name is the base; the first week point of
                    // each series has none.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) { // Ping响应时间
            // Ping week rows share one chain; a null average still yields a point with no value.
            List<PingWeek> pingList = this.pingMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(pingList)) {
                for (PingWeek response : pingList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Response Time");
                    out.setTime(response.getCreateTime().getTime());
                    out.setUnit("ms");
                    out.setUnitMax("ms");
                    if (response.getResponseTimeAvg() != null) {
                        out.setValue(response.getResponseTimeAvg().doubleValue());
                        out.setValueMax(response.getResponseTimeAvg().doubleValue());
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) { // 内存利用率
            List<MemoryUtiliWeek> memoryList = this.memoryMonitorService.queryGroupMonitorWeek(deviceId, startTime,
                    endTime);
            if (!Utils.isEmpty(memoryList)) {
                for (MemoryUtiliWeek memory : memoryList) {
                    // Distinct unit ids as Long; the scan stops at the second one.
                    if (!unitIds.contains(Long.valueOf(memory.getUnitId()))) {
                        unitIds.add(Long.valueOf(memory.getUnitId()));
                    }

                    if (unitIds.size() > 1) {
                        break;
                    }
                }

                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (MemoryUtiliWeek memory : memoryList) {
                    out = new BaseMonitorOutDto();
                    // Two or more units give per-unit names, e.g. Memory1 and Memory2.
                    out.setName(unitIds.size() > 1 ? "Memory" + memory.getUnitId() : "Memory");
                    out.setTime(memory.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (memory.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(memory.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(memory.getAvgValue(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) { // 风扇
            List<FanWeek> fanList = this.fanMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(fanList)) {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (FanWeek fan : fanList) {
                    out = new BaseMonitorOutDto();
                    // Fans are named by unit and fan id, with averages formatted to the 2-digit
                    // argument.
                    out.setName("Fan" + fan.getUnitId() + "-" + fan.getFanId());
                    out.setTime(fan.getCreateTime().getTime());
                    out.setUnit("rpm");
                    out.setUnitMax("rpm");
                    if (fan.getAvgSpeed() != null) {
                        out.setValue(Utils.formatDouble(fan.getAvgSpeed(), 2));
                        out.setValueMax(Utils.formatDouble(fan.getAvgSpeed(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) { // 闪存利用率
            List<FlashUtiliWeek> flashList = this.flashMonitorService.queryGroupMonitorWeek(deviceId, startTime,
                    endTime);

            if (!Utils.isEmpty(flashList)) {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();

                for (FlashUtiliWeek flash : flashList) {
                    out = new BaseMonitorOutDto();
                    // Flash week points are always named per unit.
                    out.setName("Flash" + flash.getUnitId());
                    out.setTime(flash.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (flash.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(flash.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(flash.getAvgValue(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) { // 温度
            List<TemperatureWeek> temperatureList = this.temperatureMonitorService.queryGroupMonitorWeek(deviceId,
                    startTime, endTime);
            if (!Utils.isEmpty(temperatureList)) {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (TemperatureWeek temperature : temperatureList) {
                    // Rows without an average are dropped, so they are never used as a comparison
                    // base.
                    if (temperature.getAvgValue() == null) {
                        continue;
                    }

                    out = new BaseMonitorOutDto();
                    out.setName("Unit" + temperature.getUnitId() + "-TEMP" + temperature.getTemperatureId());
                    out.setTime(temperature.getCreateTime().getTime());
                    out.setUnit("℃");
                    out.setUnitMax("℃");
                    if (temperature.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(temperature.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(temperature.getAvgValue(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)
        ) { // 无线错误数据包
            List<WirelessErrorPacketsWeek> wirelessErrorPacketsList = this.wirelessErrorPacketsMonitorService.queryMonitorWeek(deviceId, startTime,
                                    endTime);
            if (!Utils.isEmpty(wirelessErrorPacketsList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                // The prefix for week error packets is chosen from the average Rx and Tx speeds
                // together.
                for (WirelessErrorPacketsWeek wirelessErrorPackets : wirelessErrorPacketsList) {
                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }

                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }
                }

                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (WirelessErrorPacketsWeek wirelessErrorPackets : wirelessErrorPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    // A missing prefix becomes an empty string.
                    String unit = maxUnitMap.get("ErrorPackets") == null ? ""
                            : maxUnitMap.get("ErrorPackets");

                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    // Rx compares with the previous row's Tx point held in oldData.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // Only Tx is stored as the next base.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)
        ) { // 无线LAN利用率（字节）
            List<WLANUtiliBytesWeek> wLANUtilizationBytesList = this.wlanUtiliBytesMonitorService.queryMonitorWeek(deviceId,startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationBytesList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (WLANUtiliBytesWeek wLANUtilizationBytes : wLANUtilizationBytesList) {
                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Week byte averages are converted to bits before the unit choice, e.g.
                        // 250 bytes per second is listed as 2000.0.
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeedAvg().doubleValue() * 8.0));

                        monitorValues.add(unitMap);
                    }

                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeedAvg().doubleValue() * 8.0));

                        monitorValues.add(unitMap);
                    }
                }

                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (WLANUtiliBytesWeek wLANUtilizationBytes : wLANUtilizationBytesList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Bytes") == null ? ""
                            : maxUnitMap.get("Bytes");

                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        // The point uses the same × 8.0 conversion as the unit choice above.
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeedAvg()
                                .doubleValue() * 8.0, 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeedAvg()
                                .doubleValue() * 8.0, 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // The Tx point becomes the next row's base.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) { // 无线LAN利用率（数据包）
            List<WLANUtiliPacketsWeek> wLANUtilizationPacketsList = this.wlanUtiliPktsMonitorService.queryMonitorWeek(deviceId, startTime,
                                    endTime);
            if (!Utils.isEmpty(wLANUtilizationPacketsList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (WLANUtiliPacketsWeek wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        // Packet averages are listed as stored, without a bit conversion.
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }

                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }
                }

                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (WLANUtiliPacketsWeek wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Packets") == null ? ""
                            : maxUnitMap.get("Packets");

                    // Rx points are scaled with the shared prefix and labelled pps.
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // Tx becomes the next base for the paired packet series.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) { // 无线接入点信息
            List<WirelessAccessPointsWeek> wirelessList = this.wirelessAccessPointsMonitorService
                    .queryMonitorWeek(deviceId, startTime, endTime);

            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessAccessPointsWeek wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ManagedAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Week access-point averages are rounded up; a null average stays null.
                    out.setValue(wireless.getManagedAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getManagedAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));

                    // The Managed point compares with the previous row's Total point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("RogueAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getRogueAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getRogueAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("StandaloneAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getStandaloneAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getStandaloneAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("TotalAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getTotalAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getTotalAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // Total becomes oldData for the next row.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)
                ) { // 已通过身份验证的客户端信息
            List<WirelessClientWeek> wirelessList = this.wirelessClientMonitorService.queryMonitorWeek(deviceId,
                    startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessClientWeek wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Week client averages are plotted as they are, with no rounding.
                    out.setValue(wireless.getAuthenticatedClientsCountAvg());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCountAvg());

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) { //供电设备
            // Week PoE power comes straight from the week power table.
            List<DevicePoEPowerWeek> powerWeeks = this.devicePoEPowerWeekDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);

            if (!Utils.isEmpty(powerWeeks)) {
                DecimalFormat df = new DecimalFormat("#.##");
                for (DevicePoEPowerWeek poe : powerWeeks) {
                    out = new BaseMonitorOutDto();
                    out.setName("Device Power");
                    out.setTime(poe.getCreateTime().getTime());
                    out.setUnit("mW");
                    out.setUnitMax("mW");
                    if (poe.getPower() != null) {
                        // At most two decimals after formatting with #.##.
                        Double power = Double.parseDouble(df.format(poe.getPower()));
                        out.setValue(power);
                        out.setValueMax(power);
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }

        } else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) { // 匹配SIM卡流量
            List<SIMTrafficWeek> simTrafficList = this.simTrafficMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(simTrafficList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (SIMTrafficWeek simTraffic : simTrafficList) {
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Download and upload week averages share one Bytes key for the unit
                        // choice.
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));

                        monitorValues.add(unitMap);
                    }

                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));

                        monitorValues.add(unitMap);
                    }
                }

                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (SIMTrafficWeek simTraffic : simTrafficList) {
                    out = new BaseMonitorOutDto();
                    out.setName("SIM" + simTraffic.getStatSIMUseStatus() + "-DL");
                    String unit = maxUnitMap.get("Bytes") == null ? ""
                            : maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // Here oldData is also updated after the download point, so the upload point
                    // of the same row is compared with its download point.
                    oldData = out;
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("SIM" + simTraffic.getStatSIMUseStatus() + "-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // The upload point becomes the base for the next row's download point.
                    oldData = out;
                    outList.add(out);
                }
            }
        }

        return outList;
    }
	
	
	/**
	 * Month-range counterpart of the day matcher: per-row averages, MONTH_28900000 passed to every
	 * gap check, and monitorMgr.checkCpuMonthMulti deciding CPU names.
	 */
	public List<BaseMonitorOutDto> matchMonitorMonth(String deviceId, String monitorCategory, Date startTime, Date endTime) throws Exception {
		List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
		List<Long> unitIds = new ArrayList<Long>();
		BaseMonitorOutDto out = null;
		BaseMonitorOutDto supplementaryData = null;
		BaseMonitorOutDto oldData = null;
		boolean hasMulti = false;
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<CPUUtiliMonth> cpuList = cpuMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(cpuList)) {
				// Month CPU rows decide between the plain and per-unit-and-CPU names.
				hasMulti = monitorMgr.checkCpuMonthMulti(cpuList);
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (CPUUtiliMonth cpu : cpuList) {
					out = new BaseMonitorOutDto();
					out.setName(hasMulti ? "CPU" + cpu.getUnitId() + "-" + cpu.getCpuId() : "CPU");
					out.setTime(cpu.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if (null != cpu.getAvgValue()) {
						out.setValue(Utils.formatDouble(cpu.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(cpu.getAvgValue(), 2));
					}					
					// The previous month point of the same CPU name is the comparison base.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) {
			// Month ping rows form one chain in oldData.
			List<PingMonth> pingList = pingMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(pingList)) {
				for (PingMonth response : pingList) {
					out = new BaseMonitorOutDto();
					out.setName("Response Time");
					out.setTime(response.getCreateTime().getTime());
					out.setUnit("ms");
					out.setUnitMax("ms");
					if (null != response.getResponseTimeAvg()) {
						out.setValue(response.getResponseTimeAvg().doubleValue());
						out.setValueMax(response.getResponseTimeAvg().doubleValue());
					}
					// The first ping point has no base, so nothing is inserted before it.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					oldData = out;
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<MemoryUtiliMonth> memoryList = memoryMonitorService.queryGroupMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliMonth memory : memoryList) {
					// Distinct unit ids as Long; two are enough for per-unit names.
					if (!unitIds.contains(Long.valueOf(memory.getUnitId()))) {
						unitIds.add(Long.valueOf(memory.getUnitId()));
					}
					if (unitIds.size() > 1) {
						break;
					}
				}
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (MemoryUtiliMonth memory : memoryList) {
					out = new BaseMonitorOutDto();
					// Per-unit names only when two or more units were seen.
					out.setName(unitIds.size() > 1 ? "Memory" + memory.getUnitId() : "Memory");
					out.setTime(memory.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if (null != memory.getAvgValue()) {
						out.setValue(Utils.formatDouble(memory.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(memory.getAvgValue(), 2));
					}
					// Each memory series compares with its own previous point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		} else if(MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FanMonth> fanList = fanMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
			if(!Utils.isEmpty(fanList)) {
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for(FanMonth fan:fanList) {
					out=new BaseMonitorOutDto();
					// Fans are named by unit and fan id.
					out.setName("Fan"+fan.getUnitId()+"-"+fan.getFanId());
					out.setTime(fan.getCreateTime().getTime());
					out.setUnit("rpm");
					out.setUnitMax("rpm");
					if(null != fan.getAvgSpeed()) {
					   out.setValue(Utils.formatDouble(fan.getAvgSpeed(), 2));
					   out.setValueMax(Utils.formatDouble(fan.getAvgSpeed(), 2));
					}					
					// Each fan series keeps its own comparison base.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}		
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FlashUtiliMonth> flashList = flashMonitorService.queryGroupMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(flashList)) {
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (FlashUtiliMonth flash : flashList) {
					out = new BaseMonitorOutDto();
					// Flash month points are named per unit.
					out.setName("Flash" + flash.getUnitId());
					out.setTime(flash.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if (null != flash.getAvgValue()) {
						out.setValue(Utils.formatDouble(flash.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(flash.getAvgValue(), 2));
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		}else if(MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) {
			List<TemperatureMonth> temperatureList = temperatureMonitorService.queryGroupMonitorMonth(deviceId, startTime,endTime);
			if (!Utils.isEmpty(temperatureList)) {
				Map<String,BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (TemperatureMonth temperature : temperatureList) {
					// Rows without an average are dropped before any gap check.
					if(temperature.getAvgValue()==null) {
						continue;
					}
					out = new BaseMonitorOutDto();
					// Named by unit and sensor id, e.g. Unit1-TEMP3.
					out.setName("Unit" + temperature.getUnitId() + "-TEMP" + temperature.getTemperatureId());
					out.setTime(temperature.getCreateTime().getTime());
					out.setUnit("℃");
					out.setUnitMax("℃");
					if (null != temperature.getAvgValue()) {
						out.setValue(Utils.formatDouble(temperature.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(temperature.getAvgValue(), 2));
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		}else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessErrorPacketsMonth> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessErrorPacketsList)) { 
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (WirelessErrorPacketsMonth wirelessErrorPackets : wirelessErrorPacketsList) {
                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        // Month error-packet averages are listed under one key to choose a shared
                        // prefix.
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WirelessErrorPacketsMonth wirelessErrorPackets : wirelessErrorPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    // A missing prefix becomes an empty string.
                    String unit = maxUnitMap.get("ErrorPackets") == null ? "" : maxUnitMap.get("ErrorPackets");
                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    // Rx compares with the previous row's Tx point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    // Only Tx is stored as the next base.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WLANUtiliBytesMonth> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationBytesList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (WLANUtiliBytesMonth wLANUtilizationBytes : wLANUtilizationBytesList) {
                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Month byte averages are multiplied by 8 before the unit choice.
                        unitMap.put("value", String.valueOf((wLANUtilizationBytes.getRxSpeedAvg().doubleValue())*8));
                        monitorValues.add(unitMap);
                    }
                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf((wLANUtilizationBytes.getTxSpeedAvg().doubleValue())*8));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WLANUtiliBytesMonth wLANUtilizationBytes : wLANUtilizationBytesList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        // The Rx point uses the same × 8 conversion as the unit choice.
                        rx = MonitorUtils.upgradeUnit(((wLANUtilizationBytes.getRxSpeedAvg().doubleValue())*8), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    // Rx gap checks use the previous row's Tx point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit((wLANUtilizationBytes.getTxSpeedAvg().doubleValue())*8, 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                      outList.add(supplementaryData);
                    }
                    // Tx becomes the base for the next row.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WLANUtiliPacketsMonth> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationPacketsList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (WLANUtiliPacketsMonth wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        // Packet averages are listed as stored, without a bit conversion.
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WLANUtiliPacketsMonth wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    // A missing prefix becomes an empty string, leaving plain pps.
                    String unit = maxUnitMap.get("Packets") == null ? "" : maxUnitMap.get("Packets");
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    // Rx compares with the previous row's Tx point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                      outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
         } else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessAccessPointsMonth> wirelessList = wirelessAccessPointsMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessAccessPointsMonth wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ManagedAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Month access-point averages are rounded up, e.g. 4.2 becomes 5.0.
                    out.setValue(wireless.getManagedAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getManagedAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));
                    // All four series of a row compare with the previous row's Total point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("RogueAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getRogueAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getRogueAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("StandaloneAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getStandaloneAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getStandaloneAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("TotalAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getTotalAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getTotalAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    // Total becomes oldData for the next row.
                    oldData = out;
                    outList.add(out);
                }
            }
         } else if(MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessClientMonth> wirelessList = wirelessClientMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessClientMonth wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Month client averages are plotted unrounded.
                    out.setValue(wireless.getAuthenticatedClientsCountAvg());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCountAvg());
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                 }
             }
         } else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
        // Month PoE power comes straight from the month power table.
        List<DevicePoEPowerMonth> powerMonths = devicePoEPowerMonthDBService.queryPowerByDeviceIdAndTime(deviceId,
                startTime, endTime);
        if (!Utils.isEmpty(powerMonths)) {
        	DecimalFormat df = new DecimalFormat("#.##");
            for (DevicePoEPowerMonth poe : powerMonths) {
                out = new BaseMonitorOutDto();
                out.setName("Device Power");
                out.setTime(poe.getCreateTime().getTime());
                out.setUnit("mW");
                out.setUnitMax("mW");
                if (null != poe.getPower()) {
                	// At most two decimals after formatting with #.##.
                	Double power = Double.parseDouble(df.format(poe.getPower()));
                    out.setValue(power);
                    out.setValueMax(power);
                }
                // PoE month points form a single chain through oldData.
                supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                if(supplementaryData != null) {
                   outList.add(supplementaryData);
                }
                oldData = out;
                outList.add(out);
            }
         }
        } else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) {
            List<SIMTrafficMonth> simTrafficList = simTrafficMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(simTrafficList)) { 
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (SIMTrafficMonth simTraffic : simTrafficList) {
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Download and upload averages share the Bytes key for the unit choice.
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (SIMTrafficMonth simTraffic : simTrafficList) {
                    out = new BaseMonitorOutDto();
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-DL");
                    // A missing prefix becomes an empty string.
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    // Download compares with oldData, the previous row's upload point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                      outList.add(supplementaryData);
                    }
                    // Upload becomes the base for the next row.
                    oldData = out;
                    outList.add(out);
                }
            }
         }
		return outList;
	}
	
	/**
	 * Quarter-range counterpart of the day matcher: per-row averages, QUARTER_86500000 passed to
	 * every gap check, and monitorMgr.checkCpuQuarterMulti deciding CPU names.
	 */
	public List<BaseMonitorOutDto> matchMonitorQuarter(String deviceId, String monitorCategory, Date startTime, 
			Date endTime) throws Exception {
		List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
		
		List<Long> unitIds = new ArrayList<Long>();
		
		BaseMonitorOutDto out = null;
		BaseMonitorOutDto supplementaryData = null;
		BaseMonitorOutDto oldData = null;
		boolean hasMulti = false;
		// CPU
		if(MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<CPUUtiliQuarter> cpuList = cpuMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(cpuList)) {
				
				// Quarter CPU rows decide between the plain and per-unit-and-CPU names.
				hasMulti = monitorMgr.checkCpuQuarterMulti(cpuList);
				
				// One comparison base per CPU series name.
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(CPUUtiliQuarter cpu : cpuList) {
					out = new BaseMonitorOutDto();
					out.setName(hasMulti?"CPU"+cpu.getUnitId()+"-"+cpu.getCpuId():"CPU");
					out.setTime(cpu.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if(cpu.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(cpu.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(cpu.getAvgValue(), 2));
					}
					// The previous quarter point of the same name is the base.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					// Stored after the gap check so the next point of this series compares against
					// it.
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// ping
		else if(MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) {
			// Quarter ping rows share one chain in oldData.
			List<PingQuarter> pingList = pingMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(pingList)) {
				
				for(PingQuarter response : pingList) {
					
					out = new BaseMonitorOutDto();
					out.setName("Response Time");
					out.setTime(response.getCreateTime().getTime());
					out.setUnit("ms");
					out.setUnitMax("ms");
					if(response.getResponseTimeAvg() != null) {
						out.setValue(response.getResponseTimeAvg().doubleValue());
						out.setValueMax(response.getResponseTimeAvg().doubleValue());
					}
					// Gap check against the previous ping point, if any.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					if(supplementaryData!=null)outList.add(supplementaryData);
					oldData = out;
					outList.add(out);
				}
			}
		}
		// memory
		else if(MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<MemoryUtiliQuarter> memoryList = memoryMonitorService.queryGroupMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(memoryList)) {
				for(MemoryUtiliQuarter memory : memoryList) {
					if(!unitIds.contains(memory.getUnitId())) {
						unitIds.add(Long.valueOf(memory.getUnitId()));
					}
					if(unitIds.size() > 1)
						break;
				}
				
				// One comparison base per memory series name.
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(MemoryUtiliQuarter memory : memoryList) {
					out = new BaseMonitorOutDto();
					// Per-unit names once two units were seen.
					out.setName(unitIds.size() > 1?"Memory"+memory.getUnitId():"Memory");
					out.setTime(memory.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if(memory.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(memory.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(memory.getAvgValue(), 2));
						
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// fan
		else if(MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FanQuarter> fanList = fanMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(fanList)) {
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(FanQuarter fan : fanList) {
					out = new BaseMonitorOutDto();
					// Fans are named by unit and fan id.
					out.setName("Fan"+fan.getUnitId()+"-"+fan.getFanId());
					out.setTime(fan.getCreateTime().getTime());
					out.setUnit("rpm");
					out.setUnitMax("rpm");
					if(fan.getAvgSpeed() != null) {
						out.setValue(Utils.formatDouble(fan.getAvgSpeed(), 2));
						out.setValueMax(Utils.formatDouble(fan.getAvgSpeed(), 2));
					}
					
					// Each fan series keeps its own base.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// flash
		else if(MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FlashUtiliQuarter> flashList = flashMonitorService.queryGroupMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(flashList)) {
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(FlashUtiliQuarter flash : flashList) {
					out = new BaseMonitorOutDto();
					// Flash quarter points are named per unit.
					out.setName("Flash"+flash.getUnitId());
					out.setTime(flash.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if(flash.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(flash.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(flash.getAvgValue(), 2));
					}
					
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// temperature
		else if(MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) {
			List<TemperatureQuarter> temperatureList = temperatureMonitorService.queryGroupMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(temperatureList)) {
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(TemperatureQuarter temperature : temperatureList) {
					
					// Rows without an average are dropped before any gap check.
					if(temperature.getAvgValue() == null) {
						continue;
					}
					
					out = new BaseMonitorOutDto();
					out.setName("Unit"+temperature.getUnitId()+"-TEMP"+temperature.getTemperatureId());
					out.setTime(temperature.getCreateTime().getTime());
					out.setUnit("\u2103");
					out.setUnitMax("\u2103");
					if(temperature.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(temperature.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(temperature.getAvgValue(), 2));
					}
					// Each sensor series compares with its own previous point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// wireless error packets
		else if(MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WirelessErrorPacketsQuarter> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wirelessErrorPacketsList)) {
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(WirelessErrorPacketsQuarter wirelessErrorPackets : wirelessErrorPacketsList) {
					if(wirelessErrorPackets.getRxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "ErrorPackets");
						// Quarter error-packet averages are listed under one key to choose a
						// shared prefix.
						unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));
						monitorValues.add(unitMap);
					}
					if(wirelessErrorPackets.getTxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "ErrorPackets");
						unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(WirelessErrorPacketsQuarter wirelessErrorPackets : wirelessErrorPacketsList) {
					out = new BaseMonitorOutDto();
					out.setName("ErrorPackets-Rx");
					out.setTime(wirelessErrorPackets.getCreateTime().getTime());
					String unit = maxUnitMap.get("ErrorPackets");
					if(wirelessErrorPackets.getRxSpeedAvg() != null) {
						Map<String, Object> rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(rx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					// Rx compares with the previous row's Tx point held in oldData.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("ErrorPackets-Tx");
					out.setTime(wirelessErrorPackets.getCreateTime().getTime());
					if(wirelessErrorPackets.getTxSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(tx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					// Only Tx becomes the next base.
					oldData = out;
					outList.add(out);
				}
			}
		}
		// wLAN Utilization Bytes
		else if(MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WLANUtiliBytesQuarter> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			
			if(!Utils.isEmpty(wLANUtilizationBytesList)) {
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(WLANUtiliBytesQuarter wLANUtilizationBytes : wLANUtilizationBytesList) {
					if(wLANUtilizationBytes.getRxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						// Quarter byte averages are converted to bits (× 8.0) before the unit
						// choice.
						unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeedAvg().doubleValue()*8.0));
						monitorValues.add(unitMap);
					}
					if(wLANUtilizationBytes.getTxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeedAvg().doubleValue()*8.0));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(WLANUtiliBytesQuarter wLANUtilizationBytes : wLANUtilizationBytesList) {
					out = new BaseMonitorOutDto();
					out.setName("Bytes-Rx");
					out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
					// A missing prefix becomes an empty string.
					String unit = maxUnitMap.get("Bytes") == null?"":maxUnitMap.get("Bytes");
					if(wLANUtilizationBytes.getRxSpeedAvg() != null) {
						// The Rx point applies the same factor 8 before scaling.
						Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeedAvg().doubleValue()*8, 2, unit);
						out.setUnit(rx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					// Rx compares with the previous row's Tx point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("Bytes-Tx");
					out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
					if(wLANUtilizationBytes.getTxSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeedAvg().doubleValue()*8, 2, unit);
						out.setUnit(tx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					// Tx becomes the base for the next row.
					oldData = out;
					outList.add(out);
				}
			}
			
			
		}
		// wLAN Utilization Packets
		else if(MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WLANUtiliPacketsQuarter> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wLANUtilizationPacketsList)) {
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(WLANUtiliPacketsQuarter wLANUtilizationPackets : wLANUtilizationPacketsList) {
					if(wLANUtilizationPackets.getRxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Packets");
						// Packet averages are listed as stored.
						unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));
						monitorValues.add(unitMap);
					}
					if(wLANUtilizationPackets.getTxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Packets");
						unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(WLANUtiliPacketsQuarter wLANUtilizationPackets : wLANUtilizationPacketsList) {
					out = new BaseMonitorOutDto();
					out.setName("Packets-Rx");
					out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
					// A missing prefix becomes an empty string, leaving plain pps.
					String unit = maxUnitMap.get("Packets") == null?"":maxUnitMap.get("Packets");
					if(wLANUtilizationPackets.getRxSpeedAvg() != null) {
						Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(rx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					// Rx compares with the previous row's Tx point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("Packets-Tx");
					out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
					if(wLANUtilizationPackets.getTxSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(tx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		// wireless Access Points
		else if(MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WirelessAccessPointsQuarter> wirelessList = wirelessAccessPointsMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wirelessList)) {
				for(WirelessAccessPointsQuarter wireless : wirelessList) {
					out = new BaseMonitorOutDto();
					out.setName("ManagedAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					// Quarter access-point averages are rounded up with Math.ceil; null stays
					// null.
					out.setValue(wireless.getManagedAccessPointsCountAvg()==null?null:Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getManagedAccessPointsCountAvg()==null?null:Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue()));
					// Each of the four series compares with the previous row's Total point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("RogueAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					out.setValue(wireless.getRogueAccessPointsCountAvg()==null?null:Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getRogueAccessPointsCountAvg()==null?null:Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("StandaloneAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					out.setValue(wireless.getStandaloneAccessPointsCountAvg()==null?null:Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getStandaloneAccessPointsCountAvg()==null?null:Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("TotalAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					out.setValue(wireless.getTotalAccessPointsCountAvg()==null?null:Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getTotalAccessPointsCountAvg()==null?null:Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					// Total becomes oldData for the next row.
					oldData = out;
					outList.add(out);
				}
			}
		}
		// wireless Client
		else if(MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WirelessClientQuarter> wirelessList = wirelessClientMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wirelessList)) {
				for(WirelessClientQuarter wireless : wirelessList) {
					out = new BaseMonitorOutDto();
					out.setName("Authenticated Clients Info");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					// Quarter client averages are plotted unrounded.
					out.setValue(wireless.getAuthenticatedClientsCountAvg());
					out.setUnitMax("");
					out.setValueMax(wireless.getAuthenticatedClientsCountAvg());
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		// PortPoEInfo
		else if(MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
			// Quarter PoE power comes straight from the quarter power table.
			List<DevicePoEPowerQuarter> powerQuarters = devicePoEPowerQuarterDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
			if(!Utils.isEmpty(powerQuarters)) {
				DecimalFormat df = new DecimalFormat("#.##");
				 for(DevicePoEPowerQuarter poe : powerQuarters){
                    out = new BaseMonitorOutDto();
                    out.setName("Device Power");
                    out.setTime(poe.getCreateTime().getTime());
                    out.setUnit("mW");
                    out.setUnitMax("mW");
                    if(poe.getPower() != null) {
                  		// At most two decimals after formatting with #.##.
                  		Double power = Double.parseDouble(df.format(poe.getPower()));
                        out.setValue(power);
                        out.setValueMax(power);
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					// PoE quarter points form one chain.
					oldData = out;
					outList.add(out);
                 }
			}
		}
		// simTraffic
		else if(MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) {
			List<SIMTrafficQuarter> simTrafficList = simTrafficMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(simTrafficList)) {
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(SIMTrafficQuarter simTraffic : simTrafficList) {
					if(simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						// Download and upload averages share the Bytes key for the unit choice.
						unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));
						monitorValues.add(unitMap);
					}
					if(simTraffic.getStatSIMTotalULSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(SIMTrafficQuarter simTraffic : simTrafficList) {
					out = new BaseMonitorOutDto();
					out.setName("SIM" +simTraffic.getStatSIMUseStatus() + "-DL");
					// A missing prefix becomes an empty string.
					String unit = maxUnitMap.get("Bytes") == null?"":maxUnitMap.get("Bytes");
					out.setTime(simTraffic.getCreateTime().getTime());
					if(simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(tx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					// Download compares with the previous row's upload point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("SIM" +simTraffic.getStatSIMUseStatus() + "-UL");
					out.setTime(simTraffic.getCreateTime().getTime());
					if(simTraffic.getStatSIMTotalULSpeedAvg() != null) {
						Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(rx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					// Upload becomes the base for the next row.
					oldData = out;
					outList.add(out);
				}
			}
		}
		return outList;
	}

    /**
     * Returns the ids of devices in the given networks that can show a monitor category: those
     * whose device template uses a monitor template of that category, plus, for the PoE category
     * only, devices whose extension info reports PoE support. Either way the device's run type
     * must equal the requested one.
     */
    @Override
    public List<String> findSupportedMonitorDevices(List<String> networkIds, String monitorCategoryId,
            String deviceRunType) {
        // An empty run type defaults to 1.
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        List<String> results = Lists.newArrayList();
        // Walks category to monitor template ids to device template ids; an empty link returns no
        // devices, including PoE-capable ones, since those are only found in the device loop.
        List<String> monitorIds = monitorTemplateDBService.queryIdsByMonitorCategoryId(monitorCategoryId);
        if (Utils.isEmpty(monitorIds)) {
            return results;
        }
        List<String> deviceTemplateIds = deviceTemplateDBService.queryIdsByMonitorTemplateIds(monitorIds);
        if (Utils.isEmpty(deviceTemplateIds)) {
            return results;
        }
        // Loads only the run type, template id and extension info that the filter reads.
        List<Device> devices = this.deviceDBService.queryDeviceInNetworkIds(networkIds, null, null,
                new String[] { "deviceRunType", "deviceTemId", "extInfo" });
        if (Utils.isEmpty(devices)) {
            return results;
        }
        for (Device device : devices) {
            // A template match together with a run-type match selects the device.
            if (deviceTemplateIds.contains(device.getDeviceTemId())
                    && deviceRunType.equals(device.getDeviceRunType())) {
                results.add(device.getId());
            } else if (deviceRunType.equals(device.getDeviceRunType())
                    && MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(monitorCategoryId)
                    && (device.getExtInfo() != null
                            && (device.getExtInfo().isSupportPOE() || device.getExtInfo().isSlaveSupportPoE()))) {
                // PoE devices qualify through the extension flags even when their template has no
                // PoE monitor template, e.g. a device whose slave units support PoE.
                results.add(device.getId());
            }
        }
        return results;
    }

    /**
     * Counterpart of the open path: resolves the device's probe, applies the same controller
     * substitution and category renaming, and sends a remove-real-time-monitor task to that probe.
     * An unknown device, or a network without a probe, returns without sending anything.
     */
    @Override
    public void closeRealTimeMonitor(PerformanceInDto input) throws Exception {
        String deviceId = input.getDeviceId();
        // networkId and extInfo are all the probe lookup and substitution need.
        Device device = deviceDBService.queryBy(deviceId, new String[] { "networkId", "extInfo" });
        if (device == null) {
            return;
        }
        Network network = this.networkDBService.queryById(device.getNetworkId(),
                Lists.newArrayList(new String[] { "probeId" }));
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            return;
        }
        RealTimeMonitorInfo realTimeMonitorInfo = new RealTimeMonitorInfo();
        realTimeMonitorInfo.setDeviceId(device.getId());
        realTimeMonitorInfo.setCategoryType(input.getCategoryType());
        DeviceExtInfo extInfo = device.getExtInfo();
        // Applies the same controller-id substitution and WLAN renaming as
        // addRealTimeMonitorInfo2Probe, e.g. WLANUtilizationPackets becomes
        // ManagedAPWLANUtilizationPackets.
        if (extInfo != null && extInfo.isAcManagedAp() && extInfo.getAcIdMngAp() != null) {
            realTimeMonitorInfo.setDeviceId(extInfo.getAcIdMngAp());
            if ((input.getCategoryType() != null)
                    && (input.getCategoryType().equals("WLANUtilizationBytes"))) {
                realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationBytes");
            }
            if ((input.getCategoryType() != null)
                    && (input.getCategoryType().equals("WLANUtilizationPackets"))) {
                realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationPackets");
            }
        }
        // A close that names no kind ends the subscription /performance_data opened, which is a "Monitor" one.
        realTimeMonitorInfo.setMonitorType(Utils.isEmpty(input.getMonitorType()) ? "Monitor" : input.getMonitorType());
        realTimeMonitorInfo.setUserId(getUserId());
        // The index is turned into text by string concatenation.
        realTimeMonitorInfo.setIfIndex(input.getIndex() + "");
        realTimeMonitorInfo.setTimestamp(new Date().getTime());
        // Unlike the open path, no business id is attached to the removal task.
        this.webApiUtils.submitTask2CoreServerPro(realTimeMonitorInfo, null, "remove-real-time-monitor",
                Lists.newArrayList(new String[] { network.getProbeId() }), null, null);
    }

    /**
     * Tests a saved monitor template against a saved device: the device's own credit and IP and
     * the stored template go to the device's probe as a device_data_get task, and the task row is
     * polled for up to about 30 seconds.
     */
    @Override
    public DeviceDataReturn testMonitor(MonitorInDto input) throws Exception {
        // Visitors are checked against the configured access mode before anything is loaded.
        Utils.checkVisitorCanAccess(getUserId(), this.systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        String deviceId = input.getDeviceId();
        String monitorId = input.getMonitorId();
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        MonitorTemplate monitorTemplate = monitorTemplateDBService.queryMonitorTemplateById(monitorId);
        // Device and template must exist, and the device needs a credit, an IP and a network; any
        // gap fails with common.param.empty.
        if ((null == device) || (null == monitorTemplate) || (null == device.getCredit())
                || (Utils.isEmpty(device.getIpAddr())) || (Utils.isEmpty(device.getNetworkId()))) {
            log.error("Invalid device or monitor.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // Unlike the expression test, no protocol choice is made: the device's stored credit is
        // used as it is.
        DeviceDataGet toolCommand = new DeviceDataGet();
        toolCommand.setCredit(device.getCredit());
        toolCommand.setDeviceIp(device.getIpAddr());
        toolCommand.setMonitor(monitorTemplate);

        Network network = this.networkDBService.selectSimpleNetworkById(device.getNetworkId());
        // A network without a probe is reported as network.not.exist, the same as a missing
        // network.
        if ((network == null) || (Utils.isEmpty(network.getProbeId()))) {
            log.error("network is null.--{}" + device.getNetworkId());
            message = this.messageSource.getMessage("network.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        Task task = this.webApiUtils.submitTask2CoreServerPro(toolCommand, null, "device_data_get", probeIds, null, null);
        log.debug("show oidExpressionValue start ");
        DeviceDataReturn toolCommandResult = null;

        // Poll the task result once a second, for at most 30 attempts
        for (int i = 0; i < 30; i++) {
            // Up to 30 reads with a 1000 ms sleep after each empty one: about 30 s worst case, a
            // sixth of the expression test's 180 s.
            Task taskDTOResult = this.taskDBService.queryTaskById(task.getTaskId());
            if (taskDTOResult == null) {
                log.error("Task value is null.");
                // A vanished task row fails with task.info.empty.
                message = this.messageSource.getMessage("task.info.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.info.empty", null);
            }
            // Any non-null result ends the wait and is parsed as a DeviceDataReturn.
            if (taskDTOResult.getResult() != null) {
                toolCommandResult = (DeviceDataReturn) Utils.jsonStr2Obj(taskDTOResult.getResult(),
                        DeviceDataReturn.class);
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                log.error("Thread sleep exception.");
                message = this.messageSource.getMessage("common.thread.sleep.exception", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,
                        "common.thread.sleep.exception", null);
            }
        }

        // No result after all rounds is reported as common.timeout.error.
        if (null == toolCommandResult) {
            log.error("Timeout error." + input.getDeviceId());
            message = this.messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }
        return toolCommandResult;
    }

    /**
     * Collects one category's chart data for several devices. Each device must be among the user's
     * readable devices with run type 1; its first monitor template of that category becomes the
     * only template passed to the chart overload with isTemplate true, and the maps of all devices
     * are concatenated.
     */
    @Override
    public List<Map<String, Object>> queryDeviceOnlyMonitorData(List<String> deviceIds, String dateType,
            String monitorCategoryId) throws Exception {
        List<Map<String, Object>> outList = new ArrayList<>();

        // Ids of devices in the user's readable networks with run type 1; requested ids outside
        // this list are skipped without an error.
        List<String> ids = this.deviceDBService.queryByNetworkIdsAndRunType(getUserReadAuthority(), "1");
        for (String deviceId : deviceIds) {
            if (!ids.contains(deviceId)) {
                continue;
            }
            // Only the template id, IP and system name are loaded, and no live subscription is
            // sent here.
            Device device = this.deviceDBService.queryDeviceById(deviceId,
                    new String[] { "deviceTemId", "ipAddr", "sysName" });
            if ((device == null) || (Utils.isEmpty(device.getDeviceTemId()))) {
                continue;
            }
            String deviceTemplateId = device.getDeviceTemId();
            DeviceTemplate deviceTemplate = this.deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId,
                    new String[] { "monitorTemplateIds" });
            if ((deviceTemplate == null) || (Utils.isEmpty(deviceTemplate.getMonitorTemplateIds()))) {
                continue;
            }
            List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
            List<MonitorTemplate> deviceMonitorTemplates = this.monitorTemplateDBService.queryMonitorTemplateIn(
                    monitorTemplateIds, new String[] { "monitorCategoryId", "description" });
            if (Utils.isEmpty(deviceMonitorTemplates)) {
                deviceMonitorTemplates = new ArrayList<>();
            }
            // Without a category id every device is skipped, though only after its template
            // queries have run.
            if (Utils.isEmpty(monitorCategoryId)) {
                continue;
            }
            boolean isMonitor = false;
            // Category ids compare case-insensitively here, while the overload compares
            // categoryType exactly.
            for (MonitorTemplate monitorTemplate : deviceMonitorTemplates) {
                if (!monitorCategoryId.equalsIgnoreCase(monitorTemplate.getMonitorCategoryId())) {
                    continue;
                }
                // The list is replaced by a one-element list holding the first match, so other
                // templates play no part.
                deviceMonitorTemplates = new ArrayList<>();
                deviceMonitorTemplates.add(monitorTemplate);
                isMonitor = true;
                break;
            }
            // A device with no template of the category is left out.
            if (!isMonitor) {
                continue;
            }
            // Each device gets its own end time, taken when its turn comes.
            Date endTime = new Date();
            // For the Current range the start comes from this user's last subscription task for
            // the device, since none is created here.
            List<Map<String, Object>> monitorValues = queryDeviceMonitorData(device, deviceMonitorTemplates, endTime,
                    dateType, true, monitorCategoryId);
            // Devices that produce no chart maps add nothing to the combined list.
            if (Utils.isEmpty(monitorValues)) {
                continue;
            }
            outList.addAll(monitorValues);
        }
        return outList;
    }

}
