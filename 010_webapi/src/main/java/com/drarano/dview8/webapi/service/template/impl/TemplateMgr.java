/*
 * Exports template records of five kinds (attribute, configuration, monitor, panel and device) and
 * imports them back from uploaded files. On export, getTemplateDTO batch-loads templates by id and
 * then loads the categories, vendors and device types they reference. It pairs each template with
 * those rows by id and drops any template whose category cannot be found. On import, each upload
 * method first loads the existing rows for the ids the caller supplies. It then sorts every
 * incoming record into an add list or an update list, stamps times and built-in flags, and writes
 * the lists through the service beans in a fixed order. Device upload nests the other kinds: each
 * device template's embedded configuration, monitor and panel templates are checked against its id
 * lists and uploaded before the device rows are written.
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

/**
 * Spring singleton; every collaborator is field-injected, and the class keeps no per-call state in
 * fields, so all working maps and lists are local to each call.
 */
@Component
public class TemplateMgr {
	
	private static final Logger log = LoggerFactory.getLogger(TemplateMgr.class);	
	
	//国际化
	@Autowired
	private  MessageSource messageSource;
	
	//属性分类模板
	@Autowired
	private  AttributeCategoryDBService attributeCategoryDBService;
	@Autowired
	private  AttributeCategoryService attributeCategoryService;
	@Autowired
	private  AttributeTemplateDBService attributeTemplateDBService;
	@Autowired
	private  AttributeTemplateService attributeTemplateService;	
	
	//配置分类门板
	@Autowired
	private  ConfigurationCategoryDBService configCategoryDBService;
	@Autowired
	private  ConfigureCategoryService configCategoryService;
	@Autowired
	private  ConfigurationTemplateDBService configTemplateDBService;
	@Autowired
	private  ConfigureTemplateService configTemplateService;
	
	//告警分类门板
	@Autowired
	private  MonitorCategoryDBService monitorCategoryDBService;	
	@Autowired
	private  MonitorCategoryService monitorCategoryService;
	@Autowired
	private  MonitorTemplateDBService monitorTemplateDBService;
	@Autowired
	private  MonitorTemplateService monitorTemplateService;
	
	//面板模板
	@Autowired
	private  PanelTemplateDBService panelTemplateDBService;
	@Autowired
	private  PanelTemplateService panelTemplateService;
	
	//设备模板
	@Autowired
	private  DeviceCategoryDBService deviceCategoryDBService;
	@Autowired
	private  DeviceCategoryService deviceCategoryService;
	/**
	 * Serves both export (templates by id) and device upload (existing device rows used to decide
	 * add versus update).
	 */
	@Autowired
	private  DeviceTemplateDBService deviceTemplateDBService;
	//厂商模板
	@Autowired
	private  VendorTemplateDBService vendorTemplateDBService;
	@Autowired
	private  VendorTemplateService vendorTemplateService;
	//设备类型
	@Autowired
	private  DeviceTypeDBService deviceTypeDBService;
	@Autowired
	private  DeviceTypeService deviceTypeService;
	@Autowired
	private  DeviceTemplateService deviceTemplateService;
	

