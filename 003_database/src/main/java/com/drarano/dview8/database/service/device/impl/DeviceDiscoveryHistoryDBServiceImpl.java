/*
 * Thin Spring service over the device discovery history persistence: it stores one discovery-count
 * record at a time and lists records by network id.
 */
package com.drarano.dview8.database.service.device.impl;

import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DeviceDiscoveryHistoryPersistence;
import com.drarano.dview8.database.service.device.DeviceDiscoveryHistoryDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 */
@Service
public class DeviceDiscoveryHistoryDBServiceImpl implements DeviceDiscoveryHistoryDBService {

    @Autowired
    private DeviceDiscoveryHistoryPersistence deviceDiscoveryHistoryPersistence;

    @Override
    public void addOne(DeviceDiscoveryNumberHistory deviceDiscoveryHistory) {
        // A null record is ignored silently rather than inserted.
        if(deviceDiscoveryHistory != null){
            deviceDiscoveryHistoryPersistence.insertOne(deviceDiscoveryHistory);
        }
    }

    @Override
    public List<DeviceDiscoveryNumberHistory> queryByNetworkId(String networkId) {
        // An empty network id yields null, not an empty list, so callers must check the result for
        // null.
        if(Utils.isEmpty(networkId)){
            return null;
        }
        return deviceDiscoveryHistoryPersistence.selectByNetworkId(networkId);
    }
}
