/*
 * Checks the coreserver page query against the DView8_CoreServer table: four servers are inserted,
 * and the query is given their ids and asked for a page with two servers already shown. The table
 * is created once before all tests. The repository is built with new, so before each test it is
 * handed the injected connection pool. Every row carries this instance's random location, so the
 * after-each delete removes only this test's servers.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.coreserver.postgresdb.CoreServerPostgresDB;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The coreserver part of the service page (DeviceExtServiceImpl.queryServiceByPage) on DView8_CoreServer. */
class CoreServerRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final CoreServerPostgresDB coreServers = new CoreServerPostgresDB();

    /**
     * A random value for each test instance, used both to tag the inserted rows and to delete them
     * afterwards.
     */
    final String location = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void coreServerTable() throws Exception {
        createTables("DView8_CoreServer");
    }

    @BeforeEach
    void connect() {
        // This must run before each test: the repository is not a Spring bean, so it has no
        // connection until it is given the pool.
        coreServers.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_CoreServer", "location", location);
    }

    @Test
    void pageAfterTheProbesSkipsIsEsServers() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            CoreServer server = new CoreServer();
            server.setServerId(UUID.randomUUID().toString());
            server.setLocation(location);
            coreServers.insert(server);
            ids.add(server.getServerId());
        }
        // The dto holds only the four new ids, so no other rows can match. Page 1 of size 4 with 2
        // already shown leaves 4 - 2 = 2 rows, which is what the assertion expects.
        ServiceInfoDto dto = new ServiceInfoDto();
        dto.setIds(ids);
        // the caller asks for page 1 of 4 rows with the first 2 servers already shown
        assertEquals(2, coreServers.selectCoreServerByConditions(dto, 1, 4, 2).size());
    }
}
