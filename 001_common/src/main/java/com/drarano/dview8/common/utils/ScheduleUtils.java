package com.drarano.dview8.common.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.StartEndTime;

/**
 * When schedules run. The effective and expiration times of a schedule are stored as they are;
 * the plan (days, "HH:mm:ss" times) is in the schedule's time zone ("(UTC+08:00) ..."). The
 * calculations shift the instants into that zone's wall-clock time, work on a UTC calendar, and
 * shift the results back.
 * <p>
 * Plan types: "Daily" every recursInterval days from the effective day; "Weekly" every
 * recursInterval weeks from the effective week, on the validWeeks days ("1" Monday ... "7"
 * Sunday); "Monthly" in all or the listed months, on all or the listed days ("Last" the last day),
 * or, when isMonthlyDate is false, on the monthWeek ("First" ... "Fourth", "Last") occurrence of
 * the validWeeks days; "Specific" on the specificDates ("yyyy-MM-dd"). On each such day the
 * schedule runs at the start time of every time period. A single plan runs once, at its
 * effective time.
 * <p>
 * A schedule range (a time window, e.g. to hold alarms back) is open on its validWeeks days
 * ("Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat") from the start to the end time of its time
 * period, between its effective and expiration times.
 */
public class ScheduleUtils {

    /**
     * This accepts "UTC+8", "GMT-05:30" or "UTC+0800". Only the first match in the text is used.
     */
    private static final Pattern ZONE = Pattern.compile("(?:UTC|GMT)\\s*([+-])\\s*(\\d{1,2})(?::?(\\d{2}))?");
    private static final String[] RANGE_WEEKS = { "Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat" };
    private static final long DAY = 86400000L;
    private static final long MINUTE = 60000L;
    /** How far ahead the next execution is looked for. */
    private static final int MAX_DAYS = 366 * 10;

    /**
     * The offset of a time zone text such as "(UTC+08:00) Beijing" or "GMT-5" in minutes (0 when
     * it names none).
     */
    public static int transformTimeZone(String timeZone) {
        if (Utils.isEmpty(timeZone)) {
            return 0;
        }
        Matcher m = ZONE.matcher(timeZone);
        if (!m.find()) {
            return 0;
        }
        // The sign applies to hours and minutes together: "(UTC+05:30)" gives 330, "GMT-03:30"
        // gives -210.
        int minutes = Integer.parseInt(m.group(2)) * 60 + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        return "-".equals(m.group(1)) ? -minutes : minutes;
    }

    /**
     * The day of date with the wall-clock time "HH:mm[:ss]" of a zone timeZoneInterval minutes
     * from UTC, as an instant.
     */
    public static Date changeDate(Date date, String time, int timeZoneInterval) {
        // The day comes from date's UTC calendar, not from the zone's local calendar.
        Calendar cal = utcCalendar(date.getTime());
        truncateToDay(cal);
        return new Date(cal.getTimeInMillis() + secondsOfDay(time) * 1000L - timeZoneInterval * MINUTE);
    }

    /**
     * The first execution time of the schedule: from its effective time, or with fromNow from now
     * if that is later. Fails when it never runs before it expires.
     */
    public static Result<Date> calculateFirstExecuteTime(Schedule schedule, boolean fromNow) {
        Date from = schedule.getEffectiveTime();
        Date now = new Date();
        // With no effective time, the search starts from now.
        if (from == null || (fromNow && now.after(from))) {
            from = now;
        }
        return next(schedule, from.getTime(), true);
    }

    /**
     * The next execution time after now. Fails when the schedule does not run again.
     */
    public static Result<Date> calculateExecuteTimeFromNow(Schedule schedule) {
        return next(schedule, System.currentTimeMillis(), false);
    }

    /**
     * The next execution time after the given one. Fails when the schedule does not run again.
     */
    public static Result<Date> calculateNextExecuteTime(Schedule schedule, Date lastExecuteTime) {
        long from = lastExecuteTime == null ? System.currentTimeMillis() : lastExecuteTime.getTime();
        return next(schedule, from, false);
    }

