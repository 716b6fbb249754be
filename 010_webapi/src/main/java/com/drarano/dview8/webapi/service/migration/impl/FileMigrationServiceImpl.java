/*
 * Migrates the File_Management collection from the source database described by the connection
 * parameters, and records progress in migration statistics kept under that table name. migrateFile
 * counts the source records, marks the run as started, then reads pages of 100 and gives each page
 * to a FileMigrationThread on the file-migrate pool, summing the counts the tasks return. After
 * every page has finished, it links Backup tasks to backup file names, and links current Firmware
 * Upgrade and Restore tasks to file ids and MD5 values. It then records success with the elapsed
 * seconds, while any exception records a failure with its message.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.webapi.service.migration.FileMigrationService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javax.annotation.Resource;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Holds only injected services, so each call of migrateFile keeps its counters and page state in
 * local variables.
 */
@Service
public class FileMigrationServiceImpl implements FileMigrationService {
    private static final Logger log = LoggerFactory.getLogger(FileMigrationServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private MaintenanceDBService maintenanceDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private ConfigTaskDBService configTaskDBService;

    /**
     * Runs one FileMigrationThread per page of source records; its pool settings decide how many
     * pages are written at the same time.
     */
    @Resource(name = "file-migrate-pool")
    private ThreadPoolTaskExecutor fileMigrateThPoolTaskExecutor;

    /**
     * Returns true when the migration completes, when an earlier run already finished, or when it
     * is stopped mid-run; it returns false only after an exception has been caught and the
     * statistics set to Failure.
     */
    @Override
    public boolean migrateFile(MongoURIParamsV2 input) {
        log.debug("start migrate file data --{}", new Date());
        try {
            // A finished state from an earlier run, whether success or failure, makes this call do
            // nothing, so a failed migration is not retried here.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("File_Management");
            if (migrationStatistics != null
                    && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            Long dataSourceTotal = dv7DataMovePersistence.count(input, "File_Management");
            long migrationTotal = 0l;

            Long time = 0l;
            String message = null;
            // Marks the run as started, with zero migrated records and zero seconds, before any
            // page is read, so a status query sees RUN while the pages are processed.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), time, message, "File_Management", dataSourceTotal, migrationTotal);
            //无数据可迁移
            if (dataSourceTotal <= 0l) {
                // An empty source is recorded at once as a success with both totals at zero.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), time, message, "File_Management", dataSourceTotal, migrationTotal);
                return true;
            }
            long startTime = System.currentTimeMillis();
            int pageNum = 1;
            List<Document> fileList = null;
            String errorMsg = "";
            List<FutureTask<Integer>> futureTasks = new ArrayList<>();
            Map<String, Object> queryMap = Maps.newHashMap();
            // Counts down by the page size so the loop runs once per page: for 250 records, i
            // takes 250, 150 and 50, giving three pages with pageNum 1 to 3.
            for (long i = dataSourceTotal; i > 0; i -= 100) {
                //检查迁移状态，如果已经变为成功或失败的状态，不再继续迁移
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("File_Management");
                // The status is read again before each page, so a status set elsewhere during the
                // run (a stop sets Failure) stops new pages from being queued. The pages already
                // submitted are waited for and counted, and the status found is kept.
                if (migrationStatistics != null
                        && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    //不再继续迁移
                    for (FutureTask<Integer> futureTask : futureTasks) {
                        migrationTotal += futureTask.get();
                    }
                    migrationStatisticsService.upsertMgrationStatistics(migrationStatistics.getStatus(), time, null, "File_Management", dataSourceTotal, migrationTotal);
                    return true;
                }

                fileList = dv7DataMovePersistence.selectByPage(input, "File_Management", 100, pageNum, queryMap);
                pageNum++;
                // An empty page still moves pageNum forward, so the next pass asks for the
                // following page instead of reading the same one again.
                if (Utils.isEmpty(fileList)) {
                    continue;
                }
                // Each task gets its own page list and the shared services; every task receives
                // the same startTime for the whole run.
                FileMigrationThread fileMigrationThread = new FileMigrationThread();
                fileMigrationThread.setStartTime(startTime);
                fileMigrationThread.setDeviceDBService(deviceDBService);
                fileMigrationThread.setMaintenanceDBService(maintenanceDBService);
                fileMigrationThread.setDv7DataMovePersistence(dv7DataMovePersistence);
                fileMigrationThread.setMigrationStatisticsService(migrationStatisticsService);
                fileMigrationThread.setConfigTaskDBService(configTaskDBService);
                fileMigrationThread.setFileList(fileList);
                fileMigrationThread.setInput(input);
                // Wrapping the task in a FutureTask before submitting it keeps a handle whose get
                // returns the number of records that page migrated.
                FutureTask<Integer> futureTask = new FutureTask<>(fileMigrationThread);
                futureTasks.add(futureTask);
                fileMigrateThPoolTaskExecutor.submit(futureTask);
            }
            // get blocks until each page has finished. A task that threw surfaces here as an
            // exception and sends the whole run to the Failure branch, even though other pages may
            // already have been written.
            for (FutureTask<Integer> futureTask : futureTasks) {
                migrationTotal += futureTask.get();
            }
            // Both fill steps run only after every page task has returned, and before the run is
            // marked successful.
            fillBackupFileTask();
            fillCurrentTaskFileInfo();
            long endTime = System.currentTimeMillis();
            // Elapsed time is stored in whole seconds, so a run of 1999 ms is recorded as 1.
            long timeSpent = (endTime - startTime) / 1000;
            time = timeSpent;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), time, errorMsg, "File_Management", dataSourceTotal, migrationTotal);
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // The exception message becomes the stored error text of this table's statistics
            // entry.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "File_Management", null, null, null);
            return false;
        }

        return true;
    }

