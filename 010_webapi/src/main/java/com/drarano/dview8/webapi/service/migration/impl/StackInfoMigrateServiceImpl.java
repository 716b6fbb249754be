/*
 * Copies "Snr_Stack_Info" rows from the source into the StackInfo store, one record per stacked
 * unit, 100 rows per page and one bulk insert per page. The per-table MigrationStatistics record
 * controls the run. A table already at SUCCESS or Failure is skipped, and RUN is written with the
 * source count. The status is re-read before each page so an outside change stops the run, and
 * SUCCESS or Failure is written at the end. The unitId values stored here are what the rack
 * migration counts per device to size stacked devices.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.StackInfoMigrateService;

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
 * Keeps no state between calls; counters and page lists are locals of the migration method.
 */
@Service
public class StackInfoMigrateServiceImpl implements StackInfoMigrateService {

    private final static Logger log = LoggerFactory.getLogger(StackInfoMigrateServiceImpl.class);

    /**
     * Source-side access: count and paged reads take the MongoURIParamsV2 passed in.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Target store, written here only through bulk adds.
     */
    @Autowired
    private StackInfoDBService stackInfoDBService;

    /**
     * Per-table status record, read before each page and updated with progress, duration and
     * result.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Returns true on completion, on a table already finished or empty, and on an outside stop;
     * returns false when an exception is caught, after writing Failure.
     */
    @Override
    public boolean migrateStackInfo(MongoURIParamsV2 input) {
        String tableName = "Snr_Stack_Info";
        try {
            log.debug("start migrate stack info--{}", new Date());
            // 迁移表格记录数
            long migrationCount = 0;
            // 迁移表格总数
            long sourceCount = 0;
            String errorMsg = "";
            List<Document> stackInfoList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A status of RUN, or a missing record, proceeds from page 1.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // 查询堆叠的数量
                long count = dv7DataMovePersistence.count(input, tableName);
                // 统计表格开始迁移
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    // 统计表格迁移成功
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                } else {
                    // 保存的总表格数
                    sourceCount = count;
                    int j = 1;
                    // One iteration per page of up to 100 rows; 250 rows give three.
                    for (long i = count; i > 0; i = i - 100) {
                        // 中断迁移,终止方法
                        tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                        // Checked per page so an external status change stops the run, which then
                        // keeps the status found, with 100 per finished page.
                        if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                            //更新迁移状态数据
                            migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, 100 * migrationCount);
                            return true;
                        }
                        stackInfoList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
                        j = j + 1;
                        // Counts pages, so progress is reported in steps of 100 and exceeds the
                        // row count on a short last page until the SUCCESS write sets it to
                        // sourceCount.
                        migrationCount = migrationCount + 1;
                        List<StackInfo> stackInfos = Lists.newArrayList();
                        for (Document bsonObject : stackInfoList) {
                            StackInfo stackInfo = new StackInfo();
                            // The ObjectId constructor accepts a 24-hex-digit string, so either an
                            // ObjectId or such a string works; any other _id throws
                            // IllegalArgumentException and ends the table as Failure.
                            ObjectId id = new ObjectId(bsonObject.get("_id").toString());
                            stackInfo.setId(id.toString());
                            String deviceId = bsonObject.getString("DeviceID");
                            if (!Utils.isEmpty(deviceId)) {
                                // Uses resetId, the same conversion the rack migration applies to
                                // DevId before querying units by device.
                                stackInfo.setDeviceId(StringUtils.resetId(deviceId));
                            }
                            Integer index = bsonObject.getInteger("Index");
                            if (index != null) {
                                // Index becomes unitId, the one field the rack migration projects
                                // when counting a device's units.
                                stackInfo.setUnitId(index);
                            }
                            String deviceType = bsonObject.getString("DeviceType");
                            if (!Utils.isEmpty(deviceType)) {
                                stackInfo.setUnitModuleName(deviceType);
                            }
                            Integer startPort = bsonObject.getInteger("StartPort");
                            if (startPort != null) {
                                stackInfo.setUnitStartPort(startPort);
                            }
                            Integer numberOfPorts = bsonObject.getInteger("NumberOfPorts");
                            if (numberOfPorts != null) {
                                stackInfo.setUnitNumberOfPorts(numberOfPorts);
                            }
                            String userSet = bsonObject.getString("UserSet");
                            if (!Utils.isEmpty(userSet)) {
                                stackInfo.setUnitUserSet(userSet);
                            }
                            String existInfo = bsonObject.getString("ExistInfo");
                            if (!Utils.isEmpty(existInfo)) {
                                stackInfo.setUnitExistInfo(existInfo);
                            }
                            Integer priority = bsonObject.getInteger("Priority");
                            if (priority != null) {
                                // Stored as text: a source Priority of 2 becomes "2".
                                stackInfo.setUnitPriority(String.valueOf(priority));
                            }
                            String macAddr = bsonObject.getString("MacAddr");
                            if (!Utils.isEmpty(macAddr)) {
                                stackInfo.setUnitMac(macAddr);
                            }
                            String promVersion = bsonObject.getString("PromVersion");
                            // These three version fields are checked only for null, not with
                            // Utils.isEmpty like the fields around them.
                            if (promVersion != null) {
                                stackInfo.setUnitPromVersion(promVersion);
                            }
                            String fwVersion = bsonObject.getString("FwVersion");
                            if (fwVersion != null) {
                                stackInfo.setUnitFwVersion(fwVersion);
                            }
                            String hwVersion = bsonObject.getString("HwVersion");
                            if (hwVersion != null) {
                                stackInfo.setUnitHwVersion(hwVersion);
                            }
                            String unitSN = bsonObject.getString("UnitSN");
                            if (!Utils.isEmpty(unitSN)) {
                                stackInfo.setUnitSN(unitSN);
                            }
                            stackInfo.setCreateTime(new Date());
                            // Taken from createTime so the timestamp and the date hold the same
                            // instant.
                            stackInfo.setCreateTimestamp(stackInfo.getCreateTime().getTime());
                            stackInfos.add(stackInfo);
                        }
                        try {
                            // Progress is written before the insert, so a failing page is already
                            // counted when Failure is recorded with the same figure.
                            long endTime = System.currentTimeMillis();
                            //迁移时间
                            long duration = (endTime - startTime) / 1000;
                            // 更新迁移状态数据
                            migrationStatisticsService.modifyMigrationSum(null, null, tableName, 100 * migrationCount, null, duration);
                            stackInfoDBService.adds(stackInfos);

                        } catch (ServiceException se) {
                            // A failed bulk insert is rethrown to the handler below, which ends
                            // the table as Failure.
                            log.error("migrate data: insert datas failed --{}", se);
                            throw se;
                        }
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                // Also catches failing reads and status writes; sourceCount is still 0 if the
                // count itself failed.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                //迁移时间
                long duration = (endTime - startTime) / 1000;
                // 更新迁移状态数据
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, 100 * migrationCount);
                return false;
            }
            // Sets the migrated total to sourceCount, replacing the page-rounded figure.
            long endTime = System.currentTimeMillis();
            //迁移时间
            long duration = (endTime - startTime) / 1000;
            // 更新迁移状态数据
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate stack info --{},耗时 {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Catches what escapes the inner handler, such as its own statistics write failing,
            // and records Failure with the message through modifyMigrationSum, with null count and
            // duration arguments.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

}
