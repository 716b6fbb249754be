/*
 * Each document of DView8_MigrationStatistics keeps a source count and a migrated count, a numeric
 * status, a duration, an error message and a creation time.
 */
package com.drarano.dview8.common.model.migration;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Progress of the migration of one table from the older version. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_MigrationStatistics")
public class MigrationStatistics {

    @Id
    private String id;

    private String tableName;

    /**
     * Primitive longs, so unset counts read 0.
     */
    private long sourceCount;

    private long migrationCount;

    private int status;

    private long duration;

    private String errorMsg;

    private Date createTime;

}
