/*
 * Forwards monitor template reads and writes to MonitorTemplatePersistence, adding input guards
 * and query defaults along the way. Most keyed lookups return null when their key is missing, or
 * an empty list for the field-projection variants, and the persistence layer is not reached in
 * that case. The batch writes are skipped for empty input. The page and count queries turn a
 * MonitorTemplate example into a map of filter keys. The page query also fills in page size, page
 * number and sort order before delegating.
 */
package com.drarano.dview8.database.service.template.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.MonitorTemplatePersistence;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * 模板的数据库操作服务类
 *
 */
@Service
public class MonitorTemplateDBServiceImpl implements MonitorTemplateDBService {

	/**
	 * Injected by Spring. Every method here delegates to it, and this reference is the only state
	 * the class holds.
	 */
	@Autowired
	private MonitorTemplatePersistence monitorTemplatePersistence;

	/**
	 * Only a null id is caught and answered with null. An empty string still goes to the
	 * persistence call.
	 */
	@Override
	public MonitorTemplate queryMonitorTemplateById(String id) {
		if (id == null) {
			return null;
		}
		return monitorTemplatePersistence.queryMonitorTemplateById(id);
	}

	@Override
	public List<MonitorTemplate> queryAll() {
		return monitorTemplatePersistence.queryAll();
	}

	/**
	 * Create, update and delete each skip the persistence call when Utils.isEmpty reports the list
	 * empty, so an empty batch does nothing.
	 */
	@Override
	public void createMonitorTemplates(List<MonitorTemplate> templates) {
		if (!Utils.isEmpty(templates)) {
			monitorTemplatePersistence.createMonitorTemplates(templates);
		}
	}

	@Override
	public void updateMonitorTemplates(List<MonitorTemplate> monitorTemplates) {
		if (!Utils.isEmpty(monitorTemplates)) {
			monitorTemplatePersistence.updateMonitorTemplates(monitorTemplates);
		}
	}

	@Override
	public void deleteMonitorTemplates(List<String> monitorTemplateIDs) {
		if (!Utils.isEmpty(monitorTemplateIDs)) {
			monitorTemplatePersistence.deleteMonitorTemplates(monitorTemplateIDs);
		}
	}

	/**
	 * Builds a filter map from condition, normalizes paging and sorting, then delegates. A null
	 * condition leaves parameters null, while a condition with no set fields yields an empty map,
	 * and the persistence layer receives whichever one results.
	 */
	@Override
	public List<MonitorTemplate> queryMonitorTemplates(MonitorTemplate condition, Integer pageSize, Integer pageNum, Map<String, String> orderBy) {
		Map parameters = null;
		// String fields are added only when not empty, and isBuiltIn and monitorInterval only when
		// not null. An unset field therefore leaves its key out of the map instead of mapping it
		// to null.
		if (condition != null) {
			parameters = new HashMap();
			if(!Utils.isEmpty(condition.getMonitorName())) {
				parameters.put("monitorName", condition.getMonitorName());
			}
			if(!Utils.isEmpty(condition.getMonitorCategory())) {
				parameters.put("monitorCategory", condition.getMonitorCategory());
			}
			if(!Utils.isEmpty(condition.getMonitorCategoryId())) {
				parameters.put("monitorCategoryId", condition.getMonitorCategoryId());
			}
			if(!Utils.isEmpty(condition.getVendorName())) {
				parameters.put("vendorName", condition.getVendorName());
			}
			if(!Utils.isEmpty(condition.getDescription())) {
				parameters.put("description", condition.getDescription());
			}
			if(condition.getIsBuiltIn() != null) {
				parameters.put("isBuiltIn", condition.getIsBuiltIn());
			}
			if(condition.getMonitorInterval() != null) {
				parameters.put("monitorInterval", condition.getMonitorInterval());
			}
			if(!Utils.isEmpty(condition.getVendorId())) {
				parameters.put("vendorId", condition.getVendorId());
			}
			if(!Utils.isEmpty(condition.getProtocol())) {
				parameters.put("protocol", condition.getProtocol());
			}
		}

		// Example: pageSize 0 and pageNum -2 become 10 and 1, while pageSize 25 and pageNum 3 pass
		// through unchanged.
		if (pageSize == null || pageSize <= 0) {
			pageSize = 10;
		}

		if (pageNum == null || pageNum <= 0) {
			pageNum = 1;
		}

		// 如果排序为空，则默认按照更新时间字段降序排序
		if (orderBy == null || orderBy.isEmpty()) {
			// A fresh map is built here, so the caller's argument is never written to. Its one
			// entry sorts by updateTime descending, and LinkedMap keeps keys in insertion order.
			orderBy = new LinkedMap<String, String>();
			orderBy.put("updateTime", "DESC");
		}

		return monitorTemplatePersistence.queryMonitorTemplates(parameters, pageSize, pageNum, orderBy);
	}

