/*
 * Moves rows of the source table "Log_SystemLog" into two targets: user operation logs and server
 * online/offline system logs. migrateLog uses the same status-guarded paging as the other
 * migrations, with a batch size from MigrationDataServiceImpl.getBatchMigrationCount() and
 * pageLastOneId, the last _id read, passed on to each page query. Each row is routed by its Source
 * code: 4 and 6 become SystemLog records, and the rest take the user-log path, where device edits,
 * logins, logouts and every source-10 row are dropped. User names are resolved through a map built
 * once before paging, and setOperObjectTypeMethod turns source codes into object types. A failure
 * records Failure with pages × batch size as progress.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.repository.user.UserInfoPersistence;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.webapi.service.migration.LogMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LogMigrateServiceImpl implements LogMigrateService {
    private final static Logger log = LoggerFactory.getLogger(LogMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private UserLogPersistence  userLogPersistence;
    @Autowired
    private SystemLogDBService systemLogDBService;
    /**
     * Despite its name this is the user persistence, used once to build the name-to-id map and
     * again for each source-9 row.
     */
    @Autowired
    private UserInfoPersistence userInfoDBService;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Default server IP for migrated system logs, taken from the sysInfo.ip property.
     */
    @Value("${sysInfo.ip}")
    private String serverIp;

    /**
     * 迁移日志(用户操作日志和系统日志)
     */
    @Override
    public boolean migrateLog(MongoURIParamsV2 input) {
        // Serves both as the source table read and as the key of this table's statistics row.
        String TABLE_NAME = "Log_SystemLog";
        try {
            log.debug("start migrate logs --{}",new Date());
            long migrationCount =0L;
            long sourceCount = 0L;
            String errorMsg = "";
            List<Document> logInfoList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            // These holders are reassigned on every page or row and exist only to be reused inside
            // the loop.
            List<UserLog> userLogs = null;
            UserLog userLog = null;
            SystemLog systemLog = null;
            List<SystemLog> systemLogs = null;
            try {

                //获取当前表爬前一次迁移的状态是否已结束
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(TABLE_NAME);
                // A table already at SUCCESS or Failure is skipped and reported as true.
                if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true;
                }

                long count = dv7DataMovePersistence.count(input, TABLE_NAME);
                //记录当前表状态-运行中
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,errorMsg,TABLE_NAME,count,migrationCount);
                //如果表没有数据则直接返回成功，无需迁移当前表：用户操作日志
                if(count<=0){
                    //记录当前表状态为成功
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,errorMsg,TABLE_NAME,count,migrationCount);
                    return true;
                }
                sourceCount = count;
                //有数据时 开始迁移
                int j = 1;
                // Reads every user once, with only userName and userId requested, so rows can be
                // given user ids without a query each.
                List<User> users = userInfoDBService.selectAll(new String[]{"userName","userId"});
                Map<String,String> userName2UserId = new HashMap<>();
                if(!Utils.isEmpty(users)){
                    for(User user : users){
                        String userName = user.getUserName();
                        if("admin".equalsIgnoreCase(userName)){
                        }
                        // Every user is mapped, admin included; if two users share a name, the one
                        // read last wins.
                        userName2UserId.put(userName,user.getUserId());
                    }
                }
                // Starts at "1" and is replaced with the last _id of each page; it goes to
                // selectFastByPage along with the page number j.
                String pageLastOneId = "1";
                // Runs once per batch, rounding up: batch 1000 and count 2500 gives i = 2500,
                // 1500, 500, so three pages.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {

                    //查询当前表的迁移状态，若为成功或失败，则不再迁移
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(TABLE_NAME);
                    // The status is re-read before every page. A SUCCESS or Failure written
                    // elsewhere ends the loop, and the status found is kept (a stop sets Failure).
                    if(tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(),0L,null,TABLE_NAME,count,MigrationDataServiceImpl.getBatchMigrationCount()*migrationCount);
                        return true;
                    }

                    logInfoList = dv7DataMovePersistence.selectFastByPage(input, TABLE_NAME, j, MigrationDataServiceImpl.getBatchMigrationCount(),pageLastOneId);

                    j++;
                    // The page is counted before its rows are mapped or written, so the progress
                    // recorded at 310 already includes it.
                    migrationCount +=1;

                    //更新迁移耗时
                    long endTime = System.currentTimeMillis();
                    long duration = (endTime-startTime)/1000;
                    migrationStatisticsService.modifyMigrationSum(null,null,TABLE_NAME,MigrationDataServiceImpl.getBatchMigrationCount()*migrationCount,null,duration);


                    userLogs = Lists.newArrayList();
                    systemLogs = Lists.newArrayList();
                    for (Document bsonObject : logInfoList) {
                        //设置_id
                        String id =  bsonObject.get("_id").toString();
                        // Updated for every row, skipped ones included, so the last row of the
                        // page always becomes the next cursor.
                        pageLastOneId = id;
                        //source 日志来源
                        Integer source = bsonObject.getInteger("Source");
                        Date createTime = bsonObject.getDate("CreateTime");
                        String action = bsonObject.getString("Action");
                        Object otherParam = bsonObject.get("OtherParam");
                        String subject = bsonObject.getString("Subject");
                        String object =bsonObject.getString("Object");
                        String deviceIp="";


                        // Source 4 (probe) and 6 (core server) rows become system logs; every
                        // other code takes the user-log path.
                        if(source != 4 && source != 6){
                            userLog = new UserLog();
                            userLog.setId(StringUtils.resetId(id));
                            //source 日志来源
                            if(source == 1) {
                                //设备的编辑日志不迁移
                                if("Edit".equalsIgnoreCase(action))
                                    continue;
                                else{
                                    // Source 1 is device activity: edits are dropped, and other
                                    // actions keep DEVICE because setOperObjectTypeMethod has no
                                    // case for 1.
                                    userLog.setOperObjectType(OperObjectTypeEnum.DEVICE);
                                }
                            }

                            // A source-10 row builds a UserLog that is never added, so such rows
                            // produce no record.
                            if(source != 10){

                                // Login and logout rows from user sources are dropped.
                                if("Login".equalsIgnoreCase(action) || "Logout".equalsIgnoreCase(action)){
                                    continue;
                                }
                                if(createTime != null){
                                    userLog.setOperTime(createTime);
                                }else{
                                    userLog.setOperTime(new Date());
                                }

                                final int sourceValue = source;
                                // Sets the object type for the known source codes; later label and
                                // action branches can still override it.
                                this.setOperObjectTypeMethod(userLog, sourceValue);

                                // With no action text none of the branches below run, and the type
                                // falls to the MODIFY default at 464.
                                if(!Utils.isEmpty(action)) {
                                    Map<String, String> mapParam = Maps.newHashMap();

                                    // Label assignment and removal become DEVICE_GROUP actions
                                    // named after the first OtherParam element; "Assign to Label"
                                    // ends up MODIFY because of 407, while "Remove from Label"
                                    // stays DELETE.
                                    if ("Remove from Label".equalsIgnoreCase(action)
                                            || "Assign to Label".equalsIgnoreCase(action)) {
                                        if ("Remove from Label".equalsIgnoreCase(action)) {
                                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                                        }
                                        if ("Assign to Label".equalsIgnoreCase(action)) {
                                            userLog.setOperActionType(OperActionTypeEnum.CREATE);
                                        }
                                        userLog.setOperObjectType(OperObjectTypeEnum.DEVICE_GROUP);
                                        // The map is attached before it is filled; because it is
                                        // the same object, later puts still appear in the log's
                                        // params.
                                        userLog.setParams(mapParam);

                                        if(otherParam != null){
                                            List<String> otherParams = Utils.castList(otherParam,String.class);
                                            mapParam.put("Name",otherParams.get(0));
                                        }
                                    }
                                    // These checks are independent, but the action strings differ,
                                    // so at most one matches; the blocks at 407 and 419 can still
                                    // replace the result.
                                    if ("Edit".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.MODIFY);
                                    }
                                    if ("Create".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.CREATE);
                                    }

                                    if ("Start".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.ONLINE);
                                    }
                                    if ("Delete".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.DELETE);
                                    }
                                    if ("DeActivate".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.DISABLE);
                                    }
                                    if ("Pause".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.PAUSE);
                                    }
                                    if ("Activate".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.ACTIVE);
                                    }
                                    if ("Active".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.START);
                                    }
                                    if ("Disable".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.DISABLE);
                                    }

                                    // Source 9 keeps its object id empty for the user lookup at
                                    // 451; other sources get a random UUID, which 416 or 435 may
                                    // replace.
                                    if (source != 9) {
                                        userLog.setOperObjectId(Utils.getUUID());
                                    }
                                    if ("Assign to Workspace".equalsIgnoreCase(action) ||
                                            "Assign to Label".equalsIgnoreCase(action)) {
                                        userLog.setOperActionType(OperActionTypeEnum.MODIFY);
                                    }

                                    // For these source codes the row's Object text serves as both
                                    // the params Name and the object id.
                                    if(sourceValue==7 || sourceValue==8 || sourceValue==0 || sourceValue==2 || sourceValue==3 || sourceValue==5 || sourceValue==11) {
                                        userLog.setParams(mapParam);
                                        if(!Utils.isEmpty(object)){
                                            mapParam.put("Name",object);
                                            userLog.setOperObjectId(object);
                                        }
                                    }
                                    if ("Manage".equalsIgnoreCase(action)
                                            || "Unmanage".equalsIgnoreCase(action)
                                            || "Discover".equalsIgnoreCase(action)) {
                                        if ("Manage".equalsIgnoreCase(action)) {
                                            userLog.setOperActionType(OperActionTypeEnum.MANAGE);
                                        }
                                        if ("Unmanage".equalsIgnoreCase(action)) {
                                            userLog.setOperActionType(OperActionTypeEnum.UNMANAGE);
                                        }
                                        if ("Discover".equalsIgnoreCase(action)) {
                                            userLog.setOperActionType(OperActionTypeEnum.DISCOVER);
                                        }
                                        userLog.setParams(mapParam);
                                        if(!Utils.isEmpty(object)){
                                            deviceIp = object.lastIndexOf(")") > object.indexOf("(") ? object.substring(object.indexOf("(") + 1, object.lastIndexOf(")")) : object;
                                            mapParam.put("Name",deviceIp);
                                            userLog.setOperObjectId(deviceIp);
                                        }
                                    }
                                }

                                // Every migrated user log gets source type 4.
                                userLog.setSourceType(4);
                                if(!Utils.isEmpty(subject)) {
                                    userLog.setUserName(subject);

                                    // A subject missing from the map gets the placeholder id
                                    // "Unknown User"; an empty subject leaves both user name and
                                    // user id unset.
                                    if(userName2UserId != null && userName2UserId.containsKey(subject)){
                                        userLog.setUserId(userName2UserId.get(subject));
                                    }else{
                                        userLog.setUserId("Unknown User"); //给定一个默认的用户id
                                    }

                                }
                                // User-management rows resolve the target user with one query per
                                // row; if the name is missing or not found, the id becomes
                                // "Unknown User".
                                if(source == 9){
                                    String userName = bsonObject.getString("Object");
                                    if(!Utils.isEmpty(userName)){
                                        User lUsers = userInfoDBService.queryUserByUsername2(userName,new String[]{"id"});
                                        if(lUsers == null){
                                            userLog.setOperObjectId("Unknown User");
                                        }else{
                                            userLog.setOperObjectId(lUsers.getUserId());
                                        }
                                    }else{
                                        userLog.setOperObjectId("Unknown User");  //给定一个默认的用户id
                                    }
                                }
                                // Any row still without an action type is stored as MODIFY.
                                if(userLog.getOperActionType()==null) {
                                    userLog.setOperActionType(OperActionTypeEnum.MODIFY); //没有指定操作类型的设置为修改
                                }
                                userLogs.add(userLog);
                            }
                        }else{
                            // Each system log starts as an offline CoreServer with the configured
                            // server IP and a fixed network id.
                            systemLog = new SystemLog();
                            systemLog.setId(StringUtils.resetId(id));
                            systemLog.setServerIp(serverIp);
                            systemLog.setNetworkId("00000000-0000-0000-0000-000000000001");
                            String status = "offline";
                            String type = "CoreServer";
                            String logType = "Server Offline";
                            // Source 4 is a probe: its IP comes from the second OtherParam
                            // element, and only "Login" makes it online, so "Logout" and any other
                            // action stay offline.
                            if(source == 4){

                                if(otherParam != null){
                                    List<String> otherParams = Utils.castList(otherParam,String.class);
                                    systemLog.setServerIp(otherParams.get(1));
                                }
                                type = "Probe";
                                if(!Utils.isEmpty(action)){
                                    if("Logout".equalsIgnoreCase(action)){
                                    }
                                    if("Login".equalsIgnoreCase(action)){
                                        status = "online";
                                        logType = "Server Online";
                                    }
                                }
                            }
                            // Source 6 stays a CoreServer, online only for "Start" and offline for
                            // anything else.
                            if(source == 6){
                                if("Start".equalsIgnoreCase(action)) {
                                    status = "online";
                                    logType = "Server Online";
                                }
                            }
                            systemLog.setLogType(logType);
                            systemLog .setServerStatus(status);

                            systemLog.setServerType(type);
                            // Built from the final type and status, for example "The Probe is
                            // online.".
                            systemLog.setDetail("The "+ type + " is "+status+".");
                            // Without a source CreateTime all four fields use the current time,
                            // each from its own new Date() call.
                            if(createTime != null){
                                systemLog.setCreateTime(createTime);
                                systemLog.setCreateTimestamp(createTime.getTime());
                                systemLog.setUpdateTime(createTime);
                                systemLog.setUpdateTimestamp(createTime.getTime());
                            }else{
                                systemLog.setCreateTime(new Date());
                                systemLog.setCreateTimestamp((new Date()).getTime());
                                systemLog.setUpdateTime(new Date());
                                systemLog.setUpdateTimestamp((new Date()).getTime());
                            }
                            // A "localhost" server IP is replaced by the IP of the source
                            // connection taken from the input.
                            if(systemLog.getServerIp().equals("localhost")) {
                                systemLog.setServerIp(input.getIp());
                            }
                            systemLogs.add(systemLog);
                        }
                    }


                    // User logs are written before system logs. A ServiceException from the first
                    // skips the second for this page and ends the table as Failure.
                    try{
                        // Empty lists are skipped, so a page whose rows were all dropped writes
                        // nothing.
                        if (!Utils.isEmpty(userLogs)) {
                            userLogPersistence.createUserLogs(userLogs);
                        }
                        if (!Utils.isEmpty(systemLogs)) {
                            systemLogDBService.createSystemLogs(systemLogs);
                        }

                    }catch (ServiceException e){
                        log.error("migrate data: insert datas failed --{}",e);
                        throw e;
                    }
                }
            }catch (Exception e){
                log.error("migrate data fail --{}",e);
                errorMsg = e.getMessage();
                //更新结束状态为失败、更新失败日志、更新迁移耗时
                long endTime = System.currentTimeMillis();
                long duration = (endTime-startTime)/1000;
                // The failure record keeps the source total and pages × batch size as the migrated
                // count.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(),duration,errorMsg,TABLE_NAME,sourceCount,MigrationDataServiceImpl.getBatchMigrationCount()*migrationCount);
                return false;
            }

            //迁移结束 更新结束状态为成功、更新目标数据表数据总量、更新迁移耗时
            long endTime = System.currentTimeMillis();
            long duration = (endTime-startTime)/1000;
            // Success always records the full source count as migrated, even when rows were
            // skipped.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),duration,errorMsg,TABLE_NAME,sourceCount,sourceCount);
            log.debug("end migrate log --{}"+",耗时 {}"+" 秒",new Date(),duration);
        }catch (Exception e){
            log.error("migrate data fail --{}",e);
            // Reached only when recording statistics or logging fails; it marks the table Failure
            // with the exception message.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),TABLE_NAME,null,null,null);
            return false;
        }
        return true;
    }

    /**
     * Maps source codes 0, 2, 3, 5, 7, 8, 9 and 11 to object types; any other code, such as 1,
     * leaves the current type as it was.
     */
    private void setOperObjectTypeMethod(UserLog userLog, int sourceValue) {
        if(sourceValue==0 ){
            userLog.setOperObjectType(OperObjectTypeEnum.DASHBORD);
        }
        if(sourceValue==2){
            userLog.setOperObjectType(OperObjectTypeEnum.DEVICE_GROUP);
        }
        if(sourceValue==3){
            userLog.setOperObjectType(OperObjectTypeEnum.RACK);
        }
        if(sourceValue==5){
            userLog.setOperObjectType(OperObjectTypeEnum.MONITOR_TEMPLATE);
        }
        if(sourceValue==7){
            userLog.setOperObjectType(OperObjectTypeEnum.TASK);
        }
        if(sourceValue==8){
            userLog.setOperObjectType(OperObjectTypeEnum.TOPOLOGY);
        }
        if(sourceValue==9){
            userLog.setOperObjectType(OperObjectTypeEnum.USER);
        }
        if(sourceValue==11){
            userLog.setOperObjectType(OperObjectTypeEnum.NOTIFICATION);
        }
    }
}
