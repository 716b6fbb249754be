/*
 * Declares NetflowInterface storage without extending the shared repository, so it has no
 * inherited members. Its lookup is overloaded: lists of type ids, indexes and fields give a list,
 * while one type id and one index give a single object.
 */
package com.drarano.dview8.database.repository.netflow;

import com.drarano.dview8.common.model.netflow.NetflowInterface;

import java.util.List;

/**
 * Storage of NetflowInterface documents.
 */
public interface NetflowInterfacePersistence {

    List<NetflowInterface> queryDeviceInterfaceByIpAndIndex(List<String> typeIdList, List<String> indexList, List<String> fields);

    void addDeviceInterfaces(List<NetflowInterface> netflowInterfaceList);

    NetflowInterface queryDeviceInterfaceByIpAndIndex(String typeId, String index);

    void modifyDeviceInterfaces(List<NetflowInterface> list);
}
