/*
 * Declares storage for MailServer records: single and list inserts, lookups by id or by
 * organization id, updates of one record, deletes of one id or a list of ids, a full listing, and
 * a call that removes migration data.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.MailServer;

import java.util.List;

/**
 * Storage of MailServer documents.
 */
public interface MailServerPersistence {

    void insertMailServers(List<MailServer> mailServerList);

    MailServer selectMailServerById(String filter);

    void updateMailServer(MailServer mailServers);

    void deleteMailServerById(String id);

    List<MailServer> queryAll();

    void insertMailServer(MailServer mailServer);

    void deleteMailServers(List<String> list);

    MailServer selectByOrgId(String orgId);

    void removeMigrationData();
}
