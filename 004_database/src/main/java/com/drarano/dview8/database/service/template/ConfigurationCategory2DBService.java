/*
 * Declares one lookup that takes a configuration-category string and returns a string.
 */
package com.drarano.dview8.database.service.template;

public interface ConfigurationCategory2DBService {

  String selectConfigurationCategory2(String configurationCategory2);
}
