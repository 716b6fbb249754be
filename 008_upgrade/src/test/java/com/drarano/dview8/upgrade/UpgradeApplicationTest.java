package com.drarano.dview8.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs the tool as its users do, in its own JVM (it ends with System.exit), on an older version's
 * probe_data.db.
 */
class UpgradeApplicationTest {

    /**
     * JUnit gives each test its own empty directory, so mode 0's rewrite in one test doesn't
     * change the data the other test reads.
     */
    @TempDir
    Path installPath;

    @BeforeEach
    void olderProbeData() throws Exception {
        // The sqlite JDBC URL creates the database file when it does not exist yet.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + installPath.resolve("probe_data.db"))) {
            try (Statement s = c.createStatement()) {
                s.execute("create table CommonFile (ProfileIdentify text, FileContent text)");
            }
            // One prepared insert is reused for both rows, with new parameters set before each
            // execute.
            PreparedStatement insert = c.prepareStatement("insert into CommonFile values (?, ?)");
            insert.setString(1, "communication id");
            insert.setString(2, "4f3e");
            insert.execute();
            insert.setString(1, "probesvr.xml");
            insert.setString(2, "<PROBESVR><FILESERVERIP>10.9.8.7</FILESERVERIP>"
                    + "<CORESERVERURL>https://10.1.2.3:17500/core</CORESERVERURL></PROBESVR>");
            insert.execute();
        }
        Files.createDirectories(installPath.resolve("probe"));
        Files.write(installPath.resolve("probe/application.yml"), ("server:\n  port: 8080\nprobe:\n  id: old\n"
                + "sysInfo:\n  version: 1\ncoreserver:\n  ip: 127.0.0.1\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @SuppressWarnings("unchecked")
    void modeZeroWritesTheOlderProbesSettingsIntoTheYml() throws Exception {
        // Arguments are the mode, the install path and the version expected in probe.version.
        run("0", installPath.toString(), "8.0.1");

        Map<String, Object> yml = new Yaml().load(Files.newBufferedReader(installPath.resolve("probe/application.yml")));
        Map<String, Object> probe = (Map<String, Object>) yml.get("probe");
        Map<String, Object> core = (Map<String, Object>) yml.get("coreserver");
        assertEquals(17600, ((Map<String, Object>) yml.get("server")).get("port"));
        assertEquals("000000-4f3e-000000", probe.get("id"));
        assertEquals("10.9.8.7", probe.get("ip"));
        assertEquals(installPath.toString(), probe.get("path"));
        assertEquals("8.0.1", probe.get("version"));
        assertEquals("10.1.2.3", core.get("ip"));
        assertEquals(17500, core.get("port"));
    }

    @Test
    void modeTwoPrintsProbeIdCoreIpAndPort() throws Exception {
        assertTrue(run("2", installPath.toString()).contains("/000000-4f3e-000000/10.1.2.3/17500"));
    }

    private static String run(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Four fixed arguments come first (java, -cp, the classpath and the main class), so the
        // tool's own arguments are copied in from index 4.
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        // The child gets this JVM's classpath, so it runs the same compiled classes and drivers as
        // the test.
        command[2] = System.getProperty("java.class.path");
        command[3] = UpgradeApplication.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Error output is merged into standard output, so one stream holds everything the tool
        // prints.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waiting, so the child can't block on a full pipe; readAllBytes
        // returns once the child closes its output.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return out;
    }
}
