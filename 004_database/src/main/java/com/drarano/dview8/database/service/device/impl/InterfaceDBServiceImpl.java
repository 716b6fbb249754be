/*
 * Passes every InterfaceDBService call to the injected InterfacePersistence, and most methods
 * first check their arguments. When ids are blank or lists empty, a method returns null, 0, an
 * empty list or nothing without calling persistence. The check differs by method: some give up
 * only when both keys are blank, others when either is. Before inserts, id-based batch updates and
 * upserts, the three MAC fields of each element are upper-cased in place, so the caller's objects
 * are changed too.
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

@Service
public class InterfaceDBServiceImpl implements InterfaceDBService {

    /**
     * Injected by Spring; the only collaborator, and the target of every method here.
     */
    @Autowired
    private InterfacePersistence interfacePersistence;

    @Override
    public void removeByDeviceIdAndIfindexs(String deviceId, List<Integer> ifindexs) {
        // Either key blank means nothing is deleted, so a null or empty index list never reaches
        // the delete.
        if(Utils.isEmpty(deviceId) || Utils.isEmpty(ifindexs)){
            return ;
        }
        interfacePersistence.deleteByDeviceIdAndIfindexs(deviceId, ifindexs);
    }

    @Override
    public Interface queryById(String intfId) {
        if(Utils.isEmpty(intfId)){
            return null;
        }
        return interfacePersistence.selectById(intfId);
    }

    @Override
    public void adds(List<Interface> intfs) {
        if(Utils.isEmpty(intfs)){
            return;
        }
        // Null entries are skipped during normalization but stay in the list passed to
        // batchInsert.
        for(Interface intf : intfs){
            if(intf == null){
                continue;
            }
            // Upper-cases the stored MAC, e.g. "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF";
            // blank values are left as they are.
            if(!Utils.isEmpty(intf.getIntfMacAddr())){
                intf.setIntfMacAddr(intf.getIntfMacAddr().toUpperCase());
            }
            if(!Utils.isEmpty(intf.getConnectedMac())){
                intf.setConnectedMac(intf.getConnectedMac().toUpperCase());
            }
            if(!Utils.isEmpty(intf.getDeviceMacAddr())){
                intf.setDeviceMacAddr(intf.getDeviceMacAddr().toUpperCase());
            }
        }
        interfacePersistence.batchInsert(intfs);
    }

    @Override
    public void modifys(List<Interface> intfs) {
        if(Utils.isEmpty(intfs)){
            return;
        }
        // Same MAC normalization as adds, followed by an update keyed on each element's id.
        for(Interface intf : intfs){
            if(intf == null){
                continue;
            }
            if(!Utils.isEmpty(intf.getIntfMacAddr())){
                intf.setIntfMacAddr(intf.getIntfMacAddr().toUpperCase());
            }
            if(!Utils.isEmpty(intf.getConnectedMac())){
                intf.setConnectedMac(intf.getConnectedMac().toUpperCase());
            }
            if(!Utils.isEmpty(intf.getDeviceMacAddr())){
                intf.setDeviceMacAddr(intf.getDeviceMacAddr().toUpperCase());
            }
        }
        interfacePersistence.batchUpdateById(intfs);
    }

    @Override
    public List<Interface> queryByDevId(String id) {
        if(Utils.isEmpty(id)){
            return null;
        }
        return interfacePersistence.selectByDevId(id);
    }

    @Override
    public Interface queryByMacAndName(String name, String deviceId) {
        // Returns null only when both arguments are blank; if just one is blank, the query still
        // runs with it.
        if(Utils.isEmpty(name) && Utils.isEmpty(deviceId)){
            return null;
        }
        return interfacePersistence.selectByMacAndName(name, deviceId);
    }

    @Override
    public Interface queryByDevIdAndName(String deviceId, String name) {
        if(Utils.isEmpty(deviceId) && Utils.isEmpty(name)){
            return null;
        }
        return interfacePersistence.selectByDevIdAndName(deviceId, name);
    }

    @Override
    public Interface queryByDevIdAndDesc(String devId, String desc) {
        if(Utils.isEmpty(devId) && Utils.isEmpty(desc)){
            return null;
        }
        return interfacePersistence.selectByDevIdAndDesc(devId, desc);
    }

    @Override
    public Interface queryByDevIdAndIfIndex(String deviceId, String index) {
        if(Utils.isEmpty(deviceId) && Utils.isEmpty(index)){
            return null;
        }
        return interfacePersistence.queryByDevIdAndIndex(deviceId, index);
    }

    @Override
    public List<Interface> queryByDevIdAndIfIndexs(String deviceId, List<String> portIndexs, String... fields) {
        // Null when portIndexs is null, or when both it and deviceId are blank; a blank deviceId
        // with indexes still queries.
        if((Utils.isEmpty(deviceId) && Utils.isEmpty(portIndexs)) || portIndexs == null){
            return null;
        }
        // Each string is parsed as a decimal int, e.g. ["3","12"] becomes [3,12]. A non-numeric or
        // null entry throws NumberFormatException, and an empty list passes on as an empty Integer
        // list.
        List<Integer> ifIndexes = portIndexs.stream().map(Integer::parseInt).collect(Collectors.toList());
        return interfacePersistence.queryByDevIdAndIfIndexs(deviceId, ifIndexes, fields);
    }

    @Override
    public Interface queryByDevIdAndPortIndex(String deviceId, String portIndex) {
        if(Utils.isEmpty(deviceId) && Utils.isEmpty(portIndex)){
            return null;
        }
        return interfacePersistence.queryByDevIdAndPortIndex(deviceId, portIndex);
    }

    @Override
    public Interface queryBaseInfoByDevIdAndPortIndex(String deviceId, String portIndex, String... fileds) {
        if(Utils.isEmpty(deviceId) && Utils.isEmpty(portIndex)){
            return null;
        }
        return interfacePersistence.queryBaseInfoByDevIdAndPortIndex(deviceId,portIndex, fileds);
    }

    @Override
    public Interface queryByDevIdAndPortMac(String deviceId, String macAddr) {
        if(Utils.isEmpty(deviceId) && Utils.isEmpty(macAddr)){
            return null;
        }
        return interfacePersistence.queryByDevIdAndPortMac(deviceId, macAddr);
    }

    @Override
    public List<Interface> queryByMacAndNetIdPage(String name, String deviceId, Integer pageNum, Integer size) {
        if(Utils.isEmpty(name) && Utils.isEmpty(deviceId)){
            return null;
        }
        return interfacePersistence.selectByMacAndNetIdPage(name, deviceId,pageNum,size);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 deleted rows without a call; otherwise the count comes from
        // persistence.
        if(Utils.isEmpty(deviceIds)){
            return 0L;
        }
        return interfacePersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void modifyByDeviceIds(List<String> deviceIds) {
        if(Utils.isEmpty(deviceIds)){
            return;
        }
        interfacePersistence.updateByDeviceIds(deviceIds);
    }

    @Override
    public long modifyAdminStatus(String deviceId, Integer ifIndex, String adminStatus, String operStatus) {
        // Only deviceId is checked; ifIndex and both statuses may be null when passed on.
        if(Utils.isEmpty(deviceId)){
            return 0L;
        }
        return interfacePersistence.modifyAdminStatus(deviceId, ifIndex, adminStatus, operStatus);
    }

    @Override
    public long countByDeviceId(String devId) {
        if(Utils.isEmpty(devId)){
            return 0L;
        }
        return interfacePersistence.countByDeviceId(devId);
    }

    @Override
    public long upsertByDevIdAndIfIndex(List<Interface> intfs) {
        if(Utils.isEmpty(intfs)){
            return 0;
        }
        // Same in-place MAC upper-casing as adds, so upserted rows match inserted ones in case.
        for(Interface intf : intfs){
            if(intf == null){
                continue;
            }
            if(!Utils.isEmpty(intf.getIntfMacAddr())){
                intf.setIntfMacAddr(intf.getIntfMacAddr().toUpperCase());
            }
            if(!Utils.isEmpty(intf.getConnectedMac())){
                intf.setConnectedMac(intf.getConnectedMac().toUpperCase());
            }
            if(!Utils.isEmpty(intf.getDeviceMacAddr())){
                intf.setDeviceMacAddr(intf.getDeviceMacAddr().toUpperCase());
            }
        }
        return interfacePersistence.upsertByDevIdAndIfIndex(intfs);
    }

    @Override
    public List<String> queryDeviceIds(Integer ifType) {
        // Null, zero and negative types return null without querying; only types of 1 or more are
        // looked up.
        if(null == ifType || ifType < 1){
            return null;
        }
        return interfacePersistence.selectDeviceIds(ifType);
    }

    @Override
    public List<Interface> queryByDevIds(List<String> devIds, String... fields) {
        if(Utils.isEmpty(devIds)){
            return null;
        }
        return interfacePersistence.selectByDevIds(devIds, fields);
    }

    @Override
    public void removeMigrationData() {
        // Runs unconditionally; there are no arguments to check.
        interfacePersistence.removeMigrationData();
    }

    @Override
    public List<Interface> pageInterfaces(Map<String, Object> map) throws Exception {
        // A null criteria map gives null here, while pageCount gives 0L for the same input.
        if(map == null){
            return null;
        }
        return interfacePersistence.pageInterfaces(map);
    }

    @Override
    public Long pageCount(Map<String, Object> map) throws Exception {
        if(map == null){
            return 0L;
        }
        return interfacePersistence.queryCount(map);
    }

    @Override
    public List<String> queryDeviceIds() {
        // Unlike queryDeviceIds(Integer), this form has no filter and no guard.
        return interfacePersistence.selectDeviceIds();
    }

    @Override
    public void batchModifyAdminStatus(String deviceId, List<Integer> ifIndexs, String operStatus) {
        // All three arguments must be non-blank; only operStatus is passed on as the new status
        // value.
        if(Utils.isEmpty(deviceId) || Utils.isEmpty(ifIndexs) || Utils.isEmpty(operStatus)){
            return;
        }
        interfacePersistence.batchUpdateAdminStatus(deviceId, ifIndexs, operStatus);
    }

    @Override
    public List<Interface> queryByPage(Integer pageNo , Integer pageSize) {
        // Missing or non-positive values fall back to defaults, e.g. queryByPage(0, null) calls
        // selectByPage(1, 10); pages are numbered from 1.
        if(pageSize == null ||  pageSize <= 0){
            pageSize = 10;
        }
        if(pageNo == null || pageNo <= 0){
            pageNo = 1;
        }

        return interfacePersistence.selectByPage(pageNo, pageSize);
    }

    @Override
    public List<Interface> queryBaseInfoByDevId(String devId) {
        if(Utils.isEmpty(devId)){
            return null;
        }
        return interfacePersistence.queryBaseInfoByDevId(devId);
    }

    @Override
    public List<Interface> queryIntfsByDevIds(List<String> deviceIds, String... fields) {
        if(Utils.isEmpty(deviceIds)){
            return null;
        }
        return interfacePersistence.queryIntfsByDevIds(deviceIds,fields);
    }

    @Override
    public List<Interface> queryByDeviceId(String deviceId, String... fields) {
        // Returns an empty list rather than null on a blank id, unlike most lookups here, so
        // callers can iterate without a null check.
        if(Utils.isEmpty(deviceId)){
            return new ArrayList<>();
        }
        return interfacePersistence.queryByDeviceId(deviceId, fields);
    }

    @Override
    public List<Interface> queryIntfsByIds(List<String> intfIds, String... fields) {
        if(Utils.isEmpty(intfIds)){
            return null;
        }
        return interfacePersistence.queryIntfsByIds(intfIds,fields);
    }

    @Override
    public long updateFiledsById(List<Interface> intfs, List<String> fileds) {
        // Only the entity list is checked; fileds is passed on even when null or empty.
        if (Utils.isEmpty(intfs)) {
            return 0;
        }
        return interfacePersistence.updateFiledsById(intfs, fileds);
    }

    @Override
    public void dropData() {
        // Runs with no guard whenever called.
        interfacePersistence.dropData();
    }

    @Override
    public List<Interface> queryIntfsByDevIds(Map<String, List<String>> intefaceMap, String... fields) {
        // No guard: a null or empty map goes straight to persistence.
        return interfacePersistence.queryIntfsByDevIds(intefaceMap,fields);
    }

    @Override
    public long updateDeviceInfo(String logicalDevId, String deviceId) {
        // Both ids are required; if either is blank, 0 is returned as the updated count.
        if(Utils.isEmpty(logicalDevId) ||Utils.isEmpty(deviceId)){
            return 0L;
        }
        return interfacePersistence.updateDeviceInfo(logicalDevId,deviceId);
    }

    @Override
    public void modifys(List<Interface> updateInfas, String... fileds) {
        // No MAC upper-casing here, unlike the one-argument modifys, so MAC values are written in
        // whatever case they arrive.
        if (Utils.isEmpty(updateInfas)) {
            return;
        }
        interfacePersistence.modifys(updateInfas,fileds);
    }

    @Override
    public List<Interface> queryInterfaceByPage(Integer limit, Integer offset, String... fileds) {
        // limit and offset go through unchecked, with none of the defaulting that queryByPage
        // applies.
        return interfacePersistence.queryInterfaceByPage(limit,offset,fileds);
    }

}
