/*
 * Manages device templates, which tie a device's SNMP sysObjectID (the "SOID" in the code) to a
 * device type and to its monitor, configuration and panel templates. Add and update share one
 * validation chain. checkElementRepeat fills in ids, checkDeviceTemplateAttrs runs the basic and
 * linked-template checks for each input, and then the DB write happens. Update also compares each
 * input against its stored copy before the write, to block removals that batch alarm settings
 * still use and to rediscover the affected devices. Both end by handing the saved templates to the
 * core server through WebApiUtils. The read side builds DTOs, pages linked configuration
 * templates, groups templates by type name and runs a one-off SNMP get through a probe.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.CreditTypeEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoverySchedule;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.discovery.ScheduleEnum;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.DeviceOidInDto;
import com.drarano.dview8.webapi.dto.input.template.GroupSearchInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TemplateUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service behind the device template API. getUserId comes from AbstractAuthorityService,
 * and each write path (add, update, remove, SNMP query) passes it to Utils.checkVisitorCanAccess
 * before doing anything else. Most failures are thrown as ServiceException, with a message
 * resolved for the request locale and the message key passed along, rather than returned as a
 * failed Result.
 */
@Service
public class DeviceTemplateServiceImpl extends AbstractAuthorityService implements DeviceTemplateService {

    private static final Logger log = LoggerFactory.getLogger(DeviceTemplateServiceImpl.class);

    /**
     * Every call from this class to the core server goes through this helper: template pushes
     * after add or update, rediscovery of devices whose template changed, and the SNMP get task.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private MessageSource messageSource;

    /**
     * Store for device templates. It is read by id, by SOID and by model name plus hardware
     * version during validation, and written only by the add, update and remove paths.
     */
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private ConfigurationTemplateDBService configTemplateDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private NetworkDBService networkDBService;

    /**
     * Device types supply the category that checkDeviceTemplateBasic copies onto each template,
     * and the type names used by the listing and grouping methods.
     */
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private TemplateUtils templateUtils;

    /**
     * Batch alarm settings are read only by judgeMonitorTemplateChange, to find monitor categories
     * still in use by devices on a template.
     */
    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

    /**
     * Checks that every linked template exists and that no two linked monitor templates, or two
     * linked configuration templates, share a category. Every failure throws, so a Result that
     * comes back is always a success. Monitor ids are looked up one query per id.
     */
    private Result<Void> checkTemplatesInDeviceTemplate( DeviceTemplate input ){

        Locale locale = LocaleContextHolder.getLocale();

        List<String> monitorTemplateIdList = input.getMonitorTemplateIds();
        if( !Utils.isEmpty( monitorTemplateIdList)){

            // Maps category to the first template id seen with it. A second id with the same
            // category throws at once. Example: ids A and B both with category "cpu" puts cpu→A
            // for A, then B finds A already stored and raises monitor.category.duplicated.
            Map<String,String> category2TemMap = Maps.newHashMap();

            for( String monitorTemplateId : monitorTemplateIdList){

                // Blank monitor ids are skipped rather than rejected. The configuration loop below
                // has no such skip and looks up every id as given.
                if( Utils.isEmpty( monitorTemplateId))
                    continue;

                MonitorTemplate monitorTemInDb = monitorTemplateDBService.queryMonitorTemplateById( monitorTemplateId);
                if( monitorTemInDb == null){

                    log.error(input.getModelName() +": DeviceTemplate'monitorTemplate-{} dose not exist in DB, -{}",
                            monitorTemplateId, Utils.getLineInfo() );
                    String message = messageSource.getMessage("monitor.template.not.exist", null, locale );
                    throw new ServiceException( ErrorTag.DATA_MISSING, message, "monitor.template.not.exist", null );
                }

                String category = monitorTemInDb.getMonitorCategory();
                // Templates with a null category are never compared, so any number of them may sit
                // on one device template.
                if( category != null ){

                    String temId = category2TemMap.get( category);
                    if( temId != null ){

                        log.error(input.getModelName() +": This is same MonitorCategory-{} in DeviceTemplate, -{}",
                                category, Utils.getLineInfo() );
                        String message = messageSource.getMessage("monitor.category.duplicated", null, locale );
                        throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                                "monitor.category.duplicated", null );
                    }
                    category2TemMap.put( category, monitorTemplateId);
                }
            }
        }

        List<String> configurationTemplateIdList = input.getConfigTemplateIds();
        if( !Utils.isEmpty( configurationTemplateIdList)){

            // A separate map, so a monitor template and a configuration template may share a
            // category name without a clash.
            Map<String,String> category2TemMap = Maps.newHashMap();

            for( String configurationTemplateId : configurationTemplateIdList){

                ConfigurationTemplate configurationTemplate = configTemplateDBService
                        .queryConfigurationTemplateById( configurationTemplateId);
                if( configurationTemplate == null) {
                    log.error(input.getModelName() +
                                    ": DeviceTemplate'ConfigurationTemplate({}) dose not exist in DB, -{}",
                            configurationTemplateId, Utils.getLineInfo());
                    String message = messageSource.getMessage("config.template.not.exist", null, locale );
                    throw new ServiceException( ErrorTag.DATA_MISSING, message, "config.template.not.exist", null );
                }

                String category = configurationTemplate.getConfigCategory();
                if( category != null ){

                    String temId = category2TemMap.get( category);
                    if( temId != null ){

                        log.error("This is same ConfigCategory-{} in DeviceTemplate-{}, -{}",
                                category, input.getModelName(), Utils.getLineInfo() );
                        String message = messageSource.getMessage("config.category.duplicated", null, locale );
                        throw new ServiceException( ErrorTag.INVALID_VALUE, message, "config.category.duplicated", null );
                    }
                    category2TemMap.put( category, configurationTemplateId );
                }
            }
        }

        String panelTemplateId = input.getPanelTemplateId();
        // The panel template is optional. Only a non-empty id is looked up and must exist.
        if( !Utils.isEmpty( panelTemplateId)){

            PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById( panelTemplateId);
            if( panelTemplate == null) {
                log.error(input.getModelName() + ": DeviceTemplate'PanelTempalte is not exist in DB, -{}",
                        Utils.getLineInfo());
                String message = messageSource.getMessage("panel.template.not.exist", null, locale );
                throw new ServiceException( ErrorTag.DATA_MISSING, message, "panel.template.not.exist", null );
            }
        }

