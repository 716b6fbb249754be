package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.dto.template.DeviceModelDto;
import com.drarano.dview8.common.model.template.DeviceModule;

import java.util.List;
import java.util.Map;

/**
 * The interface Device module service.
 */
public interface DeviceModuleService {
	
	/**
	 * Add device module.
	 *
	 * @param deviceModule the device module
	 * @return the device module
	 */
	public DeviceModule add(DeviceModule deviceModule);
	/**
	 * Remove by ids int.
	 *
	 * @param ids the ids
	 * @return the int
	 */
	public int removeByIds(List<String> ids);
	
	/**
	 * Modify by id device module.
	 *
	 * @param deviceModule the device module
	 * @return the device module
	 */
	public DeviceModule modifyById(DeviceModule deviceModule);
	
	/**
	 * Query all list.
	 *
	 * @return the list
	 */
	public List<DeviceModule> queryAll();
	
	/**
	 * Query by page list.
	 *
	 * @param pageNo                      the page no
	 * @param pageSize                    the page size
	 * @param sorts                       the sorts
	 * @param deviceModule the device module
	 * @return the list
	 */
	public List<DeviceModelDto> queryByPage(Integer pageNo, Integer pageSize,Map<String,String> sorts, DeviceModule deviceModule);
	
	/**
	 * Count long.
	 *
	 * @param deviceModule the device module
	 * @return the long
	 */
	public long count(DeviceModule deviceModule);
}
