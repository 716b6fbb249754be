/*
 * Supports batch alarm and monitor settings. It loads alarm or monitor settings for a set of
 * devices into maps keyed by device id, converts between integer lists and compact range strings
 * such as "1-3,5", and narrows device ids or port references to running devices in networks the
 * current user may read. None of these methods share mutable state; each relies only on the
 * injected database services, the message source and the inherited read-authority lookup.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class BatchSettingMgr extends AbstractAuthorityService {

	private static final Logger log = LoggerFactory.getLogger(BatchSettingMgr.class);

	/**
	 * Used only to localize the format-error message thrown by getIfIndexes.
	 */
	@Autowired
	private MessageSource messageSource;

	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
	
	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

	@Autowired
	private DeviceDBService deviceDBService;
	
	/**
	 * Returns null rather than an empty map when no ids are given or no rows come back. Rows that
	 * are null or lack a device id are skipped. If two rows share a device id, the later one wins.
	 */
	public  Map<String, DeviceAlarmSetting> getDeviceId2Setting(List<String> deviceIds,String... fields) {
		if (Utils.isEmpty(deviceIds)) {
			return null;
		}
		List<DeviceAlarmSetting> models = deviceAlarmSettingDBService.queryByDeviceIds(deviceIds, fields);
		if (Utils.isEmpty(models)) {
			return null;
		}
		Map<String, DeviceAlarmSetting> rs = new HashMap<>();
		for (DeviceAlarmSetting model : models) {
			if (null == model) {
				continue;
			}
			if (Utils.isEmpty(model.getDeviceId())) {
				continue;
			}
			rs.put(model.getDeviceId(), model);
		}
		return rs;
	}
	
	/**
	 * Same contract as getDeviceId2Setting, applied to monitor settings.
	 */
	public  Map<String, DeviceMonitorSetting> getDeviceId2MonitorSetting(List<String> deviceIds, String... fields){
		if (Utils.isEmpty(deviceIds)) {
			return null;
		}
		List<DeviceMonitorSetting> models = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds, fields);
		if (Utils.isEmpty(models)) {
			return null;
		}
		Map<String, DeviceMonitorSetting> rs = new HashMap<>();
		for (DeviceMonitorSetting model : models) {
			if (null == model) {
				continue;
			}
			if (Utils.isEmpty(model.getDeviceId())) {
				continue;
			}
			rs.put(model.getDeviceId(), model);
		}
		return rs;
	}

	/**
	 * Sorts the caller's list in place, then collapses consecutive runs into "a-b" and separates
	 * the rest with commas. lastCh records whether a run is open, so the run's end is written only
	 * when it breaks or the list ends. Example: [5,1,2,3] sorts to [1,2,3,5], giving "1", then
	 * "1-", then "1-3,5".
	 */
	public String buildStringByIntegers(List<Integer> indexes) {
		String indexStr = null;
		if (Utils.isEmpty(indexes)) {
			return "";
		}
		Collections.sort(indexes);
		int lastNum = 0;
		String lastCh = "";
		int size = indexes.size();
		int i = 0;
		for (int num : indexes) {
			i++;
			if (indexStr == null) {
				indexStr = num + "";
			} else {
				// While inside a run, only the final element writes its number. Middle elements
				// add nothing.
				if (num - lastNum == 1) {
					if (i < size) {
						if (!"-".equals(lastCh)) {
							indexStr += "-";
						}
					} else {
						if (!"-".equals(lastCh)) {
							indexStr += "-" + num;
						} else {
							indexStr += num;
						}
					}
					lastCh = "-";
				} else {
					if (!"-".equals(lastCh)) {
						indexStr += "," + num;
					} else {
						// Closes the open run with its last number before starting the new item.
						indexStr += lastNum + "," + num;
					}
					lastCh = "";
				}
			}
			lastNum = num;
		}
		return indexStr;
	}

	/**
	 * Parses a comma-separated list of numbers and "start-end" ranges into distinct integers, kept
	 * in first-seen order. Example: "1-3,2,5" gives [1,2,3,5]. A range whose start exceeds its end
	 * adds nothing.
	 */
	public List<Integer> getIfIndexes(String ifIndex) {
		List<Integer> rs = new ArrayList<>();
		if (Utils.isEmpty(ifIndex)) {
			return rs;
		}
		try {
			String[] items = ifIndex.split(",");
			for (String item : items) {
				// A non-numeric item with no dash leaves temp with one element, so temp[1] throws
				// and the item is reported as a format error.
				if (item.contains("-") || !Utils.isNumeric(item)) {
					String[] temp = item.split("-");
					Integer start = Integer.valueOf(temp[0]);
					Integer end = Integer.valueOf(temp[1]);
					for (int i = start; i <= end; i++) {
						if (!rs.contains(i)) {
							rs.add(i);
						}
					}
				} else {
					if (!rs.contains(Integer.valueOf(item))) {
						rs.add(Integer.valueOf(item));
					}
				}
			}
			return rs;
		} catch (Exception e) {
			log.error("Format error.{}", Utils.getErrorMsg(e));
			Locale locale = LocaleContextHolder.getLocale();
			String[] placeHolder = new String[] { "ifIndex" };
			String message = messageSource.getMessage("common.format.error", placeHolder, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error",
					Lists.newArrayList(placeHolder));
		}
	}

	/**
	 * Lenient variant. Parse errors are logged and an empty list is returned instead of throwing.
	 */
	public List<Integer> getIfIndexesDefault(String ifIndex) {
		List<Integer> rs = null;
		try {
			rs = getIfIndexes(ifIndex);
		} catch (Exception e) {
			log.error("Format error.{}", Utils.getErrorMsg(e));
		}
		return null == rs ? new ArrayList<>() : rs;
	}

	/**
	 * Keeps a device only if it has an id, has run type "1", and has a network id among the user's
	 * readable networks. The query fetches just the fields these checks need. When the user can
	 * read no networks, the result is empty.
	 */
	public List<String> getValidDevices(Collection<String> input) {
		List<String> rs = new ArrayList<>();
		if (Utils.isEmpty(input)) {
			return rs;
		}
		List<String> deviceIds = new ArrayList<>(input);
		List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] {"deviceRunType", "networkId"});
		List<String> readNetworkIds = getUserReadAuthority();
		if (Utils.isEmpty(readNetworkIds)) {
			return rs;
		}
		if(!Utils.isEmpty(devices)){
			for(Device device : devices){
				if(Utils.isEmpty(device.getId())){
					continue;
				}
				if (!"1".equalsIgnoreCase(device.getDeviceRunType())) {
					continue;
				}
				if (Utils.isEmpty(device.getNetworkId())) {
					continue;
				}
				if(!readNetworkIds.contains(device.getNetworkId())){
					continue;
				}
				rs.add(device.getId());
			}
		}
		return rs;
	}

	/**
	 * Keeps the references whose device passes getValidDevices, preserving input order and any
	 * duplicates.
	 */
	public List<PortDevicesRef> getValidRefs(List<PortDevicesRef> portDevicesRefs) {
		List<PortDevicesRef> rs = new ArrayList<>();
		if (Utils.isEmpty(portDevicesRefs)) {
			return rs;
		}
		List<String> deviceIds = new ArrayList<>();
		for (PortDevicesRef ref : portDevicesRefs) {
			deviceIds.add(ref.getDeviceId());
		}
		deviceIds = getValidDevices(deviceIds);
		if(!Utils.isEmpty(deviceIds)){
			for (PortDevicesRef ref : portDevicesRefs) {
				if(deviceIds.contains(ref.getDeviceId())){
					rs.add(ref);
				}
			}
		}
		return rs;
	}
}
