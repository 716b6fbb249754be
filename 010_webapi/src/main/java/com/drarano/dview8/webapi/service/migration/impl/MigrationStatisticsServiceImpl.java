/*
 * Wraps MigrationStatisticsDBService: it builds per-table migration statistics records and
 * forwards queries and updates. It also handles stopping by releasing a shared latch. Waiting
 * migration threads are freed by counting down the static Latch and then clearing it.
 * stopMigration does this only when ISSTOPMIGRATION is set, while stopMigrationStatistics always
 * does it.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.database.service.migration.MigrationStatisticsDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MigrationStatisticsServiceImpl implements MigrationStatisticsService {

  /**
   * Shared across all instances and threads; it is volatile so other threads see the latch once it
   * is cleared or replaced.
   */
  public volatile static CountDownLatch Latch;

  /**
   * Package-visible flag that makes the next stopMigration call act; that call then resets it.
   */
  static boolean ISSTOPMIGRATION = false;

  @Autowired
  private MigrationStatisticsDBService migrationStatisticsDBService;

  /**
   * Counts down six times, which opens a latch created with a count of six or fewer, then clears
   * the field. If there is no latch, nothing is counted down.
   */
  private void releaseCountDownLatch() {
    for (int i = 0; i < 6; i++) {
      if (Latch != null) {
        Latch.countDown();
      }
    }
    Latch = null;
  }

  @Override
  public List<MigrationStatistics> queryAll() {
    return migrationStatisticsDBService.queryAll();
  }

  @Override
  public long upsertMgrationStatistics(int status, long duration, String errorMsg, String tableName, long sourceCount, long migrationCount) {
    // Each call builds a full record, stamps createTime with the current time and hands it to the
    // DB service's upsert, whose return value is passed back.
    MigrationStatistics migrationStatistics = new MigrationStatistics();
    migrationStatistics.setStatus(status);
    migrationStatistics.setCreateTime(new Date());
    migrationStatistics.setDuration(duration);
    migrationStatistics.setTableName(tableName);
    migrationStatistics.setErrorMsg(errorMsg);
    migrationStatistics.setSourceCount(sourceCount);
    migrationStatistics.setMigrationCount(migrationCount);
    return migrationStatisticsDBService.upsertMgrationStatistics(migrationStatistics);
  }

  @Override
  public void stopMigrationStatistics() {
    releaseCountDownLatch();
    migrationStatisticsDBService.stopMigrationStatistics();
  }

  @Override
  public MigrationStatistics queryMigrationStatisticsByTableName(String tableName) {
    return migrationStatisticsDBService.queryMigrationStatisticsByTableName(tableName);
  }

  @Override
  public void upsertMgrationStatisticsObj(MigrationStatistics migrationStatistics) {
    migrationStatisticsDBService.upsertMgrationStatistics(migrationStatistics);
  }

  @Override
  public void modifyMigrationSum(Integer status, String errorMsg, String tableName, Long migrationCount,
      Long count, Long duration) {
    migrationStatisticsDBService.updateMigrationSum(status, errorMsg, tableName, migrationCount, count, duration);
  }

  /**
   * 仅在设置了停止标志时释放等待并停止迁移，然后重置标志
   */
  @Override
  public void stopMigration() {
    if (ISSTOPMIGRATION) {
      releaseCountDownLatch();
      migrationStatisticsDBService.stopMigrationStatistics();
      ISSTOPMIGRATION = false;
    }
  }
}
