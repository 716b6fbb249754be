/*
 * Copies three source tables into the new stores: syslog entries become SysLog records, trap
 * entries become TrapLog records, and the trap OID map becomes TrapOID records. Progress for each
 * table is kept in the migration statistics service. Each migrate method follows the same steps.
 * It skips a table already marked success or failure, counts the source, and marks the table
 * running. It then reads the source page by page, converts each Document, writes the running total
 * and elapsed seconds, and inserts the converted batch. The status is read again before each page,
 * so another caller can end the loop. A caught exception marks the table failed and makes the
 * method return false, and the private helpers turn raw codes and binding-variable shapes into
 * strings and TrapBindingVariable lists.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.MonitorLogMigrateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title> 故障相关日志表迁移(Trap、Syslog、Trap OID表) </p>
 */
@Service
public class MonitorLogMigrateServiceImpl implements MonitorLogMigrateService {
    private static final Logger log = LoggerFactory.getLogger(MonitorLogMigrateServiceImpl.class);

    /**
     * Source side: gives the row count and the numbered pages of Documents for a table name.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private SysLogDBService sysLogDBService;
    /**
     * Used in two ways in the trap OID migration: to look up an OID before converting it, and to
     * insert each page of new entries.
     */
    @Autowired
    private TrapOIDDBService trapOIDDBService;
    @Autowired
    private TrapLogDBService trapLogDBService;
    /**
     * Keeps one status record per table name. Every migrate method reads it before starting and
     * before each page, and writes RUN, SUCCESS or Failure to it along with counts and elapsed
     * seconds.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    /**
     * Queried only for a device's ipAddr, when a log entry's device id is not yet in the per-call
     * IP cache.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Maps the SNMPv1 generic-trap code to its name: 0 gives ColdStart and 5 gives
     * EGPNeighborLoss. Null and every other value, such as 6 or -1, keep the EnterpriseSpecific
     * default.
     */
    public static String getGenericType(Integer type) {
        String genericType = "EnterpriseSpecific";
        if (type == null) return genericType;
        int typeInt = type.intValue();
        if (typeInt == 0) {
            genericType = "ColdStart";
        } else if (typeInt == 1) {
            genericType = "WarmStart";
        } else if (typeInt == 2) {
            genericType = "LinkDown";
        } else if (typeInt == 3) {
            genericType = "LinkUp";
        } else if (typeInt == 4) {
            genericType = "AuthenticationFailure";
        } else if (typeInt == 5) {
            genericType = "EGPNeighborLoss";
        }
        return genericType;
    }

