/*
 * Stores probe data-version records in the DView8_ProbeDataVersion table through the generic
 * PostgreSQL document persistence base class, whose batch insert, insert and batch update-by-id do
 * the writes. Lookups filter the JSON document column by probeId, and optionally dataType, with
 * the jsonb existence operator.
 */
package com.drarano.dview8.database.repository.probe.postgresdb;

import com.drarano.dview8.common.model.probe.ProbeDataVersion;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.probe.ProbeDataVersionPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ProbeDataVersionPostgresDB extends DViewPersistencePostgresDB<ProbeDataVersion, String> implements  ProbeDataVersionPersistence{

    @Override
    public void addProbeDataVersion(List<ProbeDataVersion> probeDataVersions) {
        super.batchInsert(probeDataVersions);
    }

    @Override
    public void updateProbeDataVersion(ProbeDataVersion probeDataVersion) {
        super.insert(probeDataVersion);
    }

    @Override
    public List<ProbeDataVersion> queryProbeDataVersionByProbeId(String probeId) {
        String sql = " SELECT document FROM DView8_ProbeDataVersion ";
        // The operator is written as ?? so the driver does not take it for a placeholder, leaving
        // the single ? as the bound probeId; a row matches when its probeId string equals the
        // argument.
        String whereSql = " WHERE document -> 'probeId' ?? ?";

        return executeQuery(new ArrayList(),sql + whereSql,probeId);
    }

    @Override
    public void batchUpdateProbeDataVersion(List<ProbeDataVersion> updateList) {
        super.batchUpdateById(updateList);
    }

    @Override
    public ProbeDataVersion queryProbeDataVersionByProbeIdAndDataType(String probeId, String dataType) {
        String sql = " SELECT document FROM DView8_ProbeDataVersion ";
        String whereSql = " WHERE document -> 'probeId' ?? ?" +
                " AND document -> 'dataType' ?? ?";
        List<ProbeDataVersion> probeDataVersionList = executeQuery(new ArrayList(),sql + whereSql,probeId,dataType);
        // Returns the first match in database order, or null when none; with no ORDER BY, which
        // row comes first among duplicates for the same probe and data type is not fixed.
        if(!Utils.isEmpty(probeDataVersionList)){
            return probeDataVersionList.get(0);
        }else {
            return null;
        }
    }
}
