/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

public class MibLoaderException extends Exception {

    private final MibLoaderLog log;

    public MibLoaderException(String message, MibLoaderLog log) {
        super(message);
        this.log = log;
    }

    public MibLoaderLog getLog() {
        return log;
    }
}
