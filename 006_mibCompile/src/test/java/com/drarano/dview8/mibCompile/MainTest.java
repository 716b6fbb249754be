/*
 * Runs Main on MIB files and checks the JSON it prints. The test writes MIB texts into a temporary
 * folder next to copies of the SNMPv2 base modules, passes their paths joined by # as one
 * argument, and parses the last line of standard output. Two MIBs that import each other must both
 * compile, while a third, broken one is reported under filedmMibs, loadFliedCount and
 * faiedMessage. One case runs Main in a separate JVM.
 */
package com.drarano.dview8.mibCompile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class MainTest {

    /**
     * TEST-A-MIB takes TestName from TEST-B-MIB while TEST-B-MIB takes testA from TEST-A-MIB, so
     * neither can load first; enterprises is 1.3.6.1.4.1, giving the module root
     * 1.3.6.1.4.1.99999.
     */
    private static final String A_MIB = "TEST-A-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS MODULE-IDENTITY, OBJECT-TYPE, enterprises FROM SNMPv2-SMI\n"
            + "        TestName FROM TEST-B-MIB;\n"
            + "testA MODULE-IDENTITY LAST-UPDATED \"202601010000Z\" ORGANIZATION \"t\" CONTACT-INFO \"t\"\n"
            + "    DESCRIPTION \"test\" ::= { enterprises 99999 }\n"
            + "testState OBJECT-TYPE SYNTAX INTEGER { up(1), down(2) } MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"state\" ::= { testA 1 }\n"
            + "testName OBJECT-TYPE SYNTAX TestName MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"name\" ::= { testA 2 }\n"
            + "END\n";

    /**
     * TestName wraps OCTET STRING (SIZE (0..32)), which A's testName uses, and testB hangs at {
     * testA 9 }, so its root is 1.3.6.1.4.1.99999.9.
     */
    private static final String B_MIB = "TEST-B-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS MODULE-IDENTITY FROM SNMPv2-SMI\n"
            + "        TEXTUAL-CONVENTION FROM SNMPv2-TC\n"
            + "        testA FROM TEST-A-MIB;\n"
            + "testB MODULE-IDENTITY LAST-UPDATED \"202601010000Z\" ORGANIZATION \"t\" CONTACT-INFO \"t\"\n"
            + "    DESCRIPTION \"test\" ::= { testA 9 }\n"
            + "TestName ::= TEXTUAL-CONVENTION STATUS current DESCRIPTION \"name\"\n"
            + "    SYNTAX OCTET STRING (SIZE (0..32))\n"
            + "END\n";

    @Test
    void compilesMibsThatImportEachOtherAndReportsABrokenOne(@TempDir Path dir) throws Exception {
        // The base modules come from the webapi module by a relative path resolved against the
        // working directory, so the test must run from a folder beside 010_webapi.
        for (String base : new String[] {"SNMPv2-SMI.mib", "SNMPv2-TC.mib", "SNMPv2-CONF.mib"}) {
            Files.copy(Paths.get("../010_webapi/src/main/resources/mibs", base), dir.resolve(base));
        }
        Path a = Files.write(dir.resolve("TEST-A-MIB.txt"), A_MIB.getBytes());
        Path b = Files.write(dir.resolve("TEST-B-MIB.txt"), B_MIB.getBytes());
        // The module has no closing brace and no END, so it cannot parse.
        Path broken = Files.write(dir.resolve("BROKEN-MIB.txt"),
                "BROKEN-MIB DEFINITIONS ::= BEGIN\nbroken OBJECT IDENTIFIER ::= { enterprises\n".getBytes());

        JSONObject out = run(a + "#" + b + "#" + broken);

        // Only the broken file fails; the two good files compile in the same run despite it.
        assertEquals(List.of(broken.toString()), out.getJSONArray("filedmMibs").toJavaList(String.class));
        assertEquals(1, out.getIntValue("loadFliedCount"));
        // The message contains the file name followed by a colon.
        assertTrue(out.getJSONObject("faiedMessage").getString(broken.toString()).contains("BROKEN-MIB.txt:"));

        JSONObject infoA = out.getJSONObject("successMibMap").getJSONArray(a.toString()).getJSONObject(0);
        assertEquals("TEST-A-MIB", infoA.getJSONObject("mibModule").getString("moduleName"));
        assertEquals("1.3.6.1.4.1.99999", infoA.getJSONObject("mibModule").getString("rootOid"));
        JSONObject state = node(infoA, "testState");
        assertEquals("1.3.6.1.4.1.99999.1", state.getString("oid"));
        assertEquals("testA", state.getString("parentName"));
        assertEquals("read-only", state.getString("access"));
        assertEquals(Map.of("up", 1, "down", 2), state.getJSONObject("valueList").toJavaObject(Map.class));
        assertTrue(state.getBooleanValue("isScalar"));
        JSONObject name = node(infoA, "testName");
        assertEquals("TestName", name.getString("composedSyntax"));
        // Octets and (0..32) come through the imported textual convention, not from testName's own
        // SYNTAX line.
        assertEquals("Octets", name.getString("numericalSyntax"));
        assertEquals("(0..32)", name.getString("sizeList"));

        JSONObject infoB = out.getJSONObject("successMibMap").getJSONArray(b.toString()).getJSONObject(0);
        assertEquals("1.3.6.1.4.1.99999.9", infoB.getJSONObject("mibModule").getString("rootOid"));
    }

    /** The webapi keeps an uploaded MIB as "<file name>%<uuid>" and compiles it with a run of the jar. */
    @Test
    void compilesUploadedFilesNamedWithAPercent(@TempDir Path dir) throws Exception {
        for (String base : new String[] {"SNMPv2-SMI.mib", "SNMPv2-TC.mib", "SNMPv2-CONF.mib"}) {
            Files.copy(Paths.get("../010_webapi/src/main/resources/mibs", base), dir.resolve(base));
        }
        // The names end in %<uuid>, so the text after the last dot is not a MIB extension.
        Path a = Files.write(dir.resolve("TEST-A-MIB.mib%" + UUID.randomUUID()), A_MIB.getBytes());
        Path b = Files.write(dir.resolve("TEST-B-MIB.mib%" + UUID.randomUUID()), B_MIB.getBytes());

        // a process of its own, as the webapi runs it (Main keeps its loader across runs)
        Process compile = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Main.class.getName(), a + "#" + b).redirectErrorStream(true).start();
        // Output is read to end of stream before waitFor, so the child cannot stall on a full
        // pipe; stderr is merged, and the JSON is again the last line.
        String[] lines = new String(compile.getInputStream().readAllBytes()).trim().split("\n");
        assertEquals(0, compile.waitFor());
        JSONObject out = JSON.parseObject(lines[lines.length - 1]);

        assertEquals(0, out.getIntValue("loadFliedCount"));
        assertEquals("TEST-A-MIB", out.getJSONObject("successMibMap").getJSONArray(a.toString()).getJSONObject(0)
                .getJSONObject("mibModule").getString("moduleName"));
    }

    @Test
    void printsAnEmptyObjectWithoutArguments() throws Exception {
        // With no argument Main still prints one line, an empty JSON object.
        assertTrue(run(null).isEmpty());
    }

    /**
     * orElseThrow fails the test when no node has that name.
     */
    private static JSONObject node(JSONObject info, String name) {
        return info.getJSONArray("mibNode").stream().map(o -> (JSONObject) o)
                .filter(n -> name.equals(n.getString("name"))).findFirst().orElseThrow();
    }

    /**
     * Main runs inside the test JVM with System.out swapped for a buffer; the finally restores the
     * real stream even when Main throws.
     */
    private static JSONObject run(String arg) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            Main.main(arg == null ? new String[0] : new String[] {arg});
        } finally {
            System.setOut(out);
        }
        // the JSON line is the last one; the parser's debug logging may come before it
        String[] lines = buffer.toString().trim().split("\n");
        return JSON.parseObject(lines[lines.length - 1]);
    }
}
