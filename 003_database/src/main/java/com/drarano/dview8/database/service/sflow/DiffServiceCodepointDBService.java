/*
 * Declares storage calls for DiffServiceCodepoint records: two batch create methods, batch update,
 * paged search by example with an Integer count, id lookup, removal by ids, and lookups by code
 * and name or by a set of codes.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage operations for DiffServiceCodepoint records.
 */
public interface DiffServiceCodepointDBService {

    void createDiffServiceCodepoints(List<DiffServiceCodepoint> diffServiceCodepoints);

    /**
     * likeCount takes the same condition object, so passing one instance to both keeps a page and
     * its total in step.
     */
    List<DiffServiceCodepoint> queryDSCPByPage(DiffServiceCodepoint condition, Integer pageNum, Integer pageSize, Map<String, String> sorter);

    Integer likeCount(DiffServiceCodepoint condition);

    List<DiffServiceCodepoint> queryAll();

    DiffServiceCodepoint queryDSCP(String id);

    void removeDSCPs(List<String> ids);

    void createDscps(List<DiffServiceCodepoint> diffServiceCodepoints);

    void updateDscps(List<DiffServiceCodepoint> diffServiceCodepoints);

    DiffServiceCodepoint queryDSCPByCondition(String codeBP, String dscpName);

    List<DiffServiceCodepoint> queryDSCPByDscpCodeBPs(Set<String> dscpCodes, String... field);
}
