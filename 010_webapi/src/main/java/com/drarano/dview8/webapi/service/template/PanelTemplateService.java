package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.PanelTemplateDTO;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PanelTemplates;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * The interface Panel template service.
 */
public interface PanelTemplateService {
    /**
     * Add panel templates result.
     *
     * @param panelTemplates the panel templates
     * @return the result
     * @throws Exception the exception
     */
    public Result<PanelTemplates> addPanelTemplates(List<PanelTemplate> panelTemplates) throws Exception;

    /**
     * Update panel templates result.
     *
     * @param panelTemplates the panel templates
     * @return the result
     * @throws Exception the exception
     */
    public Result<PanelTemplates> updatePanelTemplates(List<PanelTemplate> panelTemplates) throws Exception;

    /**
     * Remove panel templates result.
     *
     * @param ids the ids
     * @return the result
     * @throws Exception the exception
     */
    public Result<Void> removePanelTemplates(List<String> ids) throws Exception;

    /**
     * Show panel templates result.
     *
     * @param id the id
     * @return the result
     */
    public Result<PanelTemplateDTO> showPanelTemplates(String id);

    /**
     * List panel templates result.
     *
     * @return the result
     */
    public Result<PanelTemplates> listPanelTemplates();

    /**
     * List panel templates by page result.
     *
     * @param pageUtils the page utils
     * @return the result
     */
    public Result<Map<String,Object>> listPanelTemplatesByPage(PageUtils<PanelTemplate> pageUtils);

    /**
     * List panel by ids panel templates.
     *
     * @param ids the ids
     * @return the panel templates
     */
    public PanelTemplates listPanelByIds(List<String> ids);

    /**
     * Query panel template in list.
     *
     * @param ids the ids
     * @return the list
     */
    public List<PanelTemplate> queryPanelTemplateIn(List<String> ids);

    /**
     * Query by id panel template.
     *
     * @param id the id
     * @return the panel template
     */
    public PanelTemplate queryById(String id);

}