    /**
     * Returns true when the table was already finished, is empty, was stopped by a status change
     * between pages, or was fully copied. Returns false only after an exception is caught.
     */
    @Override
    public boolean migrateSysLog(MongoURIParamsV2 input) {
        String tableName = "Snr_SysLog";
        try {
            log.debug("start migrate syslog --{}", new Date());
            // Counts pages fetched, not records; every progress figure written below is this count
            // times the page size.
            long migrationCount = 0L;
            long sourceCount = 0L;
            String errorMsg = "";
            List<Document> syslogList = Lists.newArrayList();
            // Caches device IP by reset device id for this call only, so each found device is
            // queried once. An id with no device, or with an empty IP, is not served from the
            // cache and is queried again for each entry.
            Map<String,String> devId2IPAddr = new HashMap<>();
            // All durations below are whole seconds since this point, so 2,500 ms elapsed is
            // recorded as 2.
            long startTime = System.currentTimeMillis();
            try {

                // 查询数据库有数据，且表迁移状态为【完成】或【失败】，则不再迁移
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A table already marked success or failure is left alone and true is returned, so
                // a table that failed earlier is not retried here. Any other status, including a
                // RUN left by an interrupted call, starts the copy again from page 1.
                if ((tableStatus != null) && ((tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()) || (tableStatus
                        .getStatus() == MigrationStatusEnum.Failure.getValue()))) {
                    return true;
                }
                // RUN is written with this count and zero progress before the empty check, so even
                // an empty table passes through RUN before SUCCESS.
                final long count = dv7DataMovePersistence.count(input, tableName);

                // 表初始化
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count,
                                migrationCount);

                // 表无数据
                if (count <= 0L) {
                    migrationStatisticsService
                            .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName,
                                    count, migrationCount);
                    return true;
                }
                // sourceCount stays 0 until here, so a failure raised by the count or the first
                // status write records a source count of 0.
                sourceCount = count;
                // 迁移
                int j = 1;

                // Holds the _id of the Document being converted. Its starting value is never used
                // as an id, because each record reads its own _id first.
                String pageLastOneId = "1";
                // One pass per page: i starts at the count and drops by the batch size, and is
                // used only for the stop test. With 250 rows and a batch of 100, i is 250, 150 and
                // 50, so pages 1 to 3 are fetched through j.
                for (long i = count; i > 0L; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {

                    // 操作间隙再次校验表状态
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // Rechecked before every page, so a table marked done or failed elsewhere
                    // stops here. The status found is then kept, with whole-batch progress.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus
                            .getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        // With pages of 100, stopping before the third page writes progress 200,
                        // which are the two pages already inserted.
                        migrationStatisticsService
                                .upsertMgrationStatistics(tableStatus.getStatus(), 0L, null,
                                        tableName, count,
                                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    // The number of fetches is fixed by the count taken above; each fetch asks for
                    // page j at the batch size.
                    syslogList = dv7DataMovePersistence
                            .selectByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount());

                    // 页码+1
                    j++;
                    // 已完成迁移的批次数
                    migrationCount++;
                    // Collects one SysLog per Document on this page for a single insert.
                    List<SysLog> sysLogs = Lists.newArrayList();
                    for (Document bsonObject : syslogList) {
                        SysLog sysLog = new SysLog();
                        pageLastOneId = bsonObject.get("_id").toString();
                        String deviceId = bsonObject.getString("DevId");
                        if(!Utils.isEmpty(deviceId)){
                            // The reset id is used for the record, as the cache key and for the
                            // device lookup.
                            sysLog.setDeviceId(StringUtils.resetId(deviceId));
                            String devIPAddr = devId2IPAddr.get(sysLog.getDeviceId());
                            if(Utils.isEmpty(devIPAddr)){
                                Device device = deviceDBService.queryBy(sysLog.getDeviceId(), new String[]{"ipAddr"});
                                if(device != null) {
                                    devIPAddr = device.getIpAddr();
                                    devId2IPAddr.put(sysLog.getDeviceId(), devIPAddr);
                                }
                            }
                            sysLog.setDeviceIp(devIPAddr);
                        }
                        sysLog.setId(StringUtils.resetId(pageLastOneId));
                        // Both times default to the migration time and are replaced together by
                        // ExecTime when the source has one.
                        sysLog.setCreateTime(new Date());
                        sysLog.setUpdateTime(new Date());
                        Date execTime = bsonObject.getDate("ExecTime");
                        if(execTime != null){
                            sysLog.setUpdateTime(execTime);
                            sysLog.setCreateTime(execTime);
                        }
                        // generateSeverity calls intValue, so it needs a non-null code; an absent
                        // severity leaves the field unset rather than Debug.
                        Integer syslogSeverity = bsonObject.getInteger("SyslogSeverity");
                        if(syslogSeverity != null){
                            String severity = generateSeverity(syslogSeverity);
                            sysLog.setSeverity(severity);
                        }
                        // This local String named log hides the logger field only inside this loop
                        // body; the catch below uses the field again.
                        String log = bsonObject.getString("Log");
                        if(!Utils.isEmpty(log)){
                            sysLog.setMessage(log);
                        }
                        sysLogs.add(sysLog);
                    }
                    // 累计执行耗费时间计算
                    try {
                        long endTime = System.currentTimeMillis();
                        // Cumulative seconds since start, not the time for this page.
                        long duration = (endTime - startTime) / 1000;
                        // The running total is written before the insert, so a page counts in
                        // progress even if addSysLogs then fails. For example, the third page of
                        // 100 writes 300, even when the source has 250 rows.
                        migrationStatisticsService
                                .modifyMigrationSum(null, null, tableName,
                                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null,
                                        duration);
                        // A ServiceException here, like any other exception, reaches the outer
                        // catch.
                        sysLogDBService.addSysLogs(sysLogs);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // Catches everything from the status checks, counting, paging, conversion and
                // inserts, and records Failure with elapsed time and page-based progress. A
                // failure while converting or inserting page 2 of 100 records 200, since
                // migrationCount was raised right after the fetch. A failure in the fetch of page
                // 2 records 100.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName,
                                sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // On a full copy the migrated figure is set to sourceCount itself, replacing the
            // page-based total, so 250 rows end as 250 of 250.
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName,
                            sourceCount, sourceCount);
            log.debug("end migrate syslog --{},耗时 {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Reached only by exceptions outside the inner try, such as one from the statistics
            // write inside the inner catch or from the final success write. It records Failure and
            // the message through modifyMigrationSum, with the other figures passed as null.
            log.error("migrate data fail --{}", e);

            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null,
                            null, null);
            return false;
        }
    }

    /**
     * Same steps as migrateSysLog for the trap table. Each Document becomes a TrapLog with a
     * generic type name, an SNMP version string, the trap OID, binding variables, and a device id
     * and IP.
     */
    @Override
    public boolean migrateTrapLog(MongoURIParamsV2 input) {
        String tableName = "Snr_Trap";
        try {
            log.debug("start migrate traplog --{}", new Date());
            long migrationCount = 0L;
            long sourceCount = 0L;
            String errorMsg = "";
            List<Document> trapLogList = Lists.newArrayList();
            // A separate IP cache from the syslog method's, since both are locals of their own
            // call.
            Map<String,String> devId2IPAddr = new HashMap<>();
            long startTime = System.currentTimeMillis();
            try {

                // 查询数据库有数据，且表迁移状态为【完成】或【失败】，则不再迁移
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A finished or failed table returns true at once, as in the syslog method.
                if ((tableStatus != null) && ((tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()) || (tableStatus
                        .getStatus() == MigrationStatusEnum.Failure.getValue()))) {
                    return true;
                }
                final long count = dv7DataMovePersistence.count(input, tableName);

                // 表初始化
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count,
                                migrationCount);

                // 表无数据
                if (count <= 0L) {
                    migrationStatisticsService
                            .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName,
                                    count, migrationCount);
                    return true;
                }
                // Left at 0 until the count succeeds, so an early failure records zero source
                // rows.
                sourceCount = count;
                // 迁移
                int j = 1;

                String pageLastOneId = "1";
                // The same page loop as syslog: page count and progress both use
                // getBatchMigrationCount.
                for (long i = count; i > 0L; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {

                    // 操作间隙再次校验表状态
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // When another caller marks the table done or failed, the pages already
                    // inserted stay and this call returns true without reading the rest.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus
                            .getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService
                                .upsertMgrationStatistics(tableStatus.getStatus(), 0L, null,
                                        tableName, count,
                                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    trapLogList = dv7DataMovePersistence
                            .selectByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount());

                    // 页码+1
                    j++;
                    // 已完成迁移的批次数
                    migrationCount++;
                    List<TrapLog> trapLogs = Lists.newArrayList();
                    for (Document bsonObject : trapLogList) {
                        TrapLog trapLog = new TrapLog();
                        pageLastOneId = bsonObject.get("_id").toString();
                        // Both codes may be missing. The helpers turn null into EnterpriseSpecific
                        // and snmpv2c/v3 rather than leaving the fields empty.
                        Integer genericType = bsonObject.getInteger("GenericType");
                        Integer version = bsonObject.getInteger("Version");
                        String genericTypeStr = getGenericType(genericType);
                        trapLog.setGenericType(genericTypeStr);
                        String versionStr = getSnmpVersion(version);
                        trapLog.setVersion(versionStr);
                        trapLog.setId(StringUtils.resetId(pageLastOneId));
                        Date execTime = bsonObject.getDate("ExecTime");
                        // Unlike the syslog method, create time is always the migration time and
                        // only update time comes from ExecTime; without ExecTime, update time
                        // stays unset.
                        if (execTime != null) trapLog.setUpdateTime(execTime);
                        trapLog.setCreateTime(new Date());
                        String trapOid = bsonObject.getString("TrapOID");
                        if (!Utils.isEmpty(trapOid)) trapLog.setTrapOid(trapOid);
                        // BindingVariable may hold a list of [oid, value] pairs or an OID-keyed
                        // map. The list reader is tried first and the map reader only if the list
                        // reader yields nothing. Content is then set to an empty list when both
                        // come back empty, so it is never left unset.
                        Object bindingVariables = bsonObject.get("BindingVariable");
                        List<TrapBindingVariable> trapBindingVariables1 = generateBindings(bindingVariables);
                        if (!Utils.isEmpty(trapBindingVariables1)) trapLog.setContent(trapBindingVariables1);
                        if(Utils.isEmpty(trapBindingVariables1)){
                            List<TrapBindingVariable> trapBindingVariables2 = generateBindings2(bindingVariables);
                            if (!Utils.isEmpty(trapBindingVariables2)) trapLog.setContent(trapBindingVariables2);
                        }
                        if(Utils.isEmpty(trapLog.getContent())){
                            trapLog.setContent(new ArrayList<TrapBindingVariable>());
                        }
                        // Device id and IP are filled as in the syslog method, through the same
                        // kind of per-call cache.
                        String devID = bsonObject.getString("DevId");
                        if(!Utils.isEmpty(devID)){
                            trapLog.setDeviceId(StringUtils.resetId(devID));
                            String devIPAddr = devId2IPAddr.get(trapLog.getDeviceId());
                            if(Utils.isEmpty(devIPAddr)){
                                Device device = deviceDBService.queryBy(trapLog.getDeviceId(), new String[]{"ipAddr"});
                                if(device != null) {
                                    devIPAddr = device.getIpAddr();
                                    devId2IPAddr.put(trapLog.getDeviceId(), devIPAddr);
                                }
                            }
                            trapLog.setDeviceIp(devIPAddr);
                        }
                        trapLogs.add(trapLog);
                    }
                    // 累计执行耗费时间计算
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        migrationStatisticsService
                                .modifyMigrationSum(null, null, tableName,
                                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null,
                                        duration);
                        // As with syslog, progress for this page is written before the insert
                        // runs.
                        trapLogDBService.addTrapLogs(trapLogs);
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
                // Records Failure with the same page-based progress rule as the syslog method.
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName,
                                sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            log.debug("end migrate traplog --{},耗时 {} 秒", new Date(), duration);
            // Success is written after the end log here, the reverse of the syslog order; the
            // figures written are the same.
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName,
                            sourceCount, sourceCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);

            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null,
                            null, null);
            return false;
        }
    }

