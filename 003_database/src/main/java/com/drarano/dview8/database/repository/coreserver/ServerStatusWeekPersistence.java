/*
 * Declares storage for weekly server status records: a range lookup for one server, deletion by
 * date or through removeMigrationData, and batch insert.
 */
package com.drarano.dview8.database.repository.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusWeek;

import java.util.Date;
import java.util.List;

public interface ServerStatusWeekPersistence {

    List<ServerStatusWeek> queryServerStatusOneWeekById(String serverId, Date startDate, Date endDate);

    void removeMigrationData();

    void removeByDate(Date d);

    List<ServerStatusWeek> batchInsert(List<ServerStatusWeek> coreservers);

}
