/*
 * Forwards Vlan8021Q records to Vlan8021QPersistence for lookup by one id or many, batch add,
 * batch update and deletion by device ids. Only the two list-of-ids methods screen their input.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.monitor.Vlan8021Q;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.Vlan8021QPersistence;
import com.drarano.dview8.database.service.monitor.Vlan8021QDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Vlan8021QDBServiceImpl implements Vlan8021QDBService {

    @Autowired
    private Vlan8021QPersistence vlan8021QPersistence;

    @Override
    public Vlan8021Q queryVlan8021QById(String id) {
        // No check on id, so a null or empty id reaches the repository as given.
        return vlan8021QPersistence.queryVlan8021QById(id);
    }

    @Override
    public void addVlan8021Qs(List<Vlan8021Q> vlan8021Qs) {
        // Both batch add and batch update forward the list unchecked and return nothing.
        vlan8021QPersistence.addVlan8021Qs(vlan8021Qs);
    }

    @Override
    public void updateVlan8021Qs(List<Vlan8021Q> vlan8021Qs) {
        vlan8021QPersistence.updateVlan8021Qs(vlan8021Qs);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 without a delete call.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return vlan8021QPersistence.removeByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        vlan8021QPersistence.dropData();
    }

    @Override
    public List<Vlan8021Q> queryVlan8021QByIds(List<String> deviceIds) {
        // Empty input gets a new list from the Lists helper rather than null; otherwise the
        // repository's list is returned.
        if (Utils.isEmpty(deviceIds)) {
            return Lists.newArrayList();
        }
        return vlan8021QPersistence.queryVlan8021QByIds(deviceIds);
    }
}
