/*
 * Declares a ServerStatusDay lookup keyed by an ip string and bounded by start and end dates, plus
 * removal of migration data.
 */
package com.drarano.dview8.database.service.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ServerStatusDay records.
 */
public interface ServerStatusDayDBService {

    List<ServerStatusDay> queryServerStatusOneDayById(String ip, Date start, Date end);

    void removeMigrationData();
}
