/*
 * Routes each incoming Task and its payload to a job object, fills that job with the database and
 * cache services it needs, and submits it to one of several named thread pools. Real-device,
 * real-time and immediate-monitor requests, and cache updates, go to cs_north. Their replies go to
 * cs_south or cs_monitor, while traps and syslogs, ping results and port traffic each have their
 * own pool. Several entry points log and drop a null or empty payload before building a job.
 * initMonitorHandleThread starts the long-running workers on cs_corn_task, including a loop that
 * probes the database every three seconds and records its availability in the shared cache
 * service.
 */
package com.drarano.dview8.coreserver.service.monitor.impl;

import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheUpdateJob;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.base.thread.DeviceManageControlThread;
import com.drarano.dview8.coreserver.base.thread.DiscoverTaskMonitorThread;
import com.drarano.dview8.coreserver.base.thread.MonitorAggregateThread;
import com.drarano.dview8.coreserver.base.thread.MonitorAlarmResultThread;
import com.drarano.dview8.coreserver.base.thread.MonitorResultAggregateThread;
import com.drarano.dview8.coreserver.base.thread.ProbeAggregateThread;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.coreserver.service.monitor.job.MonitorAggregateFactory;
import com.drarano.dview8.coreserver.service.monitor.job.PingSouthJob;
import com.drarano.dview8.coreserver.service.monitor.job.PortTrafficSouthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.ImmediatelyMonitorNorthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.ImmediatelyMonitorSouthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealDeviceMonitorAddNorthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealDeviceMonitorAddSouthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealDeviceMonitorRemoveNorthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealDeviceMonitorRemoveSouthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealDeviceMonitorUpdateNorthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealDeviceMonitorUpdateSouthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealTimeMonitorAddNorthJob;
import com.drarano.dview8.coreserver.service.monitor.realtime.RealTimeMonitorAddSouthJob;
import com.drarano.dview8.coreserver.service.monitor.trapsyslog.SyslogReceiveSouthJob;
import com.drarano.dview8.coreserver.service.monitor.trapsyslog.TrapReceiveSouthJob;
import com.drarano.dview8.coreserver.utils.SpringContextUtil;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.settings.ForwardSyslogDBService;
import com.drarano.dview8.database.service.settings.ForwardTrapDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.sql.Connection;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * A Spring service; every call builds a new job object, but the service beans handed to those jobs
 * are the same injected instances, so all submitted jobs share them.
 */
@Service
public class CoreServerMonitorServiceImpl implements CoreServerMonitorService {
    private static final Logger logger = LoggerFactory.getLogger(CoreServerMonitorServiceImpl.class);

    @Autowired
    private CoreServerCacheService coreServerCacheService;

    /**
     * Pool for requests going out to probes: real-device add, remove and update, real-time add,
     * immediate-monitor requests and core server cache updates.
     */
    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northExecutor;

    /**
     * Pool for the probe replies to real-device add, remove and update and to real-time add; the
     * immediate-monitor reply goes to monitorExecutor instead.
     */
    @Resource(name = "cs_south")
    private ThreadPoolTaskExecutor southExecutor;

    /**
     * Used only by pingSouthJob.
     */
    @Resource(name = "cs_ping")
    private ThreadPoolTaskExecutor pingExecutor;

    /**
     * Used only by handleRealTimeMonitorSouthJob, so immediate-monitor results do not queue behind
     * other south replies.
     */
    @Resource(name = "cs_monitor")
    private ThreadPoolTaskExecutor monitorExecutor;

    /**
     * Runs the workers started by initMonitorHandleThread; with both thread counts at their
     * default of 1 it receives seven tasks, and the database check among them never leaves its
     * loop, so it holds one thread for the life of the pool.
     */
    @Resource(name = "cs_corn_task")
    private ThreadPoolTaskExecutor cronTaskExecutor;

    /**
     * Used only by monitorPorts.
     */
    @Resource(name = "cs_port")
    private ThreadPoolTaskExecutor portExecutor;

