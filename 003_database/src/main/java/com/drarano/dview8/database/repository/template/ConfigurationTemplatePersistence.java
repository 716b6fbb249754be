/*
 * Declares the storage operations for configuration templates. They cover lookup by id or by
 * configuration name, and filters by name, category or vendor read from an example template. There
 * are paged fuzzy searches paired with likeCount, id-list reads, and page results wrapped in
 * PageUtils for id-based and category-name queries. Writes are list-based create, update, delete
 * and save-or-update calls, plus a bulk removal of migration data. Several reads end in a String
 * varargs parameter, which a caller may leave out entirely.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

public interface ConfigurationTemplatePersistence {
    public ConfigurationTemplate queryConfigurationTemplateById(String id);
    public List<ConfigurationTemplate> queryAll();
    public List<ConfigurationTemplate> queryAllByConfigName(ConfigurationTemplate configurationTemplate);
    public List<ConfigurationTemplate> queryAllByConfigCategory(ConfigurationTemplate configurationTemplate);
    public List<ConfigurationTemplate> queryAllByVendorName(ConfigurationTemplate configurationTemplate);
    public List<ConfigurationTemplate> likeConfigurationTemplates(ConfigurationTemplate configurationTemplate,Integer pageNum,Integer pageSize,Map<String,String> orderMap);
    public void createConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates);
    public void updateConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates);
    /**
     * Unlike the category interface, deletion here takes whole template objects rather than id
     * strings.
     */
    public void deleteConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates);

    public Integer likeCount(ConfigurationTemplate configurationTemplate);

    public List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> ids);

    /**
     * The only query whose criteria are an untyped String-to-Object map. Key names and value types
     * are not checked at compile time, and the result is wrapped in PageUtils rather than a plain
     * list.
     */
    public PageUtils<ConfigurationTemplate> queryPageByIds(Map<String, Object> param);

    /**
     * Combines a list of strings, vendor id, name and category filters, paging and a field map,
     * and returns a PageUtils page rather than a bare list.
     */
    public PageUtils<ConfigurationTemplate> queryByCategoryNames(List<String>list, String vendorId, String configurationName, String configurationCategory, Integer pageNum,Integer pageSize, Map<String,String> filedMap);
    public  ConfigurationTemplate queryByConfigName(String configName);
    public List<ConfigurationTemplate> queryByConfigCategory(String configCategory,String...filedMap);
    /**
     * Overloads queryConfigurationTemplateIn. A call passing only the id list binds to the
     * single-argument version, because Java prefers a non-varargs match before considering
     * varargs.
     */
    public List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> ids,String...filedMap);

    /**
     * Takes a list like create and update but is declared separately, so callers choose it
     * explicitly.
     */
    public void saveOrUpdateConfigTemplates(List<ConfigurationTemplate> configurationTemplates);

    public void removeMigrationData();
}
