/*
 * Declares lookup, batch add and update, removal by device ids and full clean-up for Vlan8021Q
 * records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.Vlan8021Q;

import java.util.List;

/**
 * Storage operations for Vlan8021Q records.
 */
public interface Vlan8021QDBService {

    Vlan8021Q queryVlan8021QById(String id);

    void addVlan8021Qs(List<Vlan8021Q> vlan8021Qs);

    void updateVlan8021Qs(List<Vlan8021Q> vlan8021Qs);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    /**
     * The list lookup takes device ids, while the single lookup takes a parameter named id.
     */
    List<Vlan8021Q> queryVlan8021QByIds(List<String> deviceIds);
}
