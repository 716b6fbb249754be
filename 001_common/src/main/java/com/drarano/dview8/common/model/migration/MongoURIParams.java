/*
 * Parts of a MongoDB connection: host, port, database, credentials, authentication database and
 * setting, and extra options as string pairs.
 */
package com.drarano.dview8.common.model.migration;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MongoURIParams {

    private String ip;

    private Integer port;

    private String database;

    private String username;

    private String password;

    private String authDbName;

    private String authentication;

    private Map<String, String> options;

}
