/*
 * Declares a ServerStatusQuarter lookup keyed by an ip string and bounded by start and end dates,
 * plus removal of migration data.
 */
package com.drarano.dview8.database.service.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ServerStatusQuarter records.
 */
public interface ServerStatusQuarterDBService {

    List<ServerStatusQuarter> queryServerStatusOneQuarterById(String ip, Date start, Date end);

    void removeMigrationData();
}
