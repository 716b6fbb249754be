/*
 * Runs the migration from the older version against an in-memory mongo-java-server started once
 * per class. Spring wires the real migrate, mail server and statistics services, which write into
 * the local PostgreSQL. Setup makes sure the dview8 database and its two JSONB tables exist. Each
 * test seeds the Mongo database and runs a migration, a connection check or paged reads, then
 * checks what was written or read. After each test, the Mongo database is dropped and the test's
 * PostgreSQL rows are deleted.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParams;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.repository.migration.mongodb.Dv7DataMoveMongoDB;
import com.drarano.dview8.database.repository.migration.postgresdb.Dv7DataMovePostgresDB;
import com.drarano.dview8.database.repository.migration.postgresdb.MigrationStatisticsPostgresDB;
import com.drarano.dview8.database.repository.settings.postgresdb.MailServerPostgresDB;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.settings.impl.MailServerDBServiceImpl;
import com.drarano.dview8.database.service.migration.impl.MigrationStatisticsDBServiceImpl;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The migration from the older version through the program's own classes: an older-version database in an
 * in-process mongo-java-server, read by the repository that the migrate services get, and the mail server
 * migration writing into the local PostgreSQL (127.0.0.1:5432) with its statistics row.
 */
@SpringJUnitConfig({HikariCPDataSource.class, Dv7DataMoveMongoDB.class, Dv7DataMovePostgresDB.class,
        MailServerMigrateServiceImpl.class, MailServerDBServiceImpl.class, MailServerPostgresDB.class,
        MigrationStatisticsServiceImpl.class, MigrationStatisticsDBServiceImpl.class,
        MigrationStatisticsPostgresDB.class, SystemInfoConfig.class})
@TestPropertySource(properties = {"db.postgresql.server.hostPort=5432", "db.postgresql.server.username=postgres",
        "db.postgresql.server.password=postgres", "sysInfo.frontEndPort=17300", "sysInfo.ip=127.0.0.1",
        "sysInfo.port=17300", "sysInfo.id=127.0.0.1", "sysInfo.name=WebApi"})
class MigrationFromOlderVersionTest {

    // One database name, used both when seeding through the client and inside the uri the services
    // read from, so they see the same documents.
    private static final String DB = "dview7";
    // Static, so it is fixed for the whole class. Cleanup deletes mail servers by this org id,
    // which keeps other orgs' rows untouched.
    private static final String ORG_ID = "test-migration-" + UUID.randomUUID();

    // Static because the static @BeforeAll and @AfterAll methods create and stop them.
    private static MongoServer server;
    private static MongoClient client;
    private static MongoURIParamsV2 uri;

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MailServerMigrateServiceImpl mailServerMigrateService;
    @Autowired
    private MailServerDBService mailServerDBService;
    @Autowired
    private MigrationStatisticsServiceImpl migrationStatisticsService;

