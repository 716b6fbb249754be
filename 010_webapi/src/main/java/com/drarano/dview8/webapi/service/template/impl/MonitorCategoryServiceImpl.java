/*
 * Manages monitor categories: batch add and update, removal, lookups and paged listing. Adds and
 * updates run the same checks. First `checkMonitorCategorys` checks the whole batch: it fills in
 * missing ids and rejects null or repeated names and ids. Then `checkMointorCategoryAttrs` checks
 * each input against the database and validates its default items, which can set generated ids and
 * timestamps on the inputs. Nothing is written until every input has passed, so one bad entry
 * aborts the whole batch. A rename is copied onto the monitor templates filed under the old name.
 * Removal is refused while any template still refers to the category.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorCategorys;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.service.alarm.AlarmRuleDefineService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.MonitorCategoryService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class MonitorCategoryServiceImpl extends AbstractAuthorityService implements MonitorCategoryService {

	private static final Logger LOG = LoggerFactory.getLogger(MonitorCategoryServiceImpl.class);
	/**
	 * Turns error keys into messages for the current request locale; every `ServiceException` here
	 * carries the tag, that message, the key and any message arguments.
	 */
	@Autowired
	private MessageSource messageSource;
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	/**
	 * Used only by removal, to delete the alarm rules tied to the categories before the categories
	 * themselves go.
	 */
	@Autowired
	private AlarmRuleDefineService alarmRuleDefineService;
	/**
	 * Refreshes cached category data after an update has been written.
	 */
	@Autowired
	private WebApiUtils webApiUtils;

	@Override
	public Result<MonitorCategorys> addMonitorCategorys(List<MonitorCategory> inputs) throws Exception {
		// The access check runs before any input is read, so a refused caller gets no validation
		// errors.
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// 校验数据重复与否
		Result<Void> checkMonitorCategorys = checkMonitorCategorys(inputs);
		if (!checkMonitorCategorys.isSuccess()) {
			LOG.error("Data duplicated in collection.{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.data.duplicated", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
		}
		List<MonitorCategoryDTO> monitorCategoryDTOS = Lists.newArrayList();
		for (MonitorCategory input : inputs) {
			// `checkMointorCategoryAttrs` reports problems by throwing, and it sets create and
			// update times on the input.
			Result<Void> rs = checkMointorCategoryAttrs(input, true);
			if (!rs.isSuccess()) {
				LOG.error("Add monitor category'parameter is invaild. -{}",Utils.getLineInfo());
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			// The DTO is built after validation, so it is taken from the input as changed by the
			// checks.
			MonitorCategoryDTO monitorCategoryDTO = AssemblerUtils.getMonitorCategoryDTOAssembler().toDto(input);
			monitorCategoryDTOS.add(monitorCategoryDTO);
		}

		// The write happens only after the loop, so a failure on the third input leaves the first
		// two unsaved.
		monitorCategoryDBService.createMonitorCategorys(inputs);
		MonitorCategorys monitorCategorys = new MonitorCategorys();
		monitorCategorys.setMonitorCategorys(monitorCategoryDTOS);
		return Utils.success(monitorCategorys);
	}
	/**
	 * Checks run in this order: not null, id present, name present, name not used by another
	 * stored category, stored presence by id (must be absent on add, present on update), then the
	 * default items. On add both timestamps are set to now; on update only the update time is set,
	 * and any create time on the input is left as given.
	 */
	private Result<Void> checkMointorCategoryAttrs(MonitorCategory input, boolean isAdd) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		if (null == input) {
			LOG.error("Input monitor category is null, -{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}

		if (Utils.isEmpty(input.getMonitorCategoryId())) {
			LOG.error("Input monitor category id is null, -{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}

		if (Utils.isEmpty(input.getMonitorCategoryName())) {
			LOG.error("Input monitor category name is null, -{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}

		Result<Void> checkMonitorCategory = checkMonitorCategory(input.getMonitorCategoryId(), input.getMonitorCategoryName(),
				isAdd);
		if (!checkMonitorCategory.isSuccess()) {
			LOG.error("Operation failed, -{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}

		// The same lookup serves both modes; only the expected outcome differs.
		MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(input.getMonitorCategoryId());
		if (isAdd) {
			if (monitorCategory != null) {
				LOG.error("Data exists in db.{}",Utils.getLineInfo());
				String message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			} else {
				input.setCreateTime(new Date());
				input.setUpdateTime(new Date());
			}
		}
		if (!isAdd) {
			if (monitorCategory == null) {
				LOG.error("Data dose not exist in db.{}",Utils.getLineInfo());
				String message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
			}else {
				input.setUpdateTime(new Date());
			}
		}
		// The default items are required; an empty or missing list makes the category invalid.
		checkMonitorItems(input.getDefaultValues(), locale);
		return Utils.success(null);
	}

	/**
	 * Validates one category's item list in place. Items missing an id get a UUID before the
	 * duplicate check. Ids and names must each be unique within this list, and names must not be
	 * empty. Each item's sub-items are then checked on their own.
	 */
	private void checkMonitorItems(List<MonitorTemplateOID> items, Locale locale) throws Exception {
		if (Utils.isEmpty(items)) {
			LOG.error("Empty MonitorItems");
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}
		Set<String> ids = new HashSet<String>();
		Set<String> names = new HashSet<String>();
		String id = null;
		String name = null;
		for (MonitorTemplateOID item : items) {
			id = item.getId();
			name = item.getName();
			if (Utils.isEmpty(id)) {
				// Because the id is generated before the duplicate check, two id-less items get
				// different UUIDs and never collide with each other.
				item.setId(Utils.getUUID());
				id = item.getId();
			}
			if (ids.contains(item.getId())) {
				LOG.error("MonitorItem id duplication.");
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			ids.add(id);
			if (Utils.isEmpty(name)) {
				LOG.error("Empty MonitorItem name.");
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			if (names.contains(name)) {
				LOG.error("MonitorItem name duplication.");
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			names.add(name);
			// Sub-items are checked with fresh sets on each call, so the same sub-item name may
			// appear under two different items.
			checkMonitorSubItems(item.getRelationalOids(), locale);
		}
	}

	/**
	 * Unlike the item list, sub-items are optional: a null holder or an empty OID list is accepted
	 * without error. When present, they follow the same rules as items: a missing id becomes a
	 * UUID, ids are unique, and names are non-empty and unique within this list.
	 */
	private void checkMonitorSubItems(RelationalOids subItem, Locale locale) {
		if (null == subItem) {
			return;
		}
		if (Utils.isEmpty(subItem.getSnmpOidList())) {
			return;
		}
		Set<String> ids = new HashSet<String>();
		Set<String> names = new HashSet<String>();
		String id = null;
		String name = null;
		for (MonitorTemplateOIDCopy item : subItem.getSnmpOidList()) {
			id = item.getId();
			name = item.getName();
			if (Utils.isEmpty(id)) {
				item.setId(Utils.getUUID());
				id = item.getId();
			}
			if (ids.contains(item.getId())) {
				LOG.error("MonitorSubItem id duplication.");
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			ids.add(id);
			if (Utils.isEmpty(name)) {
				LOG.error("Empty MonitorSubItem name.");
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			if (names.contains(name)) {
				LOG.error("MonitorSubItem name duplication.");
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			names.add(name);
		}

	}

	@Override
	public Result<MonitorCategorys> updateMonitorCategorys(List<MonitorCategory> inputs) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// 校验数据重复与否
		Result<Void> checkMonitorCategorys = checkMonitorCategorys(inputs);
		if (!checkMonitorCategorys.isSuccess()) {
			LOG.error("Data duplicated in collection.{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.data.duplicated", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
		}
		List<MonitorCategoryDTO> monitorCategoryDTOS = Lists.newArrayList();
		for (MonitorCategory input : inputs) {
			// `false` selects update mode, so each category must already exist and its name may
			// only clash with its own stored record.
			Result<Void> rs = checkMointorCategoryAttrs(input, false);
			if (!rs.isSuccess()) {
				LOG.error("Add monitor category'parameter is invaild. -{}",Utils.getLineInfo());
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			MonitorCategoryDTO monitorCategoryDTO = AssemblerUtils.monitorCategoryDTOAssembler.toDto(input);
			monitorCategoryDTOS.add(monitorCategoryDTO);
		}
		List<MonitorTemplate> oldMonitorTemplates = new ArrayList<MonitorTemplate>();
		List<MonitorTemplate> newMonitorTemplates = new ArrayList<MonitorTemplate>();
		MonitorTemplate monitor = null;
		List<String> monitorCategoryIds = new ArrayList<String>();
		// Templates are linked to a category by name, so each category's stored name is read here,
		// before the update at the end of the method overwrites it. That record is non-null,
		// because update-mode validation has already required it to exist.
		for (MonitorCategory input : inputs) {
			monitorCategoryIds.add(input.getMonitorCategoryId());
			MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(input.getMonitorCategoryId());
			monitor = new MonitorTemplate();
			monitor.setMonitorCategory(monitorCategory.getMonitorCategoryName());
			// A `MonitorTemplate` holding only the old category name serves as the query probe.
			List<MonitorTemplate> oldMonitorList = monitorTemplateDBService.queryAllByMonitorCategoryName(monitor);
			for (MonitorTemplate monitorTemplate : oldMonitorList) {
				monitorTemplate.setUpdateTime(new Date());
				oldMonitorTemplates.add(monitorTemplate);
				// For example, renaming a category from "CPU" to "Processor" moves every template
				// filed under "CPU" to "Processor" and stamps its update time.
				monitorTemplate.setMonitorCategory(input.getMonitorCategoryName());
				newMonitorTemplates.add(monitorTemplate);
			}
		}
		// Categories are written before the renamed templates, and the caches are refreshed by id
		// only after both writes.
		monitorCategoryDBService.updateMonitorCategorys(inputs);
		monitorTemplateDBService.updateMonitorTemplates(newMonitorTemplates);
		webApiUtils.updateCSCaches(monitorCategoryIds, CacheTypeEnum.MONITRO_CATEGORY);
		MonitorCategorys monitorCategorys = new MonitorCategorys();
		monitorCategorys.setMonitorCategorys(monitorCategoryDTOS);
		return Utils.success(monitorCategorys);
	}

	@Override
	public Result<Void> removeMonitorCategory(List<String> ids) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(ids)) {
			LOG.error("Please input the monitor category id.--{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}
		// If none of the given ids exist, the call succeeds without deleting anything; unknown ids
		// mixed with known ones are dropped.
		List<MonitorCategory> categories = monitorCategoryDBService.queryMonitorCategorysByIds(ids, "_id");
		if (Utils.isEmpty(categories)) {
			return Utils.success(null);
		}
		ids.clear();
		String id = null;
		for (MonitorCategory category : categories) {
			id = category.getMonitorCategoryId();
			ids.add(id);
			// Every found category is checked before anything is deleted, so one category still in
			// use stops the whole removal.
			Result<Void> checkElementRelation = checkElementRelates(id);
			if (!checkElementRelation.isSuccess()) {
				LOG.error("Operation  failed, -{}",Utils.getLineInfo());
				String message = messageSource.getMessage("common.data.used", null, locale);
				throw new ServiceException(ErrorTag.Resource_Denied, message, "common.data.used", null);
			}
		}
		// Alarm rules go first, then the categories, both for the same filtered id list.
		alarmRuleDefineService.removeByCategoryIds(ids);
		monitorCategoryDBService.deleteMonitorCategorys(ids);
		return Utils.success(null);
	}

	/**
	 * Looks up templates by category id (update, by contrast, matches templates by category name).
	 * It either returns success or throws when at least one template refers to the category. The
	 * template names go into the localized message as its single argument.
	 */
	private Result<Void> checkElementRelates(String categoryId) {
		Locale locale = LocaleContextHolder.getLocale();
		List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryAllByMonitorCategoryId(categoryId,"monitorName");
		if (!Utils.isEmpty(monitorTemplates)) {
			String[] str = new String[1];
			String msg = "monitor template ";
			// Joins the names with " and " after the first name and "," after later ones. For
			// example, [a, b, c] gives "monitor template a and b,c", and [a] gives "monitor
			// template a".
			for (int i = 0; i < monitorTemplates.size(); i++) {
				msg += monitorTemplates.get(i).getMonitorName();
				if(i < monitorTemplates.size() - 1) {
					if(0 == i) {
						msg += " and ";
					}else {
						msg += ",";
					}
				}
			}
			str[0] = msg;
			LOG.error("Bind monitor template, -{}", msg);
			String message = messageSource.getMessage("template.delete.invalid", str, locale);
			throw new ServiceException(ErrorTag.Resource_Denied, message, "template.delete.invalid",
				Lists.newArrayList(str));
		}
		return Utils.success(null);
	}

	@Override
	@Deprecated
	public Result<MonitorCategoryDTO> showMonitorCategory(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(id)) {
			LOG.error("Please input the monitor category id--{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}

		MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(id);
		if (monitorCategory == null) {
			LOG.error("MonitorCategory not exists in db!--{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}

		MonitorCategoryDTO monitorCategoryDTO = AssemblerUtils.getMonitorCategoryDTOAssembler().toDto(monitorCategory);
		return Utils.success(monitorCategoryDTO);
	}

	@Override
	public Result<MonitorCategorys> listMonitorCategories() {
		List<MonitorCategory> monitorCategoryList = monitorCategoryDBService.queryAll();
		List<MonitorCategoryDTO> monitorCategoryDTOS = new ArrayList<MonitorCategoryDTO>();
		if (!Utils.isEmpty(monitorCategoryList)) {
			for (MonitorCategory monitorCategory : monitorCategoryList) {
				MonitorCategoryDTO monitorCategoryDTO = AssemblerUtils.getMonitorCategoryDTOAssembler().toDto(monitorCategory);
				monitorCategoryDTOS.add(monitorCategoryDTO);
			}
		}
		MonitorCategorys monitorCategorys = new MonitorCategorys();
		monitorCategorys.setMonitorCategorys(monitorCategoryDTOS);
		return Utils.success(monitorCategorys);
	}

	@Override
	public Result<Map<String, Object>> listMonitorCategorysByPage(PageUtils<MonitorCategory> pageUtils) {
		List<MonitorCategory> monitorCategoryList = monitorCategoryDBService.queryMonitorCategorys(pageUtils.getEntity(),
				pageUtils.getPageSize(), pageUtils.getPageNo(), pageUtils.getSorts());
		Long total = monitorCategoryDBService.queryCount(pageUtils.getEntity());
		if (Utils.isEmpty(monitorCategoryList)) {
			monitorCategoryList = Lists.newArrayList();
		}
		Map<String, Object> objectMap = Maps.newHashMap();
		if (total == null) {
			total = 0l;
		}
		List<MonitorCategoryDTO> monitorCategoryDTOS = Lists.newArrayList();
		List<String> monitorCategories =new ArrayList<String>();
		for (MonitorCategory  monitor: monitorCategoryList) {
			MonitorCategoryDTO monitorCategoryDto = AssemblerUtils.getMonitorCategoryDTOAssembler().toDto(monitor);
			monitorCategories.add(monitorCategoryDto.getMonitorCategoryName());
			monitorCategoryDTOS.add(monitorCategoryDto);
		}
		
		// Sends the names of the categories on this page to the template store; each returned name
		// marks its DTO `isUnchanged`. For example, with page names "CPU" and "Disk" and a result
		// of ["CPU"], only the "CPU" DTO is flagged, and "Disk" keeps its default.
		List<String> categories = monitorTemplateDBService.queryCategorieByMonitorCategories(monitorCategories);
		for (MonitorCategoryDTO dto : monitorCategoryDTOS) {
			// DTOs with no name are skipped and never flagged.
			if (null != dto && !Utils.isEmpty(dto.getMonitorCategoryName())) {
				if (!Utils.isEmpty(categories) && categories.contains(dto.getMonitorCategoryName())) {
					dto.setIsUnchanged(true);
				}
			}
		}

		objectMap.put("monitorCategorys", monitorCategoryDTOS);
		objectMap.put("total", total);
		return Utils.success(objectMap);
	}

	@Override
	public MonitorCategory queryById(String monitorCategoryId) {
		return monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId);
	}

	@Override
	public List<MonitorCategory> queryByName(MonitorCategory category) {
		// Matches stored categories by the name held in the given probe category.
		return monitorCategoryDBService.queryAllByMonitorCategoryName(category);
	}

	/**
	 * Checks the batch itself, before any database lookup. A null id is replaced in place by a
	 * random UUID, while a null name throws at once. Names and ids are then each compared by
	 * distinct count against the list size.
	 */
	private Result<Void> checkMonitorCategorys(List<MonitorCategory> monitorCategoryList) {
		Locale locale = LocaleContextHolder.getLocale();
		List<String> monitorCatagoryNames = Lists.newArrayList();
		List<String> monitorCatagoryIds = Lists.newArrayList();
		for (MonitorCategory monitorCategory : monitorCategoryList) {
			if (monitorCategory.getMonitorCategoryId() != null) {
				monitorCatagoryIds.add(monitorCategory.getMonitorCategoryId());
			} else {
				// Random UUIDs keep id-less inputs from clashing with each other in the duplicate
				// count below.
				monitorCategory.setMonitorCategoryId(UUID.randomUUID().toString());
				monitorCatagoryIds.add(monitorCategory.getMonitorCategoryId());
			}
			if (monitorCategory.getMonitorCategoryName() != null) {
				monitorCatagoryNames.add(monitorCategory.getMonitorCategoryName());
			} else {
				LOG.error("Please input the monitor category name--{}",Utils.getLineInfo());
				String message = messageSource.getMessage("common.name.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
			}
		}
		// For example, names ["CPU", "CPU"] give a distinct count of 1, which is less than 2, so
		// the batch is rejected as duplicated even when the ids differ.
		if (monitorCatagoryNames.stream().distinct().count() < monitorCategoryList.size()
				|| monitorCatagoryIds.stream().distinct().count() < monitorCategoryList.size()) {
			LOG.error("Monitor category name is same to other one in list--{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.data.duplicated", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
		}
		return Utils.success(null);
	}

	/**
	 * Checks a name against stored categories. If no stored category has the name, it passes. On
	 * add, any match throws `DATA_EXISTS`. On update, it passes only when every match has the
	 * given id, so a category may keep its own name. Updating id "a" to "CPU" passes when "CPU" is
	 * stored under "a" and fails when it is stored under "b".
	 */
	public Result<Void> checkMonitorCategory(String id, String name, boolean isAdd) {
		Locale locale = LocaleContextHolder.getLocale();
		MonitorCategory monitorCategory = new MonitorCategory();
		monitorCategory.setMonitorCategoryName(name);
		List<MonitorCategory> monitorCategoryList = monitorCategoryDBService.queryAllByMonitorCategoryName(monitorCategory);
		if (Utils.isEmpty(monitorCategoryList)) {
			return Utils.success(null);
		}
		if (isAdd) {
			LOG.error("Name duplication in db");
			String message = messageSource.getMessage("common.name.repeat", null, locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
		}
		for (MonitorCategory category : monitorCategoryList) {
			if (!category.getMonitorCategoryId().equals(id)) {
				LOG.error("Name duplication in db");
				String message = messageSource.getMessage("common.name.repeat", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
			}
		}
		return Utils.success(null);
	}

	@Override
	public List<MonitorCategory> listBasicForAlarmRule() {
		List<MonitorCategory> rs = null;
		// Asks the store for only these three fields, with `false` and `null` as the two filter
		// arguments.
		String[] fields= {"monitorCategoryName","description","isBuiltIn"};
		rs=monitorCategoryDBService.queryByBuiltInAndSupportReport(false,null,fields);
		// A null or empty result becomes an empty list, so callers never get null.
		if(Utils.isEmpty(rs)) {
			rs=new ArrayList<>();
		}
		return rs;
	}

}
