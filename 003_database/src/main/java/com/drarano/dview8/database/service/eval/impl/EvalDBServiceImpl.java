/*
 * Backs EvalDBService with JDBC and the injected hour-level stores. exeLockEval writes one JSON
 * row through a single upsert on a pooled connection and reports whether a row changed.
 * executeMergeEval turns the tier number into a step length, derives a time window from the clock
 * and hands it to the store picked by action type. removeDate passes the current time to
 * CoreTaskLockPersistence. The class keeps no state between calls apart from its injected beans,
 * and nothing in it ties a merge to holding the lock.
 */
package com.drarano.dview8.database.service.eval.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.lock.MongoDBLock;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.eval.EvalDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The lock is a MongoDBLock row of DView8_MongoDBLock; the merges go through the same
 * handleDataMerge calls as the coreserver's DataMergeJob, one action type at a time.
 */
@Service
public class EvalDBServiceImpl implements EvalDBService {
	private static final Logger logger = LoggerFactory.getLogger(EvalDBServiceImpl.class);

	/**
	 * Each lock attempt borrows one connection from this pool and closes it when the statement
	 * finishes.
	 */
	@Autowired
	private HikariCPDataSource dataSource;
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	/**
	 * Each store from here down is reached from exactly one case of the executeMergeEval switch.
	 */
	@Autowired
	private FanHourDBService fanHourDBService;
	@Autowired
	private TemperatureHourDBService temperatureHourDBService;
	@Autowired
	private SIMTrafficDBService simTrafficDBService;
	@Autowired
	private CustomMonitorDataHourDBService customMonitorDataHourDBService;
	@Autowired
	private FlashUtiliHourDBService flashUtiliHourDBService;
	@Autowired
	private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;
	@Autowired
	private WirelessClientHourDBService wirelessClientHourDBService;
	@Autowired
	private ServerStatusHourDBService serverStatusHourDBService;
	@Autowired
	private PingHourDBService pingHourDBService;
	@Autowired
	private OnlineStatisticsHourDBService onlineStatisticsHourDBService;
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;
	@Autowired
	private PortTrafficLastHourDBService portTrafficLastHourDBService;

	/**
	 * The lock starts now and ends now plus expires, so expires of 30000 at 10:00:00.000 gives an
	 * expiry of 10:00:30.000.
	 */
	@Override
	public boolean exeLockEval(String name, String acquirer, long expires) {
		Date now = new Date();
		// The SQL reads the stored keys acquirer and expire, so the JSON made from this object
		// must keep those property names.
		MongoDBLock lock = new MongoDBLock(name, acquirer, now, new Date(now.getTime() + expires));
		// The stored document and the compared time use the same pattern, and its XXX part writes
		// the zone offset, so the timestamptz cast compares instants rather than local clock text.
		String document = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().toJson(lock);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// One statement takes the lock: a new row, or the existing row when it has expired or
		// already belongs to acquirer. Otherwise no row changes and the lock is not taken.
		String sql = " INSERT INTO DView8_MongoDBLock (ID,DOCUMENT) VALUES (?,?::jsonb) "
				+ " ON CONFLICT (ID) DO UPDATE SET DOCUMENT = EXCLUDED.DOCUMENT "
				+ " WHERE DView8_MongoDBLock.DOCUMENT ->> 'acquirer' = ? "
				+ " OR (DView8_MongoDBLock.DOCUMENT ->> 'expire')::timestamptz <= ?::timestamptz ";
		try (Connection conn = dataSource.getConn(); PreparedStatement statement = conn.prepareStatement(sql)) {
			// Parameters follow the placeholders: the row id, the new JSON, the acquirer matched
			// against the stored owner, and now compared with the stored expiry.
			statement.setString(1, name);
			statement.setString(2, document);
			statement.setString(3, acquirer);
			statement.setString(4, sdf.format(now));
			// PostgreSQL counts one row for an insert or an update whose WHERE held, and zero when
			// the conflict's WHERE failed, so the count alone tells whether the lock was taken.
			return statement.executeUpdate() > 0;
		} catch (SQLException e) {
			// A database failure is logged and reported as not taken, so the caller cannot tell it
			// from a lock held by someone else.
			logger.error("[lock] {} ex:{}", name, e.getMessage());
			return false;
		}
	}

