/*
 * Declares storage for ProtocolAddress records. Search is paged and counted from a sample record.
 * Records are created, updated and removed in lists, and read by one id or a list of ids. Lookups
 * also go by IP range with port and protocol name, by IP with port, by protocol with port, or by
 * application name.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.IpRangeSetting;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;

import java.util.List;
import java.util.Map;

/**
 * Storage of ProtocolAddress documents.
 */
public interface ProtocolAddressPersistence {

	/**
	 * Pairs with likeCount, which takes the same sample ProtocolAddress, so a page set by offset
	 * and limit and its total come from one filter. sort sets the order.
	 */
	List<ProtocolAddress> queryProtocolAddressByPage(ProtocolAddress protocolAddress, Integer offset, Integer limit, Map<String, String> sort);

	Integer likeCount(ProtocolAddress protocolAddress);

	void createProtocolAddresses(List<ProtocolAddress> protocolAddressS);

	ProtocolAddress queryProtocolAddress(String protocolAddressId);

	List<ProtocolAddress> queryProtocolAddresses(List<String> protocolAddressIds);

	void updateProtocolAddresses(List<ProtocolAddress> protocolAddressS);

	void removeProtocolAddresses(List<String> protocolAddressIds);

	/**
	 * Takes an IpRangeSetting object, not a plain address, together with port and protocol name,
	 * and returns a single ProtocolAddress.
	 */
	ProtocolAddress queryProtocolAddressByConditon(IpRangeSetting ipRangeSetting, String port, String protocolName);

	ProtocolAddress queryAppByIpAndPort(String ipddress, String port);

	/**
	 * Unlike the IP-and-port lookup, which returns one record, this lookup returns a list.
	 */
	List<ProtocolAddress> queryAppByProtocolAndPort(String protocol, String port);

	ProtocolAddress queryAppByName(String appName);
}
