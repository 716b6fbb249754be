package com.drarano.dview8.database.base.persistence.postgresdb.config;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * HikariCP connection pool on the dview8 PostgreSQL database. Every repository takes its
 * connections from getConn() and closes them when done, which hands them back to the pool.
 */
@Component
public class HikariCPDataSource {
    /**
     * Only host, port and credentials come from properties; the database name is fixed.
     */
    private static final String DATABASE_NAME = "dview8";

    @Value("${db.postgresql.server.hostAddr:127.0.0.1}")
    private String hostAddr;
    @Value("${db.postgresql.server.hostPort:5432}")
    private Integer hostPort;
    @Value("${db.postgresql.server.username:postgres}")
    private String username;
    @Value("${db.postgresql.server.password:postgres}")
    private String password;

    private HikariDataSource dataSource;

    /**
     * getConn only works after this has run, since dataSource stays null until the pool is built.
     */
    @PostConstruct
    public void init() {
        HikariConfig config = new HikariConfig();
        // stringtype=unspecified lets string parameters bind to jsonb and other non-text columns.
        config.setJdbcUrl(String.format("jdbc:postgresql://%s:%s/%s?stringtype=unspecified", hostAddr, hostPort, DATABASE_NAME));
        config.setDriverClassName("org.postgresql.Driver");
        config.setUsername(username);
        config.setPassword(password);
        dataSource = new HikariDataSource(config);
    }

    public Connection getConn() throws SQLException {
        return dataSource.getConnection();
    }

    @PreDestroy
    public void close() {
        // Null when init threw before the pool was created, so shutdown must not fail on it.
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
