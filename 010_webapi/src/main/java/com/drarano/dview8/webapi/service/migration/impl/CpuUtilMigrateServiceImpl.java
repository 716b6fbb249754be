/*
 * Copies CPU load documents from source collections, reached through the MongoURIParamsV2 input,
 * into CPU utilisation stores, one page at a time, while keeping one status record per table name.
 * Every migration runs the same steps: it skips a table whose record already shows SUCCESS or
 * Failure, counts the source, marks RUN, then fetches pages, converts each document, updates the
 * running total and inserts. Real samples become hour records, half-hour samples become day
 * records, two-hour samples become both week and month records, and day samples become quarter
 * records. The status record is read again before every page, so a SUCCESS or Failure written
 * elsewhere stops the loop between pages. An exception marks the table as failed and makes the
 * method return false; after that, a new call skips the table.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import static com.drarano.dview8.webapi.service.migration.impl.MigrationDataServiceImpl.getBatchMigrationCount;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.CPUUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliWeekDBService;
import com.drarano.dview8.webapi.service.migration.CpuUtilMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Cpu利用率数据迁移
 */
@Service
public class CpuUtilMigrateServiceImpl implements CpuUtilMigrateService {
	private final static Logger log = LoggerFactory.getLogger(CpuUtilMigrateServiceImpl.class);
	
	/**
	 * Source side: gives the row count and the pages of documents for each table name.
	 */
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	/**
	 * Target stores. Hour gets real samples, day gets half-hour samples, week and month get
	 * two-hour samples, and quarter gets day samples.
	 */
	@Autowired
	private CPUUtiliHourDBService cpuUtiliHourDBService;
	@Autowired
	private CPUUtiliDayDBService cpuUtiliDayDBService;
	@Autowired
	private CPUUtiliWeekDBService cpuUtiliWeekDBService;
	@Autowired
	private CPUUtiliMonthDBService cpuUtiliMonthDBService;
	@Autowired
	private CPUUtiliQuarterDBService cpuUtiliQuarterDBService;
	/**
	 * Keeps one status record per table name. It is read before the start and before each page,
	 * and written with RUN, running totals and the final SUCCESS or Failure.
	 */
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;
	
