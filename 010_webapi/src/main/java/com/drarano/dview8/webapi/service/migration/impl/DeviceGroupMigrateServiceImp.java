/*
 * Copies device groups from the source "Dvc_DeviceGroup" collection into the device group store,
 * 100 records per page, and records progress in the migration statistics kept under that table
 * name. A run is skipped if those statistics already hold SUCCESS or Failure, and the check is
 * repeated before every page, so a status set during the run stops the loop. Group membership is
 * loaded once from "Dvc_R_Device_Group" before paging starts. Each group is stamped with the id
 * from getOrgId and with a level label taken from the caller's role level.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.webapi.service.migration.DeviceGroupMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * getOrgId, inherited from AbstractAuthorityService, supplies the level id written on every
 * migrated group.
 */
@Service
public class DeviceGroupMigrateServiceImp extends AbstractAuthorityService implements DeviceGroupMigrateService {
    private static final Logger log = LoggerFactory.getLogger(DeviceGroupMigrateServiceImp.class);


    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private DeviceGroupDBService deviceGroupDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private RoleDBService roleDBService;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;



    /**
     * Returns true when the table is finished, skipped, or stopped by a status found during the
     * run. Returns false only when an exception ends the run, after a Failure record with the
     * error message and elapsed seconds has been written.
     */
    @Override
    public boolean migrateDeviceGroup(MongoURIParamsV2 input, MigrateBaseInfo baseInfo) {
        log.debug("start migrate DeviceGroup info--{}", new Date());
        List<Document> dv7DeviceGroups = new ArrayList<>();
        // Counts pages fetched, not records, and every statistics write multiplies it by 100.
        // After three pages of a 250-record table, the migrated figure reads 300.
        long migrationCount = 0;
        long sourceCount = 0;
        String tableName = "Dvc_DeviceGroup";
        String errorMsg = "";
        long startTime=System.currentTimeMillis();
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
            // A stored SUCCESS or Failure means the table is not migrated again; only another
            // status, or no record at all, lets the migration start.
            if(null!=tableStatus&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count= dv7DataMovePersistence.count(input,tableName);
            // Marks the table RUN with the source total before any data is read, so the total is
            // visible from the start.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0,errorMsg,tableName,count,migrationCount);
            if(count<=0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0,errorMsg,tableName,count,migrationCount);
                return true;
            }
            sourceCount = count;

            // Loaded once for the whole run, this maps each group id to its device ids, so groups
            // need no separate relation query.
            Map<String,List<String>> map=getdevicByDeviceGroup(input);

            int j=1;
            String versionType = baseInfo.getVersionType();
            // Without an organization-administrator role for this version type, the table is
            // marked SUCCESS and no group is written.
            Role role = roleDBService.queryByLevel(versionType, DViewConstant.RoleLevel.OrgAdministrator);
            if (null == role) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0,errorMsg,tableName,count,migrationCount);
                return true;
            }
            String roleId = getOrgId();
            int roleLevel = baseInfo.getRoleLevel();
            String roleLevelMsg="organization";
            // Level 2 and any unlisted level fall back to organization; 3 gives site and 4 gives
            // network.
            if (roleLevel == 2) {
                roleLevelMsg = "organization";
            }else if (roleLevel == 3) {
                roleLevelMsg = "site";
            }else if (roleLevel == 4) {
                roleLevelMsg = "network";
            }

            // Steps down by 100 so the loop runs once per page: a count of 250 gives i = 250, 150,
            // 50, which is three pages.
            for (long i=count;i>0;i-=100L) {
                // Re-read on every page so that a SUCCESS or Failure status recorded meanwhile
                // ends the run. That status is written back with the page-based migrated figure,
                // and true is returned.
                tableStatus =migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if(null!=tableStatus&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()
                        ||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
                    migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(),0,null,tableName,count,migrationCount*100L);
                    return true;
                }
                // Page numbers start at 1, and the page size of 100 matches the loop step.
                dv7DeviceGroups = dv7DataMovePersistence.selectByPage(input,tableName,j, 100L);
                j++;
                migrationCount++;
                List<DeviceGroup> deviceGroups = Lists.newArrayList();
                for(Document bsonObject:dv7DeviceGroups){
                    // Records lacking an id or a name are logged and left out of the insert,
                    // though they still occupy their page.
                    if(null==bsonObject||null==bsonObject.get("_id") || null ==bsonObject.get("Name") ){
                        log.error("Object: {}, Data abnormity", bsonObject);
                        continue;
                    }
                    String id = StringUtils.resetId(bsonObject.getString("_id"));
                    DeviceGroup deviceGroup =new DeviceGroup();
                    deviceGroup.setId(id);
                    String name = bsonObject.getString("Name");
                    deviceGroup.setName(name);
                    String des = bsonObject.getString("Description");
                    deviceGroup.setDescription(des);

                    // The owning user group id is optional; when it is absent, the group gets no
                    // user id.
                    String userId = bsonObject.getString("UsrGrpId");
                    // check ID exists and reset it
                    if (!Utils.isEmpty(userId)) {
                        userId = StringUtils.resetId(userId);
                        deviceGroup.setUserId(userId);
                    }

                    deviceGroup.setLevelId(roleId);
                    deviceGroup.setLevel(roleLevelMsg);
                    // Create and update times are both the migration-time epoch milliseconds, not
                    // times taken from the source record.
                    deviceGroup.setCreateTime(new Date().getTime());
                    deviceGroup.setUpdateTime(new Date().getTime());

                    List<String> deviceIds = map.get(id);
                    // Member ids from the relation table are checked against the device store, and
                    // only the ids it returns are kept. If none of them exist, the group gets no
                    // device list at all.
                    if(!Utils.isEmpty(deviceIds)){
                        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"id"});
                        if(!Utils.isEmpty(devices)){
                            deviceIds =  devices.stream().map(e->e.getId()).collect(Collectors.toList());
                            deviceGroup.setDeviceIds(deviceIds);
                        }
                    }
                    deviceGroups.add(deviceGroup);
                }
                long endTime=System.currentTimeMillis();
                long duration = (endTime - startTime)/1000;
                // Progress is written before the insert; a page whose insert fails ends the run
                // as Failure without being counted.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),duration,errorMsg,tableName,count,migrationCount*100L);
                try {
                    deviceGroupDBService.createDeviceGroups(deviceGroups);
                } catch (ServiceException e) {
                    log.error("migrate data: insert datas failed --{}", e);
                    // The decrement leaves out the failing page, so the outer catch reports only
                    // earlier pages: a failure on page 3 records 200.
                    migrationCount--;
                    throw e;
                }
            }
        }catch (Exception e){
            log.error("migrate data fail --{}",e);
            errorMsg=e.getMessage();
            long endTime=System.currentTimeMillis();
            long duration = (endTime - startTime)/1000;
            // Uses sourceCount because count lives inside the try block. It is still 0 if the
            // failure came before the count was read.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(),duration,errorMsg,tableName,sourceCount,migrationCount*100L);
            return false;
        }
        long endTime=System.currentTimeMillis();
        long duration = (endTime - startTime)/1000;
        // SUCCESS reports the full source count as migrated, whatever records were skipped.
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),duration,errorMsg,tableName,sourceCount,sourceCount);
        log.debug("end migrate devicegroup info --{},耗时 {} 秒", new Date(), duration);
        return true;
    }

    /**
     * Reads the whole relation collection in one call and groups device ids under each reset group
     * id. Rows without GroupID or DeviceID are skipped, and duplicate pairs stay as repeated list
     * entries.
     */
    private Map<String, List<String>> getdevicByDeviceGroup(MongoURIParamsV2 input) {
        List<Document> dv7DeviceGroups = Lists.newArrayList();
        dv7DeviceGroups = dv7DataMovePersistence.selectAll(input,"Dvc_R_Device_Group");
        Map<String, List<String>> resMap = new HashMap<>();
        for (Document document : dv7DeviceGroups) {
            if(document.get("GroupID")==null || document.get("DeviceID")==null)continue;
            String groupID = StringUtils.resetId(document.getString("GroupID"));
            if(Utils.isEmpty(resMap.get(groupID))){
                List<String> deviceIds = new ArrayList<>();
                deviceIds.add(StringUtils.resetId(document.getString("DeviceID")));
                resMap.put(groupID,deviceIds);
            }else{
                resMap.get(groupID).add(StringUtils.resetId(document.getString("DeviceID")));
            }
        }
        return resMap;
    }
}
