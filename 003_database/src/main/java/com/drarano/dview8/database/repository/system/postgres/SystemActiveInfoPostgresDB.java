/*
 * Stores SystemActiveInfo records in PostgreSQL through the generic DViewPersistencePostgresDB
 * base, keyed by String ids. This class adapts only deletion, clearing, update and the single-row
 * read. The base class provides the interface's remaining insert, batch and select operations.
 */
package com.drarano.dview8.database.repository.system.postgres;

import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.system.SystemActiveInfoPersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SystemActiveInfoPostgresDB extends DViewPersistencePostgresDB<SystemActiveInfo, String> implements SystemActiveInfoPersistence{

    @Override
    public void deleteById(Object id) {
        // The id is converted to its string form because the base class is keyed by String. A null
        // id throws here before any database call.
        super.deleteById(id.toString());
    }

    @Override
    public void removeAll() {
        super.dropData();
    }

    @Override
    public SystemActiveInfo updateById(SystemActiveInfo systemActiveInfo) {
        // The whole bean is turned into a field map and written to the stored record with the same
        // id.
        Map<String, Object> map = super.bean2Map(systemActiveInfo);
        return super.updateById(systemActiveInfo.getId(), map);
    }

    @Override
    public SystemActiveInfo selectOne() {
        String sql = " SELECT document FROM DView8_DeviceTemplateInfo";

        List<Object> params = new ArrayList<>();
        List<SystemActiveInfo> result = super.executeQuery(params, sql);

        // An empty result gives null rather than an exception. With several rows, the query has no
        // ORDER BY, so which first row is kept is up to the database.
        if (result.size() == 0){
            return null;
        }else {
            return result.get(0);
        }
    }
}
