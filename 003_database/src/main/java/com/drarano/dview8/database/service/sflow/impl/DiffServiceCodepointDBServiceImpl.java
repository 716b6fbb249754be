/*
 * Spring service that fronts DiffServiceCodepointPersistence for DSCP records. Most methods hand
 * their arguments straight through, and a few add guards first. The bulk insert skips empty input,
 * and the paged query fills in a default page size, page number and sort order. The single lookup
 * answers a null id with null without calling the store, and the class holds no state beyond the
 * injected persistence bean.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.DiffServiceCodepointPersistence;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DiffServiceCodepointDBServiceImpl implements DiffServiceCodepointDBService {

    @Autowired
    private DiffServiceCodepointPersistence diffServiceCodepointPersistence;

    @Override
    public void createDiffServiceCodepoints(List<DiffServiceCodepoint> diffServiceCodepoints) {
        // When Utils.isEmpty reports the list empty, nothing reaches the persistence layer;
        // createDscps below has no such guard.
        if (!Utils.isEmpty(diffServiceCodepoints)) {
            this.diffServiceCodepointPersistence.insertDiffServiceCodepoints(diffServiceCodepoints);
        }
    }

    @Override
    public List<DiffServiceCodepoint> queryDSCPByPage(DiffServiceCodepoint condition, Integer pageNum, Integer pageSize, Map<String, String> sorter) {
        // Missing or non-positive paging values fall back to defaults: pageSize 0 becomes 10 and
        // pageNum -2 becomes 1, so persistence receives positive numbers for both.
        if(pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if(pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (sorter == null || sorter.isEmpty()) {
            // A fresh LinkedMap keeps insertion order, so the default sort is newest createTime
            // first; a caller's non-empty map is passed through unchanged.
            sorter = new LinkedMap<>();
            sorter.put("createTime", "DESC");
        }
        return this.diffServiceCodepointPersistence.queryDSCPByPage(condition,pageNum, pageSize, sorter);
    }

    @Override
    public Integer likeCount(DiffServiceCodepoint condition) {
        return this.diffServiceCodepointPersistence.likeCount(condition);
    }

    @Override
    public List<DiffServiceCodepoint> queryAll() {
        return this.diffServiceCodepointPersistence.queryAll();
    }

    @Override
    public DiffServiceCodepoint queryDSCP(String id) {
        // A null id returns null instead of running a lookup.
        if (id == null) {
            return null;
        }
        return this.diffServiceCodepointPersistence.queryDSCP(id);
    }

    @Override
    public void removeDSCPs(List<String> ids) {
        this.diffServiceCodepointPersistence.removeDSCPs(ids);
    }

    @Override
    public void createDscps(List<DiffServiceCodepoint> diffServiceCodepoints) {
        this.diffServiceCodepointPersistence.createDscps(diffServiceCodepoints);
    }

    @Override
    public void updateDscps(List<DiffServiceCodepoint> diffServiceCodepoints) {
        this.diffServiceCodepointPersistence.updateDscps(diffServiceCodepoints);
    }

    @Override
    public DiffServiceCodepoint queryDSCPByCondition(String codeBP, String dscpName) {
        return this.diffServiceCodepointPersistence.queryDSCPByCondition(codeBP, dscpName);
    }

    @Override
    public List<DiffServiceCodepoint> queryDSCPByDscpCodeBPs(Set<String> dscpCodes, String... field) {
        return this.diffServiceCodepointPersistence.queryDSCPByDscpCodeBPs(dscpCodes, field);
    }
}
