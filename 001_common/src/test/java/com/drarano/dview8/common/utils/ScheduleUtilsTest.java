/*
 * Checks ScheduleUtils' next-run calculation for daily, weekly, monthly and specific-date plans,
 * and the cases where it gives no run. Every case starts from the same recurring schedule built by
 * schedule() and then changes a few plan fields. next() asks for the first run strictly after a
 * given instant and turns a failed Result into null.
 */
package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.StartEndTime;

/**
 * Next run times of the schedules that the core server's schedule job and the report job follow.
 * All plans run at 08:30 in UTC+08:00 (00:30 UTC), effective from 2026-01-01 00:00 local (a Thursday).
 */
class ScheduleUtilsTest {

    /**
     * Instant.parse needs a trailing Z, so every expected value is an absolute UTC time whatever
     * the JVM's default zone is.
     */
    private static Date utc(String text) {
        return Date.from(Instant.parse(text));
    }

    private static Schedule schedule(String type) {
        PeriodicPlan plan = new PeriodicPlan();
        plan.setType(type);
        plan.setRecursInterval(1);
        plan.setAllMonthed(true);
        // The only run time of the day is 08:30:00 local. With the +08:00 zone below this is 00:30
        // UTC the same day.
        plan.setTimePeriods(Collections.singletonList(new StartEndTime(null, "08:30:00", null)));
        Schedule s = new Schedule();
        s.setIsSinglePlan(false);
        s.setTimeZone("(UTC+08:00) Beijing, Chongqing");
        // 2025-12-31T16:00Z plus 8 hours is 2026-01-01 00:00 local, the effective start of every
        // plan.
        s.setEffectiveTime(utc("2025-12-31T16:00:00Z"));
        s.setPeriodicPlan(plan);
        return s;
    }

    /**
     * A failed Result comes back as null, so an unexpected failure shows up as an assertEquals
     * mismatch and not as an exception.
     */
    private static Date next(Schedule s, String after) {
        Result<Date> rs = ScheduleUtils.calculateNextExecuteTime(s, utc(after));
        return rs.isSuccess() ? rs.getValue() : null;
    }

    @Test
    void nextRunOfEachPlanType() {
        // The "(UTC±hh:mm)" prefix is read as signed minutes: 8*60 = 480 and -(5*60+30) = -330.
        // The text after it does not change the result.
        assertEquals(480, ScheduleUtils.transformTimeZone("(UTC+08:00) Beijing"));
        assertEquals(-330, ScheduleUtils.transformTimeZone("(UTC-05:30) x"));

        Schedule daily = schedule("Daily");
        daily.getPeriodicPlan().setRecursInterval(2);
        // Asking at the effective instant itself gives the first day's run. After that run,
        // interval 2 skips Jan 2 and gives Jan 3.
        assertEquals(utc("2026-01-01T00:30:00Z"), next(daily, "2025-12-31T16:00:00Z"));
        assertEquals(utc("2026-01-03T00:30:00Z"), next(daily, "2026-01-01T00:30:00Z"));

        Schedule weekly = schedule("Weekly");
        // Jan 5 2026 is a Monday and Jan 7 a Wednesday, so "1" and "3" select Monday and
        // Wednesday. From Thursday Jan 1 the next run is Monday.
        weekly.getPeriodicPlan().setValidWeeks(Arrays.asList("1", "3"));
        assertEquals(utc("2026-01-05T00:30:00Z"), next(weekly, "2026-01-01T00:30:00Z"));
        assertEquals(utc("2026-01-07T00:30:00Z"), next(weekly, "2026-01-05T00:30:00Z"));
        // every second week, counted from the effective week (starting Monday 2025-12-29)
        weekly.getPeriodicPlan().setRecursInterval(2);
        weekly.getPeriodicPlan().setValidWeeks(Collections.singletonList("1"));
        // The week of Jan 5 is the second week counted from Dec 29, so interval 2 skips it and
        // lands on Monday Jan 12.
        assertEquals(utc("2026-01-12T00:30:00Z"), next(weekly, "2026-01-01T00:30:00Z"));

        Schedule lastDay = schedule("Monthly");
        lastDay.getPeriodicPlan().setIsMonthlyDate(true);
        lastDay.getPeriodicPlan().setMonthDays(Collections.singletonList("Last"));
        // 2026 is not a leap year, so "Last" in February gives the 28th.
        assertEquals(utc("2026-02-28T00:30:00Z"), next(lastDay, "2026-02-01T00:00:00Z"));

        Schedule lastFriday = schedule("Monthly");
        // With isMonthlyDate false the plan picks a weekday within the month. "5" is Friday under
        // the Monday = "1" numbering above.
        lastFriday.getPeriodicPlan().setIsMonthlyDate(false);
        lastFriday.getPeriodicPlan().setMonthWeek("Last");
        lastFriday.getPeriodicPlan().setValidWeeks(Collections.singletonList("5"));
        // July 2026 has Fridays on the 24th and the 31st
        assertEquals(utc("2026-07-31T00:30:00Z"), next(lastFriday, "2026-07-01T00:00:00Z"));

        Schedule specific = schedule("Specific");
        // The dates are given out of order, yet each answer is the earliest listed date after the
        // query, so the list need not be sorted.
        specific.getPeriodicPlan().setSpecificDates(Arrays.asList("2026-03-15", "2026-01-20"));
        assertEquals(utc("2026-01-20T00:30:00Z"), next(specific, "2026-01-01T00:00:00Z"));
        assertEquals(utc("2026-03-15T00:30:00Z"), next(specific, "2026-01-20T00:30:00Z"));
    }

    @Test
    void noRunAfterExpirationOrSinglePlan() {
        Schedule daily = schedule("Daily");
        // expires half an hour before the run of 2026-01-03
        daily.setExpirationTime(utc("2026-01-03T00:00:00Z"));
        assertEquals(utc("2026-01-02T00:30:00Z"), next(daily, "2026-01-01T00:30:00Z"));
        // The next candidate, Jan 3 00:30Z, falls after the expiration, so the Result fails
        // instead of giving a later date.
        assertFalse(ScheduleUtils.calculateNextExecuteTime(daily, utc("2026-01-02T00:30:00Z")).isSuccess());

        Schedule single = schedule("Daily");
        single.setIsSinglePlan(true);
        // A single plan's first run is the effective time itself, not 08:30 local on that day.
        // There is no run after it.
        assertEquals(single.getEffectiveTime(), ScheduleUtils.calculateFirstExecuteTime(single, false).getValue());
        assertFalse(ScheduleUtils.calculateNextExecuteTime(single, single.getEffectiveTime()).isSuccess());
    }
}