    @BeforeAll
    static void startOlderVersionDatabase() throws SQLException {
        server = new MongoServer(new MemoryBackend());
        // The returned address gives the server's port; both the seeding client and the uri are
        // built from it, so they reach the same server.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        uri = new MongoURIParamsV2("127.0.0.1", address.getPort(), null, null, "None", null, DB);
        // Connects to the postgres maintenance database, because dview8 may not exist yet and a
        // JDBC connection to a missing database fails.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            // PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so the catalog is checked first to
            // avoid an error when the database is already there.
            ResultSet rs = st.executeQuery("SELECT 1 FROM pg_database WHERE datname = 'dview8'");
            if (!rs.next()) {
                st.execute("CREATE DATABASE dview8");
            }
        }
        for (String table : new String[] {"DView8_MailServer", "DView8_MigrationStatistics"}) {
            // IF NOT EXISTS keeps this harmless on repeated runs. The shape, a VARCHAR id plus a
            // JSONB document, matches the document ->> queries used in cleanup.
            execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
        }
    }

    @AfterAll
    static void stopOlderVersionDatabase() {
        client.close();
        server.shutdown();
    }

    @AfterEach
    void removeRows() throws SQLException {
        // Dropping the whole database gives the next test empty collections, including
        // Snr_Ping_Real and Tsk_Script from the paging test.
        client.getDatabase(DB).drop();
        execute("DELETE FROM DView8_MailServer WHERE document ->> 'orgId' = '" + ORG_ID + "'");
        // Matches only on tableName, so any Email_SMTPServer statistics row is removed, not just
        // the one from this test.
        execute("DELETE FROM DView8_MigrationStatistics WHERE document ->> 'tableName' = 'Email_SMTPServer'");
    }

    private static void execute(String sql) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }

    @Test
    void mailServerOfTheOlderVersionIsMigratedWithItsStatistics() throws SQLException {
        // Also runs before the migration, so a row left behind by an earlier, interrupted run
        // cannot change the statistics this test asserts.
        execute("DELETE FROM DView8_MigrationStatistics WHERE document ->> 'tableName' = 'Email_SMTPServer'");
        client.getDatabase(DB).getCollection("Email_SMTPServer").insertOne(new Document("_id", "5f0a00000000000000000c01")
                .append("FromEmailAddress", "nms7@example.com").append("SMTPServerHost", "127.0.0.1")
                .append("SMTPServerPort", 2525).append("SSL", false).append("EncodingType", "UTF-8"));
        MigrateBaseInfo baseInfo = new MigrateBaseInfo(ORG_ID, "org", "enterprise", null, 1);

        // After the migration returns true, its effect is read back through the DB services, not
        // from the Mongo side.
        assertTrue(mailServerMigrateService.migrateMailServer(uri, baseInfo));

        MailServer mailServer = mailServerDBService.queryByOrgId(ORG_ID);
        assertNotNull(mailServer);
        // SMTPServerHost, SMTPServerPort and FromEmailAddress of the older document must land in
        // serverName, port and fromEmail.
        assertEquals("127.0.0.1", mailServer.getServerName());
        assertEquals(2525, mailServer.getPort());
        assertEquals("nms7@example.com", mailServer.getFromEmail());
        MigrationStatistics statistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Email_SMTPServer");
        assertEquals(MigrationStatusEnum.SUCCESS.getValue(), statistics.getStatus());
        // One document in the source and one migrated, so both counts are 1 and the status is
        // SUCCESS.
        assertEquals(1, statistics.getSourceCount());
        assertEquals(1, statistics.getMigrationCount());
    }

    @Test
    void connectionCheckPassesOnlyWithCredentialsTheServerTakes() {
        // No username is given, so the server needs no authentication and the check passes.
        assertTrue(dv7DataMovePersistence.check(new MongoURIParams("127.0.0.1", uri.getPort(), DB, null, null, null, null, new HashMap<>())));
        // the stand-in has no users, as a MongoDB without authentication: any login is refused
        assertFalse(dv7DataMovePersistence.check(new MongoURIParams("127.0.0.1", uri.getPort(), DB, "dv7", "wrong", "admin",
                "SCRAM-SHA-1", new HashMap<>())));
    }

    @Test
    void pagesReadEveryDocumentOnce() {
        // Seeds two collections: three ping documents, and three scripts of which only script1 has
        // Hidden true.
        MongoDatabase db = client.getDatabase(DB);
        for (int i = 0; i < 3; i++) {
            // ObjectIds created one after another in this process carry increasing timestamps and
            // counters, so the documents' ids ascend in insertion order: ResponseTime 0, 1, 2.
            db.getCollection("Snr_Ping_Real").insertOne(new Document("_id", new ObjectId()).append("ResponseTime", i));
            db.getCollection("Tsk_Script").insertOne(new Document("_id", "script" + i).append("Hidden", i == 1));
        }

        // Page 1 of size 2 starts from "1", the same value the migrate services pass for a first
        // page.
        List<Document> first = dv7DataMovePersistence.selectFastByPage(uri, "Snr_Ping_Real", 1, 2, "1");
        // Page 2 resumes after the _id of the last document on page 1, so it must hold only the
        // third document, and nothing is read twice or skipped.
        List<Document> second = dv7DataMovePersistence.selectFastByPage(uri, "Snr_Ping_Real", 2, 2,
                first.get(1).get("_id").toString());
        assertEquals(List.of(0, 1, 2), List.of(first.get(0), first.get(1), second.get(0)).stream()
                .map(d -> d.getInteger("ResponseTime")).collect(Collectors.toList()));
        assertEquals(1, second.size());

        HashMap<String, Object> visible = new HashMap<>();
        // The filter key is "hidden" while the documents store "Hidden". The count of 2 expects
        // the filter to leave out only script1.
        visible.put("hidden", false);
        assertEquals(2, dv7DataMovePersistence.count(uri, "Tsk_Script", visible));
        // Pins selectByPage's page arithmetic for this filter: page 1 of size 2 must give just
        // script2. A change to how pages are numbered or skipped breaks this line.
        assertEquals(List.of("script2"), dv7DataMovePersistence.selectByPage(uri, "Tsk_Script", 1, 2, visible).stream()
                .map(d -> d.getString("_id")).collect(Collectors.toList()));
    }
}
