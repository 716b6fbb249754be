/*
 * Declares the storage contract for DnsMapping records: a paged search with a matching count,
 * batch add, update and remove, and lookups by id, host name, name or a set of field values.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.DnsMapping;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage operations for DnsMapping records.
 */
public interface DnsMappingDBService {

    List<DnsMapping> queryDnsMappingByPage(DnsMapping condition, Integer pageNum, Integer pageSize, Map<String, String> sorter);

    /**
     * Takes the same DnsMapping condition type as queryDnsMappingByPage but no paging or sorter,
     * and returns the count as a Long.
     */
    Long likeCount(DnsMapping condition);

    void addDnsMappings(List<DnsMapping> dnsMappings);

    DnsMapping queryDns(String id);

    DnsMapping queryDnsByCondition(String hostName);

    void removeDnsMappings(List<String> ids);

    void updateDns(List<DnsMapping> dnsMappings);

    List<DnsMapping> queryDnsMappings();

    DnsMapping queryDnsByName(String name);

    /**
     * Takes a set of values, then field names as varargs; a call with no field names passes an
     * empty array, not null.
     */
    List<DnsMapping> queryDnsByFields(Set<String> numbers, String... field);
}
