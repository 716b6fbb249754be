/*
 * Serves quarter-level online statistics by passing reads and data removal straight to the quarter
 * persistence object. A null execute time is answered with null before any query runs.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsQuarter;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsQuarterPersistence;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 每季度设备在线统计数据
 */
@Service
public class OnlineStatisticsQuarterDBServiceImpl implements OnlineStatisticsQuarterDBService {

	/** 每季度在线统计DAO */
	@Autowired
	private OnlineStatisticsQuarterPersistence onlineStatisticsQuarterPersistence;

	/**
	 * 查询执行时间之后的按季度在线统计数据
	 * 
	 * @param executeTime
	 * @param neTypes
	 */
	@Override
	public List<OnlineStatisticsQuarter> queryAfterExcuteTime(Date executeTime, List<String> neTypes) {
		// A missing executeTime yields null instead of an empty list. Code that loops over the
		// result has to handle that null.
		if (null == executeTime) {
			return null;
		} else {
			// The neTypes list is handed over as given. What a null or empty list selects is up to
			// the persistence query.
			return this.onlineStatisticsQuarterPersistence.selectAfterExcuteTime(executeTime, neTypes);
		}
	}

	@Override
	public void dropData() {
		onlineStatisticsQuarterPersistence.dropData();
	}
}