	/**
	 * Builds its filter map key for key like queryMonitorTemplates, so the count covers the same
	 * rows the page query filters. Change the two together. No paging or sorting applies to the
	 * count.
	 */
	@Override
	public Long queryCount(MonitorTemplate condition) {
		Map parameters = null;
		if (condition != null) {
			parameters = new HashMap();
			if(!Utils.isEmpty(condition.getMonitorName())) {
				parameters.put("monitorName", condition.getMonitorName());
			}
			if(!Utils.isEmpty(condition.getMonitorCategory())) {
				parameters.put("monitorCategory", condition.getMonitorCategory());
			}
			if(!Utils.isEmpty(condition.getMonitorCategoryId())) {
				parameters.put("monitorCategoryId", condition.getMonitorCategoryId());
			}
			if(!Utils.isEmpty(condition.getVendorName())) {
				parameters.put("vendorName", condition.getVendorName());
			}
			if(!Utils.isEmpty(condition.getDescription())) {
				parameters.put("description", condition.getDescription());
			}
			if(condition.getIsBuiltIn() != null) {
				parameters.put("isBuiltIn", condition.getIsBuiltIn());
			}
			if(condition.getMonitorInterval() != null) {
				parameters.put("monitorInterval", condition.getMonitorInterval());
			}
			if(!Utils.isEmpty(condition.getVendorId())) {
				parameters.put("vendorId", condition.getVendorId());
			}
			if(!Utils.isEmpty(condition.getProtocol())) {
				parameters.put("protocol", condition.getProtocol());
			}
		}

		return monitorTemplatePersistence.queryCount(parameters);
	}

	/**
	 * A null list gives null, but an empty list still reaches selectAllById. The overload with
	 * fields further down returns an empty list instead.
	 */
	@Override
	public List<MonitorTemplate> queryMonitorTemplateIn(List<String> ids) {
		if (ids == null) {
			return null;
		}
		return monitorTemplatePersistence.selectAllById(ids);
	}

	/**
	 * The vendor, monitor name and category lookups each require the condition and its one
	 * relevant field to be non-null. They pass the whole condition object down, and an empty
	 * string is not rejected.
	 */
	@Override
	public List<MonitorTemplate> queryAllByVendorName(MonitorTemplate condition) {
		if (condition == null || condition.getVendorName() == null) {
			return null;
		}
		return monitorTemplatePersistence.queryAllByVendorName(condition);
	}

	@Override
	public List<MonitorTemplate> queryAllByMonitorName(MonitorTemplate condition) {
		if (condition == null || condition.getMonitorName() == null) {
			return null;
		}
		return monitorTemplatePersistence.queryAllByMonitorName(condition);
	}

	@Override
	public List<MonitorTemplate> queryAllByMonitorCategoryName(MonitorTemplate condition) {
		if (condition == null || condition.getMonitorCategory() == null) {
			return null;
		}
		return monitorTemplatePersistence.queryAllByMonitorCategory(condition);
	}

