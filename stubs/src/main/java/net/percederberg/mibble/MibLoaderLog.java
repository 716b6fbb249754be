/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The problems found while loading MIB files, one line each.
 */
public class MibLoaderLog {

    private final List<String> entries = new ArrayList<>();

    public void add(String entry) {
        entries.add(entry);
    }

    public void printTo(PrintStream out) {
        for (String entry : entries) {
            out.println(entry);
        }
        out.flush();
    }
}
