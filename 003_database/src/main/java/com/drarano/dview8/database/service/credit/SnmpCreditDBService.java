/*
 * Declares storage for Credit records. It offers list-based add, single update, lookups by id,
 * name or a Credit instance, bulk delete by ids, and paged queries whose filters countCredit
 * repeats, so a page and its total can be fetched together.
 */
package com.drarano.dview8.database.service.credit;

import com.drarano.dview8.common.model.credit.Credit;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for SnmpCredit records.
 */
public interface SnmpCreditDBService {

	void addSnmpCredits(List<Credit> credits);

	Credit querySnmpCreditById(String id);

	void updateSnmpCredit(Credit credit);

	void deleteSnmpCreditById(String id);

	List<Credit> queryAll(String key, String... keys);

	List<Credit> queryAllByName(Credit credit);

	void deleteSnmpCredits(List<String> ids);

	Credit queryCreditByName(String name);

	void removeMigrationData();

	/**
	 * Paired with countCredit, which takes the same name, network, IP, MAC and discovery status
	 * filters without the paging and order arguments.
	 */
	List<Credit> queryCreditByPage(String name, String networkId, String ipAddr, String macAddr, Boolean discoveryStatus, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

	Long countCredit(String name, String networkId, String ipAddr, String macAddr, Boolean discoveryStatus);
}
