/*
 * Spring service that lists, reads, edits, adds, deletes and switches a device's monitor, trap,
 * syslog and port alarm rules, all held in one DeviceAlarmSetting record per device. Reads load
 * only the list field they need, merge in the shared batch rule a device entry points to, fill
 * gaps with defaults, and convert the result to DTOs through deviceAlarmSettingMgr or the
 * assemblers. Writes validate input, store it through deviceAlarmSettingDBService, and archive
 * active alarms that a changed, deleted or switched-off rule no longer covers.
 * checkMonitorCategory instead walks from the device to its device template and monitor templates.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.PortAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.SyslogAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.TrapAlarmSettingDTO;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PortUtils;
import com.drarano.dview8.common.utils.TrapUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.alarm.MonitorAlarmSettingInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorCategoryInDto;
import com.drarano.dview8.webapi.dto.input.template.SettingInDto;
import com.drarano.dview8.webapi.dto.output.alarm.MonitorAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.service.alarm.DeviceAlarmSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DeviceAlarmUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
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
 * Description 设备告警规则接口实现
 */
@Service
public class DeviceAlarmSettingServiceImpl extends AbstractAuthorityService implements DeviceAlarmSettingService {
    /**
     * Per-device alarm rules of four kinds. Monitor rules are keyed by category id, trap and
     * syslog rules by a rule id (the batch setting id of a bound batch rule, or the id of a rule
     * of the device's own), and port rules by ifIndex.
     * Write methods check visitor access before anything else and refresh the DEVICE_ALARM_SETTING
     * cache after a stored change.
     */
    private static final Logger log = LoggerFactory.getLogger(DeviceAlarmSettingServiceImpl.class);
    /**
     * Resolves the localized text of every ServiceException thrown here, using the request locale
     * from LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;
    /**
     * Reads and writes each device's alarm record. Queries name the fields to load, such as
     * "trapAlarmSettings", and write calls return the number of changed entries, which callers
     * compare with 1 or 0.
     */
    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
    /**
     * Validates input, converts models to DTOs, supplies default port settings and works out which
     * monitor items or port templates changed and need their alarms archived.
     */
    @Autowired
    private DeviceAlarmSettingMgr deviceAlarmSettingMgr;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    /**
     * Archives active trap, syslog, port and switched-off monitor alarms. The reason text and the
     * acting user id are passed with each call.
     */
    @Autowired
    private CleanerDBService cleanerDBService;
    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    /**
     * Refreshes the DEVICE_ALARM_SETTING cache entry for one device after a stored change.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    /**
     * Archives alarms for monitor rule edits only. Trap, syslog and port changes go through
     * cleanerDBService instead.
     */
    @Autowired
    private AsyncArchiveAlarmsService asyncArchiveAlarms;
    /**
     * These four services hold the shared batch rules that device entries point to, looked up by
     * batch setting id.
     */
    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;
    @Autowired
    private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;
    @Autowired
    private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;
    @Autowired
    private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;
    /**
     * Supplies the access mode that Utils.checkVisitorCanAccess checks together with the current
     * user id.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Builds one row per monitor category that has a rule on the device and still exists in the
     * category store, sorted by category name. The batch rule name and description are added when
     * the rule is bound to one.
     */
    @Override
    public List<MonitorAlarmSettingRowOutDto> queryMonitorAlarmSettingByDeviceId(String deviceId) {
        // Stays empty and is returned as is when the device has no record, no monitor rules, or
        // none of its categories are found.
        List<MonitorAlarmSettingRowOutDto> rs = new ArrayList<>();
        Locale locale = LocaleContextHolder.getLocale();
        // An empty device id is rejected with a localized ServiceException rather than an empty
        // list.
        if (Utils.isEmpty(deviceId)) {
            log.error("DeviceId is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId,
            new String[] {"monitorAlarmSettings"});
        if (deviceAlarmSetting == null || Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
            return rs;
        }
        // Entries with an empty category id are skipped, and a second entry for the same category
        // replaces the first in the map. Batch ids are gathered so that all batch rules are
        // fetched with one query.
        Map<String, MonitorAlarmSetting> categoryId2MonitorAlarmSetting = new HashMap<>();
        List<String> batchSettingIds = new ArrayList<>();
        for (MonitorAlarmSetting monitorSetting : deviceAlarmSetting.getMonitorAlarmSettings()) {
            if (Utils.isEmpty(monitorSetting.getCategoryId())) {
                continue;
            }
            categoryId2MonitorAlarmSetting.put(monitorSetting.getCategoryId(), monitorSetting);
            if (!Utils.isEmpty(monitorSetting.getBatchSettingId())) {
                batchSettingIds.add(monitorSetting.getBatchSettingId());
            }
        }
        List<String> categoryIds = new ArrayList<>(categoryId2MonitorAlarmSetting.keySet());
        // Categories are looked up by the map's keys, so a rule whose category has been removed
        // gives no row.
        List<MonitorCategory> monitorCategories =
            monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds, new String[] {"monitorCategoryName"});
        if (Utils.isEmpty(monitorCategories)) {
            return rs;
        }
        // Only name and description are loaded, since the rows need no batch rule content.
        List<MonitorBatchAlarmSetting> batchAlarmSettings =
            monitorBatchAlarmSettingDBService.queryInIds(batchSettingIds, new String[] {"name", "description"});
        Map<String, MonitorBatchAlarmSetting> id2BatchSetting = new HashMap<>();
        if (!Utils.isEmpty(batchAlarmSettings)) {
            for (MonitorBatchAlarmSetting batchAlarmSetting : batchAlarmSettings) {
                id2BatchSetting.put(batchAlarmSetting.getId(), batchAlarmSetting);
            }
        }
        MonitorAlarmSetting model = null;
        MonitorAlarmSettingRowOutDto dto = null;
        MonitorBatchAlarmSetting batchSetting = null;
        for (MonitorCategory category : monitorCategories) {
            // The category id from the store is the key into the map filled above, so rows appear
            // only for categories that were asked for.
            model = categoryId2MonitorAlarmSetting.get(category.getMonitorCategoryId());
            dto = new MonitorAlarmSettingRowOutDto();
            dto.setDeviceId(deviceId);
            dto.setCategoryId(category.getMonitorCategoryId());
            dto.setCategoryName(category.getMonitorCategoryName());
            // A rule whose isOpen was never set is shown as closed.
            dto.setIsOpen(null == model.getIsOpen() ? false : model.getIsOpen());
            batchSetting = id2BatchSetting.get(model.getBatchSettingId());
            // An unbound rule, or one whose batch rule was not found, shows empty strings rather
            // than null for name and description.
            if (null != batchSetting) {
                dto.setBatchSettingName(Utils.isEmpty(batchSetting.getName()) ? "" : batchSetting.getName());
                dto.setDescription(Utils.isEmpty(batchSetting.getDescription()) ? "" : batchSetting.getDescription());
            } else {
                dto.setBatchSettingName("");
                dto.setDescription("");
            }
            rs.add(dto);
        }
        if (!Utils.isEmpty(rs)) {
            // String.compareTo is case-sensitive, so a category named "Zone" sorts before one
            // named "alpha".
            Collections.sort(rs, (s1, s2) -> s1.getCategoryName().compareTo(s2.getCategoryName()));
        }
        return rs;
    }

