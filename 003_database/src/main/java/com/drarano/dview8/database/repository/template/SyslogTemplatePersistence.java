/*
 * Declares storage for SyslogTemplate records: lookups by id or by a sample template's name, a
 * full listing, list creates, updates and deletes, a read by a list of ids, a detail read by id,
 * and a filtered page with its count.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.SyslogTemplate;

import java.util.List;
import java.util.Map;

/**
 * Storage of SyslogTemplate documents.
 */
public interface SyslogTemplatePersistence {

	SyslogTemplate querySyslogTemplateById(String syslogTemplateId);

	List<SyslogTemplate> queryAllBySyslogTemplateName(SyslogTemplate syslogTemplate);

	List<SyslogTemplate> queryAll();

	void createSyslogTemplates(List<SyslogTemplate> syslogTemplates);

	void updateSyslogTemplates(List<SyslogTemplate> syslogTemplates);

	void deleteSyslogTemplates(List<String> ids);

	/**
	 * filters is a map of names to values. queryCount takes the same map, so one page set by skip
	 * and pageSize and its total come from one filter. sort sets the order.
	 */
	List<SyslogTemplate> querySyslogTemplates(Map<String, Object> filters, Integer skip, Integer pageSize, Map<String, String> sort);

	Long queryCount(Map<String, Object> filters);

	List<SyslogTemplate> selectAllById(List<String> ids);

	SyslogTemplate selectDetailById(String id);
}