    /**
     * Reads the map form, where each key is an OID and its entry is the description. The key is
     * copied into id, oid, oidDescription and also value, and only the entry goes to
     * valueDescription. Input that does not convert to a JSON object yields an empty list.
     */
    private List<TrapBindingVariable> generateBindings2(Object bindingVariables) {
        List<TrapBindingVariable> trapBindingVariables = Lists.newArrayList();
        if (bindingVariables != null) {
            // JSONObject.toJSON turns a Map, which a Document is, into a JSONObject; a list
            // becomes a JSONArray and is rejected just below.
            Object json = JSONObject.toJSON(bindingVariables);
            if (!(json instanceof JSONObject)) {
                return trapBindingVariables;
            }
            JSONObject jsonObject = (JSONObject) json;
            Set<String> keys = jsonObject.keySet();
            // Each key gives one binding variable, in the JSONObject's own key order.
            for (String key : keys) {
                String value = jsonObject.getString(key);
                TrapBindingVariable trapBindingVariable = new TrapBindingVariable();
                trapBindingVariable.setId(key);
                trapBindingVariable.setOid(key);
                trapBindingVariable.setOidDescription(key);
                trapBindingVariable.setValue(key);
                trapBindingVariable.setValueDescription(value);
                trapBindingVariables.add(trapBindingVariable);
            }
        }
        return trapBindingVariables;
    }

