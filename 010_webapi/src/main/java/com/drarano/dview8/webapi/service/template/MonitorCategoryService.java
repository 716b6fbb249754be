package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorCategorys;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * The interface Monitor category service.
 */
public interface MonitorCategoryService {
    /**
     * Add monitor categorys result.
     *
     * @param monitorCategories the monitor categories
     * @return the result
     * @throws Exception the exception
     */
    public Result<MonitorCategorys> addMonitorCategorys(List<MonitorCategory> monitorCategories) throws Exception;

    /**
     * Update monitor categorys result.
     *
     * @param monitorCategories the monitor categories
     * @return the result
     * @throws Exception the exception
     */
    public Result<MonitorCategorys> updateMonitorCategorys(List<MonitorCategory> monitorCategories) throws Exception;

    /**
     * Remove monitor category result.
     *
     * @param ids the ids
     * @return the result
     * @throws Exception the exception
     */
    public Result<Void> removeMonitorCategory(List<String> ids) throws Exception;

    /**
     * Show monitor category result.
     *
     * @param id the id
     * @return the result
     */
    @Deprecated
    public Result<MonitorCategoryDTO> showMonitorCategory(String id);

    /**
     * List monitor categories result.
     *
     * @return the result
     */
    public Result<MonitorCategorys> listMonitorCategories();

    /**
     * List monitor categorys by page result.
     *
     * @param pageUtils the page utils
     * @return the result
     */
    public Result<Map<String, Object>> listMonitorCategorysByPage(PageUtils<MonitorCategory> pageUtils);

    /**
     * Query by id monitor category.
     *
     * @param id the id
     * @return the monitor category
     */
    public MonitorCategory queryById(String id);

    /**
     * Query by name list.
     *
     * @param monitorCategory the monitor category
     * @return the list
     */
    public List<MonitorCategory> queryByName(MonitorCategory monitorCategory);

    /**
     * List basic for alarm rule list.
     *
     * @return the list
     */
    public List<MonitorCategory> listBasicForAlarmRule();
}
