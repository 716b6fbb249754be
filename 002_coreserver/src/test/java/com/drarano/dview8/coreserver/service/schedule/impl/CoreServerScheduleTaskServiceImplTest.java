/*
 * Checks that checkPortPoeStatus reads the PoE schedule tasks with status "1" and looks up each
 * task's schedule ranges through the cache by that task's own schedule id. It then hands
 * CoreServerBatchConfigService one map from each task to "start" or "end". Both ranges cover the
 * whole day on all seven days and differ only in expiration. No expiration gives "start", and an
 * expiration at epoch zero gives "end".
 */
package com.drarano.dview8.coreserver.service.schedule.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

class CoreServerScheduleTaskServiceImplTest {

    @Test
    void eachPoeTaskGetsTheStatusOfItsOwnRange() {
        ScheduleTaskInfo inRange = poeTask("dev-1#1", "always");
        ScheduleTaskInfo outOfRange = poeTask("dev-1#2", "expired");
        ScheduleTaskDBService scheduleTasks = mock(ScheduleTaskDBService.class);
        // Any other category or status falls back to the mock's default empty list.
        when(scheduleTasks.queryBy(MonitorCategoryEnum.PORT_POE_INFO.getValue(), "1")).thenReturn(Arrays.asList(inRange, outOfRange));
        CoreServerCacheService cache = mock(CoreServerCacheService.class);
        // Each stub is keyed by a one-item list. A lookup that merged both schedule ids would get
        // an empty list, and the two tasks could not get different statuses.
        when(cache.getScheduleRanges(Collections.singletonList("always"))).thenReturn(Collections.singletonList(range(null)));
        when(cache.getScheduleRanges(Collections.singletonList("expired"))).thenReturn(Collections.singletonList(range(new Date(0))));
        CoreServerBatchConfigService batchConfig = mock(CoreServerBatchConfigService.class);
        CoreServerScheduleTaskServiceImpl service = new CoreServerScheduleTaskServiceImpl();
        ReflectionTestUtils.setField(service, "scheduleTaskDBService", scheduleTasks);
        ReflectionTestUtils.setField(service, "cacheService", cache);
        ReflectionTestUtils.setField(service, "batchConfigService", batchConfig);

        service.checkPortPoeStatus();

        @SuppressWarnings("unchecked")
        ArgumentCaptor<Map<ScheduleTaskInfo, String>> statuses = ArgumentCaptor.forClass(Map.class);
        // verify also requires that the batch service gets exactly one call, with one map for both
        // tasks.
        verify(batchConfig).handlePortPOEStatus(statuses.capture());
        assertEquals("start", statuses.getValue().get(inRange));
        assertEquals("end", statuses.getValue().get(outOfRange));
    }

    private static ScheduleTaskInfo poeTask(String id, String scheduleId) {
        ScheduleTaskInfo task = new ScheduleTaskInfo();
        task.setId(id);
        task.setScheduleId(scheduleId);
        task.setBusinessType(MonitorCategoryEnum.PORT_POE_INFO.getValue());
        return task;
    }

    /** the whole day on every day of the week, until the given expiration */
    private static ScheduleRange range(Date expiration) {
        StartEndTime wholeDay = new StartEndTime();
        // 00:00:00 to 23:59:59 covers every second of the day, so the result does not depend on
        // the time the test runs.
        wholeDay.setStartTime("00:00:00");
        wholeDay.setEndTime("23:59:59");
        ScheduleRange range = new ScheduleRange();
        range.setTimePeriod(wholeDay);
        // All seven day names are listed, so the range holds on whichever weekday the test runs.
        range.setValidWeeks(Arrays.asList("Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"));
        // Null leaves the range open, which gives "start". new Date(0) is long past, which gives
        // "end".
        range.setExpirationTime(expiration);
        return range;
    }
}
