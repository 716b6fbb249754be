/*
 * Drives three migrate services whose runs read and write their table's statistics row. keepRow
 * makes the mocked statistics service always return one shared MigrationStatistics object. It also
 * copies every upsert's status and counts into that object. So a migration that rereads its row
 * sees both its own earlier writes and changes the test makes mid-run. Each test builds one
 * service by hand, injects mocks by reflection and checks the final row.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Migrations that read and write their table's statistics row while they run: the row is kept here
 * in one object, as the statistics service stores it.
 */
class MigrationSharedStatusTest {

    /**
     * Never contacted: every read goes through the mocked source.
     */
    private final MongoURIParamsV2 uri = new MongoURIParamsV2("127.0.0.1", 27017, null, null, "None", null, "dview7");
    private final Dv7DataMovePersistence source = mock(Dv7DataMovePersistence.class);
    private final MigrationStatisticsService statistics = mock(MigrationStatisticsService.class);
    /**
     * JUnit makes a new test instance for each method by default, so each test starts with a fresh
     * row.
     */
    private final MigrationStatistics row = new MigrationStatistics();

    private void keepRow(String tableName) {
        // Each test starts the row at NOT_START, as a table that has not yet been migrated.
        row.setStatus(MigrationStatusEnum.NOT_START.getValue());
        when(statistics.queryMigrationStatisticsByTableName(tableName)).thenReturn(row);
        // Upsert arguments 0, 4 and 5 (status, source count, migrated count) go into the row; the
        // other three are ignored. Returning 1L fits whatever the real method returns as a number.
        doAnswer(inv -> {
            row.setStatus(inv.getArgument(0));
            row.setSourceCount(inv.getArgument(4));
            row.setMigrationCount(inv.getArgument(5));
            return 1L;
        }).when(statistics).upsertMgrationStatistics(anyInt(), anyLong(), any(), anyString(), anyLong(), anyLong());
    }

    @Test
    void aFileMigrationStoppedAfterItsFirstPageEndsAsFailureWithThatPageCounted() {
        keepRow("File_Management");
        // 250 documents take more than one page at any page size under 250. Every page returns the
        // same single document, so a migrated count of 1 shows only the first page was processed.
        when(source.count(uri, "File_Management")).thenReturn(250L);
        when(source.selectByPage(any(), any(), anyInt(), anyInt(), any())).thenReturn(List.of(new Document("_id", "5f0a00000000000000000c01")
                .append("FileId", "f1").append("FileName", "cfg").append("Kind", 0).append("MD5", "m1")
                .append("Length", 10L)));
        MaintenanceDBService maintenance = mock(MaintenanceDBService.class);
        MaintenanceFile stored = new MaintenanceFile();
        stored.setFileId("f1");
        when(maintenance.queryFileByMd5("m1")).thenReturn(stored);
        // the user stops the migration while the first page is being saved
        doAnswer(inv -> {
            // Writes Failure into the shared row, so the migration's next read of its statistics
            // sees the stop request.
            row.setStatus(MigrationStatusEnum.Failure.getValue());
            return null;
        }).when(maintenance).saveMaintenceFile(any());
        ThreadPoolTaskExecutor pool = mock(ThreadPoolTaskExecutor.class);
        // Runs each submitted task at once on the calling thread, so all of the work is done by
        // the time migrateFile returns and the assertions run.
        doAnswer(inv -> {
            ((Runnable) inv.getArgument(0)).run();
            return null;
        }).when(pool).submit(any(Runnable.class));
        FileMigrationServiceImpl service = new FileMigrationServiceImpl();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);
        ReflectionTestUtils.setField(service, "maintenanceDBService", maintenance);
        ReflectionTestUtils.setField(service, "fileMigrateThPoolTaskExecutor", pool);

        service.migrateFile(uri);

        assertEquals(MigrationStatusEnum.Failure.getValue(), row.getStatus());
        // Exactly the one document saved before the stop is counted.
        assertEquals(1L, row.getMigrationCount());
    }

    @Test
    void devicesWithFansButNoPowersStillHaveTheirFansMigrated() throws Exception {
        keepRow("Dvc_BaseSysInfo");
        // The device has a FanInfo list but no PowerInfo field, the case where the power data is
        // missing.
        when(source.selectAll(uri, "Dvc_BaseSysInfo")).thenReturn(List.of(new Document("DevId", "5f0a00000000000000000d01")
                .append("FanInfo", List.of(new Document("FanIndex", 1).append("FanStatus", "normal")))));
        FanHourDBService fans = mock(FanHourDBService.class);
        PowerFanMigrateServiceImpl service = new PowerFanMigrateServiceImpl();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);
        ReflectionTestUtils.setField(service, "powerHourDBService", mock(PowerHourDBService.class));
        ReflectionTestUtils.setField(service, "fanHourDBService", fans);

        service.migratePowerFanInfo(uri);

        // The single fan entry must reach the fan store as a list of exactly one row.
        verify(fans).adds(argThat(list -> list.size() == 1));
        assertEquals(MigrationStatusEnum.SUCCESS.getValue(), row.getStatus());
    }

    @Test
    void anActiveProbeWithoutActiveTimeIsSkippedAndTheProbeTableEndsAsSuccess() {
        keepRow("Prb_Probe");
        when(source.count(uri, "Prb_Probe")).thenReturn(1L);
        // Active is true but the document has no active-time field. The probe is expected to be
        // skipped without turning the whole table into a failure.
        when(source.selectByPage(uri, "Prb_Probe", 1L, 100L)).thenReturn(List.of(new Document("_id", "5f0a00000000000000000e01")
                .append("SN", "sn-1").append("Active", true).append("Overdue", false)));
        NetworkMigrateServiceImplV2 service = new NetworkMigrateServiceImplV2();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);
        ReflectionTestUtils.setField(service, "siteDBService", mock(SiteDBService.class));
        ReflectionTestUtils.setField(service, "deviceTypeDBService", mock(DeviceTypeDBService.class));
        ReflectionTestUtils.setField(service, "probeDBService", mock(ProbeDBService.class));
        ReflectionTestUtils.setField(service, "networkDBService", mock(NetworkDBService.class));
        // Services the probe path does not need are bare mocks returning defaults.
        ReflectionTestUtils.setField(service, "deviceDBService", mock(DeviceDBService.class));

        service.migrateNetwork(uri, new MigrateBaseInfo("org-1", "org", null, null, null));

        assertEquals(MigrationStatusEnum.SUCCESS.getValue(), row.getStatus());
    }
}
