/*
 * Copies custom sensor readings from four source tables, read through Dv7DataMovePersistence, into
 * the monitor data collections, with one public method per source table. Each method follows the
 * same path: it skips a table whose migration record already says SUCCESS or Failure, marks it RUN
 * with the source row count, and groups rows by DevId and SensorId. It then pages through each
 * group sorted by ExecTime and folds every kept row into one value list, which becomes a single
 * monitor document per group. The statistics record keyed by the table name is the shared state:
 * it is polled before each page so a status change made elsewhere stops the run, advanced with the
 * running migrated count after each group, and finally set to SUCCESS or Failure.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataDayDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataMonthDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataQuarterDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataWeekDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.webapi.service.migration.CustomMonitorDataMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import com.drarano.dview8.common.utils.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every method keeps its working state in locals, so separate calls share only the injected
 * services and the persisted statistics records.
 */
@Service
public class CustomMonitorDataMigrateServiceImpl implements CustomMonitorDataMigrateService {

  private static final Logger log = LoggerFactory.getLogger(CustomMonitorDataMigrateServiceImpl.class);

  /**
   * Reads the source side: total counts, the DevId/SensorId grouping, per-group counts and sorted
   * pages, each time using the MongoURIParamsV2 passed to the method.
   */
  @Autowired private Dv7DataMovePersistence dv7DataMovePersistence;
  /**
   * Keeps one statistics record per source table name; its status both gates re-runs at method
   * entry and acts as a stop signal polled during paging.
   */
  @Autowired private MigrationStatisticsService migrationStatisticsService;

  /**
   * Target writers, one per period collection. The source tables map onto them as follows: Real
   * goes to hour, HalfHour to day, TwoHour to both month and week, and Day to quarter.
   */
  @Autowired private CustomMonitorDataHourDBService customMonitorDataHourDBService;
  @Autowired private CustomMonitorDataDayDBService customMonitorDataDayDBService;
  @Autowired private CustomMonitorDataWeekDBService customMonitorDataWeekDBService;
  @Autowired private CustomMonitorDataMonthDBService customMonitorDataMonthDBService;
  @Autowired private CustomMonitorDataQuarterDBService customMonitorDataQuarterDBService;

  /**
   * Queried when a SensorId has no cached name yet, to get the display name stored on every value
   * entry of that sensor.
   */
  @Autowired private MonitorCategoryDBService monitorCategoryDBService;