    /**
     * Reads the list form, in which each element is a list holding the OID first and the value
     * second. The OID fills id, oid and oidDescription, and the value fills value and
     * valueDescription. A null input, or one for which Utils.castList returns null, yields an
     * empty list.
     */
    private List<TrapBindingVariable> generateBindings(Object bindingVariables) {
        List<TrapBindingVariable> trapBindingVariables = Lists.newArrayList();
        if (bindingVariables != null) {
            List<Object> listTemp = Utils.castList(bindingVariables, Object.class);
            if(listTemp == null){
                return trapBindingVariables;
            }
            for (int k = 0; k < listTemp.size(); k++) {
                Object object = listTemp.get(k);
                List<String> stringList = Utils.castList(object, String.class);
                // Each element needs at least two items. A shorter one makes get throw, and the
                // calling migrate method's catch then records the table as failed.
                String oid = stringList.get(0);
                String des = stringList.get(1);
                TrapBindingVariable trapBindingVariable = new TrapBindingVariable();
                trapBindingVariable.setId(oid);
                trapBindingVariable.setOid(oid);
                trapBindingVariable.setOidDescription(oid);
                trapBindingVariable.setValue(des);
                trapBindingVariable.setValueDescription(des);
                trapBindingVariables.add(trapBindingVariable);
            }
        }
        return trapBindingVariables;
    }

