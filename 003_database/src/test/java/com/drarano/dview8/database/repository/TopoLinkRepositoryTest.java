/*
 * Checks that removing topology links by an empty list of device IDs leaves an existing link in
 * place. The link repository is a plain object given the autowired data source before each test.
 * Each test's link uses a random junit- ID, and removeRows deletes it by linkId afterwards.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.topology.postgresdb.TopoLinkElementPostgresDB;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The links of the topology on DView8_TopoLink, removed with the devices at their ends. */
class TopoLinkRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final TopoLinkElementPostgresDB links = new TopoLinkElementPostgresDB();

    /**
     * Serves as the link ID and as the prefix of both end device IDs, so the test's rows cannot
     * match anyone else's.
     */
    final String id = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void linkTable() throws Exception {
        createTables("DView8_TopoLink");
    }

    @BeforeEach
    void connect() {
        links.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_TopoLink", "linkId", id);
    }

    @Test
    void noDeviceIdsRemoveNoLink() {
        TopoLinkElement link = new TopoLinkElement();
        link.setLinkId(id);
        link.setSource(id + "-a");
        link.setTarget(id + "-b");
        links.insert(link);
        // An empty list must match no rows, so the link inserted just above, with ends id-a and
        // id-b, has to survive.
        links.removeTopoLinkByDeviceIds(Collections.emptyList());
        assertNotNull(links.queryTopoLinkElementByLinkId(id));
    }
}
