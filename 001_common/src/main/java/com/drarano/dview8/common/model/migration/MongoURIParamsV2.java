/*
 * Connection parts whose authMechanism and authSource fields bear MongoDB connection-string option
 * names, plus a targetSource, with no options map.
 */
package com.drarano.dview8.common.model.migration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MongoURIParamsV2 {

    private String ip;

    private Integer port;

    private String username;

    private String password;

    private String authMechanism;

    private String authSource;

    private String targetSource;

}
