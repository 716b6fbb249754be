/*
 * Declares storage for TrapTemplate records, shaped like the syslog template store. It covers
 * lookups by id, by name or by trap OID with version taken from a sample template, list create,
 * update and delete, reads by ids, detail by id, and a filtered page with its count.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.TrapTemplate;

import java.util.List;
import java.util.Map;

/**
 * Storage of TrapTemplate documents.
 */
public interface TrapTemplatePersistence {

	TrapTemplate queryTrapTemplateById(String id);

	List<TrapTemplate> queryAllByTrapTemplateName(TrapTemplate trapTemplate);

	List<TrapTemplate> queryAll();

	void createTrapTemplates(List<TrapTemplate> trapTemplates);

	void updateTrapTemplates(List<TrapTemplate> trapTemplates);

	void deleteTrapTemplates(List<String> ids);

	/**
	 * queryCount takes the same filters map, so one page set by skip and pageSize and its total
	 * come from one filter.
	 */
	List<TrapTemplate> queryTrapTemplates(Map<String, Object> filters, Integer skip, Integer pageSize, Map<String, String> sort);

	Long queryCount(Map<String, Object> filters);

	List<TrapTemplate> selectAllById(List<String> ids);

	TrapTemplate selectDetailById(String id);

	/**
	 * Takes a whole TrapTemplate as the filter and returns one record.
	 */
	TrapTemplate queryAllByTrapOidAndVersion(TrapTemplate trapTemplate);
}
