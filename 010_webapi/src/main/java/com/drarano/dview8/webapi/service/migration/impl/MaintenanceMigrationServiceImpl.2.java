package com.drarano.dview8.webapi.service.migration.impl;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.google.common.collect.Lists;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

    @Autowired
    private ScheduleDBService scheduleDBService;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;

    /**
     * Turns a legacy DV7 task document into a schedule and its schedule task
     * record, and links both to the given config task.
     */
    private void createTaskSchedule(ConfigTask configTask, Document task) {

        Date startTime = task.getDate("StartTime");
        Date endTime = task.getDate("EndTime");

        String executeTime = task.getString("ExecTime");

        // date setting <DateSetting>
        String executeDate = task.getString("ExecDate"); // is xml

        Schedule schedule = new Schedule();
        schedule.setId(StringUtils.resetId(Utils.getUUID()));
        schedule.setName(configTask.getTaskName() + "<From DV7 Task>");
        schedule.setEffectiveTime(startTime);
        // A task without an end time gets a fixed far-future expiration.
        if (endTime == null)
            schedule.setExpirationTime(Utils.convertString2Date("2099-12-31 12:00:00"));
        else
            schedule.setExpirationTime(endTime);
        schedule.setTimeZone(getSystemTimeZoneInterval());
        schedule.setTimeZoneInterval(-28800000);
        schedule.setShard(true);
        schedule.setUserId("PublicID");
        schedule.setIsOpen(false);
        schedule.setIsSinglePlan(false);
        schedule.setDescription(configTask.getTaskName());

        PeriodicPlan periodicPlan = new PeriodicPlan();
        List<StartEndTime> timePeriods = Lists.newArrayList();
        StartEndTime startEndTime = new StartEndTime();
        // The execution time gets seconds appended, so "08:30" becomes "08:30:00".
        startEndTime.setStartTime(executeTime + ":00");
        timePeriods.add(startEndTime);
        periodicPlan.setTimePeriods(timePeriods);
        periodicPlan.setIsRange(false);

        if (executeDate.contains("<WeekDayList>")) {
            // Weekly
            periodicPlan.setType("Weekly");

            // The parse relies on the fixed tag order Interval, then WeekDayList. For example,
            // "<DateSetting><Interval>2</Interval><WeekDayList>1,3,</WeekDayList></DateSetting>"
            // yields an interval of "2" and weeks "1" and "3". If no "<" follows, indexOf returns
            // -1 and substring throws.
            executeDate = executeDate.replace("<DateSetting><Interval>", "");
            String inteval = executeDate.substring(0, executeDate.indexOf("<"));
            if (Utils.isNumeric(inteval))
                periodicPlan.setRecursInterval(Integer.valueOf(inteval));

            // The interval text is stripped whether or not it was numeric, so the week list can
            // still be read.
            executeDate = executeDate.replace(inteval + "</Interval><WeekDayList>", "");
            String week = executeDate.substring(0, executeDate.indexOf("<"));
            String[] weeks = week.split("\\,");
            List<String> validWeeks = Lists.newArrayList();
            for (int i = 0; i < weeks.length; i++) {
                String value = weeks[i];
                // Empty entries, such as the one after a trailing comma, are dropped.
                if (Utils.isEmpty(value))
                    continue;
                validWeeks.add(value);
            }

            periodicPlan.setValidWeeks(validWeeks);
        } else if (executeDate.contains("<MonthList>")) {
            // Monthly
            periodicPlan.setType("Monthly");
            periodicPlan.setRecursInterval(1);

            executeDate = executeDate.replace("<DateSetting><MonthList>", "");
            String monthsStr = executeDate.substring(0, executeDate.indexOf("<"));
            String[] months = monthsStr.split("\\,");
            // A list of 12 or more months becomes the all-months flag instead of an explicit list.
            // Days use the same rule with 31 at line 106.
            if (months.length >= 12)
                periodicPlan.setAllMonthed(true);
            else
                periodicPlan.setMonths(Lists.newArrayList(months));

            executeDate = executeDate.replace(monthsStr + "</MonthList><DayList>", "");
            String day = executeDate.substring(0, executeDate.indexOf("<"));
            String[] days = day.split("\\,");
            if (days.length >= 31)
                periodicPlan.setAllMonthDayed(true);
            else
                periodicPlan.setMonthDays(Lists.newArrayList(days));

            // Monthly plans carry an empty week list rather than none.
            periodicPlan.setValidWeeks(Lists.newArrayList());
        } else if (executeDate.contains("<ExecDateList>")) {
            // Specific
            periodicPlan.setType("Specific");

            executeDate = executeDate.replace("<DateSetting><ExecDateList>", "");
            executeDate = executeDate.replace("</ExecDateList></DateSetting>", "");
            // Each date is split on "-" and its parts reordered as third-first-second. For
            // example, "12/31/2020" becomes "2020-12-31". Any entry that does not split into
            // exactly three parts is dropped.
            executeDate = executeDate.replace("/", "-");
            String[] temps = executeDate.split("\\,");
            List<String> specificDates = Lists.newArrayList();
            for (int i = 0; i < temps.length; i++) {
                String value = temps[i];
                String[] temp = value.split("\\-");
                if (temp.length == 3) {
                    StringBuilder newExecDate = new StringBuilder();
                    newExecDate.append(temp[2]);
                    newExecDate.append("-");
                    newExecDate.append(temp[0]);
                    newExecDate.append("-");
                    newExecDate.append(temp[1]);
                    specificDates.add(newExecDate.toString());
                }
            }
            periodicPlan.setSpecificDates(specificDates);
        } else {
            // Daily <DateSetting><Interval></Interval></DateSetting>
            periodicPlan.setType("Daily");

            // Any DateSetting without the weekly, monthly or specific markers lands here. A
            // non-numeric interval leaves the recurrence interval unset.
            String inteval = executeDate.replace("<DateSetting><Interval>", "");
            inteval = inteval.replace("</Interval></DateSetting>", "");
            if (Utils.isNumeric(inteval))
                periodicPlan.setRecursInterval(Integer.valueOf(inteval));
        }

        schedule.setPeriodicPlan(periodicPlan);

        // Both records share one timestamp for creation and update.
        Date date = new Date();
        schedule.setCreateTime(date);
        schedule.setUpdateTime(date);

        // a schedule with this name already exists: make the name unique
        List<Schedule> list = scheduleDBService.queryByName(schedule.getName(), null);
        if (!Utils.isEmpty(list)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(configTask.getCreateTime());
            calendar.add(Calendar.HOUR, 8);
            String name = configTask.getTaskName() + "_" + Utils.convertDate2String(calendar.getTime());
            schedule.setName(name + "<From DV7 Task>");
        }

        scheduleDBService.add(schedule);

        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
        scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
        scheduleTaskInfo.setStatus(configTask.getStatus());
        scheduleTaskInfo.setUserId(configTask.getCreateUserId());
        scheduleTaskInfo.setScheduleId(schedule.getId());
        scheduleTaskInfo.setBusinessType(configTask.getConfigType());
        // A function starting with "Syslog" or "Trap" overrides the config type.
        if (configTask.getFunction().startsWith("Syslog"))
            scheduleTaskInfo.setBusinessType("Advanced Config");
        if (configTask.getFunction().startsWith("Trap"))
            scheduleTaskInfo.setBusinessType("Advanced Config");
        scheduleTaskInfo.setBusinessName(configTask.getTaskName());
        scheduleTaskInfo.setBussinessFunction(configTask.getFunction());
        scheduleTaskInfo.setBusinessId(StringUtils.resetId(configTask.getConfigTaskId()));
        scheduleTaskInfo.setCreateTime(date);
        scheduleTaskInfo.setUpdateTime(date);
        scheduleTaskDBService.create(scheduleTaskInfo);

        // This only sets the links on the passed object; nothing here saves it.
        configTask.setScheduleId(schedule.getId());
        configTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
    }

}
