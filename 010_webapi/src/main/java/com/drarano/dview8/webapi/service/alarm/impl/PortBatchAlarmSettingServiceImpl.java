/*
 * Manages port batch alarm rules, where each rule holds an alarm setting and a list of device and
 * port references. Reads turn stored rules into output DTOs built from the refs that getValidRefs
 * keeps. Create, modify and bindDevices validate the rule, push per-port entries into each
 * device's alarm setting, and start alarm archiving through an async service. They then save the
 * rule, strip the same device ports from every other rule, and refresh caches. Removal archives
 * alarms before deleting. Device-side updates read the stored rule, so on modify they run before
 * the rule is written.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.PortBatchAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.service.alarm.PortBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class PortBatchAlarmSettingServiceImpl extends AbstractAuthorityService implements PortBatchAlarmSettingService {
    private static final Logger log = LoggerFactory.getLogger(PortBatchAlarmSettingServiceImpl.class);
    /**
     * Resolves the localized error texts thrown by checkInput and bindDevices, using the current
     * request's locale from LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;

    /**
     * Serves the cross-rule query and bulk update in applyDevCount2OtherAlarmRule.
     */
    @Autowired
    private PortBatchAlarmSettingPersistence portBatchAlarmSettingPersistence;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private DeviceAlarmSettingMgr deviceAlarmSettingMgr;

    @Autowired
    private BatchSettingMgr batchSettingMgr;

    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private AsyncArchiveAlarmsService asyncArchiveAlarms;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * The result starts as an empty list with total 0. The total then comes from the database, so
     * a page past the end returns the real total with an empty list.
     */
    @Override
    public PageResultDto<PortBatchAlarmSettingOutDto> listPage(PagesInDto<PortBatchAlarmSetting> input) {
        PageResultDto<PortBatchAlarmSettingOutDto> rs = new PageResultDto<>();
        List<PortBatchAlarmSettingOutDto> list = new ArrayList<>();
        rs.setList(list);
        rs.setTotal(0L);
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        LinkedMap<String, String> sorts = input.getSorts();
        PortBatchAlarmSetting condition = input.getEntity();
        // 1. Find PageResults by QueryParams
        PageResultDto<PortBatchAlarmSetting> dbRs = portBatchAlarmSettingDBService.listPage(pageNo, pageSize, sorts, condition);
        rs.setTotal(dbRs.getTotal());
        if (!Utils.isEmpty(dbRs.getList())) {
            // 2. Loop the  Records
            for (PortBatchAlarmSetting model : dbRs.getList()) {
                PortBatchAlarmSettingOutDto dto = new PortBatchAlarmSettingOutDto();
                list.add(dto);
                dto.setId(model.getId());
                dto.setName(model.getName());
                dto.setDescription(model.getDescription());
                dto.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));
                // Only refs kept by getValidRefs reach the DTO. Device ids, device count and
                // command handling below all use this filtered list, not the stored one.
                dto.setPortDevicesRefs(batchSettingMgr.getValidRefs(model.getPortDevicesRefs()));
                List<String> deviceIds = new ArrayList<>();
                for (PortDevicesRef ref : dto.getPortDevicesRefs()) {
                    deviceIds.add(ref.getDeviceId());
                }
                dto.setDeviceIds(deviceIds);
                dto.setDeviceCount(deviceIds.size());
                // hasCommand runs only after handleCommands has been given this row's device ids.
                AlarmUtils.handleCommands(model.getAlarmSetting(), deviceIds);
                dto.setHasAction(AlarmUtils.hasCommand(model.getAlarmSetting()));
                // Timestamps are epoch milliseconds from Date.getTime(). A missing date leaves the
                // field unset rather than 0.
                if (null != model.getCreateTime()) {
                    dto.setCreateTimeStamp(model.getCreateTime().getTime());
                }
                if (null != model.getUpdateTime()) {
                    dto.setUpdateTimeStamp(model.getUpdateTime().getTime());
                }
            }
        }
        return rs;
    }

    /**
     * Returns an empty DTO, not null, both for an empty id and for an id with no stored record, so
     * the two cases look the same to callers.
     */
    @Override
    public PortBatchAlarmSettingOutDto queryById(String id) {
        PortBatchAlarmSettingOutDto rs = new PortBatchAlarmSettingOutDto();
        if (Utils.isEmpty(id)) {
            return rs;
        }
        PortBatchAlarmSetting model = portBatchAlarmSettingDBService.queryById(id);
        if (null != model) {
            rs.setId(model.getId());
            rs.setName(model.getName());
            rs.setDescription(model.getDescription());
            rs.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));
            rs.setPortDevicesRefs(batchSettingMgr.getValidRefs(model.getPortDevicesRefs()));
            List<String> deviceIds = new ArrayList<>();
            for (PortDevicesRef ref : rs.getPortDevicesRefs()) {
                deviceIds.add(ref.getDeviceId());
            }
            rs.setDeviceIds(deviceIds);
            // A stored rule without alarmSetting still returns its refs and device ids, but no
            // alarmSetting.
            if (null != model.getAlarmSetting()) {
                AlarmUtils.handleCommands(model.getAlarmSetting(), rs.getDeviceIds());
                rs.setAlarmSetting(deviceAlarmSettingMgr.toDto(model.getAlarmSetting()));
            }
        }
        return rs;
    }

    /**
     * checkInput returns the stored rule. portModifyDeviceSettings compares it, and through
     * getArchiveItems the still-stored alarm setting, with the input. It must therefore run before
     * the DB modify overwrites that record.
     */
    @Override
    public Boolean modify(PortBatchAlarmSetting input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        PortBatchAlarmSetting settingDB = checkInput(input, true);
        portModifyDeviceSettings(input, settingDB);
        portBatchAlarmSettingDBService.modify(input);
        //更新关联设备的告警规则
        applyDevCount2OtherAlarmRule(input);
        //modify the status in lookCS
        webApiUtils.updateCSCache(input.getId(), CacheTypeEnum.PORT_BATCH_ALARM_SETTING);
        return true;
    }

    /**
     * 新建规则时，若规则下的设备与已存在的其他规则的设备重复，则将其他规则下此设备的端口去除
     */
    @Override
    public Boolean create(PortBatchAlarmSetting input) throws Exception {
        // checkInput assigns the new UUID, both timestamps and isBuiltIn=false. The later steps
        // rely on that id: it is written as batchSettingId onto device port entries, and it is
        // used to skip the rule itself in applyDevCount2OtherAlarmRule.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        checkInput(input, false);
        addDeviceSettings(input);
        portBatchAlarmSettingDBService.add(input);
        //更新关联设备的告警规则
        applyDevCount2OtherAlarmRule(input);
        return true;
    }

    /**
     * Removes the input rule's device ports from every other stored rule and writes back only the
     * rules that changed. Example: the input has device D with ports 1,2, and another rule has D
     * with ports 2,3. That ref becomes port 3 and the rule is updated. If the other rule had only
     * port 2 for D, its ref for D is dropped entirely.
     */
    private void applyDevCount2OtherAlarmRule(PortBatchAlarmSetting input) {
        List<PortDevicesRef> inDevPortRefs = input.getPortDevicesRefs();
        List<PortBatchAlarmSetting> updateRules = new ArrayList<>();
        List<PortBatchAlarmSetting> rules = portBatchAlarmSettingPersistence.queryBatchAlarmRules(PortBatchAlarmSetting.class, new String[]{"portDevicesRefs"});
        // Nothing to do when no rules are stored or the input has no refs. When the input rule
        // itself is among the stored rules, it is skipped by id below.
        if (Utils.isEmpty(rules) || Utils.isEmpty(inDevPortRefs)) {
            return;
        }
        //最外层遍历数据库数据
        for (PortBatchAlarmSetting otherRule : rules) {
            if (input.getId().equals(otherRule.getId())) {
                continue;
            }
            List<PortDevicesRef> otherDevPortRefs = otherRule.getPortDevicesRefs();
            //遍历的规则为空
            if (Utils.isEmpty(otherDevPortRefs)) {
                continue;
            }

            boolean isChange = false; //用于区分是否更改过
            List<PortDevicesRef> removePortDevicesRefs = new ArrayList<>(); //用于删除总端口数为0的

            //再次循坏
            for (PortDevicesRef inPortDevRef : inDevPortRefs) {
                String inDevId = inPortDevRef.getDeviceId();
                String strInPort = inPortDevRef.getIfIndex();
                List<Integer> inIfIndexes = batchSettingMgr.getIfIndexes(strInPort);

                // Input refs with no device id, or with no ports from getIfIndexes, cannot overlap
                // anything and are skipped.
                if (inDevId == null || Utils.isEmpty(inIfIndexes)) {
                    continue;
                }
                for (PortDevicesRef otherPortDevRef : otherDevPortRefs) {
                    String otherDevId = otherPortDevRef.getDeviceId();
                    String strOtherPort = otherPortDevRef.getIfIndex();
                    // Each other-ref's ports are parsed again for every input ref. A removal is
                    // first written back into its ifIndex string, so a later input ref for the
                    // same device sees the reduced set.
                    List<Integer> otherIfIndexes = batchSettingMgr.getIfIndexes(strOtherPort);
                    if (!inDevId.equals(otherDevId) || Utils.isEmpty(otherIfIndexes)) {
                        continue;
                    }
                    //找到有相同设备的端口集
                    int otherIndexSizeBefore = otherIfIndexes.size(); //移除前集合大小
                    // A size change shows there was an overlap. For example, [2,3] minus [1,2]
                    // leaves [3], size 2 to 1, and the string is rebuilt from the remainder.
                    otherIfIndexes.removeAll(inIfIndexes); //求差集
                    if (otherIndexSizeBefore != otherIfIndexes.size()) { //集合大小改变了，说明在差集之前有交集
                        isChange = true;
                        String changePortStr = batchSettingMgr.buildStringByIntegers(otherIfIndexes);
                        otherPortDevRef.setIfIndex(changePortStr);
                    }
                    // Emptied refs are collected and removed only after the loops. Removing them
                    // from otherDevPortRefs inside the inner for-each over that same list would
                    // disturb the iteration.
                    if (Utils.isEmpty(otherIfIndexes)) { //差集为空，则该规则下的设备端口为空
                        removePortDevicesRefs.add(otherPortDevRef);
                    }
                }
            }
            otherDevPortRefs.removeAll(removePortDevicesRefs);
            // Only rules whose ports shrank are written. An emptied ref always counts as a change,
            // because refs that start empty are skipped before this point.
            if (isChange) { //集合端口值改变过
                updateRules.add(otherRule);
            }
        }
        if (!Utils.isEmpty(updateRules)) {
            // All changed rules go to the database in one bulk call.
            portBatchAlarmSettingPersistence.updateRuleDeviceIds(updateRules);
        }
    }

    // 添加告警配置时，需Update设备对应端口信息，["portAlarmSettings"]
    private void addDeviceSettings(PortBatchAlarmSetting input) throws Exception {
        List<PortDevicesRef> portDevicesRefs = input.getPortDevicesRefs();
        List<String> deviceIds = new ArrayList<>();
        for (PortDevicesRef ref : portDevicesRefs) {
            deviceIds.add(ref.getDeviceId());
        }
        // Loads the current port settings of all referenced devices in one call, keyed by device
        // id. If none exist, the method returns before any device is changed or any cache is
        // refreshed.
        Map<String, DeviceAlarmSetting> deviceId2SettingDB = batchSettingMgr.getDeviceId2Setting(deviceIds, "deviceId", "portAlarmSettings");
        if (Utils.isEmpty(deviceId2SettingDB)) {
            log.error("DeviceAlarmSettings do not exist.{}", deviceIds);
            return;
        }
        // One map per call is shared by every addPortSettingRefs call for this rule and passed on
        // to archiving.
        Map<String, List<String>> id2ArchiveItems = new HashMap<>();
        //1.修改设备信息
        for (PortDevicesRef ref : portDevicesRefs) {
            String deviceId = ref.getDeviceId();
            DeviceAlarmSetting deviceAlarmSetting = deviceId2SettingDB.get(deviceId);
            if (deviceAlarmSetting == null) {
                log.error("DeviceAlarmSetting does not exist.{}", deviceId);
                continue;
            }
            List<Integer> ifIndexes = batchSettingMgr.getIfIndexes(ref.getIfIndex());
            addPortSettingRefs(deviceId, ifIndexes, input.getAlarmSetting(), deviceAlarmSetting, input.getId(), id2ArchiveItems);
        }
        // The cache refresh covers every referenced device id, including those skipped for a
        // missing setting.
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
    }

    /**
     * Merges a rule's ports into one device's port alarm list, saves it and starts archiving.
     * Example: the device has entries for port 1 (unbound) and port 2 (rule B1), and rule R covers
     * 1,2,3. Port 1 becomes open and bound to R. Port 2 is copied for archiving, then bound to R
     * with its isOpen kept. Port 3 gets a new open entry under R.
     */
    private void addPortSettingRefs(String deviceId, List<Integer> ifIndexes, PortAlarmSetting model, DeviceAlarmSetting deviceAlarmSetting, String batchSettingId, Map<String, List<String>> id2ArchiveItems) {
        List<PortAlarmSetting> portSettingDBs = new ArrayList<>();
        // A null device list is replaced by a new list. That list receives the new entries and is
        // the one persisted.
        List<PortAlarmSetting> portSettings = deviceAlarmSetting.getPortAlarmSettings() == null
                ? new ArrayList<>()
                : deviceAlarmSetting.getPortAlarmSettings();
        for (PortAlarmSetting item : portSettings) {
            if (ifIndexes.contains(item.getIfIndex())) {
                if (!Utils.isEmpty(item.getBatchSettingId())) {
                    // The copy is made by a JSON round trip before batchSettingId is overwritten
                    // below. This lets portSettingDBs keep the entry as it was under its previous
                    // rule, for archiving.
                    portSettingDBs.add(Utils.jsonStr2Obj(Utils.obj2JsonStr(item), PortAlarmSetting.class));
                } else {
                    // Entries already under a rule keep their isOpen value; only unbound entries
                    // are switched on.
                    item.setIsOpen(true);
                }
                item.setBatchSettingId(batchSettingId);
                // ifIndexes is the caller's list and is changed here. Whatever is left after this
                // loop is treated as ports with no entry yet.
                ifIndexes.remove(item.getIfIndex());
            }
        }
        PortAlarmSetting portSetting = null;
        for (Integer ifIndex : ifIndexes) {
            portSetting = new PortAlarmSetting();
            portSetting.setIfIndex(ifIndex);
            portSetting.setBatchSettingId(batchSettingId);
            portSetting.setIsOpen(true);
            portSettings.add(portSetting);
        }
        // 2.批量初始化设备配置信息
        deviceAlarmSettingDBService.initPortAlarmSettings(deviceId, portSettings);
        // 3.Insert archive alarms  异步新增归档告警  从原 AlarmSetting 的 port 中比较 拿到 旧archiveItems 再比较端口
        asyncArchiveAlarms.archivePortAlarms(deviceId, portSettingDBs, model, id2ArchiveItems, getUserId());
    }

    /**
     * Brings device port settings in line with a rule's new refs. deviceId2IndexesDB maps each
     * stored device id to its old ports from getIfIndexesDefault; a device listed twice keeps the
     * later ports. The per-device work itself is handed to the async archive service together with
     * the old ports.
     */
    private void portModifyDeviceSettings(PortBatchAlarmSetting input, PortBatchAlarmSetting settingDB) throws Exception {
        // 0.比较差异
        List<PortDevicesRef> portDevicesRefs = input.getPortDevicesRefs();
        List<String> deviceIds = new ArrayList<>();
        for (PortDevicesRef ref : portDevicesRefs) {
            deviceIds.add(ref.getDeviceId());
        }
        List<PortDevicesRef> portDevicesRefsDB = settingDB.getPortDevicesRefs();
        List<String> deviceIdsDB = new ArrayList<>();
        Map<String, List<Integer>> deviceId2IndexesDB = new HashMap<>();
        for (PortDevicesRef refDB : portDevicesRefsDB) {
            deviceIdsDB.add(refDB.getDeviceId());
            deviceId2IndexesDB.put(refDB.getDeviceId(), batchSettingMgr.getIfIndexesDefault(refDB.getIfIndex()));
        }
        // With stored refs D1,D2 and new refs D2,D3, the union covers D1, D2 and D3. Devices
        // dropped from the rule are therefore loaded and refreshed too.
        List<String> deviceIdsUnion = Utils.getUnion(deviceIds, deviceIdsDB);
        // 1.批量获取设备配置数据
        Map<String, DeviceAlarmSetting> deviceId2SettingDB = batchSettingMgr.getDeviceId2Setting(deviceIdsUnion, "deviceId", "portAlarmSettings");
        // If none of these devices has a stored setting, neither archiving nor the cache refresh
        // happens.
        if (Utils.isEmpty(deviceId2SettingDB)) {
            log.error("DeviceAlarmSettings do not exist.{}", deviceIds);
            return;
        }
        String batchSettingId = input.getId();
        Map<String, List<String>> id2ArchiveItems = new HashMap<>();
        // The return value is unused. What matters is the entry this puts into id2ArchiveItems,
        // computed against the still-stored rule, which is then passed to the async call.
        getArchiveItems(input.getAlarmSetting().getInterfaceAlarmSettings(), batchSettingId, id2ArchiveItems);
        // 2. Insert  异步新增归档告警  根据规则修改后的列表 设备配置 规则id 归档item  用户id
        asyncArchiveAlarms.asyncArchiveAlarmsByModifyPortRule(portDevicesRefs, deviceId2SettingDB, batchSettingId, id2ArchiveItems, input.getAlarmSetting(), deviceId2IndexesDB, getUserId());
        webApiUtils.updateCSCaches(deviceIdsUnion, CacheTypeEnum.DEVICE_ALARM_SETTING);
    }

    //获取归档到历史的item
    private List<String> getArchiveItems(List<InterfaceAlarmSetting> interfaceAlarmSettings, String batchSettingId, Map<String, List<String>> id2ArchiveItems) {
        List<String> rs = null;
        if (id2ArchiveItems.containsKey(batchSettingId)) {
            rs = id2ArchiveItems.get(batchSettingId);
        } else {
            PortBatchAlarmSetting setting = portBatchAlarmSettingDBService.queryById(batchSettingId);
            if (null != setting && null != setting.getAlarmSetting()) {
                // 拿到 旧archiveItems 再比较
                rs = deviceAlarmSettingMgr.getArchivePortItems(interfaceAlarmSettings, setting.getAlarmSetting().getInterfaceAlarmSettings());
                id2ArchiveItems.put(batchSettingId, rs);
            }
        }
        return rs;
    }

    /**
     * Validates the input and fills server-side fields on it. Returns the stored rule on modify
     * and null on create. Each failure throws a ServiceException carrying an error tag, a
     * localized message and its message key.
     */
    private PortBatchAlarmSetting checkInput(PortBatchAlarmSetting input, boolean isModify) throws Exception {
        PortBatchAlarmSetting rs = null;
        Locale locale = LocaleContextHolder.getLocale();
        //1. Param check
        if (null == input || ((Utils.isEmpty(input.getId())) && isModify) || null == input.getAlarmSetting()) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        //2. verify the input params
        //2.1. check devicePortRef First
        if (null == input.getPortDevicesRefs()) {
            // A null ref list becomes an empty one, so the later loops in create and modify can
            // iterate it without a null check.
            input.setPortDevicesRefs(new ArrayList<>());
        }
        List<String> deviceIds = new ArrayList<>();
        for (PortDevicesRef ref : input.getPortDevicesRefs()) {
            // Device ids are deduplicated and empty ones skipped. For example, refs for D1, D1 and
            // an empty id give [D1].
            if (!Utils.isEmpty(ref.getDeviceId()) && !deviceIds.contains(ref.getDeviceId())) {
                deviceIds.add(ref.getDeviceId());
            }
        }
        //2.2. alarmCommands deviceIds
        AlarmUtils.handleCommands(input.getAlarmSetting(), deviceIds);
        //2.2. checkAlarmSettings
        deviceAlarmSettingMgr.checkInterfaceAlarmSettings(input.getAlarmSetting().getInterfaceAlarmSettings());

        //2.3. check name rule
        if (isModify) {
            // On modify, isBuiltIn and createTime come from the stored record, replacing whatever
            // the request carries.
            rs = portBatchAlarmSettingDBService.queryById(input.getId());
            if (null == rs) {
                log.error("The PortBatchAlarmSetting does not exist. id: {}", input.getId());
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            } else {
                input.setIsBuiltIn(rs.getIsBuiltIn());
            }
            input.setCreateTime(rs.getCreateTime());
            input.setUpdateTime(new Date());
        } else {
            //new Id
            input.setId(Utils.getUUID());
            // 内置默认都是 false
            input.setIsBuiltIn(false);
            Date current = new Date();
            input.setCreateTime(current);
            input.setUpdateTime(current);
        }
        String name = input.getName();
        if (Utils.isEmpty(name)) {
            log.error("Name is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        PortBatchAlarmSetting settingDB = portBatchAlarmSettingDBService.queryByName(name);
        // A rule found under the same name conflicts only if its id differs. A modify that keeps
        // its own name passes, while on create the fresh UUID means any hit is a conflict.
        if (null != settingDB && !input.getId().equals(settingDB.getId())) {
            log.error("The name has been taken.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        return rs;
    }

    /**
     * An empty or null list returns false with nothing archived or deleted. Archiving runs first
     * because portArchiveAlarms reads each rule's refs from the database, which deleteAll then
     * removes.
     */
    @Override
    public Boolean removeByIds(List<String> ids) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (Utils.isEmpty(ids)) {
            return false;
        }
        //1.Insert archive alarms  异步新增归档告警  根据 动态规则id 规则下设备信息 用户id
        //根据端口设备关联表获取端口批量告警关联的规则PortDevicesRefs...
        portArchiveAlarms(ids);
        //2. Delete all
        portBatchAlarmSettingDBService.deleteAll(ids);
        //3. Update the cache
        webApiUtils.updateCSCaches(ids, CacheTypeEnum.PORT_BATCH_ALARM_SETTING);
        return true;
    }

    /**
     * Loads the given rules with their portDevicesRefs and starts one async archive call per rule
     * that has refs. Rules without refs are skipped.
     */
    private void portArchiveAlarms(List<String> ids) throws Exception {
        // 批量获取批量设备告警
        List<PortBatchAlarmSetting> batchSettings = portBatchAlarmSettingDBService.queryInIds(ids, new String[]{"portDevicesRefs"});
        List<PortDevicesRef> refs = null;
        String batchSettingId = null;
        for (PortBatchAlarmSetting batchSetting : batchSettings) {
            refs = batchSetting.getPortDevicesRefs();
            batchSettingId = batchSetting.getId();
            if (Utils.isEmpty(refs)) {
                continue;
            }
            // 6.2 Insert  异步新增归档告警  根据 规则id 规则下设备信息 用户id
            asyncArchiveAlarms.archiveAlarmsByDeletePortRule(refs, batchSettingId, getUserId());
        }
    }

    /**
     * Replaces a rule's refs with the given list while keeping its stored alarm setting; a null
     * list unbinds every device. An empty batchSettingId throws with the DATA_EXISTS tag, and an
     * unknown id throws DATA_MISSING.
     */
    @Override
    public Boolean bindDevices(BindDevicesInDto input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (null == input || Utils.isEmpty(input.getBatchSettingId())) {
            log.error("Invalid input.{}", input);
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
        }
        String batchSettingId = input.getBatchSettingId();
        PortBatchAlarmSetting batchSettingDB = portBatchAlarmSettingDBService.queryById(batchSettingId);
        if (null == batchSettingDB) {
            log.error("The PortBatchAlarmSetting does not exist. id: {}", input.getBatchSettingId());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        List<PortDevicesRef> refs = null == input.getPortDevicesRefs() ? new ArrayList<>() : input.getPortDevicesRefs();
        // The stored rule is copied by a JSON round trip so that batchSettingDB keeps the old
        // refs. portModifyDeviceSettings needs both the old and new refs to find each device's
        // former ports.
        PortBatchAlarmSetting model = Utils.jsonStr2Obj(Utils.obj2JsonStr(batchSettingDB), PortBatchAlarmSetting.class);
        model.setPortDevicesRefs(refs);
        model.setUpdateTime(new Date());
        List<String> deviceIds = new ArrayList<>();
        for (PortDevicesRef ref : refs) {
            if (!Utils.isEmpty(ref.getDeviceId()) && !deviceIds.contains(ref.getDeviceId())) {
                deviceIds.add(ref.getDeviceId());
            }
        }
        AlarmUtils.handleCommands(model.getAlarmSetting(), deviceIds);
        // Device updates and stripping other rules run before modify saves the model, so
        // getArchiveItems still reads the stored record.
        portModifyDeviceSettings(model, batchSettingDB);
        //更新关联设备的告警规则
        applyDevCount2OtherAlarmRule(model);
        portBatchAlarmSettingDBService.modify(model);
        //modify the status in lookCS
        webApiUtils.updateCSCache(batchSettingId, CacheTypeEnum.PORT_BATCH_ALARM_SETTING);
        return true;
    }

}
