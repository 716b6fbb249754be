/*
 * Declares the storage contract for SyslogTemplate records. It covers batch create, update and
 * delete, lookups by id, id list or detail, listing all, name matching, and a paged search with
 * its count.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.SyslogTemplate;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for SyslogTemplate records.
 */
public interface SyslogTemplateDBService {

	SyslogTemplate querySyslogTemplateById(String id);

	List<SyslogTemplate> queryAll();

	void createSyslogTemplates(List<SyslogTemplate> syslogTemplates);

	void updateSyslogTemplates(List<SyslogTemplate> syslogTemplates);

	void deleteSyslogTemplates(List<String> syslogTemplateIDs);

	/**
	 * Page size comes before current page, then an orderBy map; queryCount takes the same
	 * SyslogTemplate condition.
	 */
	List<SyslogTemplate> querySyslogTemplates(SyslogTemplate condition, Integer pageSize, Integer curPage, Map<String, String> orderBy);

	Long queryCount(SyslogTemplate condition);

	List<SyslogTemplate> querySyslogTemplateIn(List<String> syslogTemplateIDs);

	/**
	 * Takes a whole SyslogTemplate as the condition rather than a name string.
	 */
	List<SyslogTemplate> queryAllBySyslogTemplateName(SyslogTemplate condition);

	SyslogTemplate queryDetailById(String syslogTemplateId);
}
