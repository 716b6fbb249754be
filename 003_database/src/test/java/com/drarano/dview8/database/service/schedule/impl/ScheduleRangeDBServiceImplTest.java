package com.drarano.dview8.database.service.schedule.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.schedule.StartEndTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The days of a schedule range between its effective and expiry dates (the webapi's check of a new range). */
class ScheduleRangeDBServiceImplTest {

    @Test
    void theLastDayCountsWhenItEndsEarlierInTheDayThanTheRangeStarts() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<StartEndTime> days = new ArrayList<>();
        // Monday 10:00 to Wednesday 09:00, on Wednesdays (3) from 12:00 to 13:00
        new ScheduleRangeDBServiceImpl().generateScheduleDate(days, format.parse("2026-12-07 10:00"),
                format.parse("2026-12-09 09:00"), "12:00", "13:00", 3, false);
        // The end's time of day (09:00) is earlier than the start's (10:00). The Wednesday must
        // still give exactly one entry.
        assertEquals(1, days.size());
    }
}
