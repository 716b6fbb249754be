/*
 * Tests the trap and syslog alarm jobs when a device's own rule comes from the mocked cache. Each
 * test builds one rule and one log that matches it, runs the job's handle in the test thread, and
 * then checks the single alarm passed to addAlarms. The mocks are instance fields, so each test
 * starts with fresh ones and the verify in the helper counts only that test's calls.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * A trap or syslog rule added on one device (POST /alarm/setting/trap, /alarm/setting/syslog) is
 * stored whole in the device's alarm setting under an id that names no batch setting: the alarm
 * jobs raise its alarm from the entry itself. The cache and database services are mocks.
 */
class DeviceRuleAlarmJobTest {

    /**
     * Only the per-device settings lookups are stubbed, and only for the device id each test uses.
     */
    private final CoreServerCacheService cache = mock(CoreServerCacheService.class);
    private final AlarmDBService alarmDBService = mock(AlarmDBService.class);

    @Test
    void trapRuleOfTheDeviceRaisesItsAlarm() {
        TrapAlarmSetting rule = new TrapAlarmSetting();
        rule.setId("own-trap-rule");
        rule.setName("own");
        // The rule is switched on; the test expects an alarm, so the job is expected to honour an
        // open rule.
        rule.setIsOpen(true);
        rule.setVersion("snmpv2c/v3");
        // Equal to the OID of the trap log built below, and with OID matching switched on, this is
        // what ties the trap to the rule.
        rule.setTrapOid("1.3.6.1.4.1.99999.0.1");
        rule.setIsMatchOid(true);
        EventConfig config = new EventConfig();
        // The event type becomes the expected alarm level, Critical.
        config.setEventType("Critical");
        rule.setEventConfig(config);
        when(cache.getTrapAlarmSettings("dev-1")).thenReturn(Collections.singletonList(rule));
        // Positional constructor: id, device id, source address, trap OID, then the version that
        // matches the rule's.
        TrapLog trap = new TrapLog("t1", "dev-1", "1.0.16.1", "1.3.6.1.4.1.99999.0.1", null, "snmpv2c/v3",
            "EnterpriseSpecific", new ArrayList<>(), null, new Date(), new Date());

        TrapAlarmJob job = new TrapAlarmJob();
        job.setJob(new Task());
        job.setJobContent(Collections.singletonList(trap));
        job.setCoreServerCacheService(cache);
        job.setAlarmDBService(alarmDBService);
        job.setTrapLogDBService(mock(TrapLogDBService.class));
        job.setTrapOIDDBService(mock(TrapOIDDBService.class));
        job.setCoreServerActionService(mock(CoreServerActionService.class));
        job.setNotificationGeneralUtils(mock(NotificationGenerateUtils.class));
        job.handle();

        Alarm alarm = addedAlarm();
        assertEquals("own-trap-rule", alarm.getTemplateId());
        assertEquals("Critical", alarm.getLevel());
        // The job writes the new alarm's id back onto the trap log object, so the two ids are
        // equal.
        assertEquals(alarm.getId(), trap.getAlarmId());
    }

    @Test
    void syslogRuleOfTheDeviceRaisesItsAlarm() {
        SyslogAlarmSetting rule = new SyslogAlarmSetting();
        rule.setId("own-syslog-rule");
        rule.setName("own");
        rule.setIsOpen(true);
        // Matches the severity "Error" of the syslog entry built below.
        rule.setSeverities(Arrays.asList("Error"));
        BindingVariable linkDown = new BindingVariable();
        // "contains" with "link down" matches the message "port 3 link down"; with a single
        // variable, the "or" relation needs only that one match.
        linkDown.setMatchType("contains");
        linkDown.setValue("link down");
        EventThresholdV2 warning = new EventThresholdV2();
        warning.setLogicalRelationship("or");
        warning.setBindingVariables(Collections.singletonList(linkDown));
        // Only the warning condition is set, which is why the expected level is Warning.
        rule.setWarningCond(warning);
        when(cache.getSyslogAlarmSettings("dev-2")).thenReturn(Collections.singletonList(rule));
        SysLog log = new SysLog("s1", "dev-2", "1.0.16.2", "Error", "port 3 link down", null, new Date(), new Date());

        SyslogAlarmJob job = new SyslogAlarmJob();
        job.setJob(new Task());
        job.setJobContent(Collections.singletonList(log));
        job.setCoreServerCacheService(cache);
        job.setAlarmDBService(alarmDBService);
        job.setSyslogDBService(mock(SysLogDBService.class));
        job.setNotificationGeneralUtils(mock(NotificationGenerateUtils.class));
        job.handle();

        Alarm alarm = addedAlarm();
        assertEquals("own-syslog-rule", alarm.getTemplateId());
        assertEquals("Warning", alarm.getLevel());
    }

    /**
     * verify defaults to exactly one call, and the size check requires that call to carry exactly
     * one alarm.
     */
    @SuppressWarnings("unchecked")
    private Alarm addedAlarm() {
        ArgumentCaptor<List<Alarm>> added = ArgumentCaptor.forClass(List.class);
        verify(alarmDBService).addAlarms(added.capture());
        assertEquals(1, added.getValue().size());
        return added.getValue().get(0);
    }
}
