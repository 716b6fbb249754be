/*
 * Persists scripts through the injected ScriptPersistence and returns them a page at a time, with
 * page 1 and size 10 used for null or non-positive paging values.
 */
package com.drarano.dview8.database.service.script.impl;

import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.database.repository.script.ScriptPersistence;
import com.drarano.dview8.database.service.script.ScriptDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScriptDBServiceImpl implements ScriptDBService {
    
    @Autowired
    private ScriptPersistence scriptPersistence;

    @Override
    public void add(Script script) {
        this.scriptPersistence.insertOne(script);
    }

    @Override
    public List<Script> queryByPage(Integer pageNum, Integer pageSize) {
        // No ordering is applied here, unlike the schedule services; selectByPage receives only
        // the page number and size.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        
        return this.scriptPersistence.selectByPage(pageNum, pageSize);
    }

    @Override
    public long count() {
        return this.scriptPersistence.count();
    }

}