    /**
     * Reads only the first device of each task and writes to it alone, so only that device
     * receives the file id and MD5. Tasks with no devices, or with no file id on the first device,
     * are left unchanged.
     */
    private void fillCurrentTaskFileInfo() {
        List<String> configTypes = Lists.newArrayList("Firmware Upgrade");
        configTypes.add("Restore");
        String[] fields = new String[]{"devices"};
        List<ConfigTask> taskList = configTaskDBService.queryCurrentTaskByConfigTypes(configTypes, fields);
        if (Utils.isEmpty(taskList)) {
            return;
        }
        // The set drops repeated ids when several tasks use the same file, so each file is asked
        // for once.
        Set<String> fileIds = Sets.newHashSet();
        for (ConfigTask task : taskList) {
            if (Utils.isEmpty(task.getDevices())) {
                continue;
            }
            String fileId = task.getDevices().get(0).getMaintenanceFileId();
            if (Utils.isEmpty(fileId)) {
                continue;
            }
            fileIds.add(fileId);
        }
        if (Utils.isEmpty(fileIds)) {
            return;
        }
        // Only fileId and md5Id are loaded, and the map is keyed by document id, which is what
        // maintenanceFileId refers to.
        List<MaintenanceFile> fileList = maintenanceDBService.queryMaintenanceFileByIds(Lists.newArrayList(fileIds), new String[]{"fileId", "md5Id"});
        Map<String, MaintenanceFile> fileMap = Maps.newHashMap();
        for (MaintenanceFile file : fileList) {
            fileMap.put(file.getId(), file);
        }
        if (Utils.isEmpty(fileMap)) {
            return;
        }
        List<ConfigTask> updateTasks = Lists.newArrayList();
        for (ConfigTask task : taskList) {
            if (Utils.isEmpty(task.getDevices())) {
                continue;
            }
            String fileId = task.getDevices().get(0).getMaintenanceFileId();
            if (Utils.isEmpty(fileId)) {
                continue;
            }
            MaintenanceFile file = fileMap.get(fileId);
            if (file == null) {
                continue;
            }
            task.getDevices().get(0).setFileId(file.getFileId());
            task.getDevices().get(0).setFileMd5(file.getMd5Id());
            updateTasks.add(task);
        }
        if (!Utils.isEmpty(updateTasks)) {
            // Only the devices field is written back, so other fields of these tasks stay as
            // stored.
            configTaskDBService.updateConfigTasks(updateTasks, new String[]{"devices"});
        }

    }

