/*
 * Declares the storage operations for core server records: lookups, inserts, partial and full
 * updates, filtered paging with matching counts, and a timestamp refresh. CoreServerPostgresDB
 * implements it on PostgreSQL.
 */
package com.drarano.dview8.database.repository.coreserver;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.server.CoreServer;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CoreServerPersistence {

    List<CoreServer> queryAllCoreServer(String... columnNames);

    CoreServer queryCoreServerById(String serverId);

    void saveCoreServer(CoreServer coreServer);

    void modifyBasicInfo(CoreServer coreServer);

    List<CoreServer> queryCoreServerWithPage(CoreServer coreServer, Integer page, Integer rows,
                                             Map<String, String> sort);

    /**
     * Takes the same filter object as queryCoreServerWithPage, so the count can serve as the total
     * for that paged listing.
     */
    long countCoreServerWithPage(CoreServer coreServer);

    Long countCoreServerByConditions(ServiceInfoDto dto);

    List<CoreServer> selectCoreServerByConditions(ServiceInfoDto dto, Integer page, Integer rows, Integer isEs);

    List<CoreServer> selectAllByIds(List<String> serverIds);

    void modifyCoreServer(CoreServer coreServer);

    // 更新更新日期
    void refreshCoreServer(String serverId, Date sqlDateTime);
}
