/*
 * Runs one roll-up pass of hourly monitoring tables into coarser tables for the merge type set by
 * the caller. Before handle is called, the caller sets mergeType and nowDate. handle first marks a
 * merge as running in the core-server cache. It then floors nowDate to a period that depends on
 * the merge type and derives three dates from that floor. It hands them, in a fixed order, to one
 * DB service per table. Any exception stops the remaining services, is logged, and still returns
 * true.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficLastHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the nowDate and mergeType set on one job
 * are not shared with another.
 */
@Component
@Scope("prototype")
public class DataMergeJob extends CoreServerJob<String, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(DataMergeJob.class);
	/**
	 * Reference instant for every window below. It must be set before handle; if it is null,
	 * getTime throws inside the try block after the merging flag was already set.
	 */
	private Date nowDate;
	/**
	 * Selects both the window sizes and which DB services run.
	 */
	private DataMergeEnum mergeType;

	@Resource
	private LocalCacheConfig localCacheConfig;
	@Autowired
	private SflowPacketOneHourDBService sflowPacketOneHourDBService;
	@Autowired
	private PingHourDBService pingHourDBService;
	@Autowired
	private CPUUtiliHourDBService cpuUtiliHourDBService;
	@Autowired
	private MemoryUtiliHourDBService memoryUtiliHourDBService;
	@Autowired
	private DevicePoEPowerHourDBService devicePoEPowerHourDBService;
	@Autowired
	private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;
	@Autowired
	private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
	@Autowired
	private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;
	@Autowired
	private CoreServerCacheService coreServerCacheService;
	@Autowired
	private CustomMonitorDataHourDBService customMonitorDataHourDBService;
	@Autowired
	private FanHourDBService fanHourDBService;
	@Autowired
	private TemperatureHourDBService temperatureHourDBService;
	@Autowired
	private SIMTrafficDBService simTrafficDBService;
	@Autowired
	private FlashUtiliHourDBService flashUtiliHourDBService;
	@Autowired
	private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;
	@Autowired
	private WirelessClientHourDBService wirelessClientHourDBService;
	@Autowired
	private ServerStatusHourDBService serverStatusHourDBService;
	@Autowired
	private OnlineStatisticsHourDBService onlineStatisticsHourDBService;
	@Autowired
	private PortTrafficLastHourDBService portTrafficLastHourDBService;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		try {
			if (LogPrint.LogDataMerge) {
				logger.info("[DataMerge_{} @ Start] startTime:{}", mergeType.getValue(),
						Utils.convertDate2String(nowDate));
			}
			// Marks a merge as running. It is cleared after the merge calls below return or one of them throws.
			coreServerCacheService.setDateMerging(true);
			long startTime = System.currentTimeMillis();
			long nowTime = nowDate.getTime();
			Date nextDate = null;
			Date lastDate = null;
			Date nextMergeDate = null;
			// 需要读原始表的时间范围
			if (DataMergeEnum.Hour_To_Day.getValue().equals(mergeType.getValue())) {
				// Floors to a 15-minute boundary counted from the epoch. Example: now 10:37:20
				// gives nextHourTime 10:30:00, so the window runs from lastDate 10:15:00 to
				// nextDate 10:30:00.
				long nextHourTime = nowTime / (15 * 60 * 1000) * (15 * 60 * 1000);
				lastDate = new Date(nextHourTime - 15 * 60 * 1000);
				nextDate = new Date(nextHourTime);
				// The cutoff is 15*60*1000*1000 ms, which is 250 hours, before the floored time.
				// With the example above it is 250 hours before 10:30:00.
				nextMergeDate = new Date(nowTime / (15 * 60 * 1000) * (15 * 60 * 1000) - 15 * 60 * 1000 * 1000L);
			} else if (DataMergeEnum.Hour_To_Day_PortTraffic.getValue().equals(mergeType.getValue())) {
				// Port traffic uses a 30-minute floor for its window, but keeps the same 250-hour
				// offset for nextMergeDate as Hour_To_Day.
				long nextHourTime = nowTime / (30 * 60 * 1000) * (30 * 60 * 1000);
				lastDate = new Date(nextHourTime - 30 * 60 * 1000);
				nextDate = new Date(nextHourTime);
				nextMergeDate = new Date(nowTime / (30 * 60 * 1000) * (30 * 60 * 1000) - 15 * 60 * 1000 * 1000L);
			} else if (DataMergeEnum.Day_To_Week.getValue().equals(mergeType.getValue())) {
				// A two-hour floor from the epoch, so boundaries fall on even UTC hours.
				// nextMergeDate lies 7,200,000,000 ms, which is 2000 hours, earlier.
				long nextHourTime = nowTime / (120 * 60 * 1000) * (120 * 60 * 1000);
				lastDate = new Date(nextHourTime - 120 * 60 * 1000);
				nextDate = new Date(nextHourTime);
				nextMergeDate = new Date(nowTime / (120 * 60 * 1000) * (120 * 60 * 1000) - 120 * 60 * 1000 * 1000L);
			} else if (DataMergeEnum.Week_To_Month.getValue().equals(mergeType.getValue())) {
				long nextHourTime = nowTime / (480 * 60 * 1000) * (480 * 60 * 1000);
				lastDate = new Date(nextHourTime - 480 * 60 * 1000);
				nextDate = new Date(nextHourTime);
				// Unlike the cases above, the cutoff is floored to a multiple of 8000 hours from
				// the epoch before 8000 hours are subtracted. The window itself uses an eight-hour
				// floor, with boundaries at 00, 08 and 16 UTC.
				nextMergeDate = new Date(nowTime / (480 * 60 * 1000 * 1000L) * (480 * 60 * 1000 * 1000L)
						- 480 * 60 * 1000 * 1000L);
			} else if (DataMergeEnum.Month_To_Quarter.getValue().equals(mergeType.getValue())) {
				// 1440*60*1000 is 86,400,000, which fits in an int, so this int product floors to
				// UTC midnight. The cutoff uses the long 1000-day multiple, floored and then
				// reduced by 1000 days.
				long nextHourTime = nowTime / (1440 * 60 * 1000) * (1440 * 60 * 1000);
				lastDate = new Date(nextHourTime - 1440 * 60 * 1000);
				nextDate = new Date(nextHourTime);
				nextMergeDate = new Date(nowTime / (1440 * 60 * 1000 * 1000L) * (1440 * 60 * 1000 * 1000L)
						- 1440 * 60 * 1000 * 1000L);
			}
			// A merge type matching none of the branches above leaves all three dates null, and
			// they reach the services as null.
			if (DataMergeEnum.Hour_To_Day_PortTraffic.getValue().equals(mergeType.getValue())) {
				// This merge type touches only the two port-traffic tables and skips every other
				// service.
				portTrafficHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				portTrafficLastHourDBService.handleDataMergeLast(mergeType, nowDate, null);
			} else {
				// Services run one after another. An exception in any of them skips all the ones
				// after it, including the port-traffic pair at the end.
				pingHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				cpuUtiliHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				memoryUtiliHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				devicePoEPowerHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				sflowPacketOneHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				wirelessErrorPacketsHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate,
						null);
				wlanUtiliBytesHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				wlanUtiliPacketsHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate,
						null);
				customMonitorDataHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate,
						null);
				fanHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				temperatureHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				simTrafficDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				flashUtiliHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				wirelessAccessPointsHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate,
						null);
				wirelessClientHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				serverStatusHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
				onlineStatisticsHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate,
						null);
				// At Hour_To_Day granularity, port traffic is merged only by the separate
				// Hour_To_Day_PortTraffic type. Every coarser type also merges it in this same
				// pass.
				if (!DataMergeEnum.Hour_To_Day.getValue().equals(mergeType.getValue())) {
					portTrafficHourDBService.handleDataMerge(mergeType, nowDate, lastDate, nextDate, nextMergeDate, null);
					portTrafficLastHourDBService.handleDataMergeLast(mergeType, nowDate, null);
				}
			}
			coreServerCacheService.setDateMerging(false);
			if (LogPrint.LogDataMerge) {
				logger.info("[DataMerge_{} @ End] endTime:{},handleTime:{}ms\n", mergeType.getValue(), Utils.convertDate2String(new Date()), (System.currentTimeMillis() - startTime));
			}
		} catch (Exception e) {
			coreServerCacheService.setDateMerging(false);
			logger.info(Utils.getErrorMsg(e));
		}
		// Always true, so the caller cannot tell from the result whether a merge failed.
		return true;
	}

	@Override
	public void postHandle(Boolean responseResult) {

	}

	public void setNowDate(Date nowDate) {
		this.nowDate = nowDate;
	}

	public void setMergeType(DataMergeEnum mergeType) {
		this.mergeType = mergeType;
	}
}
