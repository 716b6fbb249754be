/*
 * Declares storage for DnsMapping records: list adds and updates, removal by ids, lookups by id,
 * IP address or name, a full listing, a read by a set of IP addresses with optional fields, and a
 * paged search with its count.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.DnsMapping;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage of DnsMapping documents.
 */
public interface DnsMappingPersistence {

	void addDnsMappings(List<DnsMapping> dnsList);

	DnsMapping queryDns(String dnsId);

	DnsMapping queryDnsByCondition(String ipAddress);

	void removeDnsMappings(List<String> suberIds);

	void updateDns(List<DnsMapping> dnsList);

	Long likeCount(DnsMapping example);

	/**
	 * Pairs with likeCount, which takes the same example record, so a page and its total come from
	 * one filter. start and limit bound the page and sortmap sets the order.
	 */
	List<DnsMapping> queryDnsMappingByPage(DnsMapping example, Integer start, Integer limit, Map<String, String> sortmap);

	List<DnsMapping> queryDnsMappings();

	DnsMapping queryDnsByName(String dnsName);

	/**
	 * The fields varargs can be left out, leaving only the set of IP addresses.
	 */
	List<DnsMapping> queryDnsByFields(Set<String> ipAddresses, String... fields);
}
