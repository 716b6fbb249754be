/*
 * Runs the queryInIds, queryInDeviceIds and queryByCategoryId calls of the trap, syslog, monitor
 * and port batch alarm setting repositories. Each test inserts settings that share one random id
 * across the four tables and reads them back. Calls with no field names must return the whole
 * document, while named fields return only those plus the id. Device queries match a setting bound
 * to any one of the given devices, and an empty device list reads nothing. BATCH_TABLES drives
 * both table creation before all tests and row removal after each one.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.database.repository.alarm.postgres.MonitorBatchAlarmSettingPostgresDB;
import com.drarano.dview8.database.repository.alarm.postgres.PortBatchAlarmSettingPostgresDB;
import com.drarano.dview8.database.repository.alarm.postgres.SyslogBatchAlarmSettingPostgresDB;
import com.drarano.dview8.database.repository.alarm.postgres.TrapBatchAlarmSettingPostgresDB;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/**
 * queryInIds of the batch alarm setting repositories, as the coreserver reloads a rule after an
 * edit or bind (no field names: the whole document) and as the webapi lists rules (named fields
 * plus id); queryByCategoryId of the monitor ones alike.
 */
@ContextConfiguration(classes = {TrapBatchAlarmSettingPostgresDB.class, SyslogBatchAlarmSettingPostgresDB.class,
        MonitorBatchAlarmSettingPostgresDB.class, PortBatchAlarmSettingPostgresDB.class})
class BatchAlarmSettingQueryInIdsTest extends PostgresRepositoryTest {

    // Shared by table creation and row removal, so a repository added to the context also needs
    // its table listed here.
    static final String[] BATCH_TABLES = {"DView8_TrapBatchAlarmSetting", "DView8_SyslogBatchAlarmSetting",
            "DView8_MonitorBatchAlarmSetting", "DView8_PortBatchAlarmSetting"};

    @Autowired
    TrapBatchAlarmSettingPostgresDB traps;
    @Autowired
    SyslogBatchAlarmSettingPostgresDB syslogs;
    @Autowired
    MonitorBatchAlarmSettingPostgresDB monitors;
    @Autowired
    PortBatchAlarmSettingPostgresDB ports;

    // One id serves all four tables, since each repository writes its own table; it also becomes
    // the monitor categoryId and the prefix of the device ids.
    final String id = "junit-" + UUID.randomUUID();
    final List<String> ids = Collections.singletonList(id);

    @BeforeAll
    static void tables() throws Exception {
        // Uses the createTables helper of PostgresRepositoryTest with the four batch table names.
        createTables(BATCH_TABLES);
    }

    @AfterEach
    void removeRows() throws Exception {
        for (String table : BATCH_TABLES) {
            // Removes only this test's rows from each table, matched on the id field.
            deleteRows(table, "id", id);
        }
    }