  /**
   * Migrates Snr_Custom_Day into the quarter collection. Returns true when the table is done, was
   * already finished or failed earlier, or was stopped by an outside status change; returns false
   * only when an exception was caught and the Failure status was written.
   */
  @Override
  public boolean migrateCustomMonitorDataDay(MongoURIParamsV2 input) {
    // The table name doubles as the key of the statistics record for every status read and write
    // in this method.
    String table = "Snr_Custom_Day";
    try {
      MigrationStatistics tableStatus =
          migrationStatisticsService.queryMigrationStatisticsByTableName(table);
      // A record already at SUCCESS or Failure means an earlier call ended, so repeated calls
      // return at once without reading data. A RUN record, or no record, lets the migration start
      // again from the first group with the counter reset to zero.
      if (tableStatus != null
          && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
              || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
        return true;
      }

      // The total source row count is recorded as the expected size, while the migrated counter
      // starts at zero and is later rewritten with the running sum.
      long count = dv7DataMovePersistence.count(input, table);
      long migrationCustomCount = 0;
      // The table is marked RUN before any paging so the polls inside the page loop find a live
      // record rather than a finished one.
      migrationStatisticsService.upsertMgrationStatistics(
          MigrationStatusEnum.RUN.getValue(), 0L, null, table, count, migrationCustomCount);
      // A count of zero or less is treated as an empty table and marked SUCCESS at once with zero
      // migrated rows.
      if (count <= 0) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      // Asks for one group document per distinct DevId and SensorId pair; each usable pair becomes
      // exactly one target document.
      List<String> groups = new ArrayList<String>();
      groups.add("DevId");
      groups.add("SensorId");
      List<org.bson.Document> groupDocuments =
          dv7DataMovePersistence.selectByselectByGroup(input, table, null, groups);
      // A null or empty grouping result also ends as SUCCESS with zero migrated, even though the
      // count above was positive.
      if (Utils.isEmpty(groupDocuments)) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      // Declared once and reassigned per group; values and createTime are reset at the start of
      // each group so nothing carries over from the previous pair.
      CustomMonitorDataQuarter customMonitor = null;
      String deviceId = null;
      String sensorId = null;
      List<QueryParam> params = null;
      QueryParam<String> param = null;
      long countGroup = 0;
      List<org.bson.Document> customDatas = null;
      List<Document> values = null;
      Document value = null;
      Date createTime = null;
      List<CustomMonitorDataQuarter> models = null;
      String sensorIdDV8 = null;
      // Cache from raw SensorId to display name, scoped to this call. A sensor whose category is
      // not found gets no entry, so it is looked up again for every later group with that SensorId
      // and its values are named N/A.
      Map<String, String> monitorCategoryMap = new HashMap<String, String>();
      // LinkedMap keeps insertion order for the sort keys; only ExecTime ascending is put, which
      // makes the last kept row of a group its latest reading.
      Map<String, String> sorts = new LinkedMap<String, String>();
      sorts.put("ExecTime", "ASC");

      String name = "";
      for (org.bson.Document groupDocument : groupDocuments) {
        // Group documents missing either key are skipped without any count or insert.
        if (groupDocument == null
            || groupDocument.get("DevId") == null
            || groupDocument.get("SensorId") == null) {
          continue;
        }
        deviceId = groupDocument.getString("DevId");
        sensorId = groupDocument.getString("SensorId");

        // 获得监控项名称
        sensorIdDV8 = StringUtils.resetId(sensorId);
        // The category lookup uses the reset id, but the cache key is the raw SensorId, matching
        // the key used when each value's name is filled in.
        if (monitorCategoryMap.get(sensorId) == null) {
          MonitorCategory category =
              monitorCategoryDBService.queryMonitorCategoryById(
                  sensorIdDV8, new String[] {"monitorCategoryName", "defaultValues"});
          if (category != null) {
            name = category.getMonitorCategoryName();
            // When the category has default values, the name of the first entry replaces the
            // category name; the cast expects a MonitorTemplateOID, and any other type throws into
            // the Failure branch.
            if (!Utils.isEmpty(category.getDefaultValues())) {
              name = ((MonitorTemplateOID) category.getDefaultValues().get(0)).getName();
            }
            monitorCategoryMap.put(sensorId, name);
          }
        }

        // Two equality conditions, DevId is deviceId and SensorId is sensorId, select exactly this
        // group's rows for both the count and the paged reads.
        params = new ArrayList<QueryParam>();
        param = new QueryParam<String>();
        param.setKey("DevId");
        param.setType("is");
        param.setValue(deviceId);
        params.add(param);

        param = new QueryParam<String>();
        param.setKey("SensorId");
        param.setType("is");
        param.setValue(sensorId);
        params.add(param);

        // A pair with zero or fewer matching rows is skipped, so no empty document is written for
        // it.
        countGroup = dv7DataMovePersistence.countByCondition(input, table, params);
        if (countGroup <= 0) {
          continue;
        }

        // j is passed as the page index starting at 1 and countGroup drops by the page size of 100
        // on each pass, so the loop runs ceil(countGroup / 100) times. For example, 250 rows give
        // calls with j = 1, 2 and 3 while countGroup goes 250, 150, 50, then -50.
        int j = 1;
        values = new ArrayList<Document>();
        createTime = null;
        while (countGroup > 0) {
          // 判断迁移状态
          tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
          // Re-reading the status before each page lets another process stop the run by setting
          // SUCCESS or Failure; the method then returns true, and the values gathered so far for
          // the current group are not written.
          if (tableStatus != null
              && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                  || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
            return true;
          }

          // A null page result would throw on iteration and end in the Failure branch; a short or
          // empty page just adds fewer values.
          customDatas =
              dv7DataMovePersistence.selectByCondition(input, table, params, j, 100, sorts);
          for (org.bson.Document customData : customDatas) {
            // Rows lacking _id, DevId, SensorId or ExecTime are skipped and not counted, so the
            // migrated sum can end below the source count recorded at the start.
            if (customData == null
                || customData.get("_id") == null
                || customData.get("DevId") == null
                || customData.get("SensorId") == null
                || customData.get("ExecTime") == null) {
              continue;
            }
            // createTime is overwritten by every kept row, so after paging it holds the ExecTime
            // of the last kept row, which becomes the document's create time.
            createTime = customData.getDate("ExecTime");
            // Each entry stores the reading time as epoch milliseconds, the max, min and average
            // readings, and the cached sensor name, with N/A when no category was found.
            value = new Document();
            value.put("createTime", createTime == null ? new Date().getTime() : createTime.getTime());
            value.put("maxValue", customData.get("CustomSensorMax"));
            value.put("minValue", customData.get("CustomSensorMin"));
            value.put("value", customData.get("CustomSensorAvg"));
            value.put(
                "name", monitorCategoryMap.get(sensorId) == null
                    ? "N/A" : monitorCategoryMap.get(sensorId));
            values.add(value);
            // Counts every kept row across all groups; this running total is what the statistics
            // record receives.
            migrationCustomCount += 1;
          }
          // Subtracting the page size rather than the number of rows returned fixes the number of
          // pages from the initial group count, even if fewer rows come back.
          countGroup = countGroup - 100;
          j++;
        }
        // One document per group holds all its values in the order the pages returned them, with
        // both ids passed through StringUtils.resetId like the category lookup.
        customMonitor = new CustomMonitorDataQuarter();
        customMonitor.setCategoryId(StringUtils.resetId(sensorId));
        customMonitor.setDeviceId(StringUtils.resetId(deviceId));
        // A null createTime here means no row of the group passed the filters, so the current time
        // is used and the document carries an empty value list.
        customMonitor.setCreateTime(createTime != null ? createTime.getTime() : new Date().getTime());
        customMonitor.setValue(values);

        // A failed insert is logged and rethrown, so the table ends in the Failure branch.
        try {
          models = new ArrayList<CustomMonitorDataQuarter>();
          models.add(customMonitor);
          customMonitorDataQuarterDBService.batchInsert(models);
          // The null status leaves the table in RUN while the migrated sum advances to the running
          // total after each inserted group.
          migrationStatisticsService.modifyMigrationSum(
              null, null, table, migrationCustomCount, null, null);
        } catch (Exception e) {
          log.error("Object: {}, add CustomMonitorData Day failed , Exception : {}", customMonitor, e);
          throw e;
        }
      }

      // SUCCESS is written only when every group insert succeeded. A failed insert reaches the
      // Failure branch.
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
    } catch (Exception e) {
      // Failure is stored with the exception message and a null count; once written, later calls
      // stop at the first status check instead of retrying the table.
      log.error("migrate data fail --{}", e);
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
      return false;
    }
    return true;
  }
  /**
   * Migrates Snr_Custom_TwoHour with the same gating, grouping and paging, but each group's
   * document is written twice: once to the month collection and once to the week collection.
   */
  @Override
  public boolean migrateCustomMonitorDataTwoHour(MongoURIParamsV2 input) {
    String table = "Snr_Custom_TwoHour";
    try {
      MigrationStatistics tableStatus =
          migrationStatisticsService.queryMigrationStatisticsByTableName(table);
      if (tableStatus != null
          && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
              || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
        return true;
      }

      // The expected size is the source row count, not twice that, even though every row ends up
      // in two collections.
      long count = dv7DataMovePersistence.count(input, table);
      long migrationCustomCount = 0;
      migrationStatisticsService.upsertMgrationStatistics(
          MigrationStatusEnum.RUN.getValue(), 0L, null, table, count, migrationCustomCount);
      if (count <= 0) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      List<String> groups = new ArrayList<String>();
      groups.add("DevId");
      groups.add("SensorId");
      List<org.bson.Document> groupDocuments =
          dv7DataMovePersistence.selectByselectByGroup(input, table, null, groups);
      if (Utils.isEmpty(groupDocuments)) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      String deviceId = null;
      String sensorId = null;
      List<QueryParam> params = null;
      QueryParam<String> param = null;
      long countGroup = 0;
      List<org.bson.Document> customDatas = null;
      List<Document> values = null;
      Document value = null;
      Date createTime = null;
      CustomMonitorDataMonth customMonitor = null;
      List<CustomMonitorDataMonth> models = null;
      // The week model mirrors the month model for the same group, built from the same values and
      // create time.
      CustomMonitorDataWeek customMonitor1 = null;
      List<CustomMonitorDataWeek> models1 = null;
      String sensorIdDV8 = null;
      Map<String, String> monitorCategoryMap = new HashMap<String, String>();
      Map<String, String> sorts = new LinkedMap<String, String>();
      sorts.put("ExecTime", "ASC");

      String name = "";
      for (org.bson.Document groupDocument : groupDocuments) {
        if (groupDocument == null
            || groupDocument.get("DevId") == null
            || groupDocument.get("SensorId") == null) {
          continue;
        }
        deviceId = groupDocument.getString("DevId");
        sensorId = groupDocument.getString("SensorId");

        // 获得监控项名称
        sensorIdDV8 = StringUtils.resetId(sensorId);
        // The name cache is local to this call, so names are fetched again when another table is
        // migrated.
        if (monitorCategoryMap.get(sensorId) == null) {
          MonitorCategory category =
              monitorCategoryDBService.queryMonitorCategoryById(
                  sensorIdDV8, new String[] {"monitorCategoryName", "defaultValues"});
          if (category != null) {
            name = category.getMonitorCategoryName();
            if (!Utils.isEmpty(category.getDefaultValues())) {
              name = ((MonitorTemplateOID) category.getDefaultValues().get(0)).getName();
            }
            monitorCategoryMap.put(sensorId, name);
          }
        }

        params = new ArrayList<QueryParam>();
        param = new QueryParam<String>();
        param.setKey("DevId");
        param.setType("is");
        param.setValue(deviceId);
        params.add(param);

        param = new QueryParam<String>();
        param.setKey("SensorId");
        param.setType("is");
        param.setValue(sensorId);
        params.add(param);

        countGroup = dv7DataMovePersistence.countByCondition(input, table, params);
        if (countGroup <= 0) {
          continue;
        }

        int j = 1;
        values = new ArrayList<Document>();
        createTime = null;
        while (countGroup > 0) {
          // 判断迁移状态
          tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
          // The same stop check as the other methods: an outside SUCCESS or Failure ends the run
          // with true, and the current group's values are dropped.
          if (tableStatus != null
              && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                  || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
            return true;
          }

          customDatas =
              dv7DataMovePersistence.selectByCondition(input, table, params, j, 100, sorts);
          for (org.bson.Document customData : customDatas) {
            // The same field filter applies here; skipped rows are absent from both target
            // documents.
            if (customData == null
                || customData.get("_id") == null
                || customData.get("DevId") == null
                || customData.get("SensorId") == null
                || customData.get("ExecTime") == null) {
              continue;
            }
            createTime = customData.getDate("ExecTime");
            value = new Document();
            value.put("createTime", createTime != null ? createTime.getTime() : new Date().getTime());
            value.put("maxValue", customData.get("CustomSensorMax"));
            value.put("minValue", customData.get("CustomSensorMin"));
            value.put("value", customData.get("CustomSensorAvg"));
            value.put(
                "name", monitorCategoryMap.get(sensorId) == null
                    ? "N/A" : monitorCategoryMap.get(sensorId));
            values.add(value);
            migrationCustomCount += 1;
          }
          countGroup = countGroup - 100;
          j++;
        }
        // Both documents are built only after paging ends, so each receives the complete value
        // list of the group.
        customMonitor = new CustomMonitorDataMonth();
        customMonitor.setCategoryId(StringUtils.resetId(sensorId));
        customMonitor.setDeviceId(StringUtils.resetId(deviceId));
        customMonitor.setCreateTime(createTime != null ? createTime.getTime() : new Date().getTime());
        customMonitor.setValue(values);

        // 插入周表
        customMonitor1 = new CustomMonitorDataWeek();
        customMonitor1.setCategoryId(StringUtils.resetId(sensorId));
        customMonitor1.setDeviceId(StringUtils.resetId(deviceId));
        customMonitor1.setCreateTime(createTime != null ? createTime.getTime() : new Date().getTime());
        customMonitor1.setValue(values);

        // Month is inserted before week; if the week insert throws, the month document is already
        // written and the table still moves to Failure.
        try {

          models = new ArrayList<CustomMonitorDataMonth>();
          models.add(customMonitor);
          customMonitorDataMonthDBService.batchInsert(models);

          models1 = new ArrayList<CustomMonitorDataWeek>();
          models1.add(customMonitor1);
          customMonitorDataWeekDBService.batchInsert(models1);

          // The running total advances once per group after both inserts and counts each source
          // row once, although it lands in two collections.
          migrationStatisticsService.modifyMigrationSum(
              null, null, table, migrationCustomCount, null, null);
        } catch (Exception e) {
          log.error(
              "Object: {}, add CustomMonitorData TwoHour failed , Exception : {}",
              customMonitor,
              e);
          throw e;
        }
      }

      // Reached only after every group was either skipped or inserted into both collections
      // without an exception.
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
    } catch (Exception e) {
      log.error("migrate data fail --{}", e);
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
      return false;
    }
    return true;
  }

