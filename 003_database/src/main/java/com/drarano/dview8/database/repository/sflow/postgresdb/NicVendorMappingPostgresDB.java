/*
 * Manages NicVendorMapping rows in the sFlow_NicVendorMapping table. Batch insert, id lookup,
 * deletion, listing and updates delegate to inherited DViewPersistencePostgresDB helpers. The
 * lookups by oui and by company name each build an equal condition with SqlConditionBuilder and
 * return the first matching row.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.NicVendorMapping;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.NicVendorMappingPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class NicVendorMappingPostgresDB extends DViewPersistencePostgresDB<NicVendorMapping, String>
		implements NicVendorMappingPersistence {

	/**
	 * 批量创建网卡供应商
	 * @param nicList nicVendorMapping列表
	 */
	public void addNicVendorMappings(List<NicVendorMapping> nicList) {
		// batchInsert receives the whole list in one call, whereas updates below are issued one
		// element at a time.
		super.batchInsert(nicList);
	}
	
	
	/**
	 * 根据Id查找网卡供应商
	 * @param nicId 网卡供应商ID
	 */
	public NicVendorMapping queryNicVendorMappingById(String nicId) {
		return super.selectById(nicId);
	}
	
	
	/**
	 * 根据oui查找一个网卡供应商
	 * @param oui 网卡供应商oui
	 */
	@SuppressWarnings("unchecked")
	public NicVendorMapping queryNicVendorMapping(String oui) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// An empty or null oui adds no condition, so the unfiltered query runs and its first row,
		// if any, is returned.
		if(!Utils.isEmpty(oui)) {
			conditionValues.put(new String[]{"oui","equal"}, oui);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT document FROM sFlow_NicVendorMapping " + condition;
		List<NicVendorMapping> nicList = executeQuery(new ArrayList<>(), sql, parameters);
		// No match gives null, and among several matches only the first is kept.
		if(nicList.size() == 0) {
			return null;
		}
		return nicList.get(0);
	}
	

	
	/**
	 * 批量删除网卡供应商
	 * @param nicIds id字符串列表
	 */
	public void removeNicVendorMappings(List<String> nicIds) {
		super.deleteAll(nicIds);
	}
	
	
	/**
	 * 更新网卡供应商
	 * @param nicList nicVendorMapping列表
	 */
	public void updateNicVendorMapping(List<NicVendorMapping> nicList) {

		Map<String, Object> kvs;
		// Each element costs its own updateById call, keyed by getNicId and carrying every
		// property from bean2Map, so an empty list issues no update.
		for(NicVendorMapping temp : nicList) {
			kvs = super.bean2Map(temp);
			super.updateById(temp.getNicId(), kvs);
		}
	}


	/**
	 * 查询所有网卡
	 */
	@Override
	public List<NicVendorMapping> queryNicVendorMapping() {
		return super.selectAll();
	}


	@Override
	public NicVendorMapping queryByCompanyName(String companyName) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// This follows the same pattern as the oui lookup: companyName is compared with the equal
		// operator, so only an exact name matches, and an empty name leaves the query unfiltered.
		if(!Utils.isEmpty(companyName)) {
			conditionValues.put(new String[]{"companyName","equal"}, companyName);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT document FROM sFlow_NicVendorMapping " + condition;
		List<NicVendorMapping> nicList = executeQuery(new ArrayList<>(), sql, parameters);
		if(nicList.size() == 0) {
			return null;
		}
		return nicList.get(0);
	}

}
