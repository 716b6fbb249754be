/*
 * Holds trap OID definitions with single and batch writes, paged search, and lookups by type, OID
 * text or OID list, plus sortTrapOIDByLength and translationTrapOid, which take TrapOID lists as
 * input.
 */
package com.drarano.dview8.database.service.mibbrowser;

import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.report.TrapInfo;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for TrapOID records.
 */
public interface TrapOIDDBService {

    List<TrapOID> queryTrapOidsByType(String type);

    void sortTrapOIDByLength(List<TrapOID> trapOids);

    /**
     * Takes the incoming TrapInfo, a TrapLog and the full TrapOID list together, and returns
     * nothing.
     */
    void translationTrapOid(TrapInfo trapInfo, TrapLog trapInfoDB, List<TrapOID> allTrapOids);

    void createTrapOID(TrapOID trapOID);

    void createBatchTrapOID(List<TrapOID> trapOIDs);

    void removeTrapOIDById(String id);

    void removeBatchTrapOIDById(List<String> ids);

    void modifyTrapOID(TrapOID trapOID);

    void modifyBatchTrapOID(List<TrapOID> trapOIDs);

    TrapOID queryTrapOIDById(String id);

    List<TrapOID> likeByOid(String oid);

    List<TrapOID> queryTrapOIDByPage(String oid, String description, String type, Integer pageNo, Integer pageSize, Map<String, String> orderByMap);

    Long countTrapOIDByPage(String oid, String description, String type);

    /**
     * queryByOid returns a list, while queryOneByOid returns a single TrapOID.
     */
    List<TrapOID> queryByOid(String oid);

    List<TrapOID> queryInOids(List<String> oids);

    TrapOID queryOneByOid(String oid);

    void removeMigrationData();
}
