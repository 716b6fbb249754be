package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmConditionDTO;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmConditionParameterDTO;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmItemDTO;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.SyslogAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.AlarmRuleItem;
import com.drarano.dview8.common.model.alarm.AlarmRuleItemParameter;
import com.drarano.dview8.common.model.alarm.AlarmRuleMenu;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmServerCmd;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.MonitorAlarmConditionParameter;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmCondition;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.EventThreshold;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;
import com.drarano.dview8.common.utils.PortUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.input.alarm.MonitorAlarmSettingInDto;
import com.drarano.dview8.webapi.dto.output.alarm.InterfaceAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmConditionOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingOutDto;
import com.drarano.dview8.webapi.utils.TemplateUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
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
import org.springframework.stereotype.Component;

/**
 * A Spring component whose fields are only injected services, so no per-call state is kept between
 * calls; each method reads the locale itself instead of caching it.
 */
@Component
public class DeviceAlarmSettingMgr {

    private static final Logger log = LoggerFactory.getLogger(DeviceAlarmSettingMgr.class);

    /**
     * Resolves every error key used below against the current request locale; the placeholder
     * array fills the key's arguments, and the same key and placeholders are passed on in the
     * ServiceException.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Holds one alarm-setting record per device with its monitor, port, Trap and Syslog lists; the
     * duplicate-name checks read it and initDeviceAlarmSetting adds a new record through it.
     */
    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    /**
     * Supplies the rule definition of a monitor category, which is the source of rule item names,
     * parameter names and units, and of the menu built in buildMonitorAlarmSettingDTO.
     */
    @Autowired
    private AlarmRuleDefineDBService alarmRuleDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    /**
     * Used only for chassis panels: the LED row maps a device ifIndex to a card index and a port
     * number on that card, and the slot row gives that card's model.
     */
    @Autowired
    private ChassisPortLEDDBService chassisPortLEDDBService;

    @Autowired
    private ChassisSlotDBService chassisSlotDBService;

    /**
     * Provides checkOid, which checkTrapParam uses to check the Trap OID format after checking
     * that it is present.
     */
    @Autowired
    private TemplateUtils templateUtils;

    /**
     * Stack unit rows let handleCommonSwitchPanel move an ifIndex onto the stack member that owns
     * it and onto that member's panel template.
     */
    @Autowired
    private StackInfoDBService stackInfoDBService;


