/*
 * Declares insertion, removal and lookup of ChassisPortLED records. Lookups can be narrowed by
 * device id, card index, a list of card indexes, interface index, or a set of category oids, and
 * there is a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ChassisPortLED;

import java.util.List;

/**
 * Storage operations for ChassisPortLED records.
 */
public interface ChassisPortLEDDBService {

    ChassisPortLED add(ChassisPortLED ledModoule);

    List<ChassisPortLED> adds(List<ChassisPortLED> ledMoudles);

    long removeByDeviceIds(List<String> devIds);

    List<ChassisPortLED> queryByDeviceId(String devId);

    List<ChassisPortLED> queryByDeviceIdAndCardIndex(String devId, int cardIndex);

    /**
     * Returns a single ChassisPortLED rather than a list for one device id and interface index
     * pair.
     */
    ChassisPortLED queryByDeviceIdAndIfIndex(String devId, int ifIndex);

    void removeMigrationData();

    /**
     * A call with only a device id resolves to the fixed-arity queryByDeviceId(String) under Java
     * overload rules. This varargs form is chosen when at least one category oid, or an explicit
     * array, is passed.
     */
    List<ChassisPortLED> queryByDeviceId(String deviceId, String... categoryOids);

    /**
     * Takes several device ids plus optional category oids. With no oids the varargs parameter
     * arrives as an empty array, not null.
     */
    List<ChassisPortLED> queryByDeviceIds(List<String> deviceIds, String... categoryOids);

    void dropData();

    List<ChassisPortLED> queryByDeviceIdAndCardIndexes(String devId, List<Integer> cardIndex);
}