    /**
     * Passes null as the status, so Backup tasks are read without a status filter. The method maps
     * a time-and-IP key to each backup file name, then sets a file name on each device result of a
     * Done execution whose key is found.
     */
    private void fillBackupFileTask() {
        List<String> configTypes = Lists.newArrayList("Backup");
        List<ConfigTask> taskList = configTaskDBService.queryTasksByStatusAndConfigType(null, configTypes);
        if (Utils.isEmpty(taskList)) {
            return;
        }
        List<String> deviceIds = Lists.newArrayList();
        for (ConfigTask task : taskList) {
            if (Utils.isEmpty(task.getDevices())) {
                continue;
            }
            // Every device of each task contributes to the backup file query.
            for (ConfigDevice device : task.getDevices()) {
                deviceIds.add(device.getId());
            }
        }
        String[] fields = new String[]{"fileName"};
        // Device ids are gathered in a list, so a device that appears in several tasks is passed
        // more than once.
        List<MaintenanceFile> fileList = maintenanceDBService.queryBackupFileByDeviceIds(deviceIds, fields);
        Map<String, String> backupFileMap = Maps.newHashMap();
        for (MaintenanceFile file : fileList) {
            String fileName = file.getFileName();
            // A name without an underscore cannot form a key and is skipped.
            if (!fileName.contains("_")) {
                continue;
            }
            // The key keeps every segment except the sixth and the last, each followed by an
            // underscore: "a_b_c_d_e_f_g_h" gives "a_b_c_d_e_g_", with the same trailing
            // underscore as the lookup key.
            String[] temps = fileName.split("\\_");
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < temps.length - 1; i++) {
                String value = temps[i];
                //跳过第6个元素
                if (i == 5) {
                    continue;
                }
                key.append(value);
                // Only a name of exactly two segments leaves its one kept segment without an
                // underscore, so "x_y" gives "x".
                if (i == 0 && i == temps.length - 2) {
                    continue;
                }
                key.append("_");
            }
            // When two files produce the same key, the one read later overwrites the earlier
            // entry.
            backupFileMap.put(key.toString(), file.getFileName());
        }
        List<ConfigTask> updateTasks = Lists.newArrayList();
        for (ConfigTask task : taskList) {
            boolean matched = false;
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            for (SingleExecutionConfigResult configResult : allConfigResults) {
                // Results of deliveries whose status is not Done are never matched.
                if (!"Done".equals(configResult.getDeliverStatus())) {
                    continue;
                }
                List<DeviceConfigResult> configResults = configResult.getConfigResults();
                for (DeviceConfigResult deviceConfigResult : configResults) {
                    String executeTime = deviceConfigResult.getExecuteTime();
                    String deviceIp = deviceConfigResult.getDeviceIp();
                    Date date = Utils.convertString2Date(executeTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    //判断备份文件时间要在任务执行时间上加8小时
                    calendar.add(Calendar.HOUR, 8);
                    executeTime = Utils.convertDate2String(calendar.getTime());
                    executeTime = executeTime.replace("-", "_");
                    executeTime = executeTime.replace(" ", "_");
                    executeTime = executeTime.replace(":", "_");
                    // When the formatted time splits into six fields and ends in a two-character
                    // one, cutting three characters leaves five fields. With the IP added, this
                    // lines up with a file-name key whose sixth segment was skipped.
                    executeTime = executeTime.substring(0, executeTime.length() - 3);
                    String key = executeTime + "_" + deviceIp + "_";
                    String fileName = backupFileMap.get(key);
                    if (Utils.isEmpty(fileName)) {
                        // The fallback moves this calendar forward in place, which is harmless
                        // because each device result builds a new Calendar.
                        fileName = matchedSimilarTime(calendar, deviceIp, backupFileMap);
                    }
                    if (Utils.isEmpty(fileName)) {
                        continue;
                    }
                    matched = true;
                    deviceConfigResult.setFileName(fileName);
                }
            }
            // A task is saved only if at least one of its results matched, and only its
            // allConfigResults field is written.
            if (matched) {
                updateTasks.add(task);
            }
        }
        if (!Utils.isEmpty(updateTasks)) {
            configTaskDBService.updateConfigTasks(updateTasks, new String[]{"allConfigResults"});
        }

    }

    /**
     * Tries the times 1 to 10 minutes after the given calendar, one minute at a time, and returns
     * the first file found; earlier times are never tried. It advances the caller's calendar by up
     * to ten minutes. If nothing matches, it returns the result of the tenth lookup, which is null
     * when that key is absent.
     */
    private String matchedSimilarTime(Calendar calendar, String deviceIp, Map<String, String> backupFileMap) {
        String fileName = "";
        //找到时间最接近的
        for (int i = 1; i <= 10; i++) {
            calendar.add(Calendar.MINUTE, 1);
            String executeTime = Utils.convertDate2String(calendar.getTime());
            executeTime = executeTime.replace("-", "_");
            executeTime = executeTime.replace(" ", "_");
            executeTime = executeTime.replace(":", "_");
            executeTime = executeTime.substring(0, executeTime.length() - 3);
            String key = executeTime + "_" + deviceIp + "_";
            fileName = backupFileMap.get(key);
            if (!Utils.isEmpty(fileName)) {
                return fileName;
            }
        }
        return fileName;
    }

}
