package com.drarano.dview8.webapi.service.template;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.DeviceOidInDto;
import com.drarano.dview8.webapi.dto.input.template.GroupSearchInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

/**
 * The interface Device template service.
 */
public interface DeviceTemplateService {
	/**
	 * Add device templates result.
	 *
	 * @param deviceTemplates the device templates
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<DeviceTemplates> addDeviceTemplates(List<DeviceTemplate> deviceTemplates) throws Exception;

	/**
	 * Update device templates result.
	 *
	 * @param deviceTemplates the device templates
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<DeviceTemplates> updateDeviceTemplates(List<DeviceTemplate> deviceTemplates) throws Exception;

	/**
	 * Remove device template result.
	 *
	 * @param ids the ids
	 * @return the result
	 */
	public Result<Void> removeDeviceTemplate(List<String> ids);

	/**
	 * Show device template result.
	 *
	 * @param id the id
	 * @return the result
	 */
	public Result<DeviceTemplateDTO> showDeviceTemplate(String id);

	/**
	 * List device templates result.
	 *
	 * @return the result
	 */
	public Result<DeviceTemplates> listDeviceTemplates();

	/**
	 * List device temp by page result.
	 *
	 * @param pageUtils the page utils
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<Map<String, Object>> listDeviceTempByPage(PageUtils<DeviceTemplate> pageUtils) throws Exception;

	/**
	 * Submit query value by oid result.
	 *
	 * @param deviceOidInDto the device oid in dto
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<SnmpReturn> submitQueryValueByOid(DeviceOidInDto deviceOidInDto) throws Exception;
	/**
	 * Query all device template id and name list.
	 *
	 * @return the list
	 */
	public List<Map<String, String>> queryAllDeviceTemplateIdAndName();

	/**
	 * Page query config template page out dto.
	 *
	 * @param pagesInDto the pages in dto
	 * @return the page out dto
	 */
	public PageOutDto<ConfigurationTemplateDTO>  pageQueryConfigTemplate(PagesInDto<GroupSearchInDto> pagesInDto);

	/**
	 * Query by id device template.
	 *
	 * @param id the id
	 * @return the device template
	 */
	public DeviceTemplate queryById(String id);

	/**
	 * Query by name list.
	 *
	 * @param deviceTemplate the device template
	 * @return the list
	 */
	public List<DeviceTemplate> queryByName(DeviceTemplate deviceTemplate);

	/**
	 * Query device templates by map.
	 *
	 * @param deviceTemplate the device template
	 * @return the map
	 */
	public Map<String,List<DeviceTemplate>> queryDeviceTemplatesBy(DeviceTemplate deviceTemplate);

	/**
	 * Query device template in list.
	 *
	 * @param ids the ids
	 * @return the list
	 */
	public List<DeviceTemplate> queryDeviceTemplateIn(List<String> ids);

	/**
	 * Page profile config template page out dto.
	 *
	 * @param pagesInDto the pages in dto
	 * @return the page out dto
	 */
	public PageOutDto<JSONObject> pageProfileConfigTemplate(PagesInDto<GroupSearchInDto> pagesInDto);
}
