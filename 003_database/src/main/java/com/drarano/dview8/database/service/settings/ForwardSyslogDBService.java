/*
 * Declares batch create and update, single update, id lookup, full listing, deletion by id or ids,
 * and a port-and-host search by example for ForwardSyslog records.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.ForwardSyslog;

import java.util.List;

/**
 * Storage operations for ForwardSyslog records.
 */
public interface ForwardSyslogDBService {

	void createForwardSyslogs(List<ForwardSyslog> t);

	void updateForwardSyslogs(List<ForwardSyslog> t);

	ForwardSyslog queryForwardSyslogById(String id);

	List<ForwardSyslog> queryAll();

	void deleteForwardSyslogById(String id);

	void updateForwardSyslog(ForwardSyslog forwardSyslog);

	List<ForwardSyslog> queryAllByPortAndHost(ForwardSyslog forwardSyslog);

	void deleteForwardSyslogs(List<String> ids);
}