	/**
	 * Both keys are required; if either is null the query is skipped and null is returned.
	 */
	@Override
	public MonitorTemplate queryByDeviceTemplateIdAndMonitorCategory(String deviceTemplateId, String monitorCategory) {
		if (deviceTemplateId == null  || monitorCategory == null) {
			return null;
		}

		return monitorTemplatePersistence.selectMonitorTemplateByDeviceTemplateIdAndMonitorCategory(deviceTemplateId, monitorCategory);
	}

	/**
	 * This method and the three after it forward their arguments with no null or empty check,
	 * leaving that handling to the persistence layer.
	 */
	@Override
	public List<MonitorTemplate> queryByCategoryNameAndVendorId(String categoryName, String vendorId) {
		return monitorTemplatePersistence.selectByCategoryNameAndVendorId(categoryName, vendorId);
	}

	@Override
	public List<MonitorTemplate> queryMonitorTemplatesByParams(List<String> templateIds, String deviceVendorId) {
		return monitorTemplatePersistence.queryMonitorTemplatesByParams(templateIds, deviceVendorId);
	}

	@Override
	public List<MonitorTemplate> queryByMonitorCategories(List<String> categoryNames) {
		return monitorTemplatePersistence.selectByMonitorCategories(categoryNames);
	}

	@Override
	public List<String> queryCategorieByMonitorCategories(List<String> categoryName) {
		return monitorTemplatePersistence.selectCategorieByMonitorCategories(categoryName);
	}

	/**
	 * The category id is tested with Utils.isEmpty here, so an empty id also short-circuits to
	 * null, unlike the null-only checks of the name lookups.
	 */
	@Override
	public List<MonitorTemplate> queryAllByMonitorCategoryId(MonitorTemplate condition) {
		if (condition == null || Utils.isEmpty(condition.getMonitorCategoryId())) {
			return null;
		}
		return monitorTemplatePersistence.selectAllByMonitorCategoryId(condition);
	}

	@Override
	public List<String> queryIdsByMonitorCategoryId(String categoryId) {
		if (Utils.isEmpty(categoryId)) {
			return null;
		}
		return monitorTemplatePersistence.selectIdsByMonitorCategoryId(categoryId);
	}

	/**
	 * Returns an empty list rather than null when categoryId is empty. The fields varargs array is
	 * handed to persistence as given, including when it is empty.
	 */
	@Override
	public List<MonitorTemplate> queryAllByMonitorCategoryId (String categoryId, String... fields) {
		if (Utils.isEmpty(categoryId)) {
			return Lists.newArrayList();
		}
		return monitorTemplatePersistence.queryAllByMonitorCategoryId (categoryId, fields);
	}

	/**
	 * Gives an empty list for missing ids, whereas the one-argument queryMonitorTemplateIn gives
	 * null for null ids. Callers must expect the form that matches the overload they call.
	 */
	@Override
	public List<MonitorTemplate> queryMonitorTemplateIn(List<String> ids, String... fields) {
		if (Utils.isEmpty(ids)) {
			return Lists.newArrayList();
		}
		return monitorTemplatePersistence.queryMonitorTemplateIn(ids, fields);
	}

    /**
     * A blank name returns null without querying.
     */
    @Override
    public MonitorTemplate queryByName(String templateName, String... fields) {
    	if (Utils.isEmpty(templateName)) {
    		return null;
		}
        return monitorTemplatePersistence.queryByName(templateName, fields);
    }

    /**
     * Returns the long reported by the persistence call unchanged.
     */
    @Override
    public long removeMigrationData() {
        return monitorTemplatePersistence.removeMigrationData();
    }

	/**
	 * Returns early on empty input, like the other batch writes.
	 */
	@Override
	public void saveOrUpdateMonitorTemplates(List<MonitorTemplate> monitorTemplates) {
		if (Utils.isEmpty(monitorTemplates)) {
			return;
		}
		monitorTemplatePersistence.saveOrUpdateMonitorTemplates(monitorTemplates);
	}
}
