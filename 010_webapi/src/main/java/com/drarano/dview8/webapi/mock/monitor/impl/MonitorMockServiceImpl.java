/*
 * Writes generated monitoring data straight to the database through two injected services. The
 * port path fills one day of traffic rows for a device interface, but only when that day has none
 * yet, so repeat calls on the same day add nothing. The stack path writes nine fixed stack-unit
 * attributes for a device, each built the same way: a named MonitorValue with an SNMP OID and a
 * three-entry value list, wrapped in a DeviceAttributeValue carrying the device id and passed to
 * add0rUpadate.
 */
package com.drarano.dview8.webapi.mock.monitor.impl;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceAttributeValueDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.webapi.mock.monitor.MonitorMockService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class MonitorMockServiceImpl implements MonitorMockService {

	/**
	 * Used by mockPortMonitor both to check whether the current day already has rows and to insert
	 * the generated ones in bulk.
	 */
	@Autowired
	private PortTrafficHourDBService devicePortTrafficOneHourDBService;
	
	/**
	 * Receives each of the nine stack-unit attributes built in mockDeviceStackData, one call per
	 * attribute.
	 */
	@Autowired
	private DeviceAttributeValueDBService deviceAttributeValueDBService;

	@Override
	public void mockPortStatus(String deviceId, Integer index) {
		
	}

	@Override
	public void mockDeviceMonitor(String deviceId, String templateId, List<String> item) {
	}

	@Override
	public void mockPortMonitor(String deviceId, Integer index, String templateId) {
		// Collects every generated row so they reach the database in one adds call at the end
		// instead of one insert per row.
		List<PortTrafficHour> portList = new ArrayList<PortTrafficHour>();
		PortTrafficHour port = null;
		// start of the current day in milliseconds
		Long date = new Date().getTime() / 86400000 * 86400000;
		// Looks for existing rows from midnight to the next midnight of the current epoch day,
		// which is a UTC day. For example, a time of 90,000,000 ms gives 90,000,000 / 86,400,000 =
		// 1, times 86,400,000 = 86,400,000, so the window runs from 86,400,000 to 172,800,000.
		List<PortTrafficHour> ports = devicePortTrafficOneHourDBService.queryPortDetail(deviceId, index,
				new Date(date), new Date(date + 86400000));
		// Generates only when the query found nothing, so calls made one after another on the same
		// day write the series once; a day with even a single row is left exactly as it is.
		if (Utils.isEmpty(ports)) {
			// one record every 10 seconds for the whole day
			for (int i = 0; i < 8640; i++) {
				// A fresh object on each pass; reusing one would fill the list with 8640
				// references to the same row.
				port = new PortTrafficHour();
				port.setDeviceId(deviceId);
				port.setIfIndex(index);
				// i * 10000 is computed as an int and stays in range, the largest being 8639 *
				// 10000 = 86,390,000. The last row therefore lands at date + 86,390,000, which is
				// 23:59:50 of the same day.
				port.setCreateTime(new Date(date + i * 10000));
				portList.add(port);
			}
			// Reached only on an empty day, so an existing day never receives a partial top-up.
			devicePortTrafficOneHourDBService.adds(portList);
		}
	}

	/**
	 * Writes nine stack-unit attributes. Each holds three values, position-aligned with unit ids
	 * 1, 2 and 3, so adding a unit means extending every list. Each is saved under the given deviceId.
	 */
	@Override
	public void mockDeviceStackData(String deviceId) {
		
		// Unit ids form the key list: position k in every attribute list below describes the unit
		// at position k here.
		DeviceAttributeValue unitIdAttrValue = new DeviceAttributeValue();
		MonitorValue unitIdMonitorValue = new MonitorValue();
		unitIdMonitorValue.setName("swUnitMgmtId");
		// Every OID below shares this table prefix and differs only in its last number: 1 here,
		// then 14, 9, 15, 13, 10, 11, 12 and 17. A new attribute needs its own suffix.
		unitIdMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.1");
		List<String> unitIds = new ArrayList<String>();
		unitIds.add("1");
		unitIds.add("2");
		unitIds.add("3");
		unitIdMonitorValue.setValueList(unitIds);
		unitIdAttrValue.setDeviceId(deviceId);
		unitIdAttrValue.setAttributeValue(unitIdMonitorValue);
		// Each attribute is written by its own call as soon as it is built, so the nine writes
		// happen in this order and none reads another.
		deviceAttributeValueDBService.add0rUpadate(unitIdAttrValue);
		
		// All three units get the same value here; the list must still hold three entries to stay
		// aligned with the unit ids.
		DeviceAttributeValue userSetStateAttrValue = new DeviceAttributeValue();
		MonitorValue userSetStateMonitorValue = new MonitorValue();
		userSetStateMonitorValue.setName("swUnitMgmtUserSetState");
		userSetStateMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.14");
		List<String> userSetStates = new ArrayList<String>();
		userSetStates.add("2");
		userSetStates.add("2");
		userSetStates.add("2");
		userSetStateMonitorValue.setValueList(userSetStates);
		userSetStateAttrValue.setDeviceId(deviceId);
		userSetStateAttrValue.setAttributeValue(userSetStateMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(userSetStateAttrValue);
		
		// The module name is repeated per unit rather than stored once, because each attribute
		// carries one value per unit.
		DeviceAttributeValue moduleNameAttrValue = new DeviceAttributeValue();
		MonitorValue moduleNameMonitorValue = new MonitorValue();
		moduleNameMonitorValue.setName("swUnitMgmtModuleName");
		moduleNameMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.9");
		List<String> moduleNames = new ArrayList<String>();
		moduleNames.add("DGS-3124-24TC");
		moduleNames.add("DGS-3124-24TC");
		moduleNames.add("DGS-3124-24TC");
		moduleNameMonitorValue.setValueList(moduleNames);
		moduleNameAttrValue.setDeviceId(deviceId);
		moduleNameAttrValue.setAttributeValue(moduleNameMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(moduleNameAttrValue);
		
		DeviceAttributeValue existStateAttrValue = new DeviceAttributeValue();
		MonitorValue existStateMonitorValue = new MonitorValue();
		existStateMonitorValue.setName("swUnitMgmtExistState");
		existStateMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.15");
		List<String> existStates = new ArrayList<String>();
		existStates.add("1");
		existStates.add("1");
		existStates.add("1");
		existStateMonitorValue.setValueList(existStates);
		existStateAttrValue.setDeviceId(deviceId);
		existStateAttrValue.setAttributeValue(existStateMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(existStateAttrValue);
		
		// Values are strings even where they look numeric, since setValueList takes a
		// List<String>, so "32" is stored as text.
		DeviceAttributeValue priorityAttrValue = new DeviceAttributeValue();
		MonitorValue priorityMonitorValue = new MonitorValue();
		priorityMonitorValue.setName("swUnitMgmtPriority");
		priorityMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.13");
		List<String> priority = new ArrayList<String>();
		priority.add("32");
		priority.add("32");
		priority.add("32");
		priorityMonitorValue.setValueList(priority);
		priorityAttrValue.setDeviceId(deviceId);
		priorityAttrValue.setAttributeValue(priorityMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(priorityAttrValue);
		
		// Version strings are kept exactly as written, with no parsing, and are identical for all
		// three units.
		DeviceAttributeValue promVersionAttrValue = new DeviceAttributeValue();
		MonitorValue promVersionMonitorValue = new MonitorValue();
		promVersionMonitorValue.setName("swUnitMgmtPromVersion");
		promVersionMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.10");
		List<String> promVersions = new ArrayList<String>();
		promVersions.add("1.00B008");
		promVersions.add("1.00B008");
		promVersions.add("1.00B008");
		promVersionMonitorValue.setValueList(promVersions);
		promVersionAttrValue.setDeviceId(deviceId);
		promVersionAttrValue.setAttributeValue(promVersionMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(promVersionAttrValue);
		
		DeviceAttributeValue fwVersionAttrValue = new DeviceAttributeValue();
		MonitorValue fwVersionMonitorValue = new MonitorValue();
		fwVersionMonitorValue.setName("swUnitMgmtFirmwareVersion");
		fwVersionMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.11");
		List<String> fwVersions = new ArrayList<String>();
		fwVersions.add("3.00.012");
		fwVersions.add("3.00.012");
		fwVersions.add("3.00.012");
		fwVersionMonitorValue.setValueList(fwVersions);
		fwVersionAttrValue.setDeviceId(deviceId);
		fwVersionAttrValue.setAttributeValue(fwVersionMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(fwVersionAttrValue);
		
		DeviceAttributeValue hwVersionAttrValue = new DeviceAttributeValue();
		MonitorValue hwVersionMonitorValue = new MonitorValue();
		hwVersionMonitorValue.setName("swUnitMgmtHardwareVersion");
		hwVersionMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.12");
		List<String> hwVersions = new ArrayList<String>();
		hwVersions.add("A1");
		hwVersions.add("A1");
		hwVersions.add("A1");
		hwVersionMonitorValue.setValueList(hwVersions);
		hwVersionAttrValue.setDeviceId(deviceId);
		hwVersionAttrValue.setAttributeValue(hwVersionMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(hwVersionAttrValue);
		
		// The same serial number is repeated for all three units; nothing in this method makes the
		// per-unit values differ.
		DeviceAttributeValue serialNumberAttrValue = new DeviceAttributeValue();
		MonitorValue serialNumberMonitorValue = new MonitorValue();
		serialNumberMonitorValue.setName("swUnitMgmtSerialNumber");
		serialNumberMonitorValue.setSnmpOid("1.3.6.1.4.1.171.12.11.1.9.4.1.17");
		List<String> serialNumbers = new ArrayList<String>();
		serialNumbers.add("PV2T19800049");
		serialNumbers.add("PV2T19800049");
		serialNumbers.add("PV2T19800049");
		serialNumberMonitorValue.setValueList(serialNumbers);
		serialNumberAttrValue.setDeviceId(deviceId);
		serialNumberAttrValue.setAttributeValue(serialNumberMonitorValue);
		deviceAttributeValueDBService.add0rUpadate(serialNumberAttrValue);
		
	}

}
