/*
 * Declares the storage contract for ProtocolAddress records. It covers a paged search with a
 * count, batch create, update and remove by id list, and lookups by id, id list and app name. It
 * also offers matching on port and protocol, or on an IpRangeSetting together with a value and a
 * protocol.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.IpRangeSetting;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for ProtocolAddress records.
 */
public interface ProtocolAddressDBService {

    List<ProtocolAddress> queryProtocolAddressByPage(ProtocolAddress queryCondition, Integer pageNum, Integer pageSize, Map<String, String> sorter);

    /**
     * Returns an Integer, where DnsMappingDBService.likeCount returns a Long for the same kind of
     * count.
     */
    Integer likeCount(ProtocolAddress queryCondition);

    void createProtocolAddresses(List<ProtocolAddress> addresses);

    ProtocolAddress queryProtocolAddress(String id);

    List<ProtocolAddress> queryProtocolAddresses(List<String> ids);

    void updateProtocolAddresses(List<ProtocolAddress> addresses);

    void removeProtocolAddresses(List<String> ids);

    ProtocolAddress queryProtocolAddressByConditon(IpRangeSetting ipRangeSetting, String value, String protocol);

    /**
     * Takes port first and protocol second and returns one ProtocolAddress;
     * queryAppByProtocolAndPort takes the same two strings in the same order but returns a list.
     */
    ProtocolAddress queryAppByIpAndPort(String port, String protocol);

    List<ProtocolAddress> queryAppByProtocolAndPort(String port, String protocol);

    ProtocolAddress queryAppByName(String appName);
}
