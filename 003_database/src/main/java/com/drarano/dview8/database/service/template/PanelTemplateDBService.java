package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.PanelTemplate;

import java.util.List;
import java.util.Map;

/**
 * 配置模板管理-面板模板
 */
public interface PanelTemplateDBService {
    /**
     * 根据id查询面板模板信息
     *
     * @param templateId 面板模板id
     * @return 面板模板
     */
    PanelTemplate queryPanelTemplateById(String templateId);

    /**
     * 查询所有面板模板信息
     *
     * @return 所有的面板模板
     */
    List<PanelTemplate> queryAll();

    /**
     * 根据面板模板名称模糊查询列表
     *
     * @param template 面板模板
     * @return 面板模板
     */
    List<PanelTemplate> queryAllByPanelName(PanelTemplate template);

    /**
     * 批量查询面板模板
     *
     * @param template    面板模板
     * @param currentPage 当前页
     * @param pageSize    页大小
     * @param order       排序字段
     * @return 面板模板
     */
    List<PanelTemplate> queryPanelTemplates(PanelTemplate template, Integer currentPage, Integer pageSize,
                                            Map<String, String> order);

    /**
     * 批量添加面板模板
     *
     * @param templates 面板模板信息
     */
    void createPanelTemplates(List<PanelTemplate> templates);

    /**
     * 根据id修改面板模板信息
     *
     * @param templates 面板模板信息
     */
    void updatePanelTemplates(List<PanelTemplate> templates);

    /**
     * 批量删除面板模板信息
     *
     * @param templateIds id列表
     */
    void deletePanelTemplates(List<String> templateIds);

    /**
     * 查询面板模板数量
     *
     * @param cfgTemplate 面板模板条件
     * @return 面板模板数
     */
    Long queryCount(PanelTemplate cfgTemplate);

    List<PanelTemplate> queryPanelTemplateIn(List<String> panelTemplateIds);

    void modifyInterfaceCount(String id, int interfaceCount);

    /**
     * A call with only an id binds to the single-argument queryPanelTemplateById above. Reaching
     * this overload with no fields needs an explicit empty array.
     */
    PanelTemplate queryPanelTemplateById(String templateId, String... fields);

    List<PanelTemplate> queryPanelTemplateByIds(List<String> templateIds, String... fields);

    void removeMigrationData();

    /**
     * Looks up by a list of names, whereas queryAllByPanelName takes a PanelTemplate condition.
     */
    List<PanelTemplate> queryAllByPanelNames(List<String> panelTemplateNames);

    void saveOrUpdatePanelTemplates(List<PanelTemplate> panelTemplates);
}
