/*
 * Spring service that checks inputs and forwards interface (port) reads and writes to the
 * interface persistence, keyed by id, device id, ifIndex, port index, MAC, name or description.
 * Most methods check their key inputs and return null, 0 or nothing before touching the store,
 * while a few forward unconditionally. The single-argument modifys and upsertByDevIdAndIfIndex
 * upper-case each interface's three MAC fields in place before writing; the other write methods
 * pass objects on as given. Several queries take a varargs list of field names, which is passed
 * through to the persistence unchanged.
 */
package com.drarano.dview8.database.service.device.impl;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.InterfacePersistence;
import com.drarano.dview8.database.service.device.InterfaceDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 端口 服务实现类
 * </p>
 */
@Service
public class InterfaceDBServiceImpl implements InterfaceDBService {

    @Autowired
    private InterfacePersistence interfacePersistence;

    /**
     * 删除指定设备下的指定端口
     *
     * @param deviceId
     * @param ifindexs
     */
    @Override
    public void removeByDeviceIdAndIfindexs(String deviceId, List<Integer> ifindexs) {
        // Both a device id and a non-empty ifIndex list are required; otherwise nothing is
        // deleted.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(ifindexs)) {
            return;
        }
        interfacePersistence.deleteByDeviceIdAndIfindexs(deviceId, ifindexs);
    }

    /**
     * 按照ID查询
     *
     * @param id
     * @return
     */
    @Override
    public Interface queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return interfacePersistence.selectById(id);
    }

    /**
     * 批量添加接口数据
     *
     * @param intfList
     */
    @Override
    public void adds(List<Interface> intfList) {
        // An empty list skips the batch insert entirely; the list contents are neither checked nor
        // changed.
        if (Utils.isEmpty(intfList)) {
            return;
        }
        interfacePersistence.batchInsert(intfList);
    }

    /**
     * 批量修改接口数据
     *
     * @param intfList
     */
    @Override
    public void modifys(List<Interface> intfList) {
        if (Utils.isEmpty(intfList)) {
            return;
        }
        // Null entries are skipped here but remain in the list handed to batchUpdateById. Each
        // non-empty MAC field on the caller's object is upper-cased in place, e.g. "ab-cd" becomes
        // "AB-CD"; empty fields are left untouched.
        for (Interface interf: intfList) {
            if (interf == null) {
                continue;
            }

            if(!Utils.isEmpty(interf.getIntfMacAddr())){
                interf.setIntfMacAddr(interf.getIntfMacAddr().toUpperCase());
            }
            if(!Utils.isEmpty(interf.getConnectedMac())){
                interf.setConnectedMac(interf.getConnectedMac().toUpperCase());
            }
            if(!Utils.isEmpty(interf.getDeviceMacAddr())){
                interf.setDeviceMacAddr(interf.getDeviceMacAddr().toUpperCase());
            }
        }

        interfacePersistence.batchUpdateById(intfList);
    }

    /**
     * 按照设备ID查询接口列表
     *
     * @param deviceId
     * @return
     */
    @Override
    public List<Interface> queryByDevId(String deviceId) {
        // An empty device id gives null rather than an empty list.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return interfacePersistence.selectByDevId(deviceId);
    }

    @Override
    public Interface queryByMacAndName(String macAddr, String name) {
        // Null comes back only when both the MAC and the name are empty; with only one empty, the
        // query still runs with the other.
        if (Utils.isEmpty(macAddr) && Utils.isEmpty(name)) {
            return null;
        }
        return interfacePersistence.selectByMacAndName(macAddr, name);
    }

    /**
     * 按照设备ID和接口名称查询
     *
     * @param intfName 接口名称
     * @return 接口
     */
    @Override
    public Interface queryByDevIdAndName(String deviceId, String intfName) {
        // Same both-empty rule as queryByMacAndName, so one empty key still reaches
        // selectByDevIdAndName.
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(intfName)) {
            return null;
        }
        return interfacePersistence.selectByDevIdAndName(deviceId, intfName);
    }

    /**
     * 按照设备ID和端口描述查询
     * @param deviceId
     * @param intfDesc 端口描述
     * @return
     */
    @Override
    public Interface queryByDevIdAndDesc(String deviceId, String intfDesc) {
        // Returns null only when both the device id and the description are empty.
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(intfDesc)) {
            return null;
        }
        return interfacePersistence.selectByDevIdAndDesc(deviceId, intfDesc);
    }

    @Override
    public Interface queryByDevIdAndIfIndex(String deviceId, String intfIndex) {
        // The ifIndex stays a string here, unlike queryByDevIdAndIfIndexs, which parses its
        // indexes to integers.
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(intfIndex)) {
            return null;
        }
        return interfacePersistence.queryByDevIdAndIndex(deviceId, intfIndex);
    }

    /**
     * 按照设备ID和接口索引批量查询
     *
     * @param deviceId
     * @param ifindex
     * @return
     */
    @Override
    public List<Interface> queryByDevIdAndIfIndexs(String deviceId, List<String> ifindex, String... queryField) {
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(ifindex)) {
            return null;
        }
        // Each index string goes through Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException; for example ["3", "12"] becomes [3, 12]. A null list becomes an
        // empty one, which reaches the query when only the device id is given.
        List<Integer> list = ifindex == null ? new ArrayList<>()
                : ifindex.stream().map(Integer::parseInt).collect(Collectors.toList());
        return interfacePersistence.queryByDevIdAndIfIndexs(deviceId, list, queryField);
    }



    /**
     * 按照设备ID和端口索引查询
     *
     * @param deviceId
     * @param intfPortIndex
     * @return
     */
    @Override
    public Interface queryByDevIdAndPortIndex(String deviceId, String intfPortIndex) {
        // Here either empty key returns null, unlike the both-empty rule of the name and MAC
        // lookups, and a port index of "N/A" in any letter case counts as no index.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(intfPortIndex) || intfPortIndex.equalsIgnoreCase("N/A")) {
            return null;
        }
        return interfacePersistence.queryByDevIdAndPortIndex(deviceId, intfPortIndex);
    }

    /**
     * 基础字段查询
     * @param deviceId
     * @param queryField
     * @return
     */
    @Override
    public Interface queryBaseInfoByDevIdAndPortIndex(String deviceId, String intfPortIndex, String... queryField){
        // Same guard as queryByDevIdAndPortIndex; the requested field names pass through to the
        // persistence unchanged.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(intfPortIndex) || intfPortIndex.equalsIgnoreCase("N/A")) {
            return null;
        }
        return interfacePersistence.queryBaseInfoByDevIdAndPortIndex(deviceId, intfPortIndex, queryField);
    }

    /**
     * 按照设备ID和端口MAC查询
     *
     * @param deviceId
     * @param intfMac
     * @return
     */
    @Override
    public Interface queryByDevIdAndPortMac(String deviceId, String intfMac) {
        // Null only when both the device id and the MAC are empty; the MAC is not upper-cased
        // before this lookup.
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(intfMac)) {
            return null;
        }
        return interfacePersistence.queryByDevIdAndPortMac(deviceId, intfMac);
    }

    /**
     * 分页模糊查询
     *
     * @param mac
     * @param netId
     * @param start
     * @param num
     * @return
     */
    @Override
    public List<Interface> queryByMacAndNetIdPage(String mac, String netId, Integer start, Integer num) {
        // Only the MAC and the network id are checked, and null only if both are empty; start and
        // num go through unchecked, including null.
        if (Utils.isEmpty(mac) && Utils.isEmpty(netId)) {
            return null;
        }
        return interfacePersistence.selectByMacAndNetIdPage(mac, netId, start, num);
    }

    /**
     * 批量删除指定设备下的所有端口
     *
     * @param deviceIds
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return interfacePersistence.deleteByDeviceIds(deviceIds);
    }

    /**
     * 根据设备ID置成未知
     * @param deviceIds
     */
    @Override
    public void modifyByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        interfacePersistence.updateByDeviceIds(deviceIds);
    }


    /**
     * 修改端口管理状态
     *
     * @return
     */
    @Override
    public long modifyAdminStatus(String deviceId, Integer ifIndex, String ifName, String adminStatus) {
    	// Only the device id is checked; a null ifIndex or ifName is passed through, and 0 means
    	// nothing was attempted.
    	if (Utils.isEmpty(deviceId)) {
            return 0;
        }
        return interfacePersistence.modifyAdminStatus(deviceId, ifIndex,ifName,adminStatus);
    }

    /**
     * 根据设备ID，计算该设备接口数量
     *
     * @param deviceId
     * @return
     */
    @Override
    public long countByDeviceId(String deviceId) {
        // An empty device id counts as zero interfaces, with no query.
        if (Utils.isEmpty(deviceId)) {
            return 0;
        }
        return interfacePersistence.countByDeviceId(deviceId);
    }

    /**
     * 批量更新(条件是设备id，接口ifIndex)
     *
     * @param intfList
     */
    @Override
    public long upsertByDevIdAndIfIndex(List<Interface> intfList) {
        if (Utils.isEmpty(intfList)) {
            return 0;
        }
        // Same in-place MAC upper-casing as the single-argument modifys, done before the upsert
        // keyed on device id and ifIndex; null entries stay in the list.
        for (Interface interf: intfList) {
            if (interf == null) {
                continue;
            }

            if(!Utils.isEmpty(interf.getIntfMacAddr())){
                interf.setIntfMacAddr(interf.getIntfMacAddr().toUpperCase());
            }
            if(!Utils.isEmpty(interf.getConnectedMac())){
                interf.setConnectedMac(interf.getConnectedMac().toUpperCase());
            }
            if(!Utils.isEmpty(interf.getDeviceMacAddr())){
                interf.setDeviceMacAddr(interf.getDeviceMacAddr().toUpperCase());
            }
        }

        return interfacePersistence.upsertByDevIdAndIfIndex(intfList);
    }

    /**
     * 根据逻辑ID，查询所有设备ID列表
     *
     * @param logicDeviceId
     * @return
     */
    @Override
    public List<String> queryDeviceIds(Integer logicDeviceId) {
        // Null, or any logic id below 1, is treated as absent and gives null.
        if (logicDeviceId == null || logicDeviceId < 1) {
            return null;
        }
        return interfacePersistence.selectDeviceIds(logicDeviceId);
    }

    /**
     * 通过设备IDs查询所有接口
     *
     * @param devIds
     * @return
     */
    @Override
    public List<Interface> queryByDevIds(List<String> devIds, String... fields) {
        if (Utils.isEmpty(devIds)) {
            return null;
        }
        return interfacePersistence.selectByDevIds(devIds, fields);
    }

    /**
     * 为数据迁移，清理脏数据
     */
    @Override
    public void removeMigrationData() {
        interfacePersistence.removeMigrationData();
    }

    /**
     * 分页查询端口列表
     *
     * @param paramMap
     * @return
     */
    @Override
    public List<Interface> pageInterfaces(Map<String, Object> paramMap) {
        // A null map gives null here, while pageCount answers 0L for the same map.
        if(paramMap == null){
            return null;
        }
        return interfacePersistence.pageInterfaces(paramMap);
    }

    /**
     * 端口列表总数查询
     *
     * @param paramMap
     * @return
     */
    @Override
    public Long pageCount(Map<String, Object> paramMap) {
        if(paramMap == null){
            return 0L;
        }
        return interfacePersistence.queryCount(paramMap); 
    }

    /**
     * 查询端口列表设备ID集
     * 
     * @return
     */
    @Override
    public List<String> queryDeviceIds() {
        return interfacePersistence.selectDeviceIds();
    }

    /**
     * 批量更新端口管理状态
     *
     */
    @Override
    public void batchModifyAdminStatus(String deviceId, List<Integer> ifIndexes, String adminStatus) {
        // All three inputs must be present; any empty one makes the call do nothing.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(ifIndexes) || Utils.isEmpty(adminStatus)) {
            return;
        }
        interfacePersistence.batchUpdateAdminStatus(deviceId, ifIndexes, adminStatus);
    }


    /**
     * 根据设备ID查询端口基本信息
     *
     * @param deviceId
     * @return
     */
    @Override
    public List<Interface> queryBaseInfoByDevId(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return interfacePersistence.queryBaseInfoByDevId(deviceId);
    }

    @Override
    public List<Interface> queryIntfsByDevIds(List<String> devIds,String... fields) {
        // An empty id list gives null; the field names are forwarded as given.
        if(Utils.isEmpty(devIds)){
            return null;
        }
        return interfacePersistence.queryIntfsByDevIds(devIds,fields);
    }

    @Override
    public List<Interface> queryByDeviceId(String deviceId,String... fields) {
        // Unlike the other device-id lookups here, an empty id gives a new empty list rather than
        // null.
        if(Utils.isEmpty(deviceId))return new ArrayList<>();
        return interfacePersistence.queryByDeviceId(deviceId,fields);
    }

    /**
     * 根据接口ID去查询
     * 
     * @param intfIds
     * @param queryField
     * @return
     */
    @Override
    public List<Interface> queryIntfsByIds(List<String> intfIds, String... queryField) {
        if (Utils.isEmpty(intfIds)) {
            return null;
        }
        return interfacePersistence.queryIntfsByIds(intfIds, queryField);
    }

    /**
     * 批量更新不为空的属性
     *
     * @param interfaces
     * @return
     */
    @Override
    public long updateFiledsById(List<Interface> interfaces, List<String> excludeFields) {
        // An empty list returns 0 with no update; excludeFields is passed on without a check.
        if (Utils.isEmpty(interfaces)) {
            return 0;
        }
        return interfacePersistence.updateFiledsById(interfaces, excludeFields);
    }

    /**
     * 删除全部数据
     */
    @Override
    public void dropData() {
        // Runs with no guard, so every call reaches the persistence dropData.
        interfacePersistence.dropData();
    }


    @Override
    public List<Interface> queryIntfsByDevIds(Map<String, List<String>> queryParams, String... queryField) {

        // No guard: the parameter map and field names, even when null, go straight to the
        // persistence.
        return interfacePersistence.queryIntfsByDevIds(queryParams, queryField);
    }

    /**
     * 更新设备信息
     *
     * @param id
     * @param nodeInformation
     * @return
     */
    @Override
    public long updateDeviceInfo(String id, String nodeInformation) {
        // Both the id and the node information must be non-empty; otherwise 0 is returned without
        // an update.
        if (Utils.isEmpty(id) || Utils.isEmpty(nodeInformation)) {
            return 0;
        }
        return interfacePersistence.updateDeviceInfo(id, nodeInformation);
    }

    /**
     * 批量更新端口，条件是端口id，更新不为空的字段
     *
     * @param intfList
     */
    @Override
    public void modifys(List<Interface> intfList, String... updateFields) {
        // Unlike the single-argument modifys, MAC fields are not upper-cased here; the list and
        // the update field names go to the persistence as given.
        if (Utils.isEmpty(intfList)) {
            return;
        }
        interfacePersistence.modifys(intfList, updateFields);
    }

    /**
     * 分页查询端口
     * @param page
     * @param limit
     * @param fields
     * @return
     */
    @Override
    public List<Interface> queryInterfaceByPage(Integer page, Integer limit, String... fields) {
        // page and limit are passed on unchecked, including null.
        return interfacePersistence.queryInterfaceByPage(page, limit, fields);
    }

    @Override
    public Long setInterfaceUnknown(List<String> interfaceList){
        // The list is passed without an emptiness check, and the persistence result is returned as
        // is.
        return  interfacePersistence.setInterfaceUnknown(interfaceList);
    }

    /**
     * 查询所有接口数量
     * @return
     */
    @Override
    public long countAll() {
        return interfacePersistence.countAll();
    }
}
