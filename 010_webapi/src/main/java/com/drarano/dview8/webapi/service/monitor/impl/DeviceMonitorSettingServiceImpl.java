/*
 * Manages per-device monitoring settings: general per-category intervals and on/off switches,
 * per-port monitor and alarm switches, and port admin status written to the device over SNMP.
 * General settings are read from the device's stored DeviceMonitorSetting. When a category is
 * missing there, a default is built from the monitor templates linked through the device's device
 * template. Most write paths push the changed setting to the core server first, then update the
 * database, and refresh the core server cache only when the database reports a change. Admin
 * status changes submit an SNMP set task to the probe of the device's network, wait for its
 * result, and record a device configuration log whether the task succeeds or fails.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.dto.monitor.GeneralMonitorSettingV2DTO;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.enums.OIDDataTypeEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortSettingBasic;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitor;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.template.PortEnableInDto;
import com.drarano.dview8.webapi.service.monitor.DeviceMonitorSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TaskMgrUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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
 * Inherits getUserId and getUserWriteAuthority from AbstractAuthorityService; every mutating
 * public method first runs the visitor access check against the configured access mode.
 */
@Service
public class DeviceMonitorSettingServiceImpl extends AbstractAuthorityService implements DeviceMonitorSettingService {

    private static final Logger log = LoggerFactory.getLogger(DeviceMonitorSettingServiceImpl.class);

    /**
     * Used to block on the result of submitted SNMP tasks, so admin status changes complete
     * synchronously within the request.
     */
    @Autowired
    private TaskMgrUtils taskMgrUtils;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    /**
     * Pushes general, single-port and batch port monitor settings to the core server, and resolves
     * the probe that manages a device.
     */
    @Autowired
    private DeviceMonitorSettingMgr deviceMonitorSettingMgr;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private CleanerDBService cleanerDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private NetworkDBService networkDBService;

    /**
     * Submits tasks to the core server and refreshes its cached device settings after database
     * writes.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private DeviceConfigLogDBService deviceConfigLogDBService;

    /**
     * Supplies the access mode that the visitor permission check compares the current user
     * against.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /*
     * 
     *
     * 查询一般监视设置数据
     * 
     * ps:非响应时间类型
     * 
     * @param deviceId
     * 
     * @return
     */
    @Override
    public List<GeneralMonitorSettingV2DTO> queryGeneralMonitorSettingByDeviceId (String deviceId) {
        // Returned as-is, empty rather than null, whenever the device has no stored general
        // settings or no matching categories.
        List<GeneralMonitorSettingV2DTO> rs = new ArrayList<>();
        // Captured from the request context so that thrown errors carry a localized message.
        Locale locale = LocaleContextHolder.getLocale();

        // param check
        if (Utils.isEmpty(deviceId)) {
            log.error("DeviceId is empty." + Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            // A blank device id is rejected with an exception instead of an empty list, unlike the
            // missing-record cases below.
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        // query deviceMonitorSetting
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
                new String[] { "generalMonitorSettings" });
        // Unlike queryGeneralMonitorSetting, this listing never falls back to template intervals,
        // so a device without a stored record yields an empty list.
        if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
            return rs;
        }

        // handle logic
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
        // Keyed by category id; null entries and blank ids are skipped, and if two entries share
        // an id, the later one in the stored list wins.
        Map<String, GeneralMonitorSetting> categoryId2GeneralMonitorSetting = new HashMap<>();
        for (GeneralMonitorSetting generalMonitorSetting : generalMonitorSettings) {
            if (null != generalMonitorSetting && !Utils.isEmpty(generalMonitorSetting.getCategoryId())) {
                categoryId2GeneralMonitorSetting.put(generalMonitorSetting.getCategoryId(), generalMonitorSetting);
            }
        }
        List<String> categoryIds = new ArrayList<>(categoryId2GeneralMonitorSetting.keySet());
        // Only the category name is fetched; a stored setting whose category is not returned here
        // produces no row.
        List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds,
                new String[] { "monitorCategoryName" });
        if (Utils.isEmpty(monitorCategories)) {
            return rs;
        }

        GeneralMonitorSetting model = null;
        GeneralMonitorSettingV2DTO dto = null;
        for (MonitorCategory category : monitorCategories) {
            // The lookup uses the exact id returned by the category query against keys taken from
            // the stored settings.
            model = categoryId2GeneralMonitorSetting.get(category.getMonitorCategoryId());
            dto = new GeneralMonitorSettingV2DTO();
            dto.setDeviceId(deviceId);
            dto.setCategoryId(category.getMonitorCategoryId());
            dto.setCategoryName(category.getMonitorCategoryName());
            // The response-time category is the only one reported as not supporting an interval;
            // all others report true.
            dto.setIsSupportInterval(
                    !MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(category.getMonitorCategoryId()));
            dto.setInterval(model.getInterval());
            // A stored setting with no isOpen value is reported as open.
            dto.setIsOpen(null == model.getIsOpen() ? true : model.getIsOpen());
            rs.add(dto);
        }

