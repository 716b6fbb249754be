package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.migration.postgresdb.Dv7DataMovePostgresDB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The pages of an older version's collection read from PostgreSQL (Dv7DataMovePostgresDB). */
class Dv7DataMoveRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final Dv7DataMovePostgresDB source = new Dv7DataMovePostgresDB();

    @BeforeEach
    void connect() {
        source.setPostgresConnectionObj(dataSource);
    }

    @Test
    void aPageThatCannotBeReadFailsInsteadOfLookingEmpty() {
        // a collection with no table here: the migration must not take it for an empty one
        assertThrows(RuntimeException.class, () -> source.selectByPage(null, "DView8_NoSuchCollection", 1, 100));
    }
}
