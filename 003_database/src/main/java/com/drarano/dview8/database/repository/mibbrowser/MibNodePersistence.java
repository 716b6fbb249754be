/*
 * Declares MibNode inserts, one at a time or as a list, and removal by module or oid. It also has
 * overloaded queries by example node, by module and parent, or by oid, plus lookups by oid head,
 * type or module name.
 */
package com.drarano.dview8.database.repository.mibbrowser;

import com.drarano.dview8.common.model.mib.MibNode;

import java.util.List;

/**
 * Storage of MibNode documents.
 */
public interface MibNodePersistence {

    void insertMibNode(MibNode n);

    void batchInsertMibNode(List<MibNode> n);

    List<MibNode> queryMibNodes(MibNode mibNode);

    List<MibNode> queryMibNodes(String moduleName, String parentName);

    void removeMibNodesByModule(String moduleName);

    void removeMibNodesByOid(String oid);

    List<MibNode> queryMibNodes(String oid);

    List<MibNode> queryMibNodesByOidHead(String oid);

    List<MibNode> queryMibNodesByType(String typeName);

    List<MibNode> queryMibNodesByModuleName(String moduleName);
}
