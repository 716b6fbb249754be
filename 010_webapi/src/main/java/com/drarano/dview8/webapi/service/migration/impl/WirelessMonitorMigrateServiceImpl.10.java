package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import com.google.common.collect.Maps;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Moves wireless client statistics from the dv7 Mongo collections into the v8 stores. TwoHour rows
 * go to both the week and month stores, HalfHour rows to the day store, and RealTime rows to the
 * hour store. Each table's progress is kept in migration statistics, keyed by the source
 * collection name.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService ;
    @Autowired
    private WirelessClientHourDBService wirelessClientHourDBService ;
    @Autowired
    private WirelessClientDayDBService wirelessClientDayDBService;
    @Autowired
    private WirelessClientWeekDBService wirelessClientWeekDBService ;
    @Autowired
    private WirelessClientMonthDBService wirelessClientMonthDBService ;
    @Autowired
    private DeviceDBService deviceDBService ;

    /**
     * Copies Snr_WirelessClientStatic_TwoHour into the week and month stores. It returns true when
     * the table is done, already finished, or was already marked failed. It returns false only
     * when an exception escapes the batch loop, after the table has been marked Failure.
     */
    @Override
    public boolean migrateWirelessClientStaticTwoHour(MongoURIParamsV2 dv7MongoURIParams) {
        try {
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_TwoHour");
            // If the data has been migrated, stop.
            if(migrationStatistics!=null&&(migrationStatistics.getStatus()== MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                // A Failure status also counts as finished, so a failed table is not retried by a
                // later call.
                return true ;
            }
            // Get dv7 data record count
            long dv7DataCount = dv7DataMovePersistence.count(dv7MongoURIParams,"Snr_WirelessClientStatic_TwoHour");
            // Count the total records and update the migration sum

            long  migrationSum=0 ;
            // RUN is written before the empty check, so even an empty table passes through RUN on
            // its way to SUCCESS.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClientStatic_TwoHour",dv7DataCount,migrationSum);
            // If the data is 0, the migration is successful, update the status to succeed
            if(dv7DataCount<=0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_TwoHour",dv7DataCount,migrationSum);
                return true ;
            }

            // Migration to data v8
            List<WirelessClientWeek> wirelessClientWeeks;
            List<WirelessClientMonth> wirelessClientMonths;
            WirelessClientWeek wirelessClientWeek=null;
            WirelessClientMonth wirelessClientMonth=null;
            List<Document> queryResultList =null ;
            int currentPage = 1 ;
            String lastOneId = "1";
            Map<String,String> deviceIdMap= Maps.newHashMap();
            // The loop runs once per page, so it makes ceil(count / batch) passes. With 2500 rows
            // and a batch of 1000, j takes the values 2500, 1500 and 500, giving three pages. The
            // count is read only once, so rows added during the run do not add passes.
            for (long j = dv7DataCount; j >0; j-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                // The status is re-read before every page, so a SUCCESS or Failure status written
                // elsewhere stops the loop before its next page.
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_TwoHour");
                if(migrationStatistics!=null&&(migrationStatistics.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true ;
                }

                // The page number and the last _id seen are both passed in, so lastOneId must keep
                // advancing for later pages to move on.
                queryResultList = dv7DataMovePersistence.selectFastByPage(dv7MongoURIParams,"Snr_WirelessClientStatic_TwoHour",currentPage,MigrationDataServiceImpl.getBatchMigrationCount(),lastOneId);
                currentPage=currentPage+1;

                wirelessClientWeeks = Lists.newArrayList();
                wirelessClientMonths= Lists.newArrayList();
                for(Document result : queryResultList ){
                    // A row without _id or DevId is skipped before lastOneId is updated, so it
                    // never advances the cursor.
                    if (result.get("_id")==null||result.get("DevId")==null) {
                        log.error("Object: {}, Data abnormity", result);
                        continue;
                    }
                    // Document.getDouble casts the stored value, so a ClientCountAvg that is not
                    // stored as a double throws here and ends the whole table as Failure.
                    Double clientCountAvg=result.getDouble("ClientCountAvg");
                    // The cursor advances before the zero-average check, so rows skipped for a
                    // null or zero average still move paging forward.
                    lastOneId = result.get("_id").toString();
                    if(clientCountAvg==null||clientCountAvg==0){
                        continue;
                    }
                    String devId = StringUtils.resetId(result.getString("DevId")) ;
                    // Only devices that exist are cached. A missing device is looked up again
                    // every time one of its rows appears.
                    if (!deviceIdMap.containsKey(devId)) {
                        boolean checkDevice = deviceDBService.checkDevice(devId);
                        if (!checkDevice) {
                            log.error("Object: {}, wirelessClient device doesn't exist", result);
                            continue;
                        }
                        deviceIdMap.put(devId, "value");
                    }
                    // Unboxing a missing ClientCountMax or ClientCountMin throws
                    // NullPointerException, which fails the whole table.
                    Long clientCountMax= (long) result.getInteger("ClientCountMax");
                    Long clientCountMin = (long) result.getInteger("ClientCountMin");
                    String ssidName = result.getString("SSID");
                    Date now = result.getDate("ExecTime");
                    wirelessClientWeek = new WirelessClientWeek();
                    wirelessClientWeek.setDeviceId(devId);
                    wirelessClientWeek.setAuthenticatedClientsCountMin(clientCountMin);
                    wirelessClientWeek.setAuthenticatedClientsCountAvg(clientCountAvg);
                    wirelessClientWeek.setAuthenticatedClientsCountMax(clientCountMax);
                    wirelessClientWeek.setSsidName(ssidName);
                    wirelessClientWeek.setCreateTime(now);
                    wirelessClientWeeks.add(wirelessClientWeek);

                    wirelessClientMonth = new WirelessClientMonth();
                    // Only the month record reuses the source _id. The ObjectId constructor throws
                    // if _id is not a valid ObjectId hex string, and that fails the table.
                    wirelessClientMonth.setId(new ObjectId(lastOneId));
                    wirelessClientMonth.setDeviceId(devId);
                    wirelessClientMonth.setAuthenticatedClientsCountMin(clientCountMin);
                    wirelessClientMonth.setAuthenticatedClientsCountAvg(clientCountAvg);
                    wirelessClientMonth.setAuthenticatedClientsCountMax(clientCountMax);
                    wirelessClientMonth.setSsidName(ssidName);
                    wirelessClientMonth.setCreateTime(now);
                    wirelessClientMonths.add(wirelessClientMonth);
                    // migrationSum is a running total over all pages, and one source row counts
                    // once even though it yields two records.
                    migrationSum = migrationSum + 1;
                }


                // A failed write is only logged, and the loop goes on to the next page. In that
                // case the stored sum is not updated for the page, but the in-memory total keeps
                // the rows, so the next successful page writes them as migrated.
                try {
                    wirelessClientWeekDBService.adds(wirelessClientWeeks);
                    wirelessClientMonthDBService.adds(wirelessClientMonths);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WirelessClientStatic_TwoHour",migrationSum,null,null);
                }catch (Exception e){
                    // Only the last record built is logged, not the whole failed batch.
                    log.error("Object: {}, add wirelessClientWeek failed , Exception : {}", wirelessClientWeek, e);
                    log.error("Object: {}, add wirelessClientMonth failed , Exception : {}", wirelessClientMonth, e);
                }
            }


            // SUCCESS is written with the final in-memory total, which counts built records,
            // including those from pages whose write failed.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_TwoHour",dv7DataCount,migrationSum);
            return true ;
        }catch (Exception e){
            // Any exception outside a page write lands here and marks the table Failure with its
            // message. Because of the checks above, later calls will then skip the table.
            log.error("migrate data fail --{}" , e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WirelessClientStatic_TwoHour",null,null,null);
            return false ;

        }
    }

    /**
     * Copies Snr_WirelessClientStatic_HalfHour into the day store. It has the same status, paging,
     * cursor and failure rules as the TwoHour migration.
     */
    @Override
    public boolean migrateWirelessClientStaticHalfHour(MongoURIParamsV2 dv7MongoURIParams) {
        try {
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_HalfHour");
            // If the data has been migrated, stop.
            if(migrationStatistics!=null&&(migrationStatistics.getStatus()== MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                return true ;
            }
            // Get dv7 data record count
            long dv7DataCount = dv7DataMovePersistence.count(dv7MongoURIParams,"Snr_WirelessClientStatic_HalfHour");
            // Count the total records and update the migration sum

            long  migrationSum=0 ;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClientStatic_HalfHour",dv7DataCount,migrationSum);
            // If the data is 0, the migration is successful, update the status to succeed
            if(dv7DataCount<=0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_HalfHour",dv7DataCount,migrationSum);
                return true ;
            }

            // Migration to data v8
            List<WirelessClientDay> wirelessClientDays=null;
            WirelessClientDay wirelessClientDay=null;
            List<Document> queryResultList =null ;
            int currentPage = 1 ;
            String lastOneId = "1";
            Map<String,String> deviceIdMap= Maps.newHashMap();
            // Same page count as TwoHour. For example, 2500 rows with a batch of 1000 take three
            // passes.
            for (long j = dv7DataCount; j >0; j-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_HalfHour");
                if(migrationStatistics!=null&&(migrationStatistics.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true ;
                }

                queryResultList = dv7DataMovePersistence.selectFastByPage(dv7MongoURIParams,"Snr_WirelessClientStatic_HalfHour",currentPage,MigrationDataServiceImpl.getBatchMigrationCount(),lastOneId);
                currentPage=currentPage+1;

                wirelessClientDays = Lists.newArrayList();
                for(Document result : queryResultList ){
                    if (result.get("_id")==null||result.get("DevId")==null) {
                        log.error("Object: {}, Data abnormity", result);
                        continue;
                    }
                    Double clientCountAvg=result.getDouble("ClientCountAvg");
                    // The cursor is set before the zero-average skip, so skipped rows still
                    // advance paging. Rows without _id or DevId do not.
                    lastOneId = result.get("_id").toString() ;
                    if(clientCountAvg==null||clientCountAvg==0){
                        continue;
                    }
                    String devId = StringUtils.resetId(result.getString("DevId")) ;
                    if (!deviceIdMap.containsKey(devId)) {
                        boolean checkDevice = deviceDBService.checkDevice(devId);
                        if (!checkDevice) {
                            log.error("Object: {}, wirelessClient device doesn't exist", result);
                            continue;
                        }
                        deviceIdMap.put(devId, "value");
                    }

                    wirelessClientDay = new WirelessClientDay();
                    wirelessClientDay.setDeviceId(devId);
                    wirelessClientDay.setSsidName(result.getString("SSID"));
                    // A null ClientCountMax or ClientCountMin throws on unboxing and fails the
                    // whole table.
                    wirelessClientDay.setAuthenticatedClientsCountMax((long)result.getInteger("ClientCountMax"));
                    wirelessClientDay.setAuthenticatedClientsCountMin((long)result.getInteger("ClientCountMin"));
                    wirelessClientDay.setAuthenticatedClientsCountAvg(clientCountAvg);
                    wirelessClientDay.setCreateTime(result.getDate("ExecTime"));
                    wirelessClientDays.add(wirelessClientDay);
                    migrationSum = migrationSum + 1;
                }


                // A failed page write is logged and skipped, and its rows stay in migrationSum.
                try {
                    wirelessClientDayDBService.adds(wirelessClientDays);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WirelessClientStatic_HalfHour",migrationSum,null,null);
                }catch (Exception e){
                    log.error("Object: {}, add wirelessClientDay failed , Exception : {}", wirelessClientDay, e);
                }
            }


            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_HalfHour",dv7DataCount,migrationSum);
            return true ;
        }catch (Exception e){
            log.error("migrate data fail --{}" , e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WirelessClientStatic_HalfHour",null,null,null);
            return false ;

        }
    }

    /**
     * Copies Snr_WirelessClientStatic_RealTime into the hour store. These rows carry a single
     * ClientCount instead of min, avg and max, and are filtered on that count.
     */
    @Override
    public boolean migrateWirelessClientStaticRealTime(MongoURIParamsV2 dv7MongoURIParams) {
        try {
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_RealTime");
            // If the data has been migrated, stop.
            if(migrationStatistics!=null&&(migrationStatistics.getStatus()== MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                return true ;
            }
            // Get dv7 data record count
            long dv7DataCount = dv7DataMovePersistence.count(dv7MongoURIParams,"Snr_WirelessClientStatic_RealTime");
            // Count the total records and update the migration sum

            long  migrationSum=0 ;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClientStatic_RealTime",dv7DataCount,migrationSum);
            // If the data is 0, the migration is successful, update the status to succeed
            if(dv7DataCount<=0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_RealTime",dv7DataCount,migrationSum);
                return true ;
            }

            // Migration to data v8
            List<WirelessClientHour> wirelessClientHours=null;
            WirelessClientHour wirelessClientHour=null;
            List<Document> queryResultList =null ;
            int currentPage = 1 ;
            String lastOneId = "1";
            Map<String,String> deviceIdMap= Maps.newHashMap();
            for (long j = dv7DataCount; j >0; j-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_RealTime");
                if(migrationStatistics!=null&&(migrationStatistics.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true ;
                }

                queryResultList = dv7DataMovePersistence.selectFastByPage(dv7MongoURIParams,"Snr_WirelessClientStatic_RealTime",currentPage,MigrationDataServiceImpl.getBatchMigrationCount(),lastOneId);
                currentPage=currentPage+1;

                wirelessClientHours = Lists.newArrayList();
                for(Document result : queryResultList ){
                    if (result.get("_id")==null||result.get("DevId")==null) {
                        log.error("Object: {}, Data abnormity", result);
                        continue;
                    }
                    // A ClientCount stored as a non-integer type makes getInteger throw a
                    // ClassCastException, which fails the table.
                    Integer clientCount=result.getInteger("ClientCount");
                    // The cursor advances even when the row is then dropped for a null or zero
                    // ClientCount.
                    lastOneId = result.get("_id").toString() ;
                    if(clientCount==null||clientCount==0){
                        continue;
                    }
                    String devId = StringUtils.resetId(result.getString("DevId")) ;
                    if (!deviceIdMap.containsKey(devId)) {
                        boolean checkDevice = deviceDBService.checkDevice(devId);
                        if (!checkDevice) {
                            log.error("Object: {}, wirelessClient device doesn't exist", result);
                            continue;
                        }
                        deviceIdMap.put(devId, "value");
                    }

                    wirelessClientHour = new WirelessClientHour();
                    wirelessClientHour.setDeviceId(devId);
                    wirelessClientHour.setSsidName(result.getString("SSID"));
                    wirelessClientHour.setAuthenticatedClientsCount((long)clientCount);
                    Date createTime=result.getDate("ExecTime");
                    wirelessClientHour.setCreateTime(createTime);
                    // createTimestamp is set only when ExecTime is present, so hour records
                    // without ExecTime keep the default value for that field.
                    if(createTime!=null){
                        wirelessClientHour.setCreateTimestamp(createTime.getTime());
                    }
                    // Here the count is raised before the record is added, but both happen only
                    // after all the checks have passed.
                    migrationSum = migrationSum + 1;
                    wirelessClientHours.add(wirelessClientHour);
                }
                // The whole page goes in one adds call. If it fails, only the last record is
                // logged and paging continues.
                try {
                    wirelessClientHourDBService.adds(wirelessClientHours);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WirelessClientStatic_RealTime",migrationSum,null,null);
                }catch (Exception e){
                    log.error("Object: {}, add wirelessClientHour failed , Exception : {}", wirelessClientHour, e);
                }
            }


            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_RealTime",dv7DataCount,migrationSum);
            return true ;
        }catch (Exception e){
            log.error("migrate data fail --{}" , e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WirelessClientStatic_RealTime",null,null,null);
            return false ;

        }
    }

}
