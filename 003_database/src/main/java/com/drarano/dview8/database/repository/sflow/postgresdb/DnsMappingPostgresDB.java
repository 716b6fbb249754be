/*
 * Manages DnsMapping rows in the sFlow_mapping_DNS table. Id-based insert, lookup, delete, update
 * and listing delegate to inherited DViewPersistencePostgresDB helpers. Lookups by IP address or
 * name, counting and paging build {field, operator} conditions, turn them into a WHERE clause and
 * parameters with SqlConditionBuilder, and run SQL through executeQuery or count. likeCount and
 * queryDnsMappingByPage share one dnsName regex filter, so the totals match the pages.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.DnsMappingPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * 域名数据库管理
 *
 */
@Component
public class DnsMappingPostgresDB extends DViewPersistencePostgresDB<DnsMapping, String> 
								implements DnsMappingPersistence {


	/**
	 * 批量创建Dns
	 * @param dnsList  DnsMapping列表
	 */
	public void addDnsMappings(List<DnsMapping> dnsList){
		super.batchInsert(dnsList);
	}
	
	/**
	 * 根据Id查询dnsMapping
	 * @param dnsId 
	 */
	public DnsMapping queryDns(String dnsId) {
		return super.selectById(dnsId);
	}
	
	
	/**
	 *  根据IP地址查询Dns
	 * @param ipAddress	
	 */
	@SuppressWarnings("unchecked")
	public DnsMapping queryDnsByCondition (String ipAddress) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// An empty or null ipAddress adds no condition, so the query is not narrowed and the first
		// row it returns, if any, comes back.
		if(!Utils.isEmpty(ipAddress)) {
			conditionValues.put(new String[]{"ipAddress","equal"}, ipAddress);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT document FROM sFlow_mapping_DNS " + condition;
		
		List<DnsMapping> dnsList = executeQuery(new ArrayList<>(), sql, parameters);
		// No rows gives null, and when there are several rows only the first is returned.
		if(dnsList.size() == 0) {
			return null;
		}
		return dnsList.get(0);
	}
	
	
	/**
	 * 批量删除dnsMapping
	 * @param suberIds 
	 */
	public void removeDnsMappings(List<String> suberIds){
		super.deleteAll(suberIds);
	}
	
	
	/**
	 * 批量更新Dns
	 * @param dnsList  DnsMapping列表
	 */
	public void updateDns(List<DnsMapping> dnsList) {
		Map<String, Object> kvs;
		// Each element gets its own updateById call, keyed by getDnsId and carrying the full bean
		// from bean2Map, so an empty list does nothing.
		for(DnsMapping temp : dnsList) {
			kvs = super.bean2Map(temp);
			super.updateById(temp.getDnsId(), kvs);
		}
	}
		
	
	/**
	 * 统计
	 * @param example 查询条件
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Long likeCount(DnsMapping example) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// A null example or an empty dnsName leaves the count unfiltered; otherwise dnsName is
		// matched with the regex operator.
		if(example != null && !Utils.isEmpty(example.getDnsName())) {
			conditionValues.put(new String []{"dnsName","regex"}, example.getDnsName());
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT count(*) FROM sFlow_mapping_DNS " + condition;
		return count(sql, parameters);
	}
	
	
	/**
	 * 查询列表（分页)
	 * @param example 查询条件
	 * @param start 起始点
	 * @param limit 每页数量
	 * @param sortmap 排序
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DnsMapping> queryDnsMappingByPage(DnsMapping example, Integer start, Integer limit,
			Map<String, String> sortmap) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// This is the same filter as likeCount, so the total that likeCount reports matches these
		// pages.
		if(example != null && !Utils.isEmpty(example.getDnsName())) {
			conditionValues.put(new String []{"dnsName","regex"}, example.getDnsName());
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		// sortmap is edited in place and must be non-null and modifiable. A sort on ipAddress is
		// renamed before sqlSortString sees it; for example, {ipAddress: DESC} becomes {ipAlias:
		// DESC}.
		if(sortmap.containsKey("ipAddress")) {
			sortmap.put("ipAlias", sortmap.get("ipAddress"));
			sortmap.remove("ipAddress");
		} else if(Utils.isEmpty(sortmap)) {
			sortmap.put("createTime","DESC");
		}
		String sort = super.sqlSortString(sortmap, start, limit);
		String sql = " SELECT document FROM sFlow_mapping_DNS " + condition + sort;
		List<DnsMapping> dnsList = executeQuery(new ArrayList<>(), sql, parameters);
		return dnsList;
	}


	@Override
	public List<DnsMapping> queryDnsMappings() {
		return super.selectAll();
	}


	@Override
	public DnsMapping queryDnsByName(String dnsName) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// The name must match exactly through the equal operator. An empty name adds no condition,
		// so the first row of the unfiltered query is returned.
		if(!Utils.isEmpty(dnsName)) {
			conditionValues.put(new String[]{"dnsName","equal"}, dnsName);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT document FROM sFlow_mapping_DNS " + condition;
		List<DnsMapping> dnsList = executeQuery(new ArrayList<>(), sql, parameters);
		if(dnsList.size() == 0) {
			return null;
		}
		return dnsList.get(0);
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<DnsMapping> queryDnsByFields(Set<String> ipAddresses, String... fields) {
		Map<Object,Object> conditionValues = new HashMap<Object,Object>();
		// The set is copied into a list for the in operator, and a null or empty set adds no
		// condition.
		if(!Utils.isEmpty(ipAddresses)) {
			List<String> ipAddressList = new ArrayList<String>(ipAddresses);
			conditionValues.put(new String[]{"ipAddress","in"}, ipAddressList);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		List<String> params = new ArrayList<>();
		// The field names are handed to executeQuery as its first argument, which the other
		// lookups here leave empty.
		for(String field: fields) {
			params.add(field);
		}
		String sql = " SELECT document FROM sFlow_mapping_DNS " + condition;
		List<DnsMapping> dnsList = executeQuery(params, sql, parameters);
		return dnsList;
	}
}
