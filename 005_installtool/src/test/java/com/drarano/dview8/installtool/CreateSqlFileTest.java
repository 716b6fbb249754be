package com.drarano.dview8.installtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * createSql + executeSql against the local PostgreSQL (127.0.0.1:5432, user postgres): they make
 * the database dview8 with one table per tableList.json entry and the seed rows of builtin/, and a
 * second run leaves the seed tables as they were. The database is not dropped first, so on a
 * machine where it already exists the first run finds it in place.
 */
class CreateSqlFileTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 5432;
    private static final String USER = "postgres";
    private static final String PASSWORD = "postgres";
    /**
     * The directory holding psql, which executeSql runs from there.
     */
    private static final String PSQL_BIN = "/usr/bin";

    @Test
    void installsTablesAndSeedRowsAndASecondRunChangesNothing(@TempDir Path dst) throws Exception {
        // install asserts a 0 result for each step, so a failing step stops the test here.
        install(dst);

        JSONObject tableList;
        // tableList.json on the test classpath names every table the install must create.
        try (InputStream in = getClass().getResourceAsStream("/tableList.json")) {
            tableList = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try (Connection con = connect(); Statement st = con.createStatement()) {
            List<String> tables = strings(st, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public'");
            for (String table : tableList.keySet()) {
                // The table name is the failure message, so a missing table is named in the
                // report.
                assertTrue(tables.contains(table), table);
            }
            // the table's primary-key field (tableList.json) replaces the seed file's "id"
            assertEquals(List.of("728be557-1711-4f0c-98f5-2e23a1848fa3|false"), strings(st, "SELECT (document->>'orgId') || '|'"
                    + " || (document ? 'id') FROM dview8_organization WHERE id = '728be557-1711-4f0c-98f5-2e23a1848fa3'"));
            // The administrator role: level 1 of the enterprise version.
            assertEquals(List.of("1|enterprise"), strings(st, "SELECT (document->>'level') || '|' || (document->>'versionType')"
                    + " FROM dview8_role WHERE id = '4c8396d1-439f-40a7-bf78-aabc1f207b4a'"));
            // the roles below the administrator's (what /users/page and /role/true list for it), each with every permission
            assertEquals(List.of("2|Organization Administrator", "3|Site Administrator", "4|Network Administrator"),
                    strings(st, "SELECT (r.document->>'level') || '|' || (r.document->>'name') FROM dview8_role r"
                    + " JOIN dview8_role a ON a.id = '4c8396d1-439f-40a7-bf78-aabc1f207b4a' AND a.document->'roleAuthority' = r.document->'roleAuthority'"
                    + " WHERE r.document->>'versionType' = 'enterprise' AND (r.document->>'level')::int > 1 ORDER BY 1"));
            assertTrue(strings(st, "SELECT document->>'name' FROM dview8_email").containsAll(List.of("New login password",
                    "OpenID Welcome to D-View 8", "Password Reset Notification", "Reset Password", "Retrieve Password",
                    "User Welcome to D-View 8", "Verify your email")));
            assertTrue(strings(st, "SELECT document->>'name' FROM dview8_timesetting").containsAll(
                    List.of("App_token", "Long_token", "Pc_token", "Short_token")));
            // the built-in monitor categories with their units, which /performance_data shows
            assertEquals(List.of("%|true"), strings(st, "SELECT (document->>'valueUnit') || '|' || (document->>'isBuiltIn')"
                    + " FROM dview8_monitorcategory WHERE document->>'monitorCategoryId' = 'CPU Utilization'"));
            // the device template a device of no known sysObjectID gets, with its type and category rows
            assertEquals(List.of("Other|Other|Other|[\"Response Time\"]"), strings(st, "SELECT (t.document->>'deviceTemId') || '|'"
                    + " || (y.document->>'name') || '|' || (c.document->>'deviceCategory') || '|' || (t.document->'monitorTemplateIds')::text"
                    + " FROM dview8_devicetemplate t JOIN dview8_devicetype y ON y.id = t.document->>'deviceTypeId'"
                    + " JOIN dview8_devicecategory c ON c.id = y.document->>'deviceCategoryId' WHERE t.id = 'Other'"));
            // the monitor template the ping job names by id, handed to the probe only with a monitor item
            assertEquals(List.of("Response Time|Response Time|true"), strings(st, "SELECT (document->>'monitorTemId') || '|'"
                    + " || (document->>'monitorCategoryId') || '|' || (document ? 'monitorItem') FROM dview8_monitortemplate WHERE id = 'Response Time'"));
            // the roll-ups' SQL calls uuid_generate_v4() of the uuid-ossp extension
            assertEquals(1, strings(st, "SELECT uuid_generate_v4()::text").size());
        }

        // A snapshot of the four seed tables, compared after a second install.
        List<String> before = seedRows();
        install(dst);
        // A rerun must neither duplicate nor change the seed rows.
        assertEquals(before, seedRows());
    }

    @Test
    void runsASqlFileWhosePathHasASpace(@TempDir Path dir) throws Exception {
        Path sql = Files.writeString(Files.createDirectory(dir.resolve("D-View 8")).resolve("schema.sql"), "SELECT 1;\n");
        // The path has to reach psql intact even though a space would split it into two arguments.
        assertEquals(0, CreateSqlFile.executeSql(sql.toString(), USER, PASSWORD, HOST, PORT, PSQL_BIN, false));
    }

    private static void install(Path dst) {
        // Writes schema.sql and builtin.sql into dst from the builtin folder.
        assertEquals(0, CreateSqlFile.createSqlFile("builtin", dst.toString()));
        // schema.sql runs without the dview8 flag because it makes that database. builtin.sql then
        // runs connected to dview8, where the tables are.
        assertEquals(0, CreateSqlFile.executeSql(dst.resolve("schema.sql").toString(), USER, PASSWORD, HOST, PORT, PSQL_BIN, false));
        assertEquals(0, CreateSqlFile.executeSql(dst.resolve("builtin.sql").toString(), USER, PASSWORD, HOST, PORT, PSQL_BIN, true));
    }

    private static List<String> seedRows() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // The one-letter prefix keeps each table's rows apart, and ORDER BY 1 fixes the order,
            // so two snapshots compare as equal lists.
            return strings(st, "SELECT 'o|' || id || document::text FROM dview8_organization UNION ALL"
                    + " SELECT 'r|' || id || document::text FROM dview8_role UNION ALL"
                    + " SELECT 'e|' || id || document::text FROM dview8_email UNION ALL"
                    + " SELECT 't|' || id || document::text FROM dview8_timesetting ORDER BY 1");
        }
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/dview8", USER, PASSWORD);
    }

    /**
     * Returns column 1 of every row as text. An SQL NULL becomes a null element.
     */
    private static List<String> strings(Statement st, String sql) throws Exception {
        List<String> result = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }
}
