/*
 * Spring service for trap batch alarm settings, which are templates applying one trap alarm
 * setting to a list of devices. Reads load templates through the database service and map them to
 * output DTOs, keeping only the device ids that batchSettingMgr.getValidDevices returns. Create,
 * modify, bindDevices and removeByIds keep the per-device trap settings in step with each
 * template's device list and archive affected alarms asynchronously. They then push cache updates
 * through webApiUtils. In each write, device-level changes run before the template record is
 * written or deleted, because the diff and archive steps read the stored template.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapBatchAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.service.alarm.TrapBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Extends AbstractAuthorityService to get getUserId(), which is used for the visitor access check
 * and for archive requests.
 */
@Service
public class TrapBatchAlarmSettingServiceImpl extends AbstractAuthorityService implements TrapBatchAlarmSettingService {

    private static final Logger log = LoggerFactory.getLogger(TrapBatchAlarmSettingServiceImpl.class);

    /**
     * Resolves error texts in the current request locale before they are wrapped in
     * ServiceException.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;

    /**
     * Stores the per-device trap settings that link devices to a template id.
     */
    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private DeviceAlarmSettingMgr deviceAlarmSettingMgr;

    @Autowired
    private BatchSettingMgr batchSettingMgr;

    @Autowired
    private WebApiUtils webApiUtils;

    /**
     * Archives alarms asynchronously, matched by device ids and template id.
     */
    @Autowired
    private AsyncArchiveAlarmsService asyncArchiveAlarms;

