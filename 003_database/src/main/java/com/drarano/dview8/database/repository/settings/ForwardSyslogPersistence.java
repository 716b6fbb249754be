/*
 * Declares ForwardSyslog storage without the shared repository. It has bulk insert, single and
 * bulk updates, a lookup and a delete keyed by a String parameter named name, a bulk delete by
 * ids, a listing of all records, and a query that takes a ForwardSyslog object as its filter.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.ForwardSyslog;

import java.util.List;

/**
 * Storage of ForwardSyslog documents.
 */
public interface ForwardSyslogPersistence {

    void insertForwardSyslogs(List<ForwardSyslog> listForwardSyslog);

    ForwardSyslog selectForwardSyslogById(String name);

    void updateForwardSyslogs(List<ForwardSyslog> forwardSyslogs);

    void updateForwardSyslog(ForwardSyslog syslog);

    List<ForwardSyslog> queryAllByPortAndHost(ForwardSyslog forwardSyslog);

    void deleteForwardSyslogById(String name);

    List<ForwardSyslog> queryAll();

    void deleteForwardSyslogs(List<String> ids);
}
