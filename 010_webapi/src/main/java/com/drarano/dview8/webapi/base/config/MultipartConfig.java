/*
 * Registers the servlet multipart settings so that uploads are buffered in a file_upload directory
 * under the user's home directory, which is created at startup if it is missing.
 */
package com.drarano.dview8.webapi.base.config;

import java.io.File;

import javax.servlet.MultipartConfigElement;

import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MultipartConfig {

    @Bean
    MultipartConfigElement multipartConfigElement() {
        MultipartConfigFactory factory = new MultipartConfigFactory();
        String defaultLocation = System.getProperty("user.home") +"/file_upload";
        File file = new File(defaultLocation);
        // The directory and any missing parents are created before the path is handed to the
        // factory as the temporary location.
        if(!file.exists()){
            file.mkdirs();
        }
        factory.setLocation(defaultLocation);
        return factory.createMultipartConfig();
    }
}
