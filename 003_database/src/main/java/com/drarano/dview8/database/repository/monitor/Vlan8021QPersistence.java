/*
 * Declares Vlan8021Q storage on the shared repository. It adds a lookup by one id and by an id
 * list, a bulk add and a bulk update that return nothing, and removal by device ids returning a
 * long.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.Vlan8021Q;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of Vlan8021Q documents.
 */
public interface Vlan8021QPersistence extends DViewPersistenceRepository<Vlan8021Q, String> {

    Vlan8021Q queryVlan8021QById(String id);

    void addVlan8021Qs(List<Vlan8021Q> vlan8021Qs);

    void updateVlan8021Qs(List<Vlan8021Q> vlan8021Qs);

    long removeByDeviceIds(List<String> deviceIds);

    List<Vlan8021Q> queryVlan8021QByIds(List<String> ids);
}
