/*
 * Spring service for SNMP Credit records that checks arguments and then delegates to an injected
 * SnmpCreditPersistence. Lookups by id or name return null when the key is judged empty. Writes
 * are skipped for an empty list, a null credit or an empty id. The paged query fills in defaults
 * before it delegates, so the persistence layer always gets a positive page number, a positive
 * page size and a non-empty sort map. The count method takes the same filters without paging or
 * order, so the two together can back one paged listing.
 */
package com.drarano.dview8.database.service.credit.impl;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.credit.SnmpCreditPersistence;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SnmpCreditDBServiceImpl implements SnmpCreditDBService{

	@Autowired
	private SnmpCreditPersistence snmpCreditPersistence;
	
	@Override
	public void addSnmpCredits(List<Credit> credits) {
		if(!Utils.isEmpty(credits))
			snmpCreditPersistence.insertSnmpCredits(credits);
	}

	@Override
	public Credit querySnmpCreditById(String id) {
		if(!Utils.isEmpty(id))
			return snmpCreditPersistence.selectSnmpCreditById(id);
		return null;
	}

	@Override
	public void updateSnmpCredit(Credit credit) {
		if(credit != null)
			snmpCreditPersistence.updateSnmpCredit(credit);
	}

	@Override
	public void deleteSnmpCreditById(String id) {
		if(!Utils.isEmpty(id))
			snmpCreditPersistence.deleteSnmpCreditById(id);
	}

	@Override
	public List<Credit> queryAll(String key,String...keys) {
		// Key and keys pass through unchecked, unlike the single-id lookups above.
		return snmpCreditPersistence.selectAll(key, keys);
	}

	@Override
	public List<Credit> queryAllByName(Credit credit) {
		// Two separate checks: a missing credit and a credit with no name both give null, not an
		// empty list.
		if(credit == null)
			return null;
		if(credit.getName() == null)
			return null;
		return snmpCreditPersistence.selectAllByname(credit.getName());
	}

	@Override
	public void deleteSnmpCredits(List<String> ids) {
		if(!Utils.isEmpty(ids))
			snmpCreditPersistence.deleteSnmpCredits(ids);
	}

	@Override
	public Credit queryCreditByName(String name) {
		if(Utils.isEmpty(name))
			return null;
		return snmpCreditPersistence.selectSnmpCreditByName(name);
	}

	@Override
	public void removeMigrationData() {
		snmpCreditPersistence.removeMigrationData();
	}
	
	@Override
	public List<Credit> queryCreditByPage(String name, String networkId, String ipAddr, String macAddr, Boolean discoveryStatus, Integer pageNum, Integer pageSize, Map<String,String> orderBy) {
		// A null, zero or negative page size falls back to 10; for example, pageSize -5 becomes
		// 10.
		if(pageSize==null || pageSize<=0) {
			pageSize = 10;
		}
		// Page numbers start at 1, so null, 0 or -3 all become page 1.
		if(pageNum ==null || pageNum<=0){
			pageNum = 1;
		}
		// With no order from the caller, results sort by createTime descending. LinkedMap keeps
		// insertion order, so the first entry put is the first sort key. A new map replaces the
		// local reference, so a caller's empty map is left unchanged.
		if(orderBy ==null||orderBy.isEmpty()){
			orderBy = new LinkedMap<>();
			orderBy.put("createTime", "DESC");
		}

		return snmpCreditPersistence.queryCreditByPage(name, networkId, ipAddr, macAddr, discoveryStatus, pageNum, pageSize, orderBy);
	}

	@Override
	public Long countCredit(String name, String networkId, String ipAddr, String macAddr, Boolean discoveryStatus) {
		// No defaults are applied here; the filters match queryCreditByPage minus paging and
		// order.
		return snmpCreditPersistence.countCredit(name, networkId, ipAddr, macAddr, discoveryStatus);
	}

}
