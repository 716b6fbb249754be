/*
 * Spring service over ProtocolAddressPersistence for protocol and address entries. Reads and
 * writes go straight to persistence, but the guards differ per method. Paging gets defaults,
 * update and remove skip empty lists, and the lookups by id or by condition return null when a key
 * is null. Create and the port and name queries forward whatever they receive.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.IpRangeSetting;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.ProtocolAddressPersistence;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProtocolAddressDBServiceImpl implements ProtocolAddressDBService {
    @Autowired
    private ProtocolAddressPersistence protocolAddressPersistence;

    @Override
    public List<ProtocolAddress> queryProtocolAddressByPage(ProtocolAddress queryCondition, Integer pageNum, Integer pageSize, Map<String, String> sorter) {
        // Defaults: a pageSize of -1 becomes 10, a null pageNum becomes 1, and a null or empty
        // sorter is swapped for a LinkedMap holding createTime DESC.
        if(pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if(pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (sorter == null || sorter.isEmpty()) {
            sorter = new LinkedMap<>();
            sorter.put("createTime", "DESC");
        }
        return this.protocolAddressPersistence.queryProtocolAddressByPage(queryCondition, pageNum, pageSize, sorter);
    }

    @Override
    public Integer likeCount(ProtocolAddress queryCondition) {
        return this.protocolAddressPersistence.likeCount(queryCondition);
    }

    @Override
    public void createProtocolAddresses(List<ProtocolAddress> addresses) {
        // There is no empty check here, unlike updateProtocolAddresses and
        // removeProtocolAddresses, so an empty list still reaches the persistence call.
        this.protocolAddressPersistence.createProtocolAddresses(addresses);
    }

    @Override
    public ProtocolAddress queryProtocolAddress(String id) {
        if (id == null) {
            return null;
        }
        return this.protocolAddressPersistence.queryProtocolAddress(id);
    }

    @Override
    public List<ProtocolAddress> queryProtocolAddresses(List<String> ids) {
        return this.protocolAddressPersistence.queryProtocolAddresses(ids);
    }

    @Override
    public void updateProtocolAddresses(List<ProtocolAddress> addresses) {
        // When Utils.isEmpty reports the list empty, no update is issued.
        if (!Utils.isEmpty(addresses)) {
            this.protocolAddressPersistence.updateProtocolAddresses(addresses);
        }
    }

    @Override
    public void removeProtocolAddresses(List<String> ids) {
        // Removal uses the same guard: with no ids, there is no call.
        if (!Utils.isEmpty(ids)) {
            this.protocolAddressPersistence.removeProtocolAddresses(ids);
        }
    }

    @Override
    public ProtocolAddress queryProtocolAddressByConditon(IpRangeSetting ipRangeSetting, String value, String protocol) {
        // value and protocol are both required, and a null in either yields null; ipRangeSetting
        // may be null and is passed on as given.
        if (value == null || protocol == null) {
            return null;
        }
        return this.protocolAddressPersistence.queryProtocolAddressByConditon(ipRangeSetting, value, protocol);
    }

    @Override
    public ProtocolAddress queryAppByIpAndPort(String port, String protocol) {
        return this.protocolAddressPersistence.queryAppByIpAndPort(port, protocol);
    }

    @Override
    public List<ProtocolAddress> queryAppByProtocolAndPort(String port, String protocol) {
        return this.protocolAddressPersistence.queryAppByProtocolAndPort(port, protocol);
    }

    @Override
    public ProtocolAddress queryAppByName(String appName) {
        return this.protocolAddressPersistence.queryAppByName(appName);
    }
}
