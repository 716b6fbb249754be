/*
 * Keeps MailServerV records in PostgreSQL by extending the shared DViewPersistencePostgresDB base
 * with String keys and mapping each MailServerVPersistence call onto its helpers. Lookup by id,
 * listing, insert and deletes go straight to inherited methods. Lookup by organization runs its
 * own SQL over the jsonb document column and keeps only the first row. Updates turn the bean into
 * a map, then write it under the bean's own mail server id. The class is a Spring service, so
 * Spring can inject it as a MailServerVPersistence.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.MailServerV;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.settings.MailServerVPersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * PostgreSQL storage for MailServerV documents in DView8_MailServerV, written like
 * MailServerPostgresDB.
 */
@Service
public class MailServerVPostgresDB extends DViewPersistencePostgresDB<MailServerV, String> implements MailServerVPersistence {

    /**
     * Delegates to the inherited selectById with the String key.
     */
    @Override
    public MailServerV selectMailServerById(String id) {
        return super.selectById(id);
    }

    /**
     * Matches on the orgId key of the stored document and returns the first row. The query has no
     * ORDER BY, so when several rows share the orgId, the database decides which one comes back.
     */
    @Override
    public MailServerV selectByOrgId(String orgId) {
        // ?? is the jsonb ? operator; the last ? binds orgId.
        String select = " SELECT document FROM DView8_MailServerV WHERE document -> 'orgId' ?? ?";
        List<MailServerV> mailServerList = executeQuery(new ArrayList<>(), select, orgId);
        // An empty result turns into null rather than an exception, so callers must test for null.
        if (!Utils.isEmpty(mailServerList)) {
            return mailServerList.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<MailServerV> queryAll() {
        return super.selectAll();
    }

    @Override
    public void insertMailServer(MailServerV mailServer) {
        super.insert(mailServer);
    }

    /**
     * The row to change is chosen by getMailServerId on the bean, so that id must be set. The data
     * written is the whole bean, turned into a map by bean2Map.
     */
    @Override
    public void updateMailServer(MailServerV mailServer) {
        Map<String, Object> map = super.bean2Map(mailServer);
        super.updateById(mailServer.getMailServerId(), map);
    }

    @Override
    public void deleteMailServerById(String id) {
        super.deleteById(id);
    }

    /**
     * Hands the whole id list to the inherited deleteAll in one call.
     */
    @Override
    public void deleteMailServers(List<String> ids) {
        super.deleteAll(ids);
    }
}
