/*
 * Manages RADIUS settings stored as JSON documents in DView8_Radius. Batch and single updates and
 * deletes use the base class, and lookup filters on orgId inside the JSON.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.Radius;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.user.RadiusPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RadiusPostgresDB extends DViewPersistencePostgresDB<Radius, String> implements RadiusPersistence {
    @Override
    public void batchUpdateRadius(List<Radius> radiusList) {
        super.batchUpdateById(radiusList);
    }
    @Override
    public List<Radius> selectByOrgId(String orgId) {
        String sql = " SELECT document FROM DView8_Radius ";
        // An empty orgId skips the filter and returns every record.
        if(!Utils.isEmpty(orgId)) {
            sql += " WHERE document -> 'orgId' ?? ? ";
            return this.executeQuery(new ArrayList<>(), sql, orgId);
        }
        return this.executeQuery(new ArrayList<>(), sql);
    }
    @Override
    public void deleteRadiusByOrgId(String orgId) {
        // This reuses selectByOrgId, so an empty orgId deletes every record. Each record is
        // removed with its own delete call.
        List<Radius> radiusList = this.selectByOrgId(orgId);
        for (Radius radius : radiusList) {
            super.deleteById(radius.getId());
        }
    }
    @Override
    public void updateRadius(Radius radius) {
        super.updateById(radius.getId(), super.bean2Map(radius));
    }
}
