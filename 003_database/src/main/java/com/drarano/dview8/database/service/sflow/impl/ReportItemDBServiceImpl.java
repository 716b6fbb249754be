/*
 * Turns a JSON array of per-device report data into ReportItem rows and saves them through
 * ReportItemPersistence, while appending a GeneratorDevice for each non-wiredTraffic device to a
 * list the caller passes in. buildReportItem branches on the report type. For wiredTraffic, each
 * device becomes one item, and all of them are saved together after the loop. For other types,
 * each device's "data" array is split into batches of up to 2000 items, and each batch is saved as
 * it is built. createReportItem picks the item subclass from the report type and fills in its id,
 * report id and device id.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.report.ReportItem;
import com.drarano.dview8.common.model.report.ReportSyslog;
import com.drarano.dview8.common.model.report.ReportTrap;
import com.drarano.dview8.common.model.report.ReportWiredTraffic;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.ReportItemPersistence;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportItemDBServiceImpl implements ReportItemDBService {

	@Autowired
	private ReportItemPersistence reportItemPersistence;
	@Override
	public List<ReportItem> queryReportItemByReportId(String reportId, String reportType) {
		return reportItemPersistence.queryReportItemByReportId(reportId, reportType);
	}
	
	@Override
	public void buildReportItem(String reportId, String reportType, JSONArray data, List<GeneratorDevice> generatorDevices) {
		JSONObject deviceJson = null;
		int deviceSize = data.size();
		int pageSize = 2000;
		List<ReportItem> items = Lists.newArrayList(); 
		for(int k = 0; k < deviceSize; k++) {
			deviceJson = (JSONObject) data.get(k);
			String deviceId = deviceJson.getString("deviceId");
			// For wiredTraffic the whole device object becomes the item's data. items keeps
			// growing across iterations because this branch always continues before items is
			// replaced, and the single save happens after the loop.
			if("wiredTraffic".equalsIgnoreCase(reportType)) {
				ReportItem wiredTraffic = createReportItem(deviceId, reportType, reportId);
				wiredTraffic.setReportData(deviceJson);
				items.add(wiredTraffic);
				continue;
			}
			
			JSONArray jArr = (JSONArray) deviceJson.get("data");
			String deviceIP = deviceJson.getString("deviceIP");
			String moduleType = deviceJson.getString("moduleType");
			String deviceType = deviceJson.getString("deviceType");
			String site = deviceJson.getString("site");
			String macAddr = deviceJson.getString("macAddr");
			String network = deviceJson.getString("network");
			String systemName = deviceJson.getString("systemName");
			JSONArray chartData = deviceJson.getJSONArray("chartData");
	
			JSONObject tempDeviceObj = new JSONObject();
			tempDeviceObj.put("deviceIP", deviceJson.getString("deviceIP"));
			tempDeviceObj.put("deviceType", deviceJson.getString("deviceType"));
			tempDeviceObj.put("network", deviceJson.getString("network"));
			tempDeviceObj.put("site", deviceJson.getString("site"));
			tempDeviceObj.put("systemName", deviceJson.getString("systemName"));
			tempDeviceObj.put("moduleType", deviceJson.getString("moduleType"));
			tempDeviceObj.put("deviceId", deviceJson.getString("deviceId"));
			tempDeviceObj.put("macAddr", deviceJson.getString("macAddr"));
			tempDeviceObj.put("chartData", (JSONArray) deviceJson.get("chartData"));
			
			GeneratorDevice generatorDevice = new GeneratorDevice();
			generatorDevice.setDeviceId(deviceId);
			generatorDevice.setDeviceIP(deviceIP);
			generatorDevice.setDeviceType(deviceType);
			generatorDevice.setModuleType(moduleType);
			generatorDevice.setNetwork(network);
			generatorDevice.setSystemName(systemName);
			generatorDevice.setDeviceMAC(macAddr);
			generatorDevice.setSite(site);
			generatorDevice.setChartData(chartData);
			// generatorDevices is filled in place before the device's data is checked, so a device
			// with no data entries still appears in it.
			generatorDevices.add(generatorDevice);
			//数据为空时添加一条只含设备信息的记录
			if(jArr == null || jArr.size() == 0) {
				items = Lists.newArrayList();
				ReportItem item = createReportItem(deviceId, reportType, reportId);
				item.setReportData(tempDeviceObj);
				items.add(item);
				reportItemPersistence.adds(items);
				continue;
			}
			int arrSize = jArr.size();
			// Batch count and last batch size: 4500 entries give limit 3 and indexLast 500, so the
			// batches are [0,2000), [2000,4000) and [4000,4500). 4000 entries leave remainder 0,
			// so limit becomes 2 and indexLast 2000. 1500 entries give limit 1 and indexLast 1500.
			int limit = (arrSize / pageSize) + 1;
			int indexLast = (arrSize % pageSize);
			if(indexLast == 0) {
				limit = arrSize / pageSize;
				indexLast = pageSize;
			}
			for(int i = 0; i < limit; i++) {
				List<Object> temp = null;
				// Every batch except the last is a full 2000 entries. The last batch, which is the
				// only one when limit is 1, spans indexLast entries, so the end index stops at
				// arrSize.
				if(i < limit-1 && limit > 1) {
					temp = jArr.subList(i*pageSize, ((i+1)*pageSize));
				} else {
					temp = jArr.subList(i*pageSize, ((i*pageSize)+indexLast));
				}
				items = Lists.newArrayList();
				for(Object tempObj : temp) {
					// Each entry is passed through JSONObject.toJSON and then given the device's
					// fields, which replace any keys of the same name the entry already had.
					JSONObject tempJson = (JSONObject) JSONObject.toJSON(tempObj);
					tempJson.put("deviceIP", deviceJson.getString("deviceIP"));
					tempJson.put("deviceType", deviceJson.getString("deviceType"));
					tempJson.put("network", deviceJson.getString("network"));
					tempJson.put("site", deviceJson.getString("site"));
					tempJson.put("systemName", deviceJson.getString("systemName"));
					tempJson.put("moduleType", deviceJson.getString("moduleType"));
					tempJson.put("deviceId", deviceJson.getString("deviceId"));
					tempJson.put("macAddr", deviceJson.getString("macAddr"));
					tempJson.put("chartData", (JSONArray) deviceJson.get("chartData"));
					
					ReportItem item = createReportItem(deviceId, reportType, reportId);
					item.setReportData(tempJson);
					items.add(item);
				}
				// There is one persistence call per batch, and items is a fresh list each time, so
				// earlier batches are not saved twice.
				reportItemPersistence.adds(items);
			}
		}
		// This runs after all devices are processed. For other report types, items holds only the
		// last batch, which is already saved, so the save here is limited to wiredTraffic.
		if("wiredTraffic".equalsIgnoreCase(reportType)) {
			reportItemPersistence.adds(items);
		}
	}

	@Override
	public void removeReportItems(List<String> deviceIds, String reportId) {
		reportItemPersistence.removeReportItems(deviceIds, reportId);
	}

	@Override
	public void retainReportItems(int retainDays) {
		reportItemPersistence.retainReportItems(retainDays);
	}

	@Override
	public void removeMigrationData() {
		reportItemPersistence.removeMigrationData();
	}




	/**
	 * reportType must be trap, syslog or wiredTraffic in any letter case, because any other value
	 * leaves item null before its id is set; reportId must be non-null. For report ids containing
	 * both "000000-" and "-000000", the new UUID goes through StringUtils.resetId; all other ids
	 * get a plain Utils.getUUID value.
	 */
	private ReportItem createReportItem(String deviceId, String reportType, String reportId) {
		ReportItem item = null;
		if("trap".equalsIgnoreCase(reportType)) {
			item = new ReportTrap();
		}
		if("syslog".equalsIgnoreCase(reportType)) {
			item = new ReportSyslog();
		}
		if("wiredTraffic".equalsIgnoreCase(reportType)) {
			item = new ReportWiredTraffic();
		}
		if(reportId.contains("000000-") && reportId.contains("-000000")) {
			item.setId(StringUtils.resetId(Utils.getUUID()));
		} else {
			item.setId(Utils.getUUID());
		}
		item.setReportId(reportId);
		item.setDeviceId(deviceId);
		return item;
	}


	

}
