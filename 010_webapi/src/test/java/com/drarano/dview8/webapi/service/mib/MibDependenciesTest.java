package com.drarano.dview8.webapi.service.mib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Reading the imports of an uploaded MIB whose import lines carry GBK text (a Chinese comment) leaves
 * the file as it was uploaded.
 */
class MibDependenciesTest {

    @Test
    void readingTheImportsLeavesAGbkMibUnchanged(@TempDir Path dir) throws Exception {
        Path mib = dir.resolve("TEST-MIB.mib");
        // Encoded in GBK, the Chinese comment is not valid UTF-8. Reading and rewriting the file
        // as UTF-8 would therefore change these bytes.
        byte[] uploaded = ("TEST-MIB DEFINITIONS ::= BEGIN\nIMPORTS\n"
                + "    enterprises FROM RFC1155-SMI -- 企业节点\n"
                + "    DisplayString FROM SNMPv2-TC;\nEND\n").getBytes(Charset.forName("GBK"));
        Files.write(mib, uploaded);

        // The method is private, so it is called by reflection with the file path as a string.
        List<String> imports = ReflectionTestUtils.invokeMethod(new MibCompileService(), "mibsDependencies", mib.toString());

        assertEquals(List.of("RFC1155-SMI", "SNMPv2-TC"), imports);
        // The file is compared byte for byte with what was uploaded.
        assertArrayEquals(uploaded, Files.readAllBytes(mib));
    }
}
