/*
 * Serves week-level online statistics by passing reads and data removal to the week persistence
 * object. A read without an execute time ends early with null.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsWeek;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsWeekPersistence;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 每周设备在线统计数据
 */
@Service
public class OnlineStatisticsWeekDBServiceImpl implements OnlineStatisticsWeekDBService {

	/** 每周在线统计DAO */
	@Autowired
	private OnlineStatisticsWeekPersistence onlineStatisticsWeekPersistence;

	/**
	 * 查询执行时间之后的按周在线统计数据
	 * 
	 * @param executeTime
	 * @param neTypes
	 */
	@Override
	public List<OnlineStatisticsWeek> queryAfterExcuteTime(Date executeTime, List<String> neTypes) {
		// When executeTime is null, no query runs and null is returned, so callers cannot treat
		// the result as always iterable.
		if (null == executeTime) {
			return null;
		} else {
			// neTypes reaches the persistence query unchanged. That query decides how a null or
			// empty type list filters.
			return this.onlineStatisticsWeekPersistence.selectAfterExcuteTime(executeTime, neTypes);
		}
	}

	@Override
	public void dropData() {
		onlineStatisticsWeekPersistence.dropData();
	}
}
