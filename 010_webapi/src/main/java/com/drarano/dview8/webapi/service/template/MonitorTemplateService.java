package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateItemDTO;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplates;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorOidExpressionInDto;
import com.drarano.dview8.webapi.dto.input.template.MonitorEventInDto;
import com.drarano.dview8.webapi.dto.input.template.MonitorTemplateInstanceEventInDto;

import java.util.List;
import java.util.Map;

/**
 * The interface Monitor template service.
 */
public interface MonitorTemplateService {
    /**
     * Add monitor templates result.
     *
     * @param monitorTemplates the monitor templates
     * @return the result
     * @throws Exception the exception
     */
    public Result<MonitorTemplates> addMonitorTemplates(List<MonitorTemplateDTO> monitorTemplates) throws Exception;

    /**
     * Update monitor templates result.
     *
     * @param monitorTemplates the monitor templates
     * @return the result
     * @throws Exception the exception
     */
    public Result<MonitorTemplates> updateMonitorTemplates(List<MonitorTemplateDTO> monitorTemplates) throws Exception;

    /**
     * Remove monitor template result.
     *
     * @param ids the ids
     * @return the result
     * @throws Exception the exception
     */
    public Result<Void> removeMonitorTemplate(List<String> ids) throws Exception;

    /**
     * Show monitor template result.
     *
     * @param id the id
     * @return the result
     * @throws Exception the exception
     */
    public Result<MonitorTemplateDTO> showMonitorTemplate(String id) throws Exception;

    /**
     * List monitor templates by page result.
     *
     * @param pageUtils the page utils
     * @return the result
     */
    public Result<Map<String, Object>> listMonitorTemplatesByPage(PageUtils<MonitorTemplate> pageUtils);

    /**
     * Test monitor oid expression result.
     *
     * @param monitorOidExpressionInDto the monitor oid expression in dto
     * @return the result
     */
    public Result<Boolean> testMonitorOidExpression(MonitorOidExpressionInDto monitorOidExpressionInDto);

    /**
     * Test monitors map.
     *
     * @param monitorTemplateItemDTO the monitor template item dto
     * @return the map
     * @throws Exception the exception
     */
    public Map<String, List<String>> testMonitors(MonitorTemplateItemDTO monitorTemplateItemDTO) throws Exception;

    /**
     * Query monitor events map.
     *
     * @param monitorEventInDto the monitor event in dto
     * @return the map
     */
    public Map<String, Object> queryMonitorEvents(MonitorEventInDto monitorEventInDto);

    /**
     * Save monitor events map.
     *
     * @param monitorTemplateInstanceEventInDto the monitor template instance event in dto
     * @return the map
     */
    public Map<String, Object> saveMonitorEvents(MonitorTemplateInstanceEventInDto monitorTemplateInstanceEventInDto);

    /**
     * Reset monitor events boolean.
     *
     * @param monitorEventInDto the monitor event in dto
     * @return the boolean
     */
    public Boolean resetMonitorEvents(MonitorEventInDto monitorEventInDto);

    /**
     * Query by id monitor template.
     *
     * @param id the id
     * @return the monitor template
     */
    public MonitorTemplate queryById(String id);

    /**
     * Query by name list.
     *
     * @param monitorTemplate the monitor template
     * @return the list
     */
    public List<MonitorTemplate> queryByName(MonitorTemplate monitorTemplate);

    /**
     * Query monitor template in list.
     *
     * @param ids the ids
     * @return the list
     */
    public List<MonitorTemplate> queryMonitorTemplateIn(List<String> ids);
}
