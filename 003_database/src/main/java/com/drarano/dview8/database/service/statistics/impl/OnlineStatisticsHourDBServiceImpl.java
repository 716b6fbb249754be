package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsMonth;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsQuarter;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsHourPersistence;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 每小时设备在线统计数据
 */
@Service
public class OnlineStatisticsHourDBServiceImpl implements OnlineStatisticsHourDBService {

	private static final Logger logger = LoggerFactory.getLogger(OnlineStatisticsHourDBServiceImpl.class);

	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	/** 每小时在线统计DAO */
	@Autowired
	private OnlineStatisticsHourPersistence onlineStatisticsHourPersistence;

	/**
	 * 插入按小时的在线统计数据
	 * 
	 * @param statisticsList
	 */
	@Override
	public void adds(List<OnlineStatisticsHour> statisticsList) {
		// An empty list skips the persistence call, so no empty batch insert is issued.
		if (!Utils.isEmpty(statisticsList)) {
			this.onlineStatisticsHourPersistence.createStatisticsList(statisticsList);
		}
	}

	@Override
	public long countLastOnlineStatistics(Date maxCreateTime) {
		return this.onlineStatisticsHourPersistence.countLastOnlineStatistics(maxCreateTime);
	}

	/**
	 * 插入或更新按小时的在线统计数据
	 * 
	 * @param statisticsList
	 */
	@Override
	public void upsertByNetIdAndCreateTime(List<OnlineStatisticsHour> statisticsList) {
		// An empty list skips the upsert call entirely.
		if (!Utils.isEmpty(statisticsList)) {
			this.onlineStatisticsHourPersistence.upsertByNetIdAndCreateTime(statisticsList);
		}
	}

	@Override
	public List<OnlineStatisticsHour> queryByTimeAndNetIds(Date startTime, Date endTime, List<String> neTypes) {
		return this.onlineStatisticsHourPersistence.selectByTimeAndNetIds(startTime, endTime, neTypes);
	}

	@Override
	public void dropData() {
		onlineStatisticsHourPersistence.dropData();
	}

	/**
	 * Merges one period level of online statistics into the next. A merge log keyed on
	 * "onlineStatistics", the enum code and mergeTime lets only the first call for a given
	 * mergeTime proceed, until a merge that throws removes it again. This method never throws:
	 * any exception is logged at info level and swallowed.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dme, Date createTime, Date startTime, Date mergeTime, Date expireTime, List<String> neTypes) {
		try {
			int code = dme.getCode();
			// The log row is written before the merge runs. A merge that throws has it removed in
			// the catch below, so a later call with the same mergeTime can merge the period.
			long count = coreTaskLockPersistence.countMergeLog("onlineStatistics", code, mergeTime);
			if (count > 0) {
				// 已被其他任务合并过
				return;
			} else {
				// 发布任务锁
				coreTaskLockPersistence.insertMergeLog("onlineStatistics", code, mergeTime);
			}
			long s = System.currentTimeMillis();
			Class sourceClz = OnlineStatisticsHour.class;
			Class targetClz = OnlineStatisticsDay.class;
			// Levels are matched by enum value. A value outside these four still writes the merge
			// log but merges nothing.
			if (DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
				sourceClz = OnlineStatisticsHour.class;
				targetClz = OnlineStatisticsDay.class;
				onlineStatisticsHourPersistence.dataMerge(createTime, startTime, mergeTime, expireTime, sourceClz, targetClz);
			} else if (DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
				sourceClz = OnlineStatisticsDay.class;
				targetClz = OnlineStatisticsWeek.class;
				onlineStatisticsHourPersistence.dataMerge(createTime, startTime, mergeTime, expireTime, sourceClz, targetClz);
			} else if (DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
				sourceClz = OnlineStatisticsWeek.class;
				targetClz = OnlineStatisticsMonth.class;
				onlineStatisticsHourPersistence.dataMerge(createTime, startTime, mergeTime, expireTime, sourceClz, targetClz);
			} else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
				sourceClz = OnlineStatisticsMonth.class;
				targetClz = OnlineStatisticsQuarter.class;
				onlineStatisticsHourPersistence.dataMerge(createTime, startTime, mergeTime, expireTime, sourceClz, targetClz);
			}
			// Timing is logged only when LogPrintUtils.LogDataMerge is on. Errors are logged
			// regardless.
			if (LogPrintUtils.LogDataMerge) {
				logger.info("[DataMerge_{} @ onlineStatistics] handleTime:{}ms", dme.getValue(), (System.currentTimeMillis() - s));
			}
		} catch (Exception e) {
			coreTaskLockPersistence.removeMergeLog("onlineStatistics", dme.getCode(), mergeTime);
			logger.info("[DataMerge_{} @ onlineStatistics] ex:{}", dme.getValue(), Utils.getErrorMsg(e));
		}
	}
}
