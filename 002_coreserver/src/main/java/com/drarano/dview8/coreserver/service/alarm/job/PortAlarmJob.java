/*
 * Evaluates per-port traffic samples against alarm rules and turns the outcome into one batch of
 * alarm changes for the cache service. handle passes the job content to processTrafficHours, which
 * groups samples by device and, for each sample, picks the first open port setting with the same
 * ifIndex in checkInterfaceAlarms. That setting leads to a batch rule whose interface settings
 * each name a metric. evaluateTrafficAlarm computes the metric, tests the Normal, Critical,
 * Warning and Info conditions in that order, and hands the first match to createOrUpdateAlarm.
 * createOrUpdateAlarm merges it with the latest stored alarm. Five lists are shared down this call
 * chain and serialized together once at the end.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmCondition;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.coreserver.service.notification.CoreServerNotificationService;
import com.drarano.dview8.coreserver.utils.AlarmJobUtils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as a core-server job whose content is a list of port traffic samples and whose result is a
 * Boolean; collaborators arrive through the setters below.
 */
public class PortAlarmJob extends CoreServerJob<List<PortTrafficHour>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(PortAlarmJob.class);
    /**
     * Supplies per-device port alarm settings and batch rules, and receives the final JSON payload
     * of alarm changes.
     */
    private CoreServerCacheService coreServerCacheService;
    /**
     * Queried once per evaluated metric for the latest stored alarm on the same device, port and
     * metric type.
     */
    private AlarmDBService alarmDBService;
    private AlarmHistoryDBService alarmHistoryDBService;
    private UserDBService userDBService;
    /**
     * Passed to AlarmJobUtils.executeScript when an alarm is created, upgraded, escalated or
     * relieved.
     */
    private CoreServerActionService coreServerActionService;
    private NetworkDBService networkDBService;
    /**
     * Same type as coreServerCacheService but a separate field; only used to resolve curb schedule
     * ids into schedule ranges.
     */
    private CoreServerCacheService coreServerSettingCacheService;
    private DeviceDBService deviceDBService;
    private NotificationRuleDBService notificationDBService;
    private CoreServerNotificationService coreServerNotificationService;
    private UserNotificationDBService userNotificationDBService;
    private NotificationGenerateUtils notificationGeneralUtils;
    private InterfaceDBService interfaceDBService;

    /**
     * Accepts the job without inspecting its content, so every scheduled run reaches handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Evaluates the whole content in one pass and reports success; failures inside evaluation are
     * not caught here.
     */
    @Override
    public Boolean handle() {
        List<PortTrafficHour> list = this.getJobContent();

        // Write to cache
        processTrafficHours(list);

        // The status records how many samples were received, not how many alarms resulted.
        this.getJob().setRunStatus(String.valueOf(list.size()) + " PortAlarm");

        return true;
    }

    /**
     * Nothing runs after handling; all output has already been pushed to the cache in
     * processTrafficHours.
     */
    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * Drives the evaluation and builds the result payload; an empty list returns before any
     * payload is sent.
     */
    private void processTrafficHours(List<PortTrafficHour> list) {

        if (Utils.isEmpty(list)) {
            return;
        }

        // One timestamp is taken for the run and stamped on every event info, so all samples in a
        // batch share the same creation time.
        Date date = new Date();
        // Samples with a null entry or empty device id are dropped by the grouping, so they never
        // reach evaluation.
        Map<String, List<PortTrafficHour>> map = groupByDeviceId(list);
        List<Alarm> deviceAlarms = new ArrayList<>();
        List<Alarm> addAlarms = new ArrayList<>();
        List<Alarm> updateAlarms = new ArrayList<>();
        List<Alarm> deleteAlarms = new ArrayList<>();
        List<AlarmHistory> alarmHistoryList = new ArrayList<>();
        // HashMap iteration gives no fixed device order, so alarms from different devices land in
        // the shared lists in arbitrary order.
        for (String deviceId : map.keySet()) {

            if (Utils.isEmpty(deviceId)) {
                continue;
            }

            List<PortTrafficHour> portTrafficHours = map.get(deviceId);

            if (Utils.isEmpty(portTrafficHours)) {
                continue;
            }

            // A device with no cached port settings is skipped entirely, so its samples neither
            // raise nor relieve any alarm.
            List<PortAlarmSetting> alarmSettingList = coreServerCacheService.getPortAlarmSettings(deviceId);

            if (Utils.isEmpty(alarmSettingList)) {
                continue;
            }

            for (PortTrafficHour portTrafficHour : portTrafficHours) {

                if (portTrafficHour == null) {
                    continue;
                }

                // All five accumulator lists are shared across devices and samples; nothing is
                // written until the loop ends.
                checkInterfaceAlarms(portTrafficHour, deviceId, alarmSettingList, date, deviceAlarms, addAlarms, updateAlarms, deleteAlarms, alarmHistoryList);
            }
        }

        // Each key is seeded with an empty list first, so a sent payload carries every key even
        // when a category had no changes.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("addAlarms", new ArrayList<Alarm>());
        jsonObject.put("updateAlarms", new ArrayList<Alarm>());
        jsonObject.put("addAlarmHistory", new ArrayList<AlarmHistory>());
        jsonObject.put("deleteAlarmIds", new ArrayList<String>());
        jsonObject.put("alarms", new ArrayList<Alarm>());

        if (!Utils.isEmpty(addAlarms)) {
            jsonObject.put("addAlarms", addAlarms);
        }

        if (!Utils.isEmpty(updateAlarms)) {
            jsonObject.put("updateAlarms", updateAlarms);
        }

        if (!Utils.isEmpty(alarmHistoryList)) {
            jsonObject.put("addAlarmHistory", alarmHistoryList);
        }

        if (!Utils.isEmpty(deleteAlarms)) {
            // Deletions are sent as alarm ids only, not as full alarm objects.
            jsonObject.put("deleteAlarmIds", deleteAlarms.stream().map(Alarm::getId).collect(Collectors.toList()));
        }

        // notificationType is set only when at least one alarm was added or updated in this run;
        // otherwise the key is absent.
        if (!Utils.isEmpty(deviceAlarms)) {
            jsonObject.put("alarms", deviceAlarms);
            jsonObject.put("notificationType", "Port");
        }

        // The payload is handed over once per run even if every list is empty.
        coreServerCacheService.putAlarmRsData(jsonObject);

    }

    /**
     * Maps trafficType to a measured value and unit, finds the first condition level that matches,
     * and creates or updates the alarm for that metric. Returns null when no level matches, when a
     * curb schedule suppresses the alarm, or when a Normal match relieves it.
     */
    @SuppressWarnings("Duplicates")
    private Alarm evaluateTrafficAlarm(PortTrafficHour portTrafficHour, String trafficType, Double totalPackets, long maximumBps, int ifIndex, Date date, InterfaceAlarmSetting intfAlarmSetting, PortBatchAlarmSetting portBatchAlarmSetting, PortAlarmSetting portAlarmSetting, List<Alarm> addAlarms, List<Alarm> updateAlarms, List<Alarm> deleteAlarms, List<AlarmHistory> alarmHistoryList, String deviceId) {

        String type = null;
        Double value = null;
        String unit = null;

        // Type names are matched case-insensitively but stored in their canonical spelling; an
        // unrecognized type leaves value null, so no condition can match.
        if ("txTraffic".equalsIgnoreCase(trafficType)) {

            value = portTrafficHour.getTransmittedSpeed();
            type = "txTraffic";
            unit = "bps";
        }

        if ("rxTraffic".equalsIgnoreCase(trafficType)) {

            value = portTrafficHour.getReceivedSpeed();
            type = "rxTraffic";
            unit = "bps";
        }

        if ("txPackage".equalsIgnoreCase(trafficType)) {

            value = portTrafficHour.getIfOutPps();
            type = "txPackage";
            unit = "pps";
        }

        if ("rxPackage".equalsIgnoreCase(trafficType)) {

            value = portTrafficHour.getIfInPps();
            type = "rxPackage";
            unit = "pps";
        }

        // Errors are a percentage of all packets counted for the sample: for example 5 inbound
        // plus 5 outbound errors over 1000 packets gives 10 / 1000 * 100 = 1.0%.
        if ("errors".equalsIgnoreCase(trafficType)) {

            double ifInErrors = portTrafficHour.getIfInErrorsDiff() == null ? 0 : portTrafficHour.getIfInErrorsDiff();
            double ifOutErrors = portTrafficHour.getIfOutErrorsDiff() == null ? 0 : portTrafficHour.getIfOutErrorsDiff();

            double total = ifInErrors + ifOutErrors;

            // With no packets counted, the rate is reported as 0.0 rather than dividing by zero,
            // which would give NaN or Infinity.
            if (totalPackets != 0) {
                value = Utils.formatDouble(total / totalPackets * 100, 2);
            } else {
                value = 0.0;
            }

            type = "errors";
            unit = "%";
        }

        // Discards use the same percentage formula as errors, with the same zero-packet rule.
        if ("discards".equalsIgnoreCase(trafficType)) {

            double ifInDiscards = portTrafficHour.getIfInDiscardsDiff() == null ? 0 : portTrafficHour.getIfInDiscardsDiff();
            double ifOutDiscards = portTrafficHour.getIfOutDiscardsDiff() == null ? 0 : portTrafficHour.getIfOutDiscardsDiff();

            double total = ifInDiscards + ifOutDiscards;

            if (totalPackets != 0) {
                value = Utils.formatDouble(total / totalPackets * 100, 2);
            } else {
                value = 0.0;
            }

            type = "discards";
            unit = "%";
        }

        // Utilization is summed rx and tx over twice the port speed: 300 Mbps rx plus 100 Mbps tx
        // on a 1 Gbps port gives 400e6 * 100 / 2e9 = 20.0%. An unknown or zero speed reports 0.
        if ("utilization".equalsIgnoreCase(trafficType)) {

            value = (double) 0;

            if (maximumBps > 0) {

                double rx = portTrafficHour.getReceivedSpeed() == null ? 0 : portTrafficHour.getReceivedSpeed();
                double tx = portTrafficHour.getTransmittedSpeed() == null ? 0 : portTrafficHour.getTransmittedSpeed();

                double total = rx + tx;

                value = Utils.formatDouble(total * 100 / (2 * maximumBps), 2);
            }

            type = "utilization";
            unit = "%";
        }

        Event event = null;

        String ruleContent = null;

        // Normal is tested before the alarm levels, so a value that satisfies the normal condition
        // counts as recovery even if it would also meet a higher level. For the first level that
        // matches, the measured message is kept as ruleContent and the event message is replaced
        // by the rule text.
        PortAlarmCondition normalCond = intfAlarmSetting.getNormalCond();

        event = evaluateCondition(value, normalCond, ifIndex, type, unit, "Normal");

        if (event != null) {
            ruleContent = event.getMessage();
            event.setMessage(buildRuleDescription(normalCond, type, portBatchAlarmSetting.getName(), unit));
        }

        // Remaining levels are tried from most to least severe, and the first match stops the
        // search.
        if (event == null) {

            PortAlarmCondition criticalCond = intfAlarmSetting.getCriticalCond();

            event = evaluateCondition(value, criticalCond, ifIndex, type, unit, "Critical");

            if (event != null) {
                ruleContent = event.getMessage();
                event.setMessage(buildRuleDescription(criticalCond, type, portBatchAlarmSetting.getName(), unit));
            }
        }

        if (event == null) {

            PortAlarmCondition warningCond = intfAlarmSetting.getWarningCond();

            event = evaluateCondition(value, warningCond, ifIndex, type, unit, "Warning");
            if (event != null) {
                ruleContent = event.getMessage();
                event.setMessage(buildRuleDescription(warningCond, type, portBatchAlarmSetting.getName(), unit));
            }
        }

        if (event == null) {
            PortAlarmCondition infoCond = intfAlarmSetting.getInfoCond();

            event = evaluateCondition(value, infoCond, ifIndex, type, unit, "Info");
            if (event != null) {
                ruleContent = event.getMessage();
                event.setMessage(buildRuleDescription(infoCond, type, portBatchAlarmSetting.getName(), unit));
            }
        }

        // The helper's scaled value and unit prefix are joined with the metric unit to form the
        // displayed sample value.
        Map<String, Object> map = Utils.upgradePackage2Higher(value, 2);

        EventInfo eventInfo = new EventInfo();
        eventInfo.setValue(map.get("value").toString() + map.get("unit").toString() + unit);
        eventInfo.setCreateTimetamp(date.getTime());

        // A null event makes createOrUpdateAlarm return null, so a sample that matches no level
        // leaves any existing alarm untouched.
        Alarm alarm = createOrUpdateAlarm(portAlarmSetting, intfAlarmSetting, event, deviceId, eventInfo, ifIndex, ruleContent, portBatchAlarmSetting.getName(), addAlarms, updateAlarms, deleteAlarms, alarmHistoryList);

        return alarm;
    }

    /**
     * Resolves the rule that applies to one sample's port and evaluates each metric defined by
     * that rule. Alarms that were actually added or updated are collected into deviceAlarms for
     * notification.
     */
    @SuppressWarnings("Duplicates")
    private void checkInterfaceAlarms(PortTrafficHour portTrafficHour, String deviceId, List<PortAlarmSetting> alarmSettingList, Date date, List<Alarm> deviceAlarms, List<Alarm> addAlarms, List<Alarm> updateAlarms, List<Alarm> deleteAlarms, List<AlarmHistory> alarmHistoryList) {

        int ifIndex = portTrafficHour.getIfIndex();

        // A missing interface speed becomes 0, which turns utilization off for this sample.
        long maximumBps = portTrafficHour.getSpeed() == null ? 0 : portTrafficHour.getSpeed().longValue();

        PortAlarmSetting portAlarmSetting = null;

        // The first open setting whose ifIndex matches wins; later settings for the same port are
        // ignored.
        for (PortAlarmSetting alarmSetting : alarmSettingList) {

            if (alarmSetting == null) {
                continue;
            }

            // An isOpen value of null is treated the same as closed.
            if (alarmSetting.getIsOpen() == null || !alarmSetting.getIsOpen()) {
                continue;
            }

            if (ifIndex != alarmSetting.getIfIndex()) {
                continue;
            }

            portAlarmSetting = alarmSetting;
            break;
        }

        if (portAlarmSetting == null) {
            return;
        }

        // The per-port setting only points to a batch rule; thresholds and conditions come from
        // that batch.
        if (Utils.isEmpty(portAlarmSetting.getBatchSettingId())) {
            return;
        }

        PortBatchAlarmSetting portBatchAlarmSetting = coreServerCacheService.getPortBatchAlarmSetting(portAlarmSetting.getBatchSettingId());

        if (null == portBatchAlarmSetting) {
            return;
        }

        // From here the batch's embedded setting replaces the matched per-port one, and it is what
        // createOrUpdateAlarm receives, so curb schedules are read from the batch.
        PortAlarmSetting alarmSetting = portBatchAlarmSetting.getAlarmSetting();

        if (null == alarmSetting) {
            return;
        }

        // Each interface setting names one metric type with its own Normal, Critical, Warning and
        // Info conditions.
        List<InterfaceAlarmSetting> interfaceAlarmSettingList = alarmSetting.getInterfaceAlarmSettings();

        if (Utils.isEmpty(interfaceAlarmSettingList)) {
            return;
        }

        for (InterfaceAlarmSetting intfAlarmSetting : interfaceAlarmSettingList) {
            if (intfAlarmSetting == null) {
                continue;
            }

            // Total packets are inbound plus outbound, unicast plus non-unicast, with missing
            // counters counted as 0; they form the denominator for the errors and discards
            // percentages.
            Double twoPackage = ((portTrafficHour.getIfInNUcastPktsDiff() == null) ? 0.0 : portTrafficHour.getIfInNUcastPktsDiff().doubleValue())
                    + ((portTrafficHour.getIfInUcastPktsDiff() == null) ? 0.0 : portTrafficHour.getIfInUcastPktsDiff().doubleValue())
                    + ((portTrafficHour.getIfOutNUcastPktsDiff() == null) ? 0.0 : portTrafficHour.getIfOutNUcastPktsDiff().doubleValue())
                    + ((portTrafficHour.getIfOutUcastPktsDiff() == null) ? 0.0 : portTrafficHour.getIfOutUcastPktsDiff().doubleValue());

            Alarm alarm = evaluateTrafficAlarm(portTrafficHour, intfAlarmSetting.getType(), twoPackage, maximumBps, ifIndex, date,
                    intfAlarmSetting, portBatchAlarmSetting, alarmSetting, addAlarms, updateAlarms, deleteAlarms, alarmHistoryList, deviceId);

            // A lower-level match on an existing alarm returns that alarm without queuing it, and
            // this containment check keeps such alarms out of deviceAlarms.
            if (alarm != null && (addAlarms.contains(alarm) || updateAlarms.contains(alarm))) {
                deviceAlarms.add(alarm);
            }

        }

    }

    /**
     * Builds the readable rule text, such as "[Alarm Rule]name; " followed by a newline and
     * "(utilization > 80%)". Each configured clause is wrapped in parentheses and the clauses are
     * joined with " OR ".
     */
    private String buildRuleDescription(PortAlarmCondition alarmCondition, String trafficType, String batchRuleName, String unit) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[Alarm Rule]").append(batchRuleName).append("; ").append("\n");

        SingleValue singleValue = alarmCondition.getSingleValue();
        SetValue setValue = alarmCondition.getSetValue();
        DoubleValue doubleValue = alarmCondition.getDoubleValue();

        if (singleValue != null && !Utils.isEmpty(singleValue.getValue())) {
            // A null or "-" unit is rewritten to "" on the condition object itself, so later reads
            // of that condition also see the empty unit.
            if (singleValue.getValueUnit() == null || singleValue.getValueUnit().equals("-")) {
                singleValue.setValueUnit("");
            }
            stringBuffer.append("(")
                    .append(trafficType).append(" ")
                    .append(singleValue.getOperation()).append(" ")
                    .append(singleValue.getValue())
                    .append(singleValue.getValueUnit())
                    .append(unit)
                    .append(")")
                    .append(" OR ");
        }

        if (doubleValue != null && !Utils.isEmpty(doubleValue.getLeftValue()) && !Utils.isEmpty(doubleValue.getRightValue())) {

            if (doubleValue.getLeftValueUnit() == null || doubleValue.getLeftValueUnit().equals("-")) {
                doubleValue.setLeftValueUnit("");
            }

            if (doubleValue.getRightValueUnit() == null || doubleValue.getRightValueUnit().equals("-")) {
                doubleValue.setRightValueUnit("");
            }

            stringBuffer.append("(")
                    .append(trafficType).append(" ")
                    .append(doubleValue.getLeftOper()).append(" ")
                    .append(doubleValue.getLeftValue())
                    .append(doubleValue.getLeftValueUnit())
                    .append(unit)
                    .append(" && ")
                    .append(doubleValue.getRightOper()).append(" ")
                    .append(doubleValue.getRightValue())
                    .append(doubleValue.getRightValueUnit())
                    .append(unit)
                    .append(")")
                    .append(" OR ");
        }

        // Set clauses render the whole value list with its toString form, followed by the unit.
        if (setValue != null && !Utils.isEmpty(setValue.getValues())) {
            if (setValue.getValueUnit() == null || setValue.getValueUnit().equals("-")) {
                setValue.setValueUnit("");
            }

            // Only notContains changes the wording; every other set operation is described as
            // "belongs to".
            String operation = " belongs to ";
            if (setValue.getOperation().equals("notContains")) {
                operation = " does not belongs to ";
            }

            stringBuffer.append("(")
                    .append(trafficType).append(operation)
                    .append(setValue.getValues().toString())
                    .append(setValue.getValueUnit())
                    .append(unit)
                    .append(")")
                    .append(" OR ");
        }

        // Strip the trailing " OR "
        stringBuffer.delete(stringBuffer.length() - 4, stringBuffer.length());

        return stringBuffer.toString();
    }

    /**
     * Tries the single-value clause, then the range clause, then the set clause, and the first one
     * that yields a non-empty message decides the match. That message becomes the event text, the
     * event gets a fresh UUID and the current time, and it carries the requested level.
     */
    @SuppressWarnings("Duplicates")
    private Event evaluateCondition(Double value, PortAlarmCondition alarmCondition, int ifIndex, String type, String unit, String level) {

        Event event = null;

        String message = null;

        // A null value, for example from an unrecognized traffic type, never matches any level.
        if (value == null) {
            return event;
        }

        if (alarmCondition == null) {
            return event;
        }

        message = buildSingleValueMessage(value, alarmCondition.getSingleValue(), ifIndex, type, unit);

        if (Utils.isEmpty(message)) {
            message = buildDoubleValueMessage(value, alarmCondition.getDoubleValue(), ifIndex, type, unit);
        }

        if (Utils.isEmpty(message)) {
            message = buildSetValueMessage(value, alarmCondition.getSetValue(), ifIndex, type, unit);
        }

        if (!Utils.isEmpty(message)) {
            event = new Event(Utils.getUUID(), level, message, 0, null, new Date().getTime());
        }

        return event;
    }

    /**
     * Tests a set condition and returns a message on a match, or an empty string if there is no
     * match or no usable values. The match is tested against the decimal string of value.
     */
    private String buildSetValueMessage(Double value, SetValue setValue, Integer ifIndex, String type, String unit) {

        StringBuffer setMessage = new StringBuffer();

        Map<String, Object> map = Utils.upgradePackage2Higher(value, 2);

        if (setValue == null || Utils.isEmpty(setValue.getValues())) {
            return setMessage.toString();
        }

        // The unit multiplier applies only to the equals operation; contains and notContains
        // compare raw text.
        long num = this.getUnitMultiplier(setValue.getValueUnit());
        String oper = setValue.getOperation();

        boolean flag = false;
        String cont = ") belongs to ";

        // contain starts at the full list size, and empty items are skipped without counting down,
        // so notContains matches only when every item is non-empty and absent.
        int contain = setValue.getValues().size();
        for (String item : setValue.getValues()) {
            if (Utils.isEmpty(item)) {
                continue;
            }

            // Numeric items are scaled and then compared as strings: value 2000000.0 against item
            // "2" with unit M becomes "2000000.0" and matches.
            if (oper.equals("equals")) {
                if (Utils.isNumeric(item)) {
                    item = String.valueOf(Double.valueOf(item) * num);
                }

                if (String.valueOf(value).equals(item)) {
                    flag = true;
                    cont = ") belongs to ";
                }
            } else if (oper.equals("contains")) {
                // The item is tested as a substring of the value text, so "5" is found in "15.0".
                if (String.valueOf(value).contains(item)) {
                    flag = true;
                    cont = ") contains one or more items in the collection ";
                }
            } else if (oper.equals("notContains")) {
                // Each absent item counts down; only when all of them are absent does the match
                // fire.
                if (!String.valueOf(value).contains(item)) {
                    contain--;
                    if (contain == 0) {
                        flag = true;
                        cont = ") does not contain any items in the collection ";
                    }
                }
            }

            // The first matching item ends the loop, and the message lists the whole value set
            // rather than just the matched item.
            if (flag) {
                setMessage.append(Utils.capitalize(type))
                        .append(" (").append(map.get("value")).append(map.get("unit")).append(unit)
                        .append(cont).append(setValue.getValues().toString()).append(setValue.getValueUnit()).append(unit)
                        .append(". Port: ").append(ifIndex);

                break;
            }
        }

        return setMessage.toString();
    }

    /**
     * Compares value against the threshold times its unit multiplier: ">" 500 with unit K means
     * value > 500000, so 600000 bps matches. Returns an empty string when nothing matches.
     */
    private String buildSingleValueMessage(Double value, SingleValue singleValue, Integer ifIndex, String type, String unit) {

        StringBuffer singleMessage = new StringBuffer();

        Map<String, Object> map = Utils.upgradePackage2Higher(value, 2);

        if (singleValue == null || Utils.isEmpty(singleValue.getValue())) {
            return singleMessage.toString();
        }

        String oper = singleValue.getOperation();
        String val = singleValue.getValue();
        // A non-numeric threshold makes parseDouble throw NumberFormatException, which is not
        // caught anywhere in this class.
        double rvnum = Double.parseDouble(val);
        Long num = getUnitMultiplier(singleValue.getValueUnit());

        boolean flag = false;

        if (">".equalsIgnoreCase(oper)) {
            if (value > (rvnum * num)) {
                flag = true;
            }
        } else if (">=".equalsIgnoreCase(oper)) {
            if (value >= (rvnum * num)) {
                flag = true;
            }
        } else if ("<".equalsIgnoreCase(oper)) {
            if (value < (rvnum * num)) {
                flag = true;
            }
        } else if ("<=".equalsIgnoreCase(oper)) {
            if (value <= (rvnum * num)) {
                flag = true;
            }
        } else if ("=".equalsIgnoreCase(oper)) {
            // "=" is exact double equality, so a computed value that differs by rounding does not
            // match.
            if (value == (rvnum * num)) {
                flag = true;
            }
        }

        // An unrecognized operator leaves flag false, so the condition never matches.
        if (flag) {
            singleMessage.append(Utils.capitalize(type))
                    .append(" (").append(map.get("value")).append(map.get("unit")).append(unit)
                    .append(") ")
                    .append(oper)
                    .append(" ").append(val).append(singleValue.getValueUnit() == null ? "" : singleValue.getValueUnit()).append(unit)
                    .append(". Port: ").append(ifIndex);
        }

        return singleMessage.toString();
    }

    /**
     * Checks a range condition whose lower bound uses > or >= and upper bound uses < or <=, with
     * each bound scaled by its own unit. For example > 10 M and <= 1 G matches 10e6 < value <=
     * 1e9. Other operator pairs never match.
     */
    private String buildDoubleValueMessage(Double value, DoubleValue doubleValue, Integer ifIndex, String type, String unit) {

        StringBuffer doubleMessage = new StringBuffer();

        Map<String, Object> map = Utils.upgradePackage2Higher(value, 2);

        if (doubleValue == null) {
            return doubleMessage.toString();
        }

        String lopr = doubleValue.getLeftOper();
        String lvalue = doubleValue.getLeftValue();
        // A null unit becomes "" here, which gives a multiplier of 1 and prints nothing in the
        // message.
        String lval = doubleValue.getLeftValueUnit() == null ? "" : doubleValue.getLeftValueUnit();

        String ropr = doubleValue.getRightOper();
        String rvalue = doubleValue.getRightValue();
        String rval = doubleValue.getRightValueUnit() == null ? "" : doubleValue.getRightValueUnit();

        // A null bound string makes parseDouble throw NullPointerException before any comparison
        // runs.
        double vnum = value;
        double lvnum = Double.parseDouble(lvalue) * getUnitMultiplier(lval);
        double rvnum = Double.parseDouble(rvalue) * getUnitMultiplier(rval);
        boolean flag = false;

        if (">".equalsIgnoreCase(lopr)
                && "<".equalsIgnoreCase(ropr)) {
            //两个参数中都 大于 min， 小于 max
            if (vnum > lvnum && value < rvnum) {
                flag = true;
            }
        } else if (">=".equalsIgnoreCase(lopr) && "<".equalsIgnoreCase(ropr)) {
            if (vnum >= lvnum && value < rvnum) {
                flag = true;
            }
        } else if (">".equalsIgnoreCase(lopr) && "<=".equalsIgnoreCase(ropr)) {
            if (vnum > lvnum && value <= rvnum) {
                flag = true;
            }
        } else if (">=".equalsIgnoreCase(lopr) && "<=".equalsIgnoreCase(ropr)) {
            if (vnum >= lvnum && value <= rvnum) {
                flag = true;
            }
        }

        if (flag) {
            doubleMessage.append(Utils.capitalize(type)).append(" (").append(map.get("value")).append(map.get("unit")).append(unit)
                    .append(") ")
                    .append(lopr)
                    .append(" ").append(lvalue).append(lval).append(unit)
                    .append(" && ")
                    .append(ropr)
                    .append(" ").append(rvalue).append(rval).append(unit)
                    .append(". Port: ").append(ifIndex);
        }

        return doubleMessage.toString();
    }

    /**
     * Merges a matched event into the latest stored alarm for the same device, port and type, or
     * creates a new one. Changes are recorded only in the shared lists. Returns the affected
     * alarm, or null when there is no event, the alarm is suppressed, or it was relieved.
     */
    @SuppressWarnings("Duplicates")
    private Alarm createOrUpdateAlarm(PortAlarmSetting portAlarmSetting, InterfaceAlarmSetting intfAlarmSetting, Event event, String deviceId, EventInfo eventInfo, Integer portIndex, String ruleContent, String batchRuleName, List<Alarm> addAlarms, List<Alarm> updateAlarms, List<Alarm> deleteAlarms, List<AlarmHistory> alarmHistoryList) {

        // A sample that matched no level arrives with a null event and stops here without side
        // effects.
        if (portAlarmSetting == null || intfAlarmSetting == null || event == null || deviceId == null || eventInfo == null) {
            return null;
        }

        Date date = new Date();

        Alarm alarm = null;

        String level = event.getLevel();

        String ifIndexStr = portIndex + "";
        String type = intfAlarmSetting.getType();

        NotificationRule notificationRule = null;

        // The port index is sent to the lookup as a string.
        alarm = alarmDBService.queryLatelyPortAlarm(deviceId, ifIndexStr, type);

        // Curb schedules suppress only non-Normal events; Normal events still run, so an alarm can
        // recover while suppression is active.
        if (!"Normal".equalsIgnoreCase(level)) {
            List<String> curbScheduleIds = portAlarmSetting.getCurbScheduleIds();

            if (!Utils.isEmpty(curbScheduleIds)) {

                List<ScheduleRange> list = coreServerSettingCacheService.getScheduleRanges(curbScheduleIds);

                if (!Utils.isEmpty(list)) {
                    for (ScheduleRange scheduleRange : list) {
                        if (scheduleRange != null && ScheduleUtils.checkReachRangeTime(scheduleRange)) {
                            logger.error("No alarm generated within the inhibition plan");
                            return null;
                        }
                    }
                }
            }
        }

        // Without a stored alarm, only Critical, Warning or Info can create one, and a Normal
        // match does nothing.
        if (alarm == null) {

            boolean createFlag = false;

            if (intfAlarmSetting.getCriticalCond() != null && "Critical".equals(level)) {
                createFlag = true;
            } else if (intfAlarmSetting.getWarningCond() != null && "Warning".equals(level)) {
                createFlag = true;
            } else if (intfAlarmSetting.getInfoCond() != null && "Info".equals(level)) {
                createFlag = true;
            }

            if (createFlag) {

                List<EventInfo> infoList = new ArrayList<>();

                infoList.add(eventInfo);
                event.setInfos(infoList);

                List<Event> eventList = new ArrayList<>();

                eventList.add(event);

                // A new alarm starts with this single event and its one sample info, and its
                // message is the measured ruleContent.
                alarm = new Alarm(Utils.getUUID(), deviceId, portIndex, type, level, Utils.getLevelOrder(level), "Wired Traffic", ruleContent, 0, 0, 0l, eventList, date, date);

                alarm.setMessage(ruleContent);

                addAlarms.add(alarm);

                List<Alarm> alarmList = Lists.newArrayList();

                alarmList.add(alarm);

                // The configured action script runs only when the alarm is actually created.
                AlarmJobUtils.executeScript(level, intfAlarmSetting, deviceId, coreServerActionService);

                logger.info("Generate an alarm of port monitor(alarmId: {}, deviceId: {})", alarm.getId(), deviceId);
            }
        } else if (alarm != null) {

            // Ranking used to compare the stored level with the new one: Critical 4, Warning 3,
            // Info 2.
            Map<String, Integer> levelOrderMap = new HashMap<>();

            levelOrderMap.put("Critical", 4);
            levelOrderMap.put("Warning", 3);
            levelOrderMap.put("Info", 2);

            alarm.setUpdateTime(new Date());

            // Duration is the time in milliseconds from creation to now, clamped to 0 if the
            // create time is missing or lies in the future.
            long duration = 0;

            if (alarm.getCreateTime() != null) {
                duration = new Date().getTime() - alarm.getCreateTime().getTime();
            }

            if (duration <= 0) {
                duration = 0;
            }

            alarm.setDuration(duration);

            List<Event> eventList = alarm.getEvents();

            if (Utils.isEmpty(eventList)) {
                eventList = new ArrayList<>();
                alarm.setEvents(eventList);
            }

            // Each Normal sample adds to relievingCnt and clears upgradeCnt. Relief happens once
            // the count reaches repeatTimes, which defaults to 1. With repeatTimes 3, the first
            // two Normal samples only queue updates with counts 1 and 2, and the third relieves
            // the alarm.
            if ("Normal".equalsIgnoreCase(level)) { //恢复类型
                Integer repeatTimes = intfAlarmSetting.getNormalCond().getRepeatTimes();

                if (repeatTimes == null) {
                    repeatTimes = 1;
                }

                int canelKeepCnt = alarm.getRelievingCnt();

                canelKeepCnt++;

                alarm.setUpgradeCnt(0);
                alarm.setRelievingCnt(canelKeepCnt);

                updateAlarms.add(alarm);

                // The relieved alarm stays in updateAlarms; returning null keeps it out of
                // deviceAlarms.
                if (canelKeepCnt >= repeatTimes) {
                    AlarmJobUtils.reliefAlarm(alarm, AlarmJobUtils.rebuildMessage(ruleContent, repeatTimes), notificationRule, deleteAlarms, alarmHistoryList);
                    AlarmJobUtils.executeScript(level, intfAlarmSetting, deviceId, coreServerActionService);
                    return null; //监控告警already被取消，返回空
                }
            } else {//告警类型
                // Any non-Normal sample breaks a recovery streak by resetting relievingCnt.
                int levelOrder = levelOrderMap.get(alarm.getLevel());
                int newLevelOrder = levelOrderMap.get(level);
                alarm.setRelievingCnt(0);

                // A more severe sample raises the alarm at once and resets both counters.
                if (newLevelOrder > levelOrder) {

                    alarm.setLevel(event.getLevel());
                    alarm.setLevelOrder(Utils.getLevelOrder(event.getLevel()));
                    alarm.setUpgradeCnt(0);
                    alarm.setRelievingCnt(0);
                    AlarmJobUtils.upgradeAlarm(event, alarm, eventInfo);
                    alarm.setMessage(ruleContent);

                    updateAlarms.add(alarm);

                    AlarmJobUtils.executeScript(level, intfAlarmSetting, deviceId, coreServerActionService);

                    logger.info("Alarm upgrade(alarmId: {}, deviceId: {})", alarm.getId(), deviceId);
                } else if (newLevelOrder == levelOrder) {
                    boolean reLevelFlag = false;
                    int upgradeCnt = alarm.getUpgradeCnt();
                    upgradeCnt++;

                    alarm.setUpgradeCnt(upgradeCnt);
                    alarm.setRelievingCnt(0);
                    alarm.setMessage(ruleContent);

                    PortAlarmCondition alarmCondition = null;
                    String reLevel = null;
                    // Only Info and Warning have a next level; a repeated Critical just keeps
                    // counting.
                    if ("Info".equals(alarm.getLevel())) {
                        alarmCondition = intfAlarmSetting.getInfoCond();
                        reLevel = "Warning";
                    }

                    if ("Warning".equals(alarm.getLevel())) {
                        alarmCondition = intfAlarmSetting.getWarningCond();
                        reLevel = "Critical";
                    }

                    // Escalation needs upgrade enabled and upgradeCnt at least repeatTimes: with
                    // Warning and repeatTimes 3, the third consecutive Warning raises the alarm to
                    // Critical and resets the counters.
                    if (alarmCondition != null
                            && alarmCondition.getIsOpenUpgrade() != null
                            && alarmCondition.getIsOpenUpgrade() == true
                            && alarmCondition.getRepeatTimes() != null
                            && alarm.getUpgradeCnt() >= alarmCondition.getRepeatTimes()) {
                        alarm.setUpgradeCnt(0);
                        alarm.setRelievingCnt(0);
                        alarm.setMessage(AlarmJobUtils.upgradeMessage(alarm.getLevel(), reLevel, alarmCondition.getRepeatTimes(), portIndex + ""));
                        alarm.setLevel(reLevel);
                        alarm.setLevelOrder(Utils.getLevelOrder(reLevel));

                        reLevelFlag = true;

                        logger.info("Alarm upgrade(alarmId: {}, deviceId: {})", alarm.getId(), deviceId);
                    }

                    // The limit defaults to 1 when no repeat count is configured; it is used only
                    // in the escalation event message.
                    Integer upgradeLimit = 1;
                    if (alarmCondition != null && alarmCondition.getRepeatTimes() != null) {
                        upgradeLimit = alarmCondition.getRepeatTimes();
                    }
                    // The repeat is recorded under the sample's own level, before any escalation.
                    appendRepeatedEvent(eventList, eventInfo, event, reLevelFlag, ruleContent, upgradeLimit);

                    alarm.setEvents(eventList);

                    updateAlarms.add(alarm);

                    // The script runs on an escalation but not on a plain repeat.
                    if (reLevelFlag) {
                        AlarmJobUtils.executeScript(level, intfAlarmSetting, deviceId, coreServerActionService);
                    }
                }
            }
        }

        return alarm;
    }

    /**
     * Records one more repetition on the first stored event whose level matches the sample's
     * level, and adds a new empty event when the alarm was escalated. If no stored event has that
     * level, nothing is recorded.
     */
    private void appendRepeatedEvent(List<Event> eventList, EventInfo eventInfo, Event event, boolean reLevelFlag, String ruleContent, Integer upgradeLimit) {
        if (Utils.isEmpty(eventList) || event == null) {
            return;
        }

        Date date = new Date();

        Event newEvent = null;

        String level = event.getLevel();

        for (Event e : eventList) {
            if (e == null) {
                continue;
            }
            if (e.getLevel().equalsIgnoreCase(level)) {
                if (e.getInfos() == null) {
                    e.setInfos(new ArrayList<>());
                }

                // An event that had no infos before this call keeps repetitions at 0, so its first
                // recorded sample does not count as a repeat.
                e.setRepetitions(e.getRepetitions() + 1);

                if (Utils.isEmpty(e.getInfos())) {
                    e.setRepetitions(0);
                }

                e.setUpdateTimestamp(date.getTime());

                // Keep at most 100 infos per event, dropping the oldest
                List<EventInfo> elist = new ArrayList<>();
                // At 100 or more infos, the oldest size - 99 are dropped before the append: 100
                // infos lose 1, then the new one brings the total back to 100.
                if (e.getInfos().size() >= 100) {
                    for (int i = 0; i <= e.getInfos().size() - 100; i++) {
                        elist.add(e.getInfos().get(i));
                    }
                }
                e.getInfos().removeAll(elist);
                e.getInfos().add(eventInfo);
                // The escalation event is added after the loop, so the list is not modified while
                // it is being iterated.
                if (reLevelFlag) {
                    newEvent = new Event();
                    newEvent.setId(Utils.getUUID());
                    newEvent.setInfos(new ArrayList<>());
                    if ("Info".equalsIgnoreCase(level)) {
                        newEvent.setLevel("Warning");
                        newEvent.setMessage(AlarmJobUtils.rebuildMessage("Warning", level, upgradeLimit, ruleContent));
                    } else if ("Warning".equalsIgnoreCase(level)) {
                        newEvent.setLevel("Critical");
                        newEvent.setMessage(AlarmJobUtils.rebuildMessage("Critical", level, upgradeLimit, ruleContent));
                    }
                    newEvent.setRepetitions(0);
                    newEvent.setUpdateTimestamp(date.getTime());
                }
                break;
            }
        }
        if (newEvent != null) {
            eventList.add(newEvent);
        }
    }

    /**
     * Returns the decimal multiplier for K, M or G, matched case-insensitively, so "m" gives 1e6;
     * null, empty, "-" or any other text gives 1.
     */
    private Long getUnitMultiplier(String unit) {
        Long num = 1l;

        if (!Utils.isEmpty(unit)) {
            if (unit.equalsIgnoreCase("K")) {
                num = 1000l;
            } else if (unit.equalsIgnoreCase("M")) {
                num = 1000000l;
            } else if (unit.equalsIgnoreCase("G")) {
                num = 1000000000l;
            }
        }

        return num;
    }

    /**
     * Buckets samples by device id and keeps their original order within each device; null samples
     * and empty ids are dropped.
     */
    private Map<String, List<PortTrafficHour>> groupByDeviceId(List<PortTrafficHour> list) {
        Map<String, List<PortTrafficHour>> map = new HashMap<>();

        String deviceId;
        List<PortTrafficHour> portTrafficHours;

        for (PortTrafficHour portTrafficHour : list) {

            if (portTrafficHour == null) {
                continue;
            }

            if (Utils.isEmpty(portTrafficHour.getDeviceId())) {
                continue;
            }

            deviceId = portTrafficHour.getDeviceId();

            portTrafficHours = map.get(deviceId);

            // The first sample seen for a device creates its bucket.
            if (Utils.isEmpty(portTrafficHours)) {
                portTrafficHours = new ArrayList<>();
                map.put(deviceId, portTrafficHours);
            }

            portTrafficHours.add(portTrafficHour);

        }

        return map;
    }

    /**
     * Accessors through which the job runner injects each collaborator; the job reads the services
     * it needs only through these fields.
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public AlarmDBService getAlarmDBService() {
        return alarmDBService;
    }

    public void setAlarmDBService(AlarmDBService alarmDBService) {
        this.alarmDBService = alarmDBService;
    }

    public AlarmHistoryDBService getAlarmHistoryDBService() {
        return alarmHistoryDBService;
    }

    public void setAlarmHistoryDBService(AlarmHistoryDBService alarmHistoryDBService) {
        this.alarmHistoryDBService = alarmHistoryDBService;
    }

    public UserDBService getUserDBService() {
        return userDBService;
    }

    public void setUserDBService(UserDBService userDBService) {
        this.userDBService = userDBService;
    }

    public CoreServerActionService getCoreServerActionService() {
        return coreServerActionService;
    }

    public void setCoreServerActionService(CoreServerActionService coreServerActionService) {
        this.coreServerActionService = coreServerActionService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public CoreServerCacheService getCoreServerSettingCacheService() {
        return coreServerSettingCacheService;
    }

    public void setCoreServerSettingCacheService(CoreServerCacheService coreServerSettingCacheService) {
        this.coreServerSettingCacheService = coreServerSettingCacheService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public NotificationRuleDBService getNotificationDBService() {
        return notificationDBService;
    }

    public void setNotificationDBService(NotificationRuleDBService notificationDBService) {
        this.notificationDBService = notificationDBService;
    }

    public CoreServerNotificationService getCoreServerNotificationService() {
        return coreServerNotificationService;
    }

    public void setCoreServerNotificationService(CoreServerNotificationService coreServerNotificationService) {
        this.coreServerNotificationService = coreServerNotificationService;
    }

    public UserNotificationDBService getUserNotificationDBService() {
        return userNotificationDBService;
    }

    public void setUserNotificationDBService(UserNotificationDBService userNotificationDBService) {
        this.userNotificationDBService = userNotificationDBService;
    }

    public NotificationGenerateUtils getNotificationGeneralUtils() {
        return notificationGeneralUtils;
    }

    public void setNotificationGeneralUtils(NotificationGenerateUtils notificationGeneralUtils) {
        this.notificationGeneralUtils = notificationGeneralUtils;
    }

    public InterfaceDBService getInterfaceDBService() {
        return interfaceDBService;
    }

    public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }
}
