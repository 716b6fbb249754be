/*
 * Lombok data holder pairing a table name and int status with a long migration count.
 */
package com.drarano.dview8.webapi.dto.output.migration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MigrationStatisticsOutDto {

    private String tableName;

    private int status;

    private long migrationCount;

}
