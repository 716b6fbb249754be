/*
 * Loads day-level server status rows for an ip within a time range and fills each row's crate
 * timestamp from its createTime in epoch milliseconds, so callers get a numeric time next to the
 * Date. removeMigrationData passes straight to persistence.
 */
package com.drarano.dview8.database.service.coreserver.impl;

import com.drarano.dview8.common.model.monitor.ServerStatusDay;
import com.drarano.dview8.database.repository.coreserver.ServerStatusDayPersistence;
import com.drarano.dview8.database.service.coreserver.ServerStatusDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName ServerStatusDayDBServiceImpl
 * @Description 系统运行日记录统计数据接口实现类
 */
@Service
public class ServerStatusDayDBServiceImpl implements ServerStatusDayDBService {
    @Autowired
    private ServerStatusDayPersistence serverStatusDayPersistence;

    @Override
    public List<ServerStatusDay> queryServerStatusOneDayById(String ip, Date start, Date end) {
        List<ServerStatusDay> result = serverStatusDayPersistence.queryServerStatusOneDayById(ip, start, end);
        // Each returned row must have a createTime; a createTime one second after the epoch gives
        // 1000. The rows are changed in place, and persistence must not return null.
        result.stream().forEach(source -> {
            source.setCrateTimeStamp(source.getCreateTime().getTime());
        });
        return result;
    }

    @Override
    public void removeMigrationData() {
        serverStatusDayPersistence.removeMigrationData();
    }
}
