/*
 * Declares RougeAP storage on the shared repository. The paged selection and the count take the
 * same device, MAC, SSID and physical-mode filter parameters in the same order, and the count
 * omits paging and sorting.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of RougeAP documents.
 */
public interface RougeAPPersistence extends DViewPersistenceRepository<RougeAP, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	/**
	 * start and length are boxed Integers and the sort is a String-to-String map, and the
	 * signature leaves open whether start counts rows or pages.
	 */
	List<RougeAP> selectByPage(List<String> deviceIds, String mac, String ssid, String physicalMode, Integer start, Integer length, Map<String, String> sortMap);

	long countRougeAP(List<String> deviceIds, String mac, String ssid, String physicalMode);

	List<RougeAP> selectBySwitch(String deviceId);

	List<String> groupRogueAP();

	List<RougeAP> selectRougeAP(String deviceId, String mac, String ssid, String physicalMode, Map<String, String> sortMap);

	void removeMigrationData();
}
