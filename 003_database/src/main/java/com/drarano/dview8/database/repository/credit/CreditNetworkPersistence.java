/*
 * Declares storage for links between credits and networks. Links are looked up and deleted by
 * network id, credit id or ids, or network id plus an int type. Unlike most stores here, it does
 * not extend DViewPersistenceRepository.
 */
package com.drarano.dview8.database.repository.credit;

import com.drarano.dview8.common.model.credit.CreditNetwork;

import java.util.List;

/**
 * Storage of CreditNetwork documents.
 */
public interface CreditNetworkPersistence {

    CreditNetwork selectCreditNetworkById(String networkId);

    void insertCreditNetwork(List<CreditNetwork> creditNetworks);

    List<CreditNetwork> selectCreditNetworkByCreditId(String creditId);

    void deleteCreditNetwork(String networkId);

    void updateCreditNetworks(List<CreditNetwork> creditNetworks);

    List<CreditNetwork> selectByNetworkId(String networkId);

    void deleteCreditNetworkById(String networkId);

    void deleteByNetworkIds(List<String> networkIds);

    void removeMigrationData();

    List<CreditNetwork> queryByCreditIds(List<String> creditIds);

    void deleteByNetworkIdAndType(String id, int type);

    List<CreditNetwork> queryByNetworkIdAndType(String id, int type);
}
