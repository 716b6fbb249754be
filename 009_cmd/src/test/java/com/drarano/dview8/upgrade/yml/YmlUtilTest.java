/*
 * Checks YmlUtil against real files in a temporary directory. setYmlFile loads a file, getByKey
 * reads a nested value by a dotted key such as "probe.id", and saveOrUpdateByKey writes one back
 * to the file. The tests cover an update that keeps the rest of the text, a missing file, a
 * missing section, and a file that does not parse.
 */
package com.drarano.dview8.upgrade.yml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YmlUtilTest {

    @Test
    void dottedKeysUpdateTheNestedValuesOfTheFile(@TempDir Path dir) throws Exception {
        Path yml = Files.write(dir.resolve("application.yml"),
                "server:\n  port: 8080\nprobe:\n  id: a\n  os: Windows\n".getBytes(StandardCharsets.UTF_8));

        // setYmlFile comes first because saveOrUpdateByKey and getByKey work on the file it
        // loaded.
        YmlUtil.setYmlFile(yml.toFile());
        YmlUtil.saveOrUpdateByKey("server.port", 17600);
        YmlUtil.saveOrUpdateByKey("probe.id", "b");

        // The file is loaded again, so the reads below see what was written to disk.
        YmlUtil.setYmlFile(yml.toFile());
        // The integer 17600 is saved but comes back as the string "17600".
        assertEquals("17600", YmlUtil.getByKey("server.port"));
        assertEquals("b", YmlUtil.getByKey("probe.id"));
        assertEquals("Windows", YmlUtil.getByKey("probe.os"));
        // The whole text is compared, so key order, indentation and the untouched os value must
        // all stay as they were.
        assertEquals("server:\n  port: 17600\nprobe:\n  id: b\n  os: Windows\n",
                new String(Files.readAllBytes(yml), StandardCharsets.UTF_8));
    }

    @Test
    void aMissingFileOrSectionIsAnError(@TempDir Path dir) throws Exception {
        assertThrows(FileNotFoundException.class, () -> YmlUtil.setYmlFile(dir.resolve("none.yml").toFile()));

        Path yml = Files.write(dir.resolve("application.yml"), "probe:\n  id: a\n".getBytes(StandardCharsets.UTF_8));
        YmlUtil.setYmlFile(yml.toFile());
        // The file has no upgradeTool section, and saving under it throws IOException rather than
        // adding the section.
        assertThrows(IOException.class, () -> YmlUtil.saveOrUpdateByKey("upgradeTool.version", "1.0"));
    }

    @Test
    void aFileThatDoesNotParseIsLeftAsItIs(@TempDir Path dir) throws Exception {
        // The tab that indents os is not valid YAML indentation, so the file cannot be parsed.
        String text = "probe:\n  id: a\n\tos: Windows\n";
        Path yml = Files.write(dir.resolve("application.yml"), text.getBytes(StandardCharsets.UTF_8));

        YmlUtil.setYmlFile(yml.toFile());
        assertThrows(IOException.class, () -> YmlUtil.saveOrUpdateByKey("version", "1.0"));
        // The failed save must leave the file byte for byte as it was.
        assertEquals(text, new String(Files.readAllBytes(yml), StandardCharsets.UTF_8));
    }
}
