/*
 * Writes and reads hourly sFlow and NetFlow packet records through SflowPacketOneHourPersistence
 * and rolls them up into coarser period tables. handleDataMerge checks a merge log in
 * CoreTaskLockPersistence keyed by "flowsample", the merge type's code and createTime. If an entry
 * exists, it returns; otherwise it writes the entry and then merges sFlow rows into the next
 * period's table, followed by NetFlow rows. Failures are caught and logged.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneDay;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneMonth;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneQuarter;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneWeek;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SflowPacketOneHourDBServiceImpl implements SflowPacketOneHourDBService {
	
	private static final Logger logger = LoggerFactory.getLogger(SflowPacketOneHourDBServiceImpl.class);
	
	@Autowired
	private SflowPacketOneHourPersistence sflowPacketOneHourPersistence;
	/**
	 * Holds the merge log that keeps each merge type and createTime to a single run.
	 */
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;

	@Override
	public void addSflowPacketsOneHour(List<SflowPacketOneHour> sflowPacketOneHour) {
		// An empty or null list skips the write, as in addNetflowPacketsOneHour.
		if(Utils.isEmpty(sflowPacketOneHour)) return;
		sflowPacketOneHourPersistence.addSflowPacketsOneHour(sflowPacketOneHour);
	}

	@Override
	public void addNetflowPacketsOneHour(List<NetflowPacketOneHour> netflowPacketOneHour) {
		if(Utils.isEmpty(netflowPacketOneHour)) return;
		sflowPacketOneHourPersistence.addNetflowPacketsOneHour(netflowPacketOneHour);
	}

	@Override
	public List<SflowPacketOneHour> queryDeviceConversationHour(List<SourceInDto> sources, String deviceId, Date start, Date end) {
		// Returns null only when sources, start and end are all null.
		if(sources == null && start == null && end == null) return null;
		return sflowPacketOneHourPersistence.queryDeviceConversationHour(sources, deviceId, start, end);
	}

	@Override
	public List<SflowPacketOneHour> queryDashSourceHour(List<String> deviceIds, String type, Date start, Date end, String orderBy) {
		if(deviceIds == null && start == null && end == null) return null;
		return sflowPacketOneHourPersistence.queryDashSourceHour(deviceIds, type, start, end, orderBy);
	}

	@Override
	public void dropData() {
		sflowPacketOneHourPersistence.dropData();
	}

	@Override
	public <N> void dropData(Class<N> entityClass) {
		// Drops the table for the given entity class.
		sflowPacketOneHourPersistence.dropTable(entityClass);
	}

	@Override
	public List<SflowPacketOneHour> queryPacketByDeviceIdAndIndexsAndTime(List<String> deviceIds, List<String> ifIndexs,
			Date start, Date end) {
		return sflowPacketOneHourPersistence.queryPacketByDeviceIdAndIndexsAndTime(deviceIds, ifIndexs, start, end);
	}

	@Override
	public List<SflowPacketOneHour> queryDeviceSourceHourV2(List<SourceInDto> sources, String deviceIp, String ifIndex, Date startTime, Date endTime) {
		return sflowPacketOneHourPersistence.queryDeviceSourceHourV2(sources, deviceIp, ifIndex, startTime, endTime);
	}

	@Override
	public List<SflowPacketOneHour> queryDeviceDestinationHourV2(List<SourceInDto> sources, String deviceIp, String ifIndex, Date startTime, Date endTime) {
		return sflowPacketOneHourPersistence.queryDeviceDestinationHourV2(sources, deviceIp, ifIndex, startTime, endTime);
	}

	@Override
	public void deleteByDeviceIds(List<String> deviceIp) {
		// Removes the given devices' rows from both hourly tables, NetFlow first and then sFlow.
		sflowPacketOneHourPersistence.deleteByDeviceIds(deviceIp, NetflowPacketOneHour.class);
		sflowPacketOneHourPersistence.deleteByDeviceIds(deviceIp, SflowPacketOneHour.class);
	}

	@Override
	public void handleDataMerge(DataMergeEnum dataMergeType, Date start, Date end, Date createTime, Date expireTime, List<String> finishDeviceIds) {
		// Set once this call's sflow rows are written; a later call for the period would write them twice.
		boolean sflowMerged = false;
		try {
			//查询该数据合并类型是否已经执行
			int dataMergeKey = dataMergeType.getCode();
			// A count above zero means an earlier call already claimed this type and createTime,
			// whether that run finished or is still going, so this call does nothing.
			long count = coreTaskLockPersistence.countMergeLog("flowsample", dataMergeKey, createTime);
			if(count > 0) {
				return;
			}
			
			//日志持久化
			coreTaskLockPersistence.insertMergeLog("flowsample", dataMergeKey, createTime);
			
			// The log entry is already written at this point, so another call for the same period
			// sees it and returns even while this merge runs. A type that matches none of the four
			// branches below keeps the entry and merges nothing.
			long startExecTime = System.currentTimeMillis();
			// Types are matched by getValue. Each branch passes its source and target entity
			// classes along with start, end, createTime and expireTime unchanged.
			if(DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeType.getValue())) {
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, SflowPacketOneHour.class, SflowPacketOneDay.class);
				sflowMerged = true;
				// If this NetFlow step throws, sflowMerged is already true, so the log entry stays
				// and a later call does not run this period's NetFlow merge again.
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, NetflowPacketOneHour.class, NetflowPacketOneDay.class);
			} else if(DataMergeEnum.Day_To_Week.getValue().equals(dataMergeType.getValue())) {
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, SflowPacketOneDay.class, SflowPacketOneWeek.class);
				sflowMerged = true;
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, NetflowPacketOneDay.class, NetflowPacketOneWeek.class);
			} else if(DataMergeEnum.Week_To_Month.getValue().equals(dataMergeType.getValue())) {
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, SflowPacketOneWeek.class, SflowPacketOneMonth.class);
				sflowMerged = true;
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, NetflowPacketOneWeek.class, NetflowPacketOneMonth.class);
			} else if(DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeType.getValue())) {
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, SflowPacketOneMonth.class, SflowPacketOneQuarter.class);
				sflowMerged = true;
				sflowPacketOneHourPersistence.dataMerge(start, end, createTime, expireTime, NetflowPacketOneMonth.class, NetflowPacketOneQuarter.class);
			}
			
			// The timing line is written only when the LogPrintUtils.LogDataMerge flag is set, and
			// it measures both merges of the branch together.
			if(LogPrintUtils.LogDataMerge) {
				logger.info("[DataMerge_{} @ flowsample] handleTime:{}ms", dataMergeType.getValue(), (System.currentTimeMillis()-startExecTime));
			}
			
		} catch (Exception e) {
			// All exceptions stop here and are logged at info level, so the caller never learns
			// that a merge failed. A merge that threw before the sflow rows were written gives up
			// this period's claim, so a later call can merge it.
			if(!sflowMerged) coreTaskLockPersistence.removeMergeLog("flowsample", dataMergeType.getCode(), createTime);
			logger.info("[DataMerge_{} @ flowsample] ex:{}", dataMergeType.getValue(), Utils.getErrorMsg(e));
		}
	}

}
