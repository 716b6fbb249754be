/*
 * Spring service that screens arguments before handing topology-user work to the injected
 * TopologyUserPersistence. Methods that take an id, name, device id or list first check it and,
 * when it is null or empty, return null or do nothing without touching storage. Otherwise the call
 * is delegated unchanged and the persistence result is returned as is. The no-argument listing,
 * count and drop methods pass straight through with no checks. Writes return nothing, so a caller
 * cannot tell a skipped empty input from a completed one.
 */
package com.drarano.dview8.database.service.topology.impl;

import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.topology.TopologyUserPersistence;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopologyUserMapDBServiceImpl implements TopologyUserMapDBService {


    @Autowired
    private TopologyUserPersistence topologyUserPersistence;

    @Override
    public TopoUserMap selectTopoUserById(String topoId , String ...fields){
        // A null or empty id gives null without a query. The fields varargs may be empty and are
        // passed on unchanged.
        if(!Utils.isEmpty(topoId)){
            return topologyUserPersistence.selectTopoUserById(topoId , fields) ;
        }
        return null ;
    }

    /**
     * 添加拓扑的用户信息
     * @param topoUsers
     */
    @Override
    public void addTopologyUsers(List<TopoUserMap> topoUsers){
        // A null or empty list is skipped, so no batch insert is sent with nothing in it.
        if(!Utils.isEmpty(topoUsers)){
            topologyUserPersistence.addTopologyUsers(topoUsers) ;
        }
    }

    /**
     * 批量修改用户
     * @param topoUsers
     */
    @Override
    public void modifyTopologyUser(List<TopoUserMap> topoUsers){
        if(!Utils.isEmpty(topoUsers)){
            topologyUserPersistence.modifyTopologyUser(topoUsers);
        }
    }

    @Override
    public void removeTopologyUser(List<String> topoUserId){
        // The same guard applies to removal: an empty id list never reaches the persistence
        // delete.
        if(!Utils.isEmpty(topoUserId)){
            topologyUserPersistence.removeTopologyUsers(topoUserId);
        }
    }

    @Override
    public TopoUserMap queryTopologyUserById(String id) {
        // Only null is rejected here. An empty string still goes to the query, unlike the name and
        // device lookups, which use Utils.isEmpty.
        if(id==null){
            return null;
        }
        return topologyUserPersistence.queryTopologyUserById(id);
    }

    @Override
    public List<TopoUserMap> queryTopologyUserAll() {
        return topologyUserPersistence.queryTopologyUserAll();
    }

    @Override
    public TopoUserMap queryTopologyUserByName(String name) {
        if(Utils.isEmpty(name)){
            return null ;
        }
        return topologyUserPersistence.selectTopologyUserByName(name) ;
    }

    @Override
    public List<TopoUserMap> queryTopologyUserByDeviceId(String deviceId) {
        // A blank device id gives null, not an empty list, so callers must null-check before
        // iterating.
        if(Utils.isEmpty(deviceId)){
            return null ;
        }
        return topologyUserPersistence.selectTopologyUserByDeviceId(deviceId) ;
    }

    @Override
    public Long queryCountTopologyNum() {
        return topologyUserPersistence.selectCountTopologyNum();
    }

    @Override
    public void dropData() {
        // No guard: what gets dropped is decided entirely by the persistence layer.
        topologyUserPersistence.dropData() ;
    }
}
