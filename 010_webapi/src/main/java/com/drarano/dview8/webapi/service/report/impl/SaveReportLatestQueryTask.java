/*
 * Runnable that stores a user's latest report query results for one type and replaces what was
 * stored before. Callers must set userId, type, jsonArray and both DB services through the setters
 * before run, because no field here has an injection annotation. For the trap, syslog and
 * wiredTraffic types, the parent record gets a fresh id and the results are written as separate
 * item rows under it. For any other type, the whole array is kept on the parent record itself.
 */
package com.drarano.dview8.webapi.service.report.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.report.ReportLatestQuery;
import com.drarano.dview8.common.model.report.ReportLatestQueryItem;
import com.drarano.dview8.common.model.report.ReportLatestQuerySyslog;
import com.drarano.dview8.common.model.report.ReportLatestQueryTrap;
import com.drarano.dview8.common.model.report.ReportLatestQueryWiredTraffic;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.report.ReportLatestQueryDBService;
import com.drarano.dview8.database.service.report.ReportLatestQueryItemDBService;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
public class SaveReportLatestQueryTask implements Runnable {
	@Setter 
	@Getter
	private String userId;
	
	@Setter 
	@Getter
	private String type;
	
	@Setter 
	@Getter
	private JSONArray jsonArray;
	
	@Setter 
	@Getter
	private ReportLatestQueryDBService reportLatestQueryDBService;

	@Setter
	@Getter
	private ReportLatestQueryItemDBService reportLatestQueryItemDBService;
	
	@Override
	public void run() {
		// Reads the fields into locals once; the later getJsonArray() calls return the same field
		// value.
		String type = getType();
		String userId = getUserId();
		JSONArray jsonArray = getJsonArray();
		
		// Looks up the stored record for this user and type; null means nothing has been saved
		// yet.
		ReportLatestQuery reportLatestQueryDB = reportLatestQueryDBService.queryReportLatestQuery(userId, type);
		if(reportLatestQueryDB == null) {
			String reportLatestQueryId = Utils.getUUID();
			ReportLatestQuery reportLatestQuery = new ReportLatestQuery();
			// For ordinary types the whole array is stored on the parent; the item types replace
			// it below with an empty array.
			reportLatestQuery.setReportDatas(getJsonArray());

			if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)) {
				reportLatestQuery.setReportDatas(new JSONArray());
				// Item rows are keyed by the newly generated id, and any rows already under that
				// id are removed before the new ones are built.
				long reportLatestQueryCount =  reportLatestQueryItemDBService.countReportLatestQueryItem(reportLatestQueryId, type);
				if(reportLatestQueryCount ==0 ) {
					//新建
					buildReportLatestQueryItem(jsonArray,reportLatestQueryId,type);
				}else {
					reportLatestQueryItemDBService.removeReportLatestQueryItems(reportLatestQueryId, type);
					buildReportLatestQueryItem(jsonArray,reportLatestQueryId,type);
				}
			}
			
