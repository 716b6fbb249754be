package com.drarano.dview8.coreserver.base.cache;

import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.util.List;

/**
 * 描述:存储模板信息缓存
 */

public interface TemplateCacheService {
	
	/**
	 * 监测模板目录缓存
	 * @param id
	 * @return
	 */
	public MonitorCategory getMonitorCategory(String id);
	
	/**
	 * 监测模板目录缓存
	 * @param ids
	 * @return
	 */
	public List<MonitorCategory> getMonitorCategorys(List<String> ids);
	
	/**
	 * 设备模板缓存
	 * @param id
	 * @return
	 */
	public DeviceTemplate getDeviceTemplate(String id);
	
	/**
	 * 设备模板缓存
	 * @param ids
	 * @return
	 */
	public List<DeviceTemplate> getDeviceTemplates(List<String> ids);
	
	/**
	 * 设备模板缓存
	 * （sysoid匹配完全）
	 * @param sysoid
	 * @return
	 */
	public DeviceTemplate getDeviceTemplateBySOID(String sysoid);

	/**
	 * 设备模板缓存
	 * (模块名完全匹配)
	 * @param moduleName
	 * @return
	 */
	public DeviceTemplate getDeviceTemplateByModuleName(String moduleName);

	/**
	 * 设备模板缓存
	 * (模块名完全匹配)
	 * @param moduleName
	 * @param hw
	 * @return
	 */
	public DeviceTemplate getDeviceTemplateByModuleNameAndHw(String moduleName, String hw);
	
	
	/**
	 * 指标模板缓存
	 * @param id
	 * @return
	 */
	public MonitorTemplate getMonitorTemplate(String id);
	
	/**
	 * 指标模板缓存
	 * @param ids
	 * @return
	 */
	public List<MonitorTemplate> getMonitorTemplates(List<String> ids);

	

	/**
	 * 设备模板缓存
	 * （从数据库按sysoid加载并缓存）
	 * @param sysoid
	 * @return
	 */
	public DeviceTemplate loadTemplateBySOID(String sysoid);

	/**
	 * 所有已缓存的设备模板
	 * @return
	 */
	public List<DeviceTemplate> getAllDeviceTemplates();

	/**
	 * 设备模板放入缓存
	 * @param id
	 * @param deviceTemplate
	 */
	public void putDeviceTemplate(String id, DeviceTemplate deviceTemplate);

}