    /**
     * Shared by trap and syslog receive jobs, so a burst of one kind delays the other.
     */
    @Resource(name = "cs_trap_syslog")
    private ThreadPoolTaskExecutor trapSyslogExecutor;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private CoreServerCommonService coreServerCommonService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private TrapLogDBService trapLogDBService;

    @Autowired
    private SysLogDBService sysLogDBService;

    @Autowired
    private ForwardTrapDBService forwardTrapDBService;

    @Autowired
    private ForwardSyslogDBService forwardSyslogDBService;

    @Autowired
    private FailureTaskDBService failureTaskDBService;

    @Autowired
    private TrapOIDDBService trapOIDDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private PingHourDBService pingHourDBService;

    @Autowired
    private CoreServerAlarmService coreServerAlarmService;

    @Autowired
    private OnlineStatisticsHourDBService onlineStatisticsHourDBService;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private AlarmHistoryDBService alarmHistoryDBService;

    @Autowired
    private PortStatusDBService portStatusDBService;

    @Autowired
    private CoreServerDBService coreServerDBService;

    /**
     * Handed only to the port traffic job; that job gets no task or failure-task service from this
     * class.
     */
    @Autowired
    private PortTrafficUtils portTrafficUtils;

    /**
     * deviceMonitors hands its work straight to this factory; no executor of this class is
     * involved.
     */
    @Autowired
    private MonitorAggregateFactory monitorAggregateFactory;

    /**
     * Number of ProbeAggregateThread workers started, from the property with a default of 1; a
     * value of 0 or below starts none.
     */
    @Value("${threadPoolConfig.probeAggregateThread:1}")
    private int probeAggregateThreadCount = 1;

    /**
     * Number of MonitorAlarmResultThread workers started, read the same way as
     * probeAggregateThreadCount.
     */
    @Value("${threadPoolConfig.monitorAlarmRsThread:1}")
    private int monitorAlarmRsThreadCount = 1;

    /**
     * Logged by checkDbConnection only when the check result turns from available to unavailable;
     * dbAvailableMessage below covers the opposite change.
     */
    private static final String dbUnavailableMessage = "[PostgreSQL] The database connection is unavailable, and the thread pool is waiting to resume work.(ProbeAggreateThread,MonitorAggregateThread,MonitorResultThread,MonitorAlarmResultThread,CoreCronTask)\n";
    private static final String dbAvailableMessage = "[PostgreSQL] The database connection is normal and the thread pool start working.\n";

    /**
     * Used only by checkDbConnection to borrow a connection for the liveness check.
     */
    @Autowired
    private HikariCPDataSource hikariCPDataSource;

