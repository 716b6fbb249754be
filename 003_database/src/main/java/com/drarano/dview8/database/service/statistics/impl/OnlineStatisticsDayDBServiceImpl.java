/*
 * Serves day-level online statistics to callers by handing each request to the injected
 * persistence object. The only logic of its own is that a query without an execute time returns
 * null instead of reaching the database.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsDayPersistence;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 每天设备在线统计数据
 */
@Service
public class OnlineStatisticsDayDBServiceImpl implements OnlineStatisticsDayDBService {

	/** 每天在线统计DAO */
	@Autowired
	private OnlineStatisticsDayPersistence onlineStatisticsDayPersistence;

	/**
	 * 查询执行时间之后的按天在线统计数据
	 * 
	 * @param executeTime
	 * @param neTypes
	 */
	@Override
	public List<OnlineStatisticsDay> queryAfterExcuteTime(Date executeTime, List<String> neTypes) {
		// A null executeTime returns null, not an empty list, so callers must check for null
		// before they iterate the result.
		if (null == executeTime) {
			return null;
		} else {
			// neTypes is passed on without a check. How a null or empty type list filters the rows
			// is decided by the persistence query.
			return this.onlineStatisticsDayPersistence.selectAfterExcuteTime(executeTime, neTypes);
		}
	}

	@Override
	public void dropData() {
		onlineStatisticsDayPersistence.dropData();
	}
}
