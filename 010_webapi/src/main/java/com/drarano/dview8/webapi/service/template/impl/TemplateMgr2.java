/*
 * Exports and imports device-management templates of five kinds: attribute, configuration,
 * monitor, panel and device. On export, getTemplateDTO loads templates by id and joins each one
 * with its category, its vendor and, for device templates, its device type into DTOs. A device DTO
 * also nests its configuration and monitor templates and its panel. On import, each upload method
 * reads the ids the caller says may already exist, sorts the incoming objects into add and update
 * lists, stamps times and the built-in flag on them in place, and then writes through the matching
 * service. Device upload calls the configuration, monitor and panel uploads for each device's
 * nested templates before it writes the device template itself.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.AttributeTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.ConfigTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateCategoryAllDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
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
import com.drarano.dview8.webapi.service.template.AttributeCategoryService;
import com.drarano.dview8.webapi.service.template.AttributeTemplateService;
import com.drarano.dview8.webapi.service.template.ConfigureCategoryService;
import com.drarano.dview8.webapi.service.template.ConfigureTemplateService;
import com.drarano.dview8.webapi.service.template.DeviceCategoryService;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;
import com.drarano.dview8.webapi.service.template.DeviceTypeService;
import com.drarano.dview8.webapi.service.template.MonitorCategoryService;
import com.drarano.dview8.webapi.service.template.MonitorTemplateService;
import com.drarano.dview8.webapi.service.template.PanelTemplateService;
import com.drarano.dview8.webapi.service.template.VendorTemplateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class TemplateMgr2 {
    private static final Logger log = LoggerFactory.getLogger(TemplateMgr2.class);

    /**
     * Resolves the "file.parse.error" and "common.param.empty" message keys in the request locale,
     * which gives the text for every ServiceException thrown here.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Each template kind has a pair of fields. In this class the DBService beans are only used for
     * reads: id lookups and joins. The Service beans are only used to create and update rows.
     */
    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;
    @Autowired
    private AttributeCategoryService attributeCategoryService;
    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;
    @Autowired
    private AttributeTemplateService attributeTemplateService;

    @Autowired
    private ConfigurationCategoryDBService configCategoryDBService;
    @Autowired
    private ConfigureCategoryService configCategoryService;
    @Autowired
    private ConfigurationTemplateDBService configTemplateDBService;
    @Autowired
    private ConfigureTemplateService configTemplateService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    @Autowired
    private MonitorCategoryService monitorCategoryService;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    @Autowired
    private MonitorTemplateService monitorTemplateService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;
    @Autowired
    private PanelTemplateService panelTemplateService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceCategoryService deviceCategoryService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;
    @Autowired
    private VendorTemplateService vendorTemplateService;
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;
    @Autowired
    private DeviceTypeService deviceTypeService;
    @Autowired
    private DeviceTemplateService deviceTemplateService;

    /**
     * Returns a raw List because its element type depends on the type key. Attribute,
     * configuration, monitor and device keys give joined DTOs. "panelTemplates" gives bare
     * PanelTemplate entities with no join. Any other key gives an empty list.
     */
    public List getTemplateDTO(List<String> ids, String type) {
        // Starts as an empty list, so an unknown type key returns an empty list rather than null.
        List rs = new ArrayList<>();
        switch (type) {
            case "attributeTemplates":
                rs = queryAttributeTems(ids);
                break;
            case "configTemplates":
                rs = queryConfigTems(ids);
                break;
            case "monitorTemplates":
                rs = queryMonitorTems(ids);
                break;
            case "panelTemplates":
                rs = panelTemplateDBService.queryPanelTemplateIn(ids);
                break;
            case "deviceTemplates":
                rs = queryDeviceTems(ids);
                break;
            default:
                break;
        }
        return rs;
    }

    /**
     * Makes a join in three steps. It loads the templates, loads all their categories in one batch
     * query, and then pairs each template with its category through an id map. A template whose
     * category is not found is left out. If no category is found at all, the result is empty. The
     * result follows the order of the template query.
     */
    private List<AttributeTemplateCategoryDTO> queryAttributeTems(List<String> ids) {
        List<AttributeTemplateCategoryDTO> rs = new ArrayList<>();

        List<AttributeTemplate> templates = attributeTemplateDBService.queryAttributeTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }

        // Holds one entry per template, so a category shared by several templates appears here
        // more than once.
        List<String> categoryIds = new ArrayList<>();
        for (AttributeTemplate template : templates) {
            categoryIds.add(template.getAttributeCategoryId());
        }
        List<AttributeCategory> categories = attributeCategoryDBService.queryByIds(categoryIds);
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        // Indexing the categories by id lets each template find its category with one map lookup
        // instead of scanning the category list.
        Map<String, AttributeCategory> id2Category = new HashMap<>();
        for (AttributeCategory category : categories) {
            id2Category.put(category.getId(), category);
        }

        // For example, templates T1 in category A and T2 in category B, with only A found in the
        // database, give a single DTO for T1.
        for (AttributeTemplate template : templates) {
            if (id2Category.containsKey(template.getAttributeCategoryId())) {
                AttributeTemplateCategoryDTO dto = new AttributeTemplateCategoryDTO();
                // The DTO is added before it is filled, which makes no difference because the list
                // holds the same object the setters then change.
                rs.add(dto);
                dto.setTemplate(template);
                dto.setCategory(id2Category.get(template.getAttributeCategoryId()));
            }
        }
        return rs;
    }

    /**
     * Works like the attribute join but also attaches a vendor. A missing category drops the
     * template. A missing vendor only leaves the DTO's vendor unset, and the DTO is still
     * returned.
     */
    private List<ConfigTemplateCategoryDTO> queryConfigTems(List<String> ids) {
        List<ConfigTemplateCategoryDTO> rs = new ArrayList<>();

        List<ConfigurationTemplate> templates = configTemplateDBService.queryConfigurationTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }

        // Both id lists get one entry per template, in template order, so they can hold repeated
        // ids.
        List<String> categoryIds = new ArrayList<>();
        List<String> vendorIds = new ArrayList<>();
        for (ConfigurationTemplate template : templates) {
            categoryIds.add(template.getConfigCategoryId());
            vendorIds.add(template.getVendorId());
        }
        List<ConfigurationCategory> categories = configCategoryDBService.queryConfigurationCategoryByIds(categoryIds);
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        // The vendor query runs only after at least one category was found, because an empty
        // category result returns early.
        Map<String, VendorTemplate> id2Vendor = getId2Vendor(vendorIds);
        Map<String, ConfigurationCategory> id2Category = new HashMap<>();
        for (ConfigurationCategory category : categories) {
            // Configuration categories are keyed by getConfigCategoryId, the same getter that
            // configuration templates use to refer to them.
            id2Category.put(category.getConfigCategoryId(), category);
        }

        for (ConfigurationTemplate template : templates) {
            if (id2Category.containsKey(template.getConfigCategoryId())) {
                ConfigTemplateCategoryDTO dto = new ConfigTemplateCategoryDTO();
                rs.add(dto);
                dto.setTemplate(template);
                dto.setCategory(id2Category.get(template.getConfigCategoryId()));
                // The vendor is optional here, and its absence keeps the DTO.
                if (id2Vendor.containsKey(template.getVendorId())) {
                    dto.setVendor(id2Vendor.get(template.getVendorId()));
                }
            }
        }
        return rs;
    }

    /**
     * Builds a vendor lookup keyed by getVendorTemId. The export joins and uploadConfigTemplate
     * and uploadMonitorTemplate all use it. For an empty id list it returns an empty map without
     * querying, so to an upload every vendor then looks new.
     */
    private Map<String, VendorTemplate> getId2Vendor(List<String> vendorIds) {
        Map<String, VendorTemplate> rs = new HashMap<>();
        if (Utils.isEmpty(vendorIds)) {
            return rs;
        }
        List<VendorTemplate> vendors = vendorTemplateDBService.queryVendorTemplateByIds(vendorIds);
        if (!Utils.isEmpty(vendors)) {
            for (VendorTemplate vendor : vendors) {
                rs.put(vendor.getVendorTemId(), vendor);
            }
        }
        return rs;
    }

    /**
     * Follows the same steps as queryConfigTems for monitor templates: categories are required and
     * vendors are optional. The category query takes an empty String array as its second argument.
     */
    private List<MonitorTemplateCategoryDTO> queryMonitorTems(List<String> ids) {
        List<MonitorTemplateCategoryDTO> rs = new ArrayList<>();

        List<MonitorTemplate> templates = monitorTemplateDBService.queryMonitorTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }

        List<String> categoryIds = new ArrayList<>();
        List<String> vendorIds = new ArrayList<>();
        for (MonitorTemplate template : templates) {
            categoryIds.add(template.getMonitorCategoryId());
            vendorIds.add(template.getVendorId());
        }
        List<MonitorCategory> categories = monitorCategoryDBService
                .queryMonitorCategorysByIds(categoryIds, new String[]{});
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        Map<String, VendorTemplate> id2Vendor = getId2Vendor(vendorIds);
        Map<String, MonitorCategory> id2Category = new HashMap<>();
        for (MonitorCategory category : categories) {
            id2Category.put(category.getMonitorCategoryId(), category);
        }

        for (MonitorTemplate template : templates) {
            if (id2Category.containsKey(template.getMonitorCategoryId())) {
                MonitorTemplateCategoryDTO dto = new MonitorTemplateCategoryDTO();
                rs.add(dto);
                dto.setTemplate(template);
                dto.setCategory(id2Category.get(template.getMonitorCategoryId()));
                if (id2Vendor.containsKey(template.getVendorId())) {
                    dto.setVendor(id2Vendor.get(template.getVendorId()));
                }
            }
        }
        return rs;
    }

    /**
     * Builds the fullest export DTO. Each device template is wrapped with its category, device
     * type and vendor. Its own fields and nested templates come from
     * queryDeviceTemplateCategoryDTO, which queries configuration, monitor and panel templates
     * again for each device template. A device template whose category is missing is left out.
     * Type and vendor are optional.
     */
    private List<DeviceTemplateCategoryAllDTO> queryDeviceTems(List<String> ids) {
        List<DeviceTemplateCategoryAllDTO> rs = new ArrayList<>();

        List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }

        List<String> categoryIds = new ArrayList<>();
        List<String> vendorIds = new ArrayList<>();
        // The type ids are gathered in the same pass as the category and vendor ids, so all three
        // lookups are batch queries.
        List<String> typeIds = new ArrayList<>();
        for (DeviceTemplate template : templates) {
            categoryIds.add(template.getDeviceCategoryId());
            vendorIds.add(template.getVendorId());
            typeIds.add(template.getDeviceTypeId());
        }
        List<DeviceCategory> categories = deviceCategoryDBService.queryByIds(categoryIds);
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        Map<String, VendorTemplate> id2Vendor = getId2Vendor(vendorIds);
        Map<String, DeviceType> id2Type = getId2Type(typeIds);
        Map<String, DeviceCategory> id2Category = new HashMap<>();
        for (DeviceCategory category : categories) {
            id2Category.put(category.getDeviceCategoryId(), category);
        }

        for (DeviceTemplate template : templates) {
            if (id2Category.containsKey(template.getDeviceCategoryId())) {
                DeviceTemplateCategoryAllDTO dto = new DeviceTemplateCategoryAllDTO();
                // This runs a per-template sub-query, so N device templates lead to N sets of
                // nested configuration, monitor and panel queries.
                DeviceTemplateCategoryDTO deviceTemplateCategoryDTO = queryDeviceTemplateCategoryDTO(template);
                // A DTO is only added to the result inside this branch, so only device templates
                // whose nested DTO was built appear in the output.
                if (null != deviceTemplateCategoryDTO) {
                    dto.setTemplate(deviceTemplateCategoryDTO);
                    dto.setCategory(id2Category.get(template.getDeviceCategoryId()));
                    // The device type and vendor are filled only when found. A device template
                    // whose type or vendor is missing is still exported with those fields unset.
                    if (id2Type.containsKey(template.getDeviceTypeId())) {
                        dto.setDeviceType(id2Type.get(template.getDeviceTypeId()));
                    }
                    if (id2Vendor.containsKey(template.getVendorId())) {
                        dto.setVendor(id2Vendor.get(template.getVendorId()));
                    }
                    rs.add(dto);
                }
            }
        }
        return rs;
    }

    /**
     * Builds a device-type lookup keyed by DeviceType.getId. queryDeviceTems uses it to join, and
     * uploadDeviceTemplate uses it to decide between adding and updating a type. For an empty id
     * list it returns an empty map without querying.
     */
    private Map<String, DeviceType> getId2Type(List<String> typeIds) {
        Map<String, DeviceType> rs = new HashMap<>();
        if (Utils.isEmpty(typeIds)) {
            return rs;
        }
        List<DeviceType> types = deviceTypeDBService.selectByIds(typeIds);
        if (!Utils.isEmpty(types)) {
            for (DeviceType type : types) {
                rs.put(type.getId(), type);
            }
        }
        return rs;
    }

    /**
     * Copies the device template's fields onto a DTO field by field. It then attaches the joined
     * configuration and monitor DTOs for the template's own id lists and the panel found by its
     * panel id. buildeDeviceTemplate does the reverse copy, so a field added to one of them needs
     * adding to the other.
     */
    private DeviceTemplateCategoryDTO queryDeviceTemplateCategoryDTO(DeviceTemplate ele) {
        DeviceTemplateCategoryDTO dto = new DeviceTemplateCategoryDTO();
        dto.setVendorId(ele.getVendorId());
        dto.setVendorName(ele.getVendorName());
        dto.setDeviceCategoryId(ele.getDeviceCategoryId());
        dto.setDeviceCategory(ele.getDeviceCategory());
        dto.setDeviceTypeId(ele.getDeviceTypeId());
        dto.setDeviceTemId(ele.getDeviceTemId());
        dto.setDeviceOid(ele.getDeviceOid());
        dto.setModelName(ele.getModelName());
        dto.setHardwareVersion(ele.getHardwareVersion());
        dto.setUpdateTime(ele.getUpdateTime());
        dto.setPanelTemplateId(ele.getPanelTemplateId());
        dto.setMonitorTemplateIds(ele.getMonitorTemplateIds());
        dto.setConfigTemplateIds(ele.getConfigTemplateIds());
        dto.setAttributeTemplateIds(ele.getAttributeTemplateIds());
        dto.setCreateTime(ele.getCreateTime());
        dto.setIsBuiltIn(ele.getIsBuiltIn());
        // When Utils.isEmpty reports the extended infos empty, a new empty ArrayList is stored, so
        // the DTO gets a list of its own rather than the entity's value.
        dto.setExtendedInfos(Utils.isEmpty(ele.getExtendedInfos()) ? new ArrayList<>() : ele.getExtendedInfos());

        // These joins follow the same rules as the top-level export, so a nested template whose
        // category is missing is left out of the nested list. Its id still stays in the copied id
        // list.
        List<ConfigTemplateCategoryDTO> configs = queryConfigTems(ele.getConfigTemplateIds());
        List<MonitorTemplateCategoryDTO> monitors = queryMonitorTems(ele.getMonitorTemplateIds());
        PanelTemplate panel = panelTemplateDBService.queryPanelTemplateById(ele.getPanelTemplateId());
        // Clears the vendor on every nested configuration and monitor DTO, so in a device export
        // the vendor appears only at device level. On import, uploadConfigTemplate and
        // uploadMonitorTemplate skip the vendor step when a DTO carries none.
        removeVendors(configs, monitors);
        dto.setConfigTemplates(configs);
        dto.setMonitorTemplates(monitors);
        dto.setPanelTemplate(panel);
        return dto;
    }

    /**
     * Changes the DTOs in place by setting each vendor to null. An empty list on either side is
     * skipped.
     */
    private void removeVendors(List<ConfigTemplateCategoryDTO> configs, List<MonitorTemplateCategoryDTO> monitors) {
        if (!Utils.isEmpty(configs)) {
            for (ConfigTemplateCategoryDTO config : configs) {
                config.setVendor(null);
            }
        }
        if (!Utils.isEmpty(monitors)) {
            for (MonitorTemplateCategoryDTO monitor : monitors) {
                monitor.setVendor(null);
            }
        }
    }

    /**
     * Imports attribute templates with their categories. The caller's templateIds and categoryIds,
     * not the DTOs, decide what counts as existing: an id left out of those lists is treated as
     * new and goes to create. Every DTO is checked and sorted before any write, so a DTO without a
     * category id or template id aborts the upload before anything is saved here. Returns the
     * template ids in input order.
     */
    public List<String> uploadAttributeTemplate(List<AttributeTemplateCategoryDTO> list, List<String> templateIds,
                                                List<String> categoryIds) throws Exception {
        // The locale is read once and reused for every error message this call may raise.
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(list)) {
            log.debug("Empty AttributeDtos.");
            // An empty upload is reported as a file parse error, the same error as a malformed
            // element.
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        log.info("**Start to upload AttributeTemplate.");
        List<String> rs = new ArrayList<>();

        // 查询传入的模版和种类库中是否存在
        Map<String, AttributeCategory> id2CategoryDB = getId2AttributeCategory(categoryIds);
        // The lookup maps hold only ids that are both listed by the caller and present in the
        // database.
        Map<String, AttributeTemplate> id2TemplateDB = getId2AttributeTemplate(templateIds);

        // 库中无 模版和种类ID 时做新增
        // 库中有 模版和种类ID 时做修改
        List<AttributeCategory> categoriesAdd = new ArrayList<>();
        // The rows go into four separate lists so that all categories are written before any
        // template.
        List<AttributeCategory> categoriesUpdate = new ArrayList<>();
        List<AttributeTemplate> templatesAdd = new ArrayList<>();
        List<AttributeTemplate> templatesUpdate = new ArrayList<>();
        String categoryId = null;
        String templateId = null;

        // One timestamp is used for every row in this upload, so created and updated times match
        // across the batch.
        Date current = new Date();
        // A category shared by several DTOs is put into the add or update list once for each DTO
        // that carries it.
        for (AttributeTemplateCategoryDTO dto : list) {
            AttributeCategory category = dto.getCategory();
            AttributeTemplate template = dto.getTemplate();
            // Both the category and the template need a non-empty id, because the add-or-update
            // decision and the returned id list depend on them.
            if (null == category || Utils.isEmpty(category.getId())
                    || null == template || Utils.isEmpty(template.getId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }
            // The ids are taken only after the null checks above, so these getter calls cannot run
            // on a null category or template.
            categoryId = category.getId();
            templateId = template.getId();

            // A new category gets a creation time. An existing one keeps whatever creation time
            // the incoming object carries. Both get the shared update time below.
            if (id2CategoryDB.containsKey(categoryId)) {
                categoriesUpdate.add(category);
            } else {
                category.setCreateTime(current);
                categoriesAdd.add(category);
            }
            category.setUpdateTime(current);

            // Templates follow the same rule: if the id is in the caller's list and in the
            // database, the template is modified; otherwise it is created with createTime set to
            // now.
            if (id2TemplateDB.containsKey(templateId)) {
                templatesUpdate.add(template);
            } else {
                template.setCreateTime(current);
                templatesAdd.add(template);
            }
            template.setUpdateTime(current);
            // The id is recorded whether the template was added or updated, so the result has one
            // id per input DTO.
            rs.add(template.getId());
        }

        // 保存传入的数据
        for (AttributeCategory category : categoriesAdd) {
            // Writes one row per call: categories first, then templates, each with adds before
            // updates. A failure part way through leaves the earlier calls done.
            attributeCategoryService.create(category);
        }
        for (AttributeCategory category : categoriesUpdate) {
            attributeCategoryService.modifyById(category.getId(), category);
        }
        for (AttributeTemplate template : templatesAdd) {
            attributeTemplateService.create(template);
        }
        for (AttributeTemplate template : templatesUpdate) {
            attributeTemplateService.modifyById(template.getId(), template);
        }

        // Reached only after every create and modify call above has returned without throwing.
        log.info("**AttributeTemplate uploaded.");
        return rs;
    }

    /**
     * Builds an attribute-category lookup keyed by getId. It returns an empty map without querying
     * when the id list is empty, and also when nothing is found.
     */
    private Map<String, AttributeCategory> getId2AttributeCategory(List<String> ids) {
        Map<String, AttributeCategory> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<AttributeCategory> categories = attributeCategoryDBService.queryByIds(ids);
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        for (AttributeCategory category : categories) {
            rs.put(category.getId(), category);
        }
        return rs;
    }

    /**
     * Builds an attribute-template lookup keyed by getId. Like the category lookup, it skips the
     * query for an empty id list.
     */
    private Map<String, AttributeTemplate> getId2AttributeTemplate(List<String> ids) {
        Map<String, AttributeTemplate> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<AttributeTemplate> templates = attributeTemplateDBService.queryAttributeTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }
        for (AttributeTemplate template : templates) {
            rs.put(template.getId(), template);
        }
        return rs;
    }

    /**
     * Imports configuration templates together with their categories and optional vendors.
     * Vendors, categories and templates are all marked built-in. A category that already exists
     * and is built-in in the database is not rewritten. Writes happen after the whole list is
     * checked, in batches: vendors, then categories, then templates, each with adds before
     * updates.
     */
    public List<String> uploadConfigTemplate(List<ConfigTemplateCategoryDTO> list, List<String> templateIds,
                                             List<String> categoryIds, List<String> vendorIds) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // Like the attribute upload, an empty list is rejected with file.parse.error before any
        // lookup runs.
        if (Utils.isEmpty(list)) {
            log.error("Empty ConfigDtos.");
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        log.info("**Start to upload ConfigTemplate.");
        List<String> rs = new ArrayList<>();

        // 查询传入的 厂商、种类库、模版 是否存在
        Map<String, VendorTemplate> id2VendorDB = getId2Vendor(vendorIds);
        Map<String, ConfigurationCategory> id2CategoryDB = getId2ConfigCategory(categoryIds);
        // Configuration templates are keyed by getConfigId, which is also the id collected into
        // the returned list.
        Map<String, ConfigurationTemplate> id2TemplateDB = getId2ConfigTemplate(templateIds);

        // 厂商ID存在时做更新，否则做新增
        // 库中种类库内置为True 时不做更新
        // 无 模版ID时 做新增; 有 模版ID时  做修改
        List<VendorTemplate> vendorsAdd = new ArrayList<>();
        // Separate add and update lists are kept for vendors, categories and templates, so each
        // group can be written with one batch call.
        List<VendorTemplate> vendorsUpdate = new ArrayList<>();
        List<ConfigurationCategory> categoriesAdd = new ArrayList<>();
        List<ConfigurationCategory> categoriesUpdate = new ArrayList<>();
        List<ConfigurationTemplate> templatesAdd = new ArrayList<>();
        List<ConfigurationTemplate> templatesUpdate = new ArrayList<>();
        String categoryId = null;
        String templateId = null;
        String vendorId = null;

        Date current = new Date();
        // Each DTO is checked and sorted here. Nothing is written until the loop has finished.
        for (ConfigTemplateCategoryDTO dto : list) {
            ConfigurationCategory category = dto.getCategory();
            ConfigurationTemplate template = dto.getTemplate();
            // A category id and a configuration id are both required. The vendor is not checked,
            // because it may be absent.
            if (null == category || Utils.isEmpty(category.getConfigCategoryId())
                    || null == template || Utils.isEmpty(template.getConfigId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }

            // The vendor is optional in this upload. Nested DTOs from a device export carry none,
            // and for them the vendor step is skipped.
            VendorTemplate vendor = dto.getVendor();
            categoryId = category.getConfigCategoryId();
            templateId = template.getConfigId();

            // 处理厂商
            if (null != vendor) {
                // A vendor counts as existing only when its id is both in the caller's vendorIds
                // and in the database.
                vendorId = vendor.getVendorTemId();
                if (id2VendorDB.containsKey(vendorId)) {
                    vendorsUpdate.add(vendor);
                } else {
                    vendor.setCreateTime(current);
                    vendorsAdd.add(vendor);
                }
                // Every imported vendor is stored as built-in, whether it is added or updated.
                vendor.setIsBuiltIn(true);
                vendor.setUpdateTime(current);
            }

            // 库中不存在时做新增；存在且不是内置的就做更新
            if (id2CategoryDB.containsKey(categoryId)) {
                // For example, if the stored category has isBuiltIn true, the incoming category
                // goes to neither list and is not written. If the flag is null or false, the
                // stored category is overwritten.
                ConfigurationCategory categoryDB = id2CategoryDB.get(categoryId);
                if (null == categoryDB.getIsBuiltIn() || !categoryDB.getIsBuiltIn()) {
                    categoriesUpdate.add(category);
                }
            } else {
                category.setCreateTime(current);
                categoriesAdd.add(category);
            }
            // These flags are set even on a category that was skipped above. They change only the
            // incoming object, which is then not saved.
            category.setIsBuiltIn(true);
            category.setUpdateTime(current);

            // 处理模版
            if (id2TemplateDB.containsKey(templateId)) {
                // Configuration templates have no built-in guard: an existing one is always
                // overwritten.
                templatesUpdate.add(template);
            } else {
                template.setCreateTime(current);
                templatesAdd.add(template);
            }
            // Every imported configuration template is marked built-in and gets the shared update
            // time.
            template.setIsBuiltIn(true);
            template.setUpdateTime(current);
            rs.add(template.getConfigId());
        }

        // 保存相关数据
        if (!Utils.isEmpty(vendorsAdd)) {
            // Each batch is skipped when its list is empty. Vendors go first, then categories,
            // then templates, so a template is written after the vendor and category it names.
            vendorTemplateService.addVendors(vendorsAdd);
        }
        if (!Utils.isEmpty(vendorsUpdate)) {
            vendorTemplateService.updateVendors(vendorsUpdate);
        }
        if (!Utils.isEmpty(categoriesAdd)) {
            configCategoryService.addConfigCategories(categoriesAdd);
        }
        if (!Utils.isEmpty(categoriesUpdate)) {
            configCategoryService.updateConfigCategories(categoriesUpdate);
        }
        if (!Utils.isEmpty(templatesAdd)) {
            configTemplateService.addConfigurationTemplates(templatesAdd);
        }
        if (!Utils.isEmpty(templatesUpdate)) {
            configTemplateService.updateConfigurationTemplates(templatesUpdate);
        }

        log.info("**ConfigTemplate uploaded.");
        return rs;
    }

    /**
     * Builds a configuration-category lookup keyed by getConfigCategoryId. It returns an empty map
     * without querying when the id list is empty.
     */
    private Map<String, ConfigurationCategory> getId2ConfigCategory(List<String> ids) {
        Map<String, ConfigurationCategory> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<ConfigurationCategory> categories = configCategoryDBService.queryConfigurationCategoryByIds(ids);
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        for (ConfigurationCategory category : categories) {
            rs.put(category.getConfigCategoryId(), category);
        }
        return rs;
    }

    /**
     * Builds a configuration-template lookup keyed by getConfigId, the same id
     * uploadConfigTemplate checks with containsKey.
     */
    private Map<String, ConfigurationTemplate> getId2ConfigTemplate(List<String> ids) {
        Map<String, ConfigurationTemplate> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<ConfigurationTemplate> templates = configTemplateDBService.queryConfigurationTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }
        for (ConfigurationTemplate template : templates) {
            rs.put(template.getConfigId(), template);
        }
        return rs;
    }

    /**
     * Imports monitor templates with their categories and optional vendors. It uses the same
     * add-or-update and built-in rules as uploadConfigTemplate and also requires a category
     * protocol. Templates are turned into MonitorTemplateDTO objects through the assembler before
     * saving, because the monitor template service takes DTOs.
     */
    public List<String> uploadMonitorTemplate(List<MonitorTemplateCategoryDTO> list, List<String> templateIds,
                                              List<String> categoryIds, List<String> vendorIds) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(list)) {
            log.error("Empty MonitorDtos.");
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        log.info("**Start to upload MonitorTemplate.");
        List<String> rs = new ArrayList<>();

        // 查询传入的 厂商、种类库、模版 是否存在
        Map<String, VendorTemplate> id2VendorDB = getId2Vendor(vendorIds);
        Map<String, MonitorCategory> id2CategoryDB = getId2MonitorCategory(categoryIds);
        Map<String, MonitorTemplate> id2TemplateDB = getId2MonitorTemplate(templateIds);

        // 厂商ID存在时做更新，否则做新增
        // 库中种类库内置为True 时不做更新
        // 无 模版ID时 做新增; 有 模版ID时  做修改
        List<VendorTemplate> vendorsAdd = new ArrayList<>();
        List<VendorTemplate> vendorsUpdate = new ArrayList<>();
        List<MonitorCategory> categoriesAdd = new ArrayList<>();
        List<MonitorCategory> categoriesUpdate = new ArrayList<>();
        List<MonitorTemplateDTO> templatesAdd = new ArrayList<>();
        List<MonitorTemplateDTO> templatesUpdate = new ArrayList<>();
        String vendorId = null;
        String categoryId = null;
        String templateId = null;

        Date current = new Date();
        for (MonitorTemplateCategoryDTO dto : list) {
            MonitorCategory category = dto.getCategory();
            MonitorTemplate template = dto.getTemplate();
            // Checks the category and template ids in the same way as the configuration upload.
            if (null == category || Utils.isEmpty(category.getMonitorCategoryId()) || null == template
                    || Utils.isEmpty(template.getMonitorTemId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }

            // A category without a protocol is rejected with common.param.empty instead of
            // file.parse.error. It aborts before any write.
            if (Utils.isEmpty(category.getProtocol()) || Utils.isEmpty(category.getProtocol())) {
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null);
            }

            VendorTemplate vendor = dto.getVendor();
            categoryId = category.getMonitorCategoryId();
            templateId = template.getMonitorTemId();

            // 处理厂商
            if (null != vendor) {
                // The vendor is handled as in the configuration upload: it is updated when the
                // caller listed its id and the database has it, otherwise it is added, and in both
                // cases it is marked built-in.
                vendorId = vendor.getVendorTemId();
                if (id2VendorDB.containsKey(vendorId)) {
                    vendorsUpdate.add(vendor);
                } else {
                    vendor.setCreateTime(current);
                    vendorsAdd.add(vendor);
                }
                vendor.setIsBuiltIn(true);
                vendor.setUpdateTime(current);
            }

            // 库中不存在时做新增；存在且不是内置的就做更新
            if (id2CategoryDB.containsKey(categoryId)) {
                // A stored built-in monitor category is left as it is. For a null or false flag
                // the incoming category overwrites the stored one.
                MonitorCategory categoryDB = id2CategoryDB.get(categoryId);
                if (null == categoryDB.getIsBuiltIn() || !categoryDB.getIsBuiltIn()) {
                    categoriesUpdate.add(category);
                }
            } else {
                category.setCreateTime(current);
                categoriesAdd.add(category);
            }
            category.setIsBuiltIn(true);
            category.setUpdateTime(current);

            // 处理模版
            template.setIsBuiltIn(true);
            // The flags are set on the entity before it goes to the assembler, so the DTO is built
            // from the stamped entity.
            template.setUpdateTime(current);
            if (id2TemplateDB.containsKey(templateId)) {
                // Existing templates are assembled without a new creation time. New ones get
                // createTime set before their own toDto call below.
                MonitorTemplateDTO templateDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(template);
                templatesUpdate.add(templateDTO);
            } else {
                template.setCreateTime(current);
                MonitorTemplateDTO templateDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(template);
                templatesAdd.add(templateDTO);
            }
            // Returns the monitor template ids in input order, one per DTO.
            rs.add(template.getMonitorTemId());
        }

        // 保存相关数据
        if (!Utils.isEmpty(vendorsAdd)) {
            // Saves in the same order as the configuration upload: vendors, then categories, then
            // templates. Each batch is skipped when empty.
            vendorTemplateService.addVendors(vendorsAdd);
        }
        if (!Utils.isEmpty(vendorsUpdate)) {
            vendorTemplateService.updateVendors(vendorsUpdate);
        }
        if (!Utils.isEmpty(categoriesAdd)) {
            monitorCategoryService.addMonitorCategorys(categoriesAdd);
        }
        if (!Utils.isEmpty(categoriesUpdate)) {
            monitorCategoryService.updateMonitorCategorys(categoriesUpdate);
        }
        if (!Utils.isEmpty(templatesAdd)) {
            monitorTemplateService.addMonitorTemplates(templatesAdd);
        }
        if (!Utils.isEmpty(templatesUpdate)) {
            monitorTemplateService.updateMonitorTemplates(templatesUpdate);
        }

        log.info("**MonitorTemplate uploaded.");
        return rs;
    }

    /**
     * Builds a monitor-category lookup keyed by getMonitorCategoryId, passing the same empty
     * String array as the export join.
     */
    private Map<String, MonitorCategory> getId2MonitorCategory(List<String> ids) {
        Map<String, MonitorCategory> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<MonitorCategory> categories = monitorCategoryDBService.queryMonitorCategorysByIds(ids,
                new String[]{});
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        for (MonitorCategory category : categories) {
            rs.put(category.getMonitorCategoryId(), category);
        }
        return rs;
    }

    /**
     * Builds a monitor-template lookup keyed by getMonitorTemId. It returns an empty map without
     * querying when the id list is empty.
     */
    private Map<String, MonitorTemplate> getId2MonitorTemplate(List<String> ids) {
        Map<String, MonitorTemplate> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<MonitorTemplate> templates = monitorTemplateDBService.queryMonitorTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }
        for (MonitorTemplate template : templates) {
            rs.put(template.getMonitorTemId(), template);
        }
        return rs;
    }

    /**
     * Imports panel templates. There are no categories here and no check on each element. The only
     * precondition is a non-empty list. Existence is decided by the caller's templateIds, matched
     * on getPanelId, and every panel is stored as built-in.
     */
    public List<String> uploadPanelTemplate(List<PanelTemplate> list, List<String> templateIds) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(list)) {
            log.error("Empty PanelTemplates.");
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        log.info("**Start to upload PanelTemplate.");
        List<String> rs = new ArrayList<>();

        // 查询传入的模版是否存在
        Map<String, PanelTemplate> id2TemplateDB = getId2PanelTemplate(templateIds);

        // 无 模版ID  时做新增; 有 模版ID   时做修改
        List<PanelTemplate> templatesAdd = new ArrayList<>();
        List<PanelTemplate> templatesUpdate = new ArrayList<>();

        Date current = new Date();
        String templateId = null;
        // Panels are not checked for a non-empty id, unlike the other uploads, so each element
        // goes straight to the add-or-update decision.
        for (PanelTemplate template : list) {
            templateId = template.getPanelId();
            if (id2TemplateDB.containsKey(templateId)) {
                templatesUpdate.add(template);
            } else {
                template.setCreateTime(current);
                templatesAdd.add(template);
            }

            // Both new and updated panels are marked built-in and get the shared update time.
            template.setIsBuiltIn(true);
            template.setUpdateTime(current);
            rs.add(template.getPanelId());
        }

        // New panels are written in one batch before updated panels.
        if (!Utils.isEmpty(templatesAdd)) {
            panelTemplateService.addPanelTemplates(templatesAdd);
        }
        if (!Utils.isEmpty(templatesUpdate)) {
            panelTemplateService.updatePanelTemplates(templatesUpdate);
        }

        log.info("**PanelTemplate uploaded.");
        return rs;
    }

    private Map<String, PanelTemplate> getId2PanelTemplate(List<String> ids) {
        Map<String, PanelTemplate> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<PanelTemplate> templates = panelTemplateDBService.queryPanelTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }
        for (PanelTemplate template : templates) {
            rs.put(template.getPanelId(), template);
        }
        return rs;
    }

    /**
     * Imports device templates. Each DTO must carry a vendor, category, device type and template
     * whose ids agree with one another. Unlike the other uploads, writes happen during the loop.
     * Each vendor is saved at once, and buildeDeviceTemplate uploads the nested configuration,
     * monitor and panel templates. A DTO that fails later therefore comes after earlier DTOs'
     * vendors and nested templates were already written. Categories, types and device templates
     * are written in batches after the loop.
     */
    public List<String> uploadDeviceTemplate(List<DeviceTemplateCategoryAllDTO> list, List<String> templateIds,
                                             List<String> categoryIds, List<String> vendorIds, List<String> deviceTypeIds) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(list)) {
            log.error("Empty deviceTemplateCategoryAllDTOs.");
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        List<String> rs = new ArrayList<>();
        log.info("**Start to upload DeviceTemplate.");

        // 查询传入的 种类库、设备类型、模版 是否存在
        Map<String, DeviceCategory> id2CategoryDB = getId2DeviceCategory(categoryIds);
        // Device types use the same lookup helper as the export join. The vendor is looked up per
        // DTO inside the loop instead.
        Map<String, DeviceType> id2TypeDB = getId2Type(deviceTypeIds);
        Map<String, DeviceTemplate> id2TemplateDB = getId2DeviceTemplate(templateIds);

        // 厂商ID存在时做更新，否则做新增
        // 无 种类库ID与设备类型ID时 做新增;  有时做更新
        // 无 模版ID时 做新增;  有时  做修改
        List<VendorTemplate> vendorsAdd = new ArrayList<>();
        // The vendor lists serve as one-element buffers for the per-DTO saves. The other lists
        // collect rows for the batch writes after the loop.
        List<VendorTemplate> vendorsUpdate = new ArrayList<>();
        List<DeviceCategory> categoriesAdd = new ArrayList<>();
        List<DeviceCategory> categoriesUpdate = new ArrayList<>();
        List<DeviceType> typesAdd = new ArrayList<>();
        List<DeviceType> typesUpdate = new ArrayList<>();
        List<DeviceTemplate> templatesAdd = new ArrayList<>();
        List<DeviceTemplate> templatesUpdate = new ArrayList<>();
        String vendorId = null;
        String categoryId = null;
        String typeId = null;
        String templateId = null;

        // One timestamp stamps every vendor, category, type and template written by this call.
        Date current = new Date();
        for (DeviceTemplateCategoryAllDTO dto : list) {
            VendorTemplate vendor = dto.getVendor();
            DeviceCategory category = dto.getCategory();
            DeviceType type = dto.getDeviceType();
            DeviceTemplateCategoryDTO templateDto = dto.getTemplate();
            // All four parts are required here, vendor included, unlike the configuration and
            // monitor uploads.
            if (null == vendor || Utils.isEmpty(vendor.getVendorTemId())
                    || null == category || Utils.isEmpty(category.getDeviceCategoryId())
                    || null == type || Utils.isEmpty(type.getId())
                    || null == templateDto || Utils.isEmpty(templateDto.getDeviceTemId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }

            // The template must name the same vendor, category and type it ships with. For
            // example, a vendor "v1" with a template whose vendorId is "v2" is rejected. A null id
            // on the template side also fails, because equals with null returns false.
            if (!vendor.getVendorTemId().equals(templateDto.getVendorId())
                    || !category.getDeviceCategoryId().equals(templateDto.getDeviceCategoryId())
                    || !type.getId().equals(templateDto.getDeviceTypeId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }

            vendorId = vendor.getVendorTemId();
            categoryId = category.getDeviceCategoryId();
            typeId = type.getId();
            templateId = templateDto.getDeviceTemId();

            // 处理厂商，逐条立即保存
            vendor.setIsBuiltIn(true);
            // The vendor is stamped before the save below so the stored row carries the built-in
            // flag and update time.
            vendor.setUpdateTime(current);
            // Existence is read straight from the database for each DTO. Once an earlier DTO's
            // vendor has been stored, a later DTO with the same vendor id finds it and updates it
            // instead of adding it again.
            VendorTemplate vendorDB = vendorTemplateDBService.queryVendorTemplateById(vendorId);
            if (null != vendorDB) {
                // The buffer is cleared so the batch call carries only this DTO's vendor, not
                // vendors already saved for earlier DTOs.
                vendorsUpdate.clear();
                vendorsUpdate.add(vendor);
                vendorTemplateService.updateVendors(vendorsUpdate);
            } else {
                vendor.setCreateTime(current);
                vendorsAdd.clear();
                vendorsAdd.add(vendor);
                vendorTemplateService.addVendors(vendorsAdd);
            }

            // 种类库ID存在时做更新，否则做新增
            if (id2CategoryDB.containsKey(categoryId)) {
                // Unlike the configuration and monitor uploads, an existing device category is
                // updated even when it is built-in.
                categoriesUpdate.add(category);
            } else {
                category.setCreateTime(current);
                categoriesAdd.add(category);
            }
            category.setIsBuiltIn(true);
            category.setUpdateTime(current);

            // 设备类型ID存在时做更新，否则做新增
            if (id2TypeDB.containsKey(typeId)) {
                // Device types follow the caller's deviceTypeIds in the same way: known ids are
                // updated, the others added with a creation time.
                typesUpdate.add(type);
            } else {
                type.setCreateTime(current);
                typesAdd.add(type);
            }
            type.setIsBuiltIn(true);
            type.setUpdateTime(current);

            // 模版ID存在时做更新，否则做新增
            templateDto.setIsBuiltIn(true);
            // The DTO is stamped before buildeDeviceTemplate copies its fields, so the built
            // entity carries the flag and times.
            templateDto.setUpdateTime(current);
            if (id2TemplateDB.containsKey(templateId)) {
                // Building the entity also uploads this template's nested configuration, monitor
                // and panel templates, before the device template itself is saved after the loop.
                DeviceTemplate template = buildeDeviceTemplate(templateDto);
                templatesUpdate.add(template);
            } else {
                templateDto.setCreateTime(current);
                DeviceTemplate template = buildeDeviceTemplate(templateDto);
                templatesAdd.add(template);
            }
            // Returns the device template ids in input order, one per DTO.
            rs.add(templateDto.getDeviceTemId());
        }

        // 保存相关数据
        if (!Utils.isEmpty(categoriesAdd)) {
            // The batch writes after the loop go in this order: categories, then types, then
            // templates. Each is skipped when empty.
            deviceCategoryService.addDeviceCategorys(categoriesAdd);
        }
        if (!Utils.isEmpty(categoriesUpdate)) {
            deviceCategoryService.updateDeviceCategorys(categoriesUpdate);
        }
        if (!Utils.isEmpty(typesAdd)) {
            deviceTypeService.adds(typesAdd);
        }
        if (!Utils.isEmpty(typesUpdate)) {
            // Device types are updated one at a time through modifyById. New types go in one batch
            // through adds.
            for (DeviceType type : typesUpdate) {
                deviceTypeService.modifyById(type);
            }
        }
        if (!Utils.isEmpty(templatesAdd)) {
            deviceTemplateService.addDeviceTemplates(templatesAdd);
        }
        if (!Utils.isEmpty(templatesUpdate)) {
            deviceTemplateService.updateDeviceTemplates(templatesUpdate);
        }

        log.info("**DeviceTemplate uploaded.");
        return rs;
    }

    /**
     * Builds a device-category lookup keyed by getDeviceCategoryId. It returns an empty map
     * without querying when the id list is empty.
     */
    private Map<String, DeviceCategory> getId2DeviceCategory(List<String> ids) {
        Map<String, DeviceCategory> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<DeviceCategory> categories = deviceCategoryDBService.queryByIds(ids);
        if (Utils.isEmpty(categories)) {
            return rs;
        }
        for (DeviceCategory category : categories) {
            rs.put(category.getDeviceCategoryId(), category);
        }
        return rs;
    }

    /**
     * Builds a device-template lookup keyed by getDeviceTemId, the id that uploadDeviceTemplate
     * checks.
     */
    private Map<String, DeviceTemplate> getId2DeviceTemplate(List<String> ids) {
        Map<String, DeviceTemplate> rs = new HashMap<>();
        if (Utils.isEmpty(ids)) {
            return rs;
        }
        List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(ids);
        if (Utils.isEmpty(templates)) {
            return rs;
        }
        for (DeviceTemplate template : templates) {
            rs.put(template.getDeviceTemId(), template);
        }
        return rs;
    }

    /**
     * Uploads the nested templates first, then copies the DTO's own fields onto a new entity. The
     * copy mirrors queryDeviceTemplateCategoryDTO. Only the nested ids reach the entity. The
     * nested template objects themselves are saved through their own uploads. If any nested check
     * throws, no entity is built.
     */
    private DeviceTemplate buildeDeviceTemplate(DeviceTemplateCategoryDTO input) throws Exception {
        // Each handel call checks that an id list and its nested DTOs agree before uploading them.
        // A mismatch throws file.parse.error.
        handelConfigDtos(input.getConfigTemplateIds(), input.getConfigTemplates());
        handelMonitorDtos(input.getMonitorTemplateIds(), input.getMonitorTemplates());
        handelPanel(input.getPanelTemplateId(), input.getPanelTemplate());

        DeviceTemplate rs = new DeviceTemplate();
        rs.setVendorId(input.getVendorId());
        rs.setVendorName(input.getVendorName());
        rs.setDeviceCategoryId(input.getDeviceCategoryId());
        rs.setDeviceCategory(input.getDeviceCategory());
        rs.setDeviceTypeId(input.getDeviceTypeId());
        rs.setDeviceTemId(input.getDeviceTemId());
        rs.setDeviceOid(input.getDeviceOid());
        rs.setModelName(input.getModelName());
        rs.setHardwareVersion(input.getHardwareVersion());
        rs.setUpdateTime(input.getUpdateTime());
        rs.setPanelTemplateId(input.getPanelTemplateId());
        rs.setMonitorTemplateIds(input.getMonitorTemplateIds());
        rs.setConfigTemplateIds(input.getConfigTemplateIds());
        rs.setAttributeTemplateIds(input.getAttributeTemplateIds());
        rs.setCreateTime(input.getCreateTime());
        rs.setIsBuiltIn(input.getIsBuiltIn());
        // Stores a new empty list when Utils.isEmpty reports the extended infos empty, the same
        // rule as on export.
        rs.setExtendedInfos(Utils.isEmpty(input.getExtendedInfos()) ? new ArrayList<>() : input.getExtendedInfos());
        return rs;
    }

    /**
     * Checks an attribute id list against its DTOs and then uploads the DTOs. Both empty means
     * there is nothing to do. One empty or different sizes is an error, every DTO needs both ids,
     * and the DTO ids must match the list ignoring order.
     */
    private void handelAttributeDtos(List<String> templateIds, List<AttributeTemplateCategoryDTO> dtos)
            throws Exception {
        if (Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) {
            log.debug("Empty AttributeDtos.");
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();
        // For example, ids [a, b] with a single DTO fail the size check. Ids with no DTOs, or DTOs
        // with no ids, fail as well.
        if ((!Utils.isEmpty(templateIds) && Utils.isEmpty(dtos))
                || (Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos))
                || (!Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos) && templateIds.size() != dtos.size())) {
            log.error("Invalid AttributeTemplateCategoryDTO.{}.{}", templateIds, dtos);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }

        // The template ids are collected from the DTOs so they can be compared with the declared
        // id list.
        List<String> templateIdsIn = new ArrayList<>();
        List<String> categoryIds = new ArrayList<>();
        for (AttributeTemplateCategoryDTO dto : dtos) {
            AttributeCategory category = dto.getCategory();
            AttributeTemplate template = dto.getTemplate();
            if (null == category || Utils.isEmpty(category.getId()) || null == template
                    || Utils.isEmpty(template.getId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }
            categoryIds.add(category.getId());
            templateIdsIn.add(template.getId());
        }

        // Rejects a declared list that differs from the DTO ids, or that repeats an id, even when
        // the sizes match.
        if (!isDiffEqualListIgnoreOrder(templateIds, templateIdsIn)) {
            log.error("Invalid AttributeTemplateCategoryDTO.{}.{}", templateIds, dtos);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }

        // The declared ids, now known to equal the DTO ids, become the existence lookup list. Each
        // DTO's category id goes with them.
        uploadAttributeTemplate(dtos, templateIds, categoryIds);
    }

    /**
     * Checks a device template's configuration id list against its nested configuration DTOs,
     * using the same rules as handelAttributeDtos, and then uploads them.
     */
    private void handelConfigDtos(List<String> templateIds, List<ConfigTemplateCategoryDTO> dtos) throws Exception {
        if (Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) {
            log.debug("Empty ConfigDtos.");
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();
        // If only one of the two is present, or their sizes differ, the device template is
        // rejected before any nested upload runs.
        if ((!Utils.isEmpty(templateIds) && Utils.isEmpty(dtos))
                || (Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos))
                || (!Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos) && templateIds.size() != dtos.size())) {
            log.error("Invalid ConfigTemplateCategoryDTO.{}.{}", templateIds, dtos);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }

        List<String> templateIdsIn = new ArrayList<>();
        List<String> categoryIds = new ArrayList<>();
        for (ConfigTemplateCategoryDTO dto : dtos) {
            ConfigurationCategory category = dto.getCategory();
            ConfigurationTemplate template = dto.getTemplate();
            if (null == category || Utils.isEmpty(category.getConfigCategoryId()) || null == template
                    || Utils.isEmpty(template.getConfigId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }
            categoryIds.add(category.getConfigCategoryId());
            templateIdsIn.add(template.getConfigId());
        }

        // Also rejects repeated ids, because the comparison requires each list to be free of
        // duplicates.
        if (!isDiffEqualListIgnoreOrder(templateIds, templateIdsIn)) {
            log.error("Invalid ConfigTemplateCategoryDTO.{}.{}", templateIds, dtos);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        // No vendor ids are passed. Nested DTOs from a device export have their vendor cleared, so
        // the upload's vendor step does not run for them.
        uploadConfigTemplate(dtos, templateIds, categoryIds, null);
    }

    /**
     * Checks a device template's monitor id list against its nested monitor DTOs, using the same
     * rules as the configuration check, and then uploads them.
     */
    private void handelMonitorDtos(List<String> templateIds, List<MonitorTemplateCategoryDTO> dtos) throws Exception {
        if (Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) {
            log.debug("Empty MonitorDtos.");
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();
        // A missing side, or a count that differs between ids and DTOs, rejects the device
        // template with file.parse.error.
        if ((!Utils.isEmpty(templateIds) && Utils.isEmpty(dtos))
                || (Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos))
                || (!Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos) && templateIds.size() != dtos.size())) {
            log.error("Invalid MonitorTemplateCategoryDTO.{}.{}", templateIds, dtos);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }

        List<String> templateIdsIn = new ArrayList<>();
        List<String> categoryIds = new ArrayList<>();
        for (MonitorTemplateCategoryDTO dto : dtos) {
            MonitorCategory category = dto.getCategory();
            MonitorTemplate template = dto.getTemplate();
            if (null == category || Utils.isEmpty(category.getMonitorCategoryId()) || null == template
                    || Utils.isEmpty(template.getMonitorTemId())) {
                log.error("Empty category or template.");
                String message = messageSource.getMessage("file.parse.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
            }
            categoryIds.add(category.getMonitorCategoryId());
            templateIdsIn.add(template.getMonitorTemId());
        }

        // Rejects the upload when the declared monitor ids differ from the DTO ids, or when either
        // list repeats an id.
        if (!isDiffEqualListIgnoreOrder(templateIds, templateIdsIn)) {
            log.error("Invalid MonitorTemplateCategoryDTO.{}.{}", templateIds, dtos);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }

        // Passes null vendor ids for the same reason as the configuration path. The protocol check
        // of uploadMonitorTemplate still applies to each nested category.
        uploadMonitorTemplate(dtos, templateIds, categoryIds, null);
    }

    /**
     * Checks a device template's panel id against its nested panel, then uploads that panel as a
     * one-element batch.
     */
    private void handelPanel(String panelTemplateId, PanelTemplate panelTemplate) throws Exception {
        // A device template with neither a panel id nor a panel is accepted and uploads no panel.
        if (Utils.isEmpty(panelTemplateId) && null == panelTemplate) {
            log.debug("Empty PanelTemplate.");
            return;
        }

        Locale locale = LocaleContextHolder.getLocale();
        // Rejects an id without a panel, a panel without an id, or a mismatch such as id "p1" with
        // a panel whose getPanelId is "p2".
        if ((!Utils.isEmpty(panelTemplateId) && null == panelTemplate)
                || (Utils.isEmpty(panelTemplateId) && null != panelTemplate)
                || (!Utils.isEmpty(panelTemplateId) && null != panelTemplate
                && !panelTemplateId.equals(panelTemplate.getPanelId()))) {
            log.error("Invalid panel.{}.{}", panelTemplateId, panelTemplate);
            String message = messageSource.getMessage("file.parse.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
        }
        // Wraps the single panel and its id into lists so the batch upload, with its add-or-update
        // decision, can be reused.
        List<PanelTemplate> panelTemplates = new ArrayList<>();
        panelTemplates.add(panelTemplate);
        List<String> panelTemplateIds = new ArrayList<>();
        panelTemplateIds.add(panelTemplateId);
        uploadPanelTemplate(panelTemplates, panelTemplateIds);
    }

    // 两个列表元素相同（忽略顺序）且各自无重复元素时返回true
    private <T> boolean isDiffEqualListIgnoreOrder(List<T> list, List<T> other) {
        // Both null counts as equal. One null, or different sizes, counts as unequal.
        if (null == list && null == other) {
            return true;
        }
        if ((null == list && null != other)
                || (null != list && null == other)
                || (null != list && null != other && list.size() != other.size())) {
            return false;
        }
        // The sizes are equal at this point, so two empty lists are equal.
        if (list.size() == 0) {
            return true;
        }
        // Hash sets make the comparison ignore order. They rely on the elements' equals and
        // hashCode.
        Set<T> set = new HashSet<>();
        set.addAll(list);
        Set<T> otherSet = new HashSet<>();
        otherSet.addAll(other);

        // For example, [a, a, b] and [a, b, b] both have size 3, but each set is {a, b} of size 2.
        // Without this check the two sets would compare equal.
        if (list.size() != set.size() || other.size() != otherSet.size()) {
            return false;
        }
        // For example, [a, b] and [b, a] pass the duplicate check and give equal sets, so the
        // result is true.
        if (set.equals(otherSet)) {
            return true;
        }
        return false;
    }
}
