package com.drarano.dview8.common.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The period a report covers, ending at its execution time. Calendar periods (today, yesterday,
 * this/last week, this/last month) follow the wall clock of the schedule's time zone; without a
 * time zone the given date is taken as wall-clock time already. Weeks start on Monday.
 * <p>
 * Time spans: lastHour, last6Hour, last12Hour, last24, today, yesterday, thisWeek, lastWeek,
 * last7, thisMonth, lastMonth, last30.
 */
public class ReportUtils {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * A null span or date returns executeTime unchanged. An unknown span also returns executeTime,
     * which makes the period empty. Span names are matched case-insensitively.
     */
    public static Date computeReportStartTime(String timeSpan, Date executeTime, String timeZone) {
        if (executeTime == null || timeSpan == null) {
            return executeTime;
        }
        long time = executeTime.getTime();
        switch (timeSpan.toLowerCase()) {
            case "lasthour":
                // Fixed spans subtract exact milliseconds regardless of time zone, so last30 is 30
                // × 24 h, not a calendar month.
                return new Date(time - HOUR);
            case "last6hour":
                return new Date(time - 6 * HOUR);
            case "last12hour":
                return new Date(time - 12 * HOUR);
            case "last24":
                return new Date(time - DAY);
            case "last7":
                return new Date(time - 7 * DAY);
            case "last30":
                return new Date(time - 30 * DAY);
            case "today":
                // The arguments are days to add, periods to add, and the unit (0 day, 1 week, 2
                // month).
                return startOf(time, timeZone, 0, 0, 0);
            case "yesterday":
                return startOf(time, timeZone, -1, 0, 0);
            case "thisweek":
                return startOf(time, timeZone, 0, 0, 1);
            case "lastweek":
                return startOf(time, timeZone, 0, -1, 1);
            case "thismonth":
                return startOf(time, timeZone, 0, 0, 2);
            case "lastmonth":
                return startOf(time, timeZone, 0, -1, 2);
            default:
                return executeTime;
        }
    }

    /**
     * The end of the period: the start of today, this week or this month for yesterday, lastWeek
     * and lastMonth, else the execution time itself.
     */
    public static Date computeReportEndTime(String timeSpan, Date executeTime, String timeZone) {
        if (executeTime == null || timeSpan == null) {
            return executeTime;
        }
        long time = executeTime.getTime();
        switch (timeSpan.toLowerCase()) {
            case "yesterday":
                return startOf(time, timeZone, 0, 0, 0);
            case "lastweek":
                return startOf(time, timeZone, 0, 0, 1);
            case "lastmonth":
                return startOf(time, timeZone, 0, 0, 2);
            default:
                return executeTime;
        }
    }

    /**
     * The start of the day (unit 0), week (1) or month (2) holding the time, moved by the given
     * days and periods.
     */
    private static Date startOf(long time, String timeZone, int addDays, int addPeriods, int unit) {
        // With UTC+08:00 the offset is 480 min. An execution at 18:00 UTC is 02:00 local on the
        // next day, so "today" starts at 16:00 UTC on the execution's date.
        long offset = ScheduleUtils.transformTimeZone(timeZone) * 60000L;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(time + offset);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (unit == 1) {
            int w = cal.get(Calendar.DAY_OF_WEEK);
            // Sunday counts as day 7 of the week that began on the previous Monday.
            int fromMonday = w == Calendar.SUNDAY ? 6 : w - Calendar.MONDAY;
            cal.add(Calendar.DAY_OF_MONTH, -fromMonday);
            cal.add(Calendar.WEEK_OF_YEAR, addPeriods);
        } else if (unit == 2) {
            // The day is set to 1 before the month is added, so month arithmetic never clamps to a
            // shorter month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, addPeriods);
        }
        cal.add(Calendar.DAY_OF_MONTH, addDays);
        return new Date(cal.getTimeInMillis() - offset);
    }
}
