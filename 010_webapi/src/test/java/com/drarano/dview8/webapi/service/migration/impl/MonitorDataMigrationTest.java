/*
 * Each test builds one monitor-data migrate service by hand, with a mocked source holding one
 * document and a mocked or throwing target store. It then checks the result or the captured
 * writes. The cases covered are a refused ping page, the SIM traffic field mapping, a trap with no
 * bindings and the ordering of port monitor settings.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Monitor data of the older version moved page by page into the new statistics stores.
 */
class MonitorDataMigrationTest {

    /**
     * Shared by all tests. A new test instance per method gives each test fresh mocks.
     */
    private final MongoURIParamsV2 uri = new MongoURIParamsV2("127.0.0.1", 27017, null, null, "None", null, "dview7");
    private final Dv7DataMovePersistence source = mock(Dv7DataMovePersistence.class);
    private final MigrationStatisticsService statistics = mock(MigrationStatisticsService.class);

    @Test
    void aRefusedPingPageIsNotReportedAsSuccess() {
        when(source.count(uri, "Snr_Ping_Real")).thenReturn(1L);
        // The fast paged read is stubbed for page 1 of size 1000 starting from "1"; other
        // arguments get an empty list back from the mock.
        when(source.selectFastByPage(uri, "Snr_Ping_Real", 1L, 1000L, "1")).thenReturn(List.of(
                new Document("_id", "5f0a00000000000000000c01").append("DevId", "dev-1").append("ResponseTime", 3)));
        PingHourDBService pingHours = mock(PingHourDBService.class);
        // The doThrow form works whether or not adds returns a value.
        doThrow(new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, "insert refused")).when(pingHours).adds(any());
        PingMigrateServiceImpl service = new PingMigrateServiceImpl();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "pingHourDBService", pingHours);
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);

        assertFalse(service.migratePingReal(uri));

        // A refused page must not lead to a SUCCESS sum update.
        verify(statistics, never()).modifyMigrationSum(eq(MigrationStatusEnum.SUCCESS.getValue()), any(), any(), any(),
                any(), any());
    }

    @Test
    void simTrafficKeepsUplinkAndDownlinkApart() {
        when(source.count(uri, "Snr_SIMTraffic_Real")).thenReturn(1L);
        when(source.selectFastByPage(uri, "Snr_SIMTraffic_Real", 1L, 1000L, "1")).thenReturn(List.of(
                new Document("_id", "5f0a00000000000000000c01").append("DevId", "dev-1")
                        .append("SIMTotalULDiff", 1.0).append("SIMTotalDLDiff", 2.0)
                        .append("SIMTotalULSpeed", 3.0).append("SIMTotalDLSpeed", 4.0)));
        SIMTrafficDBService simTraffic = mock(SIMTrafficDBService.class);
        SIMTrafficMigrateServiceImpl service = new SIMTrafficMigrateServiceImpl();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "simTrafficDBService", simTraffic);
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);

        service.migrateSIMTrafficReal(uri);

        // forClass with the raw List class gives an unchecked generic capture; it only reads the
        // list passed to adds.
        ArgumentCaptor<List<SIMTrafficHour>> rows = ArgumentCaptor.forClass(List.class);
        verify(simTraffic).adds(rows.capture());
        SIMTrafficHour row = rows.getValue().get(0);
        assertEquals(List.of(1.0, 2.0, 3.0, 4.0), List.of(row.getStatSIMTotalULDiff(), row.getStatSIMTotalDLDiff(),
                row.getStatSIMTotalULSpeed(), row.getStatSIMTotalDLSpeed()));
    }

    @Test
    void aTrapWithoutBindingsMigrates() {
        when(source.count(uri, "Snr_Trap")).thenReturn(1L);
        when(source.selectByPage(uri, "Snr_Trap", 1L, 1000L))
                .thenReturn(List.of(new Document("_id", "5f0a00000000000000000d01").append("BindingVariable", List.of())));
        MonitorLogMigrateServiceImpl service = new MonitorLogMigrateServiceImpl();
        ReflectionTestUtils.setField(service, "dv7DataMovePersistence", source);
        ReflectionTestUtils.setField(service, "trapLogDBService", mock(TrapLogDBService.class));
        ReflectionTestUtils.setField(service, "migrationStatisticsService", statistics);

        assertTrue(service.migrateTrapLog(uri));

        // SUCCESS with an empty message, and 1 source document with 1 migrated.
        verify(statistics).upsertMgrationStatistics(eq(MigrationStatusEnum.SUCCESS.getValue()), anyLong(), eq(""),
                eq("Snr_Trap"), eq(1L), eq(1L));
    }

    @Test
    void aStoredPortSettingWithoutIfIndexSortsLastWhenNewPortsAreAdded() throws Exception {
        DeviceMonitorSetting stored = new DeviceMonitorSetting();
        // A mutable list, since the service adds to it. The first setting has no ifIndex; the
        // second has ifIndex 2.
        stored.setPortMonitorSettings(new ArrayList<>(List.of(new PortMonitorSetting(), new PortMonitorSetting(2, true))));
        DeviceMonitorSettingDBService settings = mock(DeviceMonitorSettingDBService.class);
        when(settings.queryByDeviceId("dev-1")).thenReturn(stored);
        InterfaceInfoMigrateServiceImpl service = new InterfaceInfoMigrateServiceImpl();
        ReflectionTestUtils.setField(service, "deviceMonitorSettingDBService", settings);
        ReflectionTestUtils.setField(service, "webApiUtils", mock(WebApiUtils.class));
        Interface port = new Interface();
        port.setDeviceId("dev-1");
        // A new port with index 1, which is not yet in the stored settings.
        port.setIndex(1);

        service.initPortMonitorSettings(List.of(port));

        // Positions 0 and 1 must hold ifIndex 1 and 2, so the setting without an ifIndex has to
        // come after them.
        assertEquals(List.of(1, 2), List.of(stored.getPortMonitorSettings().get(0).getIfIndex(),
                stored.getPortMonitorSettings().get(1).getIfIndex()));
    }
}
