package com.drarano.dview8.database.service.setting;

/**
 * Storage operations for TimeSetting records.
 */
public interface TimeSettingDBService {

    /**
     * Returns a boxed Long, so unboxing a null result throws NullPointerException.
     */
    Long queryByName(String name);
}
