/*
 * Declares the storage contract for SflowAlert records. It covers batch create and update, removal
 * by id list, a keyword search paged with its count, and lookups by status, id, name and one or
 * more device ids. It also offers a fetch by ids with included fields, and dropData.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.SflowAlert;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for SflowAlert records.
 */
public interface SflowAlertDBService {

	void createSflowAlertes(List<SflowAlert> sflowAlerts);

	void updateSflowAlertes(List<SflowAlert> sflowAlerts);

	void removeSflowAlert(List<String> alertIds);

	/**
	 * The keyword is the only filter; likeCount takes the same keyword so a count can go with the
	 * page.
	 */
	List<SflowAlert> querySflowAlertByPage(String keyword, Integer pageNum, Integer perPage, Map<String, String> orderBy);

	Long likeCount(String keyword);

	List<SflowAlert> queryAllByStatus(String status);

	SflowAlert querySflowAlert(String alertId);

	SflowAlert querySflowAlertByName(String name);

	List<SflowAlert> querySflowAlertByDevcieId(String deviceId);

	void dropData();

	/**
	 * Ids come first, then included field names as varargs; with none given the array is empty.
	 */
	List<SflowAlert> querySflowAlerts(List<String> ids, String... include);

	List<SflowAlert> querySflowAlertByDevcieIds(List<String> deviceIds);
}
