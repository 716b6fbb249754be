/*
 * Declares storage for custom monitor results held as Document values. Every method except
 * removeByDeviceIds takes the granularity string first, while removeByDeviceIds takes it last, so
 * argument order differs between them.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.utils.Document;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for CustomMonitorResult records.
 */
public interface CustomMonitorResultDBService {

	List<Document> adds(String granularity, List<Document> documents);

	/**
	 * Each entry of vals is a map of string keys to string values that identifies what to remove.
	 */
	long removeByTemplateAndDeviceId(String granularity, List<Map<String, String>> vals);

	/**
	 * Takes a device id, a template id and a Date window together in one call.
	 */
	List<Document> queryByDeviceOrTemplateId(String granularity, String deviceId, String templateId, Date startTime, Date endTime);

	List<Document> queryByTemplateId(String granularity, String templateId);

	List<Document> groupByDeviceAndTemplateId(String granularity);

	/**
	 * Takes a list of template ids and one end Date along with the granularity.
	 */
	long removeOldData(String granularity, List<String> templateIds, Date endTime);

	long removeByDeviceIds(List<String> deviceIds, String granularity);
}
