/*
 * Loads week-level server status rows for an ip within a time range and fills each row's crate
 * timestamp from createTime in epoch milliseconds. removeMigrationData delegates unchanged to the
 * week persistence.
 */
package com.drarano.dview8.database.service.coreserver.impl;

import com.drarano.dview8.common.model.monitor.ServerStatusWeek;
import com.drarano.dview8.database.repository.coreserver.ServerStatusWeekPersistence;
import com.drarano.dview8.database.service.coreserver.ServerStatusWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName ServerStatusWeekDBServiceImpl
 * @Description 系统运行周记录统计数据接口实现类
 */
@Service
public class ServerStatusWeekDBServiceImpl implements ServerStatusWeekDBService {
    @Autowired
    private ServerStatusWeekPersistence serverStatusWeekPersistence;

    @Override
    public List<ServerStatusWeek> queryServerStatusOneWeekById(String ip, Date start, Date end) {
        List<ServerStatusWeek> result = serverStatusWeekPersistence.queryServerStatusOneWeekById(ip, start, end);
        // Rows are changed in place; each needs a non-null createTime, and one 60000 ms after the
        // epoch sets 60000. Persistence must return a list, not null.
        result.stream().forEach(source -> {
            source.setCrateTimeStamp(source.getCreateTime().getTime());
        });
        return result;
    }

    @Override
    public void removeMigrationData() {
        serverStatusWeekPersistence.removeMigrationData();
    }
}
