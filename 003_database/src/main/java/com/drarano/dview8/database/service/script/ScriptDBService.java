/*
 * Declares insert, paged query and total count for Script records; count pairs with queryByPage
 * for paging.
 */
package com.drarano.dview8.database.service.script;

import com.drarano.dview8.common.model.script.Script;

import java.util.List;

/**
 * Storage operations for Script records.
 */
public interface ScriptDBService {

    void add(Script script);

    List<Script> queryByPage(Integer pageNum, Integer pageSize);

    long count();
}