    /**
     * 校验端口告警配置模型集合
     *
     * @param settings 端口告警配置集合
     */
    public void checkInterfaceAlarmSettings(List<InterfaceAlarmSetting> settings) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // A null list and an empty list are both rejected; a non-empty list is checked item by
        // item, and the first invalid item stops the loop with its own exception.
        if (Utils.isEmpty(settings)) {
            log.error("InterfaceAlarmSettings are empty.{}", Utils.getLineInfo());
            String[] placeHolder = {"InterfaceAlarmSettings"};
            String message = messageSource.getMessage("common.input.empty", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeHolder));
        }

        for (InterfaceAlarmSetting setting : settings) {
            checkInterfaceAlarmSetting(setting);
        }
    }


    /**
     * 校验端口告警配置模型
     *
     * @param setting 端口告警配置
     */
    public void checkInterfaceAlarmSetting(InterfaceAlarmSetting setting) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // Null elements are rejected here because checkInterfaceAlarmSettings passes list elements
        // through without checking them.
        if (null == setting) {
            log.error("InterfaceAlarmSetting is empty.{}", Utils.getLineInfo());
            String[] placeHolder = {"InterfaceAlarmSetting"};
            String message = messageSource.getMessage("common.input.empty", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeHolder));
        }

        // The type is the placeholder in every later message of this method, so it must be present
        // before any level is examined.
        String settingType = setting.getType();
        if (Utils.isEmpty(settingType)) {
            log.error("InterfaceAlarmSetting type are empty.{}", Utils.getLineInfo());
            String[] placeHolder = {"InterfaceAlarmSetting type"};
            String message = messageSource.getMessage("common.input.empty", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeHolder));
        }

        // The release repeat count is checked only when the set, double and single values are all
        // present; if any one of them is missing, only the value and command checks in
        // checkPortAlarmCondition run for Normal.
        PortAlarmCondition normal = setting.getNormalCond();
        if (null != normal) {
            if (null != normal.getSetValue() && null != normal.getDoubleValue() && null != normal.getSingleValue()) {
                if (null == normal.getRepeatTimes()) {
                    log.error("Release repeat times is empty.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("release.repeat.times.empty", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "release.repeat.times.empty", Lists.newArrayList(placeHolder));
                }

                // A count of 0 or below is rejected, so 1 is the smallest accepted value; a null
                // count was already rejected above, which keeps this unboxing from failing.
                if (1 > normal.getRepeatTimes()) {
                    log.error("Release repeat times should be larger than 0.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("release.repeat.times.invalid", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "release.repeat.times.invalid", Lists.newArrayList(placeHolder));
                }
            }

            // The value and command checks run for any present Normal condition, whether or not
            // the repeat rule above applied.
            checkPortAlarmCondition(normal, settingType, "Normal");
        }

        PortAlarmCondition info = setting.getInfoCond();
        if (null != info) {
            // With upgrade switched on, Info needs a repeat count of at least 1 and at least one
            // of the set, single or double values; with upgrade off or null, only the value checks
            // apply. Example: upgrade true, repeatTimes 3 and only a single value passes here, and
            // that value must then pass Utils.isNumeric in checkPortAlarmCondition.
            if (null != info.getIsOpenUpgrade() && info.getIsOpenUpgrade()) {
                if (null == info.getRepeatTimes()) {
                    log.error("Info up times is empty.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("info.up.times.empty", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.up.times.empty", "info.up.times.empty", Lists.newArrayList(placeHolder));
                }

                if (1 > info.getRepeatTimes()) {
                    log.error("Info up times should be larger than 0.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("info.up.times.invalid", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.up.times.invalid", Lists.newArrayList(placeHolder));
                }

                if (null == info.getSetValue() && null == info.getSingleValue() && null == info.getDoubleValue()) {
                    log.error("Info threshold is empty.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("info.threshold.empty", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.threshold.empty", Lists.newArrayList(placeHolder));
                }
            }

            checkPortAlarmCondition(info, settingType, "Info");
        }


        PortAlarmCondition warning = setting.getWarningCond();
        if (null != warning) {
            // Warning keeps the same upgrade rules as Info, with its own message keys, so a client
            // sees which level failed.
            if (null != warning.getIsOpenUpgrade() && warning.getIsOpenUpgrade()) {
                if (null == warning.getRepeatTimes()) {
                    log.error("Warning up times is empty.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("warning.up.times.empty", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.up.times.empty", Lists.newArrayList(placeHolder));
                }

                if (1 > warning.getRepeatTimes()) {
                    log.error("Warning up times should be larger than 0.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("warning.up.times.invalid", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.up.times.invalid", Lists.newArrayList(placeHolder));
                }

                if (null == warning.getSetValue() && null == warning.getSingleValue() && null == warning.getDoubleValue()) {
                    log.error("Warning threshold is empty.{}.{}", settingType, Utils.getLineInfo());
                    String[] placeHolder = {settingType};
                    String message = messageSource.getMessage("warning.threshold.empty", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.threshold.empty", Lists.newArrayList(placeHolder));
                }
            }

            checkPortAlarmCondition(warning, settingType, "Warning");
        }

        // Critical has no repeat or upgrade rules, and checkPortAlarmCondition returns at once on
        // null, so a missing Critical condition is accepted.
        checkPortAlarmCondition(setting.getCriticalCond(), settingType, "Critical");
    }

    /**
     * 校验端口告警配置项
     *
     * @param condition   阈值配置
     * @param settingType 端口告警类型
     * @param level       告警等级
     */
    private void checkPortAlarmCondition(PortAlarmCondition condition, String settingType, String level) throws Exception {
        // A null condition means the level is not configured, and it passes without error.
        if (null == condition) {
            return;
        }
        Locale locale = LocaleContextHolder.getLocale();

        // A set value must hold at least one entry and every entry must be non-empty. The
        // placeholder joins type and level with a hyphen, so type T at Info yields "T-Info".
        SetValue setValue = condition.getSetValue();
        if (null != setValue) {
            if (Utils.isEmpty(setValue.getValues())) {
                log.error("Collection setting is empty.{}.{}.{}", settingType, level, Utils.getLineInfo());
                String[] placeHolder = {settingType + "-" + level};
                String message = messageSource.getMessage("collection.setting.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "collection.setting.invalid", Lists.newArrayList(placeHolder));
            }

            // The empty-list check above runs first, so this loop only sees lists with entries;
            // the first empty entry fails with the same key as an empty list.
            for (String value : setValue.getValues()) {
                if (Utils.isEmpty(value)) {
                    log.error("Collection setting is invalid.{}.{}.{}", settingType, level, Utils.getLineInfo());
                    String[] placeHolder = {settingType + "-" + level};
                    String message = messageSource.getMessage("collection.setting.invalid", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "collection.setting.invalid", Lists.newArrayList(placeHolder));
                }
            }
        }

        SingleValue singleValue = condition.getSingleValue();
        // Only a present single value is checked; it must pass Utils.isNumeric.
        if (null != singleValue && !Utils.isNumeric(singleValue.getValue())) {
            log.error("Single setting is invalid.{}.{}.{}", settingType, level, Utils.getLineInfo());
            String[] placeHolder = {settingType + "-" + level};
            String message = messageSource.getMessage("single.setting.invalid", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "single.setting.invalid", Lists.newArrayList(placeHolder));
        }

        DoubleValue doubleValue = condition.getDoubleValue();
        // Both bounds of a double value must pass Utils.isNumeric; failing either side raises the
        // same error, which does not say which side was wrong.
        if (null != doubleValue && (!Utils.isNumeric(doubleValue.getLeftValue()) || !Utils.isNumeric(doubleValue.getRightValue()))) {
            log.error("Double setting is invalid.{}.{}.{}", settingType, level, Utils.getLineInfo());
            String[] placeHolder = {settingType + "-" + level};
            String message = messageSource.getMessage("double.setting.invalid", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "double.setting.invalid", Lists.newArrayList(placeHolder));
        }

        // Commands are checked after the values, so when both are bad the value error is the one
        // reported.
        checkCmds(condition.getDeviceCmd(), condition.getServerCmd());
    }

    /**
     * 获取归档的端口告警设置项类型列表
     *
     * @param list   新的端口告警配置
     * @param listDB 数据库中的端口告警配置
     * @return 归档的端口告警设置项类型列表
     */
    public List<String> getArchivePortItems(List<InterfaceAlarmSetting> list, List<InterfaceAlarmSetting> listDB) {
        // Starts from every stored type and removes each type whose stored setting is
        // thresholdEquals to the new setting of that type, so the result lists stored types whose
        // thresholds changed. Example: stored [A, B], new A equal and new B changed, gives [B]; an
        // empty new list gives [A, B]; an empty stored list gives [].
        List<String> rs = new ArrayList<>();
        if (Utils.isEmpty(listDB)) {
            return rs;
        }

        Map<String, InterfaceAlarmSetting> type2InterfaceSetting = new HashMap<>();
        for (InterfaceAlarmSetting itemDB : listDB) {
            rs.add(itemDB.getType());
        }

        if (Utils.isEmpty(list)) {
            return rs;
        }
        for (InterfaceAlarmSetting item : list) {
            // If the new list repeats a type, the later entry overwrites the earlier one in the
            // map.
            type2InterfaceSetting.put(item.getType(), item);
        }
        String type = null;
        for (InterfaceAlarmSetting itemDB : listDB) {
            type = itemDB.getType();
            // When the new list has no setting of this type, thresholdEquals receives null from
            // the map, and its result decides whether the type stays in the list.
            if (itemDB.thresholdEquals(type2InterfaceSetting.get(type))) {
                // remove with a String argument drops one occurrence, so each stored entry that
                // matches removes exactly one copy of its type.
                rs.remove(type);
            }
        }

        return rs;
    }

    /**
     * 获取端口默认阈值
     *
     * @param deviceId 设备ID
     * @param ifIndex  端口索引
     * @return InterfaceAlarmSetting集合
     */
    public List<InterfaceAlarmSetting> getDefaultSettings(String deviceId, int ifIndex) {
        // Follows device, then device template, then panel template. Any missing link returns the
        // empty list directly, without the PortUtils defaults; the defaults are used only when a
        // panel template was found and its handling produced nothing.
        List<InterfaceAlarmSetting> rs = new ArrayList<>();

        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            return rs;
        }
        String deviceTemplateId = device.getDeviceTemId();

        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId, new String[0]);
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
            return rs;
        }

        PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(deviceTemplate.getPanelTemplateId());
        if (panelTemplate == null) {
            return rs;
        }
        // A null chassis flag is treated as a non-chassis panel.
        boolean isChassisPanel = (panelTemplate.getIsChassisPanel() == null) ? false : panelTemplate.getIsChassisPanel();
        if (isChassisPanel) {
            rs = handleChassisSwitchPanel(deviceId, ifIndex);
        } else {
            rs = handleCommonSwitchPanel(panelTemplate, ifIndex, deviceId);
        }
        // An empty result from either panel handler is replaced with the defaults from PortUtils.
        if (Utils.isEmpty(rs)) {
            rs = PortUtils.getDefaultInterfaceAlarmSettings();
        }
        return rs;
    }

    /**
     * 框式面板处理端口告警默认配置
     *
     * @param deviceId 设备ID
     * @param ifIndex  端口索引
     * @return InterfaceAlarmSetting集合
     */
    private List<InterfaceAlarmSetting> handleChassisSwitchPanel(String deviceId, int ifIndex) {
        List<InterfaceAlarmSetting> rs = new ArrayList<>();

        // The LED row for the device port gives the card index and the port number on that card;
        // without it no chassis mapping is possible.
        ChassisPortLED chassisPortLED = chassisPortLEDDBService.queryByDeviceIdAndIfIndex(deviceId, ifIndex);
        if (null == chassisPortLED) {
            return rs;
        }

        int cardIndex = chassisPortLED.getNmscardIfCardIndex();
        ChassisSlot chassisSlot = chassisSlotDBService.queryByDeviceIdAndIndex(deviceId, cardIndex);
        // A missing slot or a slot without a model ends the lookup, since the model is the only
        // key used to find the card's template.
        if (null == chassisSlot || Utils.isEmpty(chassisSlot.getModel())) {
            return rs;
        }

        String model = chassisSlot.getModel();
        DeviceTemplate deviceTemplate = new DeviceTemplate();
        deviceTemplate.setModelName(model);
        // Device templates are searched by the slot's model name. The first template with a panel
        // template ID is used and the rest are ignored.
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryAllByDeviceTemplateName(deviceTemplate);

        String matchedPanelTemplateId = null;
        if (!Utils.isEmpty(deviceTemplates)) {
            for (DeviceTemplate item : deviceTemplates) {
                if (item == null || Utils.isEmpty(item.getPanelTemplateId())) {
                    continue;
                }
                matchedPanelTemplateId = item.getPanelTemplateId();
                break;
            }
        }
        // If no template had a panel template ID, the ID is still null at this point; only a
        // non-null panel template leads to the common panel handling.
        PanelTemplate slotPanelTemplate = panelTemplateDBService.queryPanelTemplateById(matchedPanelTemplateId);
        if (null != slotPanelTemplate) {
            // The card-relative port number, not the device ifIndex, is passed, so the interface
            // lookup runs against the card's panel numbering.
            rs = handleCommonSwitchPanel(slotPanelTemplate, chassisPortLED.getNmscardIfPortNumber(), deviceId);
        }

        return rs;
    }

    /**
     * 普通面板默认端口告警配置
     *
     * @param template 面板模型
     * @param ifIndex  端口索引
     * @param deviceId 设备ID
     * @return InterfaceAlarmSetting集合
     */
    private List<InterfaceAlarmSetting> handleCommonSwitchPanel(PanelTemplate template, int ifIndex, String deviceId) {
        List<InterfaceAlarmSetting> rs = new ArrayList<>();
        // When the device has stack units, the unit owning the port can replace the given template
        // and shift ifIndex before the interface lookup.
        List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId);

        if (!Utils.isEmpty(stackInfos) && stackInfos.size() > 0) {
            // Sorting by unit ID in descending order means the first unit whose start port is not
            // above ifIndex is taken. Example: units 1, 2 and 3 starting at ports 1, 53 and 105,
            // with ifIndex 60: unit 3 is skipped, unit 2 matches, and ifIndex becomes 60 - 53 + 1
            // = 8.
            Collections.sort(stackInfos, (StackInfo s1, StackInfo s2) -> Integer.valueOf(s2.getUnitId()).compareTo(Integer.valueOf(s1.getUnitId())));
            for (StackInfo stackInfo : stackInfos) {
                if (ifIndex < stackInfo.getUnitStartPort()) {
                    continue;
                }
                // Unit 1 is never remapped, so a port that falls under it keeps the device's own
                // template and its original ifIndex.
                if (1 == stackInfo.getUnitId()) {
                    continue;
                }
                // Rebases the port onto the unit's own numbering, counting from 1 at the unit's
                // start port.
                ifIndex = (ifIndex - stackInfo.getUnitStartPort() + 1);
                DeviceTemplate stackDeviceTemplate = deviceTemplateDBService.queryByModuleTypeAndHwVersion(stackInfo.getUnitModuleName(), stackInfo.getUnitHwVersion());
                // A unit whose module name and hardware version match no device template ends the
                // method with an empty list.
                if (stackDeviceTemplate == null) {
                    return rs;
                }
                String panelTemplateId = stackDeviceTemplate.getPanelTemplateId();
                // The unit's panel template replaces the given one; if none is found, the null
                // check below returns an empty list.
                template = panelTemplateDBService.queryPanelTemplateById(panelTemplateId);
                break;
            }
        }

        // Without a template, a panel, or panel interfaces, there is nothing to match the port
        // against.
        if (null == template || null == template.getPanel() || Utils.isEmpty(template.getPanel().getPanelInterfaces())) {
            return rs;
        }

        List<PanelInterface> panelInterfaces = template.getPanel().getPanelInterfaces();
        String bandwidthType = null;
        // Panel interface indexes are strings; non-numeric ones are skipped, and the first whose
        // number equals ifIndex supplies the bandwidth type.
        for (PanelInterface panelInterface : panelInterfaces) {
            String panelIfIndex = panelInterface.getIfIndex();
            if (Utils.isNumeric(panelIfIndex) && ifIndex == Integer.parseInt(panelIfIndex)) {
                bandwidthType = panelInterface.getBandwidthType();
                break;
            }
        }

        if (Utils.isEmpty(bandwidthType)) {
            return rs;
        }

        return rs;
    }

    /**
     * 校验性能告警项设置模型
     *
     * @param model 设备告警设置模型对象
     */
    public void checkMonitorAlarmSetting(MonitorAlarmSetting model) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // A null model and a model with no alarm items are rejected with the same message.
        if (null == model || Utils.isEmpty(model.getAlarmItems())) {
            log.error("MonitorAlarmSettings are empty.{}", Utils.getLineInfo());
            String[] placeHolder = {"MonitorAlarmSettings"};
            String message = messageSource.getMessage("common.input.empty", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeHolder));
        }

        String categoryId = model.getCategoryId();
        // The rule definition is loaded once per call, and its parameter name map is shared by
        // every item check.
        AlarmRuleDefine rule = alarmRuleDBService.queryByCategoryId(categoryId);

        Map<String, String> id2ParamName = getId2ParamName(rule);

        for (MonitorAlarmItem item : model.getAlarmItems()) {
            // The rule item name becomes the message placeholder. An item whose rule item ID is
            // missing from the rule gets an empty name but is still checked.
            String settingType = getRuleItemName(item.getRuleItemId(), rule);
            checkMonitorAlarmItem(item, settingType, id2ParamName);
        }
    }

    /**
     * 获取告警规则参数ID和名称映射
     *
     * @param rule 告警规则
     * @return 告警规则参数ID和名称映射
     */
    private Map<String, String> getId2ParamName(AlarmRuleDefine rule) {
        // Flattens the parameter IDs of all rule items into one map, so if two items share a
        // parameter ID, the later one's name wins. With no rule the map is empty, and names in
        // messages then come out as "null" through string concatenation.
        Map<String, String> rs = new HashMap<>();
        if (null == rule || Utils.isEmpty(rule.getRuleItems())) {
            return rs;
        }

        for (AlarmRuleItem item : rule.getRuleItems()) {
            List<AlarmRuleItemParameter> ruleParams = item.getRuleParams();
            if (Utils.isEmpty(ruleParams)) {
                continue;
            }
            for (AlarmRuleItemParameter param : ruleParams) {
                rs.put(param.getId(), param.getName());
            }
        }
        return rs;
    }


    /**
     * 校验性能告警项设置项
     *
     * @param item         告警设置项
     * @param settingType  告警规则项名称
     * @param id2ParamName 告警规则参数ID和名称的映射
     */
    private void checkMonitorAlarmItem(MonitorAlarmItem item, String settingType, Map<String, String> id2ParamName) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();

        MonitorAlarmCondition normalCond = item.getNormalCond();
        // Unlike the port check, the release repeat count is required as soon as any one parameter
        // carries any threshold. The same count is re-checked for each such parameter, so the
        // first one found decides the error.
        if (null != normalCond && !Utils.isEmpty(normalCond.getCondParams())) {
            for (MonitorAlarmConditionParameter param : normalCond.getCondParams()) {
                if (null != param.getSetValue() || null != param.getDoubleValue() || null != param.getSingleValue()) {
                    if (null == normalCond.getRepeatTimes()) {
                        log.error("Release repeat times is empty.{}.{}", settingType, Utils.getLineInfo());
                        String[] placeHolder = {settingType};
                        String message = messageSource.getMessage("release.repeat.times.empty", placeHolder, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "release.repeat.times.empty", Lists.newArrayList(placeHolder));
                    }

                    // Counts below 1 fail; null was rejected just above, so the unboxing in this
                    // comparison cannot fail.
                    if (1 > normalCond.getRepeatTimes()) {
                        log.error("Release repeat times should be larger than 0.{}.{}", settingType, Utils.getLineInfo());
                        String[] placeHolder = {settingType};
                        String message = messageSource.getMessage("release.repeat.times.invalid", placeHolder, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "release.repeat.times.invalid", Lists.newArrayList(placeHolder));
                    }
                }
            }

            // The value and command checks for Normal run only when it has parameters, so a Normal
            // condition without parameters also skips its command check.
            checkCondParams(normalCond.getCondParams(), settingType, "Normal", id2ParamName);
            checkCmds(normalCond.getDeviceCmd(), normalCond.getServerCmd());
        }

        MonitorAlarmCondition infoCond = item.getInfoCond();
        // The upgrade rules apply only when isOpenUpgrade is true. They need a repeat count of at
        // least 1 and at least one parameter carrying a threshold.
        if (null != infoCond && null != infoCond.getIsOpenUpgrade() && infoCond.getIsOpenUpgrade()) {
            if (null == infoCond.getRepeatTimes()) {
                log.error("Info up times is empty.{}.{}", settingType, Utils.getLineInfo());
                String[] placeHolder = {settingType};
                String message = messageSource.getMessage("info.up.times.empty", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.up.times.empty", Lists.newArrayList(placeHolder));
            }

            if (1 > infoCond.getRepeatTimes()) {
                log.error("Info up times should be larger than 0.{}.{}", settingType, Utils.getLineInfo());
                String[] placeHolder = {settingType};
                String message = messageSource.getMessage("info.up.times.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.up.times.invalid", Lists.newArrayList(placeHolder));
            }

            // With upgrade on, an empty parameter list fails at once, before any parameter is
            // examined.
            List<MonitorAlarmConditionParameter> condParams = infoCond.getCondParams();
            if (Utils.isEmpty(condParams)) {
                log.error("Info threshold is empty.{}.{}", settingType, Utils.getLineInfo());
                String[] placeHolder = {settingType};
                String message = messageSource.getMessage("info.threshold.empty", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.threshold.empty", Lists.newArrayList(placeHolder));
            } else {
                // Collects a "type-name" placeholder for each parameter that has none of the three
                // thresholds. The message is rebuilt on each hit with the growing array, so the
                // final message lists every empty parameter.
                String message = "";
                List<String> placeHolder = new ArrayList<>();
                for (MonitorAlarmConditionParameter param : condParams) {
                    if (null == param.getSetValue() && null == param.getDoubleValue() && null == param.getSingleValue()) {
                        placeHolder.add(settingType + "-" + id2ParamName.get(param.getRuleParamId()));
                        message = messageSource.getMessage("info.threshold.empty", placeHolder.toArray(new String[placeHolder.size()]), locale);
                    }
                }
                // Throws only when the number of empty parameters is at least the total, that is,
                // when every parameter is empty. Example: 3 parameters with 2 empty gives 2 - 3 =
                // -1 and no error; all 3 empty gives 0, and the error names all three.
                if (placeHolder.size() - condParams.size() >= 0) {
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "info.threshold.empty", Lists.newArrayList(placeHolder));
                }
            }
        }
        // The value and command checks run for any present Info condition, whether or not upgrade
        // is on.
        if (null != infoCond) {
            checkCondParams(infoCond.getCondParams(), settingType, "Info", id2ParamName);
            checkCmds(infoCond.getDeviceCmd(), infoCond.getServerCmd());
        }

        MonitorAlarmCondition warningCond = item.getWarningCond();
        // Warning keeps the same upgrade and all-parameters-empty rules as Info, with the Warning
        // message keys.
        if (null != warningCond && null != warningCond.getIsOpenUpgrade() && warningCond.getIsOpenUpgrade()) {
            if (null == warningCond.getRepeatTimes()) {
                log.error("Warning up times is empty.{}.{}", settingType, Utils.getLineInfo());
                String[] placeHolder = {settingType};
                String message = messageSource.getMessage("warning.up.times.empty", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.up.times.empty", Lists.newArrayList(placeHolder));
            }

            if (1 > warningCond.getRepeatTimes()) {
                log.error("Warning up times should be larger than 0.{}.{}", settingType, Utils.getLineInfo());
                String[] placeHolder = {settingType};
                String message = messageSource.getMessage("warning.up.times.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.up.times.invalid", Lists.newArrayList(placeHolder));
            }

            List<MonitorAlarmConditionParameter> condParams = warningCond.getCondParams();
            if (Utils.isEmpty(condParams)) {
                log.error("Warning threshold is empty.{}.{}", settingType, Utils.getLineInfo());
                String[] placeHolder = {settingType};
                String message = messageSource.getMessage("warning.threshold.empty", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.threshold.empty", Lists.newArrayList(placeHolder));
            } else {
                String message = "";
                List<String> placeHolder = new ArrayList<>();
                for (MonitorAlarmConditionParameter param : condParams) {
                    if (null == param.getSetValue() && null == param.getDoubleValue() && null == param.getSingleValue()) {
                        placeHolder.add(settingType + "-" + id2ParamName.get(param.getRuleParamId()));
                        message = messageSource.getMessage("warning.threshold.empty", placeHolder.toArray(new String[placeHolder.size()]), locale);
                    }
                }
                if (placeHolder.size() - condParams.size() >= 0) {
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "warning.threshold.empty", Lists.newArrayList(placeHolder));
                }
            }
        }
        if (null != warningCond) {
            checkCondParams(warningCond.getCondParams(), settingType, "Warning", id2ParamName);
            checkCmds(warningCond.getDeviceCmd(), warningCond.getServerCmd());
        }

        MonitorAlarmCondition criticalCond = item.getCriticalCond();
        // Critical has no repeat or upgrade rules; only its parameter values and commands are
        // checked.
        if (null != criticalCond) {
            checkCondParams(criticalCond.getCondParams(), settingType, "Critical", id2ParamName);
            checkCmds(criticalCond.getDeviceCmd(), criticalCond.getServerCmd());
        }
    }


    /**
     * 校验设备指令和本地指令
     *
     * @param deviceCmd 设备指令
     * @param serverCmd 本地指令
     */
    private void checkCmds(AlarmDeviceCmd deviceCmd, AlarmServerCmd serverCmd) throws Exception {
        // Device commands are checked before server commands, so when both are bad the device
        // error is reported.
        checkCmds(deviceCmd);
        checkCmds(serverCmd);
    }

    /**
     * 校验设备指令
     *
     * @param deviceCmd 设备指令
     */
    private void checkCmds(AlarmDeviceCmd deviceCmd) {
        // A null command holder or an empty device map passes. Device entries with an empty
        // command list are skipped below.
        if (null == deviceCmd || Utils.isEmpty(deviceCmd.getDeviceId2Cmds())) {
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();
        Map<String, List<BasicAlarmDeviceCmd>> deviceId2Cmds = deviceCmd.getDeviceId2Cmds();
        List<BasicAlarmDeviceCmd> cmds = null;
        for (Map.Entry<String, List<BasicAlarmDeviceCmd>> entry : deviceId2Cmds.entrySet()) {
            cmds = entry.getValue();
            if (Utils.isEmpty(cmds)) {
                continue;
            }
            for (BasicAlarmDeviceCmd cmd : cmds) {
                // Each device command needs non-empty text and device info. The message has no
                // placeholders, so it does not say which device or level failed.
                if (Utils.isEmpty(cmd.getCmd()) || null == cmd.getDeviceInfo()) {
                    log.error("Invalid device command.", deviceCmd);
                    String message = messageSource.getMessage("device.command.invalid", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "device.command.invalid", null);
                }
            }
        }
    }

    /**
     * 校验本地指令
     *
     * @param serverCmd 本地指令
     */
    private void checkCmds(AlarmServerCmd serverCmd) {
        // The server command check follows the device check: a null holder or an empty map passes,
        // and empty lists are skipped.
        if (null == serverCmd || Utils.isEmpty(serverCmd.getDeviceId2Cmds())) {
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();

        Map<String, List<BasicAlarmServerCmd>> deviceId2Cmds = serverCmd.getDeviceId2Cmds();
        List<BasicAlarmServerCmd> cmds = null;
        for (Map.Entry<String, List<BasicAlarmServerCmd>> entry : deviceId2Cmds.entrySet()) {
            cmds = entry.getValue();
            if (Utils.isEmpty(cmds)) {
                continue;
            }

            for (BasicAlarmServerCmd cmd : cmds) {
                // Each server command needs non-empty text and a non-empty ID.
                if (Utils.isEmpty(cmd.getCmd()) || Utils.isEmpty(cmd.getId())) {
                    log.error("Invalid server command.{}", serverCmd);
                    String message = messageSource.getMessage("server.command.invalid", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "server.command.invalid", null);
                }
            }
        }
    }


    /**
     * 校验阈值配置参数
     *
     * @param list         阈值配置参数集合
     * @param settingType  告警项设置类型
     * @param level        告警等级类型
     * @param id2ParamName 告警规则参数ID和名称的映射
     */
    private void checkCondParams(List<MonitorAlarmConditionParameter> list, String settingType, String level, Map<String, String> id2ParamName) {
        if (Utils.isEmpty(list)) {
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();

        for (MonitorAlarmConditionParameter param : list) {
            // The parameter name comes from the rule map and may be null. The placeholder is
            // "type-level-name", for example "T-Warning-N" for type T and parameter N.
            String paramName = id2ParamName.get(param.getRuleParamId());

            // A set value must be non-empty with no empty entries; the first failing parameter
            // stops the loop.
            SetValue setValue = param.getSetValue();
            if (null != setValue) {
                if (Utils.isEmpty(setValue.getValues())) {
                    log.error("Collection setting is empty.{}.{}.{}.{}", settingType, level, paramName, Utils.getLineInfo());
                    String[] placeHolder = {settingType + "-" + level + "-" + paramName};
                    String message = messageSource.getMessage("collection.setting.invalid", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "collection.setting.invalid", Lists.newArrayList(placeHolder));
                }

                for (String value : setValue.getValues()) {
                    if (Utils.isEmpty(value)) {
                        log.error("Collection setting is invalid.{}.{}.{}.{}", settingType, level, paramName, Utils.getLineInfo());
                        String[] placeHolder = {settingType + "-" + level + "-" + paramName};
                        String message = messageSource.getMessage("collection.setting.invalid", placeHolder, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "collection.setting.invalid", Lists.newArrayList(placeHolder));
                    }
                }
            }

            SingleValue singleValue = param.getSingleValue();
            // Single and double values follow the same numeric rules as in
            // checkPortAlarmCondition, but the placeholder also names the parameter.
            if (null != singleValue && !Utils.isNumeric(singleValue.getValue())) {
                log.error("Single setting is invalid.{}.{}.{}.{}", settingType, level, paramName, Utils.getLineInfo());
                String[] placeHolder = {settingType + "-" + level + "-" + paramName};
                String message = messageSource.getMessage("single.setting.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "single.setting.invalid", Lists.newArrayList(placeHolder));
            }

            DoubleValue doubleValue = param.getDoubleValue();
            if (null != doubleValue && (!Utils.isNumeric(doubleValue.getLeftValue()) || !Utils.isNumeric(doubleValue.getRightValue()))) {
                log.error("Double setting is invalid.{}.{}.{}.{}", settingType, level, paramName, Utils.getLineInfo());
                String[] placeHolder = {settingType + "-" + level + "-" + paramName};
                String message = messageSource.getMessage("double.setting.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "double.setting.invalid", Lists.newArrayList(placeHolder));
            }
        }
    }

    /**
     * 获取告警规则项名称
     *
     * @param ruleItemId 规则ID
     * @param rule       规则定义模型
     * @return 规则名称
     */
    private String getRuleItemName(String ruleItemId, AlarmRuleDefine rule) {
        // IDs are compared ignoring case and the first match wins; a missing rule or an unknown ID
        // yields an empty string. getByRuleItemId uses exact equality, so IDs that differ only in
        // case get a name here but are not merged there.
        String rs = "";

        if (null == rule || Utils.isEmpty(rule.getRuleItems())) {
            return rs;
        }

        for (AlarmRuleItem item : rule.getRuleItems()) {
            if (ruleItemId.equalsIgnoreCase(item.getId())) {
                return item.getName();
            }
        }

        return rs;
    }

    /**
     * 构建性能告警设置DTO
     *
     * @param dto         领域展现对象
     * @param categoryId  性能告警设置的分类ID
     * @param alarmItems  性能告警项集合
     */
    public void buildMonitorAlarmSettingDTO(MonitorAlarmSettingDTO dto, String categoryId, List<MonitorAlarmItem> alarmItems) {
        // Steps: stored items become DTOs; every rule item in the category gets a menu entry and
        // all four levels; rule parameter metadata is attached; items and parameters unknown to
        // the rule are dropped; threshold counts are added. The menu list is set on the DTO before
        // it is filled.
        List<MonitorAlarmItemDTO> alarmItemDtos = buildAlarmItems(alarmItems);
        dto.setAlarmItems(alarmItemDtos);

        List<AlarmRuleMenu> ruleMenus = new ArrayList<>();
        dto.setRuleMenus(ruleMenus);

        AlarmRuleDefine rule = alarmRuleDBService.queryByCategoryId(categoryId);
        // Without a rule the method returns before clean-up and counting, leaving the converted
        // stored items with no names, no counts and an empty menu.
        if (null == rule || Utils.isEmpty(rule.getRuleItems())) {
            return;
        }

        for (AlarmRuleItem item : rule.getRuleItems()) {
            AlarmRuleMenu menu = new AlarmRuleMenu();
            menu.setId(item.getId());
            menu.setName(item.getName());
            menu.setDescription(item.getDescription());
            ruleMenus.add(menu);

            // One fresh condition with relation "And" is made per rule item. For a rule item
            // without a stored item, this single instance becomes all four levels, so parameters
            // added to it appear at every level.
            MonitorAlarmConditionDTO cond = new MonitorAlarmConditionDTO();
            cond.setParamsRelation("And");

            MonitorAlarmItemDTO alarmItemDto = getByRuleItemId(alarmItemDtos, item.getId());
            if (null == alarmItemDto) {
                alarmItemDto = new MonitorAlarmItemDTO();
                alarmItemDtos.add(alarmItemDto);
                alarmItemDto.setRuleItemId(item.getId());
                alarmItemDto.setNormalCond(cond);
                alarmItemDto.setInfoCond(cond);
                alarmItemDto.setWarningCond(cond);
                alarmItemDto.setCriticalCond(cond);
            } else {
                // For a stored item only the missing levels receive the fresh condition; stored
                // levels keep their relation, repeat count and commands.
                if (null == alarmItemDto.getNormalCond()) {
                    alarmItemDto.setNormalCond(cond);
                }
                if (null == alarmItemDto.getInfoCond()) {
                    alarmItemDto.setInfoCond(cond);
                }
                if (null == alarmItemDto.getWarningCond()) {
                    alarmItemDto.setWarningCond(cond);
                }
                if (null == alarmItemDto.getCriticalCond()) {
                    alarmItemDto.setCriticalCond(cond);
                }
            }

            List<AlarmRuleItemParameter> ruleParams = item.getRuleParams();
            if (Utils.isEmpty(ruleParams)) {
                continue;
            }

            // Each rule parameter gets a DTO with its ID, name, description and units, and it goes
            // into the fresh condition's list.
            List<MonitorAlarmConditionParameterDTO> condParams = new ArrayList<>();
            cond.setCondParams(condParams);
            for (AlarmRuleItemParameter param : ruleParams) {
                MonitorAlarmConditionParameterDTO paramDTO = new MonitorAlarmConditionParameterDTO();
                condParams.add(paramDTO);
                paramDTO.setRuleParamId(param.getId());
                paramDTO.setName(param.getName());
                paramDTO.setDescription(param.getDescription());
                paramDTO.setBasicUnit(param.getBasicUnit());
                paramDTO.setOptionalUnits(param.getOptionalUnits());

                // buildParam copies the metadata onto the stored parameter with the same ID at
                // each level, or appends this DTO, so one DTO instance may sit in several levels'
                // lists. In the fresh condition this DTO is already present, so it is matched
                // rather than appended a second time.
                buildParam(alarmItemDtos, item.getId(), param, paramDTO);
            }
        }

        // This must run after buildParam has filled in names, because stored parameters that
        // matched no rule parameter still have no name and are removed.
        clearInvalidFields(dto);

        // Counting runs last, so configedLevels only reflects parameters that survived the
        // clean-up.
        addExtraInfo(dto);
    }


    /**
     * 清理掉无效的字段
     *
     * @param dto 告警项配置模型
     */
    private void clearInvalidFields(MonitorAlarmSettingDTO dto) {
        // Nothing is removed unless there are both items and menu entries.
        if (null == dto || Utils.isEmpty(dto.getAlarmItems()) || Utils.isEmpty(dto.getRuleMenus())) {
            return;
        }

        Map<String, AlarmRuleMenu> id2RuleMenu = new HashMap<>();
        for (AlarmRuleMenu menu : dto.getRuleMenus()) {
            id2RuleMenu.put(menu.getId(), menu);
        }

        Iterator<MonitorAlarmItemDTO> iterator = dto.getAlarmItems().iterator();
        while (iterator.hasNext()) {
            MonitorAlarmItemDTO item = iterator.next();

            // Items whose rule item ID has no menu entry are removed through the iterator, which
            // allows the list to change while it is walked.
            if (!id2RuleMenu.containsKey(item.getRuleItemId())) {
                iterator.remove();
                continue;
            }

            clearInvalidParams(item.getNormalCond());
            clearInvalidParams(item.getInfoCond());
            clearInvalidParams(item.getWarningCond());
            clearInvalidParams(item.getCriticalCond());
        }
    }

    /**
     * 清理掉无效的条件参数
     *
     * @param cond 告警等级设置
     */
    private void clearInvalidParams(MonitorAlarmConditionDTO cond) {
        if (null == cond || Utils.isEmpty(cond.getCondParams())) {
            return;
        }

        Iterator<MonitorAlarmConditionParameterDTO> iterator = cond.getCondParams().iterator();
        while (iterator.hasNext()) {
            MonitorAlarmConditionParameterDTO param = iterator.next();
            // A parameter still without a name matched no rule parameter in buildParam, so it is
            // removed from its level.
            if (Utils.isEmpty(param.getName())) {
                iterator.remove();
            }
        }
    }

    /**
     * 补充额外的信息
     *
     * @param dto 告警项配置模型
     */
    private void addExtraInfo(MonitorAlarmSettingDTO dto) {
        if (null == dto || Utils.isEmpty(dto.getAlarmItems())) {
            return;
        }

        for (MonitorAlarmItemDTO item : dto.getAlarmItems()) {
            // Each item gets its own level list, filled in the order Normal, Info, Warning,
            // Critical.
            List<String> configedLevels = new ArrayList<>();
            item.setConfigedLevels(configedLevels);

            addExtraInfo(item.getNormalCond(), configedLevels, "Normal");
            addExtraInfo(item.getInfoCond(), configedLevels, "Info");
            addExtraInfo(item.getWarningCond(), configedLevels, "Warning");
            addExtraInfo(item.getCriticalCond(), configedLevels, "Critical");
        }
    }

    /**
     * 添加条件中的额外信息
     *
     * @param cond          告警条件
     * @param configedLevels 已经配置的告警等级
     * @param level          当前处理的告警等级
     */
    private void addExtraInfo(MonitorAlarmConditionDTO cond, List<String> configedLevels, String level) {
        if (null == cond || Utils.isEmpty(cond.getCondParams())) {
            return;
        }

        for (MonitorAlarmConditionParameterDTO param : cond.getCondParams()) {
            // Counts how many of the set, double and single values are present (0 to 3) and stores
            // the count on every parameter. The level is recorded once if any parameter has at
            // least one. Example: Warning parameters with counts 0 and 2 get those counts, and
            // "Warning" is added once.
            Integer thresholdCount = 0;
            if (null != param.getSetValue()) {
                thresholdCount++;
            }
            if (null != param.getDoubleValue()) {
                thresholdCount++;
            }
            if (null != param.getSingleValue()) {
                thresholdCount++;
            }
            param.setThresholdCount(thresholdCount);

            if (0 == thresholdCount) {
                continue;
            }

            if (!configedLevels.contains(level)) {
                configedLevels.add(level);
            }
        }
    }

    /**
     * 按规则项ID获取相应的告警配置项
     *
     * @param alarmItemDtos 告警项配置DTO集合
     * @param ruleItemId    规则项ID
     * @return 告警项配置DTO
     */
    private MonitorAlarmItemDTO getByRuleItemId(List<MonitorAlarmItemDTO> alarmItemDtos, String ruleItemId) {
        if (Utils.isEmpty(alarmItemDtos)) {
            return null;
        }

        for (MonitorAlarmItemDTO dto : alarmItemDtos) {
            // Exact ID match, first hit; null tells the caller to create a new item for the rule
            // item.
            if (dto.getRuleItemId().equals(ruleItemId)) {
                return dto;
            }
        }

        return null;
    }

    /**
     * 在告警配置模型中处理单个规则项参数
     *
     * @param alarmItemDtos 规则项配置DTO集合
     * @param ruleItemId    规则项ID
     * @param param         规则项参数
     * @param paramDTO      规则项参数DTO
     */
    private void buildParam(List<MonitorAlarmItemDTO> alarmItemDtos, String ruleItemId, AlarmRuleItemParameter param, MonitorAlarmConditionParameterDTO paramDTO) {
        // An empty list is logged and skipped, with nothing added.
        if (Utils.isEmpty(alarmItemDtos)) {
            log.error("Setting alarmItemDtos is empty.{}", Utils.getLineInfo());
            return;
        }

        for (MonitorAlarmItemDTO dto : alarmItemDtos) {
            // Only the first DTO with this rule item ID is updated; the return stops the walk
            // there.
            if (!dto.getRuleItemId().equals(ruleItemId)) {
                continue;
            }

            buildParam(dto.getNormalCond(), param, paramDTO);
            buildParam(dto.getInfoCond(), param, paramDTO);
            buildParam(dto.getWarningCond(), param, paramDTO);
            buildParam(dto.getCriticalCond(), param, paramDTO);

            return;
        }
    }

    /**
     * 处理具体的规则项参数配置
     *
     * @param conditon 规则项配置集合
     * @param param    规则项参数
     * @param paramDTO 规则项参数DTO
     */
    private void buildParam(MonitorAlarmConditionDTO conditon, AlarmRuleItemParameter param, MonitorAlarmConditionParameterDTO paramDTO) {
        if (null == conditon) {
            return;
        }

        // A level without a parameter list gets an empty one so the parameter DTO can be appended
        // below.
        if (null == conditon.getCondParams()) {
            conditon.setCondParams(new ArrayList<>());
        }

        boolean isAdded = false;
        for (MonitorAlarmConditionParameterDTO dto : conditon.getCondParams()) {
            // A match is by rule parameter ID. The metadata is overwritten from the rule while the
            // stored thresholds stay untouched.
            if (!dto.getRuleParamId().equals(param.getId())) {
                continue;
            }

            dto.setName(param.getName());
            dto.setDescription(param.getDescription());
            dto.setBasicUnit(param.getBasicUnit());
            dto.setOptionalUnits(param.getOptionalUnits());

            isAdded = true;
            break;
        }

        // With no match, the shared parameter DTO is appended, so a level lacking a stored value
        // for this parameter still shows it without thresholds.
        if (!isAdded) {
            conditon.getCondParams().add(paramDTO);
        }
    }

    /**
     * 构建告警项DTO
     *
     * @param alarmItems 告警项模型集合
     * @return 告警项DTO集合
     */
    private List<MonitorAlarmItemDTO> buildAlarmItems(List<MonitorAlarmItem> alarmItems) {
        List<MonitorAlarmItemDTO> rs = new ArrayList<>();
        if (Utils.isEmpty(alarmItems)) {
            return rs;
        }

        // One DTO is made per stored item, in stored order; missing levels stay null here and are
        // filled in by buildMonitorAlarmSettingDTO.
        for (MonitorAlarmItem item : alarmItems) {
            MonitorAlarmItemDTO dto = new MonitorAlarmItemDTO();
            rs.add(dto);
            dto.setRuleItemId(item.getRuleItemId());

            MonitorAlarmConditionDTO normalCond = buildCondition(item.getNormalCond());
            dto.setNormalCond(normalCond);

            MonitorAlarmConditionDTO infoCond = buildCondition(item.getInfoCond());
            dto.setInfoCond(infoCond);

            MonitorAlarmConditionDTO warningCond = buildCondition(item.getWarningCond());
            dto.setWarningCond(warningCond);

            MonitorAlarmConditionDTO criticalCond = buildCondition(item.getCriticalCond());
            dto.setCriticalCond(criticalCond);
        }

        return rs;
    }

    /**
     * 构建条件DTO
     *
     * @param model 条件模型
     * @return 条件DTO
     */
    private MonitorAlarmConditionDTO buildCondition(MonitorAlarmCondition model) {
        // Returning null lets the caller see that a level is missing and give it the fresh
        // condition.
        if (null == model) {
            return null;
        }
        MonitorAlarmConditionDTO dto = new MonitorAlarmConditionDTO();
        dto.setIsOpenUpgrade(model.getIsOpenUpgrade());
        dto.setRepeatTimes(model.getRepeatTimes());
        dto.setParamsRelation(model.getParamsRelation());
        dto.setDeviceCmd(model.getDeviceCmd());
        dto.setServerCmd(model.getServerCmd());

        // A condition without parameters keeps a null parameter list, which buildParam later
        // replaces with an empty one.
        if (Utils.isEmpty(model.getCondParams())) {
            return dto;
        }

        List<MonitorAlarmConditionParameterDTO> condParamDtos = new ArrayList<>();
        dto.setCondParams(condParamDtos);
        for (MonitorAlarmConditionParameter param : model.getCondParams()) {
            MonitorAlarmConditionParameterDTO paramDto = new MonitorAlarmConditionParameterDTO();
            condParamDtos.add(paramDto);

            // Only the ID and the three threshold values are copied; names and units are left for
            // buildParam, which is why unmatched parameters are later dropped as nameless.
            paramDto.setRuleParamId(param.getRuleParamId());
            paramDto.setSingleValue(param.getSingleValue());
            paramDto.setDoubleValue(param.getDoubleValue());
            paramDto.setSetValue(param.getSetValue());

        }

        return dto;
    }

    /**
     * 校验Trap告警配置
     *
     * @param model 输入模型
     */
    public void checkTrapParam(TrapAlarmSetting model, boolean isModifing, String deviceId, Boolean isBatch) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();

        // The checks run in order: null model, name and version, OID presence and format,
        // duplicate name, then the mode-specific content.
        if (null == model) {
            log.error("Param is invalid.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        String settingName = model.getName();
        // A missing name and a missing version produce the same generic message.
        if (Utils.isEmpty(settingName) || Utils.isEmpty(model.getVersion())) {
            log.error("TrapName is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        String trapOid = model.getTrapOid();
        if (Utils.isEmpty(trapOid)) {
            log.error("Trap OID is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("trap.oid.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "trap.oid.empty", null);
        }

        if (!templateUtils.checkOid(trapOid)) {
            log.error("Trap OID:{} format error.{}", trapOid, Utils.getLineInfo());
            String[] placeHolders = {"Trap OID"};
            String message = messageSource.getMessage("common.format.error", placeHolders, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeHolders));
        }

        // Batch calls skip the duplicate-name check, and with it the lookup and possible creation
        // of the device's alarm record.
        if (!isBatch) {
            checkRepeat(model, isModifing, deviceId);
        }

        // In match-OID mode, only the EventConfig matters: it needs an event type, and its
        // commands are checked; the level conditions are not examined.
        if (model.getIsMatchOid()) {
            EventConfig config = model.getEventConfig();
            if (null == config || Utils.isEmpty(config.getEventType())) {
                log.error("Match OID EventConfig is invalid.");
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }

            checkCmds(config.getDeviceCmd(), config.getServerCmd());
        } else {
            // Otherwise, at least one of Info, Warning or Critical must carry binding variables,
            // and the commands of every present level are then checked.
            if (Utils.isEmpty(model.getInfoCond().getBindingVariables()) && Utils.isEmpty(model.getWarningCond().getBindingVariables()) && Utils.isEmpty(model.getCriticalCond().getBindingVariables())) {
                log.error("BindingVariables are empty.");
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }

            checkEventThreshold(model.getInfoCond());
            checkEventThreshold(model.getWarningCond());
            checkEventThreshold(model.getCriticalCond());
        }
    }

    /**
     * 检测TrapAlarmSetting名称是否重复
     *
     * @param model      Trap告警配置模型
     * @param isModifing 是否为编辑时调用
     * @param deviceId   DeviceID
     */
    private void checkRepeat(TrapAlarmSetting model, Boolean isModifing, String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();

        // Only the Trap list of the record is requested, since that is all the duplicate check
        // reads.
        String[] fields = new String[]{"trapAlarmSettings"};
        DeviceAlarmSetting setting = deviceAlarmSettingDBService.queryByDeviceId(deviceId, fields);
        // Editing with no record is DATA_MISSING. Adding with no record creates and saves a new
        // empty record, which stays in place even if a later check in checkTrapParam fails.
        if (setting == null) {
            if (isModifing) {
                log.error("Device data dosen't exist.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            setting = initDeviceAlarmSetting(deviceId);
        }

        boolean isExist = false;
        List<TrapAlarmSetting> trapSettings = setting.getTrapAlarmSettings();
        if (!Utils.isEmpty(trapSettings)) {
            for (TrapAlarmSetting item : trapSettings) {
                // In edit mode, the entry with the model's ID is the one being edited, so its name
                // is not compared and it marks the target as existing.
                if (isModifing && model.getId().equals(item.getId())) {
                    isExist = true;
                    continue;
                }
                // An exact, case-sensitive name match with any other entry gives DATA_EXISTS.
                // Example: stored id1 "a" and id2 "b"; editing id1 to "b" fails, editing id1 to
                // "a" passes, and editing an unknown id3 ends as DATA_MISSING.
                if (model.getName().equals(item.getName())) {
                    log.error("The name has been taken.{}", Utils.getLineInfo());
                    String message = messageSource.getMessage("common.name.repeat", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
                }
            }
        }

        // The target is reported missing only after the whole list has been scanned, so a name
        // clash found earlier takes precedence.
        if (isModifing && !isExist) {
            log.error("The TrapAlarmSetting dosen't exist.");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
    }

    /**
     * 校验Trap事件阈值
     *
     * @param threshold 事件阈值
     * @param locale    Spring locale
     */
    public void checkTrapThreshold(EventThreshold threshold, Locale locale) {
        // Changes the threshold in place: variables with an empty value are removed, and every
        // remaining one must name its binding variable. Example: entries (x, "") and (y, "5")
        // leave only (y, "5"), which passes because y is set.
        List<BindingVariable> variables = threshold.getBindingVariables();
        if (Utils.isEmpty(variables)) {
            return;
        }

        Iterator<BindingVariable> iterator = variables.iterator();

        BindingVariable variable = null;
        while (iterator.hasNext()) {
            variable = iterator.next();
            String value = variable.getValue();
            if (Utils.isEmpty(value)) {
                // Removal goes through the iterator, which lets the list shrink while it is being
                // walked.
                iterator.remove();
                continue;
            }
            String bindingVariable = variable.getBindingVariable();
            if (Utils.isEmpty(bindingVariable)) {
                log.error("BindingVariable is empty.{}", Utils.getLineInfo());
                String[] placeHolder = {"BindingVariable"};
                String message = messageSource.getMessage("common.input.empty", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeHolder));
            }
        }
    }

    private void checkEventThreshold(EventThresholdV2 input) throws Exception {
        // A missing level passes; only the level's commands are checked here, not its binding
        // variables.
        if (null == input) {
            return;
        }
        checkCmds(input.getDeviceCmd(), input.getServerCmd());
    }

    /**
     * 初始化设备长期告警配置对象
     *
     * @param deviceId 设备ID
     */
    private DeviceAlarmSetting initDeviceAlarmSetting(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        // The device must exist and have a run type equal to "1", compared ignoring case;
        // otherwise the call fails with DATA_MISSING.
        if (null == device || !"1".equalsIgnoreCase(device.getDeviceRunType())) {
            log.error("Device data dosen't exist.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        // The new record gets a UUID, the device ID and four empty lists, so the duplicate checks
        // can scan them without null checks.
        DeviceAlarmSetting model = new DeviceAlarmSetting();
        model.setId(Utils.getUUID());
        model.setDeviceId(deviceId);
        model.setMonitorAlarmSettings(new ArrayList<>());
        model.setPortAlarmSettings(new ArrayList<>());
        model.setTrapAlarmSettings(new ArrayList<>());
        model.setSyslogAlarmSettings(new ArrayList<>());

        // The record is saved immediately, and the object returned by add is what the calling
        // check scans.
        return deviceAlarmSettingDBService.add(model);
    }


    /**
     * 校验Syslog告警配置
     *
     * @param dto 输入模型
     */
    public void checkSyslogParam(SyslogAlarmSettingDTO dto, boolean isModifing) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();

        if (dto == null) {
            log.error("input is null.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // The device ID, setting ID and name are required in that order; the ID is required even
        // when adding a new setting.
        String deviceId = dto.getDeviceId();
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        String alarmId = dto.getId();
        if (Utils.isEmpty(alarmId)) {
            log.error("id is invalid.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        String settingName = dto.getName();
        if (Utils.isEmpty(settingName)) {
            log.error("SyslogName is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // The whole record is loaded here, unlike checkRepeat, which requests only the Trap list.
        DeviceAlarmSetting setting = deviceAlarmSettingDBService.queryByDeviceId(dto.getDeviceId(), new String[0]);
        // A missing record fails for an edit; for an add, a new empty record is created and saved
        // before the name check.
        if (setting == null) {
            if (isModifing) {
                log.error("Device data dosen't exist.");
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            setting = initDeviceAlarmSetting(dto.getDeviceId());
        }
        List<SyslogAlarmSetting> syslogSettings = setting.getSyslogAlarmSettings();
        boolean isExist = false;
        if (!Utils.isEmpty(syslogSettings)) {
            for (SyslogAlarmSetting item : syslogSettings) {
                // The same duplicate rules as checkRepeat apply: in edit mode the entry with the
                // same ID is skipped and marks existence, and any other entry with the exact same
                // name is rejected.
                if (isModifing && dto.getId().equals(item.getId())) {
                    isExist = true;
                    continue;
                }
                if (dto.getName().equals(item.getName())) {
                    log.error("The name has been taken.");
                    String message = messageSource.getMessage("common.name.repeat", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
                }
            }
        }

        if (isModifing && !isExist) {
            log.error("The SyslogAlarmSetting dosen't exist.");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        // Commands are checked last, after the existence and name checks, for each present level.
        checkEventThreshold(dto.getInfoCond());
        checkEventThreshold(dto.getWarningCond());
        checkEventThreshold(dto.getCriticalCond());
    }


    /**
     * 校验Syslog事件阈值
     *
     * @param threshold 事件阈值
     * @param locale    Spring locale
     */
    public void checkSyslogThreshold(EventThreshold threshold, Locale locale) {
        // Like checkTrapThreshold, it removes variables with an empty value from the list in
        // place, but it does not check the binding variable names of the entries that remain.
        List<BindingVariable> variables = threshold.getBindingVariables();
        if (Utils.isEmpty(variables)) {
            return;
        }

        Iterator<BindingVariable> iterator = variables.iterator();

        BindingVariable variable = null;
        while (iterator.hasNext()) {
            variable = iterator.next();
            String value = variable.getValue();
            if (Utils.isEmpty(value)) {
                iterator.remove();
                continue;
            }
        }
    }

    /**
     * 将Web模型转换为Domain模型
     *
     * @param dto Web模型
     * @return Domain模型
     */
    public MonitorAlarmSetting toModel(MonitorAlarmSettingInDto dto) {
        // Copies the category, open flag, items and curb schedule IDs; no checks are made here.
        MonitorAlarmSetting model = new MonitorAlarmSetting();
        model.setCategoryId(dto.getCategoryId());
        model.setIsOpen(dto.getIsOpen());
        model.setAlarmItems(dto.getAlarmItems());
        model.setCurbScheduleIds(dto.getCurbScheduleIds());
        return model;
    }

    /**
     * 将Domain模型转换为Web模型
     *
     * @param model Domain模型
     * @return Web模型
     */
    public PortAlarmSettingOutDto toDto(PortAlarmSetting model) {
        // The interface settings go through the list converter, which also computes the configured
        // levels of each setting.
        PortAlarmSettingOutDto dto = new PortAlarmSettingOutDto();
        dto.setIfIndex(model.getIfIndex());
        dto.setIsOpen(model.getIsOpen());
        dto.setInterfaceAlarmSettings(toDto(model.getInterfaceAlarmSettings()));
        dto.setCurbScheduleIds(model.getCurbScheduleIds());
        return dto;
    }

    /**
     * 构建端口告警设置模型
     *
     * @param models Domain模型对象集合
     * @return 端口告警配置模型集合
     */
    private List<InterfaceAlarmSettingOutDto> toDto(List<InterfaceAlarmSetting> models) {
        // Null and empty input both give an empty list, so the output DTO never holds a null list.
        List<InterfaceAlarmSettingOutDto> rs = new ArrayList<>();
        if (Utils.isEmpty(models)) {
            return rs;
        }

        for (InterfaceAlarmSetting model : models) {
            InterfaceAlarmSettingOutDto dto = new InterfaceAlarmSettingOutDto();
            rs.add(dto);
            dto.setType(model.getType());
            // One level list per interface setting is shared by the four level conversions, which
            // add to it in the order Normal, Info, Warning, Critical.
            List<String> configedLevels = new ArrayList<>();
            dto.setConfigedLevels(configedLevels);

            dto.setNormalCond(toDto(model.getNormalCond(), configedLevels, "Normal"));
            dto.setInfoCond(toDto(model.getInfoCond(), configedLevels, "Info"));
            dto.setWarningCond(toDto(model.getWarningCond(), configedLevels, "Warning"));
            dto.setCriticalCond(toDto(model.getCriticalCond(), configedLevels, "Critical"));
        }

        return rs;
    }

    /**
     * 构建端口告警条件模型
     *
     * @param model        Domain模型对象
     * @param configedLevels 已经配置的告警等级
     * @param level          当前处理的级别
     * @return 端口告警配置条件模型
     */
    private PortAlarmConditionOutDto toDto(PortAlarmCondition model, List<String> configedLevels, String level) {
        PortAlarmConditionOutDto dto = new PortAlarmConditionOutDto();
        // Integer is immutable, so the increments below rebind the local variable. The count set
        // here stays 0 unless it is set again after counting.
        Integer thresholdCount = 0;
        dto.setThresholdCount(thresholdCount);

        // A null level still yields a DTO with count 0, so the output always has all four levels
        // present.
        if (null == model) {
            return dto;
        }

        dto.setIsOpenUpgrade(model.getIsOpenUpgrade());
        dto.setRepeatTimes(model.getRepeatTimes());
        dto.setSetValue(model.getSetValue());
        dto.setDoubleValue(model.getDoubleValue());
        dto.setSingleValue(model.getSingleValue());
        dto.setDeviceCmd(model.getDeviceCmd());
        dto.setServerCmd(model.getServerCmd());

        // Counts the present set, double and single values. Example: set and double present give
        // 2, and the level is added once to configedLevels.
        if (null != model.getSetValue()) {
            thresholdCount++;
        }
        if (null != model.getDoubleValue()) {
            thresholdCount++;
        }
        if (null != model.getSingleValue()) {
            thresholdCount++;
        }

        if (thresholdCount != 0) {
            dto.setThresholdCount(thresholdCount);
            if (!configedLevels.contains(level)) {
                configedLevels.add(level);
            }
        }
        return dto;
    }

    /**
     * 获取归档的监控项规则项ID集合
     *
     * @param list   新的监控项模型集合
     * @param listDB 数据库中的监控项模型集合
     * @return 归档的监控项规则项ID集合
     */
    public List<String> getArchiveMonitorItems(List<MonitorAlarmItem> list, List<MonitorAlarmItem> listDB) {
        // Works like getArchivePortItems but keyed by rule item ID: it returns stored IDs whose
        // item is not thresholdEquals to the new item with the same ID.
        List<String> rs = new ArrayList<>();
        if (Utils.isEmpty(listDB)) {
            return rs;
        }

        for(MonitorAlarmItem itemDB : listDB){
            rs.add(itemDB.getRuleItemId());
        }

        if (Utils.isEmpty(list)) {
            return rs;
        }

        Map<String, MonitorAlarmItem> id2MonitorAlarmItem = new HashMap<>();
        for (MonitorAlarmItem item : list) {
            // If the new list repeats an ID, the later item overwrites the earlier one in the map.
            id2MonitorAlarmItem.put(item.getRuleItemId(), item);
        }

        String id = null;
        for (MonitorAlarmItem itemDB : listDB) {
            id = itemDB.getRuleItemId();
            if (itemDB.thresholdEquals(id2MonitorAlarmItem.get(id))) {
                rs.remove(id);
            }
        }
        return rs;
    }

    /**
     * 将Trap告警设置Domain模型转换为Web模型
     *
     * @param model Domain模型
     * @return Web模型
     */
    public TrapAlarmSettingOutDto toDto(TrapAlarmSetting model) {
        TrapAlarmSettingOutDto dto = new TrapAlarmSettingOutDto();
        dto.setId(model.getId());
        dto.setIsOpen(model.getIsOpen());
        dto.setVersion(model.getVersion());
        dto.setGenericType(model.getGenericType());
        dto.setTrapOid(model.getTrapOid());
        dto.setIsMatchOid(model.getIsMatchOid());
        dto.setEventConfig(model.getEventConfig());
        dto.setInfoCond(model.getInfoCond());
        dto.setWarningCond(model.getWarningCond());
        dto.setCriticalCond(model.getCriticalCond());
        dto.setCurbScheduleIds(model.getCurbScheduleIds());

        // A level counts as configured when its condition has binding variables; Normal has no
        // condition here and never appears.
        List<String> configedLevels = new ArrayList<>();
        dto.setConfigedLevels(configedLevels);
        buildLevels(configedLevels, model.getInfoCond(), "Info");
        buildLevels(configedLevels, model.getWarningCond(), "Warning");
        buildLevels(configedLevels, model.getCriticalCond(), "Critical");

        return dto;
    }

    /**
     * 将Syslog告警设置Domain模型转换为Web模型
     *
     * @param model Domain模型
     * @return Web模型
     */
    public SyslogAlarmSettingOutDto toDto(SyslogAlarmSetting model) {
        SyslogAlarmSettingOutDto dto = new SyslogAlarmSettingOutDto();
        dto.setId(model.getId());
        dto.setSeverities(model.getSeverities());
        dto.setIsOpen(model.getIsOpen());
        dto.setInfoCond(model.getInfoCond());
        dto.setWarningCond(model.getWarningCond());
        dto.setCriticalCond(model.getCriticalCond());
        dto.setCurbScheduleIds(model.getCurbScheduleIds());

        // Syslog uses the same rule as Trap: only the Info, Warning and Critical conditions with
        // binding variables are listed.
        List<String> configedLevels = new ArrayList<>();
        dto.setConfigedLevels(configedLevels);
        buildLevels(configedLevels, model.getInfoCond(), "Info");
        buildLevels(configedLevels, model.getWarningCond(), "Warning");
        buildLevels(configedLevels, model.getCriticalCond(), "Critical");

        return dto;
    }

    /**
     * 阈值中配置了绑定变量时记录该告警等级
     *
     * @param configedLevels 已经配置的告警等级
     * @param cond           事件阈值
     * @param level          当前处理的告警等级
     */
    private void buildLevels(List<String> configedLevels, EventThresholdV2 cond, String level) {
        // Null conditions and conditions with no binding variables add nothing. No duplicate check
        // is needed, since each caller passes each level once.
        if (null == cond) {
            return;
        }

        if (Utils.isEmpty(cond.getBindingVariables())) {
            return;
        }

        configedLevels.add(level);
    }
}
