/*
 * Declares the storage operations for monitor templates. They cover lookup by id, name or id list,
 * vendor, monitor name and category filters read from an example template, and queries by device
 * template id with category, category name with vendor, or monitor category ids. Paged map-driven
 * queries are paired with a Long count. Writes are list-based create, update, delete and
 * save-or-update calls, a bulk interval change, and migration removal returning a long.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.util.List;
import java.util.Map;

public interface MonitorTemplatePersistence {
    public MonitorTemplate queryMonitorTemplateById(String id);
    public List<MonitorTemplate> queryAll();
    public List<MonitorTemplate> queryAllByVendorName(MonitorTemplate monitorTemplate);
    public List<MonitorTemplate> queryAllByMonitorName(MonitorTemplate monitorTemplate);
    public List<MonitorTemplate> queryAllByMonitorCategory(MonitorTemplate monitorTemplate);

    public void createMonitorTemplates(List<MonitorTemplate> monitorTemplates);
    public void updateMonitorTemplates(List<MonitorTemplate> monitorTemplates);
    public void deleteMonitorTemplates(List<String> ids);
    List<MonitorTemplate> queryMonitorTemplates(Map<String, Object> params, Integer pageNum, Integer pageSize, Map<String,String> orderMap);
    Long queryCount(Map<String, Object> params);
    public List<MonitorTemplate> selectAllById(List<String> ids);
    /**
     * Returns one template for a device template and category pair rather than a list.
     */
    MonitorTemplate selectMonitorTemplateByDeviceTemplateIdAndMonitorCategory(String deviceTemplateId,String categoryId);
    List<MonitorTemplate> selectByCategoryNameAndVendorId(String categoryName,String vendorId);
    List<MonitorTemplate> queryMonitorTemplatesByParams(List<String> deviceTemplateIds, String monitorTemplateName);

    List<MonitorTemplate> selectByMonitorCategories(List<String> monitorCategoryIds);

    /**
     * Returns strings rather than templates for the given monitor category ids.
     */
    List<String> selectCategorieByMonitorCategories(List<String> monitorCategorieIds);
     List<MonitorTemplate> selectAllByMonitorCategoryId(MonitorTemplate monitorTemplate);
     /**
      * Applies one boxed Integer interval to every id in the list. A null interval compiles.
      */
     void updateMonitorInterval(List<String> Ids,Integer monitorInterval);
     List<String> selectIdsByMonitorCategoryId(String monitorCategoryId);
     List<MonitorTemplate>queryAllByMonitorCategoryId(String monitorCategoryId,String ...fields);
     List<MonitorTemplate> queryMonitorTemplateIn(List<String> ids,String...fields);
     /**
      * Fields are a plain String array, not varargs, so callers must pass an array or null
      * explicitly and cannot leave the argument out.
      */
     MonitorTemplate queryByName(String name,String []fields);
     /**
      * The long result can show how many migration records were removed.
      */
     long removeMigrationData();
     public void saveOrUpdateMonitorTemplates(List<MonitorTemplate> monitorTemplates);


}
