package com.drarano.dview8.webapi.service.template;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplates;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.CategoryNamesInDto;
import com.drarano.dview8.webapi.dto.output.template.TemplateCheckOutDto;

import java.util.List;
import java.util.Map;

/**
 * The interface Configure template service.
 */
public interface ConfigureTemplateService {
    /**
     * Add configuration templates result.
     *
     * @param configurationTemplates the configuration templates
     * @return the result
     * @throws Exception the exception
     */
    public Result<ConfigurationTemplates> addConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) throws Exception;

    /**
     * Update configuration templates result.
     *
     * @param configurationTemplates the configuration templates
     * @return the result
     * @throws Exception the exception
     */
    public Result<ConfigurationTemplates> updateConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) throws Exception;

    /**
     * Remove configuration template result.
     *
     * @param ids the ids
     * @return the result
     * @throws Exception the exception
     */
    public Result<Void> removeConfigurationTemplate(List<String> ids) throws Exception;

    /**
     * Show configuration template result.
     *
     * @param id the id
     * @return the result
     * @throws Exception the exception
     */
    public Result<ConfigurationTemplateDTO> showConfigurationTemplate(String id) throws Exception;

    /**
     * List configuration templates result.
     *
     * @return the result
     */
    public Result<ConfigurationTemplates> listConfigurationTemplates();

    /**
     * List config tem by page result.
     *
     * @param pageUtils the page utils
     * @return the result
     */
    public Result<Map<String, Object>> listConfigTemByPage(PageUtils<ConfigurationTemplate> pageUtils);

    /**
     * List configuration templates result.
     *
     * @param pagesInDto the pages in dto
     * @return the result
     * @throws Exception the exception
     */
    public Result<Map<String, Object>> listConfigurationTemplates(PagesInDto<CategoryNamesInDto> pagesInDto) throws Exception;

    /**
     * Query by id configuration template.
     *
     * @param id the id
     * @return the configuration template
     */
    public ConfigurationTemplate queryById(String id);

    /**
     * Query by name list.
     *
     * @param configurationTemplate the configuration template
     * @return the list
     */
    public List<ConfigurationTemplate> queryByName(ConfigurationTemplate configurationTemplate);

    /**
     * Query all by config category list.
     *
     * @param configCategory the config category
     * @return the list
     */
    public List<ConfigurationTemplate> queryAllByConfigCategory(String configCategory);

    /**
     * Query config template in list.
     *
     * @param ids the ids
     * @return the list
     */
    public List<ConfigurationTemplate> queryConfigTemplateIn(List<String> ids);

    /**
     * Check configuration template result.
     *
     * @param ids the ids
     * @return the result
     */
    public Result<List<TemplateCheckOutDto>> checkConfigurationTemplate(List<String> ids);

    /**
     * Tranform show template result.
     *
     * @param id the id
     * @return the result
     */
    @Deprecated
    public Result<List<JSONObject>> tranformShowTemplate(String id);

    /**
     * Save tranform template result.
     *
     * @param jsonObjects the json objects
     * @return the result
     */
    @Deprecated
    public Result<Void> saveTranformTemplate(List<JSONObject> jsonObjects);
}
