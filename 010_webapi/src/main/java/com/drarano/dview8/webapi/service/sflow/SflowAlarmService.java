package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.SflowAlertDTO;
import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.SflowAlarmInDto;
import com.drarano.dview8.webapi.dto.input.sflow.SflowAlertInDto;
import com.drarano.dview8.webapi.dto.output.sflow.SflowAlarmDetailOutDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Two kinds of records share this service. Alert definitions (SflowAlertDTO) support batch add,
 * update and remove plus a paged query. Alarm records (SflowAlarm) support single add, paged
 * query, count by level, detail and export. Only the alert calls and the export declare Exception.
 * exportSflowAlarm writes into the servlet response rather than returning a Result.
 */
public interface SflowAlarmService {
    /**
     * 添加sflow告警
     *
     * @param sflowAlertDTOS 告警数组对像
     * @return Result
     */
    Result<Void> addSflowAlert(List<SflowAlertDTO> sflowAlertDTOS) throws Exception;

    /**
     * 更新sflow告警
     *
     * @param sflowAlertDTOS 告警数组对像
     * @return Result
     */
    Result<Void> updateSflowAlert(List<SflowAlertDTO> sflowAlertDTOS) throws Exception;

    /**
     * 删除sflow告警
     *
     * @param ids 告警id数组
     * @return Result
     */
    Result<Void> removeSflowAlert(List<String> ids) throws Exception;

    /**
     * 分页查询sflow告警
     *
     * @param condition 告警分页对象
     * @return Result
     */
    Result<Map<String, Object>> querySflowAlertByPage(PagesInDto<SflowAlertInDto> condition) throws Exception;

    /**
     * 分页查询sflow告警
     *
     * @param condition 告警分页对象
     * @return Result
     */
    Result<Map<String, Object>> querySflowAlarmByPage(PagesInDto<SflowAlarmInDto> condition);


    /**
     * 根据告警级别查询数量
     *
     * @param alarmLevels 告警级别
     * @return Result
     */
    Result<Map<String, Long>> querySflowAlarmConutByLevel(List<String> alarmLevels);

    /**
     * 查询sflow告警详情
     *
     * @param condition 告警分页对象
     * @return Result
     */
    Result<SflowAlarmDetailOutDto> queryAlarmDetail(PagesInDto<String> condition);

    /**
     * 添加sflow告警
     *
     * @param sflowAlarm 单个sflow告警对象
     * @return Result
     */
    Result<Void> addSflowAlarm(SflowAlarm sflowAlarm);

    /**
     * 导出告警
     *
     * @param condition 告警查询对象
     */
    void exportSflowAlarm(SflowAlarmInDto condition, HttpServletResponse response) throws Exception;
}
