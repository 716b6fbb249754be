/*
 * Tests the per-level alarm counts of the alarm service for active and for historical alarms.
 * Before each test, a mocked Shiro subject whose principal is a blank LoginUser is bound, and
 * mocked database services are put into the service's fields. Each test stubs three level counts
 * and checks that the map's "Total" entry is their sum. The subject binding is per thread and is
 * removed after each test so it does not reach later tests.
 */
package com.drarano.dview8.webapi.service.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.webapi.service.alarm.impl.AlarmServiceImpl;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * GET /alarm/level and GET /alarmHistory/level give the counts of each level and their total.
 */
class AlarmCountByLevelTest {

    /**
     * JUnit Jupiter makes a new instance for each test method, so every test gets fresh mocks and
     * a fresh service.
     */
    final AlarmDBService alarms = mock(AlarmDBService.class);
    final AlarmHistoryDBService histories = mock(AlarmHistoryDBService.class);
    final AlarmServiceImpl service = new AlarmServiceImpl();

    @BeforeEach
    void setUp() {
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(new LoginUser());
        ThreadContext.bind(subject);
        // The device store is left unstubbed, so its calls return Mockito defaults such as null or
        // empty lists.
        ReflectionTestUtils.setField(service, "deviceDBService", mock(DeviceDBService.class));
        ReflectionTestUtils.setField(service, "alarmDBService", alarms);
        ReflectionTestUtils.setField(service, "alarmHistoryDBService", histories);
    }

    @AfterEach
    void unbind() {
        ThreadContext.unbindSubject();
    }

    @Test
    void activeAlarmsAreCountedByLevel() {
        // 2 + 1 + 3 = 6. Only the sum is checked, so the order of the constructor's arguments does
        // not matter here.
        when(alarms.countDeviceAlarmSum(anyList())).thenReturn(new AlarmLevelSum(2L, 1L, 3L));

        // get returns Object, and 6L boxes to Long, so the test also fails if the total is stored
        // as an Integer.
        assertEquals(6L, service.countAlarmByLevel().get("Total"));
    }

    @Test
    void historicalAlarmsAreCountedByLevel() {
        // Each level name is matched exactly. An unstubbed name returns Mockito's 0L, so a level
        // asked for under a different name would bring the total below 6.
        when(histories.countAlarmByLevelAndType(eq("Info"), anyList())).thenReturn(2L);
        when(histories.countAlarmByLevelAndType(eq("Warning"), anyList())).thenReturn(1L);
        when(histories.countAlarmByLevelAndType(eq("Critical"), anyList())).thenReturn(3L);

        assertEquals(6L, service.countAlarmHistoryByLevel().get("Total"));
    }
}
