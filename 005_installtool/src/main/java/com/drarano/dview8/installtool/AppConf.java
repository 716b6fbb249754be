package com.drarano.dview8.installtool;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Spring fills these fields from properties, falling back to the defaults after the colon when a
 * key is absent.
 */
@Configuration
public class AppConf {
    @Value("${db.postgresql.server.hostAddr:127.0.0.1}")
    private String hostAddress;
    @Value("${db.postgresql.server.hostPort:5432}")
    private Integer hostPort;
    @Value("${db.postgresql.server.username:admin}")
    private String username;
    @Value("${db.postgresql.server.password:admin}")
    private String password;

    public String getDbPsqlServerHostAddr() {
        return hostAddress;
    }

    public Integer getDbPsqlServerHostPort() {
        return hostPort;
    }
    
    public String getDbPsqlServerUsername(){
        return username;
    }
    
    public String getDbPsqlServerPassword(){
        return password;
    }
}
