/*
 * Passes syslog template queries and batch writes through to SyslogTemplatePersistence, adding
 * guards on missing keys and empty lists. Paged listing and counting share one three-key filter
 * built from a SyslogTemplate example. The paged query also defaults page size to 10, page to 1
 * and sort order to updateTime descending.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.SyslogTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.SyslogTemplatePersistence;
import com.drarano.dview8.database.service.template.SyslogTemplateDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Syslog服务数据库操作实现类
 *
 */
@Service
public class SyslogTemplateDBServiceImpl implements SyslogTemplateDBService {

	/**
	 * Injected by Spring and used by every method below.
	 */
	@Autowired
	private SyslogTemplatePersistence syslogTemplatePersistence;
	
	/**
	 * 根据ID查询Syslog模板
	 */
	@Override
	public SyslogTemplate querySyslogTemplateById(String id) {
		
		// Only a null id is rejected; an empty string reaches the persistence query.
		if (null == id) {
			return null;
		}
		
		return syslogTemplatePersistence.querySyslogTemplateById(id);
	}
	
	/**
	 * 查询全部Syslog模板
	 */
	@Override
	public List<SyslogTemplate> queryAll() {
		
		return syslogTemplatePersistence.queryAll();
	}

	/**
	 * 批量创建Syslog模板
	 */
	@Override
	public void createSyslogTemplates(List<SyslogTemplate> syslogTemplates) {
		
		// Empty batches are skipped here and in the update and delete methods below, so the
		// persistence layer only receives lists with entries.
		if(!Utils.isEmpty(syslogTemplates)) {
			syslogTemplatePersistence.createSyslogTemplates(syslogTemplates);
		}
		
	}

	/**
	 * 批量修改Syslog模板
	 */
	@Override
	public void updateSyslogTemplates(List<SyslogTemplate> syslogTemplates) {
		
		if(!Utils.isEmpty(syslogTemplates)) {
			syslogTemplatePersistence.updateSyslogTemplates(syslogTemplates);
		}
		
	}

	/**
	 * 批量删除Syslog模板
	 */
	@Override
	public void deleteSyslogTemplates(List<String> syslogTemplateIDs) {
		
		if(!Utils.isEmpty(syslogTemplateIDs)) {
			syslogTemplatePersistence.deleteSyslogTemplates(syslogTemplateIDs);
		}
		
	}

	/**
	 * 分页查询Syslog模板
	 */
	@Override
	public List<SyslogTemplate> querySyslogTemplates(SyslogTemplate condition, Integer pageSize, Integer curPage,
			Map<String, String> orderBy) {
		
		Map parameters = null;
		
		if (null != condition) {
			// A non-null condition always produces exactly these three keys, even when a value is
			// null. A null condition sends a null map instead.
			parameters = new HashMap();
			//加入name条件
			parameters.put("syslogTemplateName", condition.getSyslogTemplateName());
			//加入description条件
			parameters.put("description", condition.getDescription());
			//加入isBuiltIn条件
			parameters.put("isBuiltIn", condition.getIsBuiltIn());
		}
			
		// Example: pageSize -5 becomes 10, and curPage null becomes 1.
		if (null == pageSize || pageSize <= 0) {
			pageSize = 10;
		}

		if (null == curPage || curPage <= 0) {
			curPage = 1;
		}
		
		// 如果排序为空，则默认按照更新时间字段降序排序
		if (null == orderBy || orderBy.isEmpty()) {
			// Builds a fresh LinkedMap, so the caller's orderBy is never written to.
			orderBy = new LinkedMap<String, String>();
			orderBy.put("updateTime", "DESC");
		}
		
		return syslogTemplatePersistence.querySyslogTemplates(parameters, pageSize, curPage, orderBy);	
	}

	/**
	 * Builds the same three keys as querySyslogTemplates, so the count matches the filter of the
	 * paged list.
	 */
	@Override
	public Long queryCount(SyslogTemplate condition) {
		Map parameters = null;
		
		if (null != condition) {
			parameters = new HashMap();
			//加入name条件
			parameters.put("syslogTemplateName", condition.getSyslogTemplateName());
			//加入description条件
			parameters.put("description", condition.getDescription());
			//加入isBuiltIn条件
			parameters.put("isBuiltIn", condition.getIsBuiltIn());
		}
		
		return syslogTemplatePersistence.queryCount(parameters);
	}

	@Override
	public List<SyslogTemplate> querySyslogTemplateIn(List<String> syslogTemplateIDs) {
		// Null ids give null, but an empty list still reaches selectAllById.
		if (null == syslogTemplateIDs) {
			return null;
		}
		
		return syslogTemplatePersistence.selectAllById(syslogTemplateIDs);
	}
	
	/**
	 * 根据SyslogTemplateName查询Syslog模板
	 */
	@Override
	public List<SyslogTemplate> queryAllBySyslogTemplateName(SyslogTemplate condition) {
		
		// Requires the condition and its name to be non-null and passes the whole condition down.
		// An empty name is not rejected.
		if (null == condition || null == condition.getSyslogTemplateName()) {
			return null;
		}
		
		return syslogTemplatePersistence.queryAllBySyslogTemplateName(condition);
		
	}

	@Override
	public SyslogTemplate queryDetailById(String syslogTemplateId) {
		// Uses Utils.isEmpty, so both a null and an empty id return null here.
		if (Utils.isEmpty(syslogTemplateId)) {
			return null;
		}
		return syslogTemplatePersistence.selectDetailById(syslogTemplateId);
	}
	
}
