/*
 * Declares storage for monthly server status records: a range lookup for one server, deletion by
 * date or through removeMigrationData, and batch insert.
 */
package com.drarano.dview8.database.repository.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusMonth;

import java.util.Date;
import java.util.List;

public interface ServerStatusMonthPersistence {

    List<ServerStatusMonth> queryServerStatusOneMonthById(String serverId, Date startDate, Date endDate);

    void removeMigrationData();

    void removeByDate(Date d);

    List<ServerStatusMonth> batchInsert(List<ServerStatusMonth> coreservers);

}