    @Test
    void noFieldNamesGiveTheWholeDocumentNamedFieldsOnlyThoseAndId() {
        // Each setting gets isOpen true in its nested alarmSetting, so reading that flag back
        // shows the nested object came with the document.
        TrapBatchAlarmSetting trap = new TrapBatchAlarmSetting();
        trap.setId(id);
        trap.setName("trap rule");
        trap.setDeviceIds(Collections.singletonList("dev-1"));
        TrapAlarmSetting trapSetting = new TrapAlarmSetting();
        trapSetting.setIsOpen(true);
        trap.setAlarmSetting(trapSetting);
        traps.insert(trap);
        SyslogBatchAlarmSetting syslog = new SyslogBatchAlarmSetting();
        syslog.setId(id);
        SyslogAlarmSetting syslogSetting = new SyslogAlarmSetting();
        syslogSetting.setIsOpen(true);
        syslog.setAlarmSetting(syslogSetting);
        syslogs.insert(syslog);
        MonitorBatchAlarmSetting monitor = new MonitorBatchAlarmSetting();
        monitor.setId(id);
        monitor.setCategoryId(id);
        MonitorAlarmSetting monitorSetting = new MonitorAlarmSetting();
        monitorSetting.setIsOpen(true);
        monitor.setAlarmSetting(monitorSetting);
        monitors.insert(monitor);
        PortBatchAlarmSetting port = new PortBatchAlarmSetting();
        port.setId(id);
        PortAlarmSetting portSetting = new PortAlarmSetting();
        portSetting.setIsOpen(true);
        port.setAlarmSetting(portSetting);
        ports.insert(port);

        // the coreserver's reload: queryInIds(ids) with no field names
        TrapBatchAlarmSetting whole = traps.queryInIds(ids, new String[0]).get(0);
        // The name and the nested alarmSetting both come back, so the whole document was read.
        assertEquals("trap rule", whole.getName());
        assertTrue(whole.getAlarmSetting().getIsOpen());
        // traps was called with an explicit empty array, while syslogs, monitors and ports are
        // called with ids only; both forms are expected to give the whole document.
        assertTrue(syslogs.queryInIds(ids).get(0).getAlarmSetting().getIsOpen());
        assertTrue(monitors.queryInIds(ids).get(0).getAlarmSetting().getIsOpen());
        // the same for a category's settings (alarm rule edits)
        MonitorBatchAlarmSetting ofCategory = monitors.queryByCategoryId(id).get(0);
        // With no field names, queryByCategoryId also returns the id and the nested setting.
        assertEquals(id, ofCategory.getId());
        assertTrue(ofCategory.getAlarmSetting().getIsOpen());
        // Naming _id and alarmSetting still brings alarmSetting back in full.
        assertTrue(monitors.queryByCategoryId(id, "_id", "alarmSetting").get(0).getAlarmSetting().getIsOpen());
        assertTrue(ports.queryInIds(ids).get(0).getAlarmSetting().getIsOpen());

        // Naming only deviceIds: the id comes back as well, deviceIds holds dev-1, and the unnamed
        // name and alarmSetting stay null.
        TrapBatchAlarmSetting some = traps.queryInIds(ids, new String[]{"deviceIds"}).get(0);
        assertEquals(id, some.getId());
        assertEquals(Collections.singletonList("dev-1"), some.getDeviceIds());
        assertNull(some.getName());
        assertNull(some.getAlarmSetting());
    }

    @Test
    void settingsOfAnyOfTheDevicesAndTheIdsOfACategoryAreRead() {
        // Trap and syslog settings are bound to one device only, and the monitor setting is tied
        // to a category equal to the id.
        List<String> oneDevice = Collections.singletonList(id + "-dev-1");
        TrapBatchAlarmSetting trap = new TrapBatchAlarmSetting();
        trap.setId(id);
        trap.setDeviceIds(oneDevice);
        traps.insert(trap);
        SyslogBatchAlarmSetting syslog = new SyslogBatchAlarmSetting();
        syslog.setId(id);
        syslog.setDeviceIds(oneDevice);
        syslogs.insert(syslog);
        MonitorBatchAlarmSetting monitor = new MonitorBatchAlarmSetting();
        monitor.setId(id);
        monitor.setCategoryId(id);
        monitors.insert(monitor);

        // The second device has no binding, so a match here shows a setting is found when any one
        // of the listed devices is bound to it.
        List<String> twoDevices = Arrays.asList(id + "-dev-1", id + "-dev-2");
        assertEquals(id, traps.queryInDeviceIds(twoDevices).get(0).getId());
        assertEquals(id, syslogs.queryInDeviceIds(twoDevices).get(0).getId());
        // Naming only categoryId still returns the id, as naming deviceIds did above.
        assertEquals(id, monitors.queryByCategoryId(id, "categoryId").get(0).getId());
    }

    @Test
    void noDeviceIdsReadNoSetting() {
        // Called with an empty device list, each repository returns an empty list rather than null
        // or an error.
        assertTrue(ports.queryInDeviceIds(Collections.emptyList()).isEmpty());
        assertTrue(traps.queryInDeviceIds(Collections.emptyList()).isEmpty());
        assertTrue(syslogs.queryInDeviceIds(Collections.emptyList()).isEmpty());
    }
}
