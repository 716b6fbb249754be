package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.dto.template.DeviceTypeDTO;
import com.drarano.dview8.common.model.template.DeviceType;

import java.util.List;
import java.util.Map;

/**
 * The interface Device type service.
 */
public interface DeviceTypeService {
	
	/**
	 * Add device type.
	 *
	 * @param deviceType the device type
	 * @return the device type
	 */
	public DeviceType add(DeviceType deviceType);

	/**
	 * Adds list.
	 *
	 * @param deviceTypes the device types
	 * @return the list
	 */
	public List<DeviceType> adds(List<DeviceType> deviceTypes);
	
	/**
	 * Query by id device type.
	 *
	 * @param id the id
	 * @return the device type
	 */
	public DeviceType queryById(String id);
	
	/**
	 * Remove by ids int.
	 *
	 * @param ids the ids
	 * @return the int
	 */
	public int removeByIds(List<String> ids);
	
	/**
	 * Modify by id device type.
	 *
	 * @param deviceType the device type
	 * @return the device type
	 */
	public DeviceType modifyById(DeviceType deviceType);

	/**
	 * Query by ids list.
	 *
	 * @param ids the ids
	 * @return the list
	 */
	public List<DeviceType> queryByIds(List<String> ids);
	
	/**
	 * Query by name device type.
	 *
	 * @param name the name
	 * @return the device type
	 */
	public DeviceType queryByName(String name);
	
	/**
	 * Query all list.
	 *
	 * @return the list
	 */
	public List<DeviceType> queryAll();
	
	/**
	 * Query by page list.
	 *
	 * @param pageNo                      the page no
	 * @param pageSize                    the page size
	 * @param sorts                       the sorts
	 * @param deviceType the device type
	 * @return the list
	 */
	public List<DeviceTypeDTO> queryByPage(Integer pageNo, Integer pageSize,Map<String,String> sorts, DeviceType deviceType);
	
	/**
	 * Count long.
	 *
	 * @param deviceType the device type
	 * @return the long
	 */
	public long count(DeviceType deviceType);
	
	/**
	 * Query all order by name list.
	 *
	 * @param ascending the ascending
	 * @return the list
	 */
	public List<DeviceType> queryAllOrderByName(boolean ascending);

	/**
	 * Query by categorys list.
	 *
	 * @param deviceCategoryIds the device category ids
	 * @return the list
	 */
	public List<DeviceType> queryByCategorys(List<String> deviceCategoryIds);
}
