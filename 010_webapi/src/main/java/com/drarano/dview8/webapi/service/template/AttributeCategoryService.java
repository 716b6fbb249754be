package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.model.template.AttributeCategory;

import java.util.List;
import java.util.Map;

/**
 * The interface Attribute category service.
 */
public interface AttributeCategoryService {

	/**
	 * Create attribute category.
	 *
	 * @param attributeCategory the attribute category
	 * @return the attribute category
	 */
	AttributeCategory create(AttributeCategory attributeCategory);

	/**
	 * Modify by id attribute category.
	 *
	 * @param id                the id
	 * @param attributeCategory the attribute category
	 * @return the attribute category
	 */
	AttributeCategory modifyById(String id,AttributeCategory attributeCategory);

	/**
	 * Remove by ids.
	 *
	 * @param ids the ids
	 */
	void removeByIds(List<String> ids);

	/**
	 * Like by name and desc list.
	 *
	 * @param name     the name
	 * @param desc     the desc
	 * @param enabled  the enabled
	 * @param pageNo   the page no
	 * @param pageSize the page size
	 * @param sorts    the sorts
	 * @return the list
	 */
	List<AttributeCategory> likeByNameAndDesc(String name, String desc,Boolean enabled, Integer pageNo, Integer pageSize, Map<String,String> sorts);

	/**
	 * Count by name and desc long.
	 *
	 * @param name    the name
	 * @param desc    the desc
	 * @param enabled the enabled
	 * @return the long
	 */
	long countByNameAndDesc(String name,String desc,Boolean enabled);

	/**
	 * Query all list.
	 *
	 * @return the list
	 */
	List<AttributeCategory> queryAll();

	/**
	 * Query by name attribute category.
	 *
	 * @param name the name
	 * @return the attribute category
	 */
	AttributeCategory queryByName(String name);
}
