/*
 * Serves month-level online statistics by passing reads and data removal to the month persistence
 * object. A missing execute time stops the read before it reaches the database.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsMonth;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsMonthPersistence;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 每月设备在线统计数据
 */
@Service
public class OnlineStatisticsMonthDBServiceImpl implements OnlineStatisticsMonthDBService {

	/** 每月在线统计DAO */
	@Autowired
	private OnlineStatisticsMonthPersistence onlineStatisticsMonthPersistence;

	/**
	 * 查询执行时间之后的按月在线统计数据
	 * 
	 * @param executeTime
	 * @param neTypes
	 */
	@Override
	public List<OnlineStatisticsMonth> queryAfterExcuteTime(Date executeTime, List<String> neTypes) {
		// Without an executeTime nothing is queried, and the caller gets null rather than an empty
		// list, so the result must be null-checked.
		if (null == executeTime) {
			return null;
		} else {
			// neTypes goes through unchecked. Its filtering, including the null or empty case,
			// belongs to the persistence query.
			return this.onlineStatisticsMonthPersistence.selectAfterExcuteTime(executeTime, neTypes);
		}
	}

	@Override
	public void dropData() {
		onlineStatisticsMonthPersistence.dropData();
	}
}
