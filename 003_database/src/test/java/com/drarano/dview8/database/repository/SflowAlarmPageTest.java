/*
 * Checks, against a live PostgreSQL database, that a flow alarm stored through the generic alarm
 * repository appears on the sFlow alarm page together with its alert setting. The test writes an
 * SflowAlert and an Alarm that share one random marker as ids, device id and template id. It then
 * reads them back through the service's page, count and detail queries. After each test, rows
 * carrying the marker are deleted from DView8_Alarm and sFlow_alert_setting.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.database.repository.alarm.postgres.AlarmPostgresDB;
import com.drarano.dview8.database.repository.sflow.postgresdb.SflowAlarmPostgresDB;
import com.drarano.dview8.database.repository.sflow.postgresdb.SflowAlertPostgresDB;
import com.drarano.dview8.database.service.alarm.impl.AlarmDBServiceImpl;
import com.drarano.dview8.database.service.sflow.impl.SflowAlarmDBServiceImpl;
import com.drarano.dview8.database.service.sflow.impl.SflowAlertDBServiceImpl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/** The sFlow alarm page and its export list the flow alarms the coreserver raises into DView8_Alarm. */
@ContextConfiguration(classes = {SflowAlarmDBServiceImpl.class, SflowAlarmPostgresDB.class, AlarmDBServiceImpl.class,
        SflowAlertDBServiceImpl.class, SflowAlertPostgresDB.class})
class SflowAlarmPageTest extends PostgresRepositoryTest {

    @Autowired
    SflowAlarmDBServiceImpl sflowAlarms;
    @Autowired
    AlarmPostgresDB alarms;
    @Autowired
    SflowAlertPostgresDB alerts;

    // Random for each test instance, so repeated or parallel runs never match each other's rows;
    // it serves as every id the test writes.
    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void tables() throws Exception {
        // Static because JUnit's BeforeAll runs once before any test instance exists.
        createTables("sFlow_alarm", "sFlow_alert_setting");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Alarm", "deviceId", marker);
        deleteRows("sFlow_alert_setting", "sflowAlertId", marker);
    }

    @Test
    void pageListsTheFlowAlarmTheCoreserverRaised() {
        SflowAlert alert = new SflowAlert();
        alert.setSflowAlertId(marker);
        alert.setAlertName("volume " + marker);
        alert.setCategory("Volume");
        alerts.insert(alert);
        Alarm alarm = new Alarm();
        alarm.setId(marker);
        alarm.setDeviceId(marker);
        alarm.setIfIndex(1);
        // The template id is the same marker as the alert's id, and the page row read back below
        // carries that alert's name.
        alarm.setTemplateId(marker);
        alarm.setCategoryId("sFlow");
        alarm.setLevel("Critical");
        alarm.setMessage("Traffic Volume(31999.49 B) > 1 B");
        alarm.setUpdateTime(new Date());
        alarms.insertAlarm(alarm);

        List<String> device = Collections.singletonList(marker);
        // Filters only on level Critical and a one-element device list; every other filter is
        // null.
        List<SflowAlarm> page = sflowAlarms.querySflowAlarmByPage(null, null, null, "Critical", null, null, null, device, 1, 10, null);
        assertEquals(1, page.size());
        assertEquals("volume " + marker, page.get(0).getSflowAlertName());
        // The source joins the device id and the ifIndex with an underscore: the marker plus "_1"
        // for ifIndex 1.
        assertEquals(marker + "_1", page.get(0).getSource());
        // The count takes the same filters without paging and must agree with the single row on
        // the page.
        assertEquals(1L, sflowAlarms.querySflowAlarmCount(null, null, null, "Critical", null, null, null, device));
        // The detail lookup by alarm id returns the message exactly as it was stored.
        assertEquals(alarm.getMessage(), sflowAlarms.queryAlarmDetail(marker).getMessage());
    }
}
