/*
 * Spring service over DnsMappingPersistence for DNS host mappings, shaped like the DSCP service:
 * pass-through calls plus a few guards. Inserts skip empty lists, and the paged query substitutes
 * defaults for bad paging values and a missing sorter. A lookup by a null id returns null, and the
 * count comes back as a Long.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.DnsMappingPersistence;
import com.drarano.dview8.database.service.sflow.DnsMappingDBService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnsMappingDBServiceImpl implements DnsMappingDBService {
    @Autowired
    private DnsMappingPersistence dnsMappingPersistence;

    @Override
    public List<DnsMapping> queryDnsMappingByPage(DnsMapping condition, Integer pageNum, Integer pageSize, Map<String, String> sorter) {
        // Example: a null pageSize and a pageNum of 0 become 10 and 1, and an empty sorter is
        // replaced by createTime DESC in a LinkedMap, which keeps entry order.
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
        return this.dnsMappingPersistence.queryDnsMappingByPage(condition, pageNum, pageSize, sorter);
    }

    @Override
    public Long likeCount(DnsMapping condition) {
        return this.dnsMappingPersistence.likeCount(condition);
    }

    @Override
    public void addDnsMappings(List<DnsMapping> dnsMappings) {
        // Only a list that Utils.isEmpty does not report empty is written; updateDns and
        // removeDnsMappings forward their lists with no such check.
        if (!Utils.isEmpty(dnsMappings)) {
            this.dnsMappingPersistence.addDnsMappings(dnsMappings);
        }
    }

    @Override
    public DnsMapping queryDns(String id) {
        // Returns null for a null id without calling the store.
        if (id == null) {
            return null;
        }
        return this.dnsMappingPersistence.queryDns(id);
    }

    @Override
    public DnsMapping queryDnsByCondition(String hostName) {
        return this.dnsMappingPersistence.queryDnsByCondition(hostName);
    }

    @Override
    public void removeDnsMappings(List<String> ids) {
        this.dnsMappingPersistence.removeDnsMappings(ids);
    }

    @Override
    public void updateDns(List<DnsMapping> dnsMappings) {
        this.dnsMappingPersistence.updateDns(dnsMappings);
    }

    @Override
    public List<DnsMapping> queryDnsMappings() {
        return this.dnsMappingPersistence.queryDnsMappings();
    }

    @Override
    public DnsMapping queryDnsByName(String name) {
        return this.dnsMappingPersistence.queryDnsByName(name);
    }

    @Override
    public List<DnsMapping> queryDnsByFields(Set<String> numbers, String... field) {
        return this.dnsMappingPersistence.queryDnsByFields(numbers, field);
    }
}
