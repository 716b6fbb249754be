/*
 * Copies LACP link-aggregation rows from the source table "Snr_LACPInfo" into the new store in
 * pages of 100, and records progress in the migration statistics. migrateLACPInfo returns early
 * when a stored status shows the table already finished or failed. Otherwise it counts the source
 * rows, marks the table running, and loops over pages: it re-reads the status, reads a page, maps
 * each Document to a LACPLinkAggreInfo, records elapsed time and progress, then inserts. An error
 * inside the loop records Failure and returns false; finishing the loop records SUCCESS with the
 * migrated count equal to the source count.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.webapi.service.migration.LACPInfoMigrateService;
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

@Service
public class LACPInfoMigrateServiceImpl implements LACPInfoMigrateService {
    private final static Logger log = LoggerFactory.getLogger(LACPInfoMigrateServiceImpl.class);

    /**
     * Reads the source: count and selectByPage both run against the connection described by the
     * input parameters.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
    /**
     * Holds the per-table status row that starts, stops and reports this migration.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    /**
     * 迁移LACP端口聚合信息
     */
    @Override
    public boolean migrateLACPInfo(MongoURIParamsV2 input) {
        // Serves both as the source table read and as the key of this table's statistics row.
        String TABLE_NAME = "Snr_LACPInfo";
        try {
            log.debug("start migrate lacp --{}",new Date());
            // Counts pages, not rows: recorded progress is 100 × pages, so with 250 rows the third
            // page is reported as 300.
            long migrationCount =0L;
            // Stays 0 until the source is counted, so a failure before then records a source total
            // of 0.
            long sourceCount = 0L;
            String errorMsg = "";
            List<Document> lacpInfoList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {

                //获取当前表爬前一次迁移的状态是否已结束
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(TABLE_NAME);
                // A table already at SUCCESS or Failure is skipped and true is returned in both
                // cases, so a failed table is not run again by this method.
                if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true;
                }

                // Total source rows; it fixes both the number of pages and the total written to
                // the statistics.
                long count  = dv7DataMovePersistence.count(input, TABLE_NAME);
                //记录当前表状态-运行中
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,errorMsg,TABLE_NAME,count,migrationCount);
                //如果表没有数据则直接返回成功，无需迁移当前表：LACP端口聚合信息
                if(count<=0){
                    //记录当前表状态为成功
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,errorMsg,TABLE_NAME,count,migrationCount);
                    return true;
                }
                sourceCount = count;
                //有数据时 开始迁移，每页100条
                int j = 1;
                // Runs once per 100-row page, rounding up: count 250 gives i = 250, 150, 50, so
                // three pages, with j as the 1-based page number.
                for (long i = count; i > 0; i -= 100L) {

                    //查询当前表的迁移状态，若为成功或失败，则不再迁移
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(TABLE_NAME);
                    // The status is re-read before every page, so a SUCCESS or Failure written
                    // elsewhere mid-run stops the loop. That stop keeps the status found (a stop
                    // sets Failure), with progress of 100 per page already read.
                    if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(),0L,null,TABLE_NAME,count,100L*migrationCount);
                        return true;
                    }
                    //分页查询源数据
                    lacpInfoList = dv7DataMovePersistence.selectByPage(input, TABLE_NAME, j, 100L);

                    // Advanced right after the read so the next iteration asks for the following
                    // page.
                    j++;
                    // The page is counted before it is written, so the progress at 158 and in a
                    // failure record already include it.
                    migrationCount +=1;
                    List<LACPLinkAggreInfo> linkAggreInfos = Lists.newArrayList();
                    for (Document bsonObject : lacpInfoList) {
                        LACPLinkAggreInfo lacpLinkAggreInfo = new LACPLinkAggreInfo();
                        // Both create fields take the migration time, not any time from the source
                        // row.
                        lacpLinkAggreInfo.setCreateTime(new Date());
                        lacpLinkAggreInfo.setCreateTimestamp((new Date()).getTime());
                        //设置_id
                        ObjectId id = new ObjectId(bsonObject.get("_id").toString());
                        lacpLinkAggreInfo.setId(id.toString());

                        //设备id
                        String devId = bsonObject.getString("DevId");
                        // Each optional source field is copied only when present (and non-empty
                        // for strings), so absent values leave the target field unset.
                        if (!Utils.isEmpty(devId)) {
                            lacpLinkAggreInfo.setDeviceId(StringUtils.resetId(devId));
                        }

                        //端口索引
                        Integer portIndex = bsonObject.getInteger("PortIndex");
                        if (portIndex != null) {
                            lacpLinkAggreInfo.setPortIndex(portIndex);
                        }
                        //主端口(聚合端口)
                        Integer masterPort = bsonObject.getInteger("MasterPort");
                        if (masterPort != null) {
                            lacpLinkAggreInfo.setMasterPort(masterPort);
                        }

                        //端口列表
                        String portList = bsonObject.getString("PortList");
                        if (!Utils.isEmpty(portList)) {
                            lacpLinkAggreInfo.setPortList(portList);
                        }

                        //端口类型
                        String portType = bsonObject.getString("PortType");
                        if (!Utils.isEmpty(portType)) {
                            lacpLinkAggreInfo.setPortType(portType);
                        }

                        //活动端口
                        String activePort = bsonObject.getString("ActivePort");
                        if (!Utils.isEmpty(activePort)) {
                            lacpLinkAggreInfo.setActivePort(activePort);
                        }

                        //端口状态:false-禁用,true-启用
                        Boolean portState = bsonObject.getBoolean("PortState");
                        // The source boolean becomes the text "Enable" or "Disable"; a missing
                        // PortState leaves the field unset.
                        if (portState != null) {
                            if (!portState.booleanValue()) {
                                lacpLinkAggreInfo.setPortState("Disable");
                            } else {
                                lacpLinkAggreInfo.setPortState("Enable");
                            }
                        }

                        //泛洪端口
                        Integer floodingPort = bsonObject.getInteger("FloodingPort");
                        if (floodingPort != null) {
                            lacpLinkAggreInfo.setFloodingPort(floodingPort);
                        }

                        //成员端口
                        List<Integer> memberPorts = (List<Integer>) (bsonObject.get("MemberPorts", List.class));
                        lacpLinkAggreInfo.setMemberPorts(memberPorts);
                        linkAggreInfos.add(lacpLinkAggreInfo);
                    }

                    try{

                        //更新迁移耗时
                        long endTime = System.currentTimeMillis();
                        // Whole seconds since the start of this run; integer division drops the
                        // remainder.
                        long duration = (endTime-startTime)/1000;
                        // Progress and duration are recorded before the page is inserted by adds.
                        migrationStatisticsService.modifyMigrationSum(null,null,TABLE_NAME,100L*migrationCount,null,duration);
                        lacpLinkAggreInfoDBService.adds(linkAggreInfos);

                    }catch (ServiceException e){
                        log.error("migrate data: insert datas failed --{}",e);
                        // Rethrown so the surrounding catch records Failure with the pages counted
                        // so far.
                        throw e;
                    }
                }
            }catch (Exception e){
                log.error("migrate data fail --{}",e);
                errorMsg = e.getMessage();
                //更新结束状态为失败、更新失败日志、更新迁移耗时
                long endTime = System.currentTimeMillis();
                long duration = (endTime-startTime)/1000;
                // The failure record keeps the source total and 100 × pages as the migrated count.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(),duration,errorMsg,TABLE_NAME,sourceCount,100L*migrationCount);
                return false;
            }

            //迁移结束 更新结束状态为成功、更新目标数据表数据总量、更新迁移耗时
            long endTime = System.currentTimeMillis();
            long duration = (endTime-startTime)/1000;
            // On success the migrated count is set to the full source count rather than to the
            // page-based figure.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),duration,errorMsg,TABLE_NAME,sourceCount,sourceCount);
            log.debug("end migrate lacp --{}"+",耗时 {}"+" 秒",new Date(),duration);
        }catch (Exception e){
            log.error("migrate data fail --{}",e);
            // Reached only when recording statistics or logging fails; it marks the table Failure
            // with the exception message.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),TABLE_NAME,null,null,null);
            return false;
        }
        return true;
    }
}
