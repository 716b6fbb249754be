/*
 * Validates and stores report generators (one-off now, one-off at a set time, or recurring on a
 * schedule), creates schedule-task rows for the timed ones, runs the per-type report queries and
 * exports report data to xls or pdf. Adding and updating share checkReportGeneratorAttrs, which
 * fills owner, status and timestamps and then calls computeExecuteTime for the next run and data
 * window; computeExecuteTime in turn calls addOrUpdateScheduleTask. Trap, syslog and wiredTraffic
 * data is read back from per-device items and regrouped, while other types keep one JSON array.
 * Device and link queries start from the networks the current user may read.
 */
package com.drarano.dview8.webapi.service.report.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.report.DeviceIdIndexDTO;
import com.drarano.dview8.common.dto.report.ReportDTO;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.report.ReportGenerators;
import com.drarano.dview8.common.model.report.ReportItem;
import com.drarano.dview8.common.model.report.ReportLatestQuery;
import com.drarano.dview8.common.model.report.ReportLatestQueryItem;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.MailUtils;
import com.drarano.dview8.common.utils.ReportUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.report.DeviceHealthReport;
import com.drarano.dview8.database.service.report.DeviceTopNReport;
import com.drarano.dview8.database.service.report.InventoryReport;
import com.drarano.dview8.database.service.report.ReportLatestQueryDBService;
import com.drarano.dview8.database.service.report.ReportLatestQueryItemDBService;
import com.drarano.dview8.database.service.report.SyslogReport;
import com.drarano.dview8.database.service.report.TrapReport;
import com.drarano.dview8.database.service.report.WiredTopNReport;
import com.drarano.dview8.database.service.report.WiredTrafficReport;
import com.drarano.dview8.database.service.report.WirelessClientReport;
import com.drarano.dview8.database.service.report.WirelessTrafficReport;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.report.ReportDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.input.report.ReportDownloadInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.report.ReportDeviceOutfoInDto;
import com.drarano.dview8.webapi.dto.output.sflow.IfindexDetailOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.LinkOutDto;
import com.drarano.dview8.webapi.service.report.ReportService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl extends AbstractAuthorityService implements ReportService {

    private static final Logger log = LoggerFactory.getLogger(ReportServiceImpl.class);

    @Autowired
    private ReportGeneratorDBService reportGeneratorDBService;

    @Autowired
    private ReportDBService reportDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private TopoLinkElementDBService topoLinkElementDBService;

    @Autowired
    private ScheduleDBService scheduleDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;

    @Autowired
    private MailServerDBService mailServerDBService;

    /**
     * One query service per report type; generateAvailableReport picks one by the type string.
     */
    @Autowired
    private DeviceHealthReport deviceHealthReport;

    @Autowired
    private InventoryReport inventoryReport;

    @Autowired
    private WirelessClientReport wirelessClientReport;

    @Autowired
    private WirelessTrafficReport wirelessTrafficReport;

    @Autowired
    private WiredTrafficReport wiredTrafficReport;

    @Autowired
    private SyslogReport syslogReport;

    @Autowired
    private TrapReport trapReport;

    @Autowired
    private DeviceTopNReport deviceTopNReport;

    @Autowired
    private WiredTopNReport wiredTopNReport;

    /**
     * Converts dates and time-zone offsets for the execute-time math, and writes the xls and pdf
     * exports.
     */
    @Autowired
    private ExportUtils exportUtils;

    /**
     * Supplies the access mode that the visitor check uses before each generator or report write.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Holds the per-device rows of trap, syslog and wiredTraffic reports.
     */
    @Autowired
    private ReportItemDBService reportItemDBService;

    /**
     * Holds the user's latest query per type. downloadReport reads it when no saved report id is
     * given, and its items hold the per-device rows for trap, syslog and wiredTraffic.
     */
    @Autowired
    private ReportLatestQueryDBService reportLatestQueryDBService;

    @Autowired
    private ReportLatestQueryItemDBService reportLatestQueryItemDBService;

    @Autowired
    private DevicePortUtils devicePortUtils;

    /**
     * Pool named report_latest_query that runs the tasks saving a user's latest query in the
     * background, so generateAvailableReport returns without waiting for that write.
     */
    @Resource(name = "report_latest_query")
    private ThreadPoolTaskExecutor reportLatestQueryThreadPoolTaskExecutor;

    /**
     * Throws DATA_MISSING with a localized message when the id is empty or matches no generator.
     * Otherwise it returns the generator DTO with all of its reports attached, each converted by
     * the report assembler.
     */
    @Override
    public Result<ReportGeneratorDTO> queryReportGeneratorById(String id) {
        Locale locale = LocaleContextHolder.getLocale();
        if(Utils.isEmpty(id)) {
            log.error("Please input the Report Generator id.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.id.empty",null);
        }

        ReportGenerator reportGenerator = reportGeneratorDBService.queryReportGeneratorById(id);
        if(reportGenerator == null) {
            String message = messageSource.getMessage("common.data.not.exist",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.data.not.exist",null);
        }

        // Read once and reused below for every report that has not been generated yet.
        Date nextExecuteTime = reportGenerator.getNextExecuteTime();

        List<Report> reports = reportDBService.queryAllReportById(reportGenerator.getGeneratorId());
        List<ReportDTO> reportDTOS = Lists.newArrayList();
        if(!Utils.isEmpty(reports)){
            for (Report report : reports) {
                ReportDTO dto = AssemblerUtils.getReportDtoAssembler().toDto(report);
                Long generateTime = dto.getGenerateTime();
                // A report with no generate time borrows the generator's next run time. For
                // example, a pending report of a generator due at millis 5000 gets generateTime
                // 5000. When both values are null it stays null.
                if(generateTime==null&&nextExecuteTime!=null){
                    dto.setGenerateTime(nextExecuteTime.getTime());
                }
                reportDTOS.add(dto);
            }
        }

        ReportGeneratorDTO reportGeneratorDTO = AssemblerUtils.reportGeneratorDtoAssembler.toDto(reportGenerator);
        reportGeneratorDTO.setReports(reportDTOS);

        return Utils.success(reportGeneratorDTO);
    }

    /**
     * Both paths first pass the visitor access check for the current user and access mode. A
     * regular generator gets a fresh UUID and is built by checkReportGeneratorAttrs with isAdd
     * true, which also writes its schedule-task row when one is needed. The single-element list is
     * then saved. The returned result never carries a value.
     */
    @Override
    public Result<ReportGenerators> addReportGenerator(ReportGeneratorDTO reportGeneratorDTO) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        // A one-off generator to run at once is made here, as My Reports makes its reports.
        if (Boolean.FALSE.equals(reportGeneratorDTO.getRecurrent()) && Boolean.TRUE.equals(reportGeneratorDTO.getImmediatelyExecute())) {
            // Among input checks, addToMyReport only rejects a repeated name, so the presence of
            // name and type is checked here before the hand-off. The DTO's bean properties then
            // become the JSON keys that addToMyReport reads, such as type, reportName, deviceIds
            // and interfaces.
            checkNameAndType(reportGeneratorDTO, LocaleContextHolder.getLocale());
            addToMyReport((JSONObject) JSONObject.toJSON(reportGeneratorDTO));
            return Utils.success(null);
        }
        // The id must exist before validation: checkReportGeneratorAttrs looks it up to reject a
        // collision, and addOrUpdateScheduleTask stores it as the task's business id.
        reportGeneratorDTO.setGeneratorId(Utils.getUUID());
        ReportGenerator reportGenerator = checkReportGeneratorAttrs(reportGeneratorDTO,true);
        List<ReportGenerator> inputs = Lists.newArrayList();
        inputs.add(reportGenerator);
        reportGeneratorDBService.createReportGenerators(inputs);
        return Utils.success(null);
    }

    /**
     * Shared by both creation paths. The name is rejected only when null, so an empty name passes
     * here. The type is rejected when Utils.isEmpty holds. Both failures throw DATA_MISSING with a
     * message in the given locale.
     */
    private void checkNameAndType(ReportGeneratorDTO input, Locale locale) {
        if(input.getReportName() == null) {
            String message = messageSource.getMessage("common.name.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.name.empty",null);
        }

        String type = input.getType();
        if(Utils.isEmpty(type)) {
            String message = messageSource.getMessage("common.type.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.type.empty",null);
        }
    }

    /**
     * Validates the DTO and changes it into a saveable state before converting it to a model. It
     * rewrites deviceIds for port-based types, checks the fixed run date and schedule id, and
     * enforces a unique name. On add it fills owner and timestamps; on update it restores
     * createTime and status. It then derives the execute time and data window. isAdd selects the
     * create or update rules, and every rejection is a ServiceException with a localized message
     * key.
     */
    private ReportGenerator checkReportGeneratorAttrs(ReportGeneratorDTO input,boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        if(input == null) {
            String message = messageSource.getMessage("common.param.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.param.empty",null);
        }

        checkNameAndType(input, locale);
        String type = input.getType();

        // For these types the selected ports become deviceIds of the form deviceId_ifIndex,
        // replacing any ids the client sent. Device d1 with ifIndex 3 yields d1_3. The interfaces
        // list must be present for these types.
        if(type.equalsIgnoreCase("wiredTraffic") || type.equalsIgnoreCase("sflowGeneral")) {
            List<DeviceIdIndexDTO> interfaces = input.getInterfaces();
            List<String> deviceIds = Lists.newArrayList();
            String deviceId;
            String ifIdex;
            for(int i = 0;i < interfaces.size();i++){
                deviceId = interfaces.get(i).getDeviceId();
                ifIdex = interfaces.get(i).getIfIndex();
                deviceIds.add(deviceId+"_"+ifIdex);
            }
            input.setDeviceIds(deviceIds);
        }

        // Applies only to a one-off generator with a fixed run date: both flags must be present
        // and false.
        if(input.getRecurrent() != null &&
                !input.getRecurrent() && input.getImmediatelyExecute() != null && !input.getImmediatelyExecute()) {
            Long excuteTime = input.getSpecificDatestamp();

            Date specificDate = new Date(excuteTime);
            // The timestamp is passed through Utils' date-string form and back, so it is compared
            // at the precision that form keeps.
            specificDate = Utils.convertString2Date(Utils.convertDate2String(specificDate));

            // The threshold is the start of the next minute. At 10:15:40 it becomes 10:16:00, so
            // 10:15:59 is rejected and 10:16:00 passes.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE,1);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);

            // 对比设定时间与当前时间
            if(specificDate.compareTo(calendar.getTime()) < 0) {
                String message = messageSource.getMessage("maintenance.specific.date.not.beyond.current.time",null,locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"maintenance.specific.date.not.beyond.current.time",null);
            }
        }

        // A recurring generator must name a schedule. The check uses scheduleId as received;
        // copying it from scheduleDto happens further down and only on add.
        if(input.getRecurrent()!= null && input.getRecurrent() && Utils.isEmpty(input.getScheduleId())) {
            String message = messageSource.getMessage("schedule.id.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"schedule.id.empty",null);
        }
        // Runs before the id lookup, so a duplicate name is reported even when the id is also
        // taken.
        checkReportGeneratorName(input,isAdd);
        // One lookup serves both modes. On add, a hit means the new id collides; on update, a miss
        // means the generator no longer exists.
        ReportGenerator reportGeneratorDB = reportGeneratorDBService.queryReportGeneratorById(input.getGeneratorId());
        if(isAdd) {
            if(reportGeneratorDB != null) {
                log.debug("data exists in db---{}",Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.data.exists",null);
            }
            LoginUser loginUser = getUser();
            if(loginUser == null) {
                String message = messageSource.getMessage("user.data.not.exist",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"user.data.not.exist",null);
            }

            // When the client sent a whole schedule object, its id replaces any scheduleId field.
            if(input.getScheduleDto()!=null) {
                ScheduleDto scheduleDto = input.getScheduleDto();
                input.setScheduleId(scheduleDto.getId());
            }
            // New generators start in status 0 with the current user as owner. computeExecuteTime
            // may still change the status, for example to 1 for a fixed run date or to 5 when the
            // schedule yields no next run.
            input.setStatus("0");
            input.setUserId(loginUser.getUserId());
            input.setCreator(loginUser.getUserName());
            input.setCreateTime(new Date().getTime());
            input.setUpdateTime(new Date().getTime());
        }

        Schedule schedule = null;
        // The frequency copied to the generator is the schedule's periodic plan type. A schedule
        // with no plan yields the type of a default PeriodicPlan. A missing schedule is left null
        // here and rejected in computeExecuteTime.
        if(input.getRecurrent()!= null && input.getRecurrent()) {
            String scheduleId = input.getScheduleId();
            schedule = scheduleDBService.queryById(scheduleId);
            if(schedule != null) {
                PeriodicPlan periodicPlan = schedule.getPeriodicPlan();
                if(periodicPlan == null) {
                    periodicPlan = new PeriodicPlan();
                }
                input.setFrequency(periodicPlan.getType());
            }
        }

        // Update rules: the generator must exist, and its createTime and firstExecute are taken
        // from the stored row rather than from the client.
        if(!isAdd) {
            if(reportGeneratorDB==null) {
                log.debug("data not exists in db---{}",Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.not.exist",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.data.not.exist",null);
            }

            Date currentDate = new Date();
            // Status is recomputed only when the stored row has a next execute time. It is 0 while
            // the first run is still pending, with a null firstExecute counting as pending, and 1
            // after that.
            Date executeTime = reportGeneratorDB.getNextExecuteTime();
            // 用户设置的status为3时不修改
            if(executeTime != null && !("3".equalsIgnoreCase(input.getStatus())) ) {
                if(reportGeneratorDB.getFirstExecute() == null || reportGeneratorDB.getFirstExecute()) {
                    // 首次执行
                    input.setStatus("0");
                }else {
                    input.setStatus("1");
                }
            }
            // The original creation time is kept and only updateTime moves to now. The stored row
            // must carry a createTime.
            input.setCreateTime(reportGeneratorDB.getCreateTime().getTime());
            input.setUpdateTime(currentDate.getTime());
        }
        //计算时间以及刷新对应的任务
        computeExecuteTime(input,schedule,isAdd);
        // 执行status转启用的操作
        if (!isAdd && input.getNextExecuteTime() != null && "5".equals(input.getStatus())) {
            // computeExecuteTime leaves a next execute time only when the schedule still yields a
            // run. So a generator that was in status 5 and now has a next time becomes 1 again.
            // The schedule-task row was already synced inside computeExecuteTime before this
            // change.
            input.setStatus("1");
        }

        log.debug("create reportGenerator start param:{}",input);
        // From here the DTO is final, and the assembler turns it into the model that is saved.
        ReportGenerator reportGenerator = AssemblerUtils.getReportGeneratorDtoAssembler().toModel(input);
        // New generators are marked as never run. Updates copy the stored flag, so editing does
        // not reset it.
        if(isAdd) {
            reportGenerator.setFirstExecute(true);
        }else {
            if(reportGeneratorDB!=null){
                reportGenerator.setFirstExecute(reportGeneratorDB.getFirstExecute());
            }
        }
        return reportGenerator;
    }

    /**
     * Sets nextExecuteTime, status, scheduleId and the start/end window on the DTO for the three
     * kinds of generator. A fixed-date one-off runs at its specific date with status 1 and no
     * schedule. An immediate one-off runs at its createTime. A recurring one runs at the
     * schedule's next time after now. A timeSpan of customized keeps the client's start and end.
     * The schedule-task row is created or updated only for the fixed-date and recurring kinds.
     */
    private void computeExecuteTime(ReportGeneratorDTO input,Schedule schedule,boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        Date startTime = null;
        Date endTime = null;
        String timeSpan = input.getTimeSpan();
        if(input.getRecurrent() != null && !input.getRecurrent()) {
            if(input.getImmediatelyExecute() != null && !input.getImmediatelyExecute()) {
                input.setStatus("1");
                Long excuteTime = input.getSpecificDatestamp();
                input.setNextExecuteTime(excuteTime);
                input.setScheduleId(null);
                if(!"customized".equalsIgnoreCase(timeSpan)) {
                    // The window start is computed from the run date as exportUtils converts it
                    // with no zone, then moved back by the system time-zone interval. The
                    // recurring branch instead passes the schedule's zone and applies no shift.
                    startTime = ReportUtils.computeReportStartTime(timeSpan,exportUtils.convertDate(new Date(excuteTime),null),null);
                    startTime = Utils.convertTimeByTimeZone(startTime,-exportUtils.getSystemTimeZoneInterval(null));
                    input.setStartTime(startTime.getTime());
                    endTime = generateEndTime(timeSpan,new Date(excuteTime),null);
                    // Only some spans have a computed end (see generateEndTime); for the others
                    // the window ends at the run time itself.
                    if(endTime == null) {
                        input.setEndTime(excuteTime);
                    }else {
                        input.setEndTime(endTime.getTime());
                    }
                }
                // 操作调度任务表数据
                addOrUpdateScheduleTask(input,isAdd);
            }else{
                // createTime was filled by checkReportGeneratorAttrs before this call on both add
                // and update, so an immediate one-off is due at its creation moment.
                Long excuteTime = input.getCreateTime();
                input.setNextExecuteTime(excuteTime);
            }
        }

        if(input.getRecurrent() != null && input.getRecurrent()) {
            Date generateOn = null;
            if(schedule == null) {
                String message = messageSource.getMessage("schedule.not.exist",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"schedule.not.exist",null);
            }
            // The next run is computed from the current time, not from the generator's last run.
            Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);

            // On the first failure the generator is marked 5, its next time is cleared, and the
            // method returns before the task sync and the window. If the status is already 5, the
            // else branch runs instead, and a null value there throws
            // report.generator.schedule.expiration.
            if(!result.isSuccess() && !"5".equalsIgnoreCase(input.getStatus())) {
                input.setStatus("5");	//已过期状态
                input.setNextExecuteTime(null);
                return;
            }else {
                Date dateTemp = result.getValue();

                if(dateTemp == null) {
                    String message = messageSource.getMessage("report.generator.schedule.expiration",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,"report.generator.schedule.expiration",null);
                }
                generateOn = dateTemp;
            }
            // 操作调度任务表数据
            addOrUpdateScheduleTask(input,isAdd);

            // generateOn is non-null at this point, so a recurring generator that reaches here
            // always gets a next execute time, and gets a window unless the span is customized.
            if(!"customized".equalsIgnoreCase(timeSpan)) {
                startTime = ReportUtils.computeReportStartTime(timeSpan,exportUtils.convertDate(generateOn,null),schedule.getTimeZone());
                input.setStartTime(startTime.getTime());
                endTime = generateEndTime(timeSpan,generateOn,schedule.getTimeZone());
                if(endTime == null) {
                    input.setEndTime(generateOn.getTime());
                }else {
                    input.setEndTime(endTime.getTime());
                }
            }
            input.setNextExecuteTime(generateOn.getTime());
        }
    }

    /**
     * Returns an end only for yesterday, lastWeek and lastMonth, computed by ReportUtils on the
     * run date as converted by exportUtils; any other span returns null. The system time-zone
     * shift is applied only when no zone is given, matching how the fixed-date branch shifts its
     * start.
     */
    private Date generateEndTime(String timeSpan,Date excuteTime,String timeZone) {
        Date endTime = null;
        if("yesterday".equalsIgnoreCase(timeSpan) || "lastWeek".equalsIgnoreCase(timeSpan) || "lastMonth".equalsIgnoreCase(timeSpan)) {
            endTime = ReportUtils.computeReportEndTime(timeSpan,exportUtils.convertDate(excuteTime,timeZone),null);
            if(Utils.isEmpty(timeZone)) {
                endTime = Utils.convertTimeByTimeZone(endTime,-exportUtils.getSystemTimeZoneInterval(null));
            }
        }
        return endTime;
    }

    /**
     * Creates the schedule-task row for a new generator, or syncs scheduleId and status on the
     * existing row. Both recurrent and immediatelyExecute are unboxed to primitives, so the DTO
     * must carry both. The task is keyed by the generator id as business id and by the report
     * title that Utils derives from the type.
     */
    private void addOrUpdateScheduleTask(ReportGeneratorDTO input,boolean isAdd) {
        // report生成任务
        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
        // One timestamp serves as both the create and update time of the row.
        Date date = new Date();
        boolean isImediate = input.getImmediatelyExecute();	// 是否立即执行
        boolean isRecurrent = input.getRecurrent();	// 是否循环
        if(isAdd) {
            scheduleTaskInfo.setId(Utils.getUUID());
            scheduleTaskInfo.setBusinessName(input.getReportName());
            scheduleTaskInfo.setBusinessType(Utils.generateReportTitle(input.getType()));
            // The task status is set apart from the generator status: a new task always starts at
            // 1.
            scheduleTaskInfo.setStatus("1");
            scheduleTaskInfo.setBussinessFunction("Scheduled Report");
            scheduleTaskInfo.setBusinessId(input.getGeneratorId());
            scheduleTaskInfo.setCreateTime(date);
            scheduleTaskInfo.setUpdateTime(date);
            if(!isImediate && !isRecurrent) {	//立即执行，永久循环则不设置此属性
                scheduleTaskInfo.setSpecificDate(new Date(input.getSpecificDatestamp()));
            }
            scheduleTaskInfo.setScheduleId(input.getScheduleId());
            scheduleTaskDBService.create(scheduleTaskInfo);
        }else {
            // The lookup uses the title derived from the type being saved, so only a row created
            // under the same type is found. With no row, the update does nothing.
            ScheduleTaskInfo scheduleTaskInfoDB = scheduleTaskDBService.queryByBusiness(input.getGeneratorId(),Utils.generateReportTitle(input.getType()));
            if(scheduleTaskInfoDB == null) {
                return;
            }

            // For a fixed-date one-off, computeExecuteTime has already cleared scheduleId, so the
            // row's scheduleId is set to null as well.
            if(scheduleTaskInfoDB.getScheduleId() == null || !scheduleTaskInfoDB.getScheduleId().equalsIgnoreCase(input.getScheduleId())) {
                scheduleTaskInfoDB.setScheduleId(input.getScheduleId());
            }

            // Generator status maps to task status: 0 or 1 give 1, 3 gives 2, and 5 gives 3. Any
            // other status leaves the task status unchanged.
            if(("0".equals(input.getStatus())) || "1".equals(input.getStatus())) {
                scheduleTaskInfoDB.setStatus("1");
            }

            if("3".equals(input.getStatus())) {
                scheduleTaskInfoDB.setStatus("2");
            }

            if("5".equals(input.getStatus())) {
                scheduleTaskInfoDB.setStatus("3");
            }
            scheduleTaskInfoDB.setUpdateTime(date);
            scheduleTaskDBService.updateScheculeTask(scheduleTaskInfoDB);
        }
    }

    /**
     * Looks up generators with the same name, fetching only their generatorId. On add, any match
     * is rejected. On update, the name passes only if one of the matches is this generator:
     * renaming A to the name held by B fails because B's id is not A's. Both failures use
     * common.data.exists.
     */
    private void checkReportGeneratorName(ReportGeneratorDTO input,boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        ReportGenerator reportGenerator = new ReportGenerator();
        reportGenerator.setReportName(input.getReportName());
        List<ReportGenerator> reportGenerators = reportGeneratorDBService.queryAllByReportGenerator(reportGenerator,new String[] {"generatorId"});
        if(Utils.isEmpty(reportGenerators)) {
            return;
        }

        if(isAdd) {
            String message = messageSource.getMessage("common.data.exists",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.data.exists",null);
        }else {
            List<String> reportGeneratorIds = Lists.newArrayList();
            for (ReportGenerator report : reportGenerators) {
                reportGeneratorIds.add(report.getGeneratorId());
            }
            if(!reportGeneratorIds.contains(input.getGeneratorId())) {
                String message = messageSource.getMessage("common.data.exists",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.data.exists",null);
            }
        }
    }

    /**
     * Goes through the same validation as add, with isAdd false, which also syncs the
     * schedule-task row. It then saves the single converted generator.
     */
    @Override
    public void updateReportGenerator(ReportGeneratorDTO input) {
        Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        ReportGenerator reportGenerator = checkReportGeneratorAttrs(input,false);
        List<ReportGenerator> inputs = Lists.newArrayList();
        inputs.add(reportGenerator);
        reportGeneratorDBService.updateReportGenerators(inputs);
        log.debug("update reportGenerators end result:{}",inputs);
    }

    /**
     * Ids are handled in list order. For each one, the schedule task and stored reports are
     * deleted, and all generator rows are removed together at the end. An unknown id throws at
     * that point, after the tasks and reports of earlier ids were already deleted and before any
     * generator row is removed.
     */
    @Override
    public Result<Void> removeReportGenerator(List<String> ids) {
        Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        log.debug("remove  ReportGenerator by param:{}",ids);
        Locale locale = LocaleContextHolder.getLocale();
        if(Utils.isEmpty(ids)) {
            log.error("please input the Report Generator id.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.id.empty",null);
        }

        for (String id : ids) {
            ReportGenerator reportGenerator = reportGeneratorDBService.queryReportGeneratorById(id);
            if(reportGenerator == null) {
                String message = messageSource.getMessage("common.data.not.exist",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.data.not.exist",null);
            }

            String type = reportGenerator.getType();
            // A null business type is passed here, while the update path passes the report title
            // as well.
            ScheduleTaskInfo scheduleTaskInfoDB = scheduleTaskDBService.queryByBusiness(id,null);
            if(scheduleTaskInfoDB != null) {
                scheduleTaskDBService.deleteScheduleTask(scheduleTaskInfoDB.getId());
            }

            List<String> generatorIds = new ArrayList<>();
            generatorIds.add(id);
            List<Report> reports = reportDBService.queryAllReportParamById(generatorIds,new String[] {"reportName"});
            // A generator with no reports skips the report cleanup but is still removed at the
            // end.
            if(Utils.isEmpty(reports)) {
                continue;
            }
            List<String> reportIds = reports.stream().map(e -> e.getReportId()).collect(Collectors.toList());
            reportDBService.removeReport(reportIds);
            // Per-device items are removed only for trap and syslog reports.
            if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type)) {
                reportItemDBService.removeReportItems(reportIds,type);
            }
        }

        reportGeneratorDBService.removeReportGenerators(ids);
        return Utils.success(null);
    }

    /**
     * Returns one page of generators with their reports, plus their schedules for recurring
     * listings, along with the paging total and the user's report counts. Org, site and network
     * administrators are limited to their own generators by forcing the creator filter. A super
     * administrator named admin with no creator filter sees all generators. Other roles keep the
     * filter as sent.
     */
    @Override
    public Result<Map<String, Object>> reportGeneratorsByPage(PagesInDto<ReportInDto> pageUtils) {
        log.debug("show  Generators by page start ");

        LoginUser loginUser = getUser();

        ReportInDto reportInDto = pageUtils.getEntity();
        int roleLevel = loginUser.getRoleLevel();
        String creator = loginUser.getUserName();
        if(roleLevel == DViewConstant.RoleLevel.OrgAdministrator || roleLevel == DViewConstant.RoleLevel.SiteAdministrator || roleLevel == DViewConstant.RoleLevel.NetworkAdministrator) {
            reportInDto.setCreator(creator);
        }
        if(roleLevel == DViewConstant.RoleLevel.SuperAdministrator) {
            String inputCreator = reportInDto.getCreator();
            if("admin".equalsIgnoreCase(creator) && Utils.isEmpty(inputCreator)) {
                reportInDto.setCreator(null);
            }
        }

        // The page and the total use the same filter object, so the total counts all matching
        // generators, not just this page.
        List<ReportGenerator> reportGenerators = reportGeneratorDBService.queryReportGenerators(reportInDto,pageUtils.getPageSize(),pageUtils.getPageNo(),pageUtils.getSorts());
        if(Utils.isEmpty(reportGenerators)) {
            reportGenerators = Lists.newArrayList();
        }
        Long total = reportGeneratorDBService.queryCount(reportInDto);
        Map<String, Object> objectMap = new HashMap<>();

        if(total == null) {
            total = 0L;
        }

        List<ReportGeneratorDTO> reportGeneratorDTOS = Lists.newArrayList();
        List<String> generatorIds = reportGenerators.stream().map(e -> e.getGeneratorId()).collect(Collectors.toList());
        // All reports of the page's generators come back in one call with only the listed fields,
        // and are grouped below by generatorId.
        List<Report> reports = reportDBService.queryAllReportParamById(generatorIds,new String[] {"reportId","type","creator","generatorId","generateTime","startTime","endTime","isExpired"});

        Map<String, List<ReportDTO>> reportMap = new HashMap<>();
        for (Report report : reports) {
            String generatorId = report.getGeneratorId();
            ReportDTO dto = AssemblerUtils.getReportDtoAssembler().toDto(report);
            if(reportMap.containsKey(generatorId)) {
                reportMap.get(generatorId).add(dto);
            }else {
                List<ReportDTO> reportDTOList = new ArrayList<>();
                reportDTOList.add(dto);
                reportMap.put(generatorId, reportDTOList);
            }
        }

        Boolean recurrent = reportInDto.getRecurrent();

        // Schedules are loaded only when the filter asks for recurring generators; otherwise no
        // DTO gets a schedule.
        Map<String, ScheduleDto> scheduleId2Schedule = Maps.newHashMap();
        if(recurrent!= null && recurrent) {
            List<String> scheduleIds = reportGenerators.stream().map(e -> e.getScheduleId()).collect(Collectors.toList());
            List<Schedule> schedules = scheduleDBService.queryByIds(scheduleIds);
            if(Utils.isEmpty(schedules)) {
                schedules = Lists.newArrayList();
            }

            for (Schedule schedule : schedules) {
                ScheduleDto scheduleDto = AssemblerUtils.getScheduleDtoAssembler().toDto(schedule);
                scheduleId2Schedule.put(schedule.getId(), scheduleDto);
            }
        }

        for (ReportGenerator reportGenerator : reportGenerators) {
            String generatorId = reportGenerator.getGeneratorId();
            List<ReportDTO> reportDTOS = Lists.newArrayList();
            if(reportMap.containsKey(generatorId)) {
                reportDTOS = reportMap.get(generatorId);
            }

            ReportGeneratorDTO dto = AssemblerUtils.getReportGeneratorDtoAssembler().toDto(reportGenerator);
            // Every stored generator must carry a createTime.
            dto.setCreateTime(reportGenerator.getCreateTime().getTime());
            if(reportGenerator.getNextExecuteTime()!=null){
                Date executeDate =reportGenerator.getNextExecuteTime();
                dto.setNextExecuteTime(executeDate.getTime());
            }
            dto.setReports(reportDTOS);

            // Status 5 hides the next execute time from the client even if one is stored.
            if("5".equals(dto.getStatus())) {
                dto.setNextExecuteTime(null);
            }

            Boolean isRecurent = reportGenerator.getRecurrent();
            if(isRecurent != null && isRecurent) {	//仅获取循环中的调度
                dto.setScheduleDto(scheduleId2Schedule.get(reportGenerator.getScheduleId()));
            }

            reportGeneratorDTOS.add(dto);
        }
        // realReportCount counts report files by creator name. totalReportCount is the role's
        // quota: 500 for org and super administrators, 200 for site, 100 for network, and 0 for
        // any other role. The count is not capped here, unlike in listReportCountsByUserId.
        long reportCount = reportDBService.queryCountReportFile(creator);
        int totalReportCount = 0;	// 取的是可保留的报告数量
        if(roleLevel == DViewConstant.RoleLevel.OrgAdministrator || roleLevel == DViewConstant.RoleLevel.SuperAdministrator) {
            totalReportCount = 500;
        }
        if(roleLevel == DViewConstant.RoleLevel.SiteAdministrator) {
            totalReportCount = 200;
        }
        if(roleLevel == DViewConstant.RoleLevel.NetworkAdministrator) {
            totalReportCount = 100;
        }

        objectMap.put("reportGenerators", reportGeneratorDTOS);
        objectMap.put("realReportCount", reportCount);
        objectMap.put("totalReportCount", totalReportCount);
        objectMap.put("total", total);
        log.debug("show reportGenerators by page--{}",objectMap);
        return Utils.success(objectMap);
    }

    /**
     * Returns the matching generator's id, or a success result with a null value when no generator
     * has that name. An empty name throws DATA_MISSING.
     */
    @Override
    public Result<String> queryReportGeneratorByName(String name) {
        log.debug("Query  Report  by param:{}",name);
        Locale locale = LocaleContextHolder.getLocale();
        if(Utils.isEmpty(name)) {
            log.error("Please input the Report Generator  name.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.name.empty",null);
        }

        ReportGenerator reportGenerator = reportGeneratorDBService.queryReportGeneratorByName(name,new String [] {""});
        if(reportGenerator == null) {
            return Utils.success(null);
        }
        String generateId = reportGenerator.getGeneratorId();
        log.debug("Query reportGenerator end!");
        return Utils.success(generateId);
    }

    /**
     * Writes an xls or pdf export to the response. The data comes, in order of choice, from the
     * saved report named by reportId, else the user's last saved query of this type, else a fresh
     * query. Client images are grouped per device or port, and device rows and title lines are
     * built from the data. sourceCount is derived per type before ExportUtils writes the file.
     */
    @Override
    public void downloadReport(JSONObject jsonObject,HttpServletResponse response) throws Exception {
        String reportId = jsonObject.getString("reportId");	// 已保存的
        LoginUser loginUser = getUser();

        String type = jsonObject.getString("type");
        String showType = jsonObject.getString("showType"); //推图/表格
        String timeZone = jsonObject.getString("timeZone");
        List<String> contents = (List<String>)jsonObject.get("contents");
        Report report = new Report();
        String userId = loginUser.getUserId();

        List<Map<String,Object>> images= (List<Map<String,Object>>)jsonObject.get("images");
        Map<String,List<ReportDownloadInDto>> deviceId2ReportImages = Maps.newLinkedHashMap();
        buildReportImage(deviceId2ReportImages,images,type);

        Integer count = 0;
        Map<String ,String> deviceId2reportTitleInfo = Maps.newLinkedHashMap();
        List<GeneratorDevice> generatorDevices = Lists.newArrayList();
        if(!Utils.isEmpty(reportId)) {
            report = reportDBService.queryReportById(reportId);
            // isQuery false keeps the devices rows of TopN reports, which
            // buildReportGeneratorDevices needs to list the devices.
            buildReportJsonArray(report,false);
        }else {
            JSONArray jsonArray = new JSONArray();
            // 先查询最后一次保存的报告
            ReportLatestQuery reportLatestQuery = reportLatestQueryDBService.queryReportLatestQuery(userId, type);
            if(reportLatestQuery != null) {	// DB有最后一次保存的报告数据
                if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)) {	// ReportLatestQueryItem
                    // Latest-query data of these types is read from per-device items and regrouped
                    // into the array shape a saved report has. Other types store the array whole.
                    List<ReportLatestQueryItem> reportLatestQueryItems = reportLatestQueryItemDBService.queryReportLatestQueryItem(reportLatestQuery.getId(), type);
                    buildReportLatestQueryJsonArray(reportLatestQueryItems,jsonArray,type);
                }else {	// ReportLatestQuery
                    jsonArray = reportLatestQuery.getReportDatas();
                }
            }else {
                // With no stored latest query the data is queried now. The flag false keeps it
                // from being saved as the latest query and keeps the TopN devices rows in the
                // result.
                jsonArray = generateAvailableReport(jsonObject,false);
            }
            report.setReportDatas(jsonArray); //只需要该json数组，其他没用，实际不会保存这个对象到db

            // For unsaved data the window comes from the request; a saved report keeps its own
            // window.
            Long startTimeStamp = jsonObject.getLong("startTime");
            Long endTimeStamp = jsonObject.getLong("endTime");

            if(loginUser != null && !Utils.isEmpty(loginUser.getUserName())) {
                report.setCreator(loginUser.getUserName());
            }
            report.setType(type);
            report.setStartTime(startTimeStamp);
            report.setEndTime(endTimeStamp);
        }

        String timeInterval = jsonObject.getString("timeInterval");
        // These types take no interval, so the export shows N/A whatever the request sent.
        if("syslog".equals(type) || "trap".equals(type) || "deviceInventory".equals(type)) {
            timeInterval = "N/A";
        }
        report.setTimeInterval(timeInterval);
        // Fills the device list and the title map from the report's data; both stay empty when
        // there is no data.
        buildReportGeneratorDevices(deviceId2reportTitleInfo,generatorDevices,report,type);

        if(!Utils.isEmpty(report.getReportDatas())) {//wiredTraffic取第一条数据的count
            if(!Utils.isEmpty(type) && "wiredTraffic".equalsIgnoreCase(type)) {	// 仅有线流量的此字段是此含义
                JSONArray jsonArrayTemp = report.getReportDatas();
                if(!Utils.isEmpty(jsonArrayTemp)) {
                    // Only the first row is read, and its count string becomes the source count;
                    // for example, count 12 gives 12.
                    for(int i = 0;i<jsonArrayTemp.size();i++) {
                        JSONObject jsonObjectTemp = (JSONObject) jsonArrayTemp.get(i);
                        count = Integer.valueOf(jsonObjectTemp.getString("count"));
                        break;
                    }
                }
            }
        }

        // For wiredTopN the source count is the largest count among the rows that carry one; rows
        // with 3, 7 and 5 give 7. Rows without a count are skipped.
        if(!Utils.isEmpty(type) && "wiredTopN".equalsIgnoreCase(type)) {	// 仅有线TopN的此字段是此含义
            JSONArray jsonArrayTemp = report.getReportDatas();
            if(!Utils.isEmpty(jsonArrayTemp)) {
                int maxCount = 0;
                for(int i = 0;i<jsonArrayTemp.size();i++) {
                    Map<String,String> map = (Map<String,String>) jsonArrayTemp.get(i);
                    if(map.containsKey("count")) {
                        maxCount = Integer.valueOf(map.get("count"));
                        if(maxCount > count) {
                            count = maxCount;
                        }
                    }
                }
            }
        }

        List<String> deviceIds = (List<String>)jsonObject.get("deviceIds");
        if(!Utils.isEmpty(deviceIds)) {//设备需要比端口数量更大，因为存在某些设备下没有选择端口
            // The count never drops below the number of selected devices: 4 ports counted with 6
            // device ids gives 6.
            if(deviceIds.size() > count) {
                count = deviceIds.size();
            }
        }
        report.setSourceCount(count);
        report.setDeviceInfos(generatorDevices);

        String exportType = jsonObject.getString("exportType");//excel or pdf
        // Any exportType other than xls, compared case-insensitively, including null, produces a
        // pdf.
        if("xls".equalsIgnoreCase(exportType)) {
            exportUtils.downloadReporXls(deviceId2ReportImages,deviceId2reportTitleInfo,report,showType,timeZone,contents,response);
        }else {
            exportUtils.downloadReportPdf(deviceId2ReportImages,deviceId2reportTitleInfo,report,showType,timeZone,contents,response);
        }
    }

    /**
     * Turns latest-query items into the array shape of a saved report and appends it to jsonArray.
     * Items are grouped by deviceId, and the first item of each device supplies its header fields.
     * For syslog, an item without createTime is dropped while no row has been kept for that
     * device; for trap, the same applies to an item without time. A device whose items are all
     * dropped still gets a header object, but without a data key.
     */
    private void buildReportLatestQueryJsonArray(List<ReportLatestQueryItem> reportLatestQueryItems,JSONArray jsonArray,String type) {
        if(Utils.isEmpty(reportLatestQueryItems)) {
            reportLatestQueryItems = Lists.newArrayList();
        }
        Map<String, JSONArray> deviceId2JSONArray = Maps.newHashMap();
        Map<String, JSONObject> deviceId2JSONObject = Maps.newHashMap();
        String deviceId;
        for (ReportLatestQueryItem reportItem : reportLatestQueryItems) {
            deviceId = reportItem.getDeviceId();
            if(!deviceId2JSONObject.containsKey(deviceId)) {
                deviceId2JSONObject.put(deviceId, reportItem.getReportData());
            }
            if(deviceId2JSONArray.containsKey(deviceId)) {
                deviceId2JSONArray.get(deviceId).add(reportItem.getReportData());
            }else {
                JSONObject jsonObject = reportItem.getReportData();
                if(jsonObject != null && jsonObject.size() > 0) {
                    if(("syslog".equalsIgnoreCase(type) && Utils.isEmpty(jsonObject.getString("createTime"))) || ("trap".equalsIgnoreCase(type) && Utils.isEmpty(jsonObject.getString("time")))) {
                        continue;
                    }
                    JSONArray array = new JSONArray();
                    array.add(jsonObject);
                    deviceId2JSONArray.put(deviceId, array);
                }
            }
        }

        // 根据deviceIP从小到大排序
        List<GeneratorDevice> generatorDevices = Lists.newArrayList();

        Set<String> deviceIds = deviceId2JSONObject.keySet();
        for (String id : deviceIds) {
            GeneratorDevice generatorDevice = new GeneratorDevice();
            JSONObject jsonObjectTemp = deviceId2JSONObject.get(id);
            generatorDevice.setDeviceId(id);
            String deviceIp = jsonObjectTemp.getString("deviceIP");
            generatorDevice.setDeviceIP(deviceIp);
            generatorDevice.setIpAlias(IpUtils.formatIp2Ipv6NoColon(deviceIp));
            generatorDevices.add(generatorDevice);
        }
        // The sort key is the alias string produced by IpUtils.formatIp2Ipv6NoColon, not the raw
        // deviceIP text.
        generatorDevices = generatorDevices.stream().sorted(Comparator.comparing(GeneratorDevice::getIpAlias)).collect(Collectors.toList());

        for (GeneratorDevice generatorDevice : generatorDevices) {
            deviceId = generatorDevice.getDeviceId();
            // Non-wiredTraffic types get one object per device, with header fields copied from its
            // first item and, when any rows were kept, its data array.
            if(!"wiredTraffic".equalsIgnoreCase(type)) {
                JSONObject json = new JSONObject();
                JSONObject jsonObject = deviceId2JSONObject.get(deviceId);
                json.put("deviceIP",jsonObject.getString("deviceIP"));
                json.put("deviceType",jsonObject.getString("deviceType"));
                json.put("network",jsonObject.getString("network"));
                json.put("site",jsonObject.getString("site"));
                json.put("systemName", jsonObject.getString("systemName"));
                json.put("moduleType", jsonObject.getString("moduleType"));
                json.put("deviceId", jsonObject.getString("deviceId"));
                json.put("macAddr", jsonObject.getString("macAddr"));
                if(deviceId2JSONArray.containsKey(deviceId)) {
                    json.put("data", deviceId2JSONArray.get(deviceId));
                }
                jsonArray.add(json);
            }else {	// 有线流量，需要添加所有端口数据
                if(deviceId2JSONArray.containsKey(deviceId)) {
                    jsonArray.addAll(deviceId2JSONArray.get(deviceId));
                }
            }
        }
    }

    /**
     * Builds the export's device list and title lines from the report rows. For wiredTopN and
     * deviceTopN, only the first row that has a devices key is read, and the method returns after
     * it with no titles; if no row has that key, the general loop below runs. In the general loop
     * each row is one device, missing fields become N/A, and duplicates are skipped through
     * GeneratorDevice's equals.
     */
    private void buildReportGeneratorDevices(Map<String ,String> deviceId2reportTitleInfo,List<GeneratorDevice> generatorDevices,Report report,String type) {
        JSONArray reportDatas = report.getReportDatas();
        String reportTitle = "";
        if(Utils.isEmpty(reportDatas)) {
            return;
        }

        if("wiredTopN".equalsIgnoreCase(type) || "deviceTopN".equalsIgnoreCase(type)) {
            for(int i = 0; i < reportDatas.size(); i++) {
                JSONObject jsonObj = reportDatas.getJSONObject(i);
                if(!jsonObj.containsKey("devices")) {
                    continue;
                }
                // The value is read only when its runtime class is named ArrayList. Any other
                // class, such as a JSONArray, ends the method with no devices added.
                if(jsonObj.get("devices") == null || !"ArrayList".equalsIgnoreCase(jsonObj.get("devices").getClass().getSimpleName())) {
                    return ;
                }
                // fastjson's toJSON turns each element into a JSON object, which is a Map, so
                // fields are read by key.
                List<Map<String,String>> reportObj = (List<Map<String,String>>)JSONObject.toJSON(jsonObj.get("devices"));
                for (Map<String,String> objectMap : reportObj) {
                    String deviceId;
                    String deviceIp;
                    String systemName;
                    String deviceMac;
                    String site;
                    String networkName;

                    deviceId = objectMap.get("id");
                    deviceIp = objectMap.get("ipAddr")==null?"N/A":objectMap.get("ipAddr");
                    systemName = objectMap.get("sysName")==null?"N/A":objectMap.get("sysName");
                    deviceMac = objectMap.get("macAddr")==null?"N/A":objectMap.get("macAddr");
                    site = objectMap.get("siteName")==null?"N/A":objectMap.get("siteName");
                    networkName = objectMap.get("networkName")==null?"N/A":objectMap.get("networkName");

                    GeneratorDevice generatorDevice = new GeneratorDevice();
                    generatorDevice.setNetwork(networkName);
                    generatorDevice.setSite(site);
                    generatorDevice.setDeviceMAC(deviceMac);
                    generatorDevice.setSystemName(systemName);
                    generatorDevice.setDeviceIP(deviceIp);
                    generatorDevice.setDeviceId(deviceId);
                    if(!generatorDevices.contains(generatorDevice)) {
                        generatorDevices.add(generatorDevice);
                    }
                }
                return;
            }
        }

        // Each row gives one device entry. For wiredTraffic there is one row per port, so
        // duplicate devices are left out of the list while each port still gets its own title.
        for(int i = 0;i < reportDatas.size();i++) {
            JSONObject jsonObj = reportDatas.getJSONObject(i);

            String deviceId;
            String deviceIp;
            String systemName;
            String deviceType;
            String deviceMac;
            String moduleType;
            String site;
            String networkName ;

            deviceId = jsonObj.getString("deviceId");
            deviceIp = jsonObj.getString("deviceIP")==null?"N/A":jsonObj.getString("deviceIP");
            systemName = jsonObj.getString("systemName")==null?"N/A":jsonObj.getString("systemName");
            deviceType = jsonObj.getString("deviceType")==null?"N/A":jsonObj.getString("deviceType");
            deviceMac = jsonObj.getString("macAddr")==null?"N/A":jsonObj.getString("macAddr");
            moduleType = jsonObj.getString("moduleType")==null?"N/A":jsonObj.getString("moduleType");
            site = jsonObj.getString("site")==null?"N/A":jsonObj.getString("site");
            networkName = jsonObj.getString("network")==null?"N/A":jsonObj.getString("network");

            GeneratorDevice generatorDevice = new GeneratorDevice();
            generatorDevice.setNetwork(networkName);
            generatorDevice.setSite(site);
            generatorDevice.setDeviceMAC(deviceMac);
            generatorDevice.setSystemName(systemName);
            generatorDevice.setDeviceIP(deviceIp);
            generatorDevice.setModuleType(moduleType);
            generatorDevice.setDeviceId(deviceId);
            generatorDevice.setDeviceType(deviceType);

            if(!generatorDevices.contains(generatorDevice)) {
                generatorDevices.add(generatorDevice);
            }

            String key;
            // Titles are built only when a map is passed.
            if(deviceId2reportTitleInfo != null) {
                // wiredTraffic titles are keyed deviceId_ifIndex, the same key buildReportImage
                // uses, and the first title per port is kept. Device IP a, port p1 at index 3,
                // model m, site s and network n give a : p1[3]    m    s/n. A missing ifIndex
                // makes the key end in _null.
                if("wiredTraffic".equalsIgnoreCase(type) ) {
                    String ifIndexName = jsonObj.getString("ifname");
                    String ifIndex = String.valueOf(jsonObj.getInteger("ifIndex"));
                    key = deviceId+"_"+ifIndex;
                    reportTitle = deviceIp + " : " + ifIndexName + "[" + ifIndex +"]" + "    " + moduleType + "    " + site + "/" + networkName;
                    if(!deviceId2reportTitleInfo.containsKey(key)) {
                        deviceId2reportTitleInfo.put(key, reportTitle);
                    }
                }else {
                    // Other types key the title by deviceId, and a later row for the same device
                    // replaces it.
                    reportTitle = deviceIp + "/" + systemName + "    " + deviceType + "/" + moduleType + "    " + site + "/" + networkName;
                    deviceId2reportTitleInfo.put(deviceId, reportTitle);
                }
            }
        }
    }

    /**
     * Groups client images by key, keeping the caller's insertion order. The key is the image's
     * deviceId, or its contentKey when deviceId is absent; for wiredTraffic, _ifIndex is appended
     * so images match the port titles. trap, syslog and wirelessClient images get the type as
     * contentKey. Each image map must carry an image value.
     */
    private void buildReportImage(Map<String,List<ReportDownloadInDto>> deviceId2ReportImages,List<Map<String,Object>> images,String type) {
        String deviceId = null;
        if(!Utils.isEmpty(images)) {
            for(int i = 0;i < images.size();i++) {
                Map<String,Object> map = images.get(i);
                ReportDownloadInDto reportDownloadInDto = new ReportDownloadInDto();
                Object object = map.get("deviceId");
                if(object != null) {
                    deviceId = map.get("deviceId").toString();
                }else {//trap和syslog获取contentKey
                    deviceId = map.get("contentKey").toString();
                }

                Object contentKey = map.get("contentKey");
                if(contentKey != null) {
                    String key = contentKey.toString();
                    reportDownloadInDto.setContentKey(key);
                }

                if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type)) {
                    reportDownloadInDto.setContentKey(type);
                }
                if("wirelessClient".equalsIgnoreCase(type)) {
                    reportDownloadInDto.setContentKey(type);
                }
                if(!Utils.isEmpty(type) && "wiredTraffic".equalsIgnoreCase(type)) {
                    String ifIndex = String.valueOf(map.get("ifIndex"));
                    deviceId = deviceId+"_"+ifIndex;
                }

                String image = map.get("image").toString();
                reportDownloadInDto.setImage(image);

                if(deviceId2ReportImages.containsKey(deviceId)) {
                    deviceId2ReportImages.get(deviceId).add(reportDownloadInDto);
                }else {
                    List<ReportDownloadInDto> reportDownloadInDtos = Lists.newArrayList();
                    reportDownloadInDtos.add(reportDownloadInDto);
                    deviceId2ReportImages.put(deviceId, reportDownloadInDtos);
                }
            }
        }
    }

    /**
     * Runs the report query for the request's type and returns its rows. start and end are
     * optional epoch millis; deviceIds, contents and interfaces are passed through as the type
     * needs. With isSaveReportLatestQuery true, the rows are also handed to a pool task that
     * stores them as the user's latest query of this type, and TopN rows holding a devices key are
     * left out of the returned array.
     */
    @Override
    public JSONArray generateAvailableReport(JSONObject jsonObject,boolean isSaveReportLatestQuery) throws Exception {
        String type = jsonObject.getString("type");
        String timeInterval = jsonObject.getString("timeInterval");
        Date startTime = null;
        Long startTimeStamp = jsonObject.getLong("startTime");
        if(startTimeStamp != null) {
            startTime = new Date(startTimeStamp);
        }
        Date endTime = null;
        Long endTimeStamp = jsonObject.getLong("endTime");
        if(endTimeStamp!=null) {
            endTime = new Date(endTimeStamp);
        }

        List<String> deviceIds = (List<String>)jsonObject.get("deviceIds");
        List<String> contents = (List<String>)jsonObject.get("contents");
        Object interfaces = jsonObject.get("interfaces");

        JSONArray jsonArray = new JSONArray();
        JSONArray array = new JSONArray();
        Map<String,List<String>> devices = Maps.newHashMap();

        // Port-based types get a map from deviceId to its ifIndex list: interfaces d1/1, d1/2 and
        // d2/5 become d1 → [1, 2] and d2 → [5]. Each interface map must carry both keys.
        if(type.equalsIgnoreCase("wiredTraffic") || type.equalsIgnoreCase("wiredTopN")) {
            List<Map> deviceMap = Utils.castList(interfaces,Map.class);
            String value;
            String key;
            for(int i = 0;i < deviceMap.size();i++) {
                Map map = deviceMap.get(i);
                value = map.get("ifIndex").toString();
                key = map.get("deviceId").toString();
                if(devices.containsKey(key)) {
                    devices.get(key).add(value);
                }else {
                    List<String> indexList = Lists.newArrayList();
                    indexList.add(value);
                    devices.put(key, indexList);
                }
            }
        }
        // The switch matches the type exactly, unlike the case-insensitive check above. An unknown
        // type leaves the empty array, so the result is empty.
        switch (type){
            case "deviceHealth":{
                array = deviceHealthReport.report(deviceIds,contents,startTime,endTime,timeInterval);
                break;
            }
            case "deviceInventory":{
                array = inventoryReport.report(deviceIds);
                break;}
            case "wirelessClient":{
                array = wirelessClientReport.report(deviceIds,startTime,endTime,timeInterval);
                break;}
            case "wirelessTraffic":{
                array = wirelessTrafficReport.report(deviceIds,startTime,endTime,timeInterval,contents);
                break;}
            case "wiredTraffic":{
                array = wiredTrafficReport.report(devices,startTime,endTime,timeInterval,contents);
                break;
            }
            case "syslog":{
                array = syslogReport.report(deviceIds,startTime,endTime);
                break;}
            case "trap":{
                array = trapReport.report(deviceIds,startTime,endTime);
                break;}
            case "deviceTopN":{
                array = deviceTopNReport.report(deviceIds,contents,startTime,endTime,timeInterval);
                break;}
            case "wiredTopN":{
                array =wiredTopNReport.report(devices,contents,startTime,endTime,timeInterval);
                break;}
            default:
                break;
        }
        // The service result is copied into a new array, so a null or empty result gives an empty
        // array.
        if(array != null && !array.isEmpty() && array.size() >= 1) {
            jsonArray.addAll(array);
        }

        // A logged-in user is required here, even when nothing is saved.
        LoginUser loginUser = getUser();
        String userId = loginUser.getUserId();
        if(isSaveReportLatestQuery && array != null) {	// 保存最后一次的查询的数据
            // 实时创建一个任务去执行保存数据任务
            SaveReportLatestQueryTask saveReportLatestQueryTask = new SaveReportLatestQueryTask();
            // The task gets the full array, including TopN devices rows, which downloadReport
            // later needs for device info. Submission does not wait for the save to finish.
            saveReportLatestQueryTask.setUserId(userId);
            saveReportLatestQueryTask.setType(type);
            saveReportLatestQueryTask.setJsonArray(jsonArray);
            saveReportLatestQueryTask.setReportLatestQueryDBService(reportLatestQueryDBService);
            saveReportLatestQueryTask.setReportLatestQueryItemDBService(reportLatestQueryItemDBService);
            this.reportLatestQueryThreadPoolTaskExecutor.submit(saveReportLatestQueryTask);
        }

        // Only the returned copy drops the devices rows; the array handed to the save task is not
        // changed.
        if(("deviceTopN".equalsIgnoreCase(type) || "wiredTopN".equalsIgnoreCase(type)) && isSaveReportLatestQuery) {
            // 去掉带devices的数据
            if(Utils.isEmpty(jsonArray)) {
                jsonArray = new JSONArray();
            }
            JSONArray jsonArrayTemp = new JSONArray();
            for(int i = 0;i<jsonArray.size();i++) {
                JSONObject topNObjJson = (JSONObject) jsonArray.get(i);
                if(topNObjJson.containsKey("devices")) {
                    continue;
                }
                jsonArrayTemp.add(topNObjJson);
            }
            return jsonArrayTemp;
        }
        return jsonArray;
    }

    /**
     * Creates a finished report at once under a new generator. Port-based types append
     * deviceId_ifIndex ids, the name must not belong to another generator, and the data is queried
     * fresh. Trap, syslog and wiredTraffic rows go to the report-item store, while other types
     * keep the array on the report. The report is saved before its generator, which gets status 5,
     * and mail is sent after both.
     */
    @Override
    public void addToMyReport(JSONObject jsonObject) throws Exception{
        Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String description = jsonObject.getString("description");

        String type = jsonObject.getString("type");
        String timeInterval = jsonObject.getString("timeInterval");

        Date startTime = null;
        Long startTimeStamp = jsonObject.getLong("startTime");
        if(startTimeStamp != null) {
            startTime = new Date(startTimeStamp);
        }
        Date endTime = null;
        Long endTimeStamp = jsonObject.getLong("endTime");
        if(endTimeStamp !=null) {
            endTime = new Date(endTimeStamp);
        }

        List<String> deviceIds = (List<String>) jsonObject.get("deviceIds");
        List<String> contents = (List<String>) jsonObject.get("contents");

        // A null id list becomes an empty one, so buildDeviceIds can append port ids to it.
        if(Utils.isEmpty(deviceIds)) {
            deviceIds = Lists.newArrayList();
        }

        Object interfaces = jsonObject.get("interfaces");
        buildDeviceIds(type,deviceIds,interfaces);

        String reportName = jsonObject.getString("reportName");
        LoginUser loginUser = getUser();
        Integer roleLevel = loginUser.getRoleLevel();
        String creator = loginUser.getUserName();
        String userId = loginUser.getUserId();

        // Only an existing generator with a non-null name counts as a repeat, and a repeat throws
        // INVALID_VALUE.
        ReportGenerator reportDB = reportGeneratorDBService.queryReportGeneratorByName(reportName,new String[] {"reportName"});
        if(reportDB != null && reportDB.getReportName() != null) {
            String message = messageSource.getMessage("common.name.repeat",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.name.repeat",null);
        }
        ReportGenerator reportGenerator = new ReportGenerator();
        reportGenerator.setGeneratorId(Utils.getUUID());
        reportGenerator.setType(type);
        reportGenerator.setTimeInterval(timeInterval);
        reportGenerator.setReportName(reportName);
        reportGenerator.setContents(contents);
        reportGenerator.setDeviceIds(deviceIds);
        reportGenerator.setUserId(userId);
        reportGenerator.setCreator(creator);

        reportGenerator.setDescription(description);
        reportGenerator.setEmails(jsonObject.getString("emails"));
        reportGenerator.setImmediatelyExecute(true);
        reportGenerator.setStartTime(startTime);
        reportGenerator.setEndTime(endTime);

        Date nowDate = new Date();
        reportGenerator.setCreateTime(nowDate);
        reportGenerator.setUpdateTime(nowDate);

        Report report = new Report();
        String reportId = Utils.getUUID();
        report.setReportId(reportId);
        // Report names are the generator name plus the creation millis; for example, weekly at 123
        // gives weekly_123.
        report.setReportName(reportName+"_"+nowDate.getTime());
        report.setGeneratorId(reportGenerator.getGeneratorId());
        report.setGenerateTime(new Date().getTime());
        report.setType(type);
        report.setUserId(userId);
        report.setTimeInterval(timeInterval);
        report.setStartTime(startTimeStamp);
        report.setEndTime(endTimeStamp);
        report.setIsExpired(false);
        report.setCreator(creator);

        JSONArray jsonArray = new JSONArray();
        // The data is queried again rather than taken from the client or the latest query. The
        // flag false keeps this run from overwriting the latest query.
        jsonArray = generateAvailableReport(jsonObject,false);	// 这边从接口重新查询数据
        if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)) {
            List<GeneratorDevice> generatorDevices = Lists.newArrayList();
            // The items are stored under the report id. The device list passed in is a fresh empty
            // list that is not read again here.
            reportItemDBService.buildReportItem(reportId,type,jsonArray,generatorDevices);
        }else {
            report.setReportDatas(jsonArray);
        }

        List<Report> reports = Lists.newArrayList();
        reports.add(report);
        // Called with the creator and role level before the insert, so it acts on that creator's
        // reports before this one exists.
        reportDBService.handleUserExpiredReport(creator,roleLevel);
        reportDBService.createReports(reports);

        List<ReportGenerator> reportGenerators = Lists.newArrayList();
        // Status 5 is set just before saving; the listing hides the next execute time for
        // generators in this status.
        reportGenerator.setStatus("5");
        reportGenerators.add(reportGenerator);
        reportGeneratorDBService.createReportGenerators(reportGenerators);
        // Each address of emails (comma or semicolon separated) gets one mail, as a scheduled report's do.
        List<MailServer> mailServers = mailServerDBService.queryAll();
        // Mail goes out only when addresses were given and at least one mail server is stored. The
        // first server returned is used.
        if (!Utils.isEmpty(reportGenerator.getEmails()) && !Utils.isEmpty(mailServers)) {
            // Addresses are split on commas or semicolons and trimmed, so "one, two;three" gives
            // one, two and three.
            for (String email : reportGenerator.getEmails().split("[,;]")) {
                try {
                    MailUtils.sendEmail(mailServers.get(0), email.trim(), report.getReportName(),
                            "Report " + report.getReportName() + " was generated on " + Utils.convertDate2String(nowDate) + ".");
                } catch (Exception e) {
                    // A failed send is only logged, so the other addresses are still tried and the
                    // report stays saved.
                    log.error("report mail to {} failed: {}", email, e.getMessage());
                }
            }
        }
    }

    /**
     * Appends one id per interface, in the form deviceId_ifIndex, to the given list; d1 with
     * ifIndex 3 adds d1_3. Other types leave the list unchanged. Each interface map must carry
     * both keys.
     */
    private void buildDeviceIds(String type,List<String> deviceIds, Object interfaces) {
        if(type.equalsIgnoreCase("wiredTraffic") || type.equalsIgnoreCase("wiredTopN")) {
            List<Map> deviceMap = Utils.castList(interfaces,Map.class);
            String value;
            String key;
            for(int i = 0;i < deviceMap.size();i++) {
                Map map = deviceMap.get(i);
                value = map.get("ifIndex").toString();
                key = map.get("deviceId").toString();
                deviceIds.add(key+"_"+value);
            }
        }
    }

    /**
     * Keeps only the non-empty network ids the user may read. It returns a success with null when
     * none were given or none are left. Devices come back with only the listed fields.
     */
    @Override
    public Result<List<Device>> queryDevicesByNetworkIds(List<String> ids) {
        if (Utils.isEmpty(ids)) {
            log.error("queryDevicesByNetworkIds ,input is null.");
            return Utils.success(null);
        }
        List<String> networkIds = new ArrayList<>();
        for (String networkId : ids) {
            if(!Utils.isEmpty(networkId) && this.checkUserReadAuthority(networkId)) {
                networkIds.add(networkId);
            }
        }

        if(Utils.isEmpty(networkIds)) {
            return Utils.success(null);
        }

        String[] fileds = new String[]{
                "deviceType", "deviceRunType", "status", "deviceSecondaryType",
                "discoveryTime", "ipAddr", "macAddr", "moduleType", "networkId", "networkName",
                "siteName", "sysName", "vendor", "sysObjectId", "discoveryStatus", "ipAlias"
        };
        List<Device> devices = deviceDBService.queryByNetworkIdsSortIp(networkIds, fileds);
        for (Device device : devices) {
        }
        return Utils.success(devices);
    }

    /**
     * Uses the same network filter as the device query; each link is reduced to id, name, network
     * and site.
     */
    @Override
    public Result<List<LinkOutDto>> queryLinkByNetworkIds(List<String> input) {
        if (Utils.isEmpty(input)) {
            return Utils.success(null);
        }
        List<String> networkIds = new ArrayList<>();
        for (String networkId : input) {
            if(!Utils.isEmpty(networkId) && this.checkUserReadAuthority(networkId)) {
                networkIds.add(networkId);
            }
        }
        if (Utils.isEmpty(networkIds)) {
            return Utils.success(null);
        }
        List<LinkOutDto> rs = new ArrayList<>();
        List<TopoLinkElement> links = topoLinkElementDBService.queryTopoLinkElementByNetworkIds(networkIds);
        for (TopoLinkElement topoLinkElement : links) {
            LinkOutDto linkOutDto = new LinkOutDto();
            linkOutDto.setLinkId(topoLinkElement.getLinkId());
            linkOutDto.setName(topoLinkElement.getName());
            linkOutDto.setNetworkId(topoLinkElement.getNetworkId());
            linkOutDto.setSiteId(topoLinkElement.getSiteId());
            rs.add(linkOutDto);
        }
        log.debug("queryLinkBySiteIds end!");
        return Utils.success(rs);
    }

    /**
     * Intersects the requested ids with the devices of the user's readable networks that have run
     * type 1. The result keeps the request order and any duplicates. No readable network, no input
     * or no such device gives an empty list.
     */
    @Override
    public List<String> getManagedDeviceIds(List<String> deviceIds) {
        List<String> deviceIdList = Lists.newArrayList();
        List<String> networkIds = this.getUserReadAuthority();
        if (Utils.isEmpty(networkIds)) {
            return deviceIdList;
        }

        if (Utils.isEmpty(deviceIds)) {
            return deviceIdList;
        }

        List<String> deviceIdDBs = deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");
        if (Utils.isEmpty(deviceIdDBs)) {
            return deviceIdList;
        }

        for (String deviceId : deviceIds) {
            if (deviceIdDBs.contains(deviceId)) {
                deviceIdList.add(deviceId);
            }
        }
        return deviceIdList;
    }

    /**
     * Lists a device's interfaces with index, name, type and a status. An admin status of Down
     * wins; otherwise the link status is used when present, and Down when it is not. For example,
     * admin Up with no link status gives Down, and no admin status with link Up gives Up.
     */
    private List<IfindexDetailOutDto> getInterface(Device device) throws Exception {
        List<IfindexDetailOutDto> iDtos = new ArrayList<>();
        List<Interface> interfaces = devicePortUtils.getInterfaceByDeviceId(device.getId());
        for (Interface itm : interfaces) {
            IfindexDetailOutDto ifDetail = new IfindexDetailOutDto();
            ifDetail.setIndex(Integer.toString(itm.getIndex()));
            ifDetail.setName(itm.getName());
            ifDetail.setType(itm.getType());
            if (!Utils.isEmpty(itm.getAdminStatus())) {
                if ("Down".equalsIgnoreCase(itm.getAdminStatus())) {
                    ifDetail.setStatus("Down");
                } else if (!Utils.isEmpty(itm.getLinkStatus())) {
                    ifDetail.setStatus(itm.getLinkStatus());
                } else {
                    ifDetail.setStatus("Down");
                }
            } else if (!Utils.isEmpty(itm.getLinkStatus())) {
                ifDetail.setStatus(itm.getLinkStatus());
            } else {
                ifDetail.setStatus("Down");
            }
            iDtos.add(ifDetail);
        }
        return iDtos;
    }

    /**
     * Loads a saved report and regroups its data for display; isQuery true removes the TopN
     * devices rows.
     */
    @Override
    public Result<Report> queryReportData(String reportId) {
        if(Utils.isEmpty(reportId)) {
            return null;
        }

        Report report = reportDBService.queryReportById(reportId);
        buildReportJsonArray(report,true);
        return Utils.success(report);
    }

    /**
     * Rebuilds the report's data from stored items for trap, syslog and wiredTraffic, in the same
     * shape as buildReportLatestQueryJsonArray. That is one object per device with header fields,
     * chartData and data, or flat port rows for wiredTraffic. An expired report of these types
     * gets an empty array. With isQuery true, TopN rows that carry a devices key are removed.
     */
    private void buildReportJsonArray(Report report, boolean isQuery) {
        String type = report.getType();
        if("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)) {
            String reportId = report.getReportId();
            JSONArray jsonArray = new JSONArray();
            Boolean isExpired = report.getIsExpired();
            // Expired reports are shown empty without reading their items.
            if(isExpired != null && isExpired) {
                report.setReportDatas(jsonArray);
                return;
            }
            List<ReportItem> reportItems = reportItemDBService.queryReportItemByReportId(reportId,type);
            Map<String, JSONArray> deviceId2JSONArray = Maps.newHashMap();
            Map<String, JSONObject> deviceId2JSONObject = Maps.newHashMap();
            String deviceId;
            if(!Utils.isEmpty(reportItems)) {
                for (ReportItem reportItem : reportItems) {
                    deviceId = reportItem.getDeviceId();
                    if(!deviceId2JSONObject.containsKey(deviceId)) { //数据都相同获取其中一个
                        deviceId2JSONObject.put(deviceId, reportItem.getReportData());
                    }
                    if(deviceId2JSONArray.containsKey(deviceId)) {
                        deviceId2JSONArray.get(deviceId).add(reportItem.getReportData());
                    }else {
                        JSONObject jsonObject = reportItem.getReportData();
                        if(jsonObject != null && jsonObject.size() > 0) {
                            if(("syslog".equalsIgnoreCase(type) && Utils.isEmpty(jsonObject.getString("createTime"))) || ("trap".equalsIgnoreCase(type) && Utils.isEmpty(jsonObject.getString("time")))) {
                                continue;
                            }
                            JSONArray array = new JSONArray();
                            array.add(reportItem.getReportData());
                            deviceId2JSONArray.put(deviceId, array);
                        }
                    }
                }
            }

            // 根据deviceIP从小到大排序
            List<GeneratorDevice> generatorDevices = Lists.newArrayList();

            Set<String> deviceIds = deviceId2JSONObject.keySet();
            String deviceIp;
            // One device without a deviceIP turns the sort off, so the devices keep the map's
            // iteration order.
            boolean ipValid = true;

            for (String id : deviceIds) {
                GeneratorDevice generatorDevice = new GeneratorDevice();
                JSONObject jsonObjectTemp = deviceId2JSONObject.get(id);
                generatorDevice.setDeviceId(id);
                deviceIp = jsonObjectTemp.getString("deviceIP");
                if(Utils.isEmpty(deviceIp)) {
                    ipValid = false;
                }
                generatorDevice.setDeviceIP(deviceIp);
                generatorDevice.setIpAlias(IpUtils.formatIp2Ipv6NoColon(deviceIp));
                generatorDevices.add(generatorDevice);
            }
            if(ipValid) {
                generatorDevices = generatorDevices.stream().sorted(Comparator.comparing(GeneratorDevice::getIpAlias)).collect(Collectors.toList());
            }

            for (GeneratorDevice generatorDevice : generatorDevices) {
                deviceId = generatorDevice.getDeviceId();
                if(!"wiredTraffic".equalsIgnoreCase(type)) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectTemp = deviceId2JSONObject.get(deviceId);
                    jsonObject.put("deviceId", deviceId);
                    jsonObject.put("deviceIP", jsonObjectTemp.getString("deviceIP"));
                    jsonObject.put("deviceType", jsonObjectTemp.getString("deviceType"));
                    jsonObject.put("moduleType", jsonObjectTemp.getString("moduleType"));
                    jsonObject.put("site", jsonObjectTemp.getString("site"));
                    jsonObject.put("network", jsonObjectTemp.getString("network"));
                    jsonObject.put("systemName", jsonObjectTemp.getString("systemName"));
                    jsonObject.put("macAddr", jsonObjectTemp.getString("macAddr"));
                    // chartData is copied only when it is a java.util.ArrayList. Any other value,
                    // including a JSONArray, becomes an empty list.
                    if(jsonObjectTemp.get("chartData") != null && "ArrayList".equalsIgnoreCase(jsonObjectTemp.get("chartData").getClass().getSimpleName())) {
                        List<Map<String,String>> reportObj = (List<Map<String,String>>)jsonObjectTemp.get("chartData");
                        jsonObject.put("chartData", reportObj);
                    }else {
                        jsonObject.put("chartData", new ArrayList<>());
                    }
                    if(deviceId2JSONArray.containsKey(deviceId)) {
                        jsonObject.put("data", deviceId2JSONArray.get(deviceId));
                    }
                    jsonArray.add(jsonObject);
                }else {	// 有线流量，需要添加所有端口数据
                    if(deviceId2JSONArray.containsKey(deviceId)) {
                        JSONArray wiredArray = deviceId2JSONArray.get(deviceId);
                        // Port rows are ordered by ifIndex as a number, so 10, 2, 1 becomes 1, 2,
                        // 10 rather than string order. A single row needs no sort.
                        if(wiredArray.size() > 1) {
                            //对ifIndex进行排序
                            wiredArray.sort(java.util.Comparator.comparing(obj -> ((JSONObject) obj).getBigDecimal("ifIndex")));
                        }
                        jsonArray.addAll(wiredArray);
                    }
                }
            }
            report.setReportDatas(jsonArray);
        }

        if(("deviceTopN".equalsIgnoreCase(type) || "wiredTopN".equalsIgnoreCase(type)) && isQuery) {	// 去掉带devices的数据
            JSONArray  jsonArrayTemp =  new JSONArray();
            JSONArray jsonArray = report.getReportDatas();
            if(Utils.isEmpty(jsonArray)) {
                jsonArray = new JSONArray();
            }
            for(int i = 0;i<jsonArray.size();i++) {
                Map objJsonTopMap = (Map) jsonArray.get(i);
                if(objJsonTopMap.containsKey("devices")) {
                    continue;
                }
                jsonArrayTemp.add(objJsonTopMap);
            }
            report.setReportDatas(jsonArrayTemp);
        }
    }

    /**
     * Returns devices of the user's readable networks that have run type 1 and a type in typeList,
     * with only the listed fields. No readable network gives a success with null.
     */
    @Override
    public Result<List<Device>> queryDevicesByNetworkIdsAndType(List<String> typeList) throws Exception {
        List<String> networkIds = this.getUserReadAuthority();
        if (Utils.isEmpty(networkIds)) {
            return Utils.success(null);
        }
        String[] fieldsStrings = new String[] { "ipAddr", "networkName", "siteName", "networkId", "deviceType",
                "sysName", "id", "status", "moduleType" };
        return Utils.success(deviceDBService.queryDeviceByNetworkIdsAndType(networkIds, typeList, "1", fieldsStrings));
    }

    /**
     * Returns the user's report count and role quota, using the same quotas as the listing. When
     * the count exceeds the quota, updateExpiredReport is called with the creator and quota, and
     * the reported count is capped; a site administrator with 230 reports gets 200.
     */
    @Override
    public Map<String, Object> listReportCountsByUserId() {

        Map<String, Object> objectMap = new HashMap<>();
        LoginUser loginUser = getUser();
        int roleLevel = loginUser.getRoleLevel();
        String creator = loginUser.getUserName();

        long reportCount = reportDBService.queryCountReportFile(creator);
        int totalReportCount = 0;	// 取的是可保留的报告数量
        if(roleLevel == DViewConstant.RoleLevel.OrgAdministrator || roleLevel == DViewConstant.RoleLevel.SuperAdministrator) {
            totalReportCount = 500;
        }
        if(roleLevel == DViewConstant.RoleLevel.SiteAdministrator) {
            totalReportCount = 200;
        }
        if(roleLevel == DViewConstant.RoleLevel.NetworkAdministrator) {
            totalReportCount = 100;
        }
        if(reportCount > totalReportCount) {
            // 已超出可保留的报告数量则更新该创建人的过期报告
            reportDBService.updateExpiredReport(creator,totalReportCount);
            reportCount = totalReportCount;
        }

        objectMap.put("realReportCount", reportCount);
        objectMap.put("totalReportCount", totalReportCount);
        return objectMap;
    }

    /**
     * Pages the devices the user may choose for a report. The result is an empty page unless an
     * entity is given, the user can read some network, and types is non-null or ids is non-empty.
     * Each non-empty filter goes into the search map under its search key, for example ipAddr as
     * ip and moduleType as modelName. The user's networks and run type 1 are always added, and the
     * total counts the same map.
     */
    @Override
    public Result<PageOutDto<ReportDeviceOutfoInDto>> pageDevicesByNetworkIdsAndType(PagesInDto<ReportDeviceInfoInDto> input) throws Exception {
        PageOutDto<ReportDeviceOutfoInDto> resOutDto = new PageOutDto<>();
        resOutDto.setList(new ArrayList<>());
        resOutDto.setTotal(0L);

        if (input == null || input.getEntity() == null) {
            return Utils.success(resOutDto);
        }

        List<String> networkIds = this.getUserReadAuthority();
        if (Utils.isEmpty(networkIds)) {
            return Utils.success(resOutDto);
        }

        ReportDeviceInfoInDto rInDto = input.getEntity();
        List<String> types = rInDto.getTypes();
        List<String> ids = rInDto.getIds();
        // A non-null but empty types list with no ids passes this check; an empty types list is
        // then not added to the search.
        if (types == null && Utils.isEmpty(ids)) {
            return Utils.success(resOutDto);
        }

        // A needInterfaceInfo of 1 answers with the panel query and skips the general search
        // below.
        if (rInDto.getNeedInterfaceInfo() == 1) { // for panel
            this.buildPanelExistDevices(resOutDto, input);
            return Utils.success(resOutDto);
        }

        LinkedMap<String, Object> serachMap = new LinkedMap<String, Object>();

        if (!Utils.isEmpty(rInDto.getDeviceType()))
            serachMap.put("deviceType", rInDto.getDeviceType());
        if (!Utils.isEmpty(rInDto.getIpAddr()))
            serachMap.put("ip", rInDto.getIpAddr());
        if (!Utils.isEmpty(rInDto.getModuleType())) {
            serachMap.put("modelName", rInDto.getModuleType());
        }
        if (!Utils.isEmpty(rInDto.getNetworkName())) {
            serachMap.put("networkName", rInDto.getNetworkName());
        }
        if (!Utils.isEmpty(rInDto.getSiteName())) {
            serachMap.put("siteName", rInDto.getSiteName());
        }
        if (!Utils.isEmpty(rInDto.getStatus())) {
            serachMap.put("status", rInDto.getStatus());
        }
        if (!Utils.isEmpty(rInDto.getSysName())) {
            serachMap.put("sysName", rInDto.getSysName());
        }
        if (!Utils.isEmpty(networkIds)) {
            serachMap.put("network", networkIds);
        }
        if (!Utils.isEmpty(ids)) {
            serachMap.put("deviceIds", ids);
        }
        if (!Utils.isEmpty(types)) {
            serachMap.put("deviceTypes", types);
        }
        serachMap.put("deviceRunType", "1");
        serachMap.put("pageNo", input.getPageNo());
        serachMap.put("pageSize", input.getPageSize());
        serachMap.put("sorts", input.getSorts());

        String[] fieldsStrings = new String[] { "ipAddr", "networkName", "siteName", "networkId", "deviceType",
                "sysName", "id", "status", "moduleType",  "deviceTemId"};
        List<Device> devices = deviceDBService.pageDevicesPro(serachMap, fieldsStrings);
        List<ReportDeviceOutfoInDto> reportDeviceOutfoInDtos = new ArrayList<>();
        ReportDeviceOutfoInDto reportDeviceOutfoInDto;
        for (Device device : devices) {
            if(device == null ) {
                continue;
            }
            reportDeviceOutfoInDto = new ReportDeviceOutfoInDto();
            if (rInDto.getNeedInterfaceInfo() == 1) {
                List<IfindexDetailOutDto> intfs = getInterface(device);
                reportDeviceOutfoInDto.setIfindexDetailOutDtos(intfs);
            }
            // Fields with matching names are copied from the device into the output DTO.
            BeanUtils.copyProperties(device, reportDeviceOutfoInDto);
            reportDeviceOutfoInDtos.add(reportDeviceOutfoInDto);
        }
        resOutDto.setList(reportDeviceOutfoInDtos);
        resOutDto.setTotal(deviceDBService.pageCount(serachMap));
        return Utils.success(resOutDto);
    }

    /**
     * Serves the panel view. It pages devices through queryDevciesCanPlaced2Rack with name, IP,
     * model, network and site filters and run type 1, sorted by ipAddr ascending when no sort is
     * given. A blank sysName becomes N/A. Each device's interfaces are attached, since this path
     * is used only when needInterfaceInfo is 1.
     */
    private PageOutDto<ReportDeviceOutfoInDto> buildPanelExistDevices(PageOutDto<ReportDeviceOutfoInDto> resOutDto,
                                                                      PagesInDto<ReportDeviceInfoInDto> input) throws Exception {
        ReportDeviceInfoInDto rInDto = input.getEntity();
        Device query = new Device();
        query.setSysName(rInDto.getSysName());
        query.setIpAddr(rInDto.getIpAddr());
        query.setModuleType(rInDto.getModuleType());
        query.setDeviceRunType("1");
        query.setNetworkName(rInDto.getNetworkName());
        query.setSiteName(rInDto.getSiteName());
        query.setInterfaceIps(new ArrayList<>());

        LinkedMap<String, String> sorts = input.getSorts();
        if (Utils.isEmpty(sorts)) {
            sorts = new LinkedMap<>();
            sorts.put("ipAddr", "ASC");
        }

        List<Device> devices = deviceDBService.queryDevciesCanPlaced2Rack(null, query, input.getPageNo(),
                input.getPageSize(), sorts);
        if (!Utils.isEmpty(devices)) {
            for (Device item : devices) {
                if (item != null) {
                    if (Utils.isEmpty(item.getSysName())) {
                        item.setSysName("N/A");
                    }
                }
            }
        }

        // The total uses the same query without paging.
        long total = deviceDBService.queryCountCanPlaced2Rack(null, query);

        List<ReportDeviceOutfoInDto> reportDeviceOutfoInDtos = new ArrayList<>();
        ReportDeviceOutfoInDto reportDeviceOutfoInDto;
        for (Device device : devices) {
            if(device == null ) {
                continue;
            }
            reportDeviceOutfoInDto = new ReportDeviceOutfoInDto();
            if (rInDto.getNeedInterfaceInfo() == 1) {
                List<IfindexDetailOutDto> intfs = getInterface(device);
                reportDeviceOutfoInDto.setIfindexDetailOutDtos(intfs);
            }
            BeanUtils.copyProperties(device, reportDeviceOutfoInDto);
            reportDeviceOutfoInDtos.add(reportDeviceOutfoInDto);
        }
        resOutDto.setList(reportDeviceOutfoInDtos);
        resOutDto.setTotal(total);
        return resOutDto;
    }
}
