/*
 * Per-port PoE information is added, updated, counted, paged and looked up by handing each call to
 * PortPoEInfoPersistence. Most methods forward their arguments unchanged, nulls and empty lists
 * included, so the persistence layer decides what such input means. The four list lookups
 * queryPoeInfoByDeviceIds (both overloads), queryPoeInfoByDeviceIdAndStatus and
 * queryPoeInfoByDeviceIdAndPorts check their ids first and return a new empty list without
 * querying. The count methods return rows as maps whose keys come from the persistence queries.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.PortPoEInfoPersistence;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortPoEInfoDBServiceImpl implements PortPoEInfoDBService {

    @Autowired
    private PortPoEInfoPersistence portPoEInfoPersistence;

    @Override
    public List<PortPoEInfo> adds(List<PortPoEInfo> portPoEInfoList) {
        return portPoEInfoPersistence.adds(portPoEInfoList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // The id list goes to the persistence delete as given, with no empty check in this method.
        return portPoEInfoPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceId(String deviceId) {
        return portPoEInfoPersistence.queryPoeInfoByDeviceId(deviceId);
    }

    @Override
    public void updatePortPoeInfos(List<PortPoEInfo> portPoEInfos) {
        portPoEInfoPersistence.updatePortPoeInfos(portPoEInfos);
    }

    @Override
    public List<Map<String, Object>> countPoeByPdDevice(List<String> chainId,Integer type) {
        // The type argument rides along with the chain ids and is read by the persistence query;
        // the two count methods below pair their arguments the same way.
        return portPoEInfoPersistence.countPoeByPdDevice(chainId,type);
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentDevice(List<String> chainId, Integer type) {
        return portPoEInfoPersistence.countPoeByCurrentDevice(chainId,type);
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerDevice(List<String> chainId, Integer type) {
        return portPoEInfoPersistence.countPoeByPowerDevice(chainId,type);
    }

    @Override
    public List<Integer> queryPoePortsByDeviceId(String chainId) {
        return portPoEInfoPersistence.queryPoePortsByDeviceId(chainId);
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerDevice(List<String> chainIds, Integer port) {
        return portPoEInfoPersistence.countPortPoeByPowerDevice(chainIds,port);
    }

    @Override
    public PortPoEInfo queryPoeInfoByDeviceIdAndPort(String deviceId, Integer port) {
        return portPoEInfoPersistence.queryPoeInfoByDeviceIdAndPort(deviceId,port);
    }

    @Override
    public PageUtils<PortPoEInfo> pagePortPoEInfos(Map<String,Object> condition) {
        // The condition map is forwarded whole; which paging and filter keys it must hold is set
        // by the persistence layer, which builds the PageUtils result.
        return portPoEInfoPersistence.pagePortPoEInfos(condition);
    }

    @Override
    public void removeMigrationData() {
        portPoEInfoPersistence.removeMigrationData();
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIds(List<String> adds) {
        // The parameter named adds holds device ids; when it is empty, a new empty ArrayList is
        // returned and no query runs.
        if (Utils.isEmpty(adds)){
            return new ArrayList<>();
        }
        return this.portPoEInfoPersistence.selectPoeInfoByDeviceIds(adds);
    }

    /**
     * This overload adds status varargs and delegates to queryPoeInfoByDeviceIds in the
     * persistence layer, not to selectPoeInfoByDeviceIds as the single-argument version does.
     */
    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIds(List<String> deviceIds, String... status) {
        if (Utils.isEmpty(deviceIds)){
            return new ArrayList<>();
        }
        return this.portPoEInfoPersistence.queryPoeInfoByDeviceIds(deviceIds,status);
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIdAndStatus(String deviceId, String status, String... otherStatus) {
        // Only the device id is checked; status and otherStatus pass through as they are, even
        // when null.
        if (Utils.isEmpty(deviceId)){
            return new ArrayList<>();
        }
        return this.portPoEInfoPersistence.queryPoeInfoByDeviceIdAndStatus(deviceId,status,otherStatus);
    }

    @Override
    public void dropData(){
        this.portPoEInfoPersistence.dropData();
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIdAndPorts(List<String> deviceIds, List<Integer> ports) {
        // Both lists must be non-empty, or the query is skipped and a new empty list from
        // jcommander's Lists.newArrayList is returned; for example, deviceIds [d1] with ports []
        // gives an empty list.
        if (Utils.isEmpty(deviceIds) || Utils.isEmpty(ports)){
            return Lists.newArrayList();
        }
        return this.portPoEInfoPersistence.queryPoeInfoByDeviceIdAndPorts(deviceIds,ports);
    }
}
