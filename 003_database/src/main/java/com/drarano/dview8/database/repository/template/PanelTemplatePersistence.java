/*
 * Declares the storage operations for panel templates. They cover lookup by id or id list with
 * optional interface fields, reads by panel name or name list, and map-driven paged queries paired
 * with a Long count. Writes are list-based create, update, delete and save-or-update calls, an
 * interface-count change for one template, and migration removal.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.PanelTemplate;

import java.util.List;
import java.util.Map;

public interface PanelTemplatePersistence {
    public PanelTemplate queryPanelTemplateById(String id);
    public List<PanelTemplate> queryAll();
    public List<PanelTemplate> queryAllByPanelName(PanelTemplate panelTemplate);
    public List<PanelTemplate> queryPanelTemplates(Map<String, Object> dataCondition, Integer pageNum, Integer pageSize, Map<String,String> orderMap);
    public void createPanelTemplates(List<PanelTemplate> panelTemplates);
    public void updatePanelTemplates(List<PanelTemplate> panelTemplates);
    /**
     * Deletion takes template ids as strings, while create and update take full PanelTemplate
     * objects.
     */
    public void deletePanelTemplates(List<String> panelTempateIds);
    public Long queryCount(Map<String, Object> dataCondition);
    public List<PanelTemplate> selectAllById(List<String> ids);

    /**
     * Targets one template by id with a boxed Integer value.
     */
    void modifyInterfaceCount(String templateId, Integer thenItem);

    /**
     * Overloads queryPanelTemplateById. A call with only the id binds to the single-argument
     * version, since Java prefers the non-varargs match.
     */
    PanelTemplate queryPanelTemplateById(String panelTemplateId, String... interfaceFields);

    List<PanelTemplate> queryPanelTemplateByIds(List<String> panelTemplateIds,String... interfaceFields);

    void removeMigrationData();
    public List<PanelTemplate>  queryAllByPanelNames(List<String> panelNames);
    public void saveOrUpdatePanelTemplates(List<PanelTemplate> panelTemplates);


}