			// The parent record is added only after its item rows have been written under the same
			// id.
			reportLatestQuery.setId(reportLatestQueryId);
			reportLatestQuery.setUserId(userId);
			reportLatestQuery.setType(type);
			reportLatestQueryDBService.add(reportLatestQuery);
		}else {
			// For item types an existing record is not updated in place: the old parent and its
			// rows are removed and replaced under a new id.
			if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)) {
				String reportLatestQueryId = Utils.getUUID();
				reportLatestQueryDBService.removeReportLatestQuery(userId, type);
				
				// Counts rows under the old id so only stale rows are deleted; in both branches
				// the new rows go under the new id.
				long reportLatestQueryCount =  reportLatestQueryItemDBService.countReportLatestQueryItem(reportLatestQueryDB.getId(), type);
				if(reportLatestQueryCount > 0) {
					reportLatestQueryItemDBService.removeReportLatestQueryItems(reportLatestQueryDB.getId(), type);
					buildReportLatestQueryItem(jsonArray,reportLatestQueryId,type);
				}else {
					//新建
					buildReportLatestQueryItem(jsonArray,reportLatestQueryId,type);
				}
				
				
				
				// The new parent gets no report data set, since its rows hold the data.
				final ReportLatestQuery reportLatestQuery = new ReportLatestQuery();
				reportLatestQuery.setId(reportLatestQueryId);
				reportLatestQuery.setUserId(userId);
				reportLatestQuery.setType(type);
				reportLatestQueryDBService.add(reportLatestQuery);
			}else {
				// Other types keep the existing record and its id and only replace its stored
				// array.
				reportLatestQueryDB.setReportDatas(getJsonArray());
				reportLatestQueryDBService.updateReportCopy(reportLatestQueryDB);
			}

		}
	}
	
	/**
	 * Builds item rows from each element of jsonArray, and every element must be a JSONObject or
	 * the cast throws. For wiredTraffic, each element becomes one row holding the whole object,
	 * and all rows are saved together at the end. For other types, each element's data array
	 * becomes one row per entry, tagged with the element's device fields and saved as the loop
	 * goes.
	 */
	private void buildReportLatestQueryItem(JSONArray jsonArray,String reportLatestQueryId, String type) {
		int size = jsonArray.size();
		List<ReportLatestQueryItem> reportLatestQueryItems = Lists.newArrayList();
		// Chunk size: a data array is saved in slices of at most this many rows.
		int limits = 2000;
		for(int i=0;i< size;i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			String deviceId = jsonObject.getString("deviceId");
			if("wiredTraffic".equalsIgnoreCase(type)) {
				final ReportLatestQueryItem reportLatestQueryItem = generateReportLatestQueryItem(reportLatestQueryId, deviceId, type);
				reportLatestQueryItem.setReportData(jsonObject);
				reportLatestQueryItems.add(reportLatestQueryItem);
			}else { 
				// A missing or empty data array still produces one row, so the device is kept with
				// its fields and chartData.
				JSONArray array =  (JSONArray) jsonObject.get("data");
				if(array == null || array.size()==0) {
					// The list is reset so this save carries only this element's single row.
					reportLatestQueryItems = Lists.newArrayList();
					ReportLatestQueryItem reportLatestQueryItem = generateReportLatestQueryItem(reportLatestQueryId, deviceId, type);
					
					JSONObject jo = new JSONObject();
					jo.put("deviceIP", jsonObject.getString("deviceIP"));
					jo.put("deviceType", jsonObject.getString("deviceType"));
					jo.put("network", jsonObject.getString("network"));
					jo.put("site", jsonObject.getString("site"));
					jo.put("systemName", jsonObject.getString("systemName"));
					jo.put("moduleType", jsonObject.getString("moduleType"));
					jo.put("deviceId", jsonObject.getString("deviceId"));
					jo.put("macAddr", jsonObject.getString("macAddr"));
					jo.put("chartData", (JSONArray) jsonObject.get("chartData"));
					reportLatestQueryItem.setReportData(jo);
					reportLatestQueryItems.add(reportLatestQueryItem);

					reportLatestQueryItemDBService.adds(reportLatestQueryItems);
				}else {
					int total = array.size();
					
					// Worked example: 4500 entries give count 3 and subSize 500, so the slices are
					// 0-2000, 2000-4000 and 4000-4500.
					int count = (total / limits) + 1;
					int subSize = total % limits;
					
					// An exact multiple has no partial slice: 4000 entries give count 2 and a full
					// last slice of 2000.
					if(subSize == 0) {
						count = total / limits;
						subSize = limits;
					}
					
					for(int j=0 ; j<count ;j++) {
						List<Object> objectList = null;
						// Every slice but the last is full; with 1500 entries count is 1, so the
						// else branch takes 0-1500.
						if(j < count-1 && count >1) {
							objectList = array.subList(j*limits, (j+1)*limits);
						}else {
							objectList = array.subList(j*limits, j*limits+ subSize);
						}
						
						reportLatestQueryItems = Lists.newArrayList();
						for(Object obj : objectList) {
							// Each entry becomes a JSONObject and the device fields are put onto
							// it, overwriting any keys of the same name the entry already has.
							JSONObject json = (JSONObject) JSONObject.toJSON(obj);
							json.put("deviceIP", jsonObject.getString("deviceIP"));
							json.put("deviceType", jsonObject.getString("deviceType"));
							json.put("network", jsonObject.getString("network"));
							json.put("site", jsonObject.getString("site"));
							json.put("systemName", jsonObject.getString("systemName"));
							json.put("moduleType", jsonObject.getString("moduleType"));
							json.put("deviceId", jsonObject.getString("deviceId"));
							json.put("macAddr", jsonObject.getString("macAddr"));
							json.put("chartData", (JSONArray) jsonObject.get("chartData"));
							ReportLatestQueryItem reportLatestQueryItem = generateReportLatestQueryItem(reportLatestQueryId, deviceId, type);
							reportLatestQueryItem.setReportData(json);
							reportLatestQueryItems.add(reportLatestQueryItem);
						}
						
						// Saves one slice per call, so a large data array is written in several
						// inserts.
						reportLatestQueryItemDBService.adds(reportLatestQueryItems);
					}
				}
				
				
			}
		}
		
		// Only wiredTraffic rows are still pending here; the other types saved theirs inside the
		// loop.
		if("wiredTraffic".equalsIgnoreCase(type)) {
			reportLatestQueryItemDBService.adds(reportLatestQueryItems);
		}
	}
	
	/**
	 * Creates the row subclass that matches type, ignoring case, and sets a fresh id, the parent
	 * id and the device id on it. Callers only reach this with trap, syslog or wiredTraffic; any
	 * other type would leave o null, and the first setter would throw NullPointerException.
	 */
	private ReportLatestQueryItem generateReportLatestQueryItem(String reportLatestQueryId, String deviceId,String type) {
		Object o = null;
		if("trap".equalsIgnoreCase(type)) {
			o = new ReportLatestQueryTrap();
		}
		if("syslog".equalsIgnoreCase(type)) {
			o = new ReportLatestQuerySyslog();
		}
		if("wiredTraffic".equalsIgnoreCase(type)) {
			o = new ReportLatestQueryWiredTraffic();
		}
		
		((ReportLatestQueryItem)o).setId(Utils.getUUID());
		((ReportLatestQueryItem)o).setLatestQueryReportId(reportLatestQueryId);
		((ReportLatestQueryItem)o).setDeviceId(deviceId);
		return (ReportLatestQueryItem) o;
	}
}
