/*
 * Declares storage for daily server status records: a date-range read for one server, deletion by
 * date or through removeMigrationData, and batch insert.
 */
package com.drarano.dview8.database.repository.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusDay;

import java.util.Date;
import java.util.List;

public interface ServerStatusDayPersistence {

    List<ServerStatusDay> queryServerStatusOneDayById(String serverId, Date startDate, Date endDate);

    void removeMigrationData();

    void removeByDate(Date d);

    /**
     * 批量插入
     * @param coreservers
     */
    List<ServerStatusDay> batchInsert(List<ServerStatusDay> coreservers);
}
