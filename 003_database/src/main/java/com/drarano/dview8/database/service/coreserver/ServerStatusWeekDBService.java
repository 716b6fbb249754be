/*
 * Declares a ServerStatusWeek lookup keyed by an ip string and bounded by start and end dates,
 * plus removal of migration data.
 */
package com.drarano.dview8.database.service.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ServerStatusWeek records.
 */
public interface ServerStatusWeekDBService {

    List<ServerStatusWeek> queryServerStatusOneWeekById(String ip, Date start, Date end);

    void removeMigrationData();
}
