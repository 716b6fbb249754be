/*
 * Runs one scheduled report task. handle takes the ScheduleTaskInfo job content and loads the
 * ReportGenerator it refers to, and generateReport uses the generator's recurrent and
 * immediatelyExecute flags to decide whether to build data. generateReportData fills the shared
 * reportData field by dispatching on the report type to one of the injected report builders.
 * generateReport then saves a Report record, with the data inline or as separate report items,
 * mails the generator's addresses and writes back the generator status. For recurrent generators,
 * computeExecuteTime moves the next run and the data window forward, and updateScheduleTask copies
 * the resulting status onto the schedule task.
 */
package com.drarano.dview8.coreserver.service.report.job;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.ReportUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.EmailUtils;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.report.DeviceHealthReport;
import com.drarano.dview8.database.service.report.DeviceTopNReport;
import com.drarano.dview8.database.service.report.InventoryReport;
import com.drarano.dview8.database.service.report.SyslogReport;
import com.drarano.dview8.database.service.report.TrapReport;
import com.drarano.dview8.database.service.report.WiredTopNReport;
import com.drarano.dview8.database.service.report.WiredTrafficReport;
import com.drarano.dview8.database.service.report.WirelessClientReport;
import com.drarano.dview8.database.service.report.WirelessTrafficReport;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is a ScheduleTaskInfo and whose result handle always sets to true, so failures
 * show only in the logs and in the generator status.
 */
