/*
 * Declares TrapOID lookups by oid, type or oid list on top of DViewPersistenceRepository with
 * TrapOID and String type arguments. A paged query has a count that takes the same oid, type and
 * description, updateById returns the object, and there is a migration clean-up.
 */
package com.drarano.dview8.database.repository.mibbrowser;

import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of TrapOID documents.
 */
public interface TrapOIDPersistence extends DViewPersistenceRepository<TrapOID, String> {

    List<TrapOID> selectTrapOIDByOid(String oid);

    List<TrapOID> selectTrapOIDsByType(String type);

    List<TrapOID> selectTrapOIDByPage(String oid, String type, String description, Integer start, Integer stop, Map<String, String> sortedFields);

    Long countTrapOIDByPage(String oid, String type, String description);

    List<TrapOID> selectByOid(String oid);

    List<TrapOID> selectTrapOIDInOids(List<String> oids);

    TrapOID updateById(TrapOID obj);

    TrapOID selectOneByOid(String oid);

    void removeMigrationData();
}
