/*
 * Declares create, paging, counting, update and delete operations for schedule ranges, plus
 * lookups of the tasks a range affects and of where a range is referenced.
 */
package com.drarano.dview8.webapi.service.schedule;

import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.ScheduleRangeOutDto;
import com.drarano.dview8.webapi.dto.output.system.ScheduleRangeReferenceOutDto;

import java.util.List;
import java.util.Map;

public interface ScheduleRangeService {
	ScheduleRangeDto create(ScheduleRangeDto scheduleRange);

	/**
	 * Sorting and filtering are passed as maps; countWithPage takes the same filter map, so a
	 * caller can report the filtered total alongside a page.
	 */
	PageOutDto<ScheduleRangeOutDto> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> sort,
			Map<String, Object> filter);

	long countWithPage(Map<String, Object> filter);

	/**
	 * Counts every range with no filter applied.
	 */
	long countAll();

	/**
	 * Declared to throw Exception, unlike create and the delete methods.
	 */
	void modifyById(ScheduleRangeDto scheduleRange) throws Exception;

	ScheduleRange queryById(String id);

	Boolean deleteById(String id);

	/**
	 * Deletes several ranges in one call and, like deleteById, reports the outcome as a Boolean.
	 */
	Boolean deleteByIds(List<String> ids);

	/**
	 * 获取调度时间范围影响的调度任务
	 * @param scheduleRangeId
	 * @return
	 */
	List<ScheduleTaskInfo> listRangeTaskInfoById(String scheduleRangeId);

	/**
	 * 调度时间范围中被引用的情况
	 * @param id scheduleRangeId
	 * @return
	 */
	List<ScheduleRangeReferenceOutDto> queryScheduleRangeReferenceV2(String id);
}
