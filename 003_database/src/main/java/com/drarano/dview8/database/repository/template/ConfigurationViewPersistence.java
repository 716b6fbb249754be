/*
 * Declares storage for ConfigurationView records: one lookup by module names and config category,
 * and a list create.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.ConfigurationView;

import java.util.List;

/**
 * Storage of ConfigurationView documents.
 */
public interface ConfigurationViewPersistence {

	ConfigurationView queryBy(String moduleNames, String configCategory);

	void createConfigurationViews(List<ConfigurationView> configurationViews);
}