    /**
     * Supplies the access mode for the visitor check in modify and create.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public PageResultDto<TrapBatchAlarmSettingRowOutDto> listPage(PagesInDto<TrapBatchAlarmSetting> input) {
        // The result starts with an empty list and total 0. The list is attached before it is
        // filled, so rows added later appear in the result.
        PageResultDto<TrapBatchAlarmSettingRowOutDto> rs = new PageResultDto<>();
        List<TrapBatchAlarmSettingRowOutDto> list = new ArrayList<>();
        rs.setList(list);
        rs.setTotal(0l);
        // 参数获取
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        LinkedMap<String, String> sorts = input.getSorts();
        TrapBatchAlarmSetting condition = input.getEntity();
        // 数据库查询
        PageResultDto<TrapBatchAlarmSetting> dbRs = trapBatchAlarmSettingDBService.listPage(pageNo, pageSize, sorts, condition);
        // Entity to out dto
        rs.setTotal(dbRs.getTotal());
        // Rows are mapped only when the page has rows. The total still comes from the database
        // result.
        if (!Utils.isEmpty(dbRs.getList())) {
            for (TrapBatchAlarmSetting model : dbRs.getList()) {
                TrapBatchAlarmSettingRowOutDto dto = new TrapBatchAlarmSettingRowOutDto();
                list.add(dto);
                dto.setId(model.getId());
                dto.setName(model.getName());
                dto.setDescription(model.getDescription());
                dto.setGenericType(model.getGenericType());
                // A null built-in flag counts as false.
                dto.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));

                // 有效设备id
                dto.setDeviceIds(batchSettingMgr.getValidDevices(model.getDeviceIds()));
                // The count covers only valid devices, not every stored id.
                dto.setDeviceCount(dto.getDeviceIds().size());

                // The stored commands are passed to handleCommands with the valid device ids
                // before hasCommand inspects them, so hasAction is judged on the handled setting.
                AlarmUtils.handleCommands(model.getAlarmSetting(), dto.getDeviceIds());
                dto.setHasAction(AlarmUtils.hasCommand(model.getAlarmSetting()));
                // Timestamps become epoch milliseconds only when present. A null time stays unset
                // in the row.
                if (null != model.getCreateTime()) {
                    dto.setCreateTime(model.getCreateTime().getTime());
                }
                if (null != model.getUpdateTime()) {
                    dto.setUpdateTime(model.getUpdateTime().getTime());
                }
            }
        }
        return rs;
    }

    @Override
    public TrapBatchAlarmSettingOutDto queryById(String id) {
        TrapBatchAlarmSettingOutDto rs = new TrapBatchAlarmSettingOutDto();
        // An empty id, like a missing record, yields an empty DTO rather than null.
        if (Utils.isEmpty(id)) {
            return rs;
        }
        TrapBatchAlarmSetting model = trapBatchAlarmSettingDBService.queryById(id);
        if (null != model) {
            rs.setId(model.getId());
            rs.setName(model.getName());
            rs.setDescription(model.getDescription());
            rs.setGenericType(model.getGenericType());
            rs.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));

            // 有效设备id
            rs.setDeviceIds(batchSettingMgr.getValidDevices(model.getDeviceIds()));
            // With no stored alarm setting, the DTO's alarmSetting stays unset.
            if (null != model.getAlarmSetting()) {
                AlarmUtils.handleCommands(model.getAlarmSetting(), rs.getDeviceIds());
                rs.setAlarmSetting(deviceAlarmSettingMgr.toDto(model.getAlarmSetting()));
            }

            // Unlike listPage, times are passed through as Date objects.
            rs.setCreateTime(model.getCreateTime());
            rs.setUpdateTime(model.getUpdateTime());
        }

        return rs;
    }

    @Override
    public Boolean modify(TrapBatchAlarmSetting input) throws Exception {
        // The visitor access check runs before any validation or write.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // With isModify set, checkInput returns the stored record. The device diff needs it to
        // compare old and new device lists.
        TrapBatchAlarmSetting settingDB = checkInput(input, true);
        // 修改设备级别配置
        trapModifyDeviceSettings(input, settingDB);
        // 更新数据库
        trapBatchAlarmSettingDBService.modify(input);
        // Refreshes the cache entry of this template only. Device cache entries are refreshed
        // inside trapModifyDeviceSettings.
        webApiUtils.updateCSCache(input.getId(), CacheTypeEnum.TRAP_BATCH_ALARM_SETTING);
        return true;
    }

    @Override
    public Boolean create(TrapBatchAlarmSetting input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // For a new template, checkInput assigns the UUID and timestamps, so the device settings
        // below are keyed by the generated id.
        checkInput(input, false);
        // 变更设备级别配置
        addDeviceSettings(input.getDeviceIds(), input.getId(), true);
        // 写入
        trapBatchAlarmSettingDBService.add(input);
        return true ;
    }

    /**
     * 变更设备级别告警设置
     * @param deviceIds 设备id
     * @param settingId 设置id
     * @throws Exception
     */
    private void addDeviceSettings(List<String> deviceIds, String settingId, boolean isAddBatchSetting) throws Exception {
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        // 构造设备级别Trap告警设置
        TrapAlarmSetting model = new TrapAlarmSetting();
        model.setId(settingId);
        // The device-level record holds only the template id and an open flag, so each device
        // points to the template instead of copying its thresholds.
        model.setIsOpen(true);
        // 添加设备级别告警设置
        deviceAlarmSettingDBService.addTrapAlarmSettings(deviceIds, model);
        // 消息处理
        if (isAddBatchSetting){
            webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
        }
    }

