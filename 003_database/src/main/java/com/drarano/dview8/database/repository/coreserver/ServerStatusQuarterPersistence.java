/*
 * Declares storage for quarterly server status records: a date-range lookup for one server,
 * deletion by date or through removeMigrationData, and batch insert.
 */
package com.drarano.dview8.database.repository.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;

import java.util.Date;
import java.util.List;

public interface ServerStatusQuarterPersistence {
    List<ServerStatusQuarter> queryServerStatusOneQuarterById(String serverId, Date startDate, Date endDate);

    void removeMigrationData();

    void removeByDate(Date d);

    List<ServerStatusQuarter> batchInsert(List<ServerStatusQuarter> coreservers);

}
