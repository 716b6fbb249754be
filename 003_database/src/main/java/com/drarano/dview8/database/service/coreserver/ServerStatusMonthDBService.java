/*
 * Declares a ServerStatusMonth lookup keyed by an ip string and bounded by start and end dates,
 * plus removal of migration data.
 */
package com.drarano.dview8.database.service.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ServerStatusMonth records.
 */
public interface ServerStatusMonthDBService {

    List<ServerStatusMonth> queryServerStatusOneMonthById(String ip, Date start, Date end);

    void removeMigrationData();
}