	/**
	 * Returns a raw List whose element type depends on type: wrapper DTOs for attribute, config,
	 * monitor and device templates, but plain PanelTemplate entities for "panelTemplates" because
	 * panels have no category. An unrecognised type falls through to the empty list. A null type
	 * makes the String switch throw NullPointerException.
	 */
	public List getTemplateDTO(List<String> ids, String type) {
		List rs = new ArrayList<>();
		
		switch(type) {
		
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
	 * Result order follows the order of templates returned by the DB query, not the order of ids.
	 * Example: templates A (category c1) and B (category c2) where only c1 exists gives one DTO,
	 * for A; if no category is found at all, the result is empty even though templates exist.
	 */
	private List<AttributeTemplateCategoryDTO> queryAttributeTems(List<String> ids) {
		List<AttributeTemplateCategoryDTO> rs = new ArrayList<>();
		List<AttributeTemplate> templates = attributeTemplateDBService.queryAttributeTemplateIn(ids); 
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		// Category ids are collected once per template, so repeated ids are passed to the query
		// as-is; the map built below collapses them.
		List<String> categoryIds = new ArrayList<>();
		for(AttributeTemplate template : templates) {
			categoryIds.add(template.getAttributeCategoryId());
		}
		List<AttributeCategory> categories = attributeCategoryDBService.queryByIds(categoryIds);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		
		Map<String, AttributeCategory> id2Category = new HashMap<>();
		for(AttributeCategory category : categories) {
			id2Category.put(category.getId(), category);
		}
		
		AttributeTemplateCategoryDTO dto = null;
		for(AttributeTemplate template : templates) {
			if(id2Category.containsKey(template.getAttributeCategoryId())) {
				dto = new AttributeTemplateCategoryDTO();
				rs.add(dto);
				dto.setTemplate(template);
				dto.setCategory(id2Category.get(template.getAttributeCategoryId()));
			}
		}
		
		return rs;		
	}
	
	/**
	 * Same pairing as the attribute variant, plus an optional vendor. A template whose vendor id
	 * is not found still appears in the result with its vendor left unset; only a missing category
	 * drops it.
	 */
	private List<ConfigTemplateCategoryDTO> queryConfigTems(List<String> ids) {
		List<ConfigTemplateCategoryDTO> rs = new ArrayList<>();
		List<ConfigurationTemplate> templates = configTemplateDBService.queryConfigurationTemplateIn(ids); 
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		List<String> categoryIds = new ArrayList<>();		
		List<String> vendorIds = new ArrayList<>();
		for(ConfigurationTemplate template : templates) {
			categoryIds.add(template.getConfigCategoryId());
			vendorIds.add(template.getVendorId());
		}
		
		List<ConfigurationCategory> categories = configCategoryDBService.queryConfigurationCategoryByIds(categoryIds);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		// Vendors are fetched only after categories are known to exist, so a call with no matching
		// categories issues no vendor query.
		Map<String,VendorTemplate> id2Vendor = getId2Vendor(vendorIds);
		
		Map<String, ConfigurationCategory> id2Category = new HashMap<>();
		for(ConfigurationCategory category : categories) {
			id2Category.put(category.getConfigCategoryId(), category);
		}		
		
		ConfigTemplateCategoryDTO dto = null;
		for(ConfigurationTemplate template : templates) {
			if(id2Category.containsKey(template.getConfigCategoryId())) {
				dto = new ConfigTemplateCategoryDTO();
				rs.add(dto);
				dto.setTemplate(template);
				dto.setCategory(id2Category.get(template.getConfigCategoryId()));
				if(id2Vendor.containsKey(template.getVendorId())) {
					dto.setVendor(id2Vendor.get(template.getVendorId()));
				}
			}
		}
		
		return rs;		
	}
	
	/**
	 * Builds a lookup keyed by getVendorTemId. When Utils.isEmpty reports the id list empty (this
	 * includes the null that the nested device upload path passes), it returns an empty map
	 * without querying, so callers treat every vendor as unknown.
	 */
	private Map<String, VendorTemplate> getId2Vendor(List<String> vendorIds) {
		Map<String,VendorTemplate> rs = new HashMap<>();
		if(Utils.isEmpty(vendorIds))
		{
			return rs;
		}
		
		List<VendorTemplate> vendors = vendorTemplateDBService.queryVendorTemplateByIds(vendorIds);
		if(!Utils.isEmpty(vendors)) {
			for(VendorTemplate vendor : vendors) {
				rs.put(vendor.getVendorTemId(), vendor);
			}
		}
		return rs;
	}
	
	/**
	 * Mirrors queryConfigTems, but keys categories by getMonitorCategoryId and calls the category
	 * query with an empty String array as its second argument, exactly as getId2MonitorCategory
	 * does.
	 */
	private List<MonitorTemplateCategoryDTO> queryMonitorTems(List<String> ids) {
		List<MonitorTemplateCategoryDTO> rs = new ArrayList<>();
		List<MonitorTemplate> templates = monitorTemplateDBService.queryMonitorTemplateIn(ids); 
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		List<String> categoryIds = new ArrayList<>();		
		List<String> vendorIds = new ArrayList<>();
		for(MonitorTemplate template : templates) {
			categoryIds.add(template.getMonitorCategoryId());
			vendorIds.add(template.getVendorId());
		}
		
		List<MonitorCategory> categories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds, new String[0]);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		Map<String,VendorTemplate> id2Vendor = getId2Vendor(vendorIds);		
		
		Map<String, MonitorCategory> id2Category = new HashMap<>();
		for(MonitorCategory category : categories) {
			id2Category.put(category.getMonitorCategoryId(), category);
		}		
		
		MonitorTemplateCategoryDTO dto = null;
		for(MonitorTemplate template : templates) {
			if(id2Category.containsKey(template.getMonitorCategoryId())) {
				dto = new MonitorTemplateCategoryDTO();
				rs.add(dto);
				dto.setTemplate(template);
				dto.setCategory(id2Category.get(template.getMonitorCategoryId()));
				if(id2Vendor.containsKey(template.getVendorId())) {
					dto.setVendor(id2Vendor.get(template.getVendorId()));
				}
			}
		}
		
		return rs;	
	}

	/**
	 * Builds a three-level export. Each kept template carries its category, device type and
	 * vendor, plus a nested DTO that itself holds the referenced config, monitor and panel
	 * templates. Missing types or vendors leave those fields unset; a missing category drops the
	 * template.
	 */
	private List<DeviceTemplateCategoryAllDTO> queryDeviceTems(List<String> ids){
		
		
		List<DeviceTemplateCategoryAllDTO> rs = new ArrayList<>();
		List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(ids); 
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		List<String> categoryIds = new ArrayList<>();		
		List<String> vendorIds = new ArrayList<>();
		List<String> typeIds = new ArrayList<>();
		for(DeviceTemplate template : templates) {
			categoryIds.add(template.getDeviceCategoryId());
			vendorIds.add(template.getVendorId());	
			typeIds.add(template.getDeviceTypeId());
		}
		
		List<DeviceCategory> categories = deviceCategoryDBService.queryByIds(categoryIds);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		Map<String,VendorTemplate> id2Vendor = getId2Vendor(vendorIds);		
		// Type ids are collected without de-duplication; getId2Type keys by getId, so repeats
		// collapse there.
		Map<String,DeviceType> id2Type = getId2Type(typeIds);		
		
		Map<String, DeviceCategory> id2Category = new HashMap<>();
		for(DeviceCategory category : categories) {
			id2Category.put(category.getDeviceCategoryId(), category);
		}		
		
		DeviceTemplateCategoryAllDTO dto = null;
		for(DeviceTemplate template : templates) {
			if(id2Category.containsKey(template.getDeviceCategoryId())) {
				dto = new DeviceTemplateCategoryAllDTO();
				
				// Runs two batch queries and one panel lookup for every kept template, so the cost
				// of an export grows with the number of device templates.
				DeviceTemplateCategoryDTO deviceTemplateCategoryDTO = queryDeviceTemplateCategoryDTO(template);
				if(null != deviceTemplateCategoryDTO) {
				
					dto.setTemplate(deviceTemplateCategoryDTO);
					dto.setCategory(id2Category.get(template.getDeviceCategoryId()));
					
					if(id2Type.containsKey(template.getDeviceTypeId())) {
						dto.setDeviceType(id2Type.get(template.getDeviceTypeId()));
					}
					
					if(id2Vendor.containsKey(template.getVendorId())) {
						dto.setVendor(id2Vendor.get(template.getVendorId()));
					}
					
					// Unlike the other query helpers, the DTO is added only after it is fully
					// populated.
					rs.add(dto);
				}
			}
		}

		return rs;
	}
	
	/**
	 * Shared by export and device upload. Empty or null ids give an empty map with no query, so
	 * every type in an upload would then count as new.
	 */
	private Map<String, DeviceType> getId2Type(List<String> typeIds) {
		Map<String,DeviceType> rs = new HashMap<>();
		if(Utils.isEmpty(typeIds))
		{
			return rs;
		}
		
		List<DeviceType> types = deviceTypeDBService.selectByIds(typeIds);
		if(!Utils.isEmpty(types)) {
			for(DeviceType type : types) {
				rs.put(type.getId(), type);
			}
		}
		return rs;
	}

	/**
	 * Copies the flat template fields field by field; buildeDeviceTemplate performs the reverse
	 * copy on upload, so a field added to one should also be added to the other. An empty
	 * extendedInfos is replaced with a new ArrayList, so the exported DTO always carries a
	 * non-null list.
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
		dto.setExtendedInfos(Utils.isEmpty(ele.getExtendedInfos())?new ArrayList<>():ele.getExtendedInfos());
	
		// The embedded lists come from the same helpers as a top-level export, so a referenced
		// template whose category is missing is silently omitted from the device export.
		List<ConfigTemplateCategoryDTO> configs = queryConfigTems(ele.getConfigTemplateIds());
		List<MonitorTemplateCategoryDTO> monitors = queryMonitorTems(ele.getMonitorTemplateIds());
		PanelTemplate panel = panelTemplateDBService.queryPanelTemplateById(ele.getPanelTemplateId());
		
		//设备模板需要的型号不带厂商
		removeVendors(configs, monitors);
		
		// Vendors have already been cleared from the nested DTOs at this point; the device-level
		// vendor sits on the outer DTO built by queryDeviceTems.
		dto.setConfigTemplates(configs);
		dto.setMonitorTemplates(monitors);
		dto.setPanelTemplate(panel);		
		
		return dto;
	}
	
	/**
	 * Only the vendor reference on each nested DTO is set to null. The VendorTemplate objects
	 * themselves, which may be shared through the id2Vendor map, are left untouched. Null or empty
	 * lists are skipped.
	 */
	private void removeVendors(List<ConfigTemplateCategoryDTO> configs, List<MonitorTemplateCategoryDTO> monitors) {
		if(!Utils.isEmpty(configs)) {
			for(ConfigTemplateCategoryDTO config : configs) {
				config.setVendor(null);
			}
		}
		
		if(!Utils.isEmpty(monitors)) {
			for(MonitorTemplateCategoryDTO monitor : monitors) {
				monitor.setVendor(null);
			}
		}
	}

	/**
	 * Upload rules differ from the other kinds here. An existing category is updated only when its
	 * stored row is not built-in, with no override from isBuiltin, while an existing template may
	 * also be overwritten when isBuiltin is true. The built-in flag of incoming records is never
	 * set by this method.
	 */
	@Deprecated
	public List<String> uploadAttributeTemplate(List<AttributeTemplateCategoryDTO> list, List<String> templateIds, List<String> categoryIds, boolean isBuiltin) throws Exception{
		// The locale is captured once so every error message in this call is resolved in the
		// caller's language.
		Locale locale = LocaleContextHolder.getLocale();
		
		if(Utils.isEmpty(list)) {
			log.debug("Empty AttributeDtos.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
		}		

		log.info("**Start to upload AttributeTemplate.");
		List<String> rs = new ArrayList<>();
		
		// Existence is decided only from the id lists the caller passes, not from the ids inside
		// list. A record whose id is absent from categoryIds or templateIds is treated as new and
		// sent to create, even if a row with that id is already stored.
		Map<String,AttributeCategory> id2CategoryDB = getId2AttributeCategory(categoryIds);
		Map<String,AttributeTemplate> id2TemplateDB = getId2AttributeTemplate(templateIds);
		
		List<AttributeCategory> categoriesAdd = new ArrayList<>();
		List<AttributeCategory> categoriesUpdate = new ArrayList<>();	
		List<AttributeTemplate> templatesAdd = new ArrayList<>();
		List<AttributeTemplate> templatesUpdate = new ArrayList<>();
		
		String categoryId = null;
		String templateId = null;
		
		// One timestamp is shared by every record in the batch, so all rows written by a single
		// upload carry the same update time, and new rows the same create time.
		Date current = new Date();
		for(AttributeTemplateCategoryDTO dto : list) {
			AttributeCategory category = dto.getCategory();
			AttributeTemplate template = dto.getTemplate();
			// Validation runs inside the collection loop, and all writes come after the loop, so
			// one malformed record aborts the whole upload before anything is stored.
			if(null == category || Utils.isEmpty(category.getId()) ||
					null == template || Utils.isEmpty(template.getId())) {
				//数据异常，终止处理
				log.error("Empty category or template.");
				String message = messageSource.getMessage("file.parse.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
				
			}
			
			categoryId = category.getId();
			templateId = template.getId();
			
			// Incoming ids are not added to id2CategoryDB, so two new records sharing a category
			// id both land in categoriesAdd and create is called twice for that id.
			if(id2CategoryDB.containsKey(categoryId)) {
				AttributeCategory categoryDB = id2CategoryDB.get(categoryId);
				if(null == categoryDB.getIsBuiltIn() || !categoryDB.getIsBuiltIn()) {
					//DB内容不是内置模板的话，可更新
					categoriesUpdate.add(category);
				}
			}else {
				category.setCreateTime(current);
				categoriesAdd.add(category);
			} 
			// The time is stamped after the object is queued; this works because the lists hold
			// the same object references that are written later.
			category.setUpdateTime(current);
			
			if(id2TemplateDB.containsKey(templateId)) {
				AttributeTemplate templateDB = id2TemplateDB.get(templateId);
				if(null == templateDB.getIsBuiltIn() || !templateDB.getIsBuiltIn() || isBuiltin) {
					templatesUpdate.add(template);
				}
			}else {
				template.setCreateTime(current);
				templatesAdd.add(template);
			}
			template.setUpdateTime(current);
			// The id is returned even when the template was skipped because its stored row is
			// built-in, so the result lists every processed template, not only those written.
			rs.add(template.getId());			
		}
		
		// Categories are written before templates, so templates that reference new categories see
		// those categories already stored.
		for(AttributeCategory category : categoriesAdd) {
			attributeCategoryService.create(category);
		}
		for(AttributeCategory category : categoriesUpdate) {
			attributeCategoryService.modifyById(category.getId(), category);
		}
		for(AttributeTemplate template : templatesAdd) {
			attributeTemplateService.create(template);
		}
		for(AttributeTemplate template : templatesUpdate) {
			attributeTemplateService.modifyById(template.getId(), template);
		}		
		
		log.info("**AttributeTemplate uploaded.");
		return rs;
	}

	/**
	 * Returns an empty map both for empty input and when nothing matches, keyed by getId.
	 */
	@Deprecated
	private Map<String, AttributeCategory> getId2AttributeCategory(List<String> ids) {
		Map<String, AttributeCategory> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<AttributeCategory> categories = attributeCategoryDBService.queryByIds(ids);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		
		for(AttributeCategory category: categories) {
			rs.put(category.getId(), category);
		}
		
		return rs;
	}
	
	@Deprecated
	private Map<String, AttributeTemplate> getId2AttributeTemplate(List<String> ids) {
		Map<String, AttributeTemplate> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<AttributeTemplate> templates = attributeTemplateDBService.queryAttributeTemplateIn(ids);
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		for(AttributeTemplate template: templates) {
			rs.put(template.getId(), template);
		}
		
		return rs;
	}	
	
	/**
	 * Same add/update split as the attribute upload, extended to an optional vendor per record.
	 * Here isBuiltin both allows built-in rows to be overwritten and is stamped onto every vendor,
	 * category and template. When vendorIds is null, as on the nested device path, every non-null
	 * vendor goes to the add list.
	 */
	public List<String> uploadConfigTemplate(List<ConfigTemplateCategoryDTO> list, List<String> templateIds, List<String> categoryIds, List<String> vendorIds, boolean isBuiltin) throws Exception{
		Locale locale = LocaleContextHolder.getLocale();
		
		if(Utils.isEmpty(list)) {
			log.error("Empty ConfigDtos.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}		

		log.info("**Start to upload ConfigTemplate.");
		List<String> rs = new ArrayList<>();
		
		Map<String, VendorTemplate> id2VendorDB = getId2Vendor(vendorIds);
		Map<String, ConfigurationCategory> id2CategoryDB = getId2ConfigCategory(categoryIds);
		Map<String, ConfigurationTemplate> id2TemplateDB = getId2ConfigTemplate(templateIds);
		
		List<VendorTemplate> vendorsAdd = new ArrayList<>();
		List<VendorTemplate> vendorsUpdate = new ArrayList<>();
		List<ConfigurationCategory> categoriesAdd = new ArrayList<>();
		List<ConfigurationCategory> categoriesUpdate = new ArrayList<>();	
		List<ConfigurationTemplate> templatesAdd = new ArrayList<>();
		List<ConfigurationTemplate> templatesUpdate = new ArrayList<>();
		
		String categoryId = null;
		String templateId = null;
		// These locals are reused across iterations; vendorId is read only inside the vendor
		// branch, so a value left from an earlier record is never used for a record without a
		// vendor.
		String vendorId = null;
		
		Date current = new Date();
		for(ConfigTemplateCategoryDTO dto : list) {
			ConfigurationCategory category = dto.getCategory();
			ConfigurationTemplate template = dto.getTemplate();
			if(null == category || Utils.isEmpty(category.getConfigCategoryId()) ||
					null == template || Utils.isEmpty(template.getConfigId())) {
				//数据异常，终止处理
				log.error("Empty category or template.");
				String message = messageSource.getMessage("file.parse.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
			}
			
			// A null vendor is allowed; the template is then stored without any vendor write.
			VendorTemplate vendor = dto.getVendor();
			
			categoryId = category.getConfigCategoryId();
			templateId = template.getConfigId();
			
			if(null != vendor) {
				//分类有厂商关联
				vendorId = vendor.getVendorTemId();
				if(id2VendorDB.containsKey(vendorId)) {
					VendorTemplate vendorDB = id2VendorDB.get(vendorId);
					if(null == vendorDB.getIsBuiltIn() || !vendorDB.getIsBuiltIn() || isBuiltin) {
						//DB内容不是内置模板的话或要上传内置模板，可更新
						vendorsUpdate.add(vendor);
					}
				}else {
					vendor.setCreateTime(current);
					vendorsAdd.add(vendor);
				}
				// The incoming flag replaces whatever built-in value the uploaded vendor carried.
				// This is set after the add/update choice, which compares against the stored row
				// only.
				vendor.setIsBuiltIn(isBuiltin);
				vendor.setUpdateTime(current);
			}
			
			// Categories use the same test as vendors: update when the stored row is not built-in,
			// or when the upload itself is built-in. Otherwise the record is silently skipped.
			if(id2CategoryDB.containsKey(categoryId)) {
				ConfigurationCategory categoryDB = id2CategoryDB.get(categoryId);
				if(null == categoryDB.getIsBuiltIn() || !categoryDB.getIsBuiltIn() || isBuiltin) {
					//DB内容不是内置模板的话或要上传内置模板，可更新
					categoriesUpdate.add(category);
				}
			}else {
				category.setCreateTime(current);
				categoriesAdd.add(category);
			} 
			category.setIsBuiltIn(isBuiltin);
			category.setUpdateTime(current);
			
			if(id2TemplateDB.containsKey(templateId)) {
				ConfigurationTemplate templateDB = id2TemplateDB.get(templateId);
				if(null == templateDB.getIsBuiltIn() || !templateDB.getIsBuiltIn() || isBuiltin) {
					templatesUpdate.add(template);
				}
			}else {
				template.setCreateTime(current);
				templatesAdd.add(template);
			}
			template.setIsBuiltIn(isBuiltin);
			template.setUpdateTime(current);
			rs.add(template.getConfigId());			
		}
		
		// Writes go vendors, then categories, then templates, each as one batch call and only when
		// that list is non-empty.
		if(!Utils.isEmpty(vendorsAdd)) {
			vendorTemplateService.addVendors(vendorsAdd);
		}
		if(!Utils.isEmpty(vendorsUpdate)) {
			vendorTemplateService.updateVendors(vendorsUpdate);
		}
		if(!Utils.isEmpty(categoriesAdd)) {
			configCategoryService.addConfigCategories(categoriesAdd);
		}
		if(!Utils.isEmpty(categoriesUpdate)) {
			configCategoryService.updateConfigCategories(categoriesUpdate);
		}
		if(!Utils.isEmpty(templatesAdd)) {
			configTemplateService.addConfigurationTemplates(templatesAdd);
		}
		if(!Utils.isEmpty(templatesUpdate)) {
			configTemplateService.updateConfigurationTemplates(templatesUpdate);
		}		
		
		log.info("**ConfigTemplate uploaded.");
		return rs;
	}	
	
	/**
	 * Keyed by getConfigCategoryId, which is the id that the upload loop and queryConfigTems also
	 * match on.
	 */
	private Map<String, ConfigurationCategory> getId2ConfigCategory(List<String> ids) {
		Map<String, ConfigurationCategory> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<ConfigurationCategory> categories = configCategoryDBService.queryConfigurationCategoryByIds(ids);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		
		for(ConfigurationCategory category: categories) {
			rs.put(category.getConfigCategoryId(), category);
		}
		
		return rs;		
	}
	
	/**
	 * Keyed by getConfigId, the same id that is checked and returned by uploadConfigTemplate.
	 */
	private Map<String, ConfigurationTemplate> getId2ConfigTemplate(List<String> ids) {
		Map<String, ConfigurationTemplate> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<ConfigurationTemplate> templates = configTemplateDBService.queryConfigurationTemplateIn(ids);
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		for(ConfigurationTemplate template: templates) {
			rs.put(template.getConfigId(), template);
		}
		
		return rs;		
	}

	/**
	 * Follows uploadConfigTemplate, with two additions: each category must carry a non-empty
	 * protocol, and templates are converted to MonitorTemplateDTO before being queued, because the
	 * monitor service takes DTOs.
	 */
	public List<String> uploadMonitorTemplate(List<MonitorTemplateCategoryDTO> list, List<String> templateIds, List<String> categoryIds, List<String> vendorIds, boolean isBuiltin) throws Exception{
		Locale locale = LocaleContextHolder.getLocale();
		
		if(Utils.isEmpty(list)) {
			log.error("Empty MonitorDtos.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}		

		log.info("**Start to upload MonitorTemplate.");
		List<String> rs = new ArrayList<>();
		
		Map<String, VendorTemplate> id2VendorDB = getId2Vendor(vendorIds);
		Map<String, MonitorCategory> id2CategoryDB = getId2MonitorCategory(categoryIds);
		Map<String, MonitorTemplate> id2TemplateDB = getId2MonitorTemplate(templateIds);
		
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
		for(MonitorTemplateCategoryDTO dto : list) {
			MonitorCategory category = dto.getCategory();
			MonitorTemplate template = dto.getTemplate();
			if(null == category || Utils.isEmpty(category.getMonitorCategoryId()) ||
					null == template || Utils.isEmpty(template.getMonitorTemId())) {
				//数据异常，终止处理
				log.error("Empty category or template.");
				String message = messageSource.getMessage("file.parse.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
			}
			
			// A missing protocol raises the common.param.empty message instead of
			// file.parse.error, so the caller can tell a missing field apart from a malformed
			// file.
			if(Utils.isEmpty(category.getProtocol()) || Utils.isEmpty(category.getProtocol())) {
				//数据异常，终止处理
				String message = messageSource.getMessage("common.param.empty", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null); 
			}
			
			VendorTemplate vendor = dto.getVendor();
			
			categoryId = category.getMonitorCategoryId();
			templateId = template.getMonitorTemId();
			
			if(null != vendor) {
				//分类有厂商关联
				vendorId = vendor.getVendorTemId();
				if(id2VendorDB.containsKey(vendorId)) {
					VendorTemplate vendorDB = id2VendorDB.get(vendorId);
					if(null == vendorDB.getIsBuiltIn() || !vendorDB.getIsBuiltIn() || isBuiltin) {
						//DB内容不是内置模板的话或要上传内置模板，可更新
						vendorsUpdate.add(vendor);
					}
				}else {
					vendor.setCreateTime(current);
					vendorsAdd.add(vendor);
				}
				vendor.setIsBuiltIn(isBuiltin);
				vendor.setUpdateTime(current);
			}			
			
			if(id2CategoryDB.containsKey(categoryId)) {
				MonitorCategory categoryDB = id2CategoryDB.get(categoryId);
				if(null == categoryDB.getIsBuiltIn() || !categoryDB.getIsBuiltIn() || isBuiltin) {
					//DB内容不是内置模板的话或要上传内置模板，可更新
					categoriesUpdate.add(category);
				}
			}else {
				category.setCreateTime(current);
				categoriesAdd.add(category);
			} 
			category.setIsBuiltIn(isBuiltin);
			category.setUpdateTime(current);
			
			// Flags and times are stamped before toDto runs, and createTime is set before the
			// conversion below, so the converted DTO is built from the stamped values.
			template.setIsBuiltIn(isBuiltin);
			template.setUpdateTime(current);
			if(id2TemplateDB.containsKey(templateId)) {
				MonitorTemplate templateDB = id2TemplateDB.get(templateId);
				if(null == templateDB.getIsBuiltIn() || !templateDB.getIsBuiltIn() || isBuiltin) {
					// Only templates that will really be written are converted; skipped built-in
					// ones still have their id added to rs.
					MonitorTemplateDTO templateDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(template);
					templatesUpdate.add(templateDTO);
				}
			}else {
				template.setCreateTime(current);
				MonitorTemplateDTO templateDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(template);
				templatesAdd.add(templateDTO);
			}
			rs.add(template.getMonitorTemId());			
		}
		
		if(!Utils.isEmpty(vendorsAdd)) {
			vendorTemplateService.addVendors(vendorsAdd);
		}
		if(!Utils.isEmpty(vendorsUpdate)) {
			vendorTemplateService.updateVendors(vendorsUpdate);
		}		
		if(!Utils.isEmpty(categoriesAdd)) {
			monitorCategoryService.addMonitorCategorys(categoriesAdd);
		}
		if(!Utils.isEmpty(categoriesUpdate)) {
			monitorCategoryService.updateMonitorCategorys(categoriesUpdate);
		}
		if(!Utils.isEmpty(templatesAdd)) {
			monitorTemplateService.addMonitorTemplates(templatesAdd);
		}
		if(!Utils.isEmpty(templatesUpdate)) {
			monitorTemplateService.updateMonitorTemplates(templatesUpdate);
		}		
		
		log.info("**MonitorTemplate uploaded.");
		return rs;
	}
	
	/**
	 * Uses the same empty String array second argument as queryMonitorTems and keys by
	 * getMonitorCategoryId.
	 */
	private Map<String, MonitorCategory> getId2MonitorCategory(List<String> ids) {
		Map<String, MonitorCategory> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<MonitorCategory> categories = monitorCategoryDBService.queryMonitorCategorysByIds(ids, new String[0]);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		
		for(MonitorCategory category: categories) {
			rs.put(category.getMonitorCategoryId(), category);
		}
		
		return rs;		
	}	
	
	/**
	 * Keyed by getMonitorTemId, matching the id checked in uploadMonitorTemplate.
	 */
	private Map<String, MonitorTemplate> getId2MonitorTemplate(List<String> ids) {
		Map<String, MonitorTemplate> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<MonitorTemplate> templates = monitorTemplateDBService.queryMonitorTemplateIn(ids);
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		for(MonitorTemplate template: templates) {
			rs.put(template.getMonitorTemId(), template);
		}
		
		return rs;		
	}

	/**
	 * An existing panel is updated only when its stored row is not built-in; no override applies
	 * here. Every uploaded panel is then stored with isBuiltIn forced to false, whether added or
	 * updated.
	 */
	public List<String> uploadPanelTemplate(List<PanelTemplate> list, List<String> templateIds, boolean isBuiltin) throws Exception{
		Locale locale = LocaleContextHolder.getLocale();
		
		if(Utils.isEmpty(list)) {
			log.error("Empty PanelTemplates.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}		

		log.info("**Start to upload PanelTemplate.");
		List<String> rs = new ArrayList<>();		
		
		Map<String,PanelTemplate> id2TemplateDB = getId2PanelTemplate(templateIds);
		
		List<PanelTemplate> templatesAdd = new ArrayList<>();
		List<PanelTemplate> templatesUpdate = new ArrayList<>();
		
		Date current = new Date();
		String templateId = null;
		for(PanelTemplate template : list) {
			// Records carry no validation here. A null panel id simply fails the containsKey test,
			// so that panel is treated as new.
			templateId = template.getPanelId();
			
			if(id2TemplateDB.containsKey(templateId)) {
				PanelTemplate templateDB = id2TemplateDB.get(templateId);
				if(null == templateDB.getIsBuiltIn() || !templateDB.getIsBuiltIn()) {
					templatesUpdate.add(template);
				}
			}else {
				template.setCreateTime(current);
				templatesAdd.add(template);
			}
			//面板没有内置模板之分
			template.setIsBuiltIn(false);
			template.setUpdateTime(current);
			rs.add(template.getPanelId());
		}
		
		if(!Utils.isEmpty(templatesAdd)) {
			panelTemplateService.addPanelTemplates(templatesAdd);
		}
		if(!Utils.isEmpty(templatesUpdate)) {
			panelTemplateService.updatePanelTemplates(templatesUpdate);
		}		
		
		log.info("**PanelTemplate uploaded.");
		return rs;		
	}

	/**
	 * Keyed by getPanelId; also feeds the add/update choice for the single panel passed by
	 * handelPanel.
	 */
	private Map<String, PanelTemplate> getId2PanelTemplate(List<String> ids) {
		Map<String, PanelTemplate> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<PanelTemplate> templates = panelTemplateDBService.queryPanelTemplateIn(ids);
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		for(PanelTemplate template: templates) {
			rs.put(template.getPanelId(), template);
		}
		
		return rs;		
	}	
	
	/**
	 * Each record must bring a vendor, category, type and template, all with ids, and the
	 * template's vendor, category and type ids must equal those objects' ids; any mismatch aborts
	 * with file.parse.error. Vendors and the nested sub-templates are written during the loop,
	 * while categories, types and device templates are written after it.
	 */
	public List<String> uploadDeviceTemplate(List<DeviceTemplateCategoryAllDTO> list, List<String> templateIds, List<String> categoryIds, List<String> vendorIds, List<String> deviceTypeIds, boolean isBuiltin) throws Exception{
		Locale locale = LocaleContextHolder.getLocale();
		
		if(Utils.isEmpty(list)) {
			log.error("Empty deviceTemplateCategoryAllDTOs.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}

		List<String> rs = new ArrayList<>();
		log.info("**Start to upload DeviceTemplate.");
		
		
		// Categories, types and templates are prefetched from the caller's id lists. Vendors are
		// looked up one record at a time below instead.
		Map<String, DeviceCategory> id2CategoryDB = getId2DeviceCategory(categoryIds);
		Map<String, DeviceType> id2TypeDB = getId2Type(deviceTypeIds);
		Map<String, DeviceTemplate> id2TemplateDB = getId2DeviceTemplate(templateIds);
		
		List<VendorTemplate> vendorsAdd = new ArrayList<>();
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
		
		Date current = new Date();
		
		for(DeviceTemplateCategoryAllDTO dto : list) {
			VendorTemplate vendor = dto.getVendor();
			DeviceCategory category = dto.getCategory();
			DeviceType type = dto.getDeviceType();
			DeviceTemplateCategoryDTO templateDto = dto.getTemplate();
			
			// The equals checks tie each child object to the template that references it. Example:
			// a template with vendorId v1 packaged with a vendor whose id is v2 is rejected, even
			// though both ids are non-empty.
			if(null == vendor || Utils.isEmpty(vendor.getVendorTemId()) ||
					null == category|| Utils.isEmpty(category.getDeviceCategoryId()) || 
					null == type || Utils.isEmpty(type.getId()) || 
					null == templateDto || Utils.isEmpty(templateDto.getDeviceTemId()) ||
					
					!vendor.getVendorTemId().equals(templateDto.getVendorId()) ||
					!category.getDeviceCategoryId().equals(templateDto.getDeviceCategoryId()) ||
					!type.getId().equals(templateDto.getDeviceTypeId())
					
					) {
				
				//数据异常，终止处理
				log.error("Empty category or template.");
				String message = messageSource.getMessage("file.parse.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 				
			}				

			vendorId = vendor.getVendorTemId();
			categoryId = category.getDeviceCategoryId();
			typeId = type.getId();
			templateId = templateDto.getDeviceTemId();
			
			//厂商
			{
				vendor.setIsBuiltIn(isBuiltin);
				vendor.setUpdateTime(current);
				// The lookup happens per record, so a vendor added by an earlier record in the
				// same batch is found on a later one and updated rather than added twice.
				VendorTemplate vendorDB = vendorTemplateDBService.queryVendorTemplateById(vendorId);
				if(null != vendorDB) {
					
					if(null == vendorDB.getIsBuiltIn() || !vendorDB.getIsBuiltIn() || isBuiltin) {
						
						// The two vendor lists are reused as one-element buffers: each is cleared
						// and refilled so each service call writes only the current vendor.
						vendorsUpdate.clear();
						vendorsUpdate.add(vendor);
						vendorTemplateService.updateVendors(vendorsUpdate);
					}					
				}else {
					vendor.setCreateTime(current);					
					
					vendorsAdd.clear();
					vendorsAdd.add(vendor);				
					vendorTemplateService.addVendors(vendorsAdd);
				}			
			}
			
			//分类
			{
				// Because this map is not updated during the loop, repeated new category ids in
				// one batch are each queued for adding; types below behave the same way.
				if(id2CategoryDB.containsKey(categoryId)) {
					DeviceCategory categoryDB = id2CategoryDB.get(categoryId);
					if(null == categoryDB.getIsBuiltIn() || !categoryDB.getIsBuiltIn() || isBuiltin) {
						//DB内容不是内置模板的话或要上传内置模板，可更新
						categoriesUpdate.add(category);					
					}
				}else {
					category.setCreateTime(current);
					categoriesAdd.add(category);
				}
				
				category.setIsBuiltIn(isBuiltin);
				category.setUpdateTime(current);				
			}				
			
			//类型
			{
				if(id2TypeDB.containsKey(typeId)) {
					DeviceType typeDB = id2TypeDB.get(typeId);
					if(null == typeDB.getIsBuiltIn() || !typeDB.getIsBuiltIn() || isBuiltin) {
						//DB内容不是内置模板的话或要上传内置模板，可更新
						typesUpdate.add(type);					
					}
				}else {
					type.setCreateTime(current);
					typesAdd.add(type);
				}
				
				type.setIsBuiltIn(isBuiltin);
				type.setUpdateTime(current);				
			}								
				
			//设备模板
			{
				// The flag and update time are set on the DTO before buildeDeviceTemplate copies
				// it, so the built entity carries them; createTime is likewise set before the copy
				// on the add branch.
				templateDto.setIsBuiltIn(isBuiltin);
				templateDto.setUpdateTime(current);				
			
				if(id2TemplateDB.containsKey(templateId)) {
					DeviceTemplate templateDB = id2TemplateDB.get(templateId);

					if(null == templateDB.getIsBuiltIn() || !templateDB.getIsBuiltIn() || isBuiltin) {
						// Building also uploads the nested config, monitor and panel templates.
						// Those writes, like the vendor writes above, are already done when a
						// later record fails validation, and this method does not undo them. A
						// skipped built-in device template also skips its sub-templates.
						DeviceTemplate template = buildeDeviceTemplate(templateDto,isBuiltin);
						templatesUpdate.add(template);
					}
				}else {
					templateDto.setCreateTime(current);
					
					DeviceTemplate template = buildeDeviceTemplate(templateDto,isBuiltin);
					templatesAdd.add(template);					
				}
				
				// As in the other uploads, the id is returned whether or not the template was
				// written.
				rs.add(templateDto.getDeviceTemId());
			}
		}	
		
		
		// Categories and types are written before device templates so the referenced rows exist
		// first; types are added in one batch but updated one at a time.
		if(!Utils.isEmpty(categoriesAdd)) {
			deviceCategoryService.addDeviceCategorys(categoriesAdd);
		}
		if(!Utils.isEmpty(categoriesUpdate)) {
			deviceCategoryService.updateDeviceCategorys(categoriesUpdate);
		}
		
		if(!Utils.isEmpty(typesAdd)) {
			deviceTypeService.adds(typesAdd);
		}
		if(!Utils.isEmpty(typesUpdate)) {
			for(DeviceType type : typesUpdate) {
				deviceTypeService.modifyById(type);
			}
		}		
		
		if(!Utils.isEmpty(templatesAdd)) {
			deviceTemplateService.addDeviceTemplates(templatesAdd);
		}
		if(!Utils.isEmpty(templatesUpdate)) {			
			deviceTemplateService.updateDeviceTemplates(templatesUpdate);
		}
		
		log.info("**DeviceTemplate uploaded.");
		return rs;
	}	
	
	/**
	 * Keyed by getDeviceCategoryId, the id the upload loop compares.
	 */
	private Map<String, DeviceCategory> getId2DeviceCategory(List<String> ids) {
		Map<String, DeviceCategory> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<DeviceCategory> categories = deviceCategoryDBService.queryByIds(ids);
		if(Utils.isEmpty(categories)) {
			return rs;
		}
		
		for(DeviceCategory category: categories) {
			rs.put(category.getDeviceCategoryId(), category);
		}
		
		return rs;
	}	

	/**
	 * Keyed by getDeviceTemId; empty input or no match gives an empty map.
	 */
	private Map<String, DeviceTemplate> getId2DeviceTemplate(List<String> ids) {
		Map<String, DeviceTemplate> rs = new HashMap<>();
		
		if(Utils.isEmpty(ids)) {
			return rs;
		}
		
		List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(ids);
		if(Utils.isEmpty(templates)) {
			return rs;
		}
		
		for(DeviceTemplate template: templates) {
			rs.put(template.getDeviceTemId(), template);
		}
		
		return rs;		
	}	
	
	/**
	 * Sub-templates are validated and uploaded before the entity is built, so an inconsistency in
	 * any of them throws and no DeviceTemplate is returned for this record. The field copy mirrors
	 * queryDeviceTemplateCategoryDTO, including replacing an empty extendedInfos with a new list.
	 */
	private DeviceTemplate buildeDeviceTemplate(DeviceTemplateCategoryDTO input, boolean isBuiltin) throws Exception{		
		 //配置模板
		handelConfigDtos(input.getConfigTemplateIds(),input.getConfigTemplates(), isBuiltin);
		
		//告警模板
		handelMonitorDtos(input.getMonitorTemplateIds(), input.getMonitorTemplates(), isBuiltin);
			
		//面板模板
		handelPanel(input.getPanelTemplateId(),input.getPanelTemplate(), isBuiltin);
		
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
		rs.setExtendedInfos(Utils.isEmpty(input.getExtendedInfos())?new ArrayList<>():input.getExtendedInfos());	
		
		return rs;
	}

	/**
	 * Both empty means the device uses no config templates. Exactly one empty, or unequal sizes,
	 * is an error. Otherwise the ids inside the DTOs must match templateIds as a set with no
	 * repeats. The DTOs then go through uploadConfigTemplate, with templateIds deciding add versus
	 * update and null vendorIds.
	 */
	private void handelConfigDtos(List<String> templateIds, List<ConfigTemplateCategoryDTO> dtos, boolean isBuiltin) throws Exception{
		if(Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) {
			log.debug("Empty ConfigDtos.");
			return;
		}
		
		Locale locale = LocaleContextHolder.getLocale();
		// Example: templateIds [a, b] with a single DTO fails here on size, before any DTO content
		// is inspected.
		if((!Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) ||
				(Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos)) ||
				(!Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos) &&  templateIds.size() != dtos.size())){
			log.error("Invalid ConfigTemplateCategoryDTO.{}.{}", templateIds, dtos);
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}
		
		List<String> templateIdsIn = new ArrayList<>();
		List<String> categoryIds = new ArrayList<>();
		
		// Every DTO must carry a category and a template with ids; the collected ids feed the set
		// comparison and the category existence check in the upload.
		for(ConfigTemplateCategoryDTO dto : dtos) {
			ConfigurationCategory category = dto.getCategory();
			ConfigurationTemplate template = dto.getTemplate();
			if(null == category || Utils.isEmpty(category.getConfigCategoryId()) ||
					null == template || Utils.isEmpty(template.getConfigId())) {
				//数据异常，终止处理
				log.error("Empty category or template.");
				String message = messageSource.getMessage("file.parse.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
			}
			
			categoryIds.add(category.getConfigCategoryId());
			templateIdsIn.add(template.getConfigId());
		}
		
		// Example: templateIds [a, b] against DTO ids [b, a] passes; [a, a] against [a, a] fails,
		// because repeats are rejected.
		if(!isDiffEqualListIgnoreOrder(templateIds, templateIdsIn)) {
			log.error("Invalid ConfigTemplateCategoryDTO.{}.{}", templateIds, dtos);
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 			
		}
		
		// Uses the public upload, so nested config templates follow the same built-in rules and
		// write order as a top-level config upload.
		uploadConfigTemplate(dtos, templateIds, categoryIds, null, isBuiltin);
	}
	
	/**
	 * Same checks as handelConfigDtos applied to monitor templates. The nested upload also
	 * enforces the protocol rule, so a sub-template without a protocol aborts the device upload.
	 */
	private void handelMonitorDtos(List<String> templateIds, List<MonitorTemplateCategoryDTO> dtos, boolean isBuiltin) throws Exception{
		if(Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) {
			log.debug("Empty MonitorDtos.");
			return;
		}
		
		Locale locale = LocaleContextHolder.getLocale();
		if((!Utils.isEmpty(templateIds) && Utils.isEmpty(dtos)) ||
				(Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos)) ||
				(!Utils.isEmpty(templateIds) && !Utils.isEmpty(dtos) &&  templateIds.size() != dtos.size())){
			log.error("Invalid MonitorTemplateCategoryDTO.{}.{}", templateIds, dtos);
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}
		
		List<String> templateIdsIn = new ArrayList<>();
		List<String> categoryIds = new ArrayList<>();
		
		for(MonitorTemplateCategoryDTO dto : dtos) {
			MonitorCategory category = dto.getCategory();
			MonitorTemplate template = dto.getTemplate();
			if(null == category || Utils.isEmpty(category.getMonitorCategoryId()) ||
					null == template || Utils.isEmpty(template.getMonitorTemId())) {
				//数据异常，终止处理
				log.error("Empty category or template.");
				String message = messageSource.getMessage("file.parse.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
			}
			
			categoryIds.add(category.getMonitorCategoryId());
			templateIdsIn.add(template.getMonitorTemId());
		}
		
		if(!isDiffEqualListIgnoreOrder(templateIds, templateIdsIn)) {
			log.error("Invalid MonitorTemplateCategoryDTO.{}.{}", templateIds, dtos);
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 			
		}
		
		uploadMonitorTemplate(dtos, templateIds, categoryIds, null, isBuiltin);
	}
	
	/**
	 * The id and the embedded panel must both be present or both absent; when present, the panel's
	 * getPanelId must equal the id the device references.
	 */
	private void handelPanel(String panelTemplateId, PanelTemplate panelTemplate, boolean isBuiltin) throws Exception{
		if(Utils.isEmpty(panelTemplateId) && null == panelTemplate) {
			log.debug("Empty PanelTemplate.");
			return;
		}
		
		Locale locale = LocaleContextHolder.getLocale();
		if((!Utils.isEmpty(panelTemplateId) && null == panelTemplate) ||
				(Utils.isEmpty(panelTemplateId) && null != panelTemplate) ||
				(!Utils.isEmpty(panelTemplateId) && null != panelTemplate && !panelTemplateId.equals(panelTemplate.getPanelId()))){
			log.error("Invalid panel.{}.{}", panelTemplateId, panelTemplate);
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null); 
		}
		
		// Wraps the single panel into one-element lists so the batch upload can be reused; the id
		// list makes an existing panel count as an update.
		List<PanelTemplate> panelTemplates = new ArrayList<>();
		panelTemplates.add(panelTemplate);
		List<String> panelTemplateIds = new ArrayList<>();
		panelTemplateIds.add(panelTemplateId);
		
		uploadPanelTemplate(panelTemplates, panelTemplateIds, isBuiltin);
	}
	
	/**
	 * Equal when both lists are null, or both empty, or when neither contains a repeat and they
	 * hold the same elements in any order. Example: [x, y] against [y, x] is true; [x, x] against
	 * [x, x] is false, because each set shrinks to one element and the size check fails.
	 */
	private <T> boolean isDiffEqualListIgnoreOrder(final List<T> list, final List<T> other) {
		//首先判断两个是不是都为空
		if (null == list && null == other)
			return true;
		//然后判断有没有一个为空，或元素个数不等
		if (null == list && null != other || null != list && null == other || (null != list && null != other && list.size() != other.size()))
			return false;
		//这时两个都不为空且元素个数相等，都没有元素则相等
		if (list.size() == 0)
			return true;
		//把list转化为set，用于判断是否有重复元素以及比较内容
		Set<T> set = new HashSet<>();
		// Set comparison relies on the element type's equals and hashCode; for the String ids used
		// here that means exact, case-sensitive matches.
		set.addAll(list);
		final Set<T> otherSet = new HashSet<>();
		otherSet.addAll(other);
		//两个list都无重复元素时，比较两个set是否相同
		if ((list.size() == set.size()) && (other.size() == otherSet.size())) {
			if (set.equals(otherSet)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
