package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.MailServerV;

import java.util.List;

/**
 * Storage of MailServerV documents (the older mail server settings, kept for the deprecated
 * mail server calls).
 */
public interface MailServerVPersistence {

    MailServerV selectMailServerById(String id);

    /**
     * Shares its method names with MailServerPersistence but works on MailServerV.
     */
    MailServerV selectByOrgId(String orgId);

    List<MailServerV> queryAll();

    void insertMailServer(MailServerV mailServer);

    void updateMailServer(MailServerV mailServer);

    void deleteMailServerById(String id);

    void deleteMailServers(List<String> ids);
}