    /**
     * Copies the trap OID map in fixed pages of 100 rather than the shared batch size. It skips
     * any source entry whose OID already exists in the target store, and converts the type code,
     * description and binding-variable dictionary.
     */
    @Override
    public boolean migrateTrapOID(MongoURIParamsV2 input) {
        String tableName = "Trap_Map";
        try {
            log.debug("start migrate trapoid --{}", new Date());
            long migrationCount = 0L;
            long sourceCount = 0L;
            String errorMsg = "";
            List<Document> trapOIDList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {

                // 查询数据库有数据，且表迁移状态为【完成】或【失败】，则不再迁移
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if ((tableStatus != null) && ((tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()) || (tableStatus
                        .getStatus() == MigrationStatusEnum.Failure.getValue()))) {
                    return true;
                }
                final long count = dv7DataMovePersistence.count(input, tableName);

                // 表初始化
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count,
                                migrationCount);

                // 表无数据
                if (count <= 0L) {
                    migrationStatisticsService
                            .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName,
                                    count, migrationCount);
                    return true;
                }
                sourceCount = count;
                // 迁移
                int j = 1;

                // The page size is a fixed 100, so 250 rows give pages 1 to 3, with progress
                // written as 100, 200 and 300.
                for (long i = count; i > 0L; i -= 100L) {

                    // 操作间隙再次校验表状态
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus
                            .getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService
                                .upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName,
                                        count, 100L * migrationCount);
                        return true;
                    }
                    // This page size must match the loop step and the progress multiplier of 100,
                    // or pages and progress drift apart.
                    trapOIDList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);

                    // 页码+1
                    j++;
                    // 已完成迁移的批次数
                    migrationCount++;
                    List<TrapOID> trapOIDS = Lists.newArrayList();
                    for (Document bsonObject : trapOIDList) {
                        TrapOID trapOID = new TrapOID();
                        // Only codes 0 and 1 map to a label; any other code, or a missing one,
                        // leaves type unset.
                        Integer type = bsonObject.getInteger("TrapOIDType");
                        if(type != null) {
                            if (type == 0) {
                                trapOID.setType("Trap OID");
                            }
                            if (type == 1) {
                                trapOID.setType("Binding Variable OID");
                            }
                        }
                        String trapOid = bsonObject.getString("TrapOID");
                        if(!Utils.isEmpty(trapOid)) trapOID.setOid(trapOid);
                        // The check only sees records already stored, and the page is inserted
                        // after this loop. Two source entries with the same OID on one page
                        // therefore both pass and are both added. Skipped entries still count in
                        // the page-based progress.
                        List<TrapOID> trapOids = trapOIDDBService.queryByOid(trapOid);
                        if(!Utils.isEmpty(trapOids)){
                            continue;
                        }
                        // Document.getString casts, so this needs _id stored as a string; the two
                        // log methods accept any _id type through toString.
                        trapOID.setId(StringUtils.resetId(bsonObject.getString("_id")));
                        Date execTime = bsonObject.getDate("ExecTime");
                        if(execTime != null) trapOID.setUpdateTime(execTime);
                        trapOID.setCreateTime(new Date());
                        String trapOIDDesc = bsonObject.getString("TrapOIDDesc");
                        if(!Utils.isEmpty(trapOIDDesc)) trapOID.setDescription(trapOIDDesc);
                        // The list form is tried first and the map form second, as for trap logs.
                        // Here no empty-list default follows, so bindingVariables stays unset when
                        // both readers yield nothing.
                        Object bingingVariableValueDic = bsonObject.get("BindingVariableValueDic");
                        List<TrapBindingVariable> trapBindingVariables1 = generateBindings(bingingVariableValueDic);
                        if (!Utils.isEmpty(trapBindingVariables1)) trapOID.setBindingVariables(trapBindingVariables1);
                        if(Utils.isEmpty(trapBindingVariables1)){
                            List<TrapBindingVariable> trapBindingVariables2 = generateBindings2(bingingVariableValueDic);
                            if (!Utils.isEmpty(trapBindingVariables2)) trapOID.setBindingVariables(trapBindingVariables2);
                        }
                        trapOIDS.add(trapOID);
                    }
                    // 累计执行耗费时间计算
                    try {
                        long endTime = System.currentTimeMillis();
                        // Seconds since this call began, written with the page-based total before
                        // the batch insert.
                        long duration = (endTime - startTime) / 1000;
                        migrationStatisticsService
                                .modifyMigrationSum(null, null, tableName, 100L * migrationCount, null, duration);
                        trapOIDDBService.createBatchTrapOID(trapOIDS);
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
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName,
                                sourceCount, 100L * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            log.debug("end migrate trapoid --{},耗时 {} 秒", new Date(), duration);
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName,
                            sourceCount, sourceCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);

            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null,
                            null, null);
            return false;
        }
    }

    /**
     * Only code 0 gives snmpv1; null and every other value, such as 1 or 3, give snmpv2c/v3.
     */
    private String getSnmpVersion(Integer version) {
        String snmpVersion = "snmpv2c/v3";
        if(version == null) return snmpVersion;
        int versionInt = version.intValue();
        if (versionInt == 0) {
            snmpVersion = "snmpv1";
        } else {
            snmpVersion = "snmpv2c/v3";
        }
        return snmpVersion;
    }

    /**
     * Maps syslog severity codes 0 to 7 onto names, from 0 Emergency to 7 Debug; any code outside
     * that range, such as 8 or -1, falls back to Debug. The caller must pass a non-null value,
     * because intValue is called on it.
     */
    private String generateSeverity(Integer syslogSeverity) {
        String severity = "Debug";
        int severityInt = syslogSeverity.intValue();
        if(severityInt == 7){
            severity = "Debug";
        }else if(severityInt == 6){
            severity = "Informational";
        }else if(severityInt == 5){
            severity = "Notice";
        }else if(severityInt == 4){
            severity = "Warning";
        }else if(severityInt == 3){
            severity = "Error";
        }else if(severityInt == 2){
            severity = "Critical";
        }else if(severityInt == 1){
            severity = "Alert";
        }else if(severityInt == 0){
            severity = "Emergency";
        }
        return severity;
    }

}