    /**
     * Saves one monitor category rule for a device. A new rule is inserted. For an existing rule
     * the update is stored, and then the alarm items that changed are archived.
     */
    @Override
    public Boolean modifyMonitorAlarmSetting(MonitorAlarmSettingInDto dto) throws Exception {
        // Visitor access is checked before input is validated, so a refused user gets that error
        // even for bad input.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        Locale locale = LocaleContextHolder.getLocale();
        if (dto == null || Utils.isEmpty(dto.getDeviceId()) || Utils.isEmpty(dto.getCategoryId())) {
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        String deviceId = dto.getDeviceId();
        String categoryId = dto.getCategoryId();
        // The input is converted and validated before any read, so invalid input fails without a
        // database query.
        MonitorAlarmSetting model = deviceAlarmSettingMgr.toModel(dto);
        deviceAlarmSettingMgr.checkMonitorAlarmSetting(model);
        // A failed result means the device has no record or no monitor rules at all. In that case
        // nothing is stored and false is returned, so this method only adds a rule to a device
        // that already holds at least one monitor rule.
        Result<MonitorAlarmSetting> checkDB = getByCategoryId(deviceId, categoryId);
        if (!checkDB.isSuccess()) {
            return rs;
        }
        MonitorAlarmSetting modelDB = checkDB.getValue();
        // A null stored value means this category has no rule yet. The new rule is inserted,
        // closed unless the caller set isOpen.
        if (null == modelDB) {
            if (null == model.getIsOpen()) {
                model.setIsOpen(false);
            }
            deviceAlarmSettingDBService.addMonitorAlarmSetting(deviceId, model);
        } else {
            // For an existing rule, isOpen is nulled before the update, so any switch value in the
            // input is not passed on. Switching goes through onoffMonitorAlarm.
            model.setIsOpen(null);
            deviceAlarmSettingDBService.modifyMonitorAlarmSetting(deviceId, null, categoryId, model);
            // Only the items that getArchiveMonitorItems picks from comparing the new and stored
            // items are archived. A newly inserted rule archives nothing.
            List<String> types =
                deviceAlarmSettingMgr.getArchiveMonitorItems(model.getAlarmItems(), modelDB.getAlarmItems());
            asyncArchiveAlarms.archiveMonitorAlarms(deviceId, categoryId, types, "User modify alarm settings.",
                getUserId());
        }
        // The cache is refreshed on both the insert and the update path.
        webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
        rs = true;
        return rs;
    }

    /**
     * Finds a device's monitor rule by category id, ignoring case and skipping null entries, and
     * takes the first match. The result fails when the device has no record or no monitor rules.
     * It succeeds with a null value when rules exist but none is for this category, which lets
     * callers tell the two cases apart.
     */
    private Result<MonitorAlarmSetting> getByCategoryId(String deviceId, String categoryId) {
        DeviceAlarmSetting setting = deviceAlarmSettingDBService.queryByDeviceId(deviceId,
            new String[] {"monitorAlarmSettings"});
        if (null == setting || Utils.isEmpty(setting.getMonitorAlarmSettings())) {
            return Utils.failed(null);
        }
        MonitorAlarmSetting rs = null;
        List<MonitorAlarmSetting> monitorSettings = setting.getMonitorAlarmSettings();
        for (MonitorAlarmSetting item : monitorSettings) {
            if (null != item && categoryId.equalsIgnoreCase(item.getCategoryId())) {
                rs = item;
                break;
            }
        }
        return Utils.success(rs);
    }

    /**
     * Returns the full monitor rule of one category for editing. A bound batch rule's items
     * replace the device entry's items, and a category without a rule yields a closed default with
     * no items.
     */
    @Override
    public MonitorAlarmSettingDTO queryMonitorAlarmSetting(SettingInDto input) {
        String deviceId = input.getDeviceId();
        String categoryId = input.getId();
        MonitorAlarmSettingDTO rs = new MonitorAlarmSettingDTO();
        Result<MonitorAlarmSetting> checkDB = getByCategoryId(deviceId, categoryId);
        // No record or no monitor rules gives an empty DTO, not the default built below.
        if (!checkDB.isSuccess()) {
            return rs;
        }
        MonitorAlarmSetting model = checkDB.getValue();
        if (null == model) {
            // A default rule is built in memory only. Nothing is stored here.
            model = new MonitorAlarmSetting();
            model.setCategoryId(categoryId);
            model.setIsOpen(false);
            model.setAlarmItems(new ArrayList<>());
        }
        // Runs before the DTO conversion so that the DTO carries the batch items when the rule is
        // bound.
        buildMonitorAlarmSetting(model, deviceId);
        rs = AssemblerUtils.getMonitorAlarmSettingDTOAssembler().toDto(model);
        // Completes the DTO from the category id and the items now on the model, which may be the
        // batch rule's items.
        deviceAlarmSettingMgr.buildMonitorAlarmSettingDTO(rs, categoryId, model.getAlarmItems());
        DeviceAlarmUtils.handleCommands(rs, deviceId);
        return rs;
    }

    /**
     * Copies the alarm items and curb schedule ids from the bound batch rule onto the model. The
     * model keeps its own values when it has no batch id, when the batch rule is not found, or
     * when that rule has no alarm items.
     */
    private void buildMonitorAlarmSetting(MonitorAlarmSetting model, String deviceId) {
        if (Utils.isEmpty(model.getBatchSettingId())) {
            return;
        }
        MonitorBatchAlarmSetting batchSetting = monitorBatchAlarmSettingDBService.queryById(model.getBatchSettingId());
        if (null == batchSetting || null == batchSetting.getAlarmSetting()
            || Utils.isEmpty(batchSetting.getAlarmSetting().getAlarmItems())) {
            return;
        }
        model.setAlarmItems(batchSetting.getAlarmSetting().getAlarmItems());
        model.setCurbScheduleIds(batchSetting.getAlarmSetting().getCurbScheduleIds());
    }

    /**
     * Lists the trap rules of a device, both bound batch rules and rules of the device's own, as
     * rows with version, OID, generic type and open state.
     */
    @Override
    public List<TrapAlarmSettingRowOutDto> queryTrapAlarmSettingByDeviceId(String deviceId) {
        List<TrapAlarmSettingRowOutDto> rs = new ArrayList<>();
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId)) {
            log.error("DeviceId is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"trapAlarmSettings"});
        if (setting == null || Utils.isEmpty(setting.getTrapAlarmSettings())) {
            return rs;
        }
        // A null isOpen counts as closed. Rows come from the batch settings that were found and
        // have an alarm setting, in the batch query's order, then from the device's own rules.
        List<String> batchSettingIds = new ArrayList<>();
        // Ids of entries switched on. The open state shown on each row is taken from the device
        // entry, not from the batch rule.
        List<String> batchSettingIdsOpen = new ArrayList<>();
        for (TrapAlarmSetting item : setting.getTrapAlarmSettings()) {
            // Every entry's id is sent to the batch query. Ids that match no batch rule simply
            // return nothing.
            batchSettingIds.add(item.getId());
            if (null != item.getIsOpen() && item.getIsOpen()) {
                batchSettingIdsOpen.add(item.getId());
            }
        }
        List<TrapBatchAlarmSetting> batchAlarmSettings = trapBatchAlarmSettingDBService.queryInIds(batchSettingIds,
            new String[] {"name", "description", "alarmSetting"});
        // An entry whose id names no batch setting is a rule of the device's own, listed from itself.
        for (TrapAlarmSetting item : setting.getTrapAlarmSettings()) {
            // This is a linear scan of the batch list for each entry. A rule of the device's own
            // is wrapped with itself as the alarm setting, so it passes the null check below.
            if (batchAlarmSettings.stream().noneMatch(batch -> item.getId().equals(batch.getId()))) {
                batchAlarmSettings.add(new TrapBatchAlarmSetting(item.getId(), item.getName(), item.getDescription(),
                    null, null, null, item, null, null));
            }
        }
        if (Utils.isEmpty(batchAlarmSettings)) {
            return rs;
        }
        TrapAlarmSetting alarmSetting = null;
        TrapAlarmSettingRowOutDto outDto = null;
        for (TrapBatchAlarmSetting item : batchAlarmSettings) {
            alarmSetting = item.getAlarmSetting();
            // A batch rule that was found but has no alarm setting gives no row.
            if (null == alarmSetting) {
                continue;
            }
            outDto = new TrapAlarmSettingRowOutDto();
            outDto.setDeviceId(deviceId);
            outDto.setId(item.getId());
            outDto.setName(item.getName());
            outDto.setDescription(item.getDescription());
            outDto.setGenericType(alarmSetting.getGenericType());
            // Example: entries A (bound, isOpen true) and B (own, isOpen null) give row A open and
            // row B closed.
            outDto.setIsOpen(batchSettingIdsOpen.contains(item.getId()));
            outDto.setVersion(alarmSetting.getVersion());
            outDto.setTrapOid(alarmSetting.getTrapOid());
            rs.add(outDto);
        }
        return rs;
    }

    /**
     * Returns one trap rule of a device for editing, by rule id.
     */
    @Override
    public TrapAlarmSettingOutDto queryTrapAlarmSetting(String deviceId, String id) {
        TrapAlarmSettingOutDto rs = new TrapAlarmSettingOutDto();
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(id)) {
            log.error("DeviceId is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"trapAlarmSettings"});
        // No record or no trap rules gives an empty DTO. An id that matches no entry also gives an
        // empty DTO, after the loop.
        if (setting == null || Utils.isEmpty(setting.getTrapAlarmSettings())) {
            return rs;
        }
        List<TrapAlarmSetting> trapAlarmSettings = setting.getTrapAlarmSettings();
        for (TrapAlarmSetting item : trapAlarmSettings) {
            if (null == item || !id.equals(item.getId())) {
                continue;
            }
            // For a bound batch rule the entry's id is the id of its batch setting, and the content
            // returned comes wholly from the batch record (an empty DTO when it has no alarm
            // setting). An id that names no batch setting is a rule of the device's own.
            TrapBatchAlarmSetting batchAlarmSetting = trapBatchAlarmSettingDBService.queryById(id);
            if (null == batchAlarmSetting) {
                batchAlarmSetting = new TrapBatchAlarmSetting(id, item.getName(), item.getDescription(), null, null,
                    null, item, null, null);
            }
            if (null == batchAlarmSetting.getAlarmSetting()) {
                break;
            }
            // Converts the batch record's content, or the device's own rule wrapped above, into
            // the DTO. The name and description are taken from the same record.
            item = batchAlarmSetting.getAlarmSetting();
            rs = deviceAlarmSettingMgr.toDto(item);
            rs.setName(batchAlarmSetting.getName());
            rs.setDescription(batchAlarmSetting.getDescription());
            DeviceAlarmUtils.handleCommands(rs, deviceId);
            break;
        }
        return rs;
    }

    /**
     * Updates an existing trap rule of a device. Unknown devices or rule ids return false without
     * writing.
     */
    @Override
    public Boolean modifyTrapAlarmSetting(TrapAlarmSettingDTO dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        Locale locale = LocaleContextHolder.getLocale();
        if (null == dto || Utils.isEmpty(dto.getDeviceId()) || Utils.isEmpty(dto.getId())) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The converted model is checked before anything is read, with the flags this update path
        // passes to checkTrapParam.
        TrapAlarmSetting model = AssemblerUtils.getTrapAlarmSettingDTOAssembler().toModel(dto);
        String deviceId = dto.getDeviceId();
        deviceAlarmSettingMgr.checkTrapParam(model, true, deviceId, false);
        String id = dto.getId();
        String version = model.getVersion();
        // For version "snmpv2c/v3", compared ignoring case, the generic type is derived from the
        // trap OID. Other versions keep the generic type sent by the caller.
        if ("snmpv2c/v3".equalsIgnoreCase(version)) {
            model.setGenericType(TrapUtils.getGenericType(model.getTrapOid()));
        }
        TrapAlarmSetting modelDB = null;
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"trapAlarmSettings"});
        if (setting == null || Utils.isEmpty(setting.getTrapAlarmSettings())) {
            return rs;
        }
        List<TrapAlarmSetting> trapSettings = setting.getTrapAlarmSettings();
        for (TrapAlarmSetting item : trapSettings) {
            if (item != null && id.equals(item.getId())) {
                modelDB = item;
                break;
            }
        }
        if (null == modelDB) {
            return rs;
        }
        // isOpen is nulled so that the switch value is not passed with the update. Switching goes
        // through onoffMonitorAlarm.
        model.setIsOpen(null);
        deviceAlarmSettingDBService.modifyTrapAlarmSetting(deviceId, id, model);
        // Active alarms of this rule are archived only when thresholdEquals reports a difference
        // from the stored rule. The rule id goes in the second argument, and the third, used for a
        // monitor category, is null.
        if (!model.thresholdEquals(modelDB)) {
            cleanerDBService.archiveActivedAlarms(deviceId, id, null, "User modify trap alarm rule.", getUserId());
        }
        webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
        rs = true;
        return rs;
    }