public class ReportSouthJob extends CoreServerJob<ScheduleTaskInfo, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ReportSouthJob.class);

    private ReportDBService reportDBService;

    private ReportGeneratorDBService reportGeneratorDBService;

    /**
     * Cache used to look up the Schedule by the generator's scheduleId when the generator is
     * recurrent.
     */
    private CoreServerCacheService coreServerSettingCacheService;

    private DeviceDBService deviceDBService;

    /**
     * Rows of the report being built. generateReportData replaces this array on every call and
     * generateReport reads it afterwards, so the two must run in that order within one handle
     * call, and the field is per-instance state shared by both methods.
     */
    private JSONArray reportData;

    /* report */
    private DeviceHealthReport deviceHealthReport;
    private InventoryReport inventoryReport;
    private WirelessClientReport wirelessClientReport;
    private WirelessTrafficReport wirelessTrafficReport;
    private WiredTrafficReport wiredTrafficReport;
    private SyslogReport syslogReport;
    private TrapReport trapReport;
    private DeviceTopNReport deviceTopNReport;
    private WiredTopNReport wiredTopNReport;
    private ScheduleTaskDBService scheduleTaskDBService;
    private OrganizationDBService organizationDBService;
    private ReportItemDBService reportItemDBService;
    private EmailUtils emailUtils;
    /**
     * get Cache service
     */
    private CoreServerCacheService coreServerCacheService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        ScheduleTaskInfo scheduleTaskInfo = this.getJobContent();
        generateReportForTask(scheduleTaskInfo);
        // Returns true even when the generator is missing or generation fails; those outcomes are
        // recorded only in the log and in the generator status.
        return true;
    }

    @Override
    public void postHandle(Boolean aBoolean) {

    }

    /**
     * generate report for job scheduler task
     *
     * @param scheduleTaskInfo
     */
    private void generateReportForTask(ScheduleTaskInfo scheduleTaskInfo) {
        // The task's businessId is used as the generator id. When no generator is found, the task
        // is logged and skipped with no status update at all.
        ReportGenerator reportGenerator = reportGeneratorDBService.queryReportGeneratorById(scheduleTaskInfo.getBusinessId());
        if (reportGenerator == null) {
            logger.error("No need to recurrent handle reportGenerator:[{}] is null", scheduleTaskInfo);
            return;
        }
        generateReport(reportGenerator, scheduleTaskInfo);
    }


    /**
     * generate report file & report info
     *
     * @param reportGenerator
     */
    private void generateReport(ReportGenerator reportGenerator, ScheduleTaskInfo scheduleTaskInfo) {
        if (LogPrint.LogReport) {
            logger.info("[ReportSouthJob] \nreportGenerator:{}\nscheduleTaskInfo:{}", Utils.obj2JsonStr(reportGenerator), Utils.obj2JsonStr(scheduleTaskInfo));
        }
        // The name suffix comes from the planned run time stored by the previous
        // computeExecuteTime, and falls back to the current clock when none is set.
        Date current = reportGenerator.getNextExecuteTime();
        if (current == null) {
            current = new Date();
        }

        char[] reportTypeArr = reportGenerator.getType().toCharArray();
        // Subtracting 32 upper-cases a leading lowercase ASCII letter, so 'wiredTraffic' becomes
        // 'WiredTraffic'. The type must therefore be non-empty and start in lowercase.
        reportTypeArr[0] -= 32;
        // Removes whitespace and the characters \ / : * ? " < > |, which are not allowed in
        // Windows file names.
        String reportNameAbbr = reportGenerator.getReportName().replaceAll("[\\s\\\\/:\\*\\?\\\"<>\\|]", "").trim();
        // Names of 17 or more characters are cut to their first 15 plus '...', so a 20-character
        // name becomes 18 characters. A name of exactly 16 characters is kept whole.
        if (reportNameAbbr.length() > 16) {
            reportNameAbbr = reportNameAbbr.substring(0, 15) + "...";
        }


        // For example, type 'trap' and name 'Core Switch' give 'Trap Report CoreSwitch_' followed
        // by current in epoch milliseconds.
        String reportName = String.valueOf(reportTypeArr) + " Report " + reportNameAbbr + "_" + current.getTime();

        // get report generator information
        String reportType = reportGenerator.getType();
        List<String> reportContent = reportGenerator.getContents();
        List<String> deviceOrgIDs = reportGenerator.getDeviceIds();
        Date startTime = reportGenerator.getStartTime();
        Date endTime = reportGenerator.getEndTime();
        String scheduleId = reportGenerator.getScheduleId();
        Schedule schedule = null;

        // Stays null when no data is generated, which skips saving, mailing and the status update.
        // That happens when recurrent is null, or when a non-recurrent generator has
        // immediatelyExecute set to true or null.
        Boolean reportGenerateSuccess = null;
        Boolean generatorRecurrent = reportGenerator.getRecurrent();
        Boolean generatorImmediatelyExecute = reportGenerator.getImmediatelyExecute();
        // Report without time cycle, executed at a specified time
        if (generatorRecurrent != null && !generatorRecurrent) {
            String timeInterval = reportGenerator.getTimeInterval();

            if (generatorImmediatelyExecute != null && !generatorImmediatelyExecute) {
                // generate report data
                reportGenerateSuccess = generateReportData(reportType, reportContent, deviceOrgIDs, startTime, endTime, timeInterval);
            }
        }
        // Report setting timed generation
        if (generatorRecurrent != null && generatorRecurrent) {
            // Only the first schedule returned is used. If none is cached, schedule stays null and
            // is still passed to computeExecuteTime.
            List<Schedule> scheduleList = coreServerSettingCacheService
                .getSchedules(Lists.newArrayList(scheduleId));
            if (!Utils.isEmpty(scheduleList)) {
                schedule = scheduleList.get(0);
            }
            // generate report data
            reportGenerateSuccess = generateReportData(reportType, reportContent, deviceOrgIDs, startTime, endTime,
                    reportGenerator.getTimeInterval());
        }

        // A false result still saves a report holding whatever reportData contains, and marks the
        // generator '4'; only the mail step is skipped.
        if (reportGenerateSuccess != null) {
            String creator = reportGenerator.getCreator();
            String userId = reportGenerator.getUserId();

            // delete expire report file & info of current user
            this.reportDBService.handleUserExpiredReport(creator, null);

            // save report info
            List<Report> reports = Lists.newArrayList();
            // One Report is saved per run, and its generated id also keys the report items written
            // for item-based types.
            Report report = new Report();
            String reportId=Utils.getUUID();
            report.setReportId(reportId);
            report.setGeneratorId(reportGenerator.getGeneratorId());
            report.setReportName(reportName);
            report.setGenerateTime(new Date().getTime());
            report.setType(reportType);
            // This type check ignores case, while the switch in generateReportData is
            // case-sensitive. Trap, syslog and wiredTraffic data go to report items keyed by
            // reportId instead of into the Report; every other type stores reportData inline.
            if("trap".equalsIgnoreCase(reportType)||"syslog".equalsIgnoreCase(reportType)||"wiredTraffic".equalsIgnoreCase(reportType)){
                ArrayList reportItems = Lists.newArrayList();
                reportItemDBService.buildReportItem(reportId, reportType, reportData, reportItems);
            }else {
                report.setReportDatas(reportData);
            }
            // A null or empty id list becomes an empty list so that buildGeneratorDevices can
            // iterate it.
            if (Utils.isEmpty(deviceOrgIDs)){
                deviceOrgIDs =Lists.newArrayList();
            }

            report.setTimeInterval(reportGenerator.getTimeInterval());
            report.setDeviceInfos(buildGeneratorDevices(deviceOrgIDs));
            report.setCreator(creator);
            report.setUserId(userId);
            // A missing start or end time is stored as 0.
            long reportStartTime = reportGenerator.getStartTime() == null ? 0 : reportGenerator.getStartTime().getTime();
            long reportEndTime = reportGenerator.getEndTime() == null ? 0 : reportGenerator.getEndTime().getTime();

            report.setStartTime(reportStartTime);
            report.setEndTime(reportEndTime);
            report.setIsExpired(false);
            reports.add(report);

            if (!Utils.isEmpty(reports)) {
                this.reportDBService.createReports(reports);
            }
            // The report's addresses, separated by commas or semicolons, each get one mail.
            if (reportGenerateSuccess && !Utils.isEmpty(reportGenerator.getEmails())) {
                // The device count is the size of the list buildGeneratorDevices returned, not the
                // number of ids configured.
                String content = "Report " + reportName + " was generated on " + Utils.convertDate2String(new Date())
                        + " for " + report.getDeviceInfos().size() + " device(s).";
                for (String email : reportGenerator.getEmails().split("[,;]")) {
                    emailUtils.sendEmail(email.trim(), reportName, content);
                }
            }

            // This check always passes here, because data is only generated when recurrent is
            // non-null. The status checks below run in order, and computeExecuteTime may still
            // override the result.
            if (generatorRecurrent != null) {

                List<ReportGenerator> reportGenerators = Lists.newArrayList();
                if (reportGenerateSuccess && generatorRecurrent) {
                    reportGenerator.setStatus("1");
                }
                // immediatelyExecute is necessarily false here, because the non-recurrent path
                // only generates data in that case.
                if (reportGenerateSuccess&&!generatorRecurrent&&generatorImmediatelyExecute!=null) {
                    reportGenerator.setStatus("5");
                }
                // Failure sets '4' whatever the flags are, and a recurrent generator still has its
                // times advanced below.
                if (!reportGenerateSuccess) {
                    reportGenerator.setStatus("4");
                }
                // getRecurrent was already found non-null above, so unboxing it here does not
                // fail.
                if (reportGenerator.getRecurrent()) {
                    // Runs before updateScheduleTask, so the task receives the '5' status if no
                    // next run could be computed.
                    computeExecuteTime(reportGenerator, schedule);
                }
                // Only a successful recurrent run clears firstExecute and updates the schedule
                // task; after a failed run the task is left as it was.
                if (reportGenerateSuccess&&generatorRecurrent){
                    reportGenerator.setFirstExecute(false);
                    updateScheduleTask(reportGenerator,scheduleTaskInfo);
                }
                reportGenerator.setUpdateTime(new Date());
                reportGenerators.add(reportGenerator);
                // Saves status, times and flags as a batch holding the one generator.
                reportGeneratorDBService.updateReportGenerators(reportGenerators);
            }
        }
    }

    /**
     * Turns the configured ids into device details. An id of the form 'deviceId_suffix' is cut at
     * its first underscore, so '42_eth1' becomes '42', and several entries for one device repeat
     * the same id in the query.
     */
    private List<GeneratorDevice> buildGeneratorDevices(List<String> deviceOrgIDs) {

        List<GeneratorDevice> generatorDeviceList = Lists.newArrayList();
        List<String> deviceIds = Lists.newArrayList();
        for(String deviceorg: deviceOrgIDs){
            if(deviceorg.indexOf("_")>-1){
                deviceIds.add(deviceorg.substring(0,deviceorg.indexOf("_")));
            }else{
                deviceIds.add(deviceorg);
            }
        }

        String[] selectColumns = {"ipAddr", "id", "sysName", "deviceType", "networkName","siteName","sysName","moduleType","macAddr"};

        List<Device> deviceList = this.deviceDBService.queryIn(deviceIds, selectColumns);
        if (!Utils.isEmpty(deviceList)) {
            // The result holds one GeneratorDevice per device the query returned, and stays empty
            // when the query returns nothing.
            for (Device device : deviceList) {
                GeneratorDevice generatorDevice = toGeneratorDevice(device);
                generatorDeviceList.add(generatorDevice);
            }
        }

        return generatorDeviceList;

    }

    /**
     * Site and network are copied even when empty. IP, MAC and system name are set only when
     * non-empty; otherwise those fields keep whatever value a new GeneratorDevice has.
     */
    private GeneratorDevice toGeneratorDevice(Device device){
        GeneratorDevice generatorDevice = new GeneratorDevice();

        String siteName =device.getSiteName();
        String networkName =device.getNetworkName();
        String ipAddr =device.getIpAddr();
        String macAddr =device.getMacAddr();
        String systemName =device.getSysName();
        generatorDevice.setSite(siteName);
        generatorDevice.setNetwork(networkName);
        if(!Utils.isEmpty(ipAddr)){
            generatorDevice.setDeviceIP(ipAddr);
        }
        if(!Utils.isEmpty(macAddr)){
            generatorDevice.setDeviceMAC(macAddr);
        }
        if(!Utils.isEmpty(systemName)){
            generatorDevice.setSystemName(systemName);
        }
        generatorDevice.setDeviceId(device.getId());
        generatorDevice.setDeviceType(device.getDeviceType());
        generatorDevice.setModuleType(device.getModuleType());

        return generatorDevice;
    }


    /**
     * Copies the generator's state onto its schedule task and saves the task; generateReport calls
     * it only after a successful recurrent run. Both flags are unboxed, so recurrent and
     * immediatelyExecute must be non-null.
     */
    private void updateScheduleTask(ReportGenerator reportGenerator,ScheduleTaskInfo scheduleTaskInfo){
        boolean generatorImmediatelyExecute = reportGenerator.getImmediatelyExecute();
        boolean generatorRecurrent = reportGenerator.getRecurrent();
        String status = reportGenerator.getStatus();

        // 如果是指定时间未来时间
        if (!generatorImmediatelyExecute && !generatorRecurrent) {
            scheduleTaskInfo.setSpecificDate(new Date(reportGenerator.getSpecificDatestamp()));
        }
        scheduleTaskInfo.setBussinessFunction("Scheduled Report");
        // The status mapping runs before the one-shot override below, so a non-recurrent,
        // non-immediate task always ends with status '3'.
        mapScheduleStatus(scheduleTaskInfo, status);
        scheduleTaskInfo.setUpdateTime(new Date());
        // 一次性任务，完成时就停止
        if (!generatorImmediatelyExecute && !generatorRecurrent) {
            scheduleTaskInfo.setStatus("3");
        }

        scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);

    }

    /**
     * Maps generator status to task status: '0' or '1' gives '1', '3' gives '2', and '5' gives
     * '3'. Any other value, such as the failure status '4', leaves the task status unchanged.
     */
    private void mapScheduleStatus(ScheduleTaskInfo scheduleTaskInfo, String status) {
        if ("0".equals(status) || "1".equals(status)) {
            scheduleTaskInfo.setStatus("1");
        }
        if ("3".equals(status)) {
            scheduleTaskInfo.setStatus("2");
        }
        if ("5".equals(status)) {
            scheduleTaskInfo.setStatus("3");
        }
    }

    /**
     * compute next execute time from now
     *
     * @param reportGenerator
     * @param schedule
     */
    private void computeExecuteTime(ReportGenerator reportGenerator, Schedule schedule) {
        Date startTime = null;
        Date endTime = null;
        Date nextExecuteTime = reportGenerator.getNextExecuteTime();
        Result result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
        if (result.isSuccess()) {
            Date date = (Date) result.getValue();
            // A successful result with no date leaves every generator field as it was.
            if (date == null) {
                return;
            }
            nextExecuteTime = date;
        }else{
            // A failed calculation clears the next run and marks the generator '5', which
            // updateScheduleTask then maps to task status '3'.
            reportGenerator.setNextExecuteTime(null);
            reportGenerator.setStatus("5");
            return;
        }

        String reportTimeSpan = reportGenerator.getTimeSpan();
        // For a 'customized' span, the configured start time is kept and the end moves to the next
        // run time.
        if (!"customized".equalsIgnoreCase(reportTimeSpan)) {
            String timeZone = schedule.getTimeZone();
            if (Utils.isEmpty(timeZone)) {
                // Used when the schedule has no time zone; this label is passed unchanged to
                // ReportUtils.
                timeZone = "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi";
            }
            startTime = ReportUtils.computeReportStartTime(reportTimeSpan, nextExecuteTime, timeZone);
            endTime = ReportUtils.computeReportEndTime(reportTimeSpan, nextExecuteTime, timeZone);
        }

        if (startTime != null) {
            reportGenerator.setStartTime(startTime);
        }
        // When ReportUtils gives no end time, the window closes at the next run time.
        if (endTime == null) {
            reportGenerator.setEndTime(nextExecuteTime);
        } else {
            reportGenerator.setEndTime(endTime);
        }
        reportGenerator.setNextExecuteTime(nextExecuteTime);
    }

    /**
     * generate report data function
     *
     * @param reportType
     * @param contents
     * @param deviceOrgIDs
     * @param startTimeMillis
     * @param endTimeMillis
     * @param timeInterval
     * @return
     */
    private boolean generateReportData(String reportType, List<String> contents, List<String> deviceOrgIDs,
                                       Date startTimeMillis, Date endTimeMillis, String timeInterval) {

        // Reset before any check, so an empty type or an unrecognized one leaves an empty array
        // for generateReport.
        reportData = new JSONArray();

        Map<String, List<String>> deviceNameMap = Maps.newHashMap();

        if (!Utils.isEmpty(deviceOrgIDs)) {
            // Most builders receive only the keys of this map, while wiredTraffic and wiredTopN
            // receive the whole map.
            deviceNameMap = Utils.generateInterfacesMap(deviceOrgIDs);
        }

        // An empty type counts as failure, so generateReport marks the generator '4'.
        if (Utils.isEmpty(reportType)) {
            return false;
        }

        List<String> interfaceNames = new ArrayList<>();
        if(!Utils.isEmpty(deviceNameMap)){
            Set<String> keyset = deviceNameMap.keySet();
            for(String id: keyset){
                interfaceNames.add(id);
            }
        }

        try {
            // Matching is case-sensitive. An unrecognized type falls through to default and still
            // returns true, with no data.
            switch (reportType) {
                case "deviceHealth":
                    reportData.addAll(this.deviceHealthReport.report(interfaceNames, contents, startTimeMillis,
                            endTimeMillis, timeInterval));
                    break;
                case "deviceInventory":
                    reportData.addAll(this.inventoryReport.report(interfaceNames));
                    break;
                case "wirelessClient":
                    reportData.addAll(this.wirelessClientReport.report(interfaceNames, startTimeMillis,
                            endTimeMillis, timeInterval));
                    break;
                case "wirelessTraffic":
                    reportData.addAll(this.wirelessTrafficReport.report(interfaceNames, startTimeMillis, endTimeMillis,
                            timeInterval, contents));
                    break;
                case "wiredTraffic":
                    reportData.addAll(this.wiredTrafficReport.report(deviceNameMap, startTimeMillis, endTimeMillis,
                            timeInterval, contents));
                    break;
                case "syslog":
                    reportData.addAll(this.syslogReport.report(interfaceNames, startTimeMillis, endTimeMillis));
                    break;
                case "trap":
                    reportData.addAll(this.trapReport.report(interfaceNames, startTimeMillis, endTimeMillis));
                    break;
                case "deviceTopN":
                    reportData.addAll(this.deviceTopNReport.report(interfaceNames, contents, startTimeMillis, endTimeMillis,
                            timeInterval));
                    break;
                case "wiredTopN":
                    reportData.addAll(this.wiredTopNReport.report(deviceNameMap, contents, startTimeMillis, endTimeMillis,
                            timeInterval));
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            logger.error("generate report file failed---{},{}", Utils.getErrorMsg(e), reportType);
            return false;
        }


        return true;
    }

    /**
     * Collaborators are injected through these setters, and generateReport and its helpers read
     * the fields directly, so each service a task needs must be set before handle runs.
     */
    public ReportDBService getReportDBService() {
        return reportDBService;
    }

    public void setReportDBService(ReportDBService reportDBService) {
        this.reportDBService = reportDBService;
    }

    public ReportGeneratorDBService getReportGeneratorDBService() {
        return reportGeneratorDBService;
    }

    public void setReportGeneratorDBService(ReportGeneratorDBService reportGeneratorDBService) {
        this.reportGeneratorDBService = reportGeneratorDBService;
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

    public DeviceHealthReport getDeviceHealthReport() {
        return deviceHealthReport;
    }

    public void setDeviceHealthReport(DeviceHealthReport deviceHealthReport) {
        this.deviceHealthReport = deviceHealthReport;
    }

    public InventoryReport getInventoryReport() {
        return inventoryReport;
    }

    public void setInventoryReport(InventoryReport inventoryReport) {
        this.inventoryReport = inventoryReport;
    }

    public WirelessClientReport getWirelessClientReport() {
        return wirelessClientReport;
    }

    public void setWirelessClientReport(WirelessClientReport wirelessClientReport) {
        this.wirelessClientReport = wirelessClientReport;
    }

    public WirelessTrafficReport getWirelessTrafficReport() {
        return wirelessTrafficReport;
    }

    public void setWirelessTrafficReport(WirelessTrafficReport wirelessTrafficReport) {
        this.wirelessTrafficReport = wirelessTrafficReport;
    }

    public WiredTrafficReport getWiredTrafficReport() {
        return wiredTrafficReport;
    }

    public void setWiredTrafficReport(WiredTrafficReport wiredTrafficReport) {
        this.wiredTrafficReport = wiredTrafficReport;
    }

    public SyslogReport getSyslogReport() {
        return syslogReport;
    }

    public void setSyslogReport(SyslogReport syslogReport) {
        this.syslogReport = syslogReport;
    }

    public TrapReport getTrapReport() {
        return trapReport;
    }

    public void setTrapReport(TrapReport trapReport) {
        this.trapReport = trapReport;
    }

    public DeviceTopNReport getDeviceTopNReport() {
        return deviceTopNReport;
    }

    public void setDeviceTopNReport(DeviceTopNReport deviceTopNReport) {
        this.deviceTopNReport = deviceTopNReport;
    }

    public WiredTopNReport getWiredTopNReport() {
        return wiredTopNReport;
    }

    public void setWiredTopNReport(WiredTopNReport wiredTopNReport) {
        this.wiredTopNReport = wiredTopNReport;
    }

    public ScheduleTaskDBService getScheduleTaskDBService() {
        return scheduleTaskDBService;
    }

    public void setScheduleTaskDBService(ScheduleTaskDBService scheduleTaskDBService) {
        this.scheduleTaskDBService = scheduleTaskDBService;
    }

    public OrganizationDBService getOrganizationDBService() {
        return organizationDBService;
    }

    public void setOrganizationDBService(OrganizationDBService organizationDBService) {
        this.organizationDBService = organizationDBService;
    }

    public ReportItemDBService getReportItemDBService() {
        return reportItemDBService;
    }

    public void setReportItemDBService(ReportItemDBService reportItemDBService) {
        this.reportItemDBService = reportItemDBService;
    }

    /**
     * emailUtils has a setter but no getter. It is used only when a successful report has
     * addresses to mail.
     */
    public void setEmailUtils(EmailUtils emailUtils) {
        this.emailUtils = emailUtils;
    }

    /**
     * This cache is held separately from coreServerSettingCacheService; the schedule lookup in
     * generateReport uses the other one.
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }
}