	/**
	 * Migrates real samples into CPUUtiliHour records. Returns true when the migration finishes,
	 * is skipped or is stopped from outside, and false after a failure.
	 */
	@Override
	public boolean migrateCpuUtilReal(MongoURIParamsV2 input) {
		// The same string names the source collection and keys the statistics record.
		String tableName = "Snr_CPULoadPercent_Real";
		try {
			log.debug("start migrate cpu real --{}", new Date());
			// migrationCount counts pages fetched, not documents. sourceCount stays 0 until the
			// count is known, so a failure before then records a source of 0.
			long migrationCount = 0, sourceCount = 0;
			String errorMsg = "";
			List<Document> cpuRealList = Lists.newArrayList();
			long startTime = System.currentTimeMillis();
			try {
				// A table already at SUCCESS or Failure is skipped and reported as true, so
				// calling again does not retry a failed table.
				MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				long count = dv7DataMovePersistence.count(input, tableName);
				// RUN is recorded with the source count and zero migrated before any page is read.
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, null, tableName, count, migrationCount);
				// A count of zero or less goes straight to SUCCESS without reading any page.
				if(count<=0) {
					migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, null, tableName, count, migrationCount);
					return true;
				}
				sourceCount=count;
				// j is the 1-based page number. pageLastOneId carries the _id of the last document
				// of the previous page into the next fetch, and starts as "1" for the first page.
				int j=1;
				String pageLastOneId = "1";
				// Counts down by the batch size, so pages = ceil(count / batch). Count 2500 with
				// batch 1000 gives i = 2500, 1500, 500: three pages. The batch size is read again
				// on each pass and must stay positive for the loop to end.
				for(long i=count; i>0; i=i-getBatchMigrationCount()) {
					// Reading the record again on each pass lets a status set elsewhere stop the
					// work. The status is written back with batch * pages so far as the migrated
					// figure, and true is returned.
					tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count, getBatchMigrationCount()*migrationCount);
						return true;
					}
					cpuRealList = dv7DataMovePersistence.selectFastByPage(input, tableName, j++, getBatchMigrationCount(), pageLastOneId);
					// Counted before conversion and insert, so after a failure batch *
					// migrationCount includes the page that failed.
					migrationCount++;
					List<CPUUtiliHour> cpuUtiliHours = Lists.newArrayList();
					for(Document bsonObject : cpuRealList) {
						CPUUtiliHour cpuUtiliHour = new CPUUtiliHour();
						// Updated for each document, so after the loop it holds the _id of the
						// page's last document.
						pageLastOneId = bsonObject.get("_id").toString();
						// new ObjectId throws IllegalArgumentException for an _id string that is
						// not a valid ObjectId. The catch below then ends the migration as a
						// failure.
						ObjectId id = new ObjectId(pageLastOneId);
						cpuUtiliHour.setId(id.toString());
						String devId = bsonObject.getString("DevId");
						// A missing or empty DevId leaves deviceId unset; otherwise resetId
						// rewrites the value.
						if(!Utils.isEmpty(devId)) {
							cpuUtiliHour.setDeviceId(StringUtils.resetId(devId));
						}
						// A missing ExecTime falls back to the moment of migration, for both
						// createTime and its millisecond timestamp.
						Date execTime = bsonObject.getDate("ExecTime");
						if(execTime!=null) {
							cpuUtiliHour.setCreateTime(execTime);
							cpuUtiliHour.setCreateTimestamp(execTime.getTime());
						}else {
							Date current = new Date();
							cpuUtiliHour.setCreateTime(current);
							cpuUtiliHour.setCreateTimestamp(current.getTime());
						}
						// Document.getDouble casts the stored value, so a field stored as another
						// numeric type throws ClassCastException and fails the migration.
						Double cpuLoadPercent = bsonObject.getDouble("CPULoadPercent");
						if(cpuLoadPercent!=null){
							// longValue truncates, so 37.9 becomes 37, and that whole number is
							// also the average. A missing field leaves both unset.
							cpuUtiliHour.setValue(cpuLoadPercent.longValue());
							cpuUtiliHour.setAvgValue(cpuUtiliHour.getValue());
						}
						// Every record gets cpuId 1 and unitId 1.
						cpuUtiliHour.setCpuId(1L);
						cpuUtiliHour.setUnitId(1L);
						cpuUtiliHours.add(cpuUtiliHour);
					}
					try {
						long endTime = System.currentTimeMillis();
						// Elapsed time from the start in whole seconds; 2999 ms gives 2.
						long duration = (endTime - startTime) / 1000;
						// The running total and duration are written before the insert. The
						// recorded figure therefore includes this page even if adds throws. A
						// ServiceException from either call is logged and thrown on, so like any
						// other exception it reaches the outer catch and ends the migration as a
						// failure.
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, getBatchMigrationCount()*migrationCount, null, duration);
						cpuUtiliHourDBService.adds(cpuUtiliHours);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						throw e;
					}
				}
			} catch (Exception e) {
				log.error("migrate data fail --{}", e);
				errorMsg = e.getMessage();
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, getBatchMigrationCount()*migrationCount);
				return false;
			}
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// On a normal finish, both source and migrated are recorded as sourceCount. A page
			// whose insert threw a ServiceException ends the migration before this point.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
			log.debug("end migrate cpu real --{},耗时 {} 秒", new Date(), duration);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}
	
	/**
	 * Same steps as migrateCpuUtilReal. Each half-hour document becomes a CPUUtiliDay that keeps
	 * max, min and average as doubles and sets no createTimestamp.
	 */
	@Override
	public boolean migrateCpuUtilHalfHour(MongoURIParamsV2 input) {
		String tableName = "Snr_CPULoadPercent_HalfHour";
		try {
			log.debug("start migrate cpu half hour --{}", new Date());
			long migrationCount = 0, sourceCount = 0;
			String errorMsg = "";
			List<Document> infoList = Lists.newArrayList();
			long startTime = System.currentTimeMillis();
			try {
				MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				long count = dv7DataMovePersistence.count(input, tableName);
				// Here errorMsg, still an empty string, is passed where the real-sample migration
				// passes null.
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
				if(count<=0) {
					// Records sourceCount, which is still 0 here, as the source figure.
					migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, sourceCount, migrationCount);
					return true;
				}
				sourceCount=count;
				int j=1;
				String pageLastOneId = "1";
				// Same page count as for real samples: ceil(count / batch).
				for(long i=count; i>0; i=i-getBatchMigrationCount()) {
					tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count, getBatchMigrationCount()*migrationCount);
						return true;
					}
					// The _id of the previous page's last document is passed along with the page
					// number.
					infoList = dv7DataMovePersistence.selectFastByPage(input, tableName, j++, getBatchMigrationCount(), pageLastOneId);
					// Counted before the page is converted, as in the real-sample loop.
					migrationCount++;
					List<CPUUtiliDay> cpuUtiliDays = Lists.newArrayList();
					for(Document bsonObject : infoList) {
						CPUUtiliDay cpuUtiliDay = new CPUUtiliDay();
						pageLastOneId = bsonObject.get("_id").toString();
						ObjectId id = new ObjectId(pageLastOneId);
						cpuUtiliDay.setId(id.toString());
						String devId = bsonObject.getString("DevId");
						if(!Utils.isEmpty(devId)) {
							cpuUtiliDay.setDeviceId(StringUtils.resetId(devId));
						}
						// Only createTime is set. A missing ExecTime uses the current time.
						Date execTime = bsonObject.getDate("ExecTime");
						if(execTime!=null) {
							cpuUtiliDay.setCreateTime(execTime);
						}else {
							cpuUtiliDay.setCreateTime(new Date());
						}
						// Max, min and average are each copied only when present. Any that are
						// absent stay unset on the record.
						Double cpuLoadPercentMax = bsonObject.getDouble("CPULoadPercentMax");
						if(cpuLoadPercentMax!=null){
							cpuUtiliDay.setMaxValue(cpuLoadPercentMax);
						}
						Double cpuLoadPercentMin = bsonObject.getDouble("CPULoadPercentMin");
						if(cpuLoadPercentMin!=null){
							cpuUtiliDay.setMinValue(cpuLoadPercentMin);
						}
						Double cpuLoadPercentAvg = bsonObject.getDouble("CPULoadPercentAvg");
						if(cpuLoadPercentAvg!=null){
							cpuUtiliDay.setAvgValue(cpuLoadPercentAvg);
						}
						// Every record gets cpuId 1 and unitId 1.
						cpuUtiliDay.setCpuId(1L);
						cpuUtiliDay.setUnitId(1L);
						cpuUtiliDays.add(cpuUtiliDay);
					}
					try {
						long endTime = System.currentTimeMillis();
						long duration = (endTime - startTime) / 1000;
						// The running total and duration are written before the insert, in the
						// same order as the real-sample loop.
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, getBatchMigrationCount()*migrationCount, null, duration);
						cpuUtiliDayDBService.adds(cpuUtiliDays);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						throw e;
					}
				}
			} catch (Exception e) {
				// Records Failure with the source count and batch * pages fetched, then returns
				// false.
				log.error("migrate data fail --{}", e);
				errorMsg = e.getMessage();
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, getBatchMigrationCount()*migrationCount);
				return false;
			}
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// On a normal finish, sourceCount is recorded as both the source and the migrated
			// figure.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
			log.debug("end migrate cpu half hour --{},耗时 {} 秒", new Date(), duration);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			// Reached only when code outside the inner try throws. It marks Failure with the
			// exception message.
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}
	
	/**
	 * Delegates to startMigrateCpuUtilWeekAndMonth and returns its result unchanged. The helper
	 * catches every exception itself, so none reaches this method's throws clause from there.
	 */
	@Override
	public boolean migrateCpuUtilTwoHour(MongoURIParamsV2 input) throws Exception {
		boolean isMigrateWeek = startMigrateCpuUtilWeekAndMonth(input);
		if(isMigrateWeek) {
			return true;
		} else {
			return false;
		}
			
	}

	/**
	 * 两小时数据迁移为周报，月报统计
	 */
	private boolean startMigrateCpuUtilWeekAndMonth(MongoURIParamsV2 input) {
		// Each two-hour document yields a week record and a month record with the same id and
		// values, so one source page produces two inserts.
		String tableName = "Snr_CPULoadPercent_TwoHour";
		try {
			log.debug("start migrate cpu two hour --{}",new Date());
			// migrationCount counts pages, and each page covers both targets.
			long migrationCount = 0, sourceCount = 0;
			String errorMsg = "";
			List<Document> cpuUtilWeeks = Lists.newArrayList();
			long startTime = System.currentTimeMillis();
			try {
				MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				// A table already at SUCCESS or Failure returns true without writing to either the
				// week or the month store.
				if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				long count = dv7DataMovePersistence.count(input, tableName);
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
				// An empty source is marked SUCCESS at once.
				if(count<=0) {
					migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
					return true;
				}
				sourceCount=count;
				int j=1;
				String pageLastOneId = "1";
				// Pages = ceil(count / batch), as in the other migrations.
				for(long i=count; i>0; i=i-getBatchMigrationCount()) {
					tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					// A status set elsewhere stops the loop before the next page of week and month
					// records.
					if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count, getBatchMigrationCount()*migrationCount);
						return true;
					}
					// The list read here feeds both conversion loops below.
					cpuUtilWeeks = dv7DataMovePersistence.selectFastByPage(input, tableName, j++, getBatchMigrationCount(), pageLastOneId);
					migrationCount++;
					List<CPUUtiliWeek> cpuUtiliWeeks = Lists.newArrayList();
					for(Document bsonObject : cpuUtilWeeks) {
						CPUUtiliWeek cpuUtiliWeek = new CPUUtiliWeek();
						// Only the week loop advances pageLastOneId. The month loop reads the same
						// list, so the next fetch does not depend on it.
						pageLastOneId = bsonObject.get("_id").toString();
						ObjectId id = new ObjectId(pageLastOneId);
						cpuUtiliWeek.setId(id.toString());
						String devId = bsonObject.getString("DevId");
						if(!Utils.isEmpty(devId)) {
							cpuUtiliWeek.setDeviceId(StringUtils.resetId(devId));
						}
						Date execTime = bsonObject.getDate("ExecTime");
						if(execTime!=null) {
							cpuUtiliWeek.setCreateTime(execTime);
						}else {
							// A missing ExecTime uses the time of migration.
							cpuUtiliWeek.setCreateTime(new Date());
						}
						// Max, min and average are copied only when present as Doubles.
						Double cpuLoadPercentMax = bsonObject.getDouble("CPULoadPercentMax");
						if(cpuLoadPercentMax!=null){
							cpuUtiliWeek.setMaxValue(cpuLoadPercentMax);
						}
						Double cpuLoadPercentMin = bsonObject.getDouble("CPULoadPercentMin");
						if(cpuLoadPercentMin!=null){
							cpuUtiliWeek.setMinValue(cpuLoadPercentMin);
						}
						Double cpuLoadPercentAvg = bsonObject.getDouble("CPULoadPercentAvg");
						if(cpuLoadPercentAvg!=null){
							cpuUtiliWeek.setAvgValue(cpuLoadPercentAvg);
						}
						cpuUtiliWeek.setCpuId(1L);
						cpuUtiliWeek.setUnitId(1L);
						cpuUtiliWeeks.add(cpuUtiliWeek);
					}
					// A second pass over the same page builds the month records. The _id was
					// already parsed in the week pass, so an invalid _id fails there first.
					List<CPUUtiliMonth> cpuUtiliMonths = Lists.newArrayList();
					for(Document bsonObject : cpuUtilWeeks) {
						CPUUtiliMonth cpuUtiliMonth = new CPUUtiliMonth();
						ObjectId id = new ObjectId(bsonObject.get("_id").toString());
						cpuUtiliMonth.setId(id.toString());
						String devId = bsonObject.getString("DevId");
						if(!Utils.isEmpty(devId)) {
							cpuUtiliMonth.setDeviceId(StringUtils.resetId(devId));
						}
						Date execTime = bsonObject.getDate("ExecTime");
						if(execTime!=null) {
							cpuUtiliMonth.setCreateTime(execTime);
						}else {
							// The current time is read again here, so week and month records for a
							// document missing ExecTime can differ by a few milliseconds.
							cpuUtiliMonth.setCreateTime(new Date());
						}
						Double cpuLoadPercentMax = bsonObject.getDouble("CPULoadPercentMax");
						if(cpuLoadPercentMax!=null){
							cpuUtiliMonth.setMaxValue(cpuLoadPercentMax);
						}
						Double cpuLoadPercentMin = bsonObject.getDouble("CPULoadPercentMin");
						if(cpuLoadPercentMin!=null){
							cpuUtiliMonth.setMinValue(cpuLoadPercentMin);
						}
						Double cpuLoadPercentAvg = bsonObject.getDouble("CPULoadPercentAvg");
						if(cpuLoadPercentAvg!=null){
							cpuUtiliMonth.setAvgValue(cpuLoadPercentAvg);
						}
						// Every record gets cpuId 1 and unitId 1, as in the week records.
						cpuUtiliMonth.setCpuId(1L);
						cpuUtiliMonth.setUnitId(1L);
						cpuUtiliMonths.add(cpuUtiliMonth);
					}
					try {
						long endTime = System.currentTimeMillis();
						long duration = (endTime - startTime) / 1000;
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, getBatchMigrationCount()*migrationCount, null, duration);
						// Week records are inserted before month records. If the month insert
						// throws a ServiceException, that page's week records are kept and the
						// migration ends as a failure.
						cpuUtiliWeekDBService.adds(cpuUtiliWeeks);
						cpuUtiliMonthDBService.adds(cpuUtiliMonths);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						throw e;
					}
				}
			} catch (Exception e) {
				log.error("migrate data fail --{}", e);
				errorMsg = e.getMessage();
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				// Failure records batch * pages fetched, counting each page once even though it
				// feeds two stores.
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, getBatchMigrationCount()*migrationCount);
				return false;
			}
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// Success records sourceCount as both the source and the migrated figure.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
			log.debug("end migrate cpu week --{},耗时 {} 秒", new Date(), duration);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}

	/**
	 * 日数据迁移为季报统计
	 */
	@Override
	public boolean migrateCpuUtilDay(MongoURIParamsV2 input) {
		// Each day document becomes a CPUUtiliQuarter with max, min and average copied when
		// present. It follows the same status, paging and failure steps as the other migrations.
		String tableName = "Snr_CPULoadPercent_Day";
		try {
			log.debug("start migrate cpu day --{}",new Date());
			long migrationCount = 0, sourceCount = 0;
			String errorMsg = "";
			List<Document> cpuUtiliQuarterList = Lists.newArrayList();
			long startTime = System.currentTimeMillis();
			try {
				MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				// An earlier SUCCESS or Failure makes this call a no-op that returns true.
				if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				long count = dv7DataMovePersistence.count(input, tableName);
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
				// A count of zero or less is marked SUCCESS without reading any page.
				if(count<=0) {
					migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
					return true;
				}
				sourceCount=count;
				int j=1;
				String pageLastOneId = "1";
				// Three pages for count 2500 with batch 1000, as traced for real samples.
				for(long i=count; i>0; i=i-getBatchMigrationCount()) {
					tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					// A stop requested elsewhere is written back with batch * pages so far as
					// migrated.
					if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count, getBatchMigrationCount()*migrationCount);
						return true;
					}
					// Fetches the next page, using the _id of the previous page's last document.
					cpuUtiliQuarterList = dv7DataMovePersistence.selectFastByPage(input, tableName, j++, getBatchMigrationCount(), pageLastOneId);
					migrationCount++;
					List<CPUUtiliQuarter> cpuUtiliQuarters = Lists.newArrayList();
					for(Document bsonObject : cpuUtiliQuarterList) {
						CPUUtiliQuarter cpuUtiliQuarter = new CPUUtiliQuarter();
						// The last _id in the page becomes the value passed to the next fetch.
						pageLastOneId = bsonObject.get("_id").toString();
						ObjectId id = new ObjectId(pageLastOneId);
						cpuUtiliQuarter.setId(id.toString());
						String devId = bsonObject.getString("DevId");
						if(!Utils.isEmpty(devId)) {
							cpuUtiliQuarter.setDeviceId(StringUtils.resetId(devId));
						}
						// A missing ExecTime uses the time of migration; no timestamp field is
						// set.
						Date execTime = bsonObject.getDate("ExecTime");
						if(execTime!=null) {
							cpuUtiliQuarter.setCreateTime(execTime);
						}else {
							cpuUtiliQuarter.setCreateTime(new Date());
						}
						Double cpuLoadPercentMax = bsonObject.getDouble("CPULoadPercentMax");
						if(cpuLoadPercentMax!=null){
							cpuUtiliQuarter.setMaxValue(cpuLoadPercentMax);
						}
						Double cpuLoadPercentMin = bsonObject.getDouble("CPULoadPercentMin");
						if(cpuLoadPercentMin!=null){
							cpuUtiliQuarter.setMinValue(cpuLoadPercentMin);
						}
						Double cpuLoadPercentAvg = bsonObject.getDouble("CPULoadPercentAvg");
						if(cpuLoadPercentAvg!=null){
							cpuUtiliQuarter.setAvgValue(cpuLoadPercentAvg);
						}
						// Every record gets cpuId 1 and unitId 1.
						cpuUtiliQuarter.setCpuId(1L);
						cpuUtiliQuarter.setUnitId(1L);
						cpuUtiliQuarters.add(cpuUtiliQuarter);
					}
					try {
						long endTime = System.currentTimeMillis();
						long duration = (endTime - startTime) / 1000;
						// The running total is written before the insert, so it counts a page
						// whose insert then fails.
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, getBatchMigrationCount()*migrationCount, null, duration);
						cpuUtiliQuarterDBService.adds(cpuUtiliQuarters);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						throw e;
					}
				}
			} catch (Exception e) {
				// Records Failure with the elapsed seconds, the message, the source count and
				// batch * pages fetched.
				log.error("migrate data fail --{}", e);
				errorMsg = e.getMessage();
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, getBatchMigrationCount()*migrationCount);
				return false;
			}
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// SUCCESS records sourceCount as both figures.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
			log.debug("end migrate cpu day --{},spend {} 秒", new Date(), duration);
			return true;
		} catch (Exception e) {
			// Reached only when a status write outside the inner try throws. It marks Failure with
			// the message.
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}
	
	
}
