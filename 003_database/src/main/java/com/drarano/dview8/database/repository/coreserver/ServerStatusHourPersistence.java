/*
 * Declares storage for hourly server status records: single inserts, range and previous-record
 * lookups, a per-server boolean check, deletions, and a generic dataMerge between two record
 * classes over date windows.
 */
package com.drarano.dview8.database.repository.coreserver;

import com.drarano.dview8.common.model.monitor.ServerStatusHour;

import java.util.Date;
import java.util.List;

public interface ServerStatusHourPersistence {

    void addServerStatusOneHour(ServerStatusHour serverStatusOneHour);

    List<ServerStatusHour> queryServerStatusOneHourById(String serverId, Date startDate, Date endDate);

    ServerStatusHour queryPrevServerStatusOneHour(String id, Date date);

    boolean judgealreadySaveInMinute(String serverId);

    void removeMigrationData();

    void removeByDate(Date d);

    <T, N> void dataMerge(Date start, Date end, Date mergeStart, Date mergeEnd, Class<T> from, Class<N> to);
}