  /**
   * Migrates Snr_Custom_HalfHour into the day collection, one document per DevId and SensorId
   * pair, with the same gating, paging and statistics updates as the Day method.
   */
  @Override
  public boolean migrateCustomMonitorDataHalfHour(MongoURIParamsV2 input) {
    String table = "Snr_Custom_HalfHour";
    try {
      MigrationStatistics tableStatus =
          migrationStatisticsService.queryMigrationStatisticsByTableName(table);
      if (tableStatus != null
          && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
              || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
        return true;
      }

      // Row count and RUN marking happen in the same order as above, so the counter restarts at
      // zero for each run of this table.
      long count = dv7DataMovePersistence.count(input, table);
      long migrationCustomCount = 0;
      migrationStatisticsService.upsertMgrationStatistics(
          MigrationStatusEnum.RUN.getValue(), 0L, null, table, count, migrationCustomCount);
      if (count <= 0) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      List<String> groups = new ArrayList<String>();
      groups.add("DevId");
      groups.add("SensorId");
      List<org.bson.Document> groupDocuments =
          dv7DataMovePersistence.selectByselectByGroup(input, table, null, groups);
      if (Utils.isEmpty(groupDocuments)) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      String deviceId = null;
      String sensorId = null;
      List<QueryParam> params = null;
      QueryParam<String> param = null;
      long countGroup = 0;
      List<org.bson.Document> customDatas = null;
      List<Document> values = null;
      Document value = null;
      Date createTime = null;
      CustomMonitorDataDay customMonitor = null;
      List<CustomMonitorDataDay> models = null;
      String sensorIdDV8 = null;
      Map<String, String> monitorCategoryMap = new HashMap<String, String>();
      Map<String, String> sorts = new LinkedMap<String, String>();
      sorts.put("ExecTime", "ASC");

      String name = "";
      for (org.bson.Document groupDocument : groupDocuments) {
        if (groupDocument == null
            || groupDocument.get("DevId") == null
            || groupDocument.get("SensorId") == null) {
          continue;
        }
        deviceId = groupDocument.getString("DevId");
        sensorId = groupDocument.getString("SensorId");

        // 获得监控项名称
        sensorIdDV8 = StringUtils.resetId(sensorId);
        // Only a missing cache entry triggers a lookup; the cache is keyed by raw SensorId while
        // the lookup uses the reset id.
        if (monitorCategoryMap.get(sensorId) == null) {
          MonitorCategory category =
              monitorCategoryDBService.queryMonitorCategoryById(
                  sensorIdDV8, new String[] {"monitorCategoryName", "defaultValues"});
          if (category != null) {
            name = category.getMonitorCategoryName();
            if (!Utils.isEmpty(category.getDefaultValues())) {
              name = ((MonitorTemplateOID) category.getDefaultValues().get(0)).getName();
            }
            monitorCategoryMap.put(sensorId, name);
          }
        }

        params = new ArrayList<QueryParam>();
        param = new QueryParam<String>();
        param.setKey("DevId");
        param.setType("is");
        param.setValue(deviceId);
        params.add(param);

        param = new QueryParam<String>();
        param.setKey("SensorId");
        param.setType("is");
        param.setValue(sensorId);
        params.add(param);

        countGroup = dv7DataMovePersistence.countByCondition(input, table, params);
        if (countGroup <= 0) {
          continue;
        }

        // Paging restarts at j = 1 for each group; with 100 per page, a group of 100 rows needs
        // exactly one call, while 101 rows need two.
        int j = 1;
        values = new ArrayList<Document>();
        createTime = null;
        while (countGroup > 0) {
          // 判断迁移状态
          tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
          // Polled once per page, not per row, so an outside stop takes effect at the next page
          // boundary.
          if (tableStatus != null
              && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                  || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
            return true;
          }

          customDatas =
              dv7DataMovePersistence.selectByCondition(input, table, params, j, 100, sorts);
          for (org.bson.Document customData : customDatas) {
            // Rows reaching past this filter have a non-null ExecTime; the skipped ones are not
            // counted toward the migrated sum.
            if (customData == null
                || customData.get("_id") == null
                || customData.get("DevId") == null
                || customData.get("SensorId") == null
                || customData.get("ExecTime") == null) {
              continue;
            }
            createTime = customData.getDate("ExecTime");
            value = new Document();
            value.put("createTime", customData != null ? createTime.getTime() : new Date().getTime());
            value.put("maxValue", customData.get("CustomSensorMax"));
            value.put("minValue", customData.get("CustomSensorMin"));
            value.put("value", customData.get("CustomSensorAvg"));
            value.put(
                "name", monitorCategoryMap.get(sensorId) == null
                    ? "N/A" : monitorCategoryMap.get(sensorId));
            values.add(value);
            migrationCustomCount += 1;
          }
          countGroup = countGroup - 100;
          j++;
        }
        // Ids are reset the same way as for the category lookup, and createTime falls back to the
        // current time when no row was kept.
        customMonitor = new CustomMonitorDataDay();
        customMonitor.setCategoryId(StringUtils.resetId(sensorId));
        customMonitor.setDeviceId(StringUtils.resetId(deviceId));
        customMonitor.setCreateTime(createTime != null ? createTime.getTime() : new Date().getTime());
        customMonitor.setValue(values);

        try {
          models = new ArrayList<CustomMonitorDataDay>();
          models.add(customMonitor);
          customMonitorDataDayDBService.batchInsert(models);
          // The statistics record stays in RUN here, carrying the cumulative count of every row
          // kept so far in this table.
          migrationStatisticsService.modifyMigrationSum(
              null, null, table, migrationCustomCount, null, null);
        } catch (Exception e) {
          log.error("Object: {}, add CustomMonitorData failed , Exception : {}", customMonitor, e);
          throw e;
        }
      }

      // SUCCESS is written after the last group, with the final running total of kept rows.
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
    } catch (Exception e) {
      log.error("migrate data fail --{}", e);
      // The error message goes into the record and the method returns false, leaving the table
      // closed to later calls.
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
      return false;
    }
    return true;
  }