        return Utils.success( null);
    }


    /**
     * Runs checkDeviceTemplateBasic and then checkTemplatesInDeviceTemplate on each input in
     * order, and returns the ids in the same order. The first bad input throws, so inputs before
     * it have already been validated and stamped with times, but nothing is written to the DB
     * until the caller goes on.
     */
    private Result<List<String>> checkDeviceTemplateAttrs(List<DeviceTemplate> deviceTemplates, boolean isAdd) throws Exception {

        Locale locale = LocaleContextHolder.getLocale();

        List<String> devTemIds = new ArrayList<>();

        for (DeviceTemplate input : deviceTemplates) {

            Result<Void> checkDeviceTemplateValid = checkDeviceTemplateBasic(input, isAdd);
            // checkDeviceTemplateBasic throws on each failure it finds, so this branch only
            // matters for a non-success Result coming back. It is mapped to a generic parameter
            // error.
            if (!checkDeviceTemplateValid.isSuccess()) {

                log.error("Add DeviceTemplates'parameter is vaild. -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.check.failed", null, locale );
                throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                        "common.param.check.failed",
                        null );
            }

            Result<Void> rs = checkTemplatesInDeviceTemplate(input);
            if (!rs.isSuccess()) {

                log.error("Add DeviceTemplates'parameter is vaild. -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.check.failed", null, locale );
                throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                        "common.param.check.failed",
                        null );
            }

            // The id is never empty here. checkDeviceTemplateBasic has already rejected an empty
            // one, and checkElementRepeat fills one in before that.
            devTemIds.add(input.getDeviceTemId());
        }

        return Utils.success(devTemIds);
    }

    @Override
    public Result<DeviceTemplates> addDeviceTemplates(List<DeviceTemplate> inputs) throws Exception {
        // Access is checked before any validation, so a visitor denied here causes no DB reads.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        // check names and types, assign missing ids
        checkElementRepeat(inputs);

        // check the DeviceTemplates attributes
        Result<List<String>> rs = checkDeviceTemplateAttrs(inputs, true);
        if (!rs.isSuccess()) {

            log.error("Add DeviceTemplates'parameter is vaild. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                    null );
        }

        // The default monitor templates are added after validation, so the category-duplicate
        // check never sees them.
        relatedDefaultTmplts4DeviceTmplts( inputs);

        // insert the DeviceTemplates into DB
        deviceTemplateDBService.createDeviceTemplates(inputs);

        // build the result
        DeviceTemplates deviceTemplates = new DeviceTemplates();
        deviceTemplates.setDeviceTemplateDomains(inputs);
        // The push runs after the DB insert and swallows its own errors. A template that fails to
        // reach the core server is still saved, and the call still returns success.
        submitDeviceTemplates2CoreServer(deviceTemplates);
        return Utils.success(deviceTemplates);
    }

    /**
     * Makes sure each template links the response-time and public monitor templates. They are
     * looked up by their MonitorCategoryEnum values used as template ids, and go at positions 0
     * and 1 of the template's list. The list is changed in place on the template object passed in.
     */
    private void relatedDefaultTmplts4DeviceTmplts(List<DeviceTemplate> deviceTemplates ){

        if( Utils.isEmpty( deviceTemplates ))
            return;

        for( DeviceTemplate deviceTemplate :deviceTemplates ){

            if(deviceTemplate == null)
                continue;

            List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
            // A null or empty list is swapped for a new list set back on the template, so the ids
            // added below land on the template and not on a detached list.
            if( Utils.isEmpty( monitorTemplateIds)){

                monitorTemplateIds = new ArrayList<>();
                deviceTemplate.setMonitorTemplateIds( monitorTemplateIds );
            }

            // Queried again for each template in the loop. If a default template is missing from
            // the DB, it is simply not added.
            MonitorTemplate respTimeMonitorTmplt =
                    monitorTemplateDBService.queryMonitorTemplateById(
                            MonitorCategoryEnum.RESPONSE_TIME.getValue());
            if( respTimeMonitorTmplt != null ){
                // Skipped when already present, so the id is never duplicated. Example: [X]
                // becomes [RT, X] here and then [RT, PUB, X] at the next step. If RT is already
                // linked at some other position, it stays where it is.
                if( !monitorTemplateIds.contains( respTimeMonitorTmplt.getMonitorTemId()))
                    monitorTemplateIds.add( 0, respTimeMonitorTmplt.getMonitorTemId());
            }

            MonitorTemplate publicMonitor =
                    monitorTemplateDBService.queryMonitorTemplateById(
                            MonitorCategoryEnum.PUBLIC.getValue());
            if( publicMonitor != null ){
                if( !monitorTemplateIds.contains( publicMonitor.getMonitorTemId()))
                    monitorTemplateIds.add( 1, publicMonitor.getMonitorTemId());
            }
        }
    }

    /**
     * check the domain about device template
     *
     * @param input
     * @param isAddDevTem
     * @return
     */
    private Result<Void> checkDeviceTemplateBasic(DeviceTemplate input, boolean isAddDevTem) throws Exception {

        // Validates one template and fills derived fields. It needs a name within the length
        // limits, an id, a well-formed SOID and an existing device type. On add the id and SOID
        // must be new; on update the id must exist and the SOID may only belong to this template.
        // The method also sets create and update times and copies category data from the device
        // type. Each failure throws.
        Locale locale = LocaleContextHolder.getLocale();

        if (input == null) {

            log.error("input device template  is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                    "common.param.empty", null );
        }

        if (Utils.isEmpty(input.getModelName())) {

            log.error("input device template name  is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                    "common.name.empty", null );
        }

        // Counts UTF-16 chars via String.length, so a character outside the BMP counts as two
        // toward LENGTH_MAX.
        int length = input.getModelName().length();

        if (length < DViewConstant.Common.LENGTH_MIN || length > DViewConstant.Common.LENGTH_MAX) {

            log.error("Model name length should be between {} and {}.{}",
                    DViewConstant.Common.LENGTH_MIN,
                    DViewConstant.Common.LENGTH_MAX,
                    input.getModelName());
            // The same two bounds fill the message placeholders and go back to the caller as the
            // exception's argument list.
            String[] placeHolder = new String[]{
                    DViewConstant.Common.LENGTH_MIN.toString(),
                    DViewConstant.Common.LENGTH_MAX.toString()
            };
            String message = messageSource.getMessage("common.name.length", placeHolder, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.name.length",
                    Lists.newArrayList(placeHolder) );
        }

        if (Utils.isEmpty(input.getDeviceTemId())) {

            log.error("input device template id is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                    "common.id.empty", null );
        }

        if (Utils.isEmpty( input.getDeviceOid())) {

            log.error("SOID is empty. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                    "common.param.empty", null );
        }

        // Emptiness is tested before format, so an empty SOID reports common.param.empty and not
        // device.oid.format.error.
        if( !templateUtils.checkOid( input.getDeviceOid())){

            log.error("SOID format error. {}. {}", input.getDeviceOid(), Utils.getLineInfo());
            String message = messageSource.getMessage("device.oid.format.error", null, locale );
            throw new ServiceException(ErrorTag.INVALID_VALUE, message,
                    "device.oid.format.error", null );
        }

        // One lookup serves both modes. On add the id must be free; on update it must exist. The
        // stored row is reused below to keep the create time.
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(input.getDeviceTemId());
        if (isAddDevTem && deviceTemplate != null) {

            log.error("DeviceTemplate exists in db:{}", input.getDeviceTemId());
            String message = messageSource.getMessage("common.data.exists", null, locale );
            throw new ServiceException( ErrorTag.DATA_EXISTS, message,
                    "common.data.exists", null );
        }

        if (!isAddDevTem && deviceTemplate == null) {

            log.error("DeviceTemplate dose not exist in db:{}", input.getDeviceTemId());
            String message = messageSource.getMessage("common.data.not.exist", null, locale );
            throw new ServiceException( ErrorTag.DATA_MISSING, message,
                    "common.data.not.exist", null );
        }

        // One Date is used for both fields on add, so createTime equals updateTime there. On
        // update the stored create time is kept, and only a stored null falls back to now.
        Date current = new Date();
        if (isAddDevTem) {
            input.setCreateTime(current);
        } else {
            input.setCreateTime(null == deviceTemplate.getCreateTime() ? current : deviceTemplate.getCreateTime());
        }
        input.setUpdateTime(current);

        // The type must exist in both modes. Its category name and id overwrite whatever the
        // client sent, so a template's category always follows its type.
        DeviceType deviceType = deviceTypeDBService.selectById(input.getDeviceTypeId());
        if( deviceType == null){

            log.error("{}: deviceType dose not exist in db: {}", input.getModelName(), input.getDeviceTypeId());
            String message = messageSource.getMessage("device.type.not.exist", null, locale );
            throw new ServiceException( ErrorTag.DATA_MISSING, message, "device.type.not.exist",
                    null );
        }
        input.setDeviceCategory( deviceType.getDeviceCategory());
        input.setDeviceCategoryId( deviceType.getDeviceCategoryId());


        // soid must not repeat
        String inputSoid = input.getDeviceOid();
        // At most one template per SOID. On update, a match is allowed only when it is this same
        // template. Example: updating T1 with SOID S, where the stored holder of S is T1, passes;
        // if the holder is T2, device.oid.exists is thrown.
        DeviceTemplate devTemSoid = deviceTemplateDBService.queryDeviceTemplateBySoid(inputSoid);
        if (isAddDevTem && devTemSoid != null) {

            // The sysObjectID cannot be re-added
            log.error("{}: SOID exists in db: {}.{}", input.getModelName(), inputSoid, Utils.getLineInfo());
            String message = messageSource.getMessage("device.oid.exists", null, locale );
            throw new ServiceException( ErrorTag.DATA_EXISTS, message,
                    "device.oid.exists", null );
        }

        if (!isAddDevTem && devTemSoid != null) {
            if (!input.getDeviceTemId().equals(devTemSoid.getDeviceTemId())) {

                // The sysObjectID cannot be re-added
                log.error("{}:{}: soid({}) exists in db.{}, ---deviceTemplate in db - id:{}",
                        input.getDeviceTemId(), input.getModelName(), inputSoid,
                        Utils.getLineInfo(), devTemSoid.getDeviceTemId());
                String message = messageSource.getMessage("device.oid.exists", null, locale );
                throw new ServiceException(ErrorTag.DATA_EXISTS, message,
                        "device.oid.exists", null );
            }
        }

        // modelName and hardwareVersion must not repeat with the same soid
        if (!Utils.isEmpty(input.getModelName()) && !Utils.isEmpty(input.getHardwareVersion())) {
            // The model name plus hardware version lookup only blocks when the stored match also
            // has the same SOID. Example: adding model M, hardware H, SOID S while a template with
            // M, H and SOID S2 exists passes; one with M, H and S fails. On update, a match on the
            // template's own id is ignored.
            DeviceTemplate deviceTemplateDB = deviceTemplateDBService.queryByModuleTypeAndHwVersion(
                    input.getModelName(), input.getHardwareVersion());

            String message = messageSource.getMessage("common.data.repeat", null, locale );
            if (isAddDevTem && deviceTemplateDB != null) {

                if (inputSoid.equals(deviceTemplateDB.getDeviceOid())) {

                    log.error("ModelName and HardwareVersion exists in db:{}", input.getModelName());
                    throw new ServiceException(ErrorTag.DATA_EXISTS, message,
                            "common.data.repeat", null );
                }
            }

            if (!isAddDevTem && deviceTemplateDB != null) {

                if (!input.getDeviceTemId().equals(deviceTemplateDB.getDeviceTemId())) {

                    if (inputSoid.equals(deviceTemplateDB.getDeviceOid())) {

                        log.error("ModelName and HardwareVersion existed in db:{}", input.getModelName());
                        throw new ServiceException(ErrorTag.DATA_EXISTS, message,
                                "common.data.repeat", null );
                    }
                }
            }
        }

        return Utils.success(null);
    }

    @Override
    public Result<Void> removeDeviceTemplate(List<String> deviceTemIds) {
        // The same access check as add and update, done before the input is read.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        if (Utils.isEmpty(deviceTemIds)) {

            log.error("device template id is null--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                    "common.param.empty", null );
        }

        // check device template is exist
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemIds);
        // When none of the ids exist, nothing is checked or deleted and success is returned.
        if (Utils.isEmpty(deviceTemplates)) {
            return Utils.success(null);
        }

        // Collects the SOIDs of the found templates in the same order as deviceTemplates.
        List<String> sysObjectIds = Lists.newArrayList();
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            sysObjectIds.add(deviceTemplate.getDeviceOid());
        }

        // Devices are looked up by the full requested id list. If any of them has run type "1" the
        // whole removal is refused with common.data.used. Devices with any other run type do not
        // block deletion.
        List<Device> devices = deviceDBService.queryByDeviceTemplateIds(deviceTemIds);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                if ("1".equals(device.getDeviceRunType())) {
                    log.error("DeviceTemplate relate ManagedDevice({})", device.getIpAddr());
                    String message = messageSource.getMessage("common.data.used", null, locale );
                    throw new ServiceException( ErrorTag.Resource_Denied, message,
                            "common.data.used", null );
                }
            }
        }

        // delete deviceTemplates in db
        deviceTemplateDBService.deleteDeviceTemplates(deviceTemIds);

        return Utils.success(null);
    }

    @Override
    public Result<DeviceTemplates> updateDeviceTemplates(List<DeviceTemplate> inputs) throws Exception {
        // Same gate and same first two checks as addDeviceTemplates, but in update mode, so each
        // id and its stored row must already exist.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();

        // check names and types, assign missing ids
        checkElementRepeat(inputs);

        // check the DeviceTemplates attributes
        Result<List<String>> rs = checkDeviceTemplateAttrs(inputs, false);
        if (!rs.isSuccess()) {

            log.error("Update DeviceTemplates'parameter is vaild. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                    null );
        }

        // Both comparisons read the stored templates, so they must run before
        // updateDeviceTemplates overwrites them. After the write they would see no change.
        if (judgeMonitorTemplateChange(inputs)) {

            log.error("Failed to delete monitoring template. The template is in use. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("monitor.template.alarm.rule", null, locale );
            throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "monitor.template.alarm.rule",
                    null );
        }

        // Triggers rediscovery before the write. Its own failures are only logged, so the update
        // goes ahead even if rediscovery could not be submitted.
        judgeDeviceTemplateChange(inputs);

        //update DeviceTemplate in DB
        deviceTemplateDBService.updateDeviceTemplates(inputs);

        // build the result
        DeviceTemplates deviceTemplates = new DeviceTemplates();
        deviceTemplates.setDeviceTemplateDomains(inputs);
        // As in add, the push follows the DB write and its failure does not fail the update.
        submitDeviceTemplates2CoreServer(deviceTemplates);
        return Utils.success(deviceTemplates);
    }

    /**
     * Returns true if a removed monitor template is still used by batch alarm settings
     * of devices on this device template.
     */
    private boolean judgeMonitorTemplateChange(List<DeviceTemplate> inputs) {

        // An empty input list means nothing was removed, so it returns false.
        if (Utils.isEmpty(inputs)) {

            return false;
        }

        for (DeviceTemplate input : inputs) {

            // Only the monitor ids and the template id are read. The stored list comes back as its
            // own object, so removeAll below can change it without touching the input.
            DeviceTemplate deviceTemplateDB = deviceTemplateDBService.queryDeviceTemplateById(
                    input.getDeviceTemId(), "monitorTemplateIds", "deviceTemId");
            if (deviceTemplateDB == null) {
                continue;
            }

            String deviceTemId = deviceTemplateDB.getDeviceTemId();

            List<String> monitorTemplateIds = input.getMonitorTemplateIds();
            List<String> monitorTemplateIdsDb = deviceTemplateDB.getMonitorTemplateIds();

            // If either side is empty the template is skipped. A template whose monitors are all
            // cleared in the input is therefore not checked here.
            if (Utils.isEmpty(monitorTemplateIds) || Utils.isEmpty(monitorTemplateIdsDb)) {

                continue;
            }

            // What is left are the ids the update removes. Example: stored [A, B, C], input [A, C]
            // leaves [B]. Input ids that were not stored play no part.
            monitorTemplateIdsDb.removeAll(monitorTemplateIds);
            if (!monitorTemplateIdsDb.isEmpty()) {

                List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(
                        monitorTemplateIdsDb, "monitorCategoryId");
                if (Utils.isEmpty(monitorTemplates)) {

                    continue;
                }

                boolean isChange = false;

                for (MonitorTemplate monitorTemplate : monitorTemplates) {
                    // A removed template counts as in use when its category has a batch alarm
                    // setting whose device list holds at least one device on this device template.
                    String id = monitorTemplate.getMonitorCategoryId();
                    List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings = monitorBatchAlarmSettingDBService
                            .queryByCategoryId(id, "deviceIds");
                    if (Utils.isEmpty(monitorBatchAlarmSettings)) {

                        continue;
                    }

                    for (MonitorBatchAlarmSetting monitorBatchAlarmSetting : monitorBatchAlarmSettings) {

                        List<String> deviceIds = monitorBatchAlarmSetting.getDeviceIds();
                        if (Utils.isEmpty(deviceIds)) {

                            continue;
                        }

                        // Only deviceTemId is read for each device, then compared with the
                        // template being updated. Example: a setting on devices D1 and D2, where
                        // D2 uses this template, makes isChange true.
                        List<Device> devices = deviceDBService.queryIn(deviceIds, "deviceTemId");
                        if (Utils.isEmpty(devices)) {

                            continue;
                        }

                        List<String> deviceTemIds = devices.stream().map(e -> e.getDeviceTemId()).collect(Collectors.toList());
                        if (!Utils.isEmpty(deviceTemIds) && deviceTemIds.contains(deviceTemId)) {

                            isChange = true;
                        }
                    }

                    // Checked after all settings of one category, so the first category in use
                    // ends the search. isChange is not reset between categories, but it returns as
                    // soon as it is set, so that has no effect.
                    if (isChange) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Resubmits discovery for devices whose template changed its monitor or panel templates.
     */
    private void judgeDeviceTemplateChange(List<DeviceTemplate> inputs) {

        // Unlike judgeMonitorTemplateChange, a null list on either side counts as a change here.
        // Only a list that is empty but not null goes through the comparison below.
        if (Utils.isEmpty(inputs)) {

            return;
        }

        for (DeviceTemplate input : inputs) {

            boolean isChange = false;

            DeviceTemplate deviceTemplateDB = deviceTemplateDBService.queryDeviceTemplateById(
                    input.getDeviceTemId());
            if (deviceTemplateDB == null) {
                continue;
            }

            List<String> monitorTemplateIds = input.getMonitorTemplateIds();
            List<String> monitorTemplateIdsDb = deviceTemplateDB.getMonitorTemplateIds();

            if (monitorTemplateIds == null || monitorTemplateIdsDb == null) {

                isChange = true;
            } else {

                // The size test catches removals, and the copy-and-remove test catches ids added
                // or swapped in. Example: stored [A, B], input [A] changes by size; stored [A, B],
                // input [A, C] leaves [C]. A pure reordering such as [B, A] is not a change.
                if (monitorTemplateIds.size() != monitorTemplateIdsDb.size()) {

                    isChange = true;
                }

                // The input list is copied so removeAll does not strip ids from the template about
                // to be written.
                List<String> monitorTemplateIdsCopy = new ArrayList<>();
                monitorTemplateIdsCopy.addAll(monitorTemplateIds);
                monitorTemplateIdsCopy.removeAll(monitorTemplateIdsDb);
                if (!Utils.isEmpty(monitorTemplateIdsCopy)) {

                    isChange = true;
                }
            }

            // A panel change needs a non-null input panel id, so sending null never triggers
            // rediscovery for the panel. Setting a panel where none was stored, or a different
            // one, does.
            if (Utils.isEmpty(deviceTemplateDB.getPanelTemplateId()) && input.getPanelTemplateId() != null) {

                isChange = true;
            }

            if (input.getPanelTemplateId() != null && !input.getPanelTemplateId().equals(deviceTemplateDB.getPanelTemplateId())) {

                isChange = true;
            }

            if (isChange) {

                String devTemId = input.getDeviceTemId();

                // Only IP, network and credit are loaded, which is all that
                // submitDiscovery2CoreServer reads.
                List<Device> devices = deviceDBService.queryByDeviceTemplateId(devTemId,
                        "ipAddr", "networkId", "credit");
                if (Utils.isEmpty(devices)) {

                    continue;
                }

                // Failures are logged per template and the loop goes on, so one template's failed
                // submission does not stop the others or the update.
                try {
                    submitDiscovery2CoreServer(devices);
                } catch (Exception e) {

                    log.error("judgeDeviceTemplateChange meet exception. -{}", Utils.getErrorMsg(e));
                }
            }
        }
    }

    @Override
    public Result<DeviceTemplateDTO> showDeviceTemplate(String id) {

        // Read-only, so unlike the write paths there is no visitor access check.
        Locale locale = LocaleContextHolder.getLocale();

        DeviceTemplate deviceTemplate;

        if (Utils.isEmpty(id)) {

            log.error("Please input the id,{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message,
                    "common.param.empty", null );
        }

        deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(id);
        if (deviceTemplate == null) {

            log.error("Show DeviceTemplate, the DeviceTemplate is not exist.");

            String message = messageSource.getMessage("common.data.not.exist", null, locale );
            throw new ServiceException(ErrorTag.DATA_MISSING,message,
                    "common.data.not.exist", null );
        }

        // The DTO is built from the stored template first. The type data and linked templates
        // below are then filled on top of it.
        DeviceTemplateDTO deviceTemplateDTO = AssemblerUtils.getDeviceTemplateDtoAssembler().toDto(deviceTemplate);

        // A template whose type no longer exists still returns, just without type or category
        // fields from the type table.
        DeviceType deviceType = deviceTypeDBService.selectById(deviceTemplate.getDeviceTypeId());
        if( deviceType != null){

            deviceTemplateDTO.setDeviceTypeId( deviceType.getId());
            deviceTemplateDTO.setDeviceTypeName( deviceType.getName());
            deviceTemplateDTO.setDeviceCategory( deviceType.getDeviceCategory());
            deviceTemplateDTO.setDeviceCategoryId( deviceType.getDeviceCategoryId());
        }

        List<VendorTemplate> vendorTemplates = vendorTemplateDBService.queryAll();
        // Maps vendor template id to vendor OID, loaded once from all vendors. It is shared by the
        // monitor, configuration and template-level OID lookups below.
        Map<String, String> vendorId2Oid = Maps.newHashMap();
        if (!Utils.isEmpty(vendorTemplates)) {

            for (VendorTemplate vendorTemplate : vendorTemplates) {

                vendorId2Oid.put(vendorTemplate.getVendorTemId(), vendorTemplate.getOid());
            }
        }

        /**
         * related to monitor template
         */
        List<String> monitorTemplateIdList = deviceTemplate.getMonitorTemplateIds();

        if (!Utils.isEmpty(monitorTemplateIdList)) {

            // The copy starts as every linked id, and each id found in the DB is crossed off. What
            // remains are ids with no stored template.
            List<String> monitorTemCopyIds = new ArrayList<>();
            monitorTemCopyIds.addAll(monitorTemplateIdList);

            List<MonitorTemplate> monitorTemsInDb =
                    monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIdList);

            List<MonitorTemplate> monitorTemplates = new ArrayList<>();
            // Outer loop over the linked ids and inner loop over the fetched templates, so the
            // cost is ids times templates. An id listed twice gets its template added twice, but
            // only one copy is crossed off.
            for (String monitorTemplateId : monitorTemplateIdList) {

                for (MonitorTemplate monitorTem : monitorTemsInDb) {

                    if (monitorTem == null) {

                        continue;
                    }

                    if (monitorTem.getMonitorTemId().equals(monitorTemplateId)) {
                        monitorTemCopyIds.remove(monitorTemplateId);

                        // Vendor OID is copied only when the template's vendor is known. Otherwise
                        // the template keeps whatever OID it already has.
                        if (vendorId2Oid.containsKey(monitorTem.getVendorId())) {

                            monitorTem.setOid(vendorId2Oid.get(monitorTem.getVendorId()));
                        }
                        monitorTemplates.add(monitorTem);
                    }
                }
            }

            if (!Utils.isEmpty(monitorTemplates)) {

                // Sorted by monitor name, so the output order does not follow the linked id order.
                Collections.sort(monitorTemplates, (s1, s2) -> s1.getMonitorName().compareTo(s2.getMonitorName()));
            }

            deviceTemplateDTO.setMonitorTemplates(monitorTemplates);
            // Drops the missing ids from the entity's own id list. Example: linked [A, B] with
            // only A stored leaves [A].
            monitorTemplateIdList.removeAll(monitorTemCopyIds);
        }

        /**
         * related to Configuration template
         */
        List<String> configurationTemplateIdList = deviceTemplate.getConfigTemplateIds();

        if (!Utils.isEmpty(configurationTemplateIdList)) {

            List<String> configTemCopyIds = new ArrayList<>();
            configTemCopyIds.addAll(configurationTemplateIdList);

            List<ConfigurationTemplate> configurationTemplates = configTemplateDBService.queryConfigurationTemplateIn(
                    configurationTemplateIdList);

            // Same crossing-off pattern as for monitor templates, but the outer loop runs over the
            // fetched templates. Duplicate linked ids therefore do not duplicate templates here.
            for (ConfigurationTemplate configurationTemplate : configurationTemplates) {

                for (String configTemplateId : configurationTemplateIdList) {

                    if (configurationTemplate.getConfigId().equals(configTemplateId)) {
                        // remove id equals
                        configTemCopyIds.remove(configTemplateId);
                    }
                }

                if (vendorId2Oid.containsKey(configurationTemplate.getVendorId())) {

                    configurationTemplate.setOid(vendorId2Oid.get(configurationTemplate.getVendorId()));
                }
            }

            if (!Utils.isEmpty(configurationTemplates)) {

                Collections.sort(configurationTemplates, (s1, s2) -> s1.getConfigName().compareTo(s2.getConfigName()));
            }
            deviceTemplateDTO.setConfigurationTemplates(configurationTemplates);
            // As above, ids with no stored configuration template are removed from the entity's
            // list.
            configurationTemplateIdList.removeAll(configTemCopyIds);
        }

        /**
         * related to panel template
         */
        String panelTemplateId = deviceTemplate.getPanelTemplateId();
        if (!Utils.isEmpty(panelTemplateId)) {
            PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(panelTemplateId);
            if (null != panelTemplate) {
                // The panel's label is overwritten with the template's model name before the panel
                // is returned.
                panelTemplate.setLabel(deviceTemplate.getModelName());
                deviceTemplateDTO.setPanelTemplate(panelTemplate);
            }
        }

        // A vendor missing from the map, or one with an empty OID, leaves the DTO's OID as the
        // assembler set it.
        String vendorOid = vendorId2Oid.get(deviceTemplate.getVendorId());
        if (!Utils.isEmpty(vendorOid)) {

            deviceTemplateDTO.setOid(vendorOid);
        }

        return Utils.success(deviceTemplateDTO);
    }

    /**
     * show all device template
     *
     * @return
     */
    @Override
    public Result<DeviceTemplates> listDeviceTemplates() {

        // Every stored template is converted without any type or vendor enrichment, unlike
        // showDeviceTemplate.
        List<DeviceTemplate> deviceTemplateList = deviceTemplateDBService.queryAll();

        List<DeviceTemplateDTO> deviceTemplateDTOS = new ArrayList<>();

        if (!Utils.isEmpty(deviceTemplateList)) {
            for (DeviceTemplate deviceTemplate : deviceTemplateList) {
                DeviceTemplateDTO deviceTemplateDTO =
                        AssemblerUtils.getDeviceTemplateDtoAssembler().toDto(deviceTemplate);
                deviceTemplateDTOS.add(deviceTemplateDTO);
            }
        }

        DeviceTemplates deviceTemplates = new DeviceTemplates();
        deviceTemplates.setDeviceTemplates(deviceTemplateDTOS);

        return Utils.success(deviceTemplates);
    }

    @Override
    public Result<Map<String, Object>> listDeviceTempByPage(PageUtils<DeviceTemplate> pageUtils) throws Exception {
        List<DeviceTemplate> deviceTemplateList = deviceTemplateDBService.likeDeviceTemplates(pageUtils.getEntity(),
                pageUtils.getPageNo(), pageUtils.getPageSize(), pageUtils.getSorts());
        // The count uses the same filter entity as the page query, so total is the match count
        // across all pages. A null count is reported as 0.
        Integer total = deviceTemplateDBService.likeCount(pageUtils.getEntity());
        if (Utils.isEmpty(deviceTemplateList)) {
            deviceTemplateList = Lists.newArrayList();
        }

        if (total == null) {
            total = 0;
        }
        //转出
        List<DeviceTemplateDTO> deviceTemplateDTOS = Lists.newArrayList();
        List<String> deviceTypeIds = new ArrayList<>();
        // Type ids are gathered in page order so that all type names are fetched in one query.
        for (DeviceTemplate template : deviceTemplateList) {
            DeviceTemplateDTO templateDTO = AssemblerUtils.getDeviceTemplateDtoAssembler().toDto(template);
            deviceTemplateDTOS.add(templateDTO);
            deviceTypeIds.add(template.getDeviceTypeId());
        }

        // Types missing from the DB leave a DTO's type name null, since map.get returns null.
        if (!Utils.isEmpty(deviceTypeIds)) {
            List<DeviceType> devicetypeList = deviceTypeDBService.selectByIds(deviceTypeIds);
            Map<String, String> map = new HashMap<>();
            if(!Utils.isEmpty(devicetypeList)){
                for (DeviceType deviceType : devicetypeList) {
                    map.put(deviceType.getId(), deviceType.getName());
                }
            }
            if (map != null) {
                for (DeviceTemplateDTO out : deviceTemplateDTOS) {
                    out.setDeviceTypeName(map.get(out.getDeviceTypeId()));
                }
            }
        }

        Map<String, Object> objectMap = Maps.newHashMap();
        objectMap.put("deviceTemplates", deviceTemplateDTOS);
        objectMap.put("total", total);
        //根据vendorId 查询 vendor名称
        for (DeviceTemplateDTO templateDTO : deviceTemplateDTOS) {
            // A vendor name is refreshed from the vendor table only when the DTO already has both
            // a vendor id and a name. A DTO with a null name keeps it null. This costs one vendor
            // query per such DTO.
            if (templateDTO != null && templateDTO.getVendorId() != null && templateDTO.getVendorName() != null) {
                VendorTemplate vendorTemplate = vendorTemplateDBService.queryVendorTemplateById(templateDTO.getVendorId());
                if (vendorTemplate != null) {
                    if (!templateDTO.getVendorName().equals(vendorTemplate.getVendorName())) {
                        templateDTO.setVendorName(vendorTemplate.getVendorName());
                    }
                }
            }
        }
        return Utils.success(objectMap);
    }

    /**
     * 根据oid查询值
     *
     * @param input
     * @return
     * @throws Exception
     */
    @Override
    public Result<SnmpReturn> submitQueryValueByOid(DeviceOidInDto input) throws Exception {
        // Access is checked first, then the input fields, network and probe, and only then is a
        // task sent to the core server.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();

        if (input == null) {

            log.error("DeviceOid is null.{}", DViewError.ErrorTag.INVALID_VALUE);
            String message = messageSource.getMessage("common.param.empty", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.empty",
                    null );
        }
        if (Utils.isEmpty(input.getNetworkId())) {

            log.error("network id is null.{}", DViewError.ErrorTag.INVALID_VALUE);
            String message = messageSource.getMessage("common.param.check.failed", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                    null );
        }
        if (Utils.isEmpty(input.getDeviceIp())) {

            log.error("device ip is null.{}", DViewError.ErrorTag.INVALID_VALUE);
            String message = messageSource.getMessage("common.param.check.failed", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                    null );
        }

        if (input.getCredit() == null) {

            log.error("credit is null.{}", DViewError.ErrorTag.INVALID_VALUE);
            String message = messageSource.getMessage("common.param.check.failed", null, locale );
            throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                    null );
        }
        // For v1/v2 only the exact empty string is rejected. A null read community passes this
        // check.
        if (CreditTypeEnum.SNMP_V1_V2.getValue().equals(input.getCredit().getAuthenticationType())) {
            if ("".equals(input.getCredit().getReadCommunity())) {

                log.error(input.getDeviceIp() + ": v1/v2 ReadCommunity is empty");
                String message = messageSource.getMessage("common.param.check.failed", null, locale );
                throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null );
            }
        }

        // For v3 the needed fields depend on the mode string. AuthPriv needs both auth and privacy
        // algorithm and password, and AuthNoPriv needs the auth pair. Any other mode is sent on
        // unchecked. Only null is tested, so empty strings pass.
        if (CreditTypeEnum.SNMP_V3.getValue().equals(input.getCredit().getAuthenticationType())) {
            if ("AuthPriv".equals(input.getCredit().getMode())) {
                if (input.getCredit().getAuthAlgorithm() == null || input.getCredit().getAuthPassword() == null
                        || input.getCredit().getPrivacyAlgorithm() == null || input.getCredit().getPrivacyPassword() == null) {
                    log.error(input.getDeviceIp() + ": v3 Auth or Priv is empty");
                    String message = messageSource.getMessage("common.param.check.failed", null, locale );
                    throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                            null );
                }
            }

            if ("AuthNoPriv".equals(input.getCredit().getMode())) {
                if (input.getCredit().getAuthAlgorithm() == null || input.getCredit().getAuthPassword() == null) {
                    log.error(input.getDeviceIp() + ": v3 Auth is empty");
                    String message = messageSource.getMessage("common.param.check.failed", null, locale );
                    throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                            null );
                }
            }
        }

        // A single snmpGet command with the caller's credit and target IP. The OID is a fixed
        // string and is not taken from the input.
        SnmpImmediate toolCommand = new SnmpImmediate();
        toolCommand.setInputCommand("snmpGet");
        toolCommand.setCredit(input.getCredit());
        toolCommand.setDstIp(input.getDeviceIp());
        toolCommand.setInputOid(".1.3.6.1.2.1.1.2.0");

        Network network = networkDBService.selectSimpleNetworkById(input.getNetworkId());
        if (network == null) {
            log.error("network is null:{}", input.getNetworkId());
            String message = messageSource.getMessage("network.not.exist", null, locale );
            throw new ServiceException( ErrorTag.DATA_MISSING, message, "network.not.exist",
                    null );
        }

        // The task goes to the probe of the device's network, so a network with no probe is
        // rejected before anything is sent.
        if (network.getProbeId() == null) {

            log.error("probe id is null, network:" + input.getNetworkId());

            String message = messageSource.getMessage("common.param.check.failed", null, locale );
            throw new ServiceException( ErrorTag.DATA_MISSING, message, "common.param.check.failed",
                    null );
        }

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());

        // Sent as a "snmp-operation" task to that one probe. The returned task id is then polled
        // in the task table for a result.
        Task task = webApiUtils.submitTask2CoreServerPro(toolCommand, null, "snmp-operation", probeIds, null, null);

        //find result
        SnmpReturn toolCommandResult = null;
        // Polls up to ten times, sleeping one second after each read that finds no result. A
        // result therefore has about ten seconds to appear. If none appears, success is returned
        // with a null SnmpReturn. A missing task row throws at once.
        for (int i = 0; i < 10; i++) {
            Task taskResult = taskDBService.queryTaskById(task.getTaskId());
            if (taskResult == null) {

                log.error("task value is null: {}", Utils.getLineInfo());

                String message = messageSource.getMessage("common.operation.failed", null, locale );
                throw new ServiceException( ErrorTag.SYSTEM_TIPS, message, "common.operation.failed",
                        null );
            }

            if (taskResult.getResult() != null) {
                // The first non-null result string is parsed into an SnmpReturn, and the loop
                // stops.
                toolCommandResult = Utils.jsonStr2Obj(taskResult.getResult(), SnmpReturn.class);
                break;
            }

            // An interrupt only cuts the current wait short. Polling goes on to the next read.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return Utils.success(toolCommandResult);
    }

    @Override
    public List<Map<String, String>> queryAllDeviceTemplateIdAndName() {
        return deviceTemplateDBService.queryAllDeviceTemplateIdAndName();
    }

    @Override
    public PageOutDto<ConfigurationTemplateDTO> pageQueryConfigTemplate(PagesInDto<GroupSearchInDto> groupSearch) {

        PageOutDto<ConfigurationTemplateDTO> pageOutDto = new PageOutDto<>();

        List<ConfigurationTemplateDTO> configurationTemplateDTOS = Lists.newArrayList();
        // The group id is read as a device template id. Only that template's configuration ids are
        // paged.
        String groupId = groupSearch.getEntity().getGroupId();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(groupId);

        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {

            List<String> configIds = deviceTemplate.getConfigTemplateIds();

            // The DB filter gets the template's configuration ids, paging and sort settings, the
            // ignored categories and the caller's category, name and vendor filters, under the key
            // names the query expects.
            List<String> ingoreCategories = ConfigTaskUtils.getIngoreCategories();
            Map<String, Object> map = Maps.newHashMap();
            map.put("configIds", configIds);
            map.put("pageNo", groupSearch.getPageNo());
            map.put("pageSize", groupSearch.getPageSize());
            map.put("sorts", groupSearch.getSorts());
            map.put("ingoreCategories", ingoreCategories);
            map.put("confgCategory", groupSearch.getEntity().getConfigCategoryId());
            map.put("configName", groupSearch.getEntity().getConfigName());
            map.put("vendorName", groupSearch.getEntity().getVendorTemId());

            // query a page of the device template's configuration templates
            PageUtils<ConfigurationTemplate> results = configTemplateDBService.queryPageByIds(map);

            // When total is zero the content is not read. An empty list is returned together with
            // the total of 0.
            if (results.getTotal().intValue() != 0) {

                List<ConfigurationTemplate> list = results.getContent();
                for (ConfigurationTemplate config : list) {

                    ConfigurationTemplateDTO configDto = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(config);
                    // Values are cleared and layout items dropped before returning, so the list
                    // shows item definitions without stored values.
                    clearConfigValue(configDto);
                    configDto.setConfigItems(ConfigTemplateUtils.removeLayoutItems(configDto.getConfigItems()));
                    configurationTemplateDTOS.add(configDto);
                }
            }

            pageOutDto.setList(configurationTemplateDTOS);
            // The total comes from the DB query, not from the size of the list, so it counts
            // matches across all pages.
            pageOutDto.setTotal(results.getTotal().intValue());
            return pageOutDto;
        }

        pageOutDto.setList(configurationTemplateDTOS);
        // An unknown template, or one with no configuration templates, yields an empty page with
        // total 0.
        pageOutDto.setTotal(0L);
        return pageOutDto;
    }

    /**
     * Changes the DTO's items in place. An item without relational OIDs has its own value cleared.
     * An item with them keeps its own value, and each of its relational child items is cleared
     * instead.
     */
    private void clearConfigValue(ConfigurationTemplateDTO configDto) {

        List<ConfigItem> configItems = configDto.getConfigItems();

        if (Utils.isEmpty(configItems)) {
            return;
        }

        for (ConfigItem configItem : configItems) {

            // An item with a relational OID holder but an empty child list is left unchanged.
            if (configItem.getRelationalOids() == null) {

                configItem.setValue(null);
                continue;
            }

            List<RelationalConfigItem> relaConfigItems = configItem.getRelationalOids().getConfigItems();
            if (Utils.isEmpty(relaConfigItems)) {
                continue;
            }

            for (RelationalConfigItem relaConfigItem : relaConfigItems) {

                relaConfigItem.setValue(null);
            }
        }
    }

    @Override
    public DeviceTemplate queryById(String deviceTemId) {

        return deviceTemplateDBService.queryDeviceTemplateById(deviceTemId);
    }

    @Override
    public List<DeviceTemplate> queryByName(DeviceTemplate template) {

        return deviceTemplateDBService.queryAllByDeviceTemplateName(template);
    }

    @Override
    public Map<String, List<DeviceTemplate>> queryDeviceTemplatesBy(DeviceTemplate input) {

        // Only the exact word "Applied", in any case, is used from modelName. It switches on a
        // filter to templates used by at least one device. Any other model name is ignored here.
        String modelName = input.getModelName();
        String vendorId = input.getVendorId();
        String deviceTypeId = input.getDeviceTypeId();
        String deviceCategoryId = input.getDeviceCategoryId();

        Boolean isBuiltln = input.getIsBuiltIn();

        Set<String> appliedDevTemplateIds = null;

        /**
         * find all device templates that are in use
         */
        if (modelName != null && "Applied".equalsIgnoreCase(modelName)) {

            // Holds the template ids of all devices. Only deviceTemId is loaded, and blank ids are
            // skipped.
            appliedDevTemplateIds = new HashSet<String>();

            List<Device> devices = deviceDBService.queryAll("deviceTemId");
            if (!Utils.isEmpty(devices)) {

                for (Device device : devices) {

                    String devTemId = device.getDeviceTemId();
                    if (!Utils.isEmpty(devTemId)) {
                        appliedDevTemplateIds.add(devTemId);
                    }
                }
            }
        }

        List<String> deviceTypeIds = null;

        // Type filter: the given type id plus every type in the given category. With neither
        // given, the list stays null and is passed to the query that way.
        if (!Utils.isEmpty(deviceTypeId)) {

            deviceTypeIds = Lists.newArrayList();
            deviceTypeIds.add(deviceTypeId);
        }

        if (!Utils.isEmpty(deviceCategoryId)) {

            if (Utils.isEmpty(deviceTypeIds)) {
                deviceTypeIds = Lists.newArrayList();
            }

            List<DeviceType> deviceTypes = deviceTypeDBService.queryByDeviceCategoryId(deviceCategoryId);
            if (!Utils.isEmpty(deviceTypes)) {

                for (DeviceType type : deviceTypes) {

                    deviceTypeIds.add(type.getId());
                }
            }
        }

        List<DeviceTemplate> deviceTems = Lists.newArrayList();

        // The vendor id and type id list go to the query, and the second argument is passed as
        // null. A null result becomes an empty list.
        List<DeviceTemplate> deviceTemDBs = deviceTemplateDBService.queryByVendorAndCategory(
                vendorId, null, deviceTypeIds);
        if (deviceTemDBs == null) {
            deviceTemDBs = Lists.newArrayList();
        }

        // With the applied filter, the output follows the iteration order of the HashSet of ids
        // and not the DB order. The nested loop costs applied ids times templates.
        if (appliedDevTemplateIds != null) {

            for (String appliedDeTmId : appliedDevTemplateIds) {

                for (DeviceTemplate template : deviceTemDBs) {

                    if (appliedDeTmId.equals(template.getDeviceTemId())) {
                        deviceTems.add(template);
                    }
                }
            }
        } else {

            deviceTems = deviceTemDBs;
        }

        Map<String, String> id2TypeNameMap = Maps.newHashMap();

        Map<String, List<DeviceTemplate>> maps = Maps.newHashMap();

        // Groups templates by device type name. Templates with no type id, or whose type or type
        // name cannot be found, are left out.
        for (DeviceTemplate template : deviceTems) {

            if (Utils.isEmpty(template.getDeviceTypeId())) {

                continue;
            }

            // When isBuiltIn is given, only templates with the same built-in flag are kept.
            if (isBuiltln != null && isBuiltln.booleanValue() != template.getIsBuiltIn().booleanValue())
                continue;

            String deviceType = template.getDeviceTypeId();

            // Type names are cached per type id, so each type is queried at most once per call,
            // and only its name field is loaded. Example: five templates of type t1 cause one
            // query and all land under t1's name.
            String typeName = id2TypeNameMap.get(deviceType);
            if (Utils.isEmpty(typeName)) {

                DeviceType type = deviceTypeDBService.selectById(deviceType, "name");
                if (type == null || type.getName() == null)
                    continue;
                typeName = type.getName();
                id2TypeNameMap.put(deviceType, typeName);
            }

            if (deviceType != null) {

                // Two type ids with the same name share one list in the result.
                List<DeviceTemplate> deviceTemplates = maps.get(typeName);
                if (deviceTemplates == null) {

                    deviceTemplates = Lists.newArrayList();
                    maps.put(typeName, deviceTemplates);
                }
                deviceTemplates.add(template);
            }
        }

        return maps;
    }

    @Override
    public List queryDeviceTemplateIn(List<String> ids) {
        return deviceTemplateDBService.queryDeviceTemplateIn(ids);
    }

    @Override
    public PageOutDto<JSONObject> pageProfileConfigTemplate(PagesInDto<GroupSearchInDto> groupSearch) {
        PageOutDto<JSONObject> pageOutDto = new PageOutDto<>();
        List<JSONObject> jsonObjects = Lists.newArrayList();

        // As in pageQueryConfigTemplate, the group id is a device template id and the filter map
        // is built the same way.
        String groupId = groupSearch.getEntity().getGroupId();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(groupId);
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {

            String model = deviceTemplate.getModelName();
            List<String> configIds = deviceTemplate.getConfigTemplateIds();

            List<String> ingoreCategories = ConfigTaskUtils.getIngoreCategories();
            Map<String, Object> map = Maps.newHashMap();
            map.put("configIds", configIds);
            map.put("pageNo", groupSearch.getPageNo());
            map.put("pageSize", groupSearch.getPageSize());
            map.put("sorts", groupSearch.getSorts());
            map.put("ingoreCategories", ingoreCategories);
            map.put("confgCategory", groupSearch.getEntity().getConfigCategoryId());
            map.put("configName", groupSearch.getEntity().getConfigName());
            map.put("vendorName", groupSearch.getEntity().getVendorTemId());

            // query a page of the device template's configuration templates
            PageUtils<ConfigurationTemplate> results = configTemplateDBService.queryPageByIds(map);

            if (results.getTotal().intValue() != 0) {
                List<ConfigurationTemplate> list = results.getContent();
                for (ConfigurationTemplate template : list) {

                    template = ConfigTaskUtils.traitProfileToTemplate(template, template.getConfigCategoryId());
                }

                // The page's templates are passed on to the AP profile and sFlow helpers. The
                // sFlow helper also gets this device template's id.
                ConfigTaskUtils.initApProfilesCustomConfig(list);
                ConfigTaskUtils.initSflowTotalPort(list, deviceTemplate.getDeviceTemId());

                List<String> customViewCategories = ConfigTaskUtils.getCustomViewCategories();
                // Converts the page to JSON with the template's model name and the categories that
                // have custom views. For a total of zero the JSON list stays empty.
                jsonObjects = ConfigTemplateUtils.convertTemplate2Json(list, model, customViewCategories);
            }

            pageOutDto.setList(jsonObjects);
            // As in the DTO paging method, the total counts matches across all pages.
            pageOutDto.setTotal(results.getTotal().intValue());
            return pageOutDto;
        }

        pageOutDto.setList(jsonObjects);
        pageOutDto.setTotal(0L);
        return pageOutDto;
    }

    /**
     * check that each template has a name and a type, and assign an id where missing
     *
     * @param deviceTemplates
     */
    private void checkElementRepeat(List<DeviceTemplate> deviceTemplates) {

        // Requires each template to have a model name and a device type id, and gives an id to any
        // template without one. It throws on the first failure, so ids may already be set on
        // earlier templates. The name and id lists are filled but not compared here, so a name
        // repeated across inputs is not rejected.
        Locale locale = LocaleContextHolder.getLocale();

        List<String> deviceNameList = Lists.newArrayList();
        List<String> deviceIdList = Lists.newArrayList();
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            if (!Utils.isEmpty(deviceTemplate.getModelName())) {
                deviceNameList.add(deviceTemplate.getModelName());

                if (Utils.isEmpty(deviceTemplate.getDeviceTypeId())) {

                    String message = messageSource.getMessage("common.type.empty", null, locale );
                    throw new ServiceException( ErrorTag.INVALID_VALUE, message, "common.type.empty",
                            null );
                }

                if (!Utils.isEmpty(deviceTemplate.getDeviceTemId())) {

                    deviceIdList.add(deviceTemplate.getDeviceTemId());
                } else {

                    // A random UUID is written straight onto the template, so the later checks and
                    // the DB insert use this id.
                    deviceTemplate.setDeviceTemId(UUID.randomUUID().toString());
                    deviceIdList.add(deviceTemplate.getDeviceTemId());
                }
            } else {
                log.error("Please input the device template name.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale );
                throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty",
                        null );
            }
        }
    }

    /**
     * Hands the templates on to the coreserver ("add-device-templates"), which applies them to the
     * stored devices of their sysObjectID and pushes them to those devices' probes. One task with the
     * placeholder probe, as for a cache update. A failed submission is logged and swallowed, as for
     * the rediscovery, so the template is still saved.
     */
    private void submitDeviceTemplates2CoreServer(DeviceTemplates deviceTemplates) {
        // The "N/A" probe id list and the ADD_DEVICE_TEMPLATES task type go to
        // submitTask2CoreServerPro, together with the whole DeviceTemplates wrapper.
        try {
            webApiUtils.submitTask2CoreServerPro(deviceTemplates, null, DViewConstant.TaskType.ADD_DEVICE_TEMPLATES,
                    Lists.newArrayList("N/A"), null, null);
        } catch (Exception e) {
            log.error("submitDeviceTemplates2CoreServer meet exception. -{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * 提交发现任务
     *
     * @param devices
     */
    private void submitDiscovery2CoreServer(List<Device> devices) throws Exception {

        // Groups devices by network id, so one rediscovery task is sent per network. Example:
        // three devices, two on network N1 and one on N2, produce two tasks with ipCount 2 and 1.
        Map<String, List<Device>> id2DevicesMap = new HashMap<>();

        for (Device device : devices) {

            List<Device> ips = id2DevicesMap.get(device.getNetworkId());
            if (ips == null) {
                ips = new ArrayList<>();
            }

            ips.add(device);
            id2DevicesMap.put(device.getNetworkId(), ips);
        }

        Iterator<Map.Entry<String, List<Device>>> itor = id2DevicesMap.entrySet().iterator();
        while (itor.hasNext()) {

            Map.Entry<String, List<Device>> ele = itor.next();

            String networkId = ele.getKey();
            List<Device> basicDevices = ele.getValue();

            if (Utils.isEmpty(basicDevices)) {
                continue;
            }

            Network network = null;
            Network networkRs = null;
            // Devices with a null network id, or whose network is no longer stored, are skipped
            // without a task.
            if( networkId != null)
                networkRs = networkDBService.queryNetworkById(networkId);
            if( networkRs == null)
                continue;
            network = networkRs;

            DiscoverySchedule discoverySchedule = new DiscoverySchedule();
            // The schedule object is built but not attached to the DiscoveryInput below.
            discoverySchedule.setScheduleType(ScheduleEnum.REDISCOVERY.getValue());

            // The network's stored discovery scope is changed in place. Its method becomes "range"
            // and its ranges are replaced by one entry per device, so only these devices are
            // rediscovered, not the network's usual scope.
            DiscoveryScope scope = network.getDiscoveryScope();
            scope.setDiscoveryMethod("range");

            List<DiscoveryRange> discoveryRanges = Lists.newArrayList();
            scope.setDiscoveryRanges(discoveryRanges);

            for(Device device: basicDevices){

                DiscoveryRange range = new DiscoveryRange();
                range.setIp(device.getIpAddr());
                range.setValue(device.getIpAddr());
                range.setIpProtocol("ipv4");
                // Each range is one device IP. The protocol stays "ipv4" unless IpUtils sees an
                // IPv6 address.
                if (IpUtils.isIPV6Address( device.getIpAddr() ))
                    range.setIpProtocol("ipv6");

                range.setType("ip");

                // Each range carries only the credit stored on its device, so rediscovery uses the
                // credit that last worked for it.
                List<Credit> credits = new ArrayList<>();
                credits.add(device.getCredit());
                range.setCredits(credits);

                discoveryRanges.add( range);
            }

            // Apart from the scope and IP count, the input copies the network's own discovery
            // settings: probe, schedule, site, auto-manage and task id.
            DiscoveryInput discoveryInput = new DiscoveryInput();
            discoveryInput.setAutoManaged(network.getAutoManaged());
            discoveryInput.setDiscoveryScope(network.getDiscoveryScope());
            // ipCount is the number of devices in this network group, which equals the number of
            // ranges added above.
            discoveryInput.setIpCount(basicDevices.size());
            discoveryInput.setNetworkId(network.getNetworkId());
            discoveryInput.setNetworkName(network.getNetworkName());
            discoveryInput.setProbeId(network.getProbeId());
            discoveryInput.setImmediatelyExecute(network.getImmediatelyExecute());
            discoveryInput.setScheduleId(network.getScheduleId());
            discoveryInput.setRecurrent(network.getRecurrent());
            discoveryInput.setSpecificDatestamp(network.getSpecificDatestamp());
            discoveryInput.setSite(network.getSite());
            discoveryInput.setSiteId(network.getSiteId());

            discoveryInput.setTaskId(network.getTaskId());

            // The task goes only to this network's probe, with the network id passed as the
            // business id.
            List<String> probeIds = Lists.newArrayList();
            probeIds.add(network.getProbeId());

            // the coreserver's DiscoveryAddNorthJob reads the network from the business id, as for
            // a network's own discovery (NetworkServiceImpl)
            webApiUtils.submitTask2CoreServerPro(discoveryInput, null, "add-discovery",
                    probeIds, network.getNetworkId(), null);
        }
    }
}
