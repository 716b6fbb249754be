package com.drarano.dview8.installtool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Against the local PostgreSQL (127.0.0.1:5432, trust authentication). Under trust a wrong password
 * still connects, so the failures use a database that does not exist and a port nothing listens on.
 */
class CheckConnectionTest {

    @Test
    void reportsWhetherTheConnectionOpens() {
        // 0 means the connection opened, and 1 means it failed.
        assertEquals(0, CheckConnection.connectDB("postgres", "postgres", "127.0.0.1", "5432", "postgres"));
        // A database that does not exist fails even under trust authentication.
        assertEquals(1, CheckConnection.connectDB("postgres", "postgres", "127.0.0.1", "5432", "no_such_database"));
        assertEquals(1, CheckConnection.connectDB("postgres", "postgres", "127.0.0.1", "1", "postgres"));
    }
}
