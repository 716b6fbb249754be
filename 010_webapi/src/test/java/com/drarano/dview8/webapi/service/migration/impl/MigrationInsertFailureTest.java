/*
 * Checks that ChassisInfoMigrateServiceImpl.migrateChassisLed reports failure when the LED insert
 * throws. The mocked source holds one LED document, returned as page 1 of size 100, and adds
 * throws a ServiceException. The test expects false, a Failure statistics upsert with 1 source and
 * 0 migrated documents, and no SUCCESS upsert at all.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A page of the older version's LED records that the database refuses to insert leaves the table's
 * migration as Failure, not as SUCCESS with the page counted.
 */
class MigrationInsertFailureTest {

    @Test
    void aRefusedPageEndsTheTableAsFailure() {
        MongoURIParamsV2 uri = new MongoURIParamsV2("127.0.0.1", 27017, null, null, "None", null, "dview7");
        Dv7DataMovePersistence source = mock(Dv7DataMovePersistence.class);
        // A count of 1 means one page of 100 covers the whole table.
        when(source.count(uri, "Snr_Chassis_Nmscard_Info")).thenReturn(1L);
        // Stubbed only for page 1 with size 100 as longs; any other page size would get an empty
        // list back from the mock, and no insert would be tried.
        when(source.selectByPage(uri, "Snr_Chassis_Nmscard_Info", 1L, 100L))
                .thenReturn(List.of(new Document("_id", "5f0a00000000000000000c01").append("deviceId", "dev-1")));
        ChassisPortLEDDBService leds = mock(ChassisPortLEDDBService.class);
        // Stands in for the database refusing the page; the migration must catch this and record
        // it rather than count the page.
        when(leds.adds(any())).thenThrow(new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, "insert refused"));
        MigrationStatisticsService statistics = mock(MigrationStatisticsService.class);
        ChassisInfoMigrateServiceImpl service = new ChassisInfoMigrateServiceImpl();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "chassisPortLEDDBService", leds);
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);

        assertFalse(service.migrateChassisLed(uri));

        // Arguments in order: status, any number, any text, table name, then 1 source document and
        // 0 migrated ones.
        verify(statistics).upsertMgrationStatistics(eq(MigrationStatusEnum.Failure.getValue()), anyLong(), any(),
                eq("Snr_Chassis_Nmscard_Info"), eq(1L), eq(0L));
        verify(statistics, never()).upsertMgrationStatistics(eq(MigrationStatusEnum.SUCCESS.getValue()), anyLong(), any(),
                any(), anyLong(), anyLong());
    }
}
