/*
 * Loads month-level server status rows for an ip within a time range and fills each row's crate
 * timestamp from createTime in epoch milliseconds. removeMigrationData delegates unchanged to the
 * month persistence.
 */
package com.drarano.dview8.database.service.coreserver.impl;

import com.drarano.dview8.common.model.monitor.ServerStatusMonth;
import com.drarano.dview8.database.repository.coreserver.ServerStatusMonthPersistence;
import com.drarano.dview8.database.service.coreserver.ServerStatusMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName ServerStatusMonthDBServiceImpl
 * @Description 系统运行月记录统计数据接口实现类
 */
@Service
public class ServerStatusMonthDBServiceImpl implements ServerStatusMonthDBService {
    @Autowired
    private ServerStatusMonthPersistence serverStatusMonthPersistence;

    @Override
    public List<ServerStatusMonth> queryServerStatusOneMonthById(String ip, Date start, Date end) {
        List<ServerStatusMonth> result = serverStatusMonthPersistence.queryServerStatusOneMonthById(ip, start, end);
        // Rows are changed in place and each needs a non-null createTime; a createTime 2500 ms
        // after the epoch gives 2500. Persistence must return a list, not null, for the stream to
        // run.
        result.stream().forEach(source -> {
            source.setCrateTimeStamp(source.getCreateTime().getTime());
        });
        return result;
    }

    @Override
    public void removeMigrationData() {
        serverStatusMonthPersistence.removeMigrationData();
    }
}
