/*
 * Declares MibModule insert, delete by name, and lookups by name or source. Each paged query has a
 * count over the same filter minus start, limit and sorts.
 */
package com.drarano.dview8.database.repository.mibbrowser;

import com.drarano.dview8.common.model.mib.MibModule;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of MibModule documents.
 */
public interface MibModulePersistence {

    void insertMibModule(MibModule m);

    /**
     * The sorts argument is a LinkedMap, which keeps insertion order, while findMibModuleBy takes
     * a plain Map.
     */
    List<MibModule> queryMibModules(Integer start, Integer limit, LinkedMap<String, String> sorts, MibModule searchValue);

    Long countMibModules(MibModule searchValue);

    void deleteMibModule(String name);

    MibModule findMibModule(String moduleName);

    List<MibModule> queryMibModules(MibModule searchValue);

    List<MibModule> queryMibModules(List<String> modulenames);

    MibModule findMibModuleBySrc(String src);

    List<MibModule> findMibModuleBy(String moduleName, boolean parseSuccess, Integer start, Integer limit, Map<String, String> sorts);

    Long countMibModulesby(String moduleName, boolean parseSuccess);
}
