/*
 * Declares create, paging, update and delete operations for schedules, plus queries for the
 * schedule tasks linked to one or more schedules.
 */
package com.drarano.dview8.webapi.service.schedule;

import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

public interface ScheduleService {

	ScheduleDto create(ScheduleDto dto);

	/**
	 * Here the filter is a Schedule object, not the map that ScheduleRangeService takes.
	 */
	PageOutDto<ScheduleDto> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> sort, Schedule filter);

	void modifyById(ScheduleDto dto) throws Exception;

	Schedule queryById(String id);

	Boolean deleteById(String id);

	/**
	 * 分页查询调度任务
	 * @param pageIn
	 * @return
	 */
	PageOutDto<ScheduleTaskInfo> pageScheduleTaskinfoByIds(PagesInDto<List<String>> pageIn);

	/**
	 * 根据调度id查询调度任务
	 * @param scheduleId
	 * @return
	 */
	List<ScheduleTaskInfo> listScheduleTaskInfoById(String scheduleId);

	/**
	 * Bulk counterpart of deleteById that returns one Boolean for the whole batch.
	 */
	Boolean deleteByIds(List<String> ids);

}
