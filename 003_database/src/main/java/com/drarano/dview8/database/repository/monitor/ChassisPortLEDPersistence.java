/*
 * Declares storage for ChassisPortLED records keyed by String ids. Lookups go by device id alone,
 * or by device id narrowed by a card index, a list of card indexes or an interface index, and two
 * queries take selectKeys varargs.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of ChassisPortLED documents.
 */
public interface ChassisPortLEDPersistence extends DViewPersistenceRepository<ChassisPortLED, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<ChassisPortLED> selectByDeviceId(String deviceId);

	List<ChassisPortLED> selectByDeviceIdAndCardIndex(String deviceId, int cardIndex);

	/**
	 * Unlike selectByDeviceIdAndCardIndex, which returns a list, this returns a single
	 * ChassisPortLED for the device id and ifIndex pair.
	 */
	ChassisPortLED selectByDeviceIdAndIfIndex(String deviceId, int ifIndex);

	void removeMigrationData();

	/**
	 * When selectKeys is left out, an empty array is passed rather than null, and the same holds
	 * for queryByDeviceIds.
	 */
	List<ChassisPortLED> queryByDeviceId(String deviceId, String... selectKeys);

	List<ChassisPortLED> queryByDeviceIds(List<String> deviceIds, String... selectKeys);

	List<ChassisPortLED> queryByDeviceIdAndCardIndexes(String deviceId, List<Integer> cardIndexes);
}
