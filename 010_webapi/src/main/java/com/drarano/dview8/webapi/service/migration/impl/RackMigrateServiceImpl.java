/*
 * Copies rack records from the source table "Pnl_Rank" and rack group records from "Pnl_Canvas"
 * into the Rack and RackGroup stores, reading 100 rows per page. Both methods drive a per-table
 * MigrationStatistics record. A table already at SUCCESS or Failure is skipped, and a new run
 * writes RUN with the source count. The status is re-read before each page so an outside change
 * stops the run, and the end writes SUCCESS or Failure. Each rack also pulls its
 * "Pnl_R_Rank_Canvas" rows sorted by position, plus each device's stored stack units, so a stacked
 * device fills several consecutive rack units; racks migrated before any stack info is stored see
 * every device as a single unit.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.model.device.RackItem;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.device.RackGroupDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.RackMigrateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds only injected services; every counter, page list and stack-count cache is local to one
 * call, so separate calls share state only through the stores and statistics records.
 */
@Service
public class RackMigrateServiceImpl implements RackMigrateService{

    private final static Logger log = LoggerFactory.getLogger(RackMigrateServiceImpl.class);

    /**
     * Source-side access: counts, pages and filtered queries all take the MongoURIParamsV2 passed
     * to each migration.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private RackDBService rackDBService;
    @Autowired
    private RackGroupDBService rackGroupDBService;

    /**
     * Only read here, to learn how many stacked units a device has before its rack items are
     * built.
     */
    @Autowired
    private StackInfoDBService stackInfoDBService;
    /**
     * Keyed by source table name; its record is both the progress report and the stop signal
     * checked between pages.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    /**
     * Returns true when the table finishes, was already finished, is found empty or is stopped
     * from outside; returns false only when an exception is caught, after writing Failure with its
     * message.
     */
    @Override
    public boolean migrateRackV2(MongoURIParamsV2 input) {
        log.info("start migrate stack info--{}", new Date());
        // 迁移表格记录数
        long migrationCount =0;
        // 迁移表格总数
        long sourceCount =0;
        // Serves as both the source table read and the key of its statistics record.
        String tableName = "Pnl_Rank";
        String errorMsg ="";
        List<Document> rackList = Lists.newArrayList();
        long startTime = System.currentTimeMillis();
        try{
            MigrationStatistics tableStatus =  migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
            // A status of RUN, or no record, goes on and starts again from page 1, so a run left
            // at RUN is redone from the beginning.
            if (tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                return true;
            }
            // 查询机架的数量
            long countRack = dv7DataMovePersistence.count(input, tableName);
            // 统计表格开始迁移
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, countRack, migrationCount);
            // An empty or negative count goes straight from RUN to SUCCESS with zero rows
            // migrated.
            if(countRack <= 0){
                // 统计表格迁移成功
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,  errorMsg, tableName, countRack, migrationCount);
                return true;
            }else{
                // 保存设备id和堆叠数量的map
                Map<String,Integer> devId2StackCnt = new HashMap<String, Integer>();
                sourceCount = countRack;
                int j = 1;
                // Runs once per page of up to 100 rows: a count of 250 gives i = 250, 150, 50, so
                // three pages.
                for(long i = countRack; i > 0; i = i - 100){
                    // 中断迁移,终止方法
                    tableStatus =  migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // Re-read before every page so that a status set to SUCCESS or Failure
                    // elsewhere stops the run between pages. The status found is then kept (a stop
                    // sets Failure), with progress at the pages done so far.
                    if (tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                        //更新迁移状态数据
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L,  null, tableName, countRack, 100 * migrationCount);
                        return true;
                    }
                    // Pages are 1-based and fetched by number, with the count read once before the
                    // loop.
                    rackList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
                    j++;
                    // Counts pages started, not rows; progress is reported as 100 times this, so
                    // 250 rows read as 300 after page 3 until the final SUCCESS write replaces it
                    // with 250.
                    migrationCount += 1L;
                    List<Rack> racks = Lists.newArrayList();
                    for(Document bsonObject : rackList){
                        Rack rack = new Rack();
                        // toString accepts an ObjectId or a string id; the raw value is kept for
                        // the RankId lookup below, while the stored id goes through resetId.
                        String id = bsonObject.get("_id").toString();
                        rack.setId(StringUtils.resetId(id));
                        String name = bsonObject.getString("Name");
                        if(!Utils.isEmpty(name)){
                            // Appends the last five digits of the current millisecond count, so a
                            // source name "R1" at a time ending in 34567 becomes "R1-34567".
                            String stamStr = "" + System.currentTimeMillis();
                            stamStr = stamStr.substring(stamStr.length()-5, stamStr.length());
                            rack.setName(name + "-" + stamStr);
                        }
                        Integer index = bsonObject.getInteger("Index");
                        if(index != null){
                            rack.setIndex(index);
                        }
                        rack.setType("false");
                        String panelId = bsonObject.getString("PanelId");
                        if(!Utils.isEmpty(panelId)){
                            rack.setGroupId(StringUtils.resetId(panelId));
                        }
                        /*
                         * select * from Pnl_R_Rank_Canvas where RankId ='当前机架id'
                         */
                        List<QueryParam> params = new ArrayList<QueryParam>();
                        QueryParam qryParam = new QueryParam();
                        qryParam.setKey("RankId");
                        // Matches on the unconverted source id, not the resetId form stored on the
                        // rack.
                        qryParam.setValue(id);
                        qryParam.setType("is");
                        params.add(qryParam);
                        //按照Position升序排序
                        Map<String, Integer> sorts = new HashMap<String, Integer>();
                        // Ascending order matters: placeholders accumulate in order, and the
                        // height is overwritten by each accepted row, so the last row must hold
                        // the highest position.
                        sorts.put("Position", 1);
                        List<Document> devsInRack = dv7DataMovePersistence.selectByCondition(input,"Pnl_R_Rank_Canvas", params, sorts);
                        // A rack with no accepted rows keeps height 1 and an empty item list.
                        int heightOfRack = 1; //机架的高度(即机架有几个单元被使用，不是被机架包含的单元数量)
                        int addPlaceholders = 0; //已经添加了多少个占位单元
                        List<RackItem> items = new ArrayList<RackItem>(); //机架内含有的单元列表
                        for(Document devInRack : devsInRack){
                            String rankId = devInRack.getString("RankId");
                            // A row missing RankId, DevId or Position is dropped and shifts no
                            // later items.
                            if(Utils.isEmpty(rankId)){
                                continue; //跳过无效项
                            }
                            String deviceId = devInRack.getString("DevId");
                            if(Utils.isEmpty(deviceId)){
                                continue;
                            }else{
                                deviceId = StringUtils.resetId(deviceId);
                            }
                            Integer position = devInRack.getInteger("Position");
                            if(position == null){
                                continue;
                            }
                            //查询该设备堆叠数量
                            Integer stackCnt = devId2StackCnt.get(deviceId);
                            // Cached counts are reused across racks, so a device placed in several
                            // racks costs one query; a device with no stored units is cached as 1.
                            if(stackCnt == null){
                                // Projects only unitId; only the size of the returned list is
                                // used.
                                List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId, new String[]{"unitId"});
                                if(Utils.isEmpty(stackInfos)) {
                                    devId2StackCnt.put(deviceId, 1);
                                    stackCnt = 1;
                                }else {
                                    devId2StackCnt.put(deviceId, stackInfos.size());
                                    stackCnt = stackInfos.size();
                                }
                            }
                            // Worked example: device A at position 1 with 3 units gives items at
                            // indexes 0, 1, 2 with stackId 1 to 3, then addPlaceholders is 2;
                            // device B at position 3 with 1 unit goes to index 3-1+2 = 4, and the
                            // rack height becomes 3+2 = 5.
                            if(stackCnt > 1){
                                //设备堆叠数超过1个, 拆为多个占位单元
                                for(int k = 0; k < stackCnt; k++){
                                    RackItem rackItem = new RackItem();
                                    rackItem.setDeviceId(deviceId);
                                    rackItem.setHeight(stackCnt);
                                    rackItem.setId(Utils.getUUID());
                                    // Index is zero-based: position minus 1, shifted by the extra
                                    // units of earlier stacked devices in this rack, plus this
                                    // unit's offset.
                                    rackItem.setIndex(position-1+ addPlaceholders + k);
                                    rackItem.setStackId(k + 1);
                                    items.add(rackItem);
                                }
                                // Only the units beyond the first shift later devices, since the
                                // first takes the device's own position.
                                addPlaceholders += stackCnt-1; //添加了stackCnt-1个占位单元(前面已经考虑了一个设备单元)
                            }else{
                                RackItem rackItem = new RackItem();
                                rackItem.setDeviceId(deviceId);
                                rackItem.setHeight(stackCnt);
                                rackItem.setId(Utils.getUUID());
                                rackItem.setIndex(position-1+ addPlaceholders);
                                // Null stackId marks a single-unit item; stacked units are
                                // numbered from 1.
                                rackItem.setStackId(null);
                                items.add(rackItem);
                            }
                            //机架的高度等于 最后一个设备所在位置号(即机架第一个单元为1, 往上依次累加)，否则会产生单元的空洞
                            //(比如A设备在第一号机架单元，B设备在第3号单元，那么机架高度为3)
                            heightOfRack = position + addPlaceholders;
                        }
                        //设置机架的高度
                        rack.setHeight(heightOfRack);
                        rack.setItems(items);
                        rack.setCreateTime(new Date());
                        // Reads back createTime so both timestamps hold the same instant.
                        rack.setUpdateTime(rack.getCreateTime());
                        racks.add(rack);
                    }
                    // Progress is written before the insert, so the page being inserted already
                    // counts; if the insert throws, the Failure write keeps that same count.
                    try{
                        long endTime = System.currentTimeMillis();
                        //迁移时间
                        long duration = (endTime-startTime)/1000;
                        // 更新迁移状态数据
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), duration,  errorMsg, tableName, countRack, 100 * migrationCount);
                        // The whole page of racks goes to the store in one adds call.
                        rackDBService.adds(racks);
                    }catch(ServiceException se){
                        // A failed insert ends the table as Failure.
                        log.error("migrate data: insert datas failed --{}", se);
                        throw se;
                    }
                }
            }
        } catch(Exception e) {
            // Catches any failure in the run, including status writes and source reads;
            // sourceCount is still 0 if the count itself failed, so the record then shows 0 rows.
            log.error("migrate data fail --{}", e);
            errorMsg = e.getMessage();
            long endTime = System.currentTimeMillis();
            //迁移时间
            long duration = (endTime-startTime)/1000;
            // 更新迁移状态数据
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration,  errorMsg, tableName, sourceCount, 100 * migrationCount);
            return false;
        }
        // Reached only after every page: the migrated total is set to sourceCount, replacing the
        // rounded-up page figure.
        long endTime = System.currentTimeMillis();
        //迁移时间
        long duration = (endTime-startTime)/1000;
        // 更新迁移状态数据
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration,  errorMsg, tableName, sourceCount, sourceCount);
        log.info("end migrate stack info --{},耗时 {} 秒", new Date(), duration);
        return true;
    }

    /**
     * Same status protocol as the rack migration, but each group is inserted on its own with a
     * progress write before it, and an outer handler records Failure if the inner handler itself
     * throws.
     */
    @Override
    public boolean migrateRackGroup(MongoURIParamsV2 input){
        String tableName = "Pnl_Canvas";
        try {
            log.debug("start migrate rack group--{}", new Date());
            // 迁移表格记录数
            long migrationCount = 0;
            // 迁移表格总数
            long sourceCount = 0;
            String errorMsg = "";
            List<Document> rackGroupList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // 查询机架组的数量
                long count = dv7DataMovePersistence.count(input, tableName);
                // 统计表格开始迁移
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    // 统计表格迁移成功
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                } else {
                    sourceCount = count;
                    int j = 1;
                    for (long i = count; i > 0; i = i - 100) {
                        // 中断迁移,终止方法
                        tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                        // Checked between pages only, so a stop set mid-page takes effect after
                        // all of that page's groups are added.
                        if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                            //更新迁移状态数据
                            migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, 100 * migrationCount);
                            return true;
                        }
                        rackGroupList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
                        j = j + 1;
                        migrationCount = migrationCount + 1;
                        for (Document bsonObject : rackGroupList) {
                            RackGroup rackGroup = new RackGroup();
                            // Unlike the rack path, the id is read with getString, which casts; a
                            // non-string _id throws ClassCastException and ends the table as
                            // Failure.
                            String id = bsonObject.getString("_id");
                            rackGroup.setId(StringUtils.resetId(id));
                            String name = bsonObject.getString("Name");
                            if (!Utils.isEmpty(name)) {
                                rackGroup.setName(name);
                            }
                            String description = bsonObject.getString("Description");
                            if (!Utils.isEmpty(description)) {
                                rackGroup.setDescription(description);
                            }
                            // Keeps the source CreateDate as both times; without one, both are set
                            // to the current time.
                            Date createDate = bsonObject.getDate("CreateDate");
                            if(createDate != null){
                                rackGroup.setCreateTime(createDate);
                                rackGroup.setUpdateTime(createDate);
                            }else{
                                rackGroup.setCreateTime(new Date());
                                rackGroup.setUpdateTime(new Date());
                            }
                            try {
                                // Written once per group with the same value, 100 times the pages
                                // started, so it changes only when a new page begins.
                                long endTime = System.currentTimeMillis();
                                //迁移时间
                                long duration = (endTime - startTime) / 1000;
                                // 更新迁移状态数据
                                migrationStatisticsService.modifyMigrationSum(null, null, tableName, 100 * migrationCount, null, duration);
                                // Groups before a failing add have already been added, and the run
                                // then ends as Failure.
                                rackGroupDBService.add(rackGroup);
                            } catch (ServiceException se) {
                                log.error("migrate data: insert datas failed --{}", se);
                                throw se;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                //迁移时间
                long duration = (endTime - startTime) / 1000;
                // 更新迁移状态数据
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, 100 * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            //迁移时间
            long duration = (endTime - startTime) / 1000;
            // 更新迁移状态数据
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate stack info --{},耗时 {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Catches what escapes the inner handler, such as a failing statistics write there,
            // and records Failure with the exception message through modifyMigrationSum, passing
            // null for the count and duration arguments.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }
}
