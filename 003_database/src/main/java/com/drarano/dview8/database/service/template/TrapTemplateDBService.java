/*
 * Declares the storage contract for TrapTemplate records. It covers batch create, update and
 * delete, lookups by id, id list or detail, listing all, name matching, and a paged search with
 * its count. It also offers a lookup by trap OID and version.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.TrapTemplate;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for TrapTemplate records.
 */
public interface TrapTemplateDBService {

	TrapTemplate queryTrapTemplateById(String id);

	List<TrapTemplate> queryAll();

	void createTrapTemplates(List<TrapTemplate> trapTemplates);

	void updateTrapTemplates(List<TrapTemplate> trapTemplates);

	void deleteTrapTemplates(List<String> trapTemplateIDs);

	/**
	 * Page size comes before current page, then an orderBy map; queryCount takes the same
	 * TrapTemplate condition.
	 */
	List<TrapTemplate> queryTrapTemplates(TrapTemplate condition, Integer pageSize, Integer curPage, Map<String, String> orderBy);

	Long queryCount(TrapTemplate condition);

	List<TrapTemplate> queryTrapTemplateIn(List<String> trapTemplateIDs);

	List<TrapTemplate> queryAllByTrapTemplateName(TrapTemplate condition);

	TrapTemplate queryDetailById(String trapTemplateId);

	/**
	 * Takes a whole TrapTemplate as the condition and returns a single record.
	 */
	TrapTemplate queryAllByTrapOidAndVersion(TrapTemplate condition);
}
