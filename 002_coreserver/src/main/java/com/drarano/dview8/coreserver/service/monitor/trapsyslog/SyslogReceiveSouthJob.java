/*
 * Turns a batch of received syslog items into SysLog records tagged with a severity, hands them to
 * the alarm service, and relays the raw message texts through UdpUtils to the configured forward
 * list. handle walks the job content in order. It drops null, repeated, incomplete and unmanaged
 * items, reads the leading PRI as a severity name and strips the header from the text. Repeats are
 * found through a hash cache held by the injected cache service, so entries written by one job
 * affect later jobs. postHandle then writes the boolean outcome to the stored task and hands
 * failed runs to the failure-task store.
 */
package com.drarano.dview8.coreserver.service.monitor.trapsyslog;

import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.coreserver.utils.UdpUtils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.settings.ForwardSyslogDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyslogReceiveSouthJob extends CoreServerJob<List<LogItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(SyslogReceiveSouthJob.class);

    /**
     * Matches one angle-bracketed run of digits anchored at the start of the text, so find()
     * returns only that leading PRI, e.g. "<13>" from "<13>Feb ...".
     */
    private static Pattern syslogPriPattern = Pattern.compile("^(<[0-9]{1,}>){1}");

    /**
     * Shared hash cache used to skip repeated items; it, the alarm service and the forward service
     * must be set before handle runs.
     */
    private CoreServerCacheService coreServerCacheHelper;

    private DeviceDBService deviceDBService;

    private SysLogDBService sysLogDBService;

    private ForwardSyslogDBService forwardSyslogDBService;

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private CoreServerAlarmService coreServerAlarmService;

    @Override
    public boolean check() {
        // Imposes no precondition: every job passes this check.
        return true;
    }

    @Override
    public Boolean handle() {
        List<LogItem> context = getJobContent();
        if(LogPrint.LogSyslog){logger.info("[Syslog] {}", Utils.obj2JsonStr(context));}
        // An empty or missing batch returns true, the success value, and nothing is forwarded.
        if (Utils.isEmpty(context)) {
            logger.info("[Syslog] Receive Syslogs are empty.-{}", context);
            return true;
        }
        List<SysLog> sysLogs = new ArrayList<>();
        List<String> syslogMessages = new ArrayList<>();
        Date receiveTime = new Date();
        for (LogItem syslog : context) {
            if (syslog == null) {
                logger.info("Receive logItem is null.");
                continue;
            }
            // Skip items already seen recently
            Integer hashCode = syslog.toString().hashCode();
            Integer cacheHashCode = coreServerCacheHelper.getLogHashCode(hashCode);
            if (cacheHashCode != null) {
                logger.info("Received same logItem({}) in a minute.", syslog.toString());
                continue;
            }
            coreServerCacheHelper.putLogHashCode(hashCode, hashCode);

            String sender = syslog.getIp();
            if (Utils.isEmpty(sender)) {
                logger.error("Invalid ip for the syslog.{}", syslog.toString());
                continue;
            }
            String networkId = syslog.getNetworkId();
            if (Utils.isEmpty(networkId)) {
                logger.error("Invalid networkId for the syslog.{}", syslog.toString());
                continue;
            }
            String syslogInfo = syslog.getMessage();
            if (Utils.isEmpty(syslogInfo)) {
                logger.error("This sysLog content is empty.{}", syslog.toString());
                continue;
            }
            // The raw text is queued for forwarding before the PRI and device checks, so items
            // that fail those checks are still relayed unchanged.
            syslogMessages.add(syslogInfo);

            Matcher m = syslogPriPattern.matcher(syslogInfo);
            if (!m.find()) {
                logger.error("Invalid syslog(syslog:{})", syslogInfo);
                continue;
            }
            String pri = m.group(0);
            // Cuts the angle brackets: "<34>" gives "34".
            String priStr = pri.substring(1, pri.length() - 1);
            if (Utils.isEmpty(priStr)) {
                logger.info("Invalid PRI for the syslog(syslog:{})", syslogInfo);
                continue;
            }
            // The pattern admits only digits, but a value beyond int range makes Integer.valueOf
            // throw NumberFormatException, which handle does not catch.
            Integer PRI = Integer.valueOf(priStr);
            // The low three bits of PRI hold the severity: 34 % 8 = 2, which severityName maps to
            // Critical.
            String severity = severityName(PRI % 8);

            String deviceId = syslog.getDeviceId();
            // Only null marks an unmanaged sender; the id comes from the LogItem itself and no
            // lookup is done here.
            if (deviceId == null) {
                logger.info("Received a message sent by a device(ip: {}, networkId: {}) that is not managed.", sender, networkId);
                continue;
            }
            String message = stripSyslogHeader(syslogInfo, pri);
            String id = Utils.getUUID();
            // Both time fields get the single receiveTime taken before the loop, so every record
            // in one batch shares it.
            sysLogs.add(new SysLog(id, deviceId, sender, severity, message, null, receiveTime, receiveTime));
        }

        // Alarms are generated only when at least one item passed every check.
        if (!Utils.isEmpty(sysLogs)) {
            coreServerAlarmService.generateSyslogAlarms(sysLogs);
        }

        // Forwarding runs even when no SysLog was built, as long as a raw text was queued and the
        // forward list is not empty; a send failure is logged and the job still returns true.
        List forwardSyslogs = forwardSyslogDBService.queryAll();
        if (!Utils.isEmpty(forwardSyslogs) && !Utils.isEmpty(syslogMessages)) {
            try {
                UdpUtils.send(forwardSyslogs, syslogMessages);
            } catch (Exception e) {
                logger.error("Forward syslog failed. -{}", Utils.getErrorMsg(e));
            }
        }
        return true;
    }

    // Removes the PRI and, for some timestamp layouts, the header before the message text
    private String stripSyslogHeader(String syslogInfo2, String pri) {
        // replaceFirst treats pri as a regex; made only of digits and angle brackets, it matches
        // literally.
        String outputLog = syslogInfo2.replaceFirst(pri, "").trim();
        String srcLog = outputLog;
        String pat = "([0-2]?[0-9]|3[01]) ([01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]";
        List<String> month = Lists.newArrayList("Jan", "Feb", "Mar",
                "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
                "Dec");
        String validMsg;
        try{
            // Traced: "<34>Oct 11 22:14:15 host su: denied" becomes "Oct 11 22:14:15 host su:
            // denied". "Oct" is a month, "11 22:14:15" at 4..14 matches pat and "host" at 16..19
            // is not numeric. restMsg is then "host su: denied", and the text after its first
            // space, "su: denied", is returned.
            if (!month.contains(outputLog.subSequence(0, 3))) {
                return srcLog;
            }
            String time = outputLog.substring(4, 15);
            boolean isTime = Pattern.compile(pat).matcher(time).find();
            if (!isTime) {
                return srcLog;
            }
            // If the four characters after the time read as numeric and hold no dot, the
            // PRI-stripped text is returned whole.
            String year = outputLog.substring(16, 20);
            if (Utils.isNumeric(year) && !year.contains(".")) {
                return srcLog;
            }
            String restMsg = srcLog.substring(16, srcLog.length()).trim();
            String format = " ";
            // A rest starting with ':' loses only that colon; otherwise everything up to the first
            // space is cut, and with no space indexOf gives -1, so nothing is cut.
            if (restMsg.startsWith(":")) {
                format = ":";
            }
            validMsg = restMsg.substring(restMsg.indexOf(format) + 1,
                    restMsg.length());
        }catch(Exception e){
            // Texts too short for the fixed positions, e.g. under 20 characters after a month and
            // time, throw StringIndexOutOfBoundsException and fall back to the PRI-stripped text.
            logger.error("Get valid msg failed.{}",Utils.getErrorMsg(e));
            validMsg = outputLog;
        }
        return validMsg;
    }

    /**
     * Maps a 0..7 syslog severity to its standard name; any other value gives "Unknown".
     */
    private String severityName(Integer Severity) {
        String name = null;
        switch (Severity) {
            case 0:
                name = "Emergency";
                break;
            case 1:
                name = "Alert";
                break;
            case 2:
                name = "Critical";
                break;
            case 3:
                name = "Error";
                break;
            case 4:
                name = "Warning";
                break;
            case 5:
                name = "Notice";
                break;
            case 6:
                name = "Informational";
                break;
            case 7:
                name = "Debug";
                break;
            default:
                name = "Unknown";
        }
        return name;
    }

    @Override
    public void postHandle(Boolean s) {
        // Updates the copy read back from the database, so a task missing there is skipped without
        // error; null or false counts as failure.
        Task task = getJob();
        String taskId = task.getTaskId();
        Task storedTask = taskDBService.queryTaskById(taskId);
        if (storedTask != null) {
            if (s != null && s) {
                storedTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                storedTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // The base job's message is stored as the error message on success as well.
            storedTask.setErrorMessage(this.getMsg());
            storedTask.setUpdateTime(new Date());
            storedTask.setResult(task.getResult());
            taskDBService.modifyTaskById(storedTask);
        }

        // Failed runs are moved to the failure-task store under "South" whether or not the stored
        // task was found.
        if (s == null || !s) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
        }
    }

    /**
     * Accessors for setter injection; handle uses the cache, alarm and forward services, and
     * postHandle uses the two task services.
     */
    public CoreServerCacheService getCoreServerCacheHelper() {
        return coreServerCacheHelper;
    }

    public void setCoreServerCacheHelper(CoreServerCacheService coreServerCacheHelper) {
        this.coreServerCacheHelper = coreServerCacheHelper;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public SysLogDBService getSysLogDBService() {
        return sysLogDBService;
    }

    public void setSysLogDBService(SysLogDBService sysLogDBService) {
        this.sysLogDBService = sysLogDBService;
    }

    public ForwardSyslogDBService getForwardSyslogDBService() {
        return forwardSyslogDBService;
    }

    public void setForwardSyslogDBService(ForwardSyslogDBService forwardSyslogDBService) {
        this.forwardSyslogDBService = forwardSyslogDBService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }
}
