/*
 * Records user audit entries for the template controllers. Two advices wrap every public method in
 * the controller.template package. Before a delete runs, the first advice reads each targeted
 * record while it still exists. It then stages a DELETE UserLog carrying the record's display name
 * in the static logMap, which it shares with DeviceControllerLogAspect under the record id. After
 * a normal return, the second advice persists those staged entries when the result code is OK, and
 * builds CREATE or MODIFY entries for add, update and a few other calls straight from the returned
 * data or the arguments. Both advices choose a branch by the bare method name, and each catches
 * any Exception into the error log so the caller never sees it.
 */
package com.drarano.dview8.webapi.base.aop;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.dto.template.DeviceCategoryDTO;
import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.drarano.dview8.common.dto.template.PanelTemplateDTO;
import com.drarano.dview8.common.dto.template.VendorTemplateDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationCategories;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplates;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceCategorys;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorCategorys;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplates;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PanelTemplates;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplates;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.template.AttributeCategoryDBService;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.database.service.user.UserDBService;

import java.util.HashMap;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class TemplateControllerLogASpect {
    /**
     * SLF4J logger, written to only by the two catch blocks when an audit step fails.
     */
    private static final Logger log = LoggerFactory.getLogger(TemplateControllerLogASpect.class);

    /**
     * Writes the audit rows. createUserLog stores a UserLog staged earlier, while
     * buildAndCreateUserLog assembles one from user id, object type, action, source type, object
     * id and name parameters.
     */
    @Autowired
    private UserLogPersistence userLogPersistence;
    /**
     * Turns the principal's user id into a full user record; both advices return without logging
     * when this lookup yields null.
     */
    @Autowired
    private UserDBService dataServerUserService;
    /**
     * This and the services below are read only by templateDeleteApiLog. Each looks up one kind of
     * record by id before it is deleted, so the staged entry can still carry its name.
     */
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private VendorTemplateDBService dataServerVendorTemplateService;

    @Autowired
    private DeviceCategoryDBService dataServerDeviceCategoryService;

    /**
     * Device types are fetched with selectById, unlike the query-named lookups used for the other
     * kinds.
     */
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    /**
     * Attribute groups and attributes are both read through a plain queryById.
     */
    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;

    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;

    @Autowired
    private PanelTemplateDBService dataServerPanelTemplateService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private MonitorTemplateDBService dataServerMonitorTemplateService;

    @Autowired
    private ConfigurationCategoryDBService dataServerConfigurationCategoryService;

    @Autowired
    private ConfigurationTemplateDBService dataServerConfigurationTemplateService;

    /**
     * Runs before every public template controller method but acts only on the eleven delete names
     * in the switch. Because the deletion has not happened yet, each record can still be read for
     * its name. For each id in the first argument that resolves to a record, it stages one DELETE
     * entry under that id. Ids that resolve to nothing stage nothing, so templateApiLog later
     * finds no entry for them and writes no log. Any other method name falls through the switch
     * with no effect.
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.template..*.*(..))")
    public void templateDeleteApiLog(JoinPoint joinPoint) {
        try {
            Signature signature = joinPoint.getSignature();
            // Only the simple method name is used. A same-named method in any class under
            // controller.template therefore takes the same branch, and renaming a controller
            // method stops it from being audited.
            String name = signature.getName();
            Object[] obj = joinPoint.getArgs();
            // A method with no arguments has no id list to read, so it is skipped before the
            // principal or database is touched.
            if (obj.length < 1) {
                return;
            }
            // Shiro principal of the current subject. Null means nobody is signed in and nothing
            // is staged. The later casts to LoginUser throw ClassCastException into the catch if
            // the principal is of another type.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            // The user is re-read from the database so that a principal whose user record no
            // longer exists is not audited. The staged entries take their user id from this
            // record.
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            // Every delete case casts the first argument to List<String>. The generic cast is
            // unchecked, so a non-list argument fails at once with ClassCastException, and a list
            // holding non-strings fails when the loop reads an element as String; both land in the
            // catch.
            switch (name) {
                case "removeDeviceTemplate":  //删除设备模板信息
                    List<String> ids = (List<String>) obj[0];
                    // When Utils.isEmpty reports the id list empty, nothing is staged and
                    // templateApiLog has nothing to persist for this call.
                    if (Utils.isEmpty(ids)) {
                        return;
                    }
                    // One database lookup per id, done in list order. For ids ["a","b"] where only
                    // "a" exists, one entry is staged under "a" and "b" leaves no trace.
                    for (String id : ids) {
                        DeviceTemplate input = deviceTemplateDBService.queryDeviceTemplateById(id);
                        if (input != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            // The source type comes from the principal's login type, not from the
                            // user record read above.
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.DEVICE_TEMPLATE);
                            // The object id is the requested id itself, which is also the map key
                            // templateApiLog uses to find this entry again.
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            // For deletions the params map holds a single Name key. Here its value
                            // is the device template's model name.
                            params.put("Name", input.getModelName());
                            userLog.setParams(params);
                            // The map is a static field of DeviceControllerLogAspect shared across
                            // requests and keyed by id alone. Staging an id that is already
                            // present replaces the earlier entry, whatever kind of object that
                            // entry was for.
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    // Each case ends with return rather than break; nothing follows the switch.
                    return;
                // Vendor ids are looked up through the vendor template service, and the entry
                // records the vendor name under object type VENDOR.
                case "removeVendor": //移除二级分类信息
                    List<String> vendorids = (List<String>) obj[0];
                    if (Utils.isEmpty(vendorids)) {
                        return;
                    }
                    for (String id : vendorids) {
                        VendorTemplate vendorTemplate = dataServerVendorTemplateService.queryVendorTemplateById(id);
                        if (vendorTemplate != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.VENDOR);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", vendorTemplate.getVendorName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Device category ids: the entry is typed DEVICE_CATEGORY and named by
                // getDeviceCategory.
                case "removeDeviceCategory"://移除一级分类信息
                    List<String> deviceCategoryIds = (List<String>) obj[0];
                    if (Utils.isEmpty(deviceCategoryIds)) {
                        return;
                    }
                    for (String id : deviceCategoryIds) {
                        DeviceCategory deviceCategory = dataServerDeviceCategoryService.queryDeviceCategoryById(id);
                        if (deviceCategory != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.DEVICE_CATEGORY);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", deviceCategory.getDeviceCategory());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // removeByIds is a generic name, yet this case always treats the first argument as
                // device type ids. Any controller method of that name in the package goes through
                // a device type lookup.
                case "removeByIds"://删除设备类型分类信息
                    List<String> deviceTypeIds = (List<String>) obj[0];
                    if (Utils.isEmpty(deviceTypeIds)) {
                        return;
                    }
                    for (String id : deviceTypeIds) {
                        // A device type id that selectById cannot find is skipped like a missing
                        // record in the other cases.
                        DeviceType deviceType = deviceTypeDBService.selectById(id);
                        if (deviceType != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.DEVICE_TYPE);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", deviceType.getName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Attribute group ids are staged with object type ATTRIBUTE_CATEGORY and the
                // group's name.
                case "deleteAttributeCategorys"://删除属性组信息
                    List<String> attributeCategoryIds = (List<String>) obj[0];
                    if (Utils.isEmpty(attributeCategoryIds)) {
                        return;
                    }
                    for (String id : attributeCategoryIds) {
                        AttributeCategory attributeCategory = attributeCategoryDBService.queryById(id);
                        if (attributeCategory != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.ATTRIBUTE_CATEGORY);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", attributeCategory.getName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Attribute ids follow the same path, typed ATTRIBUTE_TEMPLATE.
                case "deleteAttributeTemplates"://删除属性信息
                    List<String> attributeTemplateIds = (List<String>) obj[0];
                    if (Utils.isEmpty(attributeTemplateIds)) {
                        return;
                    }
                    for (String id : attributeTemplateIds) {
                        AttributeTemplate attributeTemplate = attributeTemplateDBService.queryById(id);
                        if (attributeTemplate != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.ATTRIBUTE_TEMPLATE);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", attributeTemplate.getName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Panel template ids: the entry is named by the panel name and typed
                // PANEL_TEMPLATE.
                case "removePanelTemplates"://删除设备面板信息
                    List<String> panelTemplateIds = (List<String>) obj[0];
                    if (Utils.isEmpty(panelTemplateIds)) {
                        return;
                    }
                    for (String id : panelTemplateIds) {
                        PanelTemplate input = dataServerPanelTemplateService.queryPanelTemplateById(id);
                        if (input != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.PANEL_TEMPLATE);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", input.getPanelName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Monitor category ids are named through getMonitorCategoryName.
                case "removeMonitorCategory"://删除指标组信息
                    List<String> monitorCategoryIds = (List<String>) obj[0];
                    if (Utils.isEmpty(monitorCategoryIds)) {
                        return;
                    }
                    for (String id : monitorCategoryIds) {
                        MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(id);
                        if (monitorCategory != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.MONITOR_CATEGORY);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", monitorCategory.getMonitorCategoryName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Monitor template ids are named through getMonitorName and typed
                // MONITOR_TEMPLATE.
                case "removeMonitorTemplate"://删除指标信息
                    List<String> monitorTemplateIds = (List<String>) obj[0];
                    if (Utils.isEmpty(monitorTemplateIds)) {
                        return;
                    }
                    for (String id : monitorTemplateIds) {
                        MonitorTemplate monitorTemplate = dataServerMonitorTemplateService.queryMonitorTemplateById(id);
                        if (monitorTemplate != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.MONITOR_TEMPLATE);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", monitorTemplate.getMonitorName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Configuration category ids are typed CONFIG_CATEGORY and named by
                // getConfigCategoryName.
                case "removeConfigCategories"://删除配置组信息
                    List<String> configurationCategoryIds = (List<String>) obj[0];
                    if (Utils.isEmpty(configurationCategoryIds)) {
                        return;
                    }
                    for (String id : configurationCategoryIds) {
                        ConfigurationCategory configurationCategory = dataServerConfigurationCategoryService.queryConfigurationCategoryById(id);
                        if (configurationCategory != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.CONFIG_CATEGORY);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", configurationCategory.getConfigCategoryName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
                // Configuration template ids are typed CONFIG_TEMPLATE and named by getConfigName.
                case "removeConfigurationTemplate"://删除配置信息
                    List<String> configurationTemplateIds = (List<String>) obj[0];
                    if (Utils.isEmpty(configurationTemplateIds)) {
                        return;
                    }
                    for (String id : configurationTemplateIds) {
                        ConfigurationTemplate configurationTemplate = dataServerConfigurationTemplateService.queryConfigurationTemplateById(id);
                        if (configurationTemplate != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.CONFIG_TEMPLATE);
                            userLog.setOperObjectId(id);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", configurationTemplate.getConfigName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    return;
            }
        } catch (Exception e) {
            log.error("templateDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Runs only after the controller method returns normally, receiving its return value as
     * object. The add and update branches cast it to a Result of the matching container and check
     * for the OK code, then write one CREATE or MODIFY entry per item. The delete branches, also
     * only on OK, move the entries that templateDeleteApiLog staged from the shared map into
     * storage. A non-OK result writes nothing and leaves those staged entries in the map.
     */
    @SuppressWarnings("unchecked")
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.template..*.*(..))",
            argNames = "joinPoint,object", returning = "object")
    public void templateApiLog(JoinPoint joinPoint, Object object) {
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] obj = joinPoint.getArgs();
            // Same no-argument exit as the before advice, so a method is audited only if it takes
            // at least one parameter, even when this advice reads only its result.
            if (obj.length < 1) {
                return;
            }
            // As before, an absent principal or a user record that cannot be found ends the advice
            // without writing anything.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            // The login type becomes the source type of every entry built in this method.
            Integer type = ((LoginUser) userObject).getLoginType();
            // Raw-typed Result used only by the create/modify branch, so its getValue returns
            // Object and must be cast.
            Result dResult;
            switch (name) {
                // The add and update names fall through to one branch; only the name decides the
                // action type.
                case "addDeviceTemplates": //增加或修改设备模板信息
                case "updateDeviceTemplates":
                    // The unchecked cast assumes the method returns a Result. A same-named method
                    // returning anything else throws ClassCastException, which the catch logs.
                    Result<DeviceTemplates> result = (Result<DeviceTemplates>) object;
                    // Only the OK code counts as success; any other code means the controller
                    // reported a failure and nothing is logged.
                    if (result.getCode() == Result.OK) {
                        DeviceTemplates tDto = result.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<DeviceTemplate> deviceTemplateDTOS = tDto.getDeviceTemplateDomains();
                        if (Utils.isEmpty(deviceTemplateDTOS)) {
                            return;
                        }
                        // The action defaults to MODIFY and becomes CREATE only for the exact add
                        // name. For example, updateDeviceTemplates logs MODIFY and
                        // addDeviceTemplates logs CREATE.
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addDeviceTemplates")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (DeviceTemplate deviceTemplateDTO : deviceTemplateDTOS) {
                            // One entry per returned template. This branch always passes a freshly
                            // generated UUID as the object id, never an id taken from the
                            // template. The name goes in a one-element array as a Name<>value
                            // string.
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.DEVICE_TEMPLATE,
                                    actionType,
                                    type,
                                    Utils.getUUID(),
                                    new String[]{"Name<>" + deviceTemplateDTO.getModelName()});
                        }
                    }
                    return;
                case "removeDeviceTemplate": //删除设备模板信息
                    // Second half of the two-step delete. The ids are read again from the first
                    // argument, and each entry staged under an id is persisted and then removed.
                    // Ids the before advice skipped have no entry and are passed over.
                    Result<Void> rs = (Result<Void>) object;
                    if (rs.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                // Persisting comes before removal. If createUserLog throws, that
                                // entry stays in the map, and the catch ends the loop, so later
                                // ids are neither written nor removed.
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Vendor adds and updates share this branch and read the vendors list from the
                // returned VendorTemplates.
                case "addVendors": //增加或修改二级分类信息
                case "updateVendors":
                    Result<VendorTemplates> vendorResult = (Result<VendorTemplates>) object;
                    if (vendorResult.getCode() == Result.OK) {
                        VendorTemplates tDto = vendorResult.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<VendorTemplateDTO> vendorTemplateDTOS = tDto.getVendors();
                        if (Utils.isEmpty(vendorTemplateDTOS)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addVendors")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (VendorTemplateDTO vendorTemplateDTO : vendorTemplateDTOS) {
                            // The object id is the DTO's vendor template id. When Utils.isEmpty
                            // reports it empty, a new UUID is used instead; a DTO with id "v1" is
                            // logged under "v1".
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.VENDOR,
                                    actionType,
                                    type,
                                    Utils.isEmpty(vendorTemplateDTO.getVendorTemId()) ? Utils.getUUID() : vendorTemplateDTO.getVendorTemId(),
                                    new String[]{"Name<>" + vendorTemplateDTO.getVendorName()});
                        }
                    }
                    return;
                // Persists and clears the vendor entries staged by the before advice, in the same
                // way as the device template delete.
                case "removeVendor": //移除二级分类信息
                    Result<Void> removeVendorResult = (Result<Void>) object;
                    if (removeVendorResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Device category adds and updates read getDeviceCategories from the returned
                // DeviceCategorys.
                case "addDeviceCategorys": //增加或修改一级分类信息
                case "updateDeviceCategorys":
                    Result<DeviceCategorys> deviceCategorysResult = (Result<DeviceCategorys>) object;
                    if (deviceCategorysResult.getCode() == Result.OK) {
                        DeviceCategorys tDto = deviceCategorysResult.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<DeviceCategoryDTO> deviceCategories = tDto.getDeviceCategories();
                        if (Utils.isEmpty(deviceCategories)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addDeviceCategorys")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (DeviceCategoryDTO deviceCategoryDTO : deviceCategories) {
                            // Uses the category id when present and a new UUID otherwise; the name
                            // is the category's getDeviceCategory value.
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.DEVICE_CATEGORY,
                                    actionType,
                                    type,
                                    Utils.isEmpty(deviceCategoryDTO.getDeviceCategoryId()) ?
                                            Utils.getUUID() :
                                            deviceCategoryDTO.getDeviceCategoryId(),
                                    new String[]{"Name<>" + deviceCategoryDTO.getDeviceCategory()});
                        }
                    }
                    return;
                // Device category delete completion, using the same map take-and-remove as the
                // other delete branches.
                case "removeDeviceCategory": //移除一级分类信息
                    Result<Void> removeDeviceCategoryResult = (Result<Void>) object;
                    if (removeDeviceCategoryResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // create and modify are generic names. Any public method with either name in the
                // package takes this branch and has its result cast to a DeviceType.
                case "create": //创建设备类型分类信息
                case "modify":  //修改设备类型分类信息
                    dResult = (Result<DeviceType>) object;
                    if (dResult.getCode() == Result.OK) {
                        // A single object rather than a container, so exactly one entry is written
                        // per successful call.
                        DeviceType deviceType = (DeviceType) dResult.getValue();
                        if (deviceType == null) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("create")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        // Uses the device type's own id when present, otherwise a new UUID, and
                        // the type's name as the Name parameter.
                        userLogPersistence.buildAndCreateUserLog(
                                user.getUserId(),
                                OperObjectTypeEnum.DEVICE_TYPE,
                                actionType,
                                type,
                                Utils.isEmpty(deviceType.getId()) ?
                                        Utils.getUUID() :
                                        deviceType.getId(),
                                new String[]{"Name<>" + deviceType.getName()});
                    }
                    return;
                // Completes removeByIds by persisting entries staged under the listed ids,
                // whichever controller the method belongs to.
                case "removeByIds":  //删除设备类型分类信息
                    Result<Void> removeDeviceTypesResult = (Result<Void>) object;
                    if (removeDeviceTypesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Attribute group add and update return a single AttributeCategory, so one entry
                // is written per call and there is no list to check.
                case "addAttributeCategory": //增加属性组信息
                case "updateAttributeCategory"://修改属性组信息
                    Result<AttributeCategory> aResult = (Result<AttributeCategory>) object;
                    if (aResult.getCode() == Result.OK) {
                        AttributeCategory attributeCategory = aResult.getValue();
                        // CREATE only for addAttributeCategory; updateAttributeCategory keeps
                        // MODIFY.
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addAttributeCategory")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        userLogPersistence.buildAndCreateUserLog(
                                user.getUserId(),
                                OperObjectTypeEnum.ATTRIBUTE_CATEGORY,
                                actionType,
                                type,
                                Utils.isEmpty(attributeCategory.getId()) ?
                                        Utils.getUUID() :
                                        attributeCategory.getId(),
                                new String[]{"Name<>" + attributeCategory.getName()});
                    }
                    return;
                // Persists the staged attribute group deletions once the result is OK.
                case "deleteAttributeCategorys"://删除属性组信息
                    Result<Void> removeAttributeCategoriesResult = (Result<Void>) object;
                    if (removeAttributeCategoriesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Attribute add and update likewise return a single AttributeTemplate and write
                // one entry.
                case "addAttributeTemplate": //添加属性信息
                case "updateAttributeTemplate"://修改属性信息
                    Result<AttributeTemplate> aResult1 = (Result<AttributeTemplate>) object;
                    if (aResult1.getCode() == Result.OK) {
                        AttributeTemplate attributeTemplate = aResult1.getValue();
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addAttributeTemplate")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        userLogPersistence.buildAndCreateUserLog(
                                user.getUserId(),
                                OperObjectTypeEnum.ATTRIBUTE_TEMPLATE,
                                actionType,
                                type,
                                Utils.isEmpty(attributeTemplate.getId()) ?
                                        Utils.getUUID() :
                                        attributeTemplate.getId(),
                                new String[]{"Name<>" + attributeTemplate.getName()});
                    }
                    return;
                // Persists the staged attribute deletions, removing each one from the shared map
                // as it goes.
                case "deleteAttributeTemplates"://删除属性信息
                    Result<Void> removeAttributeTemplatesResult = (Result<Void>) object;
                    if (removeAttributeTemplatesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Panel adds and updates iterate getPanelTemplates of the returned PanelTemplates
                // and log each one under its panel id, or a new UUID if that is empty.
                case "addPanelTemplates": //添加设备面板信息
                case "updatePanelTemplates"://更新设备面板信息
                    Result<PanelTemplates> panelResult = (Result<PanelTemplates>) object;
                    if (panelResult.getCode() == Result.OK) {
                        PanelTemplates tDto = panelResult.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<PanelTemplateDTO> panelTemplateDTOS = tDto.getPanelTemplates();
                        if (Utils.isEmpty(panelTemplateDTOS)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addPanelTemplates")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (PanelTemplateDTO panelTemplateDTO : panelTemplateDTOS) {
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.PANEL_TEMPLATE,
                                    actionType,
                                    type,
                                    Utils.isEmpty(panelTemplateDTO.getPanelId()) ? Utils.getUUID() : panelTemplateDTO.getPanelId(),
                                    new String[]{"Name<>" + panelTemplateDTO.getPanelName()});
                        }
                    }
                    return;
                // Panel template delete completion.
                case "removePanelTemplates": //删除设备面板信息
                    Result<Void> removePanelTemplatesResult = (Result<Void>) object;
                    if (removePanelTemplatesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Monitor category adds and updates iterate getMonitorCategorys from the returned
                // value.
                case "addMonitorCategorys": //添加指标组信息
                case "updateMonitorCategorys"://修改指标组信息
                    Result<MonitorCategorys> monitorResult = (Result<MonitorCategorys>) object;
                    if (monitorResult.getCode() == Result.OK) {
                        MonitorCategorys tDto = monitorResult.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<MonitorCategoryDTO> monitorCategoryDTOS = tDto.getMonitorCategorys();
                        if (Utils.isEmpty(monitorCategoryDTOS)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addMonitorCategorys")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (MonitorCategoryDTO monitorCategoryDTO : monitorCategoryDTOS) {
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.MONITOR_CATEGORY,
                                    actionType,
                                    type,
                                    Utils.isEmpty(monitorCategoryDTO.getMonitorCategoryId()) ? Utils.getUUID() : monitorCategoryDTO.getMonitorCategoryId(),
                                    new String[]{"Name<>" + monitorCategoryDTO.getMonitorCategoryName()});
                        }
                    }
                    return;
                // Monitor category delete completion.
                case "removeMonitorCategory": //删除指标组信息
                    Result<Void> removeMonitorCategoryResult = (Result<Void>) object;
                    if (removeMonitorCategoryResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // The return value here serves only the OK check.
                case "addMonitorTemplates": //添加指标信息
                case "updateMonitorTemplates"://修改指标信息
                    Result<MonitorTemplates> monitorTemplatesResult = (Result<MonitorTemplates>) object;
                    if (monitorTemplatesResult.getCode() == Result.OK) {
                        // Unlike the other add and update branches, the templates are read from
                        // the first argument, not from the returned value. A cast failure here
                        // means the first parameter is not a MonitorTemplates.
                        MonitorTemplates tDto = (MonitorTemplates) obj[0];
                        if (tDto == null) {
                            return;
                        }
                        List<MonitorTemplateDTO> monitorTemplateDTOS = tDto.getMonitorTemplates();
                        if (Utils.isEmpty(monitorTemplateDTOS)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addMonitorTemplates")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        // Each monitor template is logged under its getMonitorTemId when present,
                        // otherwise under a new UUID, with getMonitorName as its name.
                        for (MonitorTemplateDTO monitorTemplateDTO : monitorTemplateDTOS) {
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.MONITOR_TEMPLATE,
                                    actionType,
                                    type,
                                    Utils.isEmpty(monitorTemplateDTO.getMonitorTemId()) ? Utils.getUUID() : monitorTemplateDTO.getMonitorTemId(),
                                    new String[]{"Name<>" + monitorTemplateDTO.getMonitorName()});
                        }
                    }
                    return;
                // Monitor template delete completion.
                case "removeMonitorTemplate": //删除指标信息
                    Result<Void> removeMonitorTemplateResult = (Result<Void>) object;
                    if (removeMonitorTemplateResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Configuration category adds and updates iterate getConfigCategories from the
                // returned ConfigurationCategories.
                case "addConfigCategories": //添加配置组信息
                case "updateConfigCategories"://修改配置组信息
                    Result<ConfigurationCategories> configurationCategoryResult = (Result<ConfigurationCategories>) object;
                    if (configurationCategoryResult.getCode() == Result.OK) {
                        ConfigurationCategories tDto = configurationCategoryResult.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<ConfigurationCategoryDTO> configurationCategoryDTOS = tDto.getConfigCategories();
                        if (Utils.isEmpty(configurationCategoryDTOS)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addConfigCategories")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (ConfigurationCategoryDTO configurationCategoryDTO : configurationCategoryDTOS) {
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.CONFIG_CATEGORY,
                                    actionType,
                                    type,
                                    Utils.isEmpty(configurationCategoryDTO.getConfigCategoryId()) ? Utils.getUUID() : configurationCategoryDTO.getConfigCategoryId(),
                                    new String[]{"Name<>" + configurationCategoryDTO.getConfigCategoryName()});
                        }
                    }
                    return;
                // Configuration category delete completion.
                case "removeConfigCategories": //删除配置组信息
                    Result<Void> removeConfigCategoriesResult = (Result<Void>) object;
                    if (removeConfigCategoriesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // Configuration template adds and updates iterate getConfigTemplates and use
                // getConfigId when it is present.
                case "addConfigurationTemplates": //添加配置信息
                case "updateConfigurationTemplates"://修改配置信息
                    Result<ConfigurationTemplates> configurTemplatesResult = (Result<ConfigurationTemplates>) object;
                    if (configurTemplatesResult.getCode() == Result.OK) {
                        ConfigurationTemplates tDto = configurTemplatesResult.getValue();
                        if (tDto == null) {
                            return;
                        }
                        List<ConfigurationTemplateDTO> configurationTemplateDTOS = tDto.getConfigTemplates();
                        if (Utils.isEmpty(configurationTemplateDTOS)) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addConfigurationTemplates")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        for (ConfigurationTemplateDTO configurationTemplateDTO : configurationTemplateDTOS) {
                            userLogPersistence.buildAndCreateUserLog(
                                    user.getUserId(),
                                    OperObjectTypeEnum.CONFIG_TEMPLATE,
                                    actionType,
                                    type,
                                    Utils.isEmpty(configurationTemplateDTO.getConfigId()) ? Utils.getUUID() : configurationTemplateDTO.getConfigId(),
                                    new String[]{"Name<>" + configurationTemplateDTO.getConfigName()});
                        }
                    }
                    return;
                // Configuration template delete completion, the last of the eleven delete branches
                // that pair with the before advice.
                case "removeConfigurationTemplate": //删除配置信息
                    Result<Void> removeConfigurationTemplateResult = (Result<Void>) object;
                    if (removeConfigurationTemplateResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String id : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    return;
                // The returned JSONObject is not read; only the OK code matters. On success it
                // writes one fixed DEVICE_CONFIG MODIFY entry named sFlow under a new UUID,
                // whatever the arguments were, as long as there is at least one.
                case "doQuickComplexConfig":
                    Result<JSONObject> doQuickComplexConfig = (Result<JSONObject>) object;
                    if (doQuickComplexConfig.getCode() == Result.OK) {
                        userLogPersistence.buildAndCreateUserLog(
                                user.getUserId(),
                                OperObjectTypeEnum.DEVICE_CONFIG,
                                OperActionTypeEnum.MODIFY,
                                type,
                                Utils.getUUID(),
                                new String[]{"Name<>sFlow"});
                    }
                    return;
            }
        } catch (Exception e) {
            log.error("templateApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}
