/*
 * Service bean for per-port status history. The two write methods are synchronized on this bean's
 * monitor, so on one instance they never overlap. Reads fetch one stored record per device and
 * interface index. Each timed item inside the window becomes a flat PortStatus carrying the
 * record's device id and index.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.PortStatusItem;
import com.drarano.dview8.common.model.monitor.PortStatusPro;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.statistics.PortStatusPersistence;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortStatusDBServiceImpl implements PortStatusDBService {
	
	@Autowired
	private PortStatusPersistence portStatusPersistence;
	
	@Override
	public synchronized void adds(List<PortStatus> vaList) {
		portStatusPersistence.addPortStatus(vaList);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// Null or empty id lists return early, so persistence never gets an empty delete.
		if(Utils.isEmpty(deviceIds)){
			return;
		}
		portStatusPersistence.removeByDeviceIds(deviceIds);
	}

	@Override
	public void dropData() {
		portStatusPersistence.dropData();
	}

	@Override
	public List<PortStatus> queryPortStatus(String deviceId, int ifIndex, Date beginTime, Date endTime) {
		// Only indexes 1 to 64 are accepted, and a blank id or an index outside that range gives
		// null. A valid request with no stored record gives an empty list.
		if(Utils.isEmpty(deviceId) || ifIndex <=0 || ifIndex > 64) {
			return null;
		}
		List<PortStatus> retList = new ArrayList<PortStatus>();
		PortStatusPro portStatusPro = portStatusPersistence.queryPortStatus(deviceId, ifIndex);
		if(portStatusPro != null) {
			List<PortStatusItem> portStatusItemList = portStatusPro.getPortStatusList();
			if(!Utils.isEmpty(portStatusItemList)) {
				PortStatusItem portStatusItem = null;
				for(int i = 0; i < portStatusItemList.size(); i++) {
					portStatusItem = portStatusItemList.get(i);
					// Both bounds are exclusive: for a window of 10:00 to 11:00, an item at 10:30
					// is kept and items at exactly 10:00 or 11:00 are dropped. A null beginTime or
					// endTime throws once any item is checked.
					if(portStatusItem.getCreateTime().before(endTime) && portStatusItem.getCreateTime().after(beginTime)) {
						PortStatus port = new PortStatus();
						port.setCreateTime(portStatusItem.getCreateTime());
						port.setDeviceId(portStatusPro.getDeviceId());
						port.setIfIndex(portStatusPro.getIfIndex());
						port.setStatus(portStatusItem.getStatus());
						retList.add(port);
					}
				}
			}
		}
		return retList;
	}
	
	@Override
	public PortStatus queryLastPortStatus(String deviceId, int ifIndex, Date beginTime, Date endTime) {
		// This uses the same range check as queryPortStatus, but every miss here returns null,
		// whether the input was invalid or nothing matched.
		if(Utils.isEmpty(deviceId) || ifIndex <=0 || ifIndex > 64) {
			return null;
		}
		PortStatusPro portStatusPro = portStatusPersistence.queryPortStatus(deviceId, ifIndex);
		if(portStatusPro != null) {
			List<PortStatusItem> portStatusItemList = portStatusPro.getPortStatusList();
			if(!Utils.isEmpty(portStatusItemList)) {
				PortStatusItem portStatusItem = null;
				for(int i = 0; i < portStatusItemList.size(); i++) {
					portStatusItem = portStatusItemList.get(i);
					// The first item in stored order that lies strictly inside the window is
					// returned. Whether it is the newest depends on how persistence orders the
					// list.
					if(portStatusItem.getCreateTime().before(endTime) && portStatusItem.getCreateTime().after(beginTime)) {
						PortStatus port = new PortStatus();
						port.setCreateTime(portStatusItem.getCreateTime());
						port.setDeviceId(portStatusPro.getDeviceId());
						port.setIfIndex(portStatusPro.getIfIndex());
						port.setStatus(portStatusItem.getStatus());
						return port;
					}
				}
			}
		}
		return null;
	}

	@Override
	public synchronized void setPortStatusByDeviceIds(List<String> deviceIds, String oldStatus, String status) {
		portStatusPersistence.setPortStatusByDeviceIds(deviceIds, oldStatus, status);
	}

}
