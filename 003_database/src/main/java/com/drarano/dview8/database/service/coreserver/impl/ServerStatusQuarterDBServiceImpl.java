/*
 * Loads quarter-level server status rows for an ip within a time range, the top of the
 * hour-day-week-month roll-up chain. Before returning, it copies each row's createTime in epoch
 * milliseconds into its crate timestamp. removeMigrationData delegates to persistence.
 */
package com.drarano.dview8.database.service.coreserver.impl;

import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;
import com.drarano.dview8.database.repository.coreserver.ServerStatusQuarterPersistence;
import com.drarano.dview8.database.service.coreserver.ServerStatusQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName ServerStatusQuarterDBServiceImpl
 * @Description 系统运行季度记录统计数据接口实现类
 */
@Service
public class ServerStatusQuarterDBServiceImpl implements ServerStatusQuarterDBService {
    @Autowired
    private ServerStatusQuarterPersistence serverStatusQuarterPersistence;

    @Override
    public List<ServerStatusQuarter> queryServerStatusOneQuarterById(String ip, Date start, Date end) {
        List<ServerStatusQuarter> result = serverStatusQuarterPersistence.queryServerStatusOneQuarterById(ip, start, end);
        // Each row is changed in place and needs a non-null createTime; a createTime 3000 ms after
        // the epoch sets 3000. Persistence must not return null.
        result.stream().forEach(source -> {
            source.setCrateTimeStamp(source.getCreateTime().getTime());
        });
        return result;
    }

    @Override
    public void removeMigrationData() {
        serverStatusQuarterPersistence.removeMigrationData();
    }
}
