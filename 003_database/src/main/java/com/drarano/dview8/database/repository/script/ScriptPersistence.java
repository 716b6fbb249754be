/*
 * Declares Script storage on the shared repository, adding a single insert and a paged selection
 * taking boxed Integer page number and page size.
 */
package com.drarano.dview8.database.repository.script;

import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of Script documents.
 */
public interface ScriptPersistence extends DViewPersistenceRepository<Script, String> {

	void insertOne(Script script);

	List<Script> selectByPage(Integer pageNo, Integer pageSize);
}
