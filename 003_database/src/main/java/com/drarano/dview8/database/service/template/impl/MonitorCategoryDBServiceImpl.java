/*
 * Spring service for monitor categories that guards its inputs and passes calls on to
 * MonitorCategoryPersistence. queryMonitorCategorys and queryCount turn a MonitorCategory into a
 * filter map that holds only the fields that are set. The two build the same map from the same
 * fields, so a page and its total count use the same criteria. queryMonitorCategorys also fills in
 * default page size, page number and sort.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.MonitorCategoryPersistence;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorCategoryDBServiceImpl implements MonitorCategoryDBService{
	/**
	 * Injected by Spring; every method uses it.
	 */
	@Autowired
	private MonitorCategoryPersistence monitorCategoryPersistence;
	@Override
	public MonitorCategory queryMonitorCategoryById(String monitorCategoryId, String... exceptColums) {
		// Only null is rejected; an empty id is still queried, unlike queryByName, which also
		// rejects an empty name.
		if(monitorCategoryId==null)
			return null;
		return monitorCategoryPersistence.queryMonitorCategoryById(monitorCategoryId,exceptColums);
	}

	@Override
	public List<MonitorCategory> queryAll(String... exceptColums) {
		return monitorCategoryPersistence.queryAll(exceptColums);
	}

	@Override
	public void createMonitorCategorys(List<MonitorCategory> monitorCategorys) {
		if(Utils.isEmpty(monitorCategorys))
			return;
		monitorCategoryPersistence.createMonitorCategorys(monitorCategorys);
	}

	@Override
	public void updateMonitorCategorys(List<MonitorCategory> monitorCategorys) {
		if(Utils.isEmpty(monitorCategorys))
			return;
		monitorCategoryPersistence.updateMonitorCategorys(monitorCategorys);
	}

	@Override
	public void deleteMonitorCategorys(List<String> monitorCategoryIds) {
		if(Utils.isEmpty(monitorCategoryIds))
			return;
		monitorCategoryPersistence.deleteMonitorCategorys(monitorCategoryIds);
	}
	@Override
	public List<MonitorCategory> queryMonitorCategorys(
			MonitorCategory monitorCategory, Integer pageSize, Integer pageNum,
			Map<String, String> sort) {
		// A null monitorCategory leaves the map null, so persistence gets no filter map. A
		// non-null one with nothing set gives an empty map. Strings are added only when non-empty
		// and Booleans only when non-null, so isBuiltIn=false still filters; for example name
		// "cpu" with isBuiltIn false gives {monitorCategoryName:"cpu", isBuiltIn:false}.
		Map<String,Object> monitorCategoryM = null;
		if(monitorCategory!=null){
			monitorCategoryM = new HashMap<String,Object>();
			if(!Utils.isEmpty(monitorCategory.getMonitorCategoryName()))
				monitorCategoryM.put("monitorCategoryName", monitorCategory.getMonitorCategoryName());
			if(monitorCategory.getIsBuiltIn() != null)
				monitorCategoryM.put("isBuiltIn", monitorCategory.getIsBuiltIn());
			if(!Utils.isEmpty(monitorCategory.getDescription()))
				monitorCategoryM.put("description", monitorCategory.getDescription());
			if(!Utils.isEmpty(monitorCategory.getValueUnit()))
				monitorCategoryM.put("valueUnit", monitorCategory.getValueUnit());
			if(monitorCategory.getIsSupportDataMerge() != null)
				monitorCategoryM.put("isSupportDataMerge", monitorCategory.getIsSupportDataMerge());
			if(!Utils.isEmpty(monitorCategory.getProtocol()))
				monitorCategoryM.put("protocol", monitorCategory.getProtocol());
		}
		// This method takes pageSize before pageNum, the reverse of the other paging methods, and
		// passes them to persistence in that same order; null or non-positive values become 10 and
		// 1.
		if(pageSize==null||pageSize<=0){
			pageSize =10;
		}
		if(pageNum==null||pageNum<=0){
			pageNum =1;
		}
		// With no sort given, results are ordered by updateTime descending; a LinkedMap keeps the
		// order in which sort keys were put in.
		if(sort == null || sort.isEmpty()) {
			sort = new LinkedMap<String,String>();
			sort.put("updateTime", "DESC");
		}
		return monitorCategoryPersistence.queryMonitorCategorys(monitorCategoryM, pageSize, pageNum, sort);
	}

	@Override
	public Long queryCount(MonitorCategory monitorCategory) {
		// Builds the same map as queryMonitorCategorys; a field added to one must be added to the
		// other, or counts will not match the pages.
		Map<String,Object> monitorCategoryM = null;
		if(monitorCategory!=null){
			monitorCategoryM = new HashMap<String,Object>();
			if(!Utils.isEmpty(monitorCategory.getMonitorCategoryName()))
				monitorCategoryM.put("monitorCategoryName", monitorCategory.getMonitorCategoryName());
			if(monitorCategory.getIsBuiltIn() != null)
				monitorCategoryM.put("isBuiltIn", monitorCategory.getIsBuiltIn());
			if(!Utils.isEmpty(monitorCategory.getDescription()))
				monitorCategoryM.put("description", monitorCategory.getDescription());
			if(!Utils.isEmpty(monitorCategory.getValueUnit()))
				monitorCategoryM.put("valueUnit", monitorCategory.getValueUnit());
			if(monitorCategory.getIsSupportDataMerge() != null)
				monitorCategoryM.put("isSupportDataMerge", monitorCategory.getIsSupportDataMerge());
			if(!Utils.isEmpty(monitorCategory.getProtocol()))
				monitorCategoryM.put("protocol", monitorCategory.getProtocol());
		}
		return monitorCategoryPersistence.queryCount(monitorCategoryM);
	}

	@Override
	public List<MonitorCategory> queryAllByMonitorCategoryName(MonitorCategory monitorCategory) {
		// The name must be non-null; an empty name is still passed on.
		if(monitorCategory==null||monitorCategory.getMonitorCategoryName()==null)
			return null;
		return monitorCategoryPersistence.queryAllByMonitorCategoryName(monitorCategory);
	}
	@Override
	public MonitorCategory queryByName(String categoryName, String... exceptColumns) {
		if(Utils.isEmpty(categoryName))
			return null;
		return monitorCategoryPersistence.selectByName(categoryName,exceptColumns);
	}
	@Override
	public List<MonitorCategory> queryMonitorCategorysByIds(List<String> monitorCategoryIds,String... exceptColums) {
		// An empty or null id list returns null rather than an empty list.
		if(!Utils.isEmpty(monitorCategoryIds)) {
			return monitorCategoryPersistence.queryByIds(monitorCategoryIds,exceptColums);
		}
		return null;
	}
	@Override
	public List<MonitorCategory> queryByBuiltInAndSupportReport(Boolean isBuiltIn, Boolean isSuportDataReport,
			String... exceptedColumns) {
		// No guard: null Booleans and columns are passed through as they are.
		return monitorCategoryPersistence.selectByBuiltInAndSupportReport(isBuiltIn, isSuportDataReport, exceptedColumns);
	}

	@Override
	public String queryUnitById(String monitorCategoryId) {
		// An empty or null id returns null without a query.
		if(!Utils.isEmpty(monitorCategoryId)) {
			return monitorCategoryPersistence.queryUnitById(monitorCategoryId);
		}
		return null;
	}

	@Override
	public long removeMigrationData() {
		// Returns the count reported by persistence.
		return monitorCategoryPersistence.removeMigrationData();
	}

	@Override
	public List<MonitorCategory> queryFields(String... fields) {
		return monitorCategoryPersistence.queryFields(fields);
	}
}
