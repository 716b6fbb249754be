/*
 * Validates and loads template JSON files whose top-level object maps a collection name such as
 * "vendors" or "monitorTemplates" to an array of entries. verifyJsons and convert2List walk a
 * directory and only test that each array parses into the class getType picks for its key.
 * buildTemplates and add2Cache walk the same kind of tree and put the parsed entries into the
 * shared BuildInTemplates maps. parseTemplateFile handles one uploaded file whose key must equal
 * the requested template type, and addToCache turns its array into DTOs with ids filled in and
 * gathers those ids into an UploadTemplatesCache.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.dto.template.AttributeTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.ConfigTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateCategoryAllDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateCategoryDTO;
import com.drarano.dview8.common.dto.template.TemplateDTO;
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
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.base.cache.BuildInTemplates;
import com.drarano.dview8.webapi.base.cache.UploadTemplatesCache;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class JsonUtils {
	private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);
	/**
	 * Shared by every method in this class and used only to read trees and values; nothing here
	 * changes its configuration after creation.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * json文件对应实体列表
	 * @param file
	 * @return
	 */
	public static String convert2List(File file) {
		// Parses the file only to check it: the lists built by readValue are thrown away, and the
		// returned message is the result. A read failure, an unknown key or a parse failure
		// returns at once with a message starting "**", so later keys in the same file are not
		// checked. Only when every key passes does the message contain "succeed", which
		// verifyJsons looks for.
		JsonNode rootNode = null;
		try {
			rootNode = mapper.readTree(file);
		} catch (IOException e) {
			log.error("**Read json file({}) failed.e:{}", file.getName(), e.toString());
			return "**Read error:"+file.getAbsolutePath()+". e:"+e.getMessage();
		}
		// fields() yields the entries of an object; for a root that is an array or a scalar it
		// yields nothing, so such a file is reported as succeeded.
		Iterator<Map.Entry<String, JsonNode>> fields = rootNode.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			JsonNode value = field.getValue();
			String key = field.getKey(); // key means the class name
			// getType returns null for any key it does not list, which ends the check for the
			// whole file.
			Class clas = getType(key);
			
			if(null==clas) {
				return "**Error:"+file.getAbsolutePath()+". Class type doesn't match.";
			}
			
			String valueString = value.toString();
			// Builds the type ArrayList<clas> so readValue maps the JSON array element by element
			// into clas; a value that is an object rather than an array fails here.
			JavaType jt = mapper.getTypeFactory().constructParametricType(ArrayList.class, clas); // clas为json列表实体对象
	        try {
				mapper.readValue(valueString, jt);   
			} catch (IOException e) {
				log.error("**Parse json file to list failed.e:{}", e.toString());
				return "**Parse error:"+file.getAbsolutePath()+". e:"+e.getMessage();
			}
	        
		}
		return "Parse json file succeed:"+file.getAbsolutePath();
	}
	
	/**
	 * Maps a top-level key to the element class used for validation by convert2List and
	 * checkTemplates. "deviceTemplates" is checked against TemplateDTO, while add2Cache loads the
	 * same key as DeviceTemplate. The String switch compares with equals, so a key differing only
	 * in case, such as "Vendors", returns null.
	 */
	private static Class getType(String key) {
		Class resut=null;
		switch (key) {
		case "attributeCategories":
			resut = AttributeCategory.class;
			break;
		case "configCategories":
			resut = ConfigurationCategory.class;
			break;
		case "monitorCategories":
			resut = MonitorCategory.class;
			break;
		case "deviceCategories":
			resut = DeviceCategory.class;
			break;
		case "deviceTypes":
			resut = DeviceType.class;
			break;
		case "vendors":
			resut = VendorTemplate.class;
			break;
		case "attributeTemplates":
			resut = AttributeTemplate.class;
			break;
		case "configTemplates":
			resut = ConfigurationTemplate.class;
			break;
		case "monitorTemplates":
			resut = MonitorTemplate.class;
			break;
		case "panelTemplates":
			resut = PanelTemplate.class;
			break;
		case "deviceTemplates":
			resut = TemplateDTO.class;
			break;

		default:
			break;
		}
		return resut;
	}

	/**
     * 遍历文件夹下的文件
     * @param rootDirectory
     * @return
     */
    public static void verifyJsons(String rootDirectory, List<String> result) {
        // Recursively checks every regular file under rootDirectory with convert2List, whatever
        // its extension, and appends only failure messages, so an empty result list means all
        // files passed. A missing root adds one message; an empty directory, or one listFiles
        // cannot read, adds nothing.
        File rootFile = new File(rootDirectory);
        if(!rootFile.exists()){
        	result.add("File doesn't exist.");
        	return;
        }
        File[] files = rootFile.listFiles();
        if(null == files || files.length == 0){
        	return;
        }
        
        for(File file : files){
            if(file.isDirectory()){
            	verifyJsons(file.getAbsolutePath(), result);
            }else{
            	String checkInfo = JsonUtils.convert2List(file);
        		// Success is detected only by the substring "succeed" in the returned message.
        		if(!checkInfo.contains("succeed"))result.add(checkInfo);
            }
        }
    }
    /**
     * 遍历文件夹下的文件
     * @param rootDirectory
     * @return
     */
    public static void buildTemplates(String rootDirectory, List<String> result) {
    	// Unlike verifyJsons, this appends one line per file whether it loaded or not, and an
    	// empty directory, nested ones included, adds "Directory is empty.". Files load in the
    	// order listFiles returns them, which matters because a later entry with the same name
    	// replaces an earlier one in the cache.
    	File rootFile = new File(rootDirectory);
    	if(!rootFile.exists()){
    		result.add("File doesn't exist.");
    		return;
    	}
    	File[] files = rootFile.listFiles();
    	if(null == files || files.length == 0){
    		result.add("Directory is empty.");
    		return;
    	}
    	
    	for(File file : files){
    		if(file.isDirectory()){
    			buildTemplates(file.getAbsolutePath(), result);
    		}else{
    			String checkInfo = add2Cache(file);
    			result.add(checkInfo);
    		}
    	}
    }
	
	/**
	 * Loads every top-level key of one file into the cache without checking it through getType
	 * first. Once the file has been read it reports success, since the per-key step returns
	 * nothing; keys with no case in add2Cache are skipped silently.
	 */
	private static String add2Cache(File file) {
		JsonNode rootNode = null;
		try {
			rootNode = mapper.readTree(file);
		} catch (IOException e) {
			log.error("**Read json file({}) failed.e:{}", file.getName(), e.toString());
			return "**Read error:"+file.getAbsolutePath()+". e:"+e.getMessage();
		}
		Iterator<Map.Entry<String, JsonNode>> fields = rootNode.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			JsonNode value = field.getValue();
			String key = field.getKey(); // key means the class name
			
			String valueString = value.toString();
			add2Cache(key, valueString);
		}
		return "Add to cache succeed:"+file.getAbsolutePath();
	}
	
	
	/**
	 * Parses valueString into a list of the key's class and puts each entry into the matching
	 * BuildInTemplates map. For every key except deviceTemplates the entry's id is first
	 * overwritten with its name, so the name becomes the map key: two attributeCategories both
	 * named "Power", from one file or two, leave a single entry, the one put last. An empty or
	 * null parsed list leaves the cache unchanged, and panelTemplates fall to the default and are
	 * not stored.
	 */
	private static void add2Cache(String key, String valueString) {
		switch (key) {
		case "attributeCategories":
			List<AttributeCategory> attributeCategoryList = Utils.jsonStr2List(valueString, AttributeCategory.class);
			if(Utils.isEmpty(attributeCategoryList))break;
			Map<String, AttributeCategory> attributeCategories = BuildInTemplates.getAttributeCategories();
			for(AttributeCategory attributeCategory:attributeCategoryList) {
				attributeCategory.setId(attributeCategory.getName());
				attributeCategories.put(attributeCategory.getId(), attributeCategory);
			}
			break;
		case "configCategories":
			List<ConfigurationCategory> configurationCategoryList = Utils.jsonStr2List(valueString, ConfigurationCategory.class);
			if(Utils.isEmpty(configurationCategoryList))break;
			Map<String, ConfigurationCategory> configCategories = BuildInTemplates.getConfigCategories();
			for(ConfigurationCategory configCategory:configurationCategoryList) {
				configCategory.setConfigCategoryId(configCategory.getConfigCategoryName());
				configCategories.put(configCategory.getConfigCategoryId(), configCategory);
			}
			break;
		case "monitorCategories":
			List<MonitorCategory> monitorCategoryList = Utils.jsonStr2List(valueString, MonitorCategory.class);
			if(Utils.isEmpty(monitorCategoryList))break;
			Map<String, MonitorCategory> monitorCategories = BuildInTemplates.getMonitorCategories();
			for(MonitorCategory monitorCategory:monitorCategoryList) {
				monitorCategory.setMonitorCategoryId(monitorCategory.getMonitorCategoryName());
				monitorCategories.put(monitorCategory.getMonitorCategoryId(), monitorCategory);
			}
			break;
		case "deviceCategories":
			List<DeviceCategory> deviceCategoryList = Utils.jsonStr2List(valueString, DeviceCategory.class);
			if(Utils.isEmpty(deviceCategoryList))break;
			Map<String, DeviceCategory> deviceCategories = BuildInTemplates.getDeviceCategories();
			for(DeviceCategory deviceCategory:deviceCategoryList) {
				// Device categories take their id from getDeviceCategory rather than from a field
				// ending in Name.
				deviceCategory.setDeviceCategoryId(deviceCategory.getDeviceCategory());
				deviceCategories.put(deviceCategory.getDeviceCategoryId(), deviceCategory);
			}
			break;
		case "deviceTypes":
			List<DeviceType> deviceTypeList = Utils.jsonStr2List(valueString, DeviceType.class);
			if(Utils.isEmpty(deviceTypeList))break;
			Map<String, DeviceType> deviceTypes = BuildInTemplates.getDeviceTypes();
			for(DeviceType deviceType:deviceTypeList) {
				deviceType.setId(deviceType.getName());
				deviceTypes.put(deviceType.getId(), deviceType);
			}
			break;
		case "vendors":
			List<VendorTemplate> vendorList = Utils.jsonStr2List(valueString, VendorTemplate.class);
			if(Utils.isEmpty(vendorList))break;
			Map<String, VendorTemplate> vendors = BuildInTemplates.getVendors();
			for(VendorTemplate vendor:vendorList) {
				vendor.setVendorTemId(vendor.getVendorName());
				vendors.put(vendor.getVendorTemId(), vendor);
			}
			break;
		case "attributeTemplates":
			List<AttributeTemplate> attributeTemplateList = Utils.jsonStr2List(valueString, AttributeTemplate.class);
			if(Utils.isEmpty(attributeTemplateList))break;
			Map<String, AttributeTemplate> attributeTemplates = BuildInTemplates.getAttributeTemplates();
			for(AttributeTemplate attributeTemplate:attributeTemplateList) {
				attributeTemplate.setId(attributeTemplate.getName());
				attributeTemplates.put(attributeTemplate.getId(), attributeTemplate);
			}
			break;
		case "configTemplates":
			List<ConfigurationTemplate> configTemplateList = Utils.jsonStr2List(valueString, ConfigurationTemplate.class);
			if(Utils.isEmpty(configTemplateList))break;
			Map<String, ConfigurationTemplate> configTemplates = BuildInTemplates.getConfigTemplates();
			for(ConfigurationTemplate configTemplate:configTemplateList) {
				configTemplate.setConfigId(configTemplate.getConfigName());
				configTemplates.put(configTemplate.getConfigId(), configTemplate);
			}
			break;
		case "monitorTemplates":
			List<MonitorTemplate> monitorTemplateList = Utils.jsonStr2List(valueString, MonitorTemplate.class);
			if(Utils.isEmpty(monitorTemplateList))break;
			Map<String, MonitorTemplate> monitorTemplates = BuildInTemplates.getMonitorTemplates();
			for(MonitorTemplate monitorTemplate:monitorTemplateList) {
				monitorTemplate.setMonitorTemId(monitorTemplate.getMonitorName());
				monitorTemplates.put(monitorTemplate.getMonitorTemId(), monitorTemplate);
			}
			break;
		case "deviceTemplates":
			List<DeviceTemplate> deviceTemplateList = Utils.jsonStr2List(valueString, DeviceTemplate.class);
			if(Utils.isEmpty(deviceTemplateList))break;
			Map<String, DeviceTemplate> deviceTemplates = BuildInTemplates.getDeviceTemplates();
			for(DeviceTemplate deviceTemplate:deviceTemplateList) {
				// No id is derived here; the deviceTemId from the JSON is the map key, so entries
				// with equal ids replace one another.
				deviceTemplates.put(deviceTemplate.getDeviceTemId(), deviceTemplate);
			}
			break;

		default:
			break;
		}
	}
    
	/**
	 * 解析提交过来的json文件
	 * @param file
	 * @param templateType
	 * @return
	 */
    public static UploadTemplatesCache parseTemplateFile(MultipartFile file, String templateType) {
        // When reading fails, or the first key differs from templateType, this freshly constructed
        // cache is returned rather than null.
        UploadTemplatesCache rs=new UploadTemplatesCache();
        JsonNode rootNode = null;
        try {
        	// The upload is decoded as UTF-8; every line is trimmed, blank lines are dropped and
        	// the rest are joined with no separator, so readTree gets the JSON as a single line.
        	BufferedReader  bReader=new BufferedReader(new InputStreamReader(file.getInputStream(), "UTF-8"));
        	
        	String line="";
        	//只保留非空行
        	StringBuffer content=new StringBuffer();
            while((line = bReader.readLine())!=null){  
            	if(!Utils.isEmpty(line.trim()))content.append(line.trim());
            }  
            
			rootNode = mapper.readTree(content.toString());   
			bReader.close();
		} catch (IOException e) {
			log.error("**Read json file({}) failed. e:{}", file.getName(), Utils.getErrorMsg(e));
			return rs;
		}
		
		Iterator<Map.Entry<String, JsonNode>> fields = rootNode.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			JsonNode value = field.getValue();
			String key = field.getKey(); // key means the class name
			// templateType is compared case-sensitively with each top-level key, and the first
			// different key stops parsing, so the upload must hold only the collection the caller
			// asked for.
			if(!templateType.equals(key)) {
				log.error("File dosen't match template type.");
    			return rs;
			}
			String valueString = value.toString();
			
			try {
				// Any exception from addToCache, for instance from an entry lacking its category
				// object, is caught here, and the cache held before this key is returned.
				rs=addToCache(key,valueString);
			} catch (Exception e) {
				log.error("Parse json file({}) failed. e:{}", file.getName(), Utils.getErrorMsg(e));
				return rs;
			}
		}
		return rs;
		
	}
    
    /**
     * Single-collection form of convert2List's check: "**Error..." for a key getType does not
     * know, "**Parse error..." when valueString is not a JSON array of that class, otherwise a
     * message containing "succeed". The parsed list is discarded.
     */
    public static String checkTemplates(String key,String valueString) {
    	
    	Class clas = getType(key);
		
		if(null==clas) {
			return "**Error:"+"Class type doesn't match.";
		}
		
		
		JavaType jt = mapper.getTypeFactory().constructParametricType(ArrayList.class, clas); // clas为json列表实体对象
        try {
			mapper.readValue(valueString, jt);   
		} catch (IOException e) {
			log.error("**Parse json file to list failed.e:{}", e.toString());
			return "**Parse error:"+ e.getMessage();
		} 
        return "Parse json file succeed.";
	}
	
	/**
	 * The three id lists are attached to rs before the switch and filled afterwards through the
	 * same references, so rs holds every id added. A DTO whose category or template id is empty
	 * gets a new Utils.getUUID() value before its ids are recorded. Each list keeps one entry per
	 * DTO in file order, duplicates included: two monitor DTOs give two vendor ids, two category
	 * ids and two template ids. Any key without a case here returns rs with empty id lists.
	 */
	private static UploadTemplatesCache addToCache(String key, String valueString) {
		UploadTemplatesCache rs=new UploadTemplatesCache(); 
		List<String> vendorIds=new ArrayList<>();
		List<String> categoryIds=new ArrayList<>();
		List<String> templateIds=new ArrayList<>();
		rs.setVendorIds(vendorIds);
		rs.setCategoryIds(categoryIds);
		rs.setTemplateIds(templateIds);
		
		switch (key) {
		case "attributeTemplates":
			List<AttributeTemplateCategoryDTO> attributeDtos = Utils.jsonStr2List(valueString, AttributeTemplateCategoryDTO.class);
			// An empty parse leaves rs with empty id lists and no DTO list set.
			if(Utils.isEmpty(attributeDtos))break;
			rs.setAttributeDtos(attributeDtos);
			for(AttributeTemplateCategoryDTO dto:attributeDtos) {
				if(Utils.isEmpty(dto.getCategory().getId()))dto.getCategory().setId(Utils.getUUID());
				if(Utils.isEmpty(dto.getTemplate().getId()))dto.getTemplate().setId(Utils.getUUID());

				// Attribute DTOs record no vendor id, so vendorIds stays empty for this key.
				categoryIds.add(dto.getCategory().getId());
				templateIds.add(dto.getTemplate().getId());
			}
			break;
		case "configTemplates":
			List<ConfigTemplateCategoryDTO> configDtos = Utils.jsonStr2List(valueString, ConfigTemplateCategoryDTO.class);
			if(Utils.isEmpty(configDtos))break;
			rs.setConfigDtos(configDtos);
			for(ConfigTemplateCategoryDTO dto : configDtos) {
				if(Utils.isEmpty(dto.getCategory().getConfigCategoryId()))dto.getCategory().setConfigCategoryId(Utils.getUUID());
				if(Utils.isEmpty(dto.getTemplate().getConfigId()))dto.getTemplate().setConfigId(Utils.getUUID());
				
				// Vendor ids are recorded as read, with no UUID fallback like the category and
				// template ids get.
				vendorIds.add(dto.getVendor().getVendorTemId());
				categoryIds.add(dto.getCategory().getConfigCategoryId());
				templateIds.add(dto.getTemplate().getConfigId());
			}
			break;
		case "monitorTemplates":
			List<MonitorTemplateCategoryDTO> monitorDtos = Utils.jsonStr2List(valueString, MonitorTemplateCategoryDTO.class);
			if(Utils.isEmpty(monitorDtos))break;
			rs.setMonitorDtos(monitorDtos);
			for(MonitorTemplateCategoryDTO dto:monitorDtos) {
				if(Utils.isEmpty(dto.getCategory().getMonitorCategoryId()))dto.getCategory().setMonitorCategoryId(Utils.getUUID());
				if(Utils.isEmpty(dto.getTemplate().getMonitorTemId()))dto.getTemplate().setMonitorTemId(Utils.getUUID());
				
				vendorIds.add(dto.getVendor().getVendorTemId());
				categoryIds.add(dto.getCategory().getMonitorCategoryId());
				templateIds.add(dto.getTemplate().getMonitorTemId());
			}
			break;
		case "panelTemplates":
			List<PanelTemplate> panelTemplates = Utils.jsonStr2List(valueString, PanelTemplate.class);
			if(Utils.isEmpty(panelTemplates))break;
			rs.setPanelTemplates(panelTemplates);
			for(PanelTemplate template:panelTemplates) {
				if(Utils.isEmpty(template.getPanelId()))template.setPanelId(Utils.getUUID());
				// Panels have no category or vendor here; only their panel ids are recorded.
				templateIds.add(template.getPanelId());
			}
			break;
		case "deviceTemplates":
			List<DeviceTemplateCategoryAllDTO> deviceAllDtos = Utils.jsonStr2List(valueString, DeviceTemplateCategoryAllDTO.class);
			if(Utils.isEmpty(deviceAllDtos))break;
			rs.setDeviceAllDtos(deviceAllDtos);
			
			//默认只处理模板所支持的类型
			List<String> types=new ArrayList<>();
			for(DeviceTemplateCategoryAllDTO dto:deviceAllDtos) {
				if(Utils.isEmpty(dto.getCategory().getDeviceCategoryId()))dto.getCategory().setDeviceCategoryId(Utils.getUUID());
				if(Utils.isEmpty(dto.getTemplate().getDeviceTemId()))dto.getTemplate().setDeviceTemId(Utils.getUUID());
					
				// types collects each DTO's device type id; the same list is set on rs on every
				// pass, so after the loop it holds one id per DTO in file order.
				types.add(dto.getDeviceType().getId());
				rs.setDeviceTypeIds(types);
				
				vendorIds.add(dto.getVendor().getVendorTemId());
				categoryIds.add(dto.getCategory().getDeviceCategoryId());
				templateIds.add(dto.getTemplate().getDeviceTemId());
			}
			break;

		default:
			break;
		}
		return rs;
	}
}
