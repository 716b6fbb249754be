/*
 * Manages configuration categories. It validates and stores batches of new or edited categories,
 * deletes categories that no configuration template uses, and lists categories singly, by page, in
 * full or as quick-configuration categories. Each write method first checks visitor access against
 * the configured access mode. It then runs checkConfigCateRepeat over the whole batch and
 * checkConfigCategoryAttrs on each entry, and calls the database service only after every entry
 * passes, so one failing entry throws before anything is stored. Templates are matched to a
 * category by its name, which renaming, deletion and the referencedTemplate flag all rely on.
 * Error text comes from the message source in the current locale.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.drarano.dview8.common.model.template.ConfigurationCategories;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.ConfigureCategoryService;
import com.drarano.dview8.webapi.service.template.TemplateCommonService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ConfigureCategoryServiceImpl extends AbstractAuthorityService implements ConfigureCategoryService {

    private static final Logger log = LoggerFactory.getLogger(ConfigureCategoryServiceImpl.class);

    /**
     * Source of the localized error messages put into each ServiceException, resolved with the
     * locale from LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Checks that a category name is not already in use; called last in checkConfigCategoryAttrs,
     * with the add or update flag passed through.
     */
    @Autowired
    private TemplateCommonService templateCommonService;


    @Autowired
    private ConfigurationCategoryDBService configCategoryDBService;

    /**
     * Used to find the templates that point at a category through its name, for renaming, deletion
     * checks and the referencedTemplate flag.
     */
    @Autowired
    private ConfigurationTemplateDBService configTemplateDBService;

    /**
     * Supplies the access mode that every add, update and remove call checks before doing anything
     * else.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Add configure category
     * 添加配置类别
     *
     * @param inputs configuration category collection 类别数据集合
     * @return Result<ConfigurationCategories>
     * @throws Exception 异常
     */
    @Override
    public Result<ConfigurationCategories> addConfigCategories(List<ConfigurationCategory> inputs)
	    throws Exception {
	// The access check runs before any validation, so a denied visitor gets no validation errors.
	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
	Locale locale = LocaleContextHolder.getLocale();
	// step1 Check the config category attribute and if there is duplicate
	// 检验集合类目属性，并且检查集合内是否已存在
	Result<Void> checConfigCateRepeat = checkConfigCateRepeat(inputs);
	// checkConfigCateRepeat reports its failures by throwing, and it also gives each entry without
	// an id a random UUID, so every input has an id before the per-entry checks below.
	if (!checConfigCateRepeat.isSuccess()) {
	    log.error("Data duplicated in collection. -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.data.duplicated", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
	}
	List<ConfigurationCategoryDTO> configurationCategoryDTOList = Lists.newArrayList();
	// step2 check every category attribute
	// 检验每个类别属性
	for (ConfigurationCategory input : inputs) {
	    // isAdd is true, so this throws if a category with this id already exists in the database
	    // or if the name is taken.
	    checkConfigCategoryAttrs(input, true);
	    // Timestamps are set before conversion so that the returned DTOs carry them; the two Date
	    // objects are created separately and can differ by a millisecond.
	    input.setCreateTime(new Date());
	    input.setUpdateTime(new Date());
	    ConfigurationCategoryDTO configurationCategoryDTO = AssemblerUtils
		    .getConfigurationCategoryDTOAssembler().toDto(input);
	    configurationCategoryDTOList.add(configurationCategoryDTO);
	}
	// step3 add category to database
	// 添加数据到数据库中
	configCategoryDBService.createConfigurationCategorys(inputs);
	ConfigurationCategories configurationCategorys = new ConfigurationCategories();
	configurationCategorys.setConfigCategories(configurationCategoryDTOList);
	return Utils.success(configurationCategorys);
    }

    private void checkConfigCategoryAttrs(ConfigurationCategory input, boolean isAdd)
	    throws Exception {

	Locale locale = LocaleContextHolder.getLocale();
	if (input == null) {
	    log.error("Config category is null--{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.param.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty",
		    null);
	}
	if (input.getConfigCategoryName() == null) {
	    log.error("Config category name is null--{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.name.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty",
		    null);
	}
	ConfigurationCategory configurationCategory = configCategoryDBService
		.queryConfigurationCategoryById(input.getConfigCategoryId());
	if (isAdd && configurationCategory != null) {
	    log.error("Data existed in db ---{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.data.exists", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists",
		    null);
	}
	if (!isAdd) {
	    if (configurationCategory == null) {
		log.error("Data not exists in db--{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.data.not.exist", null,
			locale);
		throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
			"common.data.not.exist", null);
	    }
	    input.setUpdateTime(new Date());
	    input.setCreateTime(configurationCategory.getCreateTime());
	}
	// 名字重复
	templateCommonService.checkConfigCategoryName(input, isAdd);

    }

    /**
     * Update configure category
     *
     * @param inputs
     * @return Result<ConfigurationCategories>
     * @throws Exception
     */
    @Override
    public Result<ConfigurationCategories> updateConfigCategories(List<ConfigurationCategory> inputs)
	    throws Exception {
	// Same access check as in add, done before any data is read.
	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
	Locale locale = LocaleContextHolder.getLocale();
	// step1 check category name repeat in collection
	// 检验集合类目名字是否重复
	Result<Void> checConfigCateRepeat = checkConfigCateRepeat(inputs);
	// As in add, any entry without an id gets a random UUID here; such an entry then fails the
	// existence check below with DATA_MISSING.
	if (!checConfigCateRepeat.isSuccess()) {
	    log.error("Data duplicated in collection. -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.data.duplicated", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
	}
	List<ConfigurationCategoryDTO> configurationCategoryDTOS = Lists.newArrayList();
	List<ConfigurationTemplate> configurations = Lists.newArrayList();

	for (ConfigurationCategory input : inputs) {
	    // step 1 Check the config category  再次检查集合属性是否正确
	    checkConfigCategoryAttrs(input, false);
	    
	    ConfigurationCategoryDTO categoryDTO = AssemblerUtils.configurationCategoryDTOAssembler
		    .toDto(input);
	    configurationCategoryDTOS.add(categoryDTO);
	    // step 2 generate new config category list
	    // 生成新的数据节点
	    ConfigurationCategory configurationCategory = configCategoryDBService
		    .queryConfigurationCategoryById(
			    input.getConfigCategoryId());
	    // The templates are moved only when the name changed. For example, renaming "A" to "B"
	    // finds the templates stored under "A" and sets their category to "B", the same id and the
	    // input's quickConfigured value. An unchanged name leaves the templates alone, even if
	    // quickConfigured changed.
	    if (!configurationCategory.getConfigCategoryName()
		    .equals(input.getConfigCategoryName())) {

		// the category was renamed: find its templates by the old category name
		// and move them to the new category id, name and quickConfigured flag
		ConfigurationTemplate query = new ConfigurationTemplate();
		query.setConfigCategory(configurationCategory.getConfigCategoryName());
		List<ConfigurationTemplate> list = configTemplateDBService.queryAllByConfigCategory(query);
		// set new config Category
		// 将新的category包裹至configure
		for (ConfigurationTemplate configTemplate : list) {
		    configTemplate.setConfigCategoryId(input.getConfigCategoryId());
		    configTemplate.setConfigCategory(input.getConfigCategoryName());
		    configTemplate.setQuickConfigured(input.getQuickConfigured());
		}
		configurations.addAll(list);
	    }
	}
	// step3 call update function to update both template and category
	// 调用函数，更新 template 和 category
	configCategoryDBService.updateConfigurationCategorys(inputs, configurations);
	ConfigurationCategories configurationCategorys = new ConfigurationCategories();
	configurationCategorys.setConfigCategories(configurationCategoryDTOS);
	return Utils.success(configurationCategorys);
    }

	// 删除配置目录，若目录下有配置属性模板，删除失败
    @Override
    public Result<Void> removeConfigCategories(List<String> ids) throws Exception {
	// Ids with no stored category are skipped rather than rejected. Any existing category that a
	// template still uses aborts the whole call before anything is deleted.
	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
	Locale locale = LocaleContextHolder.getLocale();
	List<String> dataMissIds = Lists.newArrayList();
	// step1 check whether category id exists in database, if don't exist, remove
	// one from collection
	for (String id : ids) {
	    ConfigurationCategory configurationCategory = configCategoryDBService
		    .queryConfigurationCategoryById(id);
	    if (configurationCategory == null) {
		dataMissIds.add(id);
		continue;
	    }
	    // step2 check whether delete category error
	    Result<Void> checkElementRelation = checkElementRelates(configurationCategory);
	    // checkElementRelates throws its own detailed error when templates exist, so that error,
	    // which lists the template names, is what the caller sees.
	    if (!checkElementRelation.isSuccess()) {
		log.error("Operation  failed, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.data.used", null, locale);
		throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "common.data.used", null);
	    }
	}
	// step3 handle category that don't exist in database
	ids.removeAll(dataMissIds);

	// step4 call function to remove category
	configCategoryDBService.deleteConfigurationCategorys(ids);
	return Utils.success(null);
    }

    /**
     * Looks up templates by the category's name and throws Resource_Denied if there are any.
     * Otherwise it returns success, so a returned result is always successful.
     */
    private Result<Void> checkElementRelates(ConfigurationCategory configurationCategory) {
	Locale locale = LocaleContextHolder.getLocale();
	// Check whether any config template references this category
	ConfigurationTemplate configurationTemplate = new ConfigurationTemplate();
	configurationTemplate.setConfigCategory(configurationCategory.getConfigCategoryName());
	List<ConfigurationTemplate> configurationTemplateList = configTemplateDBService
		.queryAllByConfigCategory(configurationTemplate);
	// configuration properties exist, don't delete config category
	if (!Utils.isEmpty(configurationTemplateList)) {
	    // Configuration template already exists, the collection configuration category
	    // cannot be deleted
	    String str[] = new String[1];
	    // Builds the single message argument from the template names. Two templates T1 and T2 give
	    // "config template T1,T2", with the trailing comma cut off by the substring. One template
	    // gives "config template T1".
	    String s = "config template ";
	    if (configurationTemplateList.size() > 1) {
		for (ConfigurationTemplate c : configurationTemplateList) {
		    s = s + c.getConfigName() + ",";
		}
		str[0] = s.substring(0, s.length() - 1);
	    } else {
		str[0] = s + configurationTemplateList.get(0).getConfigName();
	    }
	    log.error("Operation  failed, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("template.delete.invalid", str, locale);
	    // The same argument array is passed both to the message lookup and, as a list, to the
	    // exception, so clients receive the names either way.
	    throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
	}
	return Utils.success(null);
    }

    @SuppressWarnings("static-access")
    @Override
    public Result<ConfigurationCategoryDTO> showConfigurationCategory(String id) {
	// Reads one category by id and throws DATA_MISSING when none is stored, so a returned result
	// always holds a DTO.
	Locale locale = LocaleContextHolder.getLocale();
	ConfigurationCategory configurationCategory = configCategoryDBService
		.queryConfigurationCategoryById(id);
	if (configurationCategory == null) {
	    log.error("ConfigurationCategory not exists in db!--{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.data.not.exist", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
		    "common.data.not.exist", null);

	}
	ConfigurationCategoryDTO configurationCategoryDTO = AssemblerUtils
		.getConfigurationCategoryDTOAssembler().toDto(configurationCategory);
	return Utils.success(configurationCategoryDTO);
    }

    @Override
    public Result<Map<String, Object>> listConfigCataByPage(
	    PageUtils<ConfigurationCategory> pageUtils) {
	// The page is chosen by page number, page size and sorts, using the entity in pageUtils as the
	// filter. The total below is counted with the same filter, so it covers all matches and not
	// just this page.
	List<ConfigurationCategory> configurationCategoryList = configCategoryDBService
		.queryCfgCategorysWithPage(pageUtils.getEntity(), pageUtils.getPageNo(),
			pageUtils.getPageSize(), pageUtils.getSorts());

		for(int i=0;i<configurationCategoryList.size();i++) {
			System.out.println("configurationCategoryList["+i+"]: "+ configurationCategoryList.get(i));
		}
		System.out.println("configurationCategoryList: "+ configurationCategoryList);
	Integer total = configCategoryDBService.likeCount(pageUtils.getEntity());

	if (Utils.isEmpty(configurationCategoryList)) {
		configurationCategoryList = Lists.newArrayList();
	    }
	Map<String, Object> objectMap = Maps.newHashMap();

	// A null count is reported as 0, so the map always holds a number under "total".
	if (total == null)
		total = 0;
	List<ConfigurationCategoryDTO> configurationCategoryDTOS = Lists.newArrayList();
	for (ConfigurationCategory config : configurationCategoryList) {
	    ConfigurationCategoryDTO categoryDTO = AssemblerUtils
		    .getConfigurationCategoryDTOAssembler().toDto(config);
	    // Runs one template query for each category on the page, to mark whether that category can
	    // be deleted.
	    setReferencedTemplate(categoryDTO);
	    configurationCategoryDTOS.add(categoryDTO);
	}

		for(int i=0;i<configurationCategoryDTOS.size();i++) {
			System.out.println("configurationCategoryDTOS["+i+"]: "+ configurationCategoryDTOS.get(i));
		}

	// The map keys "configCategories" and "total" are the names the response exposes.
	objectMap.put("configCategories", configurationCategoryDTOS);
	objectMap.put("total", total);
	return Utils.success(objectMap);

    }

    /**
     * Sets the flag to true when at least one template is stored under this category's name, and
     * to false when none is. This is the same test that makes removeConfigCategories refuse a
     * deletion.
     */
    private void setReferencedTemplate(ConfigurationCategoryDTO categoryDTO) {
	categoryDTO.setReferencedTemplate(false);
	ConfigurationTemplate query = new ConfigurationTemplate();
	query.setConfigCategory(categoryDTO.getConfigCategoryName());
	List<ConfigurationTemplate> templates = configTemplateDBService
		.queryAllByConfigCategory(query);
	if (!Utils.isEmpty(templates)) {
	    categoryDTO.setReferencedTemplate(true);
	}
    }

    @Override
    public Result<ConfigurationCategories> listConfigCata() {
	// Returns every stored category converted to a DTO. An empty or missing result becomes an
	// empty list, so the response is never null.
	List<ConfigurationCategory> configurationCategoryList = configCategoryDBService.queryAll();
	if (Utils.isEmpty(configurationCategoryList)) {
		configurationCategoryList = Lists.newArrayList();
	    }
	List<ConfigurationCategoryDTO> configurationCategoryDTOS = Lists.newArrayList();
	for (ConfigurationCategory category : configurationCategoryList) {
	    ConfigurationCategoryDTO configDto = AssemblerUtils
		    .getConfigurationCategoryDTOAssembler().toDto(category);
	    configurationCategoryDTOS.add(configDto);
	}
	ConfigurationCategories configs = new ConfigurationCategories();
	configs.setConfigCategories(configurationCategoryDTOS);
	return Utils.success(configs);
    }

    /**
     * @see ConfigureCategoryService#listQuickConfigurationCata
     */
    @Override
    public Result<ConfigurationCategories> listQuickConfigurationCata() {
	List<ConfigurationCategory> configurationCategoryList = configCategoryDBService
		.queryAllQuickCategory();
	if (Utils.isEmpty(configurationCategoryList)) {
		configurationCategoryList = Lists.newArrayList();
	    }
	List<ConfigurationCategoryDTO> configurationCategoryDTOS = Lists.newArrayList();
	// The display-name map is read once and reused for every category in the loop.
	Map<String, Map<String, String>> map = ConfigTaskUtils.getDisplayNameMap();
	for (ConfigurationCategory category : configurationCategoryList) {
	    // Categories whose id is in the ignore set are left out of the quick list entirely.
	    if (ConfigTaskUtils.getIngoreCategories()
		    .contains(category.getConfigCategoryId())) {
		continue;
	    }
	    ConfigurationCategoryDTO configDto = AssemblerUtils
		    .getConfigurationCategoryDTOAssembler().toDto(category);
	    // Each DTO has its config item display names replaced using the map, and its layout items
	    // removed, before it is added.
	    ConfigTemplateUtils.transormConfigItemsDisplayName(configDto, map);
	    configDto.setConfigItems(
		    ConfigTemplateUtils.removeLayoutItems(configDto.getConfigItems()));
	    configurationCategoryDTOS.add(configDto);
	}
	ConfigurationCategories configs = new ConfigurationCategories();
	configs.setConfigCategories(configurationCategoryDTOS);
	return Utils.success(configs);
    }


    /**
     * Passes the category straight to the database name query, with no access check or validation.
     */
    @Override public List<ConfigurationCategory> queryByName(ConfigurationCategory category) {
	return configCategoryDBService.queryAllByConfigCategoryName(category);
    }

    /**
     * Rejects a null or empty batch and any entry without a name. It gives each entry without an
     * id a new random UUID in place. It then throws if any name or id appears twice.
     */
    private Result<Void> checkConfigCateRepeat(
	    List<ConfigurationCategory> configurationCategories) {
	Locale locale = LocaleContextHolder.getLocale();
	if (Utils.isEmpty(configurationCategories)) {
	    String message = messageSource.getMessage("common.param.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
	}
	List<String> configCateNameList = Lists.newArrayList();
	List<String> configCateIdList = Lists.newArrayList();
	for (ConfigurationCategory configurationCategory : configurationCategories) {
	    if (configurationCategory.getConfigCategoryName() != null) {
		configCateNameList.add(configurationCategory.getConfigCategoryName());
		if (configurationCategory.getConfigCategoryId() != null) {
		    configCateIdList.add(configurationCategory.getConfigCategoryId());
		} else {
		    configurationCategory.setConfigCategoryId(UUID.randomUUID().toString());
		    configCateIdList.add(configurationCategory.getConfigCategoryId());
		}
	    } else {
		log.error("Please input the config category name--{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.name.empty", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty",
			null);
	    }
	}
	// Duplicates are found by comparing the distinct count with the batch size. For example, names
	// [A, B, A] give 2 distinct against a size of 3, so the call throws common.name.repeat. The
	// same test applies to ids, and generated UUIDs never collide in practice.
	if (configCateNameList.stream().distinct().count() < configurationCategories.size()
		|| configCateIdList.stream().distinct()
			.count() < configurationCategories.size()) {
	    log.error("config category attribute is same to other one in list--{}",
		    Utils.getLineInfo());
	    String message = messageSource.getMessage("common.name.repeat", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.repeat",
		    null);
	}
	// Reached only when no check failed. Every failure above throws, so callers never see a failed
	// result from this method.
	return Utils.success(null);
    }

}
