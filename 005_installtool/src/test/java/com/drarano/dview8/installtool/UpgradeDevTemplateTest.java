/*
 * Checks that upgradeTemplate brings dview8_vendortemplate in line with a folder of generated SQL.
 * The test seeds three rows directly, writes two template JSON files, turns them into SQL with
 * createSqlFile, runs the upgrade and reads back its four ids. Rows marked isBuiltIn true follow
 * the files, and the isBuiltIn false row stays. At the end the test deletes the rows that
 * survived.
 */
package com.drarano.dview8.installtool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * upgradeTemplate on the files that createSql writes, against the local PostgreSQL (127.0.0.1:5432,
 * user postgres, the dview8 database that CreateSqlFileTest installs): a built-in template row of
 * the files is changed, a new one added, a built-in one no longer shipped removed, a user's row kept.
 */
class UpgradeDevTemplateTest {

    private static final String USER = "postgres";
    private static final String PASSWORD = "postgres";

    @Test
    void upgradesTheTemplateRowsAndKeepsTheUsersOnes(@TempDir Path src, @TempDir Path dst) throws Exception {
        CreateSqlFile.createSqlFile("builtin", dst.toString());
        // Only schema.sql runs, so the table the inserts below write to exists even on a fresh
        // database.
        assertEquals(0, CreateSqlFile.executeSql(dst.resolve("schema.sql").toString(), USER, PASSWORD, "127.0.0.1", 5432, "/usr/bin", false));
        // Random ids keep these rows apart from seed rows and from rows left by earlier runs.
        String changed = UUID.randomUUID().toString();
        String added = UUID.randomUUID().toString();
        String removed = UUID.randomUUID().toString();
        String users = UUID.randomUUID().toString();
        try (Connection con = connect()) {
            insert(con, changed, "{\"vendorTemId\":\"" + changed + "\",\"vendorName\":\"old\",\"isBuiltIn\":true}");
            insert(con, removed, "{\"vendorTemId\":\"" + removed + "\",\"vendorName\":\"gone\",\"isBuiltIn\":true}");
            insert(con, users, "{\"vendorTemId\":\"" + users + "\",\"vendorName\":\"mine\",\"isBuiltIn\":false}");
        }
        // The rows later land in dview8_vendortemplate, and each file is named after its id; the
        // expected rows show the file's "id" reappearing as vendorTemId.
        Path table = Files.createDirectory(src.resolve("DView8_VendorTemplate"));
        // The apostrophe in D'new has to come through the generated SQL and the psql run
        // unchanged.
        Files.writeString(table.resolve(changed + ".json"), "{\"id\":\"" + changed + "\",\"vendorName\":\"D'new\",\"isBuiltIn\":true}");
        Files.writeString(table.resolve(added + ".json"), "{\"id\":\"" + added + "\",\"vendorName\":\"added\",\"isBuiltIn\":true}");
        Path sql = Files.createDirectory(dst.resolve("upgrade"));
        assertEquals(0, CreateSqlFile.createSqlFile(src.toString(), sql.toString()));

        assertEquals(0, UpgradeDevTemplate.upgradeTemplate(sql.toString(), USER, PASSWORD, "127.0.0.1", 5432, "/usr/bin"));

        // COLLATE "C" sorts by byte value, so "D'new" (D is 0x44) comes before "added" (a is 0x61)
        // and then "mine", the order of the expected list.
        try (Connection con = connect(); PreparedStatement st = con.prepareStatement("SELECT id || '|' || (document->>'vendorTemId')"
                + " || '|' || (document->>'vendorName') FROM dview8_vendortemplate WHERE id IN (?, ?, ?, ?) ORDER BY document->>'vendorName' COLLATE \"C\"")) {
            for (int i = 0; i < 4; i++) {
                st.setString(i + 1, List.of(changed, added, removed, users).get(i));
            }
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getString(1));
                }
            }
            // The removed id has no file and is missing here, while the isBuiltIn false row keeps
            // its old name.
            assertEquals(List.of(changed + "|" + changed + "|D'new", added + "|" + added + "|added", users + "|" + users + "|mine"), rows);
            try (PreparedStatement delete = con.prepareStatement("DELETE FROM dview8_vendortemplate WHERE id IN (?, ?, ?)")) {
                delete.setString(1, changed);
                delete.setString(2, added);
                delete.setString(3, users);
                delete.executeUpdate();
            }
        }
    }

    private static void insert(Connection con, String id, String document) throws Exception {
        try (PreparedStatement st = con.prepareStatement("INSERT INTO dview8_vendortemplate VALUES (?, ?)")) {
            st.setString(1, id);
            st.setString(2, document);
            st.executeUpdate();
        }
    }

    private static Connection connect() throws Exception {
        // stringtype=unspecified makes the driver send setString values untyped, so the server can
        // take the JSON text as the document column's type.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8?stringtype=unspecified", USER, PASSWORD);
    }
}