    /**
     * Succeeds, with the execution time as value, when the schedule runs in the current minute.
     */
    public static Result<Date> checkReachTime(Schedule schedule) {
        // The search is inclusive from the floor of the minute, so an execution exactly at the
        // minute start counts. The window is [minuteStart, minuteStart + 60 s).
        long minuteStart = System.currentTimeMillis() / MINUTE * MINUTE;
        Result<Date> rs = next(schedule, minuteStart, true);
        if (rs.isSuccess() && rs.getValue() != null && rs.getValue().getTime() < minuteStart + MINUTE) {
            return rs;
        }
        return Utils.failed(DViewError.ErrorTag.DATA_MISSING, "The schedule does not run now.");
    }

    /**
     * "start" when the range opens in the current minute, "end" when it closes in it, else "".
     */
    public static String checkReachTime(ScheduleRange range) {
        if (range == null || range.getTimePeriod() == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long minuteStart = now / MINUTE * MINUTE;
        if (!inEffectivePeriod(range, now)) {
            return "";
        }
        int offset = transformTimeZone(range.getTimeZone());
        // This shifts the minute start into the range zone's wall-clock time before reading the
        // hour and weekday.
        long local = minuteStart + offset * MINUTE;
        Calendar cal = utcCalendar(local);
        int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        StartEndTime period = range.getTimePeriod();
        int start = (int) (secondsOfDay(period.getStartTime()) / 60);
        int end = (int) (secondsOfDay(period.getEndTime()) / 60);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the RANGE_WEEKS order.
        String today = RANGE_WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
        // When start equals end and today is a valid day, "start" wins and no "end" is reported
        // for that minute.
        if (minuteOfDay == start && validWeek(range, today)) {
            return "start";
        }
        if (minuteOfDay == end) {
            // a window ending at or before its start closes on the day after it opened
            String openDay = end <= start ? RANGE_WEEKS[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7] : today;
            if (validWeek(range, openDay)) {
                return "end";
            }
        }
        return "";
    }

    /**
     * Whether the range is open now.
     */
    public static boolean checkReachRangeTime(ScheduleRange range) {
        if (range == null || range.getTimePeriod() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (!inEffectivePeriod(range, now)) {
            return false;
        }
        int offset = transformTimeZone(range.getTimeZone());
        Calendar cal = utcCalendar(now + offset * MINUTE);
        // This check works to the second, and both ends of the window are inclusive.
        long second = cal.get(Calendar.HOUR_OF_DAY) * 3600L + cal.get(Calendar.MINUTE) * 60L + cal.get(Calendar.SECOND);
        long start = secondsOfDay(range.getTimePeriod().getStartTime());
        long end = secondsOfDay(range.getTimePeriod().getEndTime());
        String today = RANGE_WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
        // (DAY_OF_WEEK + 5) % 7 is the index of the previous day: Sunday (1) gives 6 "Sat", Monday
        // (2) gives 0 "Sun".
        String yesterday = RANGE_WEEKS[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7];
        // A start equal to the end takes the past-midnight branch below.
        if (start < end) {
            return second >= start && second <= end && validWeek(range, today);
        }
        // the window runs past midnight
        return (second >= start && validWeek(range, today)) || (second <= end && validWeek(range, yesterday));
    }

    // ---------------------------------------------------------------- internals

    private static boolean inEffectivePeriod(ScheduleRange range, long now) {
        // Both bounds are inclusive, and a null bound is unlimited.
        if (range.getEffectiveTime() != null && now < range.getEffectiveTime().getTime()) {
            return false;
        }
        return range.getExpirationTime() == null || now <= range.getExpirationTime().getTime();
    }

    private static boolean validWeek(ScheduleRange range, String week) {
        List<String> weeks = range.getValidWeeks();
        // With no validWeeks the range is never open. Case is ignored, but the abbreviations must
        // match exactly ("Tues", "Thur").
        if (weeks == null) {
            return false;
        }
        for (String w : weeks) {
            if (week.equalsIgnoreCase(w)) {
                return true;
            }
        }
        return false;
    }

    private static Calendar utcCalendar(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis);
        return cal;
    }

    private static void truncateToDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * "HH:mm" or "HH:mm:ss" as seconds of the day (0 for an empty text).
     */
    private static long secondsOfDay(String time) {
        if (Utils.isEmpty(time)) {
            return 0L;
        }
        String[] parts = time.trim().split(":");
        // "08:30:15" gives 30615. Hours are not bounded ("25:00" gives 90000), and a non-numeric
        // part throws NumberFormatException.
        long seconds = Long.parseLong(parts[0].trim()) * 3600L;
        if (parts.length > 1) {
            seconds += Long.parseLong(parts[1].trim()) * 60L;
        }
        if (parts.length > 2) {
            seconds += Long.parseLong(parts[2].trim());
        }
        return seconds;
    }

    /**
     * The first execution time at or after from (inclusive) or after it, before the expiration.
     */
    private static Result<Date> next(Schedule schedule, long from, boolean inclusive) {
        Date effective = schedule.getEffectiveTime();
        Date expiration = schedule.getExpirationTime();
        // The search never starts before the effective time.
        long start = effective == null ? from : Math.max(from, effective.getTime());
        // When the effective time is later than from, an execution exactly at the effective time
        // is still taken, even for the exclusive "next after" queries.
        boolean startInclusive = inclusive || (effective != null && effective.getTime() > from);
        long end = expiration == null ? Long.MAX_VALUE : expiration.getTime();

        // A single plan ignores the periodic plan and the time zone. It runs only at its effective
        // time.
        if (Boolean.TRUE.equals(schedule.getIsSinglePlan())) {
            if (effective != null && (inclusive ? effective.getTime() >= from : effective.getTime() > from)
                    && effective.getTime() <= end) {
                return Utils.success(effective);
            }
            return notRun();
        }

        PeriodicPlan plan = schedule.getPeriodicPlan();
        if (plan == null || Utils.isEmpty(plan.getTimePeriods())) {
            return notRun();
        }
        List<Long> times = new ArrayList<>();
        for (StartEndTime period : plan.getTimePeriods()) {
            if (period != null && !Utils.isEmpty(period.getStartTime())) {
                // Periods without a start time are ignored. Values are milliseconds after local
                // midnight.
                times.add(secondsOfDay(period.getStartTime()) * 1000L);
            }
        }
        if (times.isEmpty()) {
            return notRun();
        }
        // Sorting makes the first match within a day the earliest one.
        Collections.sort(times);

        long offset = transformTimeZone(schedule.getTimeZone()) * MINUTE;
        // Days are walked as local wall-clock midnights on a UTC calendar, so daylight saving
        // never shifts them.
        Calendar day = utcCalendar(start + offset);
        truncateToDay(day);
        // The effective day anchors the Daily and Weekly intervals. Without an effective time, the
        // day of start is the anchor.
        Calendar effectiveDay = utcCalendar((effective == null ? start : effective.getTime()) + offset);
        truncateToDay(effectiveDay);

        for (int i = 0; i < MAX_DAYS; i++) {
            long dayStart = day.getTimeInMillis();
            // The loop stops once a local day begins after the expiration time.
            if (dayStart - offset > end) {
                break;
            }
            if (runsOn(plan, day, effectiveDay)) {
                for (Long time : times) {
                    // A local day start plus "09:00" in UTC+08:00 gives 01:00 UTC on the same
                    // date.
                    long instant = dayStart + time - offset;
                    boolean after = startInclusive ? instant >= start : instant > start;
                    if (after && instant <= end) {
                        return Utils.success(new Date(instant));
                    }
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return notRun();
    }

    private static Result<Date> notRun() {
        return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, "The schedule has no execution time left.");
    }

    /**
     * Whether the plan runs on the day (a UTC calendar at the start of a local day).
     */
    private static boolean runsOn(PeriodicPlan plan, Calendar day, Calendar effectiveDay) {
        String type = plan.getType();
        // A missing interval, or one below 1, counts as 1.
        int interval = plan.getRecursInterval() == null || plan.getRecursInterval() < 1 ? 1 : plan.getRecursInterval();
        // Both values are midnights on the same UTC calendar, so the difference is whole days.
        // Days before the effective day give a negative number.
        long days = (day.getTimeInMillis() - effectiveDay.getTimeInMillis()) / DAY;
        if ("Daily".equalsIgnoreCase(type)) {
            return days >= 0 && days % interval == 0;
        }
        if ("Weekly".equalsIgnoreCase(type)) {
            // Epoch day minus (weekday − 1) is the epoch day of that week's Monday. With interval
            // 2, weeks 0, 2, 4 … from the effective week match.
            long weekStartOfEffective = (effectiveDay.getTimeInMillis() / DAY) - isoWeekDay(effectiveDay) + 1;
            long weekStartOfDay = (day.getTimeInMillis() / DAY) - isoWeekDay(day) + 1;
            long weeks = (weekStartOfDay - weekStartOfEffective) / 7;
            return weeks >= 0 && weeks % interval == 0 && containsNumber(plan.getValidWeeks(), isoWeekDay(day));
        }
        if ("Monthly".equalsIgnoreCase(type)) {
            int month = day.get(Calendar.MONTH) + 1;
            if (!plan.isAllMonthed() && !containsNumber(plan.getMonths(), month)) {
                return false;
            }
            int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            int lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            // A null isMonthlyDate counts as date mode.
            if (Boolean.FALSE.equals(plan.getIsMonthlyDate()) && !Utils.isEmpty(plan.getMonthWeek())) {
                if (!containsNumber(plan.getValidWeeks(), isoWeekDay(day))) {
                    return false;
                }
                // Days 1–7 are the first occurrence, 8–14 the second, 22–28 the fourth. Days 29
                // and later give 5, which only "Last" can match.
                int nth = (dayOfMonth - 1) / 7 + 1;
                switch (plan.getMonthWeek()) {
                    case "First":
                        return nth == 1;
                    case "Second":
                        return nth == 2;
                    case "Third":
                        return nth == 3;
                    case "Fourth":
                        return nth == 4;
                    case "Last":
                        // This is the last occurrence when no same weekday remains in the month:
                        // in a 30-day month, day 24 gives 31 > 30.
                        return dayOfMonth + 7 > lastDay;
                    default:
                        return false;
                }
            }
            if (plan.isAllMonthDayed()) {
                return true;
            }
            List<String> monthDays = plan.getMonthDays();
            if (monthDays == null) {
                return false;
            }
            for (String d : monthDays) {
                // "Last" and numbers may be mixed. A day the month lacks (e.g. "31" in a 30-day
                // month) never matches.
                if ("Last".equalsIgnoreCase(d) ? dayOfMonth == lastDay
                        : Utils.isNumeric(d) && Integer.parseInt(d.trim()) == dayOfMonth) {
                    return true;
                }
            }
            return false;
        }
        if ("Specific".equalsIgnoreCase(type)) {
            List<String> dates = plan.getSpecificDates();
            if (dates == null) {
                return false;
            }
            String text = String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH));
            for (String d : dates) {
                // A prefix match lets entries that carry a time after the date still match.
                if (d != null && d.trim().startsWith(text)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 1 Monday ... 7 Sunday.
     */
    private static int isoWeekDay(Calendar day) {
        int w = day.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SUNDAY ? 7 : w - 1;
    }

    private static boolean containsNumber(List<String> values, int number) {
        if (values == null) {
            return false;
        }
        for (String v : values) {
            // Entries that Utils.isNumeric rejects are skipped rather than failing.
            if (Utils.isNumeric(v) && Integer.parseInt(v.trim()) == number) {
                return true;
            }
        }
        return false;
    }
}
