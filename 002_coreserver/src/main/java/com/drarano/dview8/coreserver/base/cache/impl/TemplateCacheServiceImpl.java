/*
 * Caches device and monitor templates in two static concurrent maps keyed by template id, and
 * loads from the database services on a miss. Caching a device template also fetches every monitor
 * template it lists in one query, so later monitor lookups hit the map. Lookups by model name,
 * hardware version or system OID scan the cached values before falling back to the database.
 * Monitor categories are not cached, so each call queries the database.
 */
package com.drarano.dview8.coreserver.base.cache.impl;

import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.TemplateCacheService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemplateCacheServiceImpl implements TemplateCacheService {
	
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;
	
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	
	/**
	 * The maps are static, so all instances share them. The concurrent maps allow lookups and
	 * loads from several threads without outside locking.
	 */
	private static volatile Map<String, DeviceTemplate> deviceTemplateCache = Maps.newConcurrentMap();
	private static volatile Map<String, MonitorTemplate> monitorTemplateCache = Maps.newConcurrentMap();

	@Override
	public DeviceTemplate loadTemplateBySOID(String oidId) {
		if(Utils.isEmpty(oidId)){
            return null;
        }
		
		DeviceTemplate model = deviceTemplateDBService.queryBySOID(oidId, null);
        cacheDeviceTemplate(model);
        return model;
	}

	/**
	 * The device template is stored under its own getDeviceTemId(), and a null model is ignored.
	 */
	private void cacheDeviceTemplate(DeviceTemplate model) {
		if(model != null){
            deviceTemplateCache.put(model.getDeviceTemId(), model);
            List<String> monitorIds = model.getMonitorTemplateIds();
            if(!Utils.isEmpty(monitorIds)){
                List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(monitorIds);
                if(!Utils.isEmpty(monitorTemplates)){
                    for(MonitorTemplate t : monitorTemplates){
                        monitorTemplateCache.put(t.getMonitorTemId(), t);
                    }
                }
            }
        }
	}

	@Override
	public MonitorCategory getMonitorCategory(String id) {
		if(Utils.isEmpty(id)){
            return null;
        }
		
        return monitorCategoryDBService.queryMonitorCategoryById(id);
	}

	@Override
	public List<MonitorCategory> getMonitorCategorys(List<String> ids) {
		// Empty input returns null, not an empty list. Ids that resolve to nothing are skipped, so
		// the result can be shorter than ids.
		if(Utils.isEmpty(ids)){
            return null;
        }
		
        List<MonitorCategory> result = new ArrayList<>();
        for(String id : ids){
            MonitorCategory m = getMonitorCategory(id);
            if(m != null){
                result.add(m);
            }
        }
        return result;
	}

	@Override
	public DeviceTemplate getDeviceTemplate(String id) {
		if(Utils.isEmpty(id)){
            return null;
        }
		
		// A database miss caches nothing, so get() returns null and the next call for the same id
		// queries again.
		if(!deviceTemplateCache.containsKey(id)){
            DeviceTemplate model = deviceTemplateDBService.queryDeviceTemplateById(id);
            cacheDeviceTemplate(model);
        }
		
		return deviceTemplateCache.get(id);
	}

	@Override
	public List<DeviceTemplate> getDeviceTemplates(List<String> ids) {
		if(Utils.isEmpty(ids)){
            return null;
        }
		
		List<DeviceTemplate> result = new ArrayList<>();
        for(String id : ids){
            DeviceTemplate m = getDeviceTemplate(id);
            if(m != null){
                result.add(m);
            }
        }
        return result;
	}

	@Override
	public DeviceTemplate getDeviceTemplateByModuleName(String moduleName) {
		if(Utils.isEmpty(moduleName)){
            return null;
        }
		// Matches the model name ignoring case and takes the first hit in map iteration order. On
		// a miss it queries with a null hardware version.
		DeviceTemplate model = deviceTemplateCache.values().stream().filter(m -> moduleName.equalsIgnoreCase(m.getModelName())).findFirst().orElse(null);
        if(model == null){
            model = deviceTemplateDBService.queryByModuleTypeAndHwVersion(moduleName, null);
            cacheDeviceTemplate(model);
        }
		return model;
	}

	@Override
	public DeviceTemplate getDeviceTemplateByModuleNameAndHw(String moduleName, String hwVersion) {
		// Returns null only when both arguments are empty. The cache filter needs both to be
		// non-null, so a call with ("X", null) cannot match any cached entry and goes to the
		// database with ("X", null).
		if(Utils.isEmpty(moduleName) && Utils.isEmpty(hwVersion)){
            return null;
        }
        DeviceTemplate model = deviceTemplateCache.values().stream().filter(m -> moduleName != null && moduleName.equalsIgnoreCase(m.getModelName()) 
        		&& hwVersion != null && hwVersion.equalsIgnoreCase(m.getHardwareVersion())).findFirst().orElse(null);
        if(model == null){
            model = deviceTemplateDBService.queryByModuleTypeAndHwVersion(moduleName, hwVersion);
            cacheDeviceTemplate(model);
        }
		return model;
	}

	@Override
	public DeviceTemplate getDeviceTemplateBySOID(String oidId) {
		if(Utils.isEmpty(oidId)){
            return null;
        }
		// Compares the device OID ignoring case against cached templates before querying.
		DeviceTemplate model = deviceTemplateCache.values().stream().filter(m -> oidId.equalsIgnoreCase(m.getDeviceOid())).findFirst().orElse(null);
        if(model == null){
            model = deviceTemplateDBService.queryBySOID(oidId, null);
            cacheDeviceTemplate(model);
        }
		return model;
	}

	@Override
	public MonitorTemplate getMonitorTemplate(String id) {
		if(Utils.isEmpty(id)){
            return null;
        }
		
		// Only the monitor template itself is cached here. Its device template is not loaded.
		if(!monitorTemplateCache.containsKey(id)){
            MonitorTemplate model = monitorTemplateDBService.queryMonitorTemplateById(id);
            if(model != null){
                monitorTemplateCache.put(model.getMonitorTemId(), model);
            }
        }
		
		return monitorTemplateCache.get(id);
	}

	@Override
	public List<MonitorTemplate> getMonitorTemplates(List<String> ids) {
		if(Utils.isEmpty(ids)){
            return null;
        }
		
		List<MonitorTemplate> result = new ArrayList<>();
        for(String id : ids){
            MonitorTemplate m = getMonitorTemplate(id);
            if(m != null){
                result.add(m);
            }
        }
        return result;
	}

	@Override
	public List<DeviceTemplate> getAllDeviceTemplates() {
		// Returns a copy of what is cached so far, not every template in the database.
		return new ArrayList<>(deviceTemplateCache.values());
	}

	@Override
	public void putDeviceTemplate(String id, DeviceTemplate deviceTemplate) {
		// Stores under the given id without loading the template's monitor templates. An empty id
		// or null template is ignored.
		if(!Utils.isEmpty(id) && deviceTemplate != null){
			deviceTemplateCache.put(id, deviceTemplate);
		}
	}

}
