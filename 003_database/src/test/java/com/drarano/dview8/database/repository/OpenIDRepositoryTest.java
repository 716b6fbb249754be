/*
 * Inserts one OpenID provider through OpenIDPostgresDB on the Spring data source and reads it back
 * by URL. The id is a fresh UUID marker that removeRows deletes by.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.user.postgresdb.OpenIDPostgresDB;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The OpenID providers on DView8_OpenID, looked up by their URL when users are migrated. */
class OpenIDRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final OpenIDPostgresDB openIDs = new OpenIDPostgresDB();

    final String id = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void openIDTable() throws Exception {
        createTables("DView8_OpenID");
    }

    @BeforeEach
    void connect() {
        openIDs.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_OpenID", "id", id);
    }

    @Test
    void aProviderIsFoundByItsUrl() {
        OpenID openID = new OpenID();
        openID.setId(id);
        openID.setProvider("provider");
        // The URL ends in the marker id, so the lookup can only match this test's row.
        openID.setUrl("https://openid.example.com/" + id);
        openIDs.insert(openID);
        // Only that a row is found is checked; its fields are not compared.
        assertNotNull(openIDs.selectByUrl("https://openid.example.com/" + id));
    }
}
