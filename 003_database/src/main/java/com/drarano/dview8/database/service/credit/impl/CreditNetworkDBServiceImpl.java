/*
 * Spring service that checks each argument and then hands the call, unchanged, to an injected
 * CreditNetworkPersistence bean. When the argument fails the check, writes are skipped and reads
 * return null rather than an empty list. Callers therefore cannot tell a skipped write from one
 * that ran, and must null-check every list that comes back. No state is kept beyond the injected
 * bean.
 */
package com.drarano.dview8.database.service.credit.impl;

import com.drarano.dview8.common.model.credit.CreditNetwork;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.credit.CreditNetworkPersistence;
import com.drarano.dview8.database.service.credit.CreditNetworkDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreditNetworkDBServiceImpl implements CreditNetworkDBService{
	
	/**
	 * Set by Spring field injection; every method below delegates to it, so the service is only
	 * usable once the container has wired it.
	 */
	@Autowired
	private CreditNetworkPersistence creditNetworkPersistence;

	@Override
	public void addCreditNetworks(List<CreditNetwork> creditNetworks) {
		// When Utils.isEmpty reports the list empty, the insert is skipped and nothing reaches the
		// persistence layer.
		if(!Utils.isEmpty(creditNetworks))
			creditNetworkPersistence.insertCreditNetwork(creditNetworks);
	}

	@Override
	public List<CreditNetwork> queryCreditNetworks(String creditId) {
		if(!Utils.isEmpty(creditId))
			return creditNetworkPersistence.selectCreditNetworkByCreditId(creditId);
		// Null, not an empty list, comes back for an empty credit id, so callers must check before
		// iterating.
		return null;
	}

	@Override
	public void deleteByNetworkId(String networkId) {
		if(!Utils.isEmpty(networkId))
			creditNetworkPersistence.deleteCreditNetwork(networkId);
	}

	@Override
	public void updateCreditNetworks(List<CreditNetwork> creditNetworks) {
		if(!Utils.isEmpty(creditNetworks))
			creditNetworkPersistence.updateCreditNetworks(creditNetworks);
	}

	@Override
	public List<CreditNetwork> queryByNetworkId(String networkId) {
		if(!Utils.isEmpty(networkId))
			return creditNetworkPersistence.selectByNetworkId(networkId);
		return null;
	}

	@Override
	public void deleteById(String id) {
		if(!Utils.isEmpty(id))
			creditNetworkPersistence.deleteCreditNetworkById(id);
	}

	@Override
	public void deleteByNetworkIds(List<String> networkIds) {
		// The early return has the same effect as the guarded calls in the other methods.
		if(Utils.isEmpty(networkIds))
			return;
		creditNetworkPersistence.deleteByNetworkIds(networkIds);
	}

	@Override
	public void removeMigrationData() {
		// Runs with no guard or argument, every time it is called.
		creditNetworkPersistence.removeMigrationData();
	}

	@Override
	public List<CreditNetwork> queryByCreditIds(List<String> creditIds) {
		if(!Utils.isEmpty(creditIds))
			return creditNetworkPersistence.queryByCreditIds(creditIds);
		return null;
	}

	@Override
	public void deleteByNetworkIdAndType(String networkId, int type) {
		// Both conditions must hold: with type 0, for example, nothing is deleted even when the
		// network id is valid.
		if(!Utils.isEmpty(networkId) && type > 0)
			creditNetworkPersistence.deleteByNetworkIdAndType(networkId, type);
	}

	@Override
	public List<CreditNetwork> queryByNetworkIdAndType(String networkId, int type) {
		// Unlike the other reads, this one has no guard, so the result for an empty id or a
		// non-positive type is whatever the persistence layer returns.
		return creditNetworkPersistence.queryByNetworkIdAndType(networkId, type);
	}

}
