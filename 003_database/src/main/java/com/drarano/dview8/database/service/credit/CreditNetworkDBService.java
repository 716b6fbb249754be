/*
 * Declares storage for CreditNetwork records. It offers list-based add and update, lookups by
 * credit id, credit ids, network id, or network id with an int type, and deletions by id, by
 * network id or ids, or by network id with type.
 */
package com.drarano.dview8.database.service.credit;

import com.drarano.dview8.common.model.credit.CreditNetwork;

import java.util.List;

/**
 * Storage operations for CreditNetwork records.
 */
public interface CreditNetworkDBService {

	void addCreditNetworks(List<CreditNetwork> creditNetworks);

	List<CreditNetwork> queryCreditNetworks(String creditId);

	void deleteByNetworkId(String networkId);

	void updateCreditNetworks(List<CreditNetwork> creditNetworks);

	List<CreditNetwork> queryByNetworkId(String networkId);

	void deleteById(String id);

	void deleteByNetworkIds(List<String> networkIds);

	void removeMigrationData();

	List<CreditNetwork> queryByCreditIds(List<String> creditIds);

	/**
	 * The type argument narrows the deletion to one type within the network;
	 * queryByNetworkIdAndType reads the same subset.
	 */
	void deleteByNetworkIdAndType(String networkId, int type);

	List<CreditNetwork> queryByNetworkIdAndType(String networkId, int type);
}
