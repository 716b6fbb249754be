package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Copies wireless error packet summaries from the source tables into the day, week, month and
 * quarter tables. Progress is tracked in migration statistics keyed by the source table name, so
 * each method can stop once its table is marked SUCCESS or Failure.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private WirelessErrorPacketsDayDBService wirelessErrorPacketsDayDBService;

    @Autowired
    private WirelessErrorPacketsWeekDBService wirelessErrorPacketsWeekDBService;

    @Autowired
    private WirelessErrorPacketsMonthDBService wirelessErrorPacketsMonthDBService;

    @Autowired
    private WirelessErrorPacketsQuarterDBService wirelessErrorPacketsQuarterDBService;

    @Autowired
    private DeviceDBService deviceDBService;



    /**
     * 半小时汇总 -> 日粒度
     */
    @Override
    public boolean migrateWirelessErrorPktsHalfHour(MongoURIParamsV2 input) {
        // 统计表信息
        String tableName = "Snr_WLErrorPacket_HalfHour";

        try {
            // 先判断表是否已经迁移完成
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            // 已经迁移完成，结束程序
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 获取迁移的数据总条数
            long count = dv7DataMovePersistence.count(input, tableName);
            long migrationMtPktSumCount = 0;
            // RUN is written with the source total before any page is read. A count of zero or
            // less goes straight to SUCCESS without querying any page.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
                return true;
            }
            List<Document> wirelessErrorPacketsList = null;
            WirelessErrorPacketsDay wirelessErrorPacketsDay = null;
            int j = 1;
            // This is the starting cursor for the first page. After each page it is replaced by
            // the _id of the last record that passed the field check.
            String pageLastOneId = "1";
            // Pages are counted down from the total, so the loop runs ceil(count / batch) times.
            // For example, count 2500 with batch 1000 runs at 2500, 1500 and 500, which is three
            // pages. The batch size is read again on each pass. The loop ends on this tally, not
            // on a short or empty page.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // 再判断表是否已经迁移完成
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                // 已经迁移完成，结束程序
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                // 查询无线的半小时汇总数据
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                // A new list is made for each page, so each insert holds only this page's rows. If
                // every record on the page was skipped, an empty list still reaches adds.
                List<WirelessErrorPacketsDay> wirelessErrorPacketsDays = Lists.newArrayList();
                for (Document wireless : wirelessErrorPacketsList) {
                    // Records without _id or DevId are logged and dropped without being counted.
                    // DevId is then read with getString, so a non-string value throws, reaches the
                    // outer catch and fails the whole table.
                    if (wireless.get("_id") == null || wireless.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    // The cursor moves only on records that pass the _id and DevId check. It moves
                    // before the device check, so a record for an unknown device still pushes the
                    // next page past it. The cursor and the page number j together are passed to
                    // selectFastByPage for the following page.
                    pageLastOneId = wireless.get("_id").toString();
                    // 获取设备id
                    String deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    // 判断设备表中是否存在此设备
                    boolean isExistDevice = deviceDBService.checkDevice(deviceId);
                    // 不存在就跳过此数据
                    if (!isExistDevice) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }

                    wirelessErrorPacketsDay = new WirelessErrorPacketsDay();
                    wirelessErrorPacketsDay.setDeviceId(deviceId);
                    // A missing field stays null rather than becoming 0. Document.getDouble casts
                    // the stored value, so a field held as another numeric type, such as an
                    // integer, throws ClassCastException. That exception reaches the outer catch
                    // and marks the whole table Failure.
                    Double rxSum = wireless.get("ReceivedSum") == null ? null : wireless.getDouble("ReceivedSum");
                    Double txSum = wireless.get("TransmittedSum") == null ? null : wireless.getDouble("TransmittedSum");
                    Double rxSpeedAvg = wireless.get("ReceivedSpeedAvg") == null ? null : wireless.getDouble("ReceivedSpeedAvg");
                    Double rxSpeedMax = wireless.get("ReceivedSpeedMax") == null ? null : wireless.getDouble("ReceivedSpeedMax");
                    Double rxSpeedMin = wireless.get("ReceivedSpeedMin") == null ? null : wireless.getDouble("ReceivedSpeedMin");
                    Double txSpeedAvg = wireless.get("TransmittedSpeedAvg") == null ? null : wireless.getDouble("TransmittedSpeedAvg");
                    Double txSpeedMax = wireless.get("TransmittedSpeedMax") == null ? null : wireless.getDouble("TransmittedSpeedMax");
                    Double txSpeedMin = wireless.get("TransmittedSpeedMin") == null ? null : wireless.getDouble("TransmittedSpeedMin");

                    wirelessErrorPacketsDay.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsDay.setTransmittedDiffSum(txSum);
                    wirelessErrorPacketsDay.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsDay.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsDay.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsDay.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsDay.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsDay.setTxSpeedMin(txSpeedMin);
                    // ExecTime becomes the createTime of the target row. getDate also casts, so a
                    // non-Date value fails the table in the same way as the numeric fields.
                    Date now = wireless.get("ExecTime") == null ? null : wireless.getDate("ExecTime");
                    wirelessErrorPacketsDay.setCreateTime(now);

                    // Only records that were built are counted, so skipped ones are left out. The
                    // count keeps growing across pages, and modifyMigrationSum receives this
                    // running total, not the size of the page.
                    migrationMtPktSumCount++;
                    wirelessErrorPacketsDays.add(wirelessErrorPacketsDay);
                }
                // 保存到数据库
                try {
                    // An insert failure here is only logged. The table is not marked Failure, and
                    // the next page is still read.
                    wirelessErrorPacketsDayDBService.adds(wirelessErrorPacketsDays);
                    // 每同步一次数据，就更新迁移表中的数据
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationMtPktSumCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPacketsDay failed , Exception : {}", wirelessErrorPacketsDay, e);
                }
            }
            // 数据插入成功后 更新数据库统计表状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
        } catch (Exception e) {
            // Any exception outside the per-page insert block ends the run. This covers the status
            // query, the count, the page fetch and field conversion. Failure and the message are
            // stored, and false is returned; later calls then return true through the guard above.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);
            return false;
        }
        return true;
    }

    /**
     * 2小时 数据汇总
     * 2小时 -> 周、月
     */
    @Override
    public boolean migrateWirelessErrorPktsTwoHour(MongoURIParamsV2 input) {
        // 统计表信息
        String tableName = "Snr_WLErrorPacket_TwoHour";

        try {
            // 判断表是否已经迁移完成
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            // 已经迁移完成，结束程序
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 获取迁移的数据总条数
            long count = dv7DataMovePersistence.count(input, tableName);
            long migrationMtPktSumCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
                return true;
            }
            List<Document> wirelessErrorPacketsList = null;
            WirelessErrorPacketsWeek wirelessErrorPacketsWeek = null;
            WirelessErrorPacketsMonth wirelessErrorPacketsMonth = null;
            int j = 1;
            String pageLastOneId = "1";
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // 再判断表是否已经迁移完成
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                // 已经迁移完成，结束程序
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                // 查询无线的2小时汇总数据
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessErrorPacketsWeek> wirelessErrorPacketsWeeks = Lists.newArrayList();
                List<WirelessErrorPacketsMonth> wirelessErrorPacketsMonths = Lists.newArrayList();
                for (Document wireless : wirelessErrorPacketsList) {
                    if (wireless.get("_id") == null || wireless.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    pageLastOneId = wireless.get("_id").toString();
                    // 获取设备id
                    String deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    // 判断设备表中是否存在此设备
                    boolean isExistDevice = deviceDBService.checkDevice(deviceId);
                    // 不存在就跳过此数据
                    if (!isExistDevice) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }

                    // The speed and time fields are read once and shared by the week row and the
                    // month row, so both tables receive identical values for each record.
                    Double rxSpeedAvg = wireless.get("ReceivedSpeedAvg") == null ? null : wireless.getDouble("ReceivedSpeedAvg");
                    Double rxSpeedMax = wireless.get("ReceivedSpeedMax") == null ? null : wireless.getDouble("ReceivedSpeedMax");
                    Double rxSpeedMin = wireless.get("ReceivedSpeedMin") == null ? null : wireless.getDouble("ReceivedSpeedMin");
                    Double txSpeedAvg = wireless.get("TransmittedSpeedAvg") == null ? null : wireless.getDouble("TransmittedSpeedAvg");
                    Double txSpeedMax = wireless.get("TransmittedSpeedMax") == null ? null : wireless.getDouble("TransmittedSpeedMax");
                    Double txSpeedMin = wireless.get("TransmittedSpeedMin") == null ? null : wireless.getDouble("TransmittedSpeedMin");
                    Date now = wireless.get("ExecTime") == null ? null : wireless.getDate("ExecTime");

                    // 插入周表里
                    wirelessErrorPacketsWeek = new WirelessErrorPacketsWeek();
                    wirelessErrorPacketsWeek.setDeviceId(deviceId);
                    wirelessErrorPacketsWeek.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsWeek.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsWeek.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsWeek.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsWeek.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsWeek.setTxSpeedMin(txSpeedMin);
                    Double rxSum = wireless.get("ReceivedSum") == null ? null : wireless.getDouble("ReceivedSum");
                    Double txSum = wireless.get("TransmittedSum") == null ? null : wireless.getDouble("TransmittedSum");
                    wirelessErrorPacketsWeek.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsWeek.setTransmittedDiffSum(txSum);
                    wirelessErrorPacketsWeek.setCreateTime(now);
                    wirelessErrorPacketsWeeks.add(wirelessErrorPacketsWeek);

                    // 插入月表里
                    wirelessErrorPacketsMonth = new WirelessErrorPacketsMonth();
                    wirelessErrorPacketsMonth.setDeviceId(deviceId);
                    wirelessErrorPacketsMonth.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsMonth.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsMonth.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsMonth.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsMonth.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsMonth.setTxSpeedMin(txSpeedMin);

                    wirelessErrorPacketsMonth.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsMonth.setTransmittedDiffSum(txSum);
                    wirelessErrorPacketsMonth.setCreateTime(now);

                    // Each source record yields one week row and one month row but is counted only
                    // once. The running total is therefore in source records.
                    migrationMtPktSumCount++;
                    wirelessErrorPacketsMonths.add(wirelessErrorPacketsMonth);
                }
                // 保存到数据库
                try {
                    // Week rows are inserted before month rows. If the week insert throws, the
                    // month rows and the running total for this page are skipped, and the loop
                    // moves on.
                    wirelessErrorPacketsWeekDBService.adds(wirelessErrorPacketsWeeks);
                    wirelessErrorPacketsMonthDBService.adds(wirelessErrorPacketsMonths);
                    // The closing SUCCESS update below passes only the status, unlike the other
                    // two methods. The totals last written here are kept rather than rewritten
                    // with count and sum.
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationMtPktSumCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPacketsWeek failed , Exception : {}", wirelessErrorPacketsWeek, e);
                    log.error("Object: {}, add wirelessErrorPacketsMonth failed , Exception : {}", wirelessErrorPacketsMonth, e);
                }
            }
            // 数据插入成功后 更新数据库统计表状态
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, tableName,
                    null, null, null);
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);

            return false;
        }
        return true;
    }

    /**
     * 天数据汇总 -> 季度
     */
    @Override
    public boolean migrateWirelessErrorPktsDay(MongoURIParamsV2 input) {
        // 统计表信息
        String tableName = "Snr_WLErrorPacket_Day";

        try {
            // 先判断表是否已经迁移完成
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            // 已经迁移完成，结束程序
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 获取迁移的数据总条数
            long count = dv7DataMovePersistence.count(input, tableName);
            long migrationMtPktSumCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
                return true;
            }
            List<Document> wirelessErrorPacketsList = null;
            WirelessErrorPacketsQuarter wirelessErrorPacketsQuarter = null;
            int j = 1;
            String pageLastOneId = "1";
            // The same countdown paging applies here. The status is checked again before every
            // page, as in the other methods.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // 再判断表是否已经迁移完成
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                // 已经迁移完成，结束程序
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                // 查询无线的天汇总数据
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessErrorPacketsQuarter> wirelessErrorPacketsQuarters = Lists.newArrayList();
                for (Document wireless : wirelessErrorPacketsList) {
                    if (wireless.get("_id") == null || wireless.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    pageLastOneId = wireless.get("_id").toString();
                    // 获取设备id
                    String deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    // 判断设备表中是否存在此设备
                    boolean isExistDevice = deviceDBService.checkDevice(deviceId);
                    // 不存在就跳过此数据
                    if (!isExistDevice) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }

                    // Each day record becomes one quarter row. Paging, skipping and counting
                    // follow the half-hour method.
                    wirelessErrorPacketsQuarter = new WirelessErrorPacketsQuarter();
                    wirelessErrorPacketsQuarter.setDeviceId(deviceId);
                    Double rxSum = wireless.get("ReceivedSum") == null ? null : wireless.getDouble("ReceivedSum");
                    Double txSum = wireless.get("TransmittedSum") == null ? null : wireless.getDouble("TransmittedSum");
                    wirelessErrorPacketsQuarter.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsQuarter.setTransmittedDiffSum(txSum);
                    Double rxSpeedAvg = wireless.get("ReceivedSpeedAvg") == null ? null : wireless.getDouble("ReceivedSpeedAvg");
                    Double rxSpeedMax = wireless.get("ReceivedSpeedMax") == null ? null : wireless.getDouble("ReceivedSpeedMax");
                    Double rxSpeedMin = wireless.get("ReceivedSpeedMin") == null ? null : wireless.getDouble("ReceivedSpeedMin");
                    Double txSpeedAvg = wireless.get("TransmittedSpeedAvg") == null ? null : wireless.getDouble("TransmittedSpeedAvg");
                    Double txSpeedMax = wireless.get("TransmittedSpeedMax") == null ? null : wireless.getDouble("TransmittedSpeedMax");
                    Double txSpeedMin = wireless.get("TransmittedSpeedMin") == null ? null : wireless.getDouble("TransmittedSpeedMin");

                    wirelessErrorPacketsQuarter.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsQuarter.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsQuarter.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsQuarter.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsQuarter.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsQuarter.setTxSpeedMin(txSpeedMin);
                    Date now = wireless.get("ExecTime") == null ? null : wireless.getDate("ExecTime");
                    wirelessErrorPacketsQuarter.setCreateTime(now);

                    migrationMtPktSumCount++;
                    wirelessErrorPacketsQuarters.add(wirelessErrorPacketsQuarter);
                }
                // 保存到数据库
                try {
                    wirelessErrorPacketsQuarterDBService.adds(wirelessErrorPacketsQuarters);
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationMtPktSumCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPacketsQuarter failed , Exception : {}", wirelessErrorPacketsQuarter, e);
                }
            }
            // 数据插入成功后 更新数据库统计表状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);
            return false;
        }
        return true;
    }
}
