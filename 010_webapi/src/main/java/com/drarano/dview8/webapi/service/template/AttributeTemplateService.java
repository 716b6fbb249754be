package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.webapi.dto.output.template.AttributeTemplateOutDto;

import java.util.List;
import java.util.Map;

/**
 * The interface Attribute template service.
 */
public interface AttributeTemplateService {

	/**
	 * Create attribute template.
	 *
	 * @param attributeTemplate the attribute template
	 * @return the attribute template
	 * @throws Exception the exception
	 */
	AttributeTemplate create(AttributeTemplate attributeTemplate)  throws Exception;

	/**
	 * Modify by id attribute template.
	 *
	 * @param id                the id
	 * @param attributeTemplate the attribute template
	 * @return the attribute template
	 * @throws Exception the exception
	 */
	AttributeTemplate modifyById(String id, AttributeTemplate attributeTemplate)  throws Exception;

	/**
	 * Remove by ids.
	 *
	 * @param ids the ids
	 * @throws Exception the exception
	 */
	void removeByIds(List<String> ids)  throws Exception;

	/**
	 * Query by category id and vendor id and name list.
	 *
	 * @param categoryId the category id
	 * @param vendorId   the vendor id
	 * @param name       the name
	 * @param enabled    the enabled
	 * @param sortName   the sort name
	 * @param pageNo     the page no
	 * @param pageSize   the page size
	 * @param sorts      the sorts
	 * @return the list
	 * @throws Exception the exception
	 */
	List<AttributeTemplateOutDto> queryByCategoryIdAndVendorIdAndName(String categoryId, String vendorId, String name, Boolean enabled, String sortName, Integer pageNo, Integer pageSize, Map<String,String> sorts)  throws Exception;

	/**
	 * Count by category id and vendor id and name long.
	 *
	 * @param categoryId the category id
	 * @param vendorId   the vendor id
	 * @param name       the name
	 * @param enabled    the enabled
	 * @param sortName   the sort name
	 * @return the long
	 */
	long countByCategoryIdAndVendorIdAndName(String categoryId, String vendorId, String name, Boolean enabled, String sortName);

	/**
	 * Query by id attribute template.
	 *
	 * @param id the id
	 * @return the attribute template
	 */
	AttributeTemplate queryById(String id);

	/**
	 * Query by name attribute template.
	 *
	 * @param name the name
	 * @return the attribute template
	 */
	AttributeTemplate queryByName(String name);

	/**
	 * Query attribute template in list.
	 *
	 * @param ids the ids
	 * @return the list
	 */
	List<AttributeTemplate> queryAttributeTemplateIn(List<String> ids);

}