        if (!Utils.isEmpty(rs)) {
            // Sorted by category name with String.compareTo, so ordering is case-sensitive, for
            // example "CPU" sorts before "cpu".
            Collections.sort(rs, (s1, s2) -> s1.getCategoryName().compareTo(s2.getCategoryName()));
        }

        return rs;
    }

    /**
     * Follows device, then deviceTemId, then the device template's monitorTemplateIds, then each
     * monitor template's category and interval; returns null as soon as any link is missing, so
     * callers must test for null or empty.
     */
    private Map<String, Integer> getCategoryId2Interval (String deviceId) {
        Map<String, Integer> rs = null;
        // query device
        Device device = deviceDBService.queryBy(deviceId, new String[] { "deviceTemId" });
        if (null == device || Utils.isEmpty(device.getDeviceTemId())) {
            return rs;
        }
        // query device template
        DeviceTemplate deviceTemplate = deviceTemplateDBService
                .queryDeviceTemplateById(device.getDeviceTemId(), new String[] { "monitorTemplateIds" });
        if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds()))
            return rs;
        // query monitor template
        List<MonitorTemplate> monitorTemplates = monitorTemplateDBService
                .queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds(), new String[] {
                        "monitorCategoryId",
                        "monitorInterval" });
        if (Utils.isEmpty(monitorTemplates)) {
            return rs;
        }
        // handle logic
        rs = new HashMap<>();
        for (MonitorTemplate monitorTemplate : monitorTemplates) {
            if (!Utils.isEmpty(monitorTemplate.getMonitorCategoryId())) {
                // If several monitor templates share a category, the last one returned sets the
                // interval; the interval value itself may be null.
                rs.put(monitorTemplate.getMonitorCategoryId(), monitorTemplate.getMonitorInterval());
            }
        }
        return rs;
    }

    /*
     * 
     *
     * 修改一般监视设置数据
     * 
     * ps:非响应时间类型
     * 
     * @param input
     * 
     * @return
     * 
     * @throws Exception
     */
    @Override
    public Boolean modifyGeneralMonitorSetting (GeneralMonitorSettingV2DTO input) throws Exception {
        // 校验VISITOR用户访问权限
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // param check
        Boolean rs = false;
        // The interval must be at least 1, so null, 0 or a negative value return false without
        // touching anything.
        if (input == null
                || Utils.isEmpty(input.getDeviceId())
                || Utils.isEmpty(input.getCategoryId())
                || null == input.getInterval()
                || 1 > input.getInterval()) {
            return rs;
        }
        // Response-time intervals are not editable through this method and are refused with false.
        if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(input.getCategoryId())) {
            return rs;
        }
        // handle logic
        String deviceId = input.getDeviceId();
        String categoryId = input.getCategoryId();
        Integer interval = input.getInterval();
        // query generalMonitorSetting
        DeviceMonitorSetting setting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
                new String[] { "generalMonitorSettings" });
        // With no stored record at all, the template fallback is never consulted and the method
        // returns false.
        if (null == setting) {
            return rs;
        }
        // get GeneralMonitorSetting
        Result<GeneralMonitorSetting> modelCheck = getGeneralMonitorSetting(setting.getGeneralMonitorSettings(),
                categoryId,
                deviceId);
        // The value is either the stored list element or a template-built default; isSuccess tells
        // which, and the value is null when neither exists.
        GeneralMonitorSetting model = modelCheck.getValue();
        boolean existInDB = modelCheck.isSuccess();
        // An unchanged interval returns false, and nothing is pushed or written.
        if (null == model || interval.equals(model.getInterval())) {
            return rs;
        }
        model.setInterval(interval);
        // The core server receives the new interval before the database write, so a later database
        // failure leaves the two out of step.
        deviceMonitorSettingMgr.pushGeneralMonitorSetting2CoreServer(deviceId, model);
        long modifyCnt = 0;
        // A stored entry is updated by category id; a template-built default, which carries isOpen
        // true, is appended as a new entry instead.
        if (existInDB) {
            modifyCnt = deviceMonitorSettingDBService.modifyGeneralMonitorSetting(deviceId, null, categoryId, model);
        } else {
            modifyCnt = deviceMonitorSettingDBService.addGeneralMonitorSetting(deviceId, model);
        }
        // The cache is refreshed only on a reported change, but true is returned either way once
        // the push has been made.
        if (modifyCnt > 0) {
            webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_MONITOR_SETTING);
        }
        rs = true;
        return rs;
    }

    /*
     *
     *
     * 监视开关
     * 
     * ps:非响应时间类型
     * 
     * @param deviceId
     * 
     * @param categoryId
     * 
     * @param isOpen
     * 
     * @return
     * 
     * @throws Exception
     */
    @Override
    public Boolean onoffMonitor (String deviceId, String categoryId, Boolean isOpen) throws Exception {
        // 校验VISITOR用户访问权限
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Stays false for every rejected input, for an unchanged state, and when the database
        // reports no change.
        Boolean rs = false;
        // param check
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId) || null == isOpen) {
            return rs;
        }
        // handle logic
        if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(categoryId)) {
            return rs;
        }
        // query generalMonitorSetting
        DeviceMonitorSetting setting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
                new String[] { "generalMonitorSettings" });
        // An empty stored list also returns false here, so the template fallback is only reached
        // when the list is non-empty but lacks the category.
        if (setting == null || Utils.isEmpty(setting.getGeneralMonitorSettings())) {
            return rs;
        }
        // get GeneralMonitorSetting
        Result<GeneralMonitorSetting> modelCheck = getGeneralMonitorSetting(setting.getGeneralMonitorSettings(),
                categoryId,
                deviceId);
        GeneralMonitorSetting model = modelCheck.getValue();
        boolean existInDB = modelCheck.isSuccess();
        // Requesting the state the setting already has is treated as a no-op and reported as
        // false.
        if (null == model || isOpen.equals(model.getIsOpen())) {
            return rs;
        }
        model.setIsOpen(isOpen);
        // 先推送CoreServer,再更新数据库
        deviceMonitorSettingMgr.pushGeneralMonitorSetting2CoreServer(deviceId, model);
        long modifyCnt = 0;
        if (existInDB) {
            // An existing entry is toggled in place; a template-built default is added with the
            // new isOpen and the template interval.
            modifyCnt = deviceMonitorSettingDBService.turnOnOffGeneralMonitor(deviceId, categoryId, isOpen);
        } else {
            modifyCnt = deviceMonitorSettingDBService.addGeneralMonitorSetting(deviceId, model);
        }
        // Unlike modifyGeneralMonitorSetting, true is returned only when the database write
        // changed something.
        if (modifyCnt > 0) {
            rs = true;
            webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_MONITOR_SETTING);
        }
        return rs;
    }

    /*
     * 
     *
     * 获取监视器设置
     * 
     * 按categoryId方式查询监视设置,若查询不到,则去设备模板中的监视模板中查
     * 
     * @param settings
     * 
     * @param categoryId
     * 
     * @param deviceId
     * 
     * @return
     */
    private Result<GeneralMonitorSetting> getGeneralMonitorSetting (List<GeneralMonitorSetting> settings,
                                                                    String categoryId, String deviceId) {
        // Matches the category id case-insensitively and returns the stored element itself, so
        // callers that mutate it also change the list they passed in. Example: stored ids ["cpu"]
        // with categoryId "CPU" gives success with that element. With categoryId "mem" and a
        // template mapping of mem to 300, it gives a failed result holding a new open setting with
        // interval 300.
        GeneralMonitorSetting rs = null;
        if (!Utils.isEmpty(settings)) {
            for (GeneralMonitorSetting setting : settings) {
                if (null != setting && categoryId.equalsIgnoreCase(setting.getCategoryId())) {
                    return Utils.success(setting);
                }
            }
        }
        // Reached only when no stored entry matches; issues up to three extra queries through
        // getCategoryId2Interval.
        Map<String, Integer> categoryId2Interval = getCategoryId2Interval(deviceId);
        if (!Utils.isEmpty(categoryId2Interval) && categoryId2Interval.containsKey(categoryId)) {
            rs = new GeneralMonitorSetting();
            rs.setCategoryId(categoryId);
            rs.setIsOpen(true);
            rs.setInterval(categoryId2Interval.get(categoryId));
        }
        // A failed result here still carries a usable default, or null when the template has no
        // interval for the category.
        return Utils.failed(rs);
    }

    /*
     *
     *
     * 端口开关
     * 
     * @param deviceId
     * 
     * @param ifIndex
     * 
     * @param isOpen
     * 
     * @return
     * 
     * @throws Exception
     */
    @Override
    public Boolean onoffPort (String deviceId, Integer ifIndex,
                              Boolean isOpen) throws Exception {
        // 校验VISITOR用户访问权限
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Stays false when the port is absent from an existing record or the database reports no
        // change.
        Boolean rs = false;
        // query deviceMonitorSetting
        DeviceMonitorSetting setting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
                new String[] { "portMonitorSettings" });
        // Wrapped in a one-element list so that the shared builder used by batch switching can
        // serve a single port.
        List<Integer> ifIndexes = new ArrayList<>();
        ifIndexes.add(ifIndex);
        // 处理原记录不存在的情况
        if (setting == null) {
            setting = new DeviceMonitorSetting();
            setting.setId(Utils.getUUID());
            setting.setDeviceId(deviceId);
            setting.setPortMonitorSettings(getPortMonitorSettings(deviceId, ifIndexes, isOpen));
            deviceMonitorSettingDBService.add(setting);
            return true;
        }
        // 原记录存在但是原记录中portMonitorSettings字段为空
        List<PortMonitorSetting> portMonitorSettings = setting.getPortMonitorSettings();
        // The existing record keeps its id, and its empty port list is replaced by the same
        // interface-based rebuild.
        if (Utils.isEmpty(portMonitorSettings)) {
            setting.setDeviceId(deviceId);
            setting.setPortMonitorSettings(getPortMonitorSettings(deviceId, ifIndexes, isOpen));
            deviceMonitorSettingDBService.modifyById(setting.getId(), setting);
            return true;
        }
        // 原记录存在,查询ifIndex的原记录
        PortMonitorSetting model = null;
        // Compares int values rather than Integer references, so ports above the small Integer
        // cache range still match.
        for (PortMonitorSetting portMonitorSetting : setting.getPortMonitorSettings()) {
            if (portMonitorSetting != null && (null != portMonitorSetting.getIfIndex()
                    && ifIndex.intValue() == portMonitorSetting.getIfIndex().intValue())) {
                model = portMonitorSetting;
                break;
            }
        }
        // A port missing from a non-empty stored list is not added; the call logs and returns
        // false.
        if (model == null) {
            log.error("PushPortMonitorSetting2CoreServer failed.{},{},{}", deviceId, ifIndex, Utils.getLineInfo());
            return rs;
        }
        model.setIsOpen(isOpen);
        // The port setting is pushed to the core server before the database toggle, and the cache
        // refresh depends on the toggle's count.
        deviceMonitorSettingMgr.pushPortMonitorSetting2CoreServer(deviceId, model);
        long modifyCnt = deviceMonitorSettingDBService.turnOnOffPortMonitor(deviceId, ifIndex, isOpen);
        if (modifyCnt > 0) {
            rs = true;
            webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_MONITOR_SETTING);
        }
        return rs;
    }

    /**
     * Builds one entry per stored interface, sorted ascending by ifIndex; requested indexes that
     * match no interface are left out, and no interfaces yields an empty list. Example: interfaces
     * 3, 1, 2 with ifIndexes [2] and isOpen true gives [1 closed, 2 open, 3 closed].
     */
    private List<PortMonitorSetting> getPortMonitorSettings (String deviceId, List<Integer> ifIndexes, Boolean isOpen) {
        List<PortMonitorSetting> portMonitorSettings = new ArrayList<>();
        // query interfaces
        List<Interface> interfaces = interfaceDBService.queryByDeviceId(deviceId, new String[] { "index" });
        if (!Utils.isEmpty(interfaces)) {
            int ifIndexDB;
            PortMonitorSetting portMonitorSettingItem;
            for (Interface anInterface : interfaces) {
                ifIndexDB = anInterface.getIndex();
                portMonitorSettingItem = new PortMonitorSetting();
                portMonitorSettingItem.setIfIndex(ifIndexDB);
                // 在入参ifIndex内,设置isOpen为对应的值
                if (ifIndexes.contains(ifIndexDB)) {
                    portMonitorSettingItem.setIsOpen(isOpen);
                } else {
                    portMonitorSettingItem.setIsOpen(false);
                }
                portMonitorSettings.add(portMonitorSettingItem);
            }
            // ifIndex进行排序
            if (!Utils.isEmpty(portMonitorSettings)) {
                // Sorts by ifIndex using subtraction as the comparator.
                Collections.sort(portMonitorSettings, (s1, s2) -> s1.getIfIndex() - s2.getIfIndex());
            }
        }
        return portMonitorSettings;
    }

    /*
     * 端口管理状态开关
     * 
     * @param deviceId
     * 
     * @param ifIndex
     * 
     * @param isOpen
     * 
     * @return
     * 
     * @throws Exception
     */
    @Override
    public Boolean onoffAdminStatus (String deviceId, int ifIndex, Boolean isOpen) throws Exception {
        // 校验VISITOR用户访问权限
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // Throws when the user lacks write authority for the device, when the device is missing,
        // or when it is not in managed state.
        Device device = checkDevice(deviceId);

        // IF-MIB ifAdminStatus column; appending the ifIndex selects the port's row, and the
        // standard values are 1 for up and 2 for down. Example: ifIndex 5 and isOpen true set
        // "1.3.6.1.2.1.2.2.1.7.5" to "1".
        String ifAdminStatus = "1.3.6.1.2.1.2.2.1.7";
        String oid = ifAdminStatus + "." + ifIndex;
        String value = "2";
        // isOpen is unboxed here; any value other than true leaves "2".
        if (isOpen) {
            value = "1";
        }
        Result<String> rs = setRealDeviceAttr(device, oid, OIDDataTypeEnum.INTEGER.name(), value);
        if (!rs.isSuccess()) {
            log.error("Operation failed." + Utils.getLineInfo());
            String message = rs.getValue();
            // Only the task's timeout message is replaced by localized text; other failure
            // messages reach the user as returned by the task.
            if ("Timeout error.".equals(message)) {
                message = messageSource.getMessage("common.timeout.error", null, locale);
            }
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.operation.failed", null);
        }
        // The stored admin status is changed only after the SNMP set succeeded, using "Up" or
        // "Down" to match the value sent.
        interfaceDBService.modifyAdminStatus(deviceId, ifIndex, isOpen ? "Up" : "Down", null);
        return true;
    }

    /**
     * Permission is checked before existence, so a device the user cannot write to is reported as
     * unauthorized even if it does not exist. The device is then loaded with an empty field list
     * and must have run type "1".
     */
    private Device checkDevice (String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        // permission check
        List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        if (Utils.isEmpty(deviceIds) || deviceIds.indexOf(deviceId) < 0) {
            log.error("Current user do not have permission to write to the device.");
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        Device device = deviceDBService.queryDeviceById(deviceId, new String[] {});
        if (device == null) {
            log.error("Invalid device(deviceId: {})", deviceId);
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        String runType = device.getDeviceRunType();
        // "1" 表示设备处于被管理状态
        if (Utils.isEmpty(runType) || !runType.equals("1")) {
            log.error("Device is not managed.id-{},{}", deviceId, Utils.getLineInfo());
            String message = messageSource.getMessage("device.not.managed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.managed", null);
        }
        return device;
    }

    private Result<String> setRealDeviceAttr (Device device, String oid,
                                              String syntax, String value) throws Exception {
        // The SNMP request is routed to the probe responsible for the device's network.
        String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());

        SnmpImmediate snmpCommand = new SnmpImmediate();
        // Built from the device's IP address and credential plus a single OID, value and syntax.
        snmpCommand.setInputCommand("snmpSet");
        snmpCommand.setDstIp(device.getIpAddr());
        snmpCommand.setCredit(device.getCredit());
        snmpCommand.setInputOid(oid);
        snmpCommand.setSyntax(syntax);
        snmpCommand.setSetValue(value);

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);

        // submit task
        Task task = webApiUtils.submitTask2CoreServerPro(snmpCommand, null, "snmp-operation",
                probeIds, null, null);
        String taskId = task.getTaskId();
        // Blocks the request thread until syncWaitTaskResult returns; the batch variant passes 60
        // where this one passes 30.
        Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(taskId, 30, 1000L);

        // The configuration log is written for both success and failure before the result is
        // returned; an exception while logging propagates to the caller.
        recordDeviceConfigLog(taskResult, device, oid, syntax, value);
        return taskResult;
    }

    /**
     * Records one SNMP configuration attempt as a "Port Status" entry with a single config item;
     * the site id is filled only when the network is found.
     */
    private void recordDeviceConfigLog (Result<String> taskResult, Device device, String oid, String syntax,
                                        String value) throws Exception {
        DeviceConfigLog configLog = new DeviceConfigLog();
        configLog.setId(Utils.getUUID());
        configLog.setUserId(getUserId());
        configLog.setDeviceId(device.getId());
        configLog.setNetworkId(device.getNetworkId());
        configLog.setConfigFunction("Port Status");
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network != null) {
            configLog.setSiteId(network.getSiteId());
        }
        if (taskResult.isSuccess()) {
            configLog.setConfigResult("Done");
        } else {
            configLog.setConfigResult("Failed");
        }
        configLog.setConfigType("Port Status");
        configLog.setLogTime(new Date());

        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigCategory("Port Status");
        template.setMethod("SNMP");
        ConfigItem item = new ConfigItem();
        item.setOid(oid);
        item.setValue(value);
        item.setValueType(syntax);
        template.setConfigItems(Lists.newArrayList(item));

        // The template list passes through enableConfigLogTemplates before it is attached to the
        // log.
        List<ConfigurationTemplate> list = ConfigTemplateUtils
                .enableConfigLogTemplates(Lists.newArrayList(template));

        configLog.setConfigTemplates(list);
        configLog.setTask("snmp-operation");

        deviceConfigLogDBService.createSystemLogs(Lists.newArrayList(configLog));

    }

    @Override
    public GeneralMonitorSettingV2DTO queryGeneralMonitorSetting (String deviceId, String categoryId) {
        // Blank input or a missing record returns this empty DTO, never null.
        GeneralMonitorSettingV2DTO rs = new GeneralMonitorSettingV2DTO();
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
            return rs;
        }
        // query deviceMonitorSetting
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
                new String[] { "generalMonitorSettings" });
        // As in the listing method, a missing record skips the template fallback entirely.
        if (deviceMonitorSetting == null ||
                Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
            return rs;
        }
        // handle logic
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
        boolean found = false;
        for (GeneralMonitorSetting item : generalMonitorSettings) {
            if (null != item && categoryId.equalsIgnoreCase(item.getCategoryId())) {
                // Matches case-insensitively and converts the first matching element through the
                // shared assembler.
                rs = AssemblerUtils.getGeneralMonitorSettingV2DTOAssembler().toDto(item);
                found = true;
                break;
            }
        }
        // The fallback also runs when the assembler returned null. If the templates lack the
        // category, the result is then either the empty DTO or that null. A fallback DTO carries
        // no device id.
        if (!found || null == rs) {
            Map<String, Integer> categoryId2Interval = getCategoryId2Interval(deviceId);
            if (!Utils.isEmpty(categoryId2Interval) && categoryId2Interval.containsKey(categoryId)) {
                rs = new GeneralMonitorSettingV2DTO();
                rs.setCategoryId(categoryId);
                rs.setInterval(categoryId2Interval.get(categoryId));
                rs.setIsOpen(true);
                rs.setIsSupportInterval(
                        !MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(categoryId));
            }
        }
        return rs;
    }

    @Override
    public Boolean batchSwitch (PortEnableInDto input) throws Exception {
        // 校验VISITOR用户访问权限
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // An empty port list or a blank switch type is rejected with an exception, which also
        // keeps a null switch type away from the string switch below.
        if (Utils.isEmpty(input.getIfIndexes()) || Utils.isEmpty(input.getSwitchType())) {
            log.error("Invalid param: {}", input);
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        boolean rs = false;
        // 按开关类型分别处理
        String switchType = input.getSwitchType();
        // Unrecognized switch types do nothing and return false.
        switch (switchType) {
            case "monitor":
                rs = batchMonitorSwitch(input);
                break;
            case "alarm":
                rs = batchAlarmSwitch(input);
                break;
            case "adminStatus":
                rs = batchAdminStatusSwitch(input);
                break;
            default:
                break;
        }
        return rs;
    }

    /**
     * 批量开关监控数据
     **/
    private boolean batchMonitorSwitch (PortEnableInDto input) throws Exception {
        // get param
        boolean rs = false;
        String deviceId = input.getDeviceId();
        List<Integer> ifIndexes = input.getIfIndexes();
        // The boxed isOpen from the input is unboxed here.
        boolean isOpen = input.getIsOpen();
        // query DeviceMonitorSetting
        DeviceMonitorSetting setting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
                new String[] { "portMonitorSettings" });
        // 处理原记录不存在的情况
        if (setting == null) {
            setting = new DeviceMonitorSetting();
            setting.setId(Utils.getUUID());
            setting.setDeviceId(deviceId);
            setting.setPortMonitorSettings(getPortMonitorSettings(deviceId, ifIndexes, isOpen));
            deviceMonitorSettingDBService.add(setting);
            return true;
        }
        // 原记录存在但是原记录中portMonitorSettings字段为空
        if (Utils.isEmpty(setting.getPortMonitorSettings())) {
            setting.setDeviceId(deviceId);
            setting.setPortMonitorSettings(getPortMonitorSettings(deviceId, ifIndexes, isOpen));
            deviceMonitorSettingDBService.modifyById(setting.getId(), setting);
            return true;
        }

        // Without a managing probe, the call returns false before anything is pushed or written.
        String probeId = deviceMonitorSettingMgr.getProbeIdByDeviceId(deviceId);

        if (Utils.isEmpty(probeId)) {
            log.error("The device(id:{}) dose not managed by probe.", deviceId);
            return rs;
        }

        // A single batch message holds one monitor for this device, with an entry for every
        // requested index, including indexes absent from the stored list.
        RealDeviceMonitors deviceMonitors = new RealDeviceMonitors();
        deviceMonitors.setMonitors(new ArrayList<>());
        deviceMonitors.setIsBatch(true);
        RealDeviceMonitor monitor = new RealDeviceMonitor();
        deviceMonitors.getMonitors().add(monitor);
        monitor.setDeviceId(deviceId);
        List<PortSettingBasic> portSettings = new ArrayList<>();
        monitor.setPortSettings(portSettings);
        for (Integer ifIndex : ifIndexes) {
            PortSettingBasic basic = new PortSettingBasic();
            portSettings.add(basic);
            basic.setIfIndex(ifIndex);
            basic.setIsOpen(isOpen);
        }
        // Sent to the probe before the database is changed.
        deviceMonitorSettingMgr.pushRealDeviceMonitors(probeId, deviceMonitors);
        // 修改DB
        List<PortMonitorSetting> portMonitorSettings = setting.getPortMonitorSettings();
        // Only stored entries are updated, so requested indexes without an entry are pushed but
        // not saved. Example: stored 1, 2, 3 with request [2, 7] pushes 2 and 7 but changes only 2
        // in the database.
        for (PortMonitorSetting item : portMonitorSettings) {
            // 在入参ifIndex内,设置isOpen为对应的值
            if (null != item.getIfIndex() && ifIndexes.contains(item.getIfIndex())) {
                item.setIsOpen(isOpen);
            }
        }
        // 更新最新状态到数据库
        deviceMonitorSettingDBService.initPortMonitorSettings(deviceId, portMonitorSettings);
        webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_MONITOR_SETTING);
        rs = true;
        return rs;
    }

    /**
     * 批量开关告警数据
     *
     * @param input
     * @return
     */
    private boolean batchAlarmSwitch (PortEnableInDto input) throws Exception {
        boolean rs = false;
        String deviceId = input.getDeviceId();
        List<Integer> ifIndexes = input.getIfIndexes();
        boolean isOpen = input.getIsOpen();
        // 查询设备告警设置
        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[0]);

        // 处理原记录不存在的情况
        if (deviceAlarmSetting == null) {
            log.error("DeviceAlarmSetting dose not exist or it has not portAlarmSettings.{}", deviceId);
            deviceAlarmSetting = new DeviceAlarmSetting();
            deviceAlarmSetting.setId(Utils.getUUID());
            deviceAlarmSetting.setDeviceId(deviceId);
            deviceAlarmSetting.setPortAlarmSettings(
                    deviceAlarmSettingDBService.getPortAlarmSetting(deviceId, ifIndexes, isOpen));
            deviceAlarmSettingDBService.add(deviceAlarmSetting);
            return true;
        }

        // A null port list is replaced by a new list, which is then filled and saved below.
        List<PortAlarmSetting> portSettings = deviceAlarmSetting.getPortAlarmSettings() == null
                ? new ArrayList<>()
                : deviceAlarmSetting.getPortAlarmSettings();
        // 按ifIndex建立索引
        Map<Integer, PortAlarmSetting> index2PortSetting = new HashMap<>();
        // Indexed by ifIndex; entries without an index are skipped, and for duplicate indexes the
        // later entry wins.
        for (PortAlarmSetting item : portSettings) {
            if (null != item.getIfIndex()) {
                index2PortSetting.put(item.getIfIndex(), item);
            }
        }
        for (Integer ifIndex : ifIndexes) {
            PortAlarmSetting model = index2PortSetting.get(ifIndex);
            // Unlike the monitor switch, requested ports missing from the record are appended,
            // each with an empty list of interface alarm settings.
            if (null == model) {// 原记录中不存在,则新增
                model = new PortAlarmSetting();
                model.setIfIndex(ifIndex);
                model.setInterfaceAlarmSettings(new ArrayList<>());
                portSettings.add(model);
            }
            model.setIsOpen(isOpen);
        }
        // 更新最新状态到数据库
        deviceAlarmSettingDBService.initPortAlarmSettings(deviceId, portSettings);
        // Turning alarms off also archives the existing alarms of these ports, recorded with a
        // fixed reason and the current user.
        if (!isOpen) {
            // 归档这些端口的告警
            AlarmQueryDTO condition = new AlarmQueryDTO();
            condition.setDeviceId(deviceId);
            condition.setIfIndexes(ifIndexes);
            cleanerDBService.archiveAlarms(condition, "User batch turn off port alarm.", getUserId());
        }
        // The alarm-setting cache is refreshed, not the monitor-setting cache used by the other
        // switches.
        webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
        rs = true;
        return rs;
    }

    /**
     * 批量开关管理状态
     **/
    private boolean batchAdminStatusSwitch (PortEnableInDto input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // get param
        String deviceId = input.getDeviceId();
        List<Integer> ifIndexes = input.getIfIndexes();
        boolean isOpen = input.getIsOpen();
        Device device = checkDevice(deviceId);
        // One variable binding per requested port, all carrying the same value, so every port is
        // set in a single SNMP request.
        List<VariableBind> vbs = new ArrayList<>();
        String value = isOpen ? "1" : "2";
        String ifAdminStatus = "1.3.6.1.2.1.2.2.1.7";
        for (Integer ifIndex : ifIndexes) {
            String oid = ifAdminStatus + "." + ifIndex;
            VariableBind vb = new VariableBind();
            vbs.add(vb);
            vb.setOid(oid);
            vb.setSyntax(OIDDataTypeEnum.INTEGER.name());
            vb.setValueStr(value);
        }
        // Any failure throws before the database is touched, so stored admin status changes only
        // on success.
        Result<String> rs = setRealDeviceAttrs(device, vbs);
        if (!rs.isSuccess()) {
            log.error("Operation failed." + Utils.getLineInfo());
            String message = rs.getValue();
            if ("Timeout error.".equals(message)) {
                message = messageSource.getMessage("common.timeout.error", null, locale);
            }
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.operation.failed", null);
        }
        // All requested ports are updated together to "Up" or "Down".
        interfaceDBService.batchModifyAdminStatus(deviceId, ifIndexes, isOpen ? "Up" : "Down");
        return true;
    }

    /**
     * Same flow as setRealDeviceAttr, but sends a batch set carrying the whole binding list, and
     * waits with 60 instead of 30.
     */
    private Result<String> setRealDeviceAttrs (Device device, List<VariableBind> vbs) throws Exception {
        String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());

        SnmpImmediate snmpCommand = new SnmpImmediate();
        snmpCommand.setDstIp(device.getIpAddr());
        snmpCommand.setCredit(device.getCredit());
        snmpCommand.setInputVbList(vbs);
        snmpCommand.setInputCommand("snmpBatchSet");

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);

        // submit task
        Task task = webApiUtils.submitTask2CoreServerPro(snmpCommand, null, "snmp-operation",
                probeIds, null, null);
        String taskId = task.getTaskId();
        Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(taskId, 60, 1000L);

        // Overload that logs every binding as a separate configuration item.
        recordDeviceConfigLog(taskResult, device, vbs);
        return taskResult;
    }

    /**
     * Same log layout as the single-OID overload, with one config item per binding in list order.
     */
    private void recordDeviceConfigLog (Result<String> taskResult, Device device, List<VariableBind> setList)
            throws Exception {
        DeviceConfigLog configLog = new DeviceConfigLog();
        configLog.setId(Utils.getUUID());
        configLog.setUserId(getUserId());
        configLog.setDeviceId(device.getId());
        configLog.setNetworkId(device.getNetworkId());
        configLog.setConfigFunction("Port Status");
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network != null) {
            configLog.setSiteId(network.getSiteId());
        }
        if (taskResult.isSuccess()) {
            configLog.setConfigResult("Done");
        } else {
            configLog.setConfigResult("Failed");
        }
        configLog.setConfigType("Port Status");
        configLog.setLogTime(new Date());

        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigCategory("Port Status");
        template.setMethod("SNMP");
        List<ConfigItem> configItems = Lists.newArrayList();
        for (VariableBind vb : setList) {
            ConfigItem item = new ConfigItem();
            item.setOid(vb.getOid());
            item.setValue(vb.getValueStr());
            item.setValueType(vb.getSyntax());
            configItems.add(item);
        }
        template.setConfigItems(configItems);

        List<ConfigurationTemplate> list = ConfigTemplateUtils
                .enableConfigLogTemplates(Lists.newArrayList(template));

        configLog.setConfigTemplates(list);
        configLog.setTask("snmp-operation");

        deviceConfigLogDBService.createSystemLogs(Lists.newArrayList(configLog));

    }

}