	/**
	 * The tiers map to steps of 15 minutes (900000 ms) for type 1, 120 for type 2, 480 for type 3
	 * and 1440 for type 4; any other type logs and returns before the clock is read.
	 */
	@Override
	public void executeMergeEval(String actionType, int type) {
		DataMergeEnum mergeType;
		long step;
		if (type == 1) {
			mergeType = DataMergeEnum.Hour_To_Day;
			step = 15 * 60 * 1000L;
		} else if (type == 2) {
			mergeType = DataMergeEnum.Day_To_Week;
			step = 120 * 60 * 1000L;
		} else if (type == 3) {
			mergeType = DataMergeEnum.Week_To_Month;
			step = 480 * 60 * 1000L;
		} else if (type == 4) {
			mergeType = DataMergeEnum.Month_To_Quarter;
			step = 1440 * 60 * 1000L;
		} else {
			// No merge tier has this type.
			logger.info("[DataMerge @ {}] no merge for type {}", actionType, type);
			return;
		}

		// The window DataMergeJob uses: the last complete step before now, and the time before
		// which older rows expire.
		Date nowDate = new Date();
		long nowTime = nowDate.getTime();
		// Integer division floors now to a step boundary counted from the epoch, so boundaries
		// fall on UTC times; for type 1 at 10:37:20 UTC, nextTime is 10:30, lastDate 10:15 and
		// nextDate 10:30.
		long nextTime = nowTime / step * step;
		Date lastDate = new Date(nextTime - step);
		Date nextDate = new Date(nextTime);
		Date nextMergeDate;
		if (type == 1 || type == 2) {
			// For types 1 and 2 this lies step times 1000 before nextTime: 900000000 ms (250
			// hours) for type 1 and 7200000000 ms (2000 hours) for type 2.
			nextMergeDate = new Date(nextTime - step * 1000L);
		} else {
			// Types 3 and 4 instead floor now to a multiple of step times 1000 and go back one
			// such span: 8000 hours for type 3 and 1000 days for type 4, both well within a long.
			nextMergeDate = new Date(nowTime / (step * 1000L) * (step * 1000L) - step * 1000L);
		}

		// A null actionType throws NullPointerException here, and an unknown name only logs; every
		// case passes the same window, with null as the last argument.
		switch (actionType) {
			case "fan":
				fanHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "temperature":
				temperatureHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "statSIMTraffic":
				simTrafficDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "customMonitorData":
				customMonitorDataHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "flash":
				flashUtiliHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "wirelessAccessPoints":
				wirelessAccessPointsHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "wirelessClient":
				wirelessClientHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "serverStatus":
				serverStatusHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				break;
			case "statistics":
				// The stores of the statistics package. As in DataMergeJob, port traffic has its own
				// hour-to-day merge (Hour_To_Day_PortTraffic), so it joins from day to week on.
				pingHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				onlineStatisticsHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				// Type 1 skips both port-traffic stores; from type 2 on they run after ping and
				// online statistics, and handleDataMergeLast takes only the tier and now.
				if (type != 1) {
					portTrafficHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
					portTrafficLastHourDBService.handleDataMergeLast(mergeType, nowDate, null);
				}
				break;
			default:
				logger.info("[DataMerge @ {}] unknown action type", actionType);
		}
	}

	@Override
	public void removeDate() {
		// Drops the merge-log entries older than one day, which only guard merges already done.
		coreTaskLockPersistence.removeByOneDay(new Date());
	}
}