    /**
     * 检查入参
     * @param input 告警设置
     */
    private TrapBatchAlarmSetting checkInput(TrapBatchAlarmSetting input, boolean isModify) throws Exception {
        TrapBatchAlarmSetting rs = null;
        Locale locale = LocaleContextHolder.getLocale();
        // Any one of these rejects the input with INVALID_VALUE: a null input, a missing alarm
        // setting, or an empty id on modify.
        if (null == input || (Utils.isEmpty(input.getId())&&isModify) || null == input.getAlarmSetting()) {
            log.error("Param is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // A null device list becomes empty, so handleCommands and the later device diff always get
        // a list.
        if (null == input.getDeviceIds()) {
            input.setDeviceIds(new ArrayList<>());
        }
        AlarmUtils.handleCommands(input.getAlarmSetting(), input.getDeviceIds());
        // 入参id
        TrapAlarmSetting alarmSetting = input.getAlarmSetting();
        // The nested alarm setting takes the template's id, type, name and description before
        // checkTrapParam validates it.
        alarmSetting.setId(input.getId());
        alarmSetting.setGenericType(input.getGenericType());
        alarmSetting.setName(input.getName());
        alarmSetting.setDescription(input.getDescription());
        // 参数检查
        deviceAlarmSettingMgr.checkTrapParam(input.getAlarmSetting(), false, "", true);
        // 修改时检查原记录,新增时生成id
        if (isModify) {
            // 检查id是否存在
            rs = trapBatchAlarmSettingDBService.queryById(input.getId());
            if (null == rs) {
                log.error("The TrapBatchAlarmSetting does not exist. id: {}", input.getId());
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            // id有意义参数复制
            input.setIsBuiltIn(rs.getIsBuiltIn());
            input.setCreateTime(rs.getCreateTime());
            input.setUpdateTime(new Date());
        } else {
            // A new template gets a fresh UUID, is never built-in, and starts with equal create
            // and update times.
            input.setId(Utils.getUUID());
            input.setIsBuiltIn(false);
            Date current = new Date();
            input.setCreateTime(current);
            input.setUpdateTime(current);
        }
        // name 不能重复
        String name = input.getName();
        // The name is checked after the id is set, so the duplicate test below can compare ids.
        if (Utils.isEmpty(name)) {
            log.error("Name is empty.");
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        TrapBatchAlarmSetting settingDB = trapBatchAlarmSettingDBService.queryByName(name);
        // A match with the same id is the record itself, as when a modify keeps its name. Example:
        // modifying A under name "X" passes if queryByName returns A and fails with DATA_EXISTS if
        // it returns B.
        if ((null != settingDB) && (!input.getId().equals(settingDB.getId()))) {
            log.error("The name has been taken.{}", name);
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        // Returns null on create and the stored record on modify.
        return  rs;
    }

    @Override
    public Boolean removeByIds(List<String> ids) throws Exception {
        // An empty id list returns false without touching the database.
        if (Utils.isEmpty(ids)) {
            return false;
        }
        // 取消应用并归档告警
        trapArchiveAlarms(ids);
        // 删除模板
        trapBatchAlarmSettingDBService.deleteAll(ids);
        webApiUtils.updateCSCaches(ids, CacheTypeEnum.TRAP_BATCH_ALARM_SETTING);
        return true;
    }

    @Override
    public Map<String, Object> queryBasicInfo(String genericType) {
        // The map starts with an empty set and count 0, which is what callers get when no template
        // has this generic type.
        Map<String, Object> rs = new HashMap<>();
        Set<String> deviceIds = new HashSet<>();
        rs.put("deviceIds", deviceIds);
        rs.put("deviceCount", 0);
        TrapBatchAlarmSetting condition = new TrapBatchAlarmSetting();
        condition.setGenericType(genericType);
        List<TrapBatchAlarmSetting> models = trapBatchAlarmSettingDBService.queryByCondition(condition);
        if (Utils.isEmpty(models)) {
            return rs;
        }
        for (TrapBatchAlarmSetting model : models) {
            if (!Utils.isEmpty(model.getDeviceIds())) {
                // The set merges ids shared by several templates. Example: templates with [d1,d2]
                // and [d2,d3] give {d1,d2,d3}, and the count then covers those that are valid.
                deviceIds.addAll(model.getDeviceIds());
            }
        }

        // The set is replaced by the list of valid ids, and the count is taken from that list.
        List<String> validIds = batchSettingMgr.getValidDevices(deviceIds);
        rs.put("deviceIds", validIds);
        rs.put("deviceCount", validIds.size());
        return rs;
    }

    @Override
    public Boolean bindDevices(BindDevicesInDto input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // A missing input or template id is rejected before any lookup.
        if (null == input || Utils.isEmpty(input.getBatchSettingId())) {
            log.error("Invalid input.{}", input);
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
        }
        String batchSettingId = input.getBatchSettingId();
        // 检查模板表是否存在
        TrapBatchAlarmSetting batchSettingDB = trapBatchAlarmSettingDBService.queryById(batchSettingId);
        if (null == batchSettingDB) {
            log.error("The TrapBatchAlarmSetting does not exist. id: {}", input.getBatchSettingId());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // 封装
        List<String> deviceIds = null == input.getDeviceIds() ?new ArrayList<>() : input.getDeviceIds();
        // The JSON round trip yields a separate object, so batchSettingDB keeps the stored device
        // list for the diff below. The alarm setting is unchanged, so only devices removed from
        // the template have their alarms archived.
        TrapBatchAlarmSetting model = Utils.jsonStr2Obj(Utils.obj2JsonStr(batchSettingDB), TrapBatchAlarmSetting.class);
        model.setDeviceIds(deviceIds);
        model.setUpdateTime(new Date());
        // 无效id改动
        AlarmUtils.handleCommands(model.getAlarmSetting(), deviceIds);
        // 变更设备级别配置
        trapModifyDeviceSettings(model, batchSettingDB);
        trapBatchAlarmSettingDBService.modify(model);
        webApiUtils.updateCSCache(batchSettingId, CacheTypeEnum.TRAP_BATCH_ALARM_SETTING);
        return true;
    }

    /**
     * 修改设备级别设置
     * @param input
     * @param settingDB
     */
    private void trapModifyDeviceSettings(TrapBatchAlarmSetting input, TrapBatchAlarmSetting settingDB) throws Exception {
        // 获取模板id
        String settingId = input.getId();
        TrapAlarmSetting alarmSetting = input.getAlarmSetting();
        TrapAlarmSetting alarmSettingDB = settingDB.getAlarmSetting();

        // 入参设备id
        List<String> deviceIds = input.getDeviceIds();
        // 原来设备id
        List<String> deviceIdsDB = settingDB.getDeviceIds();
        // 临时设备id
        List<String> deviceIdsTemp = null;
        // 变更设备id合集
        List<String> deviceIdsDiff = new ArrayList<>();
        // 待新增或替换的设备id
        deviceIdsTemp = Utils.getDiffElements(deviceIds, deviceIdsDB);
        deviceIdsDiff.addAll(deviceIdsTemp);
        // Passes false so no cache message goes out here. The single refresh at the end covers
        // added and removed devices together.
        addDeviceSettings(deviceIdsTemp, settingId,false);
        // 待删除的设备id
        deviceIdsTemp = Utils.getDiffElements(deviceIdsDB, deviceIds);
        deviceIdsDiff.addAll(deviceIdsTemp);
        deviceAlarmSettingDBService.deleteTrapAlarmSettings(deviceIdsTemp, settingId);
        // 当前告警未匹配上的告警归档
        if(!alarmSetting.thresholdEquals(alarmSettingDB)) {
            deviceIdsTemp = deviceIdsDB;
        }
        if (!Utils.isEmpty(deviceIdsTemp)) {
            AlarmQueryDTO condition = new AlarmQueryDTO();
            condition.setDeviceIds(deviceIdsTemp);
            condition.setTemplateId(settingId);
            // The archive request is limited to alarms raised under this template id on the chosen
            // devices.
            asyncArchiveAlarms.archiveAlarms(condition, "User modify trap alarm settings.", getUserId());
        }
        // Only devices whose binding changed get a cache refresh. Devices that stay bound are not
        // refreshed even when thresholds changed.
        webApiUtils.updateCSCaches(deviceIdsDiff, CacheTypeEnum.DEVICE_ALARM_SETTING);
    }

    /**
     * 清除设备
     * @param ids batchId合集
     */
    private void trapArchiveAlarms(List<String> ids) throws Exception {
        // Only the deviceIds field is named for loading. The id of each template is still used
        // below as the archive key.
        List<TrapBatchAlarmSetting> batchSettings = trapBatchAlarmSettingDBService.queryInIds(ids, new String[]{"deviceIds"});
        List<String> deviceIds = null;
        String batchSettingId = null;
        List<String> deviceIdsTotal = new ArrayList<>();
        for (TrapBatchAlarmSetting batchSetting : batchSettings) {
            deviceIds = batchSetting.getDeviceIds();
            batchSettingId = batchSetting.getId();
            // Templates without devices need no device-level cleanup or archiving.
            if (Utils.isEmpty(deviceIds)) {
                continue;
            }
            // 待删除的设备id
            deviceAlarmSettingDBService.deleteTrapAlarmSettings(deviceIds, batchSettingId);
            // 告警归档
            AlarmQueryDTO condition = new AlarmQueryDTO();
            condition.setDeviceIds(deviceIds);
            condition.setTemplateId(batchSettingId);
            asyncArchiveAlarms.archiveAlarms(condition, "User delete trap alarm settings.", getUserId());
            deviceIdsTotal.addAll(deviceIds);
        }
        // Device caches are refreshed once, after every template has been processed.
        webApiUtils.updateCSCaches(deviceIdsTotal, CacheTypeEnum.DEVICE_ALARM_SETTING);
    }
}
