/*
 * Tests whether a PostgreSQL database can be reached by opening a JDBC connection and closing it
 * at once, returning 0 on success and 1 on any exception.
 */
package com.drarano.dview8.installtool;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckConnection {
    final private static Logger logger = LoggerFactory.getLogger(InstallToolApplication.class);
    
    public static int  connectDB(final String username, final String password, 
            final String hostAddress, final String dbPortNumber, final String databaseName) {
        int errCode = 1;
        final String url = String.format("jdbc:postgresql://%s:%s/%s?stringtype=unspecified",
                        hostAddress, dbPortNumber, databaseName);
        // Try-with-resources closes the connection straight away, since only opening it matters.
        try (final Connection con = DriverManager.getConnection(url, username, password)) {
            logger.info("---Connect to psql successfully---");
            errCode = 0;
        } catch (Exception e) {
            logger.error("[connect to psql is failure] {}", e.getMessage());
        }
        return errCode;
    }

}
