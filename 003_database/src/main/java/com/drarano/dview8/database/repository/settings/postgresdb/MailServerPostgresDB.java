/*
 * Persists mail server settings in the DView8_MailServer table, passing most calls to the
 * inherited DViewPersistencePostgresDB helpers. selectByOrgId finds the server for an
 * organisation. removeMigrationData deletes the rows whose mailServerId has a given prefix and
 * suffix, with one delete per row.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.settings.MailServerPersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MailServerPostgresDB extends DViewPersistencePostgresDB<MailServer, String> implements MailServerPersistence {

    @Override
    public void insertMailServers(List<MailServer> mailServerList) {
        super.batchInsert(mailServerList);
    }

    @Override
    public MailServer selectMailServerById(String filter) {
        return super.selectById(filter);
    }

    @Override
    public void updateMailServer(MailServer mailServers) {
        Map<String, Object> map = super.bean2Map(mailServers);
        super.updateById(mailServers.getMailServerId(), map);
    }

    @Override
    public void deleteMailServerById(String id) {
        super.deleteById(id);
    }

    @Override
    public List<MailServer> queryAll() {
        return super.selectAll();
    }

    @Override
    public void insertMailServer(MailServer mailServer) {
        super.insert(mailServer);
    }

    @Override
    public void deleteMailServers(List<String> list) {
        super.deleteAll(list);
    }

    @Override
    public MailServer selectByOrgId(String orgId) {
        String select = " SELECT document FROM DView8_MailServer ";
        // In the PostgreSQL JDBC driver ?? is the escaped jsonb ? operator, and the last ? is the
        // bound orgId. A row matches when its stored orgId is that string or an array holding it.
        select += " WHERE document -> 'orgId' ?? ?";
        List<MailServer> mailServerList = executeQuery(new ArrayList<>(), select, orgId);
        // Only the first match is returned, and null when there is none.
        if (!Utils.isEmpty(mailServerList)) {
            return mailServerList.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void removeMigrationData() {
        List<MailServer> mailServerList;
        // ~* is PostgreSQL's case-insensitive regex match, so ids beginning "000000-" and ending
        // "-000000" are picked.
        mailServerList = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_MailServer " + " WHERE document ->> 'mailServerId' ~* '^000000-.*?-000000$'");
        for (MailServer server : mailServerList) {
            super.deleteById(server.getMailServerId());
        }
    }
}