    /**
     * Lists the syslog rules of a device as rows with severities and open state. Rows are built
     * the same way as in the trap listing.
     */
    @Override
    public List<SyslogAlarmSettingRowOutDto> querySyslogAlarmSettingByDeviceId(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId)) {
            log.error("DeviceId is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<SyslogAlarmSettingRowOutDto> rs = new ArrayList<>();
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"syslogAlarmSettings"});
        if (setting == null || Utils.isEmpty(setting.getSyslogAlarmSettings())) {
            return rs;
        }
        // Same rules as the trap listing. A null isOpen counts as closed, and a rule's id is its
        // batch setting id unless the rule is the device's own.
        List<String> batchSettingIds = new ArrayList<>();
        List<String> batchSettingIdsOpen = new ArrayList<>();
        for (SyslogAlarmSetting item : setting.getSyslogAlarmSettings()) {
            batchSettingIds.add(item.getId());
            if (null != item.getIsOpen() && item.getIsOpen()) {
                batchSettingIdsOpen.add(item.getId());
            }
        }
        List<SyslogBatchAlarmSetting> batchAlarmSettings = syslogBatchAlarmSettingDBService.queryInIds(batchSettingIds,
            new String[] {"name", "description", "alarmSetting"});
        // A rule of the device's own is wrapped so it can be listed like a batch rule. The rows
        // keep the batch query's order first, then the device's own rules.
        for (SyslogAlarmSetting item : setting.getSyslogAlarmSettings()) {
            if (batchAlarmSettings.stream().noneMatch(batch -> item.getId().equals(batch.getId()))) {
                batchAlarmSettings.add(new SyslogBatchAlarmSetting(item.getId(), item.getName(), item.getDescription(),
                    null, null, item, null, null));
            }
        }
        if (Utils.isEmpty(batchAlarmSettings)) {
            return rs;
        }
        SyslogAlarmSetting alarmSetting = null;
        SyslogAlarmSettingRowOutDto outDto = null;
        for (SyslogBatchAlarmSetting item : batchAlarmSettings) {
            alarmSetting = item.getAlarmSetting();
            // A batch rule without an alarm setting is left out of the list.
            if (null == alarmSetting) {
                continue;
            }
            outDto = new SyslogAlarmSettingRowOutDto();
            outDto.setDeviceId(deviceId);
            outDto.setId(item.getId());
            outDto.setName(item.getName());
            outDto.setSeverities(alarmSetting.getSeverities());
            outDto.setDescription(item.getDescription());
            // The open state comes from the device entry. For example, an entry with isOpen null
            // is listed as closed.
            outDto.setIsOpen(batchSettingIdsOpen.contains(item.getId()));
            rs.add(outDto);
        }
        return rs;
    }

    /**
     * Returns one syslog rule for editing. It resolves the rule the same way as
     * queryTrapAlarmSetting: the batch record when the id names one, otherwise the device's own
     * entry.
     */
    @Override
    public SyslogAlarmSettingOutDto querySyslogAlarmSetting(String deviceId, String id) {
        SyslogAlarmSettingOutDto rs = new SyslogAlarmSettingOutDto();
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(id)) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"syslogAlarmSettings"});
        if (setting == null || Utils.isEmpty(setting.getSyslogAlarmSettings())) {
            return rs;
        }
        List<SyslogAlarmSetting> syslogSettings = setting.getSyslogAlarmSettings();
        for (SyslogAlarmSetting item : syslogSettings) {
            if (null == item || !id.equals(item.getId())) {
                continue;
            }
            SyslogBatchAlarmSetting batchAlarmSetting = syslogBatchAlarmSettingDBService.queryById(id);
            if (null == batchAlarmSetting) {
                batchAlarmSetting = new SyslogBatchAlarmSetting(id, item.getName(), item.getDescription(), null, null,
                    item, null, null);
            }
            // A batch record with no alarm setting leaves the empty DTO.
            if (null == batchAlarmSetting.getAlarmSetting()) {
                break;
            }
            item = batchAlarmSetting.getAlarmSetting();
            rs = deviceAlarmSettingMgr.toDto(item);
            rs.setName(batchAlarmSetting.getName());
            rs.setDescription(batchAlarmSetting.getDescription());
            DeviceAlarmUtils.handleCommands(rs, deviceId);
            break;
        }
        return rs;
    }

    /**
     * Updates an existing syslog rule. The flow matches modifyTrapAlarmSetting, without the
     * generic type step.
     */
    @Override
    public Boolean modifySyslogAlarmSetting(SyslogAlarmSettingDTO dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        // Validation, including of the device and rule ids read next, is left to checkSyslogParam.
        // It runs before any field of dto is used.
        deviceAlarmSettingMgr.checkSyslogParam(dto, true);
        String deviceId = dto.getDeviceId();
        String id = dto.getId();
        SyslogAlarmSetting model = AssemblerUtils.getSyslogAlarmSettingDTOAssembler().toModel(dto);
        SyslogAlarmSetting modelDB = null;
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"syslogAlarmSettings"});
        if (setting == null || Utils.isEmpty(setting.getSyslogAlarmSettings())) {
            return rs;
        }
        List<SyslogAlarmSetting> syslogSettings = setting.getSyslogAlarmSettings();
        for (SyslogAlarmSetting item : syslogSettings) {
            if (item != null && id.equals(item.getId())) {
                modelDB = item;
                break;
            }
        }
        if (null == modelDB) {
            return rs;
        }
        // As with traps, the switch value is not carried by an update.
        model.setIsOpen(null);
        deviceAlarmSettingDBService.modifySyslogAlarmSetting(deviceId, id, model);
        // Alarms of this rule are archived only when thresholdEquals reports a change. Otherwise
        // the update keeps them active.
        if (!model.thresholdEquals(modelDB)) {
            cleanerDBService.archiveActivedAlarms(deviceId, id, null, "User modify syslog alarm rule.", getUserId());
        }
        webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
        rs = true;
        return rs;
    }

    /**
     * Returns a port's alarm rule, built from the stored entry, the entry's batch rule, or
     * defaults. The DTO is also given the bound batch rule's name.
     */
    @Override
    public PortAlarmSettingOutDto queryPortAlarmSetting(String deviceId, int ifIndex) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId)) {
            log.error("Param is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The ifIndex must be between 0 and 65536 inclusive. Both bounds are accepted and anything
        // outside them throws.
        if (ifIndex < 0 || ifIndex > 65536) {
            String[] placeholders = new String[] {"Thresholds minutes"};
            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid",
                Lists.newArrayList(placeholders));
        }
        PortAlarmSettingOutDto rs = new PortAlarmSettingOutDto();
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"portAlarmSettings"});
        // Only a missing record gives an empty DTO. A record with no port entries falls through to
        // the default rule below.
        if (null == setting) {
            return rs;
        }
        PortAlarmSetting model = null;
        List<PortAlarmSetting> portSettings = setting.getPortAlarmSettings();
        if (!Utils.isEmpty(portSettings)) {
            for (PortAlarmSetting item : portSettings) {
                // Entries with a null ifIndex are skipped. The comparison unboxes the stored
                // Integer.
                if (null == item || null == item.getIfIndex() || ifIndex != item.getIfIndex()) {
                    continue;
                }
                model = item;
                break;
            }
        }
        PortBatchAlarmSetting batchSetting = null;
        if (model != null) {
            // The batch rule's interface settings and curb schedules replace the entry's own only
            // when the batch rule and its alarm setting both exist.
            if (!Utils.isEmpty(model.getBatchSettingId())) {
                batchSetting = portBatchAlarmSettingDBService.queryById(model.getBatchSettingId());
                if (null != batchSetting && null != batchSetting.getAlarmSetting()) {
                    model.setInterfaceAlarmSettings(batchSetting.getAlarmSetting().getInterfaceAlarmSettings());
                    model.setCurbScheduleIds(batchSetting.getAlarmSetting().getCurbScheduleIds());
                }
            }
            // An entry left with no interface settings, whether its own or from the batch, gets
            // the default set from PortUtils.
            if (Utils.isEmpty(model.getInterfaceAlarmSettings())) {
                model.setInterfaceAlarmSettings(PortUtils.getDefaultInterfaceAlarmSettings());
            }
        } else {
            // A port with no entry gets PortUtils' default rule for this ifIndex.
            model = PortUtils.getDefaultPortAlarmSetting(ifIndex);
        }
        // Stays empty unless a batch rule was loaded and has a name, so unbound ports show "".
        String batchSettingName = "";
        if (null != batchSetting && !Utils.isEmpty(batchSetting.getName())) {
            batchSettingName = batchSetting.getName();
        }
        rs = deviceAlarmSettingMgr.toDto(model);
        rs.setBatchSettingName(batchSettingName);
        DeviceAlarmUtils.handleCommands(rs, deviceId);
        return rs;
    }

    /**
     * Builds a port rule in memory from deviceAlarmSettingMgr's defaults for this device and
     * ifIndex. It does not read or store the device's record, and isOpen is left unset.
     */
    @Override
    public PortAlarmSettingOutDto queryDefaultPortAlarmSetting(String deviceId, int ifIndex) {
        PortAlarmSettingOutDto rs = new PortAlarmSettingOutDto();
        PortAlarmSetting model = new PortAlarmSetting();
        model.setIfIndex(ifIndex);
        List<InterfaceAlarmSetting> settings = deviceAlarmSettingMgr.getDefaultSettings(deviceId, ifIndex);
        model.setInterfaceAlarmSettings(settings);
        rs = deviceAlarmSettingMgr.toDto(model);
        return rs;
    }

    /**
     * Saves a port's interface alarm settings. It inserts or updates through handlePortSetting,
     * then refreshes the cache.
     */
    @Override
    public Boolean modifyPortAlarmSetting(PortAlarmSettingDTO dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        Locale locale = LocaleContextHolder.getLocale();
        if (null == dto || Utils.isEmpty(dto.getDeviceId()) || null == dto.getIfIndex()) {
            log.error("Param is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The interface settings are checked before the device record is read.
        deviceAlarmSettingMgr.checkInterfaceAlarmSettings(dto.getInterfaceAlarmSettings());
        String deviceId = dto.getDeviceId();
        DeviceAlarmSetting deviceMonitorSetting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"portAlarmSettings"});
        // A device with no alarm record returns false here. Only onoffMonitorAlarm creates that
        // record.
        if (deviceMonitorSetting == null) {
            return rs;
        }
        PortAlarmSetting model = AssemblerUtils.getPortAlarmSettingDTOAssembler().toModel(dto);
        // A new entry is stored closed. handlePortSetting nulls isOpen again for an existing
        // entry, so the stored switch is not passed on.
        model.setIsOpen(false);
        handlePortSetting(deviceId, model, deviceMonitorSetting.getPortAlarmSettings());
        webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
        rs = true;
        return rs;
    }

    /**
     * Writes one port entry in one of three ways. A null port list is initialised with this single
     * entry, and a missing ifIndex is appended. An existing ifIndex is updated, and its alarms are
     * archived for the templates that changed. An empty but non-null list takes the append path.
     */
    private void handlePortSetting(String deviceId, PortAlarmSetting model, List<PortAlarmSetting> portSettings) {
        if (null == portSettings) {
            portSettings = new ArrayList<>();
            portSettings.add(model);
            deviceAlarmSettingDBService.initPortAlarmSettings(deviceId, portSettings);
            return;
        }
        PortAlarmSetting modelDB = null;
        int ifIndex = model.getIfIndex();
        for (PortAlarmSetting item : portSettings) {
            if (null != item && null != item.getIfIndex() && ifIndex == item.getIfIndex()) {
                modelDB = item;
                break;
            }
        }
        if (null == modelDB) {
            deviceAlarmSettingDBService.addPortAlarmSetting(deviceId, model);
            return;
        }
        model.setIsOpen(null);
        deviceAlarmSettingDBService.modifyPortAlarmSetting(deviceId, ifIndex, model);
        // getArchivePortItems compares the new interface settings with the stored ones. Alarms are
        // archived only for the template ids it returns, and nothing is archived when it returns
        // none.
        List<String> templateIds =
            deviceAlarmSettingMgr.getArchivePortItems(model.getInterfaceAlarmSettings(), modelDB
                .getInterfaceAlarmSettings());
        if (!Utils.isEmpty(templateIds)) {
            cleanerDBService.archivePortAlarms(deviceId, ifIndex, templateIds, "User modify port alarm rule.",
                getUserId());
        }
    }

    /**
     * Adds a new trap rule of the device's own. The rule gets a fresh UUID and starts switched on.
     */
    @Override
    public Boolean addTrapAlarmSetting(TrapAlarmSettingDTO dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        Locale locale = LocaleContextHolder.getLocale();
        if (null == dto || Utils.isEmpty(dto.getDeviceId())) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The id and open state are set on the DTO before conversion, so the model and the
        // validation both see them.
        dto.setId(Utils.getUUID());
        dto.setIsOpen(true);
        TrapAlarmSetting model = AssemblerUtils.getTrapAlarmSettingDTOAssembler().toModel(dto);
        String deviceId = dto.getDeviceId();
        deviceAlarmSettingMgr.checkTrapParam(model, false, deviceId, false);
        String version = model.getVersion();
        if ("snmpv2c/v3".equalsIgnoreCase(version)) {
            model.setGenericType(TrapUtils.getGenericType(model.getTrapOid()));
        }
        long addCount = deviceAlarmSettingDBService.addTrapAlarmSetting(deviceId, model);
        // Success needs exactly one added entry. Any other count returns false and leaves the
        // cache as it was.
        if (1l == addCount) {
            webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
            rs = true;
        }
        return rs;
    }

    /**
     * Deletes a device's trap rule by id. It archives the rule's active alarms and refreshes the
     * cache only when exactly one entry was removed.
     */
    @Override
    public Boolean deleteTrapAlarmSetting(SettingInDto dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        String deviceId = dto.getDeviceId();
        String id = dto.getId();
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"trapAlarmSettings"});
        if (setting != null && !Utils.isEmpty(setting.getTrapAlarmSettings())) {
            boolean exist = false;
            for (TrapAlarmSetting trapSetting : setting.getTrapAlarmSettings()) {
                // The rule is first checked to exist, so deleting an unknown id does not touch the
                // store.
                if (id.equals(trapSetting.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                return rs;
            }
            long deleteCount = deviceAlarmSettingDBService.deleteTrapAlarmSetting(deviceId, id);
            if (1l == deleteCount) {
                cleanerDBService.archiveActivedAlarms(deviceId, id, null, "User delete trap alarm rule.", getUserId());
                webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
                rs = true;
            }
            return rs;
        }
        return rs;
    }

    /**
     * Adds a new syslog rule of the device's own, with a fresh UUID, switched on. The device id is
     * checked only by checkSyslogParam.
     */
    @Override
    public Boolean addSyslogAlarmSetting(SyslogAlarmSettingDTO dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        Locale locale = LocaleContextHolder.getLocale();
        if (null == dto) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        dto.setId(Utils.getUUID());
        dto.setIsOpen(true);
        // Validation runs after the id and open state are set, so it checks the DTO as it will be
        // stored.
        deviceAlarmSettingMgr.checkSyslogParam(dto, false);
        String deviceId = dto.getDeviceId();
        SyslogAlarmSetting model = AssemblerUtils.getSyslogAlarmSettingDTOAssembler().toModel(dto);
        long addCount = deviceAlarmSettingDBService.addSyslogAlarmSetting(deviceId, model);
        // As with traps, only a count of exactly 1 counts as success and refreshes the cache.
        if (1l == addCount) {
            webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
            rs = true;
        }
        return rs;
    }

    /**
     * Deletes a syslog rule. It follows deleteTrapAlarmSetting step for step, with the syslog
     * store and archive reason.
     */
    @Override
    public Boolean deleteSyslogAlarmSetting(SettingInDto dto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Boolean rs = false;
        String deviceId = dto.getDeviceId();
        String id = dto.getId();
        DeviceAlarmSetting setting =
            deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {"syslogAlarmSettings"});
        if (setting != null && !Utils.isEmpty(setting.getSyslogAlarmSettings())) {
            boolean exist = false;
            for (SyslogAlarmSetting syslogSetting : setting.getSyslogAlarmSettings()) {
                if (id.equals(syslogSetting.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                return rs;
            }
            long deleteCount = deviceAlarmSettingDBService.deleteSyslogAlarmSetting(deviceId, id);
            if (1l == deleteCount) {
                cleanerDBService.archiveActivedAlarms(deviceId, id, null, "User delete syslog alarm rule.", getUserId());
                webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
                rs = true;
            }
            return rs;
        }
        return rs;
    }

    /**
     * Switches one rule on or off. The type is "monitor", "trap", "syslog" or "port", ignoring
     * case, and id is a category id, rule id or ifIndex to match. Turning a rule off also archives
     * its active alarms.
     */
    @Override
    public Boolean onoffMonitorAlarm(String deviceId, String id, String type, boolean isOpen) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(id) || Utils.isEmpty(type)) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        Boolean rs = false;
        // An unrecognised type leaves field null, and none of the type branches below runs for it,
        // so the call returns false.
        String field = null;
        if ("monitor".equalsIgnoreCase(type)) {
            field = "monitorAlarmSettings";
        } else if ("trap".equalsIgnoreCase(type)) {
            field = "trapAlarmSettings";
        } else if ("syslog".equalsIgnoreCase(type)) {
            field = "syslogAlarmSettings";
        } else if ("port".equalsIgnoreCase(type)) {
            field = "portAlarmSettings";
        }
        DeviceAlarmSetting setting = deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[] {field});
        // With no alarm document yet for the device, a port switch creates a new one that holds only
        // the port settings getPortAlarmSetting builds for id read as an ifIndex; other types return
        // false. This path returns true at once, without the archive or cache refresh below.
        if (setting == null) {// 第一次保存告警规则，需要创建一个对象
            if (!"port".equalsIgnoreCase(type)) {
                return rs;
            }
            setting = new DeviceAlarmSetting();
            setting.setId(Utils.getUUID());
            setting.setDeviceId(deviceId);
            List<Integer> ifIndexes = Lists.newArrayList();
            // Integer.valueOf throws NumberFormatException when the id is not numeric.
            ifIndexes.add(Integer.valueOf(id));
            setting.setPortAlarmSettings(deviceAlarmSettingDBService.getPortAlarmSetting(deviceId, ifIndexes, isOpen));
            deviceAlarmSettingDBService.add(setting);
            return true;
        }
        long modifyCnt = 0;
        if ("monitor".equalsIgnoreCase(type)) {
            // With no monitor entries at all the call returns false, although a device with other
            // monitor entries gets a new entry below for an unknown category.
            if (Utils.isEmpty(setting.getMonitorAlarmSettings())) {
                return rs;
            }
            boolean isFind = false;
            for (MonitorAlarmSetting item : setting.getMonitorAlarmSettings()) {
                // Categories are matched ignoring case, as in getByCategoryId.
                if (null == item || !id.equalsIgnoreCase(item.getCategoryId())) {
                    continue;
                }
                modifyCnt = deviceAlarmSettingDBService.turnOnOffMonitorAlarm(deviceId, id, isOpen);
                isFind = true;
                break;
            }
            if (!isFind) {
                // A category without an entry gets a new one holding the requested state and no
                // alarm items.
                MonitorAlarmSetting model = new MonitorAlarmSetting();
                model.setCategoryId(id);
                model.setIsOpen(isOpen);
                model.setAlarmItems(new ArrayList<>());
                modifyCnt = deviceAlarmSettingDBService.addMonitorAlarmSetting(deviceId, model);
            }
        } else if ("trap".equalsIgnoreCase(type)) {
            // Trap and syslog switches need an existing list. Whether the id matches is decided by
            // the count the store returns.
            if (Utils.isEmpty(setting.getTrapAlarmSettings())) {
                return rs;
            }
            modifyCnt = deviceAlarmSettingDBService.turnOnOffTrapAlarm(deviceId, id, isOpen);
        } else if ("syslog".equalsIgnoreCase(type)) {
            if (Utils.isEmpty(setting.getSyslogAlarmSettings())) {
                return rs;
            }
            modifyCnt = deviceAlarmSettingDBService.turnOnOffSyslogAlarm(deviceId, id, isOpen);
        } else if ("port".equalsIgnoreCase(type)) {
            // parseInt throws NumberFormatException for a non-numeric port id, for example "eth0".
            int ifIndex = Integer.parseInt(id);
            modifyCnt = portAlarmSwitch(deviceId, ifIndex, isOpen, setting.getPortAlarmSettings());
        }
        // Nothing is archived or refreshed unless an entry changed. Switching on only refreshes
        // the cache.
        if (modifyCnt > 0) {
            if (!isOpen) {
                if ("port".equalsIgnoreCase(type)) {
                    // A null template list is passed when a port is switched off.
                    cleanerDBService.archivePortAlarms(deviceId, Integer.valueOf(id), null, "User turn off alarm.",
                        getUserId());
                } else if ("monitor".equalsIgnoreCase(type)) {
                    // A monitor category id goes in the third archive argument, while trap and
                    // syslog rule ids go in the second.
                    cleanerDBService.archiveActivedAlarms(deviceId, null, id, "User turn off alarm.", getUserId());
                } else {
                    cleanerDBService.archiveActivedAlarms(deviceId, id, null, "User turn off alarm.", getUserId());
                }
            }
            webApiUtils.updateCSCache(deviceId, CacheTypeEnum.DEVICE_ALARM_SETTING);
            rs = true;
        }
        return rs;
    }

    /**
     * Switches a port and returns the store's change count. A null list is initialised with one
     * new entry, and an unknown ifIndex is appended as a new entry with empty interface settings.
     * An existing ifIndex is switched in place.
     */
    private long portAlarmSwitch(String deviceId, int ifIndex, boolean isOpen, List<PortAlarmSetting> portSettings) {
        long rs = 0l;
        if (null == portSettings) {
            portSettings = new ArrayList<>();
            PortAlarmSetting model = new PortAlarmSetting();
            portSettings.add(model);
            model.setIfIndex(ifIndex);
            model.setIsOpen(isOpen);
            model.setInterfaceAlarmSettings(new ArrayList<>());
            rs = deviceAlarmSettingDBService.initPortAlarmSettings(deviceId, portSettings);
            return rs;
        }
        boolean isExist = false;
        for (PortAlarmSetting setting : portSettings) {
            if (null != setting && null != setting.getIfIndex() && ifIndex == setting.getIfIndex()) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            rs = deviceAlarmSettingDBService.turnOnOffPortAlarm(deviceId, ifIndex, isOpen);
        } else {
            PortAlarmSetting model = new PortAlarmSetting();
            model.setIfIndex(ifIndex);
            model.setIsOpen(isOpen);
            model.setInterfaceAlarmSettings(new ArrayList<>());
            rs = deviceAlarmSettingDBService.addPortAlarmSetting(deviceId, model);
        }
        return rs;
    }

    /**
     * Returns true when any monitor template of the device's template has a monitor category
     * exactly equal, with case, to the given name. The device template is found through the
     * device's sysObjectId. Any missing link in that chain gives false.
     */
    @Override
    public Boolean checkMonitorCategory(MonitorCategoryInDto input) throws Exception {
        Boolean rs = false;
        String deviceId = input.getDeviceId();
        String categoryName = input.getMonitorCategoryName();
        // An empty field array is passed, and only sysObjectId is read from the result.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[] {});
        if (null == device || Utils.isEmpty(device.getSysObjectId())) {
            return rs;
        }
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateBySoid(device.getSysObjectId());
        if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            return rs;
        }
        List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
        List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds);
        if (Utils.isEmpty(monitorTemplates)) {
            return rs;
        }
        for (MonitorTemplate monitorTemplate : monitorTemplates) {
            // The comparison is case-sensitive and stops at the first match.
            if (categoryName.equals(monitorTemplate.getMonitorCategory())) {
                rs = true;
                break;
            }
        }
        return rs;
    }
}
