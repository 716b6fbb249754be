/*
 * Starts the Spring Boot application, using this class as the root for configuration and component
 * scanning.
 */
package com.drarano.dview8.database;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DataServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(DataServerApplication.class, args);

    }

}
