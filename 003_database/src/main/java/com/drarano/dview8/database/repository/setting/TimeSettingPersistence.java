package com.drarano.dview8.database.repository.setting;

/**
 * Storage of TimeSetting documents.
 */
public interface TimeSettingPersistence {

	/**
	 * The Long return is boxed. Unboxing it into a long throws NullPointerException if an
	 * implementation returns null.
	 */
	Long selectByName(String name);
}
