package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.drarano.dview8.common.model.template.ConfigurationCategories;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * The interface Configure category service.
 */
public interface ConfigureCategoryService {
	/**
	 * Add config categories result.
	 *
	 * @param configCategories the config categories
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<ConfigurationCategories> addConfigCategories(List<ConfigurationCategory> configCategories) throws Exception;

	/**
	 * Update config categories result.
	 *
	 * @param configCategories the config categories
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<ConfigurationCategories> updateConfigCategories(List<ConfigurationCategory> configCategories) throws Exception;

	/**
	 * Remove config categories result.
	 *
	 * @param ids the ids
	 * @return the result
	 * @throws Exception the exception
	 */
	public Result<Void> removeConfigCategories(List<String> ids) throws Exception;

	/**
	 * Show configuration category result.
	 *
	 * @param id the id
	 * @return the result
	 */
	public Result<ConfigurationCategoryDTO> showConfigurationCategory(String id);

	/**
	 * List config cata by page result.
	 *
	 * @param pageUtils the page utils
	 * @return the result
	 */
	public Result<Map<String,Object>> listConfigCataByPage(PageUtils<ConfigurationCategory> pageUtils);

	/**
	 * List config cata result.
	 *
	 * @return the result
	 */
	public Result<ConfigurationCategories> listConfigCata();

	/**
	 * List quick configuration cata result.
	 *
	 * @return the result
	 */
	public Result<ConfigurationCategories> listQuickConfigurationCata();

	/**
	 * Query by name list.
	 *
	 * @param configurationCategory the configuration category
	 * @return the list
	 */
	public List<ConfigurationCategory> queryByName(ConfigurationCategory configurationCategory);
}
