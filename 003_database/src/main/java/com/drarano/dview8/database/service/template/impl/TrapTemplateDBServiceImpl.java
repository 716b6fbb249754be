/*
 * Passes trap template reads and batch writes through to TrapTemplatePersistence with argument
 * guards. Paged listing and counting each build a filter map from a TrapTemplate example. The
 * paged query also defaults page size to 10, page to 1 and sort order to updateTime descending.
 * Keyed lookups return null when their key is missing, and the lookup by trap OID and version
 * needs both values present before it queries.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.TrapTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.TrapTemplatePersistence;
import com.drarano.dview8.database.service.template.TrapTemplateDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * trap模板数据库操作实现类
 */
@Service
public class TrapTemplateDBServiceImpl implements TrapTemplateDBService {

	/**
	 * Injected by Spring; all data access goes through this reference.
	 */
	@Autowired
	private TrapTemplatePersistence trapTemplatePersistence;
	
	@Override
	public TrapTemplate queryTrapTemplateById(String id) {
		
		// Only null is rejected; an empty id still triggers the query.
		if (null == id) {
			return null;
		}
		
		return trapTemplatePersistence.queryTrapTemplateById(id);
	}

	@Override
	public List<TrapTemplate> queryAll() {
		
		return trapTemplatePersistence.queryAll();
	}

	@Override
	public void createTrapTemplates(List<TrapTemplate> trapTemplates) {
		// This batch write and the update and delete below it each skip the persistence call for
		// an empty list.
		if(!Utils.isEmpty(trapTemplates)) {
			trapTemplatePersistence.createTrapTemplates(trapTemplates);
		}
		
	}

	@Override
	public void updateTrapTemplates(List<TrapTemplate> trapTemplates) {
		if(!Utils.isEmpty(trapTemplates)) {
			trapTemplatePersistence.updateTrapTemplates(trapTemplates);
		}
		
	}

	@Override
	public void deleteTrapTemplates(List<String> trapTemplateIDs) {
		if(!Utils.isEmpty(trapTemplateIDs)) {
			trapTemplatePersistence.deleteTrapTemplates(trapTemplateIDs);
		}
		
	}

	/**
	 * 分页查询trap模板
	 */
	@Override
	public List<TrapTemplate> queryTrapTemplates(TrapTemplate condition, Integer pageSize, Integer curPage,
			Map<String, String> orderBy) {
		
		Map parameters = null;
		
		if (null != condition) {
			// With a non-null condition, the keys name, description and isBuiltIn are always
			// present, even with null values. A null condition sends a null map.
			parameters = new HashMap();
			//加入name条件
			parameters.put("name", condition.getName());
			//加入description条件
			parameters.put("description", condition.getDescription());
			//加入isBuiltIn条件
			parameters.put("isBuiltIn", condition.getIsBuiltIn());
		}
			
		// Example: pageSize null and curPage 0 become 10 and 1; pageSize 50 and curPage 4 stay as
		// given.
		if (null == pageSize || pageSize <= 0) {
			pageSize = 10;
		}

		if (null == curPage || curPage <= 0) {
			curPage = 1;
		}
		
		// 如果排序为空，则默认按照更新时间字段降序排序
		if (null == orderBy || orderBy.isEmpty()) {
			// Replaces a null or empty orderBy with a new LinkedMap holding updateTime descending.
			// A caller's non-empty map is passed through.
			orderBy = new LinkedMap<String, String>();
			orderBy.put("updateTime", "DESC");
		}
				
		return trapTemplatePersistence.queryTrapTemplates(parameters, pageSize, curPage, orderBy);	
	}

	/**
	 * Builds its map with the keys trapTemplateName, description and isBuiltIn, each put even when
	 * null, and returns the persistence count.
	 */
	@Override
	public Long queryCount(TrapTemplate condition) {
		Map parameters = null;
		
		if (null != condition) {
			parameters = new HashMap();
			//加入name条件
			parameters.put("trapTemplateName", condition.getName());
			//加入description条件
			parameters.put("description", condition.getDescription());
			//加入isBuiltIn条件
			parameters.put("isBuiltIn", condition.getIsBuiltIn());
		}
		
		return trapTemplatePersistence.queryCount(parameters);
	}

	@Override
	public List<TrapTemplate> queryTrapTemplateIn(List<String> trapTemplateIDs) {
		// A null list gives null, while an empty list still reaches selectAllById.
		if (null == trapTemplateIDs) {
			return null;
		}
		
		return trapTemplatePersistence.selectAllById(trapTemplateIDs);
	}
	/**
	 * 根据TrapTemplateName查询trap模板
	 */
	@Override
	public List<TrapTemplate> queryAllByTrapTemplateName(TrapTemplate condition) {
		
        // Needs the condition and its name to be non-null; the whole condition object is passed to
        // the query.
        if (null == condition || null == condition.getName()) {
			return null;
		}
		
		return trapTemplatePersistence.queryAllByTrapTemplateName(condition);
		
	}

	@Override
	public TrapTemplate queryDetailById(String trapTemplateId) {
		// Both null and empty ids return null without querying.
		if (Utils.isEmpty(trapTemplateId)) {
			return null;
		}
		return trapTemplatePersistence.selectDetailById(trapTemplateId);
	}

	/**
	 * 通过TrapOID和Trap版本获取模板
	 */
	@Override
	public TrapTemplate queryAllByTrapOidAndVersion(TrapTemplate condition) {
		
		// Queries only when the condition exists and both trapOid and snmpTrapVersion are
		// non-empty. Any missing piece falls through to null, so a caller cannot match on OID
		// alone.
		if (condition != null &&  !Utils.isEmpty(condition.getTrapOid())
				&& !Utils.isEmpty(condition.getSnmpTrapVersion())) {
			return trapTemplatePersistence.queryAllByTrapOidAndVersion(condition);
		}
		return null;
	}

}
