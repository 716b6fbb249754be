/*
 * Spring service that checks its arguments and then passes device-template reads and writes on to
 * DeviceTemplatePersistence, its only state. Many methods return early on null or empty input,
 * giving null, 0, an empty list or nothing, and never call persistence in that case. The others
 * pass their arguments straight through. A few do more: deleteDeviceTemplates wraps ids in
 * template objects, likeDeviceTemplates fills in default paging, queryByModuleTypeAndHwVersion
 * falls back to a lookup with a null hardware version, and queryIdsHasPanel reduces the templates
 * it finds to their ids.
 */
package com.drarano.dview8.database.service.template.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.DeviceTemplatePersistence;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceTemplateDBServiceImpl implements DeviceTemplateDBService{
	
	/**
	 * Injected by Spring, and every method calls it, so it must be set before any method is used.
	 */
	@Autowired
	private DeviceTemplatePersistence deviceTemplatePersistence;
	
	@Override
	public DeviceTemplate queryDeviceTemplateById(String id,String... exceptColumns) {
		// An empty id returns null without a query; exceptColumns is passed on unchanged.
		if(Utils.isEmpty(id))
			return null;
		return deviceTemplatePersistence.queryDeviceTemplateById(id,exceptColumns);
	}

	@Override
	public List<DeviceTemplate> queryAll() {
		return deviceTemplatePersistence.queryAll();
	}

	@Override
	public void createDeviceTemplates(List<DeviceTemplate> deviceTemplates) {
		// An empty or null list is a no-op, so persistence is not called for an empty batch.
		if(Utils.isEmpty(deviceTemplates))
			return;
		deviceTemplatePersistence.createDeviceTemplates(deviceTemplates);
	}

	@Override
	public void updateDeviceTemplates(List<DeviceTemplate> deviceTemplates) {
		if(Utils.isEmpty(deviceTemplates))
			return;
		deviceTemplatePersistence.updateDeviceTemplates(deviceTemplates);
	}
	
	/**
	 * No guard here: the oid is passed on as given, even if it is null or empty.
	 */
	@Override
	public void removeDeviceTempalteByOid(String oid) {
		deviceTemplatePersistence.removeDeviceTempalteByOid(oid);
	}

	@Override
	public void deleteDeviceTemplates(List<String> deviceTempId) {
		if(Utils.isEmpty(deviceTempId))
			return;
		// Persistence deletes by DeviceTemplate objects, so each id is wrapped in a template that
		// carries only that id; for example ["a","b"] becomes two templates whose deviceTemId is
		// "a" and "b".
		List<DeviceTemplate> dts = new ArrayList<DeviceTemplate>();
		for(String dtId : deviceTempId) {
			DeviceTemplate dt = new DeviceTemplate();
			dt.setDeviceTemId(dtId);
			dts.add(dt);
		}
		deviceTemplatePersistence.deleteDeviceTemplates(dts);
	}
	
	@Override
	public List<DeviceTemplate> likeDeviceTemplates(DeviceTemplate deviceTemplate,
	                Integer pageNum, Integer pageSize, Map<String, String> sort) {
		// A null or non-positive pageSize becomes 10 and pageNum becomes 1, so (pageNum 0,
		// pageSize -3) asks for page 1 of size 10; sort gets no default here and is passed on even
		// if null.
		if(pageSize == null || pageSize<=0)
			pageSize = 10;
		if(pageNum == null || pageNum<=0)
			pageNum = 1;
		
		return deviceTemplatePersistence.likeDeviceTemplates(deviceTemplate, pageNum, pageSize, sort);
	}

	@Override
	public Integer likeCount(DeviceTemplate deviceTemplate) {
		return deviceTemplatePersistence.likeCount(deviceTemplate);
	}

	@Override
	public List<DeviceTemplate> queryDeviceTemplateIn(List<String> deviceTemIds) {
		// Only null returns null; an empty list is still passed on, unlike the fields overload
		// below, which returns an empty list for both.
		if(null == deviceTemIds)
			return null;
		return deviceTemplatePersistence.queryDeviceTemplateIn(deviceTemIds);
	}
	
	@Override
	public List<Map<String, String>> queryAllDeviceTemplateIdAndName(){
		return deviceTemplatePersistence.queryAllDeviceTemplateIdAndName();
	}

	@Override
	public List<DeviceTemplate> queryAllByAttributeTemplateId(String attributeTemplateId){
		if(Utils.isEmpty(attributeTemplateId))
			return null;
		return deviceTemplatePersistence.queryAllByAttributeTemplateId(attributeTemplateId);
	}

	@Override
	public List<DeviceTemplate> queryAllByMonitorTemplateId(String monitorTemplateId) {
		if(Utils.isEmpty(monitorTemplateId))
			return null;
		return deviceTemplatePersistence.queryAllByMonitorTemplateId(monitorTemplateId);
	}

	@Override
	public List<DeviceTemplate> queryAllByConfigTemplateId(String configTemplateId) {
		if(Utils.isEmpty(configTemplateId))
			return null;
		return deviceTemplatePersistence.queryAllByConfigTemplateId(configTemplateId);
	}

	@Override
	public List<DeviceTemplate> queryAllByPanelTemplateId(String panelTemplateId) {
		if(Utils.isEmpty(panelTemplateId))
			return null;
		return deviceTemplatePersistence.queryAllByPanelTemplateId(panelTemplateId);
	}

	@Override
	public List<DeviceTemplate> queryAllByVendorName(DeviceTemplate deviceTemplate) {
		// The vendor name must be set; the whole template, not just the name, is passed on.
		if(deviceTemplate==null||deviceTemplate.getVendorName()==null)
			return null;
		return deviceTemplatePersistence.queryAllByVendorName(deviceTemplate);
	}

	@Override
	public List<DeviceTemplate> queryAllByVendorId(String vendorId) {
		// Only null is rejected; an empty string is still queried.
		if(vendorId==null)
			return null;
		return deviceTemplatePersistence.selectAllByVendorId(vendorId);
	}
	
	@Override
	public List<DeviceTemplate> queryAllByDeviceTemplateName(DeviceTemplate deviceTemplate) {
		if(deviceTemplate==null||deviceTemplate.getModelName()==null)
			return null;
		return deviceTemplatePersistence.queryAllByDeviceTemplateName(deviceTemplate);
	}

	@Override
	public List<DeviceTemplate> queryAllByDeviceCategory(String classId) {
		if(Utils.isEmpty(classId))
			return null;
		return deviceTemplatePersistence.queryAllByDeviceCategory(classId);
	}
	
	@Override
	public DeviceTemplate queryByModuleTypeAndHwVersion(String deviceModuleType, String deviceHardwareVersion) {
		if(Utils.isEmpty(deviceModuleType) || Utils.isEmpty(deviceHardwareVersion))
			return null;
		// The first lookup must match both module type and hardware version; if it finds nothing,
		// the lookup is repeated with a null hardware version, so the result may come from either
		// call.
		DeviceTemplate dt = deviceTemplatePersistence.selectByModuleTypeAndHwVersion(deviceModuleType, deviceHardwareVersion);
		if(dt == null)
			dt = deviceTemplatePersistence.selectByModuleTypeAndHwVersion(deviceModuleType, null);
		return dt;
	}

	@Override
	public DeviceTemplate queryDeviceTemplateBySoid(String soid) {
		if(soid == null)
			return null;
		return deviceTemplatePersistence.selectOneTemplateBySoid(soid);
	}

	@Override
	public List<DeviceTemplate> queryByVendorAndCategory(String vendorId, String categoryId,List<String> fields) {
		// No guard: null vendor, category or fields are passed through as they are.
		return deviceTemplatePersistence.selectByVendorAndCategory(vendorId, categoryId,fields);
	}

	@Override
	public List<DeviceTemplate> queryByDeviceTypeId(String torId) {
		if(!Utils.isEmpty(torId))
			return deviceTemplatePersistence.selectByDeviceTypeId(torId);
		return null;
	}

	@Override
	public long updateExtendedInfos(String oid, List<OIDEnumValue> extendedInfos) {
		// Returns 0 for an empty oid or list without calling persistence; otherwise the count
		// comes from persistence.
		if(Utils.isEmpty(oid) || Utils.isEmpty(extendedInfos)) 
			return 0;
		return deviceTemplatePersistence.updateExtendedInfos(oid, extendedInfos);
	}

	@Override
	public List<String> queryIdsByMonitorTemplateIds(List<String> monitorTemplateIds) {
		if(Utils.isEmpty(monitorTemplateIds))
			return null;
		return deviceTemplatePersistence.selectIdsByMonitorTemplateIds(monitorTemplateIds);
	}

	@Override
	public List<DeviceTemplate> queryByConfigTemplateIds(List<String> configTemplateIds, String... fields) {
		if(Utils.isEmpty(configTemplateIds)) {
			// For empty or null ids this overload returns an empty mutable list rather than null,
			// so callers can iterate without a null check.
			return Lists.newArrayList();
		}
		return deviceTemplatePersistence.queryByConfigTemplateIds(configTemplateIds, fields);
	}
	
	@Override
	public List<DeviceTemplate> queryDeviceTemplateIn(List<String> deviceTemIds, String... fields) {
		if(Utils.isEmpty(deviceTemIds)) {
			return Lists.newArrayList();
		}
		return deviceTemplatePersistence.queryDeviceTemplateIn(deviceTemIds, fields);
	}

	@Override
	public DeviceTemplate queryBySOID(String soid, List<String> fields) {
		if(Utils.isEmpty(soid)) {
			return null;
		}
		return deviceTemplatePersistence.queryBySOID(soid, fields);
	}

	@Override
	public void removeMigrationData() {
		deviceTemplatePersistence.removeMigrationData();
	}

	@Override
	public long addMonitorTemplateId(String deviceTemplateId, Collection<String> monitorTemplateIds) {
		// Returns 0 and makes no call when either argument is empty.
		if(Utils.isEmpty(deviceTemplateId) || Utils.isEmpty(monitorTemplateIds)) {
			return 0;
		}
		return deviceTemplatePersistence.addMonitorTemplateId(deviceTemplateId, monitorTemplateIds);
	}

	@Override
	public long deleteMonitorTemplateId(String deviceTemplateId, Collection<String> monitorTemplateIds) {
		if(Utils.isEmpty(deviceTemplateId) || Utils.isEmpty(monitorTemplateIds)) {
			return 0;
		}
		return deviceTemplatePersistence.deleteMonitorTemplateId(deviceTemplateId, monitorTemplateIds);
	}

	@Override
	public List<String> queryIdsHasPanel() {
		// Only the "_id" column is requested, since each result is used just for its
		// getDeviceTemId.
		List<DeviceTemplate> deviceTemplates = deviceTemplatePersistence.hasPanel("_id");
		if(Utils.isEmpty(deviceTemplates)) {
			// No templates with a panel gives null, not an empty list.
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for(DeviceTemplate deviceTemplate : deviceTemplates) {
			ids.add(deviceTemplate.getDeviceTemId());			
		}
		return ids;
	}

	@Override
	public List<DeviceTemplate> queryBySOIDs(List<String> soids,String... columns) {
		if(Utils.isEmpty(soids)) {
			return Lists.newArrayList();
		}
		return deviceTemplatePersistence.queryBySOIDs(soids,columns);
	}

	@Override
	public void updateDeviceTemplates(List<DeviceTemplate> deviceTemplates, String... fields) {
		if(Utils.isEmpty(deviceTemplates)) {
			return;
		}
		deviceTemplatePersistence.updateDeviceTemplates(deviceTemplates, fields);
	}

	@Override
	public List<DeviceTemplate> queryMigrationData(String... fields) {
		return deviceTemplatePersistence.queryMigrationData(fields);
	}

	@Override
	public List<DeviceTemplate> queryMonitorTemplateMigrationData(String... fields) {
		return deviceTemplatePersistence.queryMonitorTemplateMigrationData(fields);
	}

	@Override
	public List<DeviceTemplate> fuzzyQueryDeviceTemplatesIn(List<String> cpml,String...fields) {
		// No guard: cpml is passed on even if it is null or empty.
		return deviceTemplatePersistence.fuzzyQueryDeviceTemplatesIn(cpml, fields);
	}
}
