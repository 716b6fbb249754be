/*
 * Queries OpenID settings stored as JSON documents in DView8_OpenID. It lists entries with no
 * usable user id, finds one entry by exact url, and deletes entries whose id matches a fixed
 * pattern.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.user.OpenIDPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class OpenIDPostgresDB extends DViewPersistencePostgresDB<OpenID, String> implements OpenIDPersistence {
    @Override
    public List<OpenID> selectByUser() {
        String sql = " SELECT document FROM DView8_OpenID " +
                " WHERE document ? 'userId' = 'false' " +
                "  OR  document ->> 'userId' = 'null'" + // null有两种形式，一种是null，另一种是添加字符后又删除了
                "  OR  document ->> 'userId' = '' ";
        return this.executeQuery(new ArrayList<>(), sql);
    }
    @Override
    public OpenID selectByUrl(String vendorTypeOrUrl) {
        String sql = " SELECT document FROM DView8_OpenID " +
                " WHERE document ->> 'url' = ? ";
        // The argument is compared only with the url field. Several matches yield the first one,
        // and none yields null.
        List<OpenID> openIDList = this.executeQuery(new ArrayList<>(), sql, vendorTypeOrUrl);
        if(openIDList.size() == 0) {
            return null;
        }
        return openIDList.get(0);
    }
    @Override
    public Boolean removeMigrationData() {
        String sql = " SELECT document FROM DView8_OpenID " +
                " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<OpenID> openIDList = this.executeQuery(new ArrayList<>(), sql);
        // Matches are deleted one at a time through the base class. The method returns true
        // whether or not anything matched.
        for (OpenID openID : openIDList) {
            super.deleteById(openID.getId());
        }
        return true;
    }
}