    /**
     * A null payload is logged with the task's id and type and nothing is submitted, so job itself
     * must not be null; otherwise the add job runs on cs_north with the task and failure-task
     * services.
     */
    @Override
    public void addRealDeviceMonitorNorthJob(RealDeviceMonitors realDeviceMonitors, Task job){
        if( realDeviceMonitors == null ) {
            logger.error("No real-device monitors is include in the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }
        RealDeviceMonitorAddNorthJob realDeviceMonitorAddNorthJob = new RealDeviceMonitorAddNorthJob();
        realDeviceMonitorAddNorthJob.setJob(job);
        realDeviceMonitorAddNorthJob.setJobContent(realDeviceMonitors);
        realDeviceMonitorAddNorthJob.setTaskDBService(taskDBService);
        realDeviceMonitorAddNorthJob.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(realDeviceMonitorAddNorthJob);
    }

    /**
     * Same null rule as the add; the remove job additionally gets the device and network database
     * services and the cache service.
     */
    @Override
    public void removeRealDeviceMonitorNorthJob(RealDeviceMonitors realDeviceMonitors, Task job){
        if( realDeviceMonitors == null ) {
            logger.error("No real-device monitors is include in the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }
        RealDeviceMonitorRemoveNorthJob northJob = new RealDeviceMonitorRemoveNorthJob();
        northJob.setJob(job);
        northJob.setJobContent(realDeviceMonitors);
        northJob.setTaskDBService(taskDBService);
        northJob.setDeviceDBService(deviceDBService);
        northJob.setFailureTaskDBService(failureTaskDBService);
        northJob.setNetworkDBService(networkDBService);
        northJob.setCoreServerCacheService(coreServerCacheService);
        northExecutor.submit(northJob);
    }

    /**
     * Same null rule as the add; the update job gets the device and network database services and
     * the cache service, which it receives through both cache setters.
     */
    @Override
    public void updateRealDeviceMonitorNorthJob(RealDeviceMonitors realDeviceMonitors, Task job){
        if( realDeviceMonitors == null ) {
            logger.error("No real-device monitors is include in the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }
        RealDeviceMonitorUpdateNorthJob updateNorthJob = new RealDeviceMonitorUpdateNorthJob();
        updateNorthJob.setJob(job);
        updateNorthJob.setJobContent(realDeviceMonitors);
        updateNorthJob.setTaskDBService(taskDBService);
        updateNorthJob.setDeviceDBService(deviceDBService);
        updateNorthJob.setFailureTaskDBService(failureTaskDBService);
        updateNorthJob.setNetworkDBService(networkDBService);
        updateNorthJob.setCoreServerCacheHelper(coreServerCacheService);
        updateNorthJob.setCoreServerCacheService(coreServerCacheService);
        northExecutor.submit(updateNorthJob);
    }

    /**
     * Reply side of the real-device add: the job content is set to null, so the job works from the
     * Task alone, and there is no payload check.
     */
    @Override
    public void addRealDeviceMonitorSouthJob(Task job){
        RealDeviceMonitorAddSouthJob updateNorthJob = new RealDeviceMonitorAddSouthJob();
        updateNorthJob.setJob(job);
        updateNorthJob.setJobContent(null);
        updateNorthJob.setTaskDBService(taskDBService);
        updateNorthJob.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(updateNorthJob);
    }

    /**
     * Reply side of the real-device remove, built the same way as addRealDeviceMonitorSouthJob
     * with null content.
     */
    @Override
    public void removeRealDeviceMonitorSouthJob(Task job){
        RealDeviceMonitorRemoveSouthJob removeSouthJob = new RealDeviceMonitorRemoveSouthJob();
        removeSouthJob.setJob(job);
        removeSouthJob.setJobContent(null);
        removeSouthJob.setTaskDBService(taskDBService);
        removeSouthJob.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(removeSouthJob);
    }

    /**
     * Reply side of the real-device update, built the same way as addRealDeviceMonitorSouthJob
     * with null content.
     */
    @Override
    public void updateRealDeviceMonitorSouthJob(Task job){
        RealDeviceMonitorUpdateSouthJob updateSouthJob = new RealDeviceMonitorUpdateSouthJob();
        updateSouthJob.setJob(job);
        updateSouthJob.setJobContent(null);
        updateSouthJob.setTaskDBService(taskDBService);
        updateSouthJob.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(updateSouthJob);
    }

    /**
     * A list that Utils.isEmpty reports empty is logged and dropped; otherwise the trap job gets
     * the device, interface, trap log, trap OID, trap forwarding, alarm and cache services it
     * needs to store, match and forward traps.
     */
    @Override
    public void receiveSnmpTrap(List<LogItem> logItems, Task job){
        if (Utils.isEmpty(logItems)) {
            logger.error("No snmp-traps is include in the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }
        TrapReceiveSouthJob trapReceiveSouthJob = new TrapReceiveSouthJob();
        trapReceiveSouthJob.setJob(job);
        trapReceiveSouthJob.setJobContent(logItems);
        trapReceiveSouthJob.setTaskDBService(taskDBService);
        trapReceiveSouthJob.setFailureTaskDBService(failureTaskDBService);
        trapReceiveSouthJob.setDeviceDBService(deviceDBService);
        trapReceiveSouthJob.setTrapLogDBService(trapLogDBService);
        trapReceiveSouthJob.setForwardTrapDBService(forwardTrapDBService);
        trapReceiveSouthJob.setTrapOIDDBService(trapOIDDBService);
        trapReceiveSouthJob.setCoreServerAlarmService(coreServerAlarmService);
        trapReceiveSouthJob.setInterfaceDBService(interfaceDBService);
        trapReceiveSouthJob.setCoreServerCacheService(coreServerCacheService);
        trapSyslogExecutor.submit(trapReceiveSouthJob);
    }

    /**
     * Same emptiness rule as receiveSnmpTrap; the syslog job gets the device, syslog, syslog
     * forwarding, alarm and cache services and runs on the same pool as traps.
     */
    @Override
    public void receiveSyslog(List<LogItem> logItems, Task job) {
        if (Utils.isEmpty(logItems)) {
            logger.error("No syslogs is include in the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }
        SyslogReceiveSouthJob syslogReceiveSouthJob = new SyslogReceiveSouthJob();
        syslogReceiveSouthJob.setJob(job);
        syslogReceiveSouthJob.setJobContent(logItems);
        syslogReceiveSouthJob.setTaskDBService(taskDBService);
        syslogReceiveSouthJob.setFailureTaskDBService(failureTaskDBService);
        syslogReceiveSouthJob.setDeviceDBService(deviceDBService);
        syslogReceiveSouthJob.setSysLogDBService(sysLogDBService);
        syslogReceiveSouthJob.setCoreServerAlarmService(coreServerAlarmService);
        syslogReceiveSouthJob.setForwardSyslogDBService(forwardSyslogDBService);
        syslogReceiveSouthJob.setCoreServerCacheHelper(coreServerCacheService);
        trapSyslogExecutor.submit(syslogReceiveSouthJob);
    }

    /**
     * No null or empty check here; the factory receives the list and the task as given and decides
     * how they are run.
     */
    @Override
    public void deviceMonitors(List<DeviceMonitorsSet> jobContent, Task job) {
        monitorAggregateFactory.handleTask(jobContent, job);
    }

    /**
     * No payload check; the list is passed as given, even if null or empty.
     */
    @Override
    public void monitorPorts(List<DevicePortsSet> jobContent, Task job) {
        PortTrafficSouthJob portTrafficSouthJob = new PortTrafficSouthJob();
        portTrafficSouthJob.setJob(job);
        portTrafficSouthJob.setJobContent(jobContent);
        portTrafficSouthJob.setPortTrafficUtils(portTrafficUtils);
        portExecutor.submit(portTrafficSouthJob);
    }

    @Override
    public void addRealTimeMonitorNorthJob(RealTimeMonitorInfo itemInfo, Task job) {
        if( itemInfo == null ) {
            logger.error("No real-time device items is include in the job(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }

        RealTimeMonitorAddNorthJob northJob = new RealTimeMonitorAddNorthJob();
        northJob.setJob(job);
        northJob.setJobContent(itemInfo);
        northJob.setTaskDBService(taskDBService);
        northJob.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(northJob);
    }

    /**
     * No payload check; jobContent is stored on the job even when null.
     */
    @Override
    public void addRealTimeMonitorSouthJob(List<DeviceMonitorsSet> jobContent, Task job) {
        // The probe's answer to an add or a remove carries no items (its values come back as
        // immediately_device_monitor); the job sets the task's status from the Task alone.
        RealTimeMonitorAddSouthJob southJob = new RealTimeMonitorAddSouthJob();
        southJob.setJob(job);
        southJob.setJobContent(jobContent);
        southJob.setTaskDBService(taskDBService);
        southJob.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(southJob);
    }

    /**
     * No payload check; the ping job gets the widest set of services plus this service itself, so
     * it can call back into it while it runs on cs_ping.
     */
    @Override
    public void pingSouthJob(List<PingHourExtension> pingHourList, Task job) {
        PingSouthJob southJob = new PingSouthJob();
        southJob.setJob(job);
        southJob.setJobContent(pingHourList);
        southJob.setCoreServerCommonService(coreServerCommonService);
        southJob.setPingHourDBService(pingHourDBService);
        southJob.setDeviceDBService(deviceDBService);
        southJob.setAlarmDBService(alarmDBService);
        southJob.setAlarmHistoryDBService(alarmHistoryDBService);
        southJob.setOnlineStatisticsHourDBService(onlineStatisticsHourDBService);
        southJob.setNetworkDBService(networkDBService);
        southJob.setCoreServerAlarmService(coreServerAlarmService);
        southJob.setCoreServerCacheService(coreServerCacheService);
        southJob.setInterfaceDBService(interfaceDBService);
        southJob.setPortStatusDBService(portStatusDBService);
        southJob.setCoreServerMonitorService(this);
        pingExecutor.submit(southJob);
    }

    /**
     * An empty device string, as judged by Utils.isEmpty, is logged and dropped; otherwise the
     * string is sent on cs_north unchanged.
     */
    @Override
    public void handleImmediatelyMonitorNorthJob(String jobContent, Task job) {
        if( Utils.isEmpty(jobContent) ) {
            logger.error("Empty device.(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }

        ImmediatelyMonitorNorthJob northJob = new ImmediatelyMonitorNorthJob();
        northJob.setJob(job);
        northJob.setJobContent(jobContent);
        northJob.setTaskDBService(taskDBService);
        northJob.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(northJob);
    }

    /**
     * Passes this service to the job so the job can call back into it; there is no payload check,
     * and the job runs on cs_monitor.
     */
    @Override
    public void handleRealTimeMonitorSouthJob(DeviceAllMonitors deviceAllMonitors, Task job) {
        ImmediatelyMonitorSouthJob southJob = new ImmediatelyMonitorSouthJob();
        southJob.setJob(job);
        southJob.setJobContent(deviceAllMonitors);
        southJob.setTaskDBService(taskDBService);
        southJob.setFailureTaskDBService(failureTaskDBService);
        southJob.setCoreServerMonitorService(this);
        monitorExecutor.submit(southJob);
    }

    /**
     * The three checks short-circuit left to right, so a null type is caught before getIds is
     * called; for example, a CacheType whose id list is empty is logged as invalid and no cache
     * update is submitted.
     */
    @Override
    public void updateCSCacheJob(CacheType type, Task job) {
        if( null == type || Utils.isEmpty(type.getIds()) || null == type.getType() ) {
            logger.error("Invalid job content.(id:{}, type:{})", job.getTaskId(), job.getTaskType());
            return;
        }

        CoreServerCacheUpdateJob updateJob = new CoreServerCacheUpdateJob();
        updateJob.setJob(job);
        updateJob.setJobContent(type);
        updateJob.setCoreServerCacheHelper(coreServerCacheService);
        updateJob.setTaskDBService(taskDBService);
        updateJob.setCoreServerDBService(coreServerDBService);
        updateJob.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(updateJob);
    }

    /**
     * Must run once at startup: it submits every background worker to cs_corn_task, each labelled
     * by a Task that carries only a type; with probeAggregateThreadCount set to 2 the labels are
     * probe-aggregate-thread-0 and probe-aggregate-thread-1.
     */
    @Override
    public void initMonitorHandleThread() {
        for( int i = 0; i < probeAggregateThreadCount; i++ ) {
            ProbeAggregateThread probeAggregateThread = SpringContextUtil.getBean(ProbeAggregateThread.class);

            Task job = new Task();
            job.setTaskType("probe-aggregate-thread-" + i);
            probeAggregateThread.setJob(job);
            cronTaskExecutor.submit(probeAggregateThread);
        }

        for( int i = 0; i < monitorAlarmRsThreadCount; i++ ) {
            MonitorAlarmResultThread monitorAlarmResultThread =SpringContextUtil.getBean(MonitorAlarmResultThread.class);

            Task job = new Task();
            job.setTaskType("alarm-result-" + i);
            monitorAlarmResultThread.setJob(job);
            cronTaskExecutor.submit(monitorAlarmResultThread);
        }

        // A single result-aggregation worker, whatever the configured counts are.
        MonitorResultAggregateThread monitorResultAggregateThread = SpringContextUtil.getBean(MonitorResultAggregateThread.class);
        Task job = new Task();
        job.setTaskType("monitor-result-aggregate");
        monitorResultAggregateThread.setJob(job);
        cronTaskExecutor.submit(monitorResultAggregateThread);

        // 数据库连接检测线程
        CoreServerJob dbConnectionCheck = new CoreServerJob() {
            // Returns true unconditionally, so nothing in this worker itself stops handle from
            // being reached.
            @Override
            public boolean check() {
                return true;
            }

            // handle enters runDbCheckLoop, which has no exit, so it returns only if an exception
            // escapes the loop.
            @Override
            public Object handle() {
                return runDbCheckLoop();
            }

            // Empty, so whatever postHandle passes in is discarded.
            public void handleResult(String result) {
            }

            @Override
            public void postHandle(Object result) {
                handleResult((String)result);
            }

            // Logs its label once, then checks and sleeps three seconds on each pass; an
            // interrupted sleep is printed and the loop carries on, so an interrupt does not end
            // it.
            public String runDbCheckLoop() {
                CoreServerMonitorServiceImpl.logger.info("[Monitor] {} thread is running", getJob().getTaskType());

                while( true ) {
                    checkDbConnection();
                    try {
                        Thread.sleep(3000);
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The label must be set before submitting, because runDbCheckLoop reads
        // getJob().getTaskType() as soon as it starts.
        Task job2 = new Task();
        job2.setTaskType("dbConnectCheck-thread");
        dbConnectionCheck.setJob(job2);
        cronTaskExecutor.submit(dbConnectionCheck);


        // A single monitor-aggregation worker, set up with its own labelled Task like the workers
        // above.
        MonitorAggregateThread monitorAggregateThread = SpringContextUtil.getBean(MonitorAggregateThread.class);
        Task monitorAggregateTask = new Task();
        monitorAggregateTask.setTaskType("monitor-aggregate");
        monitorAggregateThread.setJob(monitorAggregateTask);
        cronTaskExecutor.submit(monitorAggregateThread);

        // A single device-manage worker, started the same way.
        DeviceManageControlThread deviceManageControlThread = SpringContextUtil.getBean(DeviceManageControlThread.class);
        Task msg = new Task();
        msg.setTaskType("device-manage");
        deviceManageControlThread.setJob(msg);
        cronTaskExecutor.submit(deviceManageControlThread);

        // A single discover-task monitoring worker, the last one started.
        DiscoverTaskMonitorThread monitorThread = SpringContextUtil.getBean(DiscoverTaskMonitorThread.class);
        Task msg2 = new Task();
        msg2.setTaskType("discover-monitor-task");
        monitorThread.setJob(msg2);
        cronTaskExecutor.submit(monitorThread);
    }

    /**
     * The database counts as available only when a connection is obtained and isValid answers true
     * within 5 seconds; any exception leaves the result false. The cached flag is written only
     * when the result differs from it. For example, if the cache says true and the database is
     * down, the flag becomes false, the message is logged, and the method sleeps 60 seconds, so
     * the next check comes at least 63 seconds later instead of about 3.
     */
    private void checkDbConnection() {
        boolean isDbConnectAvailable = false;
        // try-with-resources returns the connection to the pool after the check; if getConn
        // returns null, the isValid call throws, which is caught and counted as unavailable.
        try(Connection conn = hikariCPDataSource.getConn()) {
            isDbConnectAvailable = conn.isValid(5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comparing with the cached value limits the cache write, the logging and the long pause
        // to changes of state, not every check.
        if( isDbConnectAvailable != coreServerCacheService.isDBConnectAvailable() ) {
            logger.warn("#####[PostgreSQL] isAlive:{} ####", isDbConnectAvailable);
            coreServerCacheService.setDbConnectAvailable(isDbConnectAvailable);
            // Picks the recovery message when the database came back and the outage message when
            // it was lost, and logs it at three levels.
            String currentDbStatusMessage = isDbConnectAvailable ? dbAvailableMessage : dbUnavailableMessage;
            logger.info(currentDbStatusMessage);
            logger.warn(currentDbStatusMessage);
            logger.error(currentDbStatusMessage);
            // Pauses the check loop for 60 seconds after each change of state before it returns to
            // its three-second cycle.
            try {
                Thread.sleep(1000 * 60);
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
    }

}
