/*
 * Manages configuration templates for the web API. Create and update validate a whole batch,
 * persist it in one DB call and return the converted DTOs. Update and removal also rewrite each
 * profile that embeds a copy of the affected template, and removal is refused outright when a
 * device template still points at one of the ids. The listing methods page through templates and
 * enrich the DTOs with vendor names, OIDs, device model names and device counts, while
 * checkConfigurationTemplate reports which profiles and current Quick Config tasks use each
 * template. Batch writes call checkElementRepeat before checkConfigTemplateAttrs, because the
 * first assigns a random UUID to any template without an id and the second requires one.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.dto.template.CustomItem;
import com.drarano.dview8.common.dto.template.CustomTemplateDTO;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplates;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.CategoryNamesInDto;
import com.drarano.dview8.webapi.dto.output.template.TemplateCheckOutDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.ConfigureTemplateService;
import com.drarano.dview8.webapi.service.template.TemplateCommonService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ConfigureTemplateServiceImpl extends AbstractAuthorityService implements ConfigureTemplateService {
    private static final Logger log = LoggerFactory.getLogger(ConfigureTemplateServiceImpl.class);
    /**
     * Resolves the localized text of every ServiceException thrown in this class, always using the
     * request locale taken from LocaleContextHolder.
     */
    @Autowired
    private MessageSource  messageSource;

    /**
     * Shared template checks, used here for name uniqueness and category existence once the local
     * attribute checks have passed.
     */
    @Autowired
    private TemplateCommonService templateCommonService;
    @Autowired
    private ConfigurationTemplateDBService configTemplateDBService;
    @Autowired
    private DeviceTemplateDBService    deviceTemplateDBService;
    @Autowired
    private VendorTemplateDBService    vendorTemplateDBService;
    @Autowired
    private DeviceDBService            deviceDBService;
    @Autowired
    private ProfileDBService           profileDBService;
    @Autowired
    private QuickConfigDBService       quickConfigDBService;
    @Autowired
    private ConfigTaskDBService        configTaskDBService;

    /**
     * Supplies the access mode that add, update and remove pass, together with the current user
     * id, to Utils.checkVisitorCanAccess.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Every template in the batch must pass validation before anything is written.
     * checkConfigTemplateAttrs throws on the first bad one, so a batch of three whose third
     * template is invalid persists none of them. The DTOs are assembled after validation has set
     * createTime and updateTime on each input, so they carry those timestamps.
     */
    @Override
    public Result<ConfigurationTemplates> addConfigurationTemplates(List<ConfigurationTemplate> inputs) throws Exception {
        // The access check comes first, so a refused user causes no reads and no validation.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // Besides checking for duplicates, this fills in a random UUID for any template without an
        // id. It throws on a missing name or a repeated name or id, so it only ever returns
        // success.
        Result<Void> checkElementRepeat = checkElementRepeat(inputs);
        if (!checkElementRepeat.isSuccess()) {
            log.error("Data duplicated in collection. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }
        List<ConfigurationTemplateDTO> configurationTemplateDTOS = Lists.newArrayList();
        for (ConfigurationTemplate input : inputs) {
            System.out.println("ConfigurationTemplate: " + input);
            this.checkConfigTemplateAttrs(input, true);
            ConfigurationTemplateDTO configurationTemplateDTO = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(input);
            this.fillTemplateProfile(input);
            configurationTemplateDTOS.add(configurationTemplateDTO);
        }
        // One batch insert for all inputs, reached only when every template has passed. The inputs
        // now hold the ids and timestamps set during validation.
        configTemplateDBService.createConfigurationTemplates(inputs);
        // return
        ConfigurationTemplates configurationTemplates = new ConfigurationTemplates();
        configurationTemplates.setConfigTemplates(configurationTemplateDTOS);
        return Utils.success(configurationTemplates);
    }

    @Deprecated
    private void fillTemplateProfile(ConfigurationTemplate input) {
    }

    /**
     * Validates a configuration template and sets its create/update times.
     *
     * @param input
     * @param isAdd true: add; false: update
     * @throws Exception
     */
    private void checkConfigTemplateAttrs(ConfigurationTemplate input, boolean isAdd) throws Exception {
        System.out.println("--- In checkConfigTemplateAttrs ---");
        Locale locale = LocaleContextHolder.getLocale();
        // Checks run in a fixed order and stop at the first failure: null template, empty name,
        // name length, id, category, existence in the DB, then the shared name and category
        // checks.
        if (input == null) {
            log.error("Configuration template is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (Utils.isEmpty(input.getConfigName())) {
            log.error("Configuration template name is empty. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        } else {
            int length = input.getConfigName().length();
            // Both bounds are inclusive, so a name whose length equals LENGTH_MIN or LENGTH_MAX
            // passes. The bounds are also passed as message arguments so the localized text can
            // show them.
            if (length < DViewConstant.Common.LENGTH_MIN || length > DViewConstant.Common.LENGTH_MAX) {
                log.error("ConfigTemplate name length should be between {} and {}.{}", DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, input.getConfigName());
                String[] placeHolder = { DViewConstant.Common.LENGTH_MIN.toString(), DViewConstant.Common.LENGTH_MAX.toString() };
                String message = messageSource.getMessage("common.name.length", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length", Lists.newArrayList(placeHolder));
            }
        }
        // When this runs after checkElementRepeat the id is already filled in, because that method
        // generates one for any named template that lacks an id.
        if (input.getConfigId() == null) {
            log.error("Configuration template id is null, -{}", Utils.getLineInfo());
            String msg = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, msg, "common.id.empty", null);
        }
        if (input.getConfigCategory() == null) {
            log.error("Configuration category is null, -{}", Utils.getLineInfo());
            String msg = messageSource.getMessage("config.category.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, msg, "config.category.name.empty", null);
        }
        // The stored copy decides the outcome by mode: on add it must not exist (DATA_EXISTS), and
        // on update it must exist (DATA_MISSING).
        ConfigurationTemplate configurationTemplate = configTemplateDBService.queryConfigurationTemplateById(input.getConfigId());
        if (isAdd) {
            if (configurationTemplate != null) {
                log.error("Data exists in db, {}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }
            input.setCreateTime(new Date());
            input.setUpdateTime(new Date());
        }
        if (!isAdd) {
            if (configurationTemplate == null) {
                log.error("Data dose not exist in db, {}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            // On update, any createTime sent in the request is replaced by the stored value, and
            // only updateTime is refreshed.
            input.setUpdateTime(new Date());
            input.setCreateTime(configurationTemplate.getCreateTime());
        }
        // Receives the id and the add/update flag along with the name. The category check uses
        // both the category id and the category name.
        templateCommonService.checkConfigTemplateName(input.getConfigName(), input.getConfigId(), isAdd);
        templateCommonService.existConfigCategory(input.getConfigCategoryId(), input.getConfigCategory());
    }


    /**
     * Same validate-then-batch-write flow as the add path, except that each template must already
     * exist. Profiles are refreshed only after the template table update has returned, one
     * template at a time.
     */
    @Override
    public Result<ConfigurationTemplates> updateConfigurationTemplates(List<ConfigurationTemplate> inputs) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        List<ConfigurationTemplateDTO> configurationTemplateDTOS = new ArrayList<ConfigurationTemplateDTO>();
        Result<Void> checkElementRepeat = checkElementRepeat(inputs);
        if (!checkElementRepeat.isSuccess()) {
            log.error("Data duplicated in collection. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }
        for (ConfigurationTemplate input : inputs) {
            this.checkConfigTemplateAttrs(input, false);
            ConfigurationTemplateDTO configurationTemplateDTO = AssemblerUtils.configurationTemplateDTOAssembler.toDto(input);
            configurationTemplateDTOS.add(configurationTemplateDTO);
        }
        // 2 update config template table
        configTemplateDBService.updateConfigurationTemplates(inputs);
        // 3 update config template profile table
        for (ConfigurationTemplate input : inputs) {
            // With isDelete false, the matching entry in each profile is replaced by the result of
            // ConfigTemplateUtils.fillNewestConfigItemValue(template, input) instead of being
            // dropped.
            this.updateRelationProfiles(input, false);
        }
        // 4 return
        ConfigurationTemplates configurationTemplates = new ConfigurationTemplates();
        configurationTemplates.setConfigTemplates(configurationTemplateDTOS);
        return Utils.success(configurationTemplates);
    }

    /**
     * Update the profiles that reference the template: refresh its values, or drop it when deleting.
     */
    private void updateRelationProfiles(ConfigurationTemplate input, boolean isDelete) {
        // Profiles store their own copies of templates, so each profile returned for this id has
        // its template list rebuilt and saved back.
        List<Profile> profiles = profileDBService.queryProfilesByTemplateIds(Lists.newArrayList(input.getConfigId()));
        if (Utils.isEmpty(profiles)) {
            return;
        }
        for (Profile profile : profiles) {
            List<ConfigurationTemplate> templates = Lists.newArrayList();
            // The rebuilt list keeps every other template in its original order. The entry with
            // this configId is dropped on delete, or replaced by the merged copy on update; for
            // example, a profile holding [A, B, C] with B deleted is saved as [A, C].
            for (ConfigurationTemplate template : profile.getConfigTemplates()) {
                if (!template.getConfigId().equals(input.getConfigId())) {
                    templates.add(template);
                    continue;
                }
                if (isDelete) {
                    continue;
                }
                template = ConfigTemplateUtils.fillNewestConfigItemValue(template, input);
                templates.add(template);
            }
            profile.setConfigTemplates(templates);
            // Every profile returned by the query is saved, even one in which no entry matched the
            // id.
            profileDBService.updateProfile(profile);
        }
    }


    /**
     * Runs in two passes. The first only checks, so if any id is still used by a device template
     * the whole request fails and nothing is changed. The second detaches existing templates from
     * profiles and then deletes them in one batch, skipping ids that have no stored template
     * without reporting them.
     */
    @Override
    public Result<Void> removeConfigurationTemplate(List<String> ids) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // A null or empty id list is rejected before any lookup.
        if (Utils.isEmpty(ids)) {
            log.error("Input is empty, {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        List<String> dataMissIds = Lists.newArrayList();
        for (String id : ids) {
            List<DeviceTemplate> devTemplates = deviceTemplateDBService.queryAllByConfigTemplateId(id);
            List<String> deviceTemplateIds = Lists.newArrayList();
            if (!Utils.isEmpty(devTemplates)) {
                for (DeviceTemplate template : devTemplates) {
                    deviceTemplateIds.add(template.getDeviceTemId());
                }
            }
            // The message argument lists the model names of the blocking device templates. Two
            // templates with models M1 and M2 give "device template M1,M2" once the trailing comma
            // is cut, and a single one gives "device template M1".
            if (!Utils.isEmpty(devTemplates)) {
                String[] placeHolder = new String[1];
                String s = "device template ";
                if (devTemplates.size() > 1) {
                    for (DeviceTemplate d : devTemplates) {
                        s += d.getModelName() + ",";
                    }
                    placeHolder[0] = s.substring(0, s.length() - 1);
                } else {
                    placeHolder[0] = s + devTemplates.get(0).getModelName();
                }
                log.error("Operation  failed, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("template.delete.invalid", placeHolder, locale);
                // Only the first blocking id is reported, because the exception ends the loop.
                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(placeHolder));
            }
        }
        // Second pass, reached only when no id is referenced by a device template.
        for (String id : ids) {
            ConfigurationTemplate template = configTemplateDBService.queryConfigurationTemplateById(id);
            if (template == null) {
                dataMissIds.add(id);
                continue;
            }
            // update profile table
            this.updateRelationProfiles(template, true);
        }
        // This changes the caller's list, so it must be modifiable whenever an id is missing.
        // Afterwards it holds only ids found in the DB; for example, [a, b, c] with b missing
        // becomes [a, c].
        ids.removeAll(dataMissIds);
        configTemplateDBService.deleteConfigurationTemplates(ids);
        return Utils.success(null);
    }

    @Override
    public Result<ConfigurationTemplateDTO> showConfigurationTemplate(String id) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // An empty id fails fast, before any DB query.
        if (Utils.isEmpty(id)) {
            log.error("Input is empty, {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        ConfigurationTemplate configurationTemplate = configTemplateDBService.queryConfigurationTemplateById(id);
        if (configurationTemplate == null) {
            log.error("ConfigurationTemplate not exists in db!--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        ConfigurationTemplateDTO configurationTemplateDTO = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(configurationTemplate);
        // A missing vendor falls back to a blank VendorTemplate, so the DTO is still returned with
        // whatever oid that blank object yields instead of failing.
        VendorTemplate vendorTemplate = vendorTemplateDBService.queryVendorTemplateById(configurationTemplate.getVendorId());
        if (vendorTemplate == null) {
            vendorTemplate = new VendorTemplate();
        }
        configurationTemplateDTO.setOid(vendorTemplate.getOid());
        return Utils.success(configurationTemplateDTO);
    }


    /**
     * Returns every stored template in full as DTOs. A null or empty DB result yields an empty
     * list, not an error.
     */
    @Override
    public Result<ConfigurationTemplates> listConfigurationTemplates() {
        List<ConfigurationTemplate> configurationTemplateList = configTemplateDBService.queryAll();
        if (Utils.isEmpty(configurationTemplateList)) {
            configurationTemplateList = Lists.newArrayList();
        }
        List<ConfigurationTemplateDTO> configurationTemplateDTOList = Lists.newArrayList();
        for (ConfigurationTemplate configuration : configurationTemplateList) {
            ConfigurationTemplateDTO configurationDTO = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(configuration);
            configurationTemplateDTOList.add(configurationDTO);
        }
        ConfigurationTemplates configs = new ConfigurationTemplates();
        configs.setConfigTemplates(configurationTemplateDTOList);
        return Utils.success(configs);
    }

    /**
     * The page and the total come from two separate queries with the same entity filter, and a
     * null total is reported as 0. The map is keyed "configurationTemplates" and "total".
     */
    @Override
    public Result<Map<String, Object>> listConfigTemByPage(PageUtils<ConfigurationTemplate> pageUtils) {
        List<ConfigurationTemplate> configurationTemplateList = configTemplateDBService.likeConfigurationTemplates(pageUtils.getEntity(), pageUtils.getPageNo(), pageUtils.getPageSize(), pageUtils.getSorts());
        Integer total = configTemplateDBService.likeCount(pageUtils.getEntity());
        if (Utils.isEmpty(configurationTemplateList)) {
            configurationTemplateList = Lists.newArrayList();
        }
        Map<String, Object> objectMap = Maps.newHashMap();
        if(total == null){
            total = 0;
        }
        List<ConfigurationTemplateDTO> configurationTemplateDTOS = Lists.newArrayList();
        // Distinct, non-empty vendor ids are gathered so that all vendor templates are fetched in
        // a single query.
        Set<String> vendorIds = Sets.newHashSet();
        for (ConfigurationTemplate config : configurationTemplateList) {
            if (!(Utils.isEmpty(config.getVendorId()))) {
                vendorIds.add(config.getVendorId());
            }
            // 配置项和 Profile 数据不需要
            config.setConfigItems(null);
            config.setProfiles(null);
            ConfigurationTemplateDTO configDto = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(config);
            configurationTemplateDTOS.add(configDto);
        }
        objectMap.put("configurationTemplates", configurationTemplateDTOS);
        objectMap.put("total", total);
        List<VendorTemplate> vendorTemplate = vendorTemplateDBService.queryVendorTemplateByIds(Lists.newArrayList(vendorIds));
        // With no vendor templates found, the page is returned as assembled.
        if (Utils.isEmpty(vendorTemplate)) {
            return Utils.success(objectMap);
        }
        // Collectors.toMap throws IllegalStateException if two returned vendor templates share a
        // vendorTemId.
        Map<String, VendorTemplate> vendorMap = vendorTemplate.stream().collect(Collectors.toMap(e -> e.getVendorTemId(), e -> e));
        for (ConfigurationTemplateDTO templateDTO : configurationTemplateDTOS) {
            if (templateDTO == null) {
                return Utils.success(null);
            }
            // Only DTOs that already carry both a vendor id and a vendor name are refreshed, and
            // only when that vendor was found. The DTOs are changed in place and are the same
            // objects already put in objectMap, so the returned map sees the change.
            if (templateDTO.getVendorId() != null && templateDTO.getVendorName() != null) {
                if (vendorMap.containsKey(templateDTO.getVendorId())) {
                    templateDTO.setVendorName(vendorMap.get(templateDTO.getVendorId()).getVendorName());
                    templateDTO.setOid(vendorMap.get(templateDTO.getVendorId()).getOid());
                }
            }
        }
        return Utils.success(objectMap);
    }


    /**
     * Filters by a list of category names plus an optional name, method and vendor name, then
     * fills in device model names and device counts for each row on the page.
     */
    @Override
    public Result<Map<String, Object>> listConfigurationTemplates(PagesInDto<CategoryNamesInDto> categoryNamesInDto) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        Map<String, Object> objectMap = Maps.newHashMap();
        if (categoryNamesInDto == null) {
            log.error("Input is empty, {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        List<String> categoryNames = categoryNamesInDto.getEntity().getCategoryNames(); // 1
        // An empty category list gives an empty page with total 0, without querying the DB.
        if (Utils.isEmpty(categoryNames)) {
            objectMap.put("configurationTemplates", new ArrayList<>());
            objectMap.put("total", 0);
            return Utils.success(objectMap);
        }
        // 获取查询参数并分页
        String templateName = categoryNamesInDto.getEntity().getConfigName(); // 2
        String configCategory = categoryNamesInDto.getEntity().getConfigCategory(); // 3
        // A single configCategory overrides the list: names [A, B] with configCategory C query
        // only [C]. The list from the input DTO is cleared and reused in place.
        if (!Utils.isEmpty(configCategory)) {
            categoryNames.clear();
            categoryNames.add(configCategory);
        }
        String method = categoryNamesInDto.getEntity().getMethod(); // 4
        String vendorName = categoryNamesInDto.getEntity().getVendorName(); // 5
        Integer pageNo = categoryNamesInDto.getPageNo();
        Integer pageSize = categoryNamesInDto.getPageSize();
        Map<String, String> sorts = categoryNamesInDto.getSorts();
        PageUtils<ConfigurationTemplate> pages = configTemplateDBService.queryByCategoryNames(categoryNames, templateName, method, vendorName, pageNo, pageSize, sorts);
        List<ConfigurationTemplateDTO> configurationTemplateDTOList = Lists.newArrayList();
        // fillDeviceModelNames runs its own queries for each row, so the number of DB calls grows
        // with the page size.
        for (ConfigurationTemplate configuration : pages.getContent()) {
            ConfigurationTemplateDTO configurationDTO = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(configuration);
            fillDeviceModelNames(configurationDTO);
            configurationTemplateDTOList.add(configurationDTO);
        }
        objectMap.put("configurationTemplates", configurationTemplateDTOList);
        // The total comes from the PageUtils returned by the query, not from the size of this
        // page.
        objectMap.put("total", pages.getTotal());
        return Utils.success(objectMap);
    }

    /**
     * configurationTemplateDTO.deviceModelNames <br/>
     * configurationTemplateDTO.deviceTotal <br/>
     *
     * @param configurationDTO 配置模板DTO
     * @throws Exception
     */
    private void fillDeviceModelNames(ConfigurationTemplateDTO configurationDTO) throws Exception {
        // 填充设备型号，及个数
        List<DeviceTemplate> devTemplates = deviceTemplateDBService.queryAllByConfigTemplateId(configurationDTO.getConfigId());
        // Collects the ids of the device templates that reference this configuration template.
        // With none, the count is set to 0 and deviceModelNames is left unset.
        List<String> deviceTemplateIds = Lists.newArrayList();
        if (!Utils.isEmpty(devTemplates)) {
            for (DeviceTemplate template : devTemplates) {
                deviceTemplateIds.add(template.getDeviceTemId());
            }
        }
        if (Utils.isEmpty(deviceTemplateIds)) {
            configurationDTO.setDeviceTotal(0L);
            return;
        }
        // 1 填充设备型号
        Set<String> deviceModelNames = Sets.newHashSet();
        // Each id is loaded again and only non-empty model names are kept. The Set merges
        // duplicates, so three device templates, two of which share a model, give two names.
        for (String deviceTemplateId : deviceTemplateIds) {
            DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
            if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getModelName())) {
                deviceModelNames.add(deviceTemplate.getModelName());
            }
        }
        configurationDTO.setDeviceModelNames(deviceModelNames);
        // 2 填充设备个数
        Map<String, Object> inputMap = Maps.newHashMap();
        // The count covers only devices belonging to any of these device templates whose
        // deviceRunType is "1".
        String deviceRunType = "1";
        inputMap.put("deviceTemIds", deviceTemplateIds);
        inputMap.put("deviceRunType", deviceRunType);
        Long total = deviceDBService.pageCount(inputMap);
        configurationDTO.setDeviceTotal(total);
    }

    /**
     * This and the next two methods pass straight through to the DB service, with no validation
     * and no access check.
     */
    @Override
    public ConfigurationTemplate queryById(String configId) {
        return configTemplateDBService.queryConfigurationTemplateById(configId);
    }

    @Override
    public List<ConfigurationTemplate> queryByName(ConfigurationTemplate template) {
        return configTemplateDBService.queryAllByConfigName(template);
    }

    @Override
    public List<ConfigurationTemplate> queryConfigTemplateIn(List<String> ids) {
        return configTemplateDBService.queryConfigurationTemplateIn(ids);
    }

    /**
     * Builds one TemplateCheckOutDto per template in use, whose values list the users under
     * "Profile" and/or "Task". Templates in use by nobody are left out, so an empty result means
     * none of the found templates is used. Ids missing from the DB are ignored, unless none are
     * found at all, which fails with DATA_MISSING.
     */
    @Override
    public Result<List<TemplateCheckOutDto>> checkConfigurationTemplate(List<String> ids) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(ids)) {
            log.error("Input is empty, {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        List<ConfigurationTemplate> templates = configTemplateDBService.queryConfigurationTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        List<TemplateCheckOutDto> results = Lists.newArrayList();
        for (ConfigurationTemplate template : templates) {
            TemplateCheckOutDto templateCheckOutDto = new TemplateCheckOutDto();
            List<Profile> profiles = profileDBService.queryProfilesByTemplateIds(Lists.newArrayList(template.getConfigId()));
            List<String> profileNames = Lists.newArrayList();
            if (!Utils.isEmpty(profiles)) {
                for (Profile profile : profiles) {
                    // The break counts a profile once, even if its list holds this template more
                    // than once.
                    for (ConfigurationTemplate profileTemplate : profile.getConfigTemplates()) {
                        if (template.getConfigId().equals(profileTemplate.getConfigId())) {
                            profileNames.add(profile.getName());
                            break;
                        }
                    }
                }
                // The DTO's id and name are filled only when a profile uses the template; the task
                // check below may fill them as well.
                if (!Utils.isEmpty(profileNames)) {
                    templateCheckOutDto.setConfigId(template.getConfigId());
                    templateCheckOutDto.setTemplateName(template.getConfigName());
                    templateCheckOutDto.getValues().put("Profile", profileNames);
                    String msg = "Profile" + "[" + StringUtils.join(profileNames, ",") + "]" + " is using the temlate.";
                    log.error(msg);
                }
            }
            // Quick config only
            List<ConfigTask> tasks = configTaskDBService.queryCurrentTaskByConfigType("Quick Config");
            // Only a template with no tasks and no profile users is skipped. With profile users
            // but no matching task, the DTO built above is still kept further down.
            if (Utils.isEmpty(tasks) && Utils.isEmpty(profileNames)) {
                continue;
            }
            String category = template.getConfigCategory();
            List<String> taskNames = Lists.newArrayList();
            for (ConfigTask task : tasks) {
                if (Utils.isEmpty(task.getConfigContentId())) {
                    continue;
                }
                QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(task.getConfigContentId());
                if (quickConfig != null && quickConfig.getConfigCategory() != null) {
                    // Tasks are matched by category, not by template id. A task counts when its
                    // quick config's category name equals this template's configCategory; for
                    // example, a template in category X and a task T1 whose quick config is in X
                    // give Task [T1].
                    if (category.equals(quickConfig.getConfigCategory().getConfigCategoryName())) {
                        taskNames.add(task.getTaskName());
                    }
                }
            }
            if (!Utils.isEmpty(taskNames)) {
                templateCheckOutDto.setConfigId(template.getConfigId());
                templateCheckOutDto.setTemplateName(template.getConfigName());
                templateCheckOutDto.getValues().put("Task", taskNames);
                String msg = "Task" + "[" + StringUtils.join(taskNames, ",") + "]" + " is using the temlate.";
                log.error(msg);
            }
            // configId is set only when a profile or a task was found, so it marks whether the DTO
            // belongs in the result.
            if (!Utils.isEmpty(templateCheckOutDto.getConfigId())) {
                results.add(templateCheckOutDto);
            }
        }
        return Utils.success(results);
    }


    /**
     * Lists the templates of one category for conversion. The one configId named here is returned
     * as plain JSON of the template; every other template is converted to a CustomTemplateDTO,
     * given the literal model shown, and serialised.
     */
    @Deprecated
    @Override
    public Result<List<JSONObject>> tranformShowTemplate(String configCategory) {
        ConfigurationTemplate query = new ConfigurationTemplate();
        query.setConfigCategory(configCategory);
        List<ConfigurationTemplate> templates = configTemplateDBService.queryAllByConfigCategory(query);
        List<JSONObject> results = Lists.newArrayList();
        for (ConfigurationTemplate template : templates) {
            JSONObject json = null;
            if ("Trap_DES_3528_A2".equals(template.getConfigId())) {
                json = (JSONObject) JSONObject.toJSON(template);
            } else {
                CustomTemplateDTO templateDTO = ConfigTemplateUtils.transformCostomTemplateDTO(template);
                templateDTO.setModel("DWC-2000");
                json = (JSONObject) JSONObject.toJSON(templateDTO);
            }
            results.add(json);
        }
        return Utils.success(results);
    }

    /**
     * Only entries whose needTranform flag is Boolean true are processed. A missing or false flag
     * skips the entry, and a value that is not a Boolean fails the cast.
     */
    @Deprecated
    @Override
    public Result<Void> saveTranformTemplate(List<JSONObject> request) {
        for (JSONObject jsonObject : request) {
            Boolean needTranform = (Boolean) jsonObject.get("needTranform");
            if (Boolean.TRUE.equals(needTranform)) {
                CustomTemplateDTO entity = JSON.parseObject(JSON.toJSONString(jsonObject), CustomTemplateDTO.class);
                Map<String, List<String>> valueMaps = Maps.newHashMap();
                for (CustomItem customItem : entity.getConfigItems()) {
                    valueMaps.put(customItem.getName(), customItem.getValues()); // name.relation, values
                }
                ConfigurationTemplate template = configTemplateDBService.queryConfigurationTemplateById(entity.getConfigId());
                // Items without relational OIDs take the first submitted value for their own name.
                // Relational items instead set, on each related sub-item, the full list stored
                // under "itemName.relationName"; for example, item Port with relation Speed reads
                // the key "Port.Speed".
                for (ConfigItem configItem : template.getConfigItems()) {
                    ItemRelationalOids relationalOids = configItem.getRelationalOids();
                    if (relationalOids == null) {
                        configItem.setValue(valueMaps.get(configItem.getName()).get(0));
                        continue;
                    } else {
                        for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                            String key = configItem.getName() + "." + relConfigItem.getName();
                            relConfigItem.setValues(valueMaps.get(key));
                        }
                    }
                }
                // Each converted template is written back on its own, within the loop.
                configTemplateDBService.updateConfigurationTemplates(Lists.newArrayList(template));
            }
        }
        return Utils.success(null);
    }

    /**
     * Checks the batch before the per-item checks. Each template needs a non-null name, and a
     * missing id is replaced with a random UUID on the input itself. Because a distinct count can
     * never exceed the size, the >= test passes only when all names and all ids are unique; for
     * example, names [A, B, A] give 2 distinct out of 3, and the method throws common.name.repeat.
     */
    private Result<Void> checkElementRepeat(List<ConfigurationTemplate> configurationTemplates) {
        Locale locale = LocaleContextHolder.getLocale();
        List<String> configTemplateNameList = Lists.newArrayList();
        List<String> configTemplateIdList = Lists.newArrayList();
        for (ConfigurationTemplate configurationTemplate : configurationTemplates) {
            // Only null is rejected here. An empty name passes this point and is rejected later by
            // checkConfigTemplateAttrs.
            if (configurationTemplate.getConfigName() != null) {
                configTemplateNameList.add(configurationTemplate.getConfigName());
                if (configurationTemplate.getConfigId() != null) {
                    configTemplateIdList.add(configurationTemplate.getConfigId());
                } else {
                    // The generated id is written into the caller's object, so it becomes the
                    // persisted id on add. On update, a template sent without an id is then
                    // reported as missing by the existence check.
                    configurationTemplate.setConfigId(UUID.randomUUID().toString());
                    configTemplateIdList.add(configurationTemplate.getConfigId());
                }
            } else {
                log.error("Please input the config template name.--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
        }
        if (configTemplateNameList.stream().distinct().count() >= configurationTemplates.size() && configTemplateIdList.stream().distinct().count() >= configurationTemplates.size()) {
            return Utils.success(null);
        } else {
            log.error("Config template name repeats in list--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.repeat", null);
        }
    }

    /**
     * Builds a probe template with only the category set and lets the DB service match on it.
     */
    @Override
    public List<ConfigurationTemplate> queryAllByConfigCategory(String category) {
        ConfigurationTemplate query = new ConfigurationTemplate();
        query.setConfigCategory(category);
        return configTemplateDBService.queryAllByConfigCategory(query);
    }

}