  /**
   * Migrates Snr_Custom_Real into the hour collection. Unlike the other three methods, each entry
   * keeps only the single Value field, and each document gets a merge flag computed from the rows
   * of its group.
   */
  @Override
  public boolean migrateCustomMonitorDataReal(MongoURIParamsV2 input) {
    String table = "Snr_Custom_Real";
    try {
      MigrationStatistics tableStatus =
          migrationStatisticsService.queryMigrationStatisticsByTableName(table);
      if (tableStatus != null
          && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
              || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
        return true;
      }

      long count = dv7DataMovePersistence.count(input, table);
      long migrationCustomCount = 0;
      migrationStatisticsService.upsertMgrationStatistics(
          MigrationStatusEnum.RUN.getValue(), 0L, null, table, count, migrationCustomCount);
      if (count <= 0) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      List<String> groups = new ArrayList<String>();
      groups.add("DevId");
      groups.add("SensorId");
      List<org.bson.Document> groupDocuments =
          dv7DataMovePersistence.selectByselectByGroup(input, table, null, groups);
      if (Utils.isEmpty(groupDocuments)) {
        migrationStatisticsService.modifyMigrationSum(
            MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
        return true;
      }

      String deviceId = null;
      String sensorId = null;
      List<QueryParam> params = null;
      QueryParam<String> param = null;
      long countGroup = 0;
      List<org.bson.Document> customDatas = null;
      List<Document> values = null;
      Document value = null;
      Date createTime = null;
      CustomMonitorDataHour customMonitor = null;
      List<CustomMonitorDataHour> models = null;
      // The flag is reset to true for each group and cleared by any kept row that is not both
      // effective and numeric.
      Boolean isMerge = null;
      String sensorIdDV8 = null;
      Map<String, String> monitorCategoryMap = new HashMap<String, String>();
      Map<String, String> sorts = new LinkedMap<String, String>();
      sorts.put("ExecTime", "ASC");

      String name = "";
      for (org.bson.Document groupDocument : groupDocuments) {
        if (groupDocument == null
            || groupDocument.get("DevId") == null
            || groupDocument.get("SensorId") == null) {
          continue;
        }
        deviceId = groupDocument.getString("DevId");
        sensorId = groupDocument.getString("SensorId");

        // 获得监控项名称
        sensorIdDV8 = StringUtils.resetId(sensorId);
        if (monitorCategoryMap.get(sensorId) == null) {
          MonitorCategory category =
              monitorCategoryDBService.queryMonitorCategoryById(
                  sensorIdDV8, new String[] {"monitorCategoryName", "defaultValues"});
          if (category != null) {
            name = category.getMonitorCategoryName();
            if (!Utils.isEmpty(category.getDefaultValues())) {
              name = ((MonitorTemplateOID) category.getDefaultValues().get(0)).getName();
            }
            monitorCategoryMap.put(sensorId, name);
          }
        }

        params = new ArrayList<QueryParam>();
        param = new QueryParam<String>();
        param.setKey("DevId");
        param.setType("is");
        param.setValue(deviceId);
        params.add(param);

        param = new QueryParam<String>();
        param.setKey("SensorId");
        param.setType("is");
        param.setValue(sensorId);
        params.add(param);

        countGroup = dv7DataMovePersistence.countByCondition(input, table, params);
        if (countGroup <= 0) {
          continue;
        }

        int j = 1;
        values = new ArrayList<Document>();
        createTime = null;
        // The flag starts true for each group, and one disqualifying row is enough to set the
        // merge flag of the whole document to false.
        isMerge = true;
        while (countGroup > 0) {
          // 判断迁移状态
          tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
          if (tableStatus != null
              && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                  || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
            return true;
          }

          customDatas =
              dv7DataMovePersistence.selectByCondition(input, table, params, j, 100, sorts);
          for (org.bson.Document customData : customDatas) {
            // Real rows also need a non-null Value; rows without it are skipped, do not count, and
            // do not affect the merge flag.
            if (customData == null
                || customData.get("_id") == null
                || customData.get("DevId") == null
                || customData.get("SensorId") == null
                || customData.get("ExecTime") == null
                || customData.get("Value") == null) {
              continue;
            }

            // A missing or false IsEffective, or a missing or false IsNumber, clears the flag. For
            // example, rows (true, true), (true, false) and (true, true) give false, and all three
            // still add their values.
            if (customData.get("IsEffective") == null
                || !customData.getBoolean("IsEffective")
                || customData.get("IsNumber") == null
                || !customData.getBoolean("IsNumber")) {
              isMerge = false;
            }

            createTime = customData.getDate("ExecTime");
            value = new Document();
            value.put("createTime", customData != null ? createTime.getTime() : new Date().getTime());
            // Only the raw Value is kept; real-time rows have no max or min fields to copy.
            value.put("value", customData.get("Value"));
            value.put(
                "name", monitorCategoryMap.get(sensorId) == null
                    ? "N/A" : monitorCategoryMap.get(sensorId));
            values.add(value);
            migrationCustomCount += 1;
          }
          countGroup = countGroup - 100;
          j++;
        }
        customMonitor = new CustomMonitorDataHour();
        customMonitor.setCategoryId(StringUtils.resetId(sensorId));
        customMonitor.setDeviceId(StringUtils.resetId(deviceId));
        // A group whose rows were all skipped keeps isMerge true, since no row cleared it, and is
        // written with an empty value list.
        customMonitor.setMerge(isMerge);
        customMonitor.setCreateTime(createTime != null ? createTime.getTime() : new Date().getTime());
        customMonitor.setValue(values);
        try {
          models = new ArrayList<CustomMonitorDataHour>();
          models.add(customMonitor);
          customMonitorDataHourDBService.batchInsert(models);
          // The running total is advanced after each group's hour document is inserted, keeping
          // the table in RUN until the loop ends.
          migrationStatisticsService.modifyMigrationSum(
              null, null, table, migrationCustomCount, null, null);
        } catch (Exception e) {
          log.error("Object: {}, add CustomMonitorData failed , Exception : {}", customMonitor, e);
          throw e;
        }
      }

      // SUCCESS is written once all groups are processed, recording the total number of rows kept
      // across every group.
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationCustomCount, null, null);
    } catch (Exception e) {
      log.error("migrate data fail --{}", e);
      // Any exception, including one rethrown from a group insert, ends here with Failure and the
      // exception message.
      migrationStatisticsService.modifyMigrationSum(
          MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
      return false;
    }
    return true;
  }
}
