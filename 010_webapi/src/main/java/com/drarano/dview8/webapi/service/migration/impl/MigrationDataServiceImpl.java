/*
 * Copies a user's monitoring data from an external MongoDB source into this system, and reports
 * migration progress and probe-upgrade settings. beginMigrateUserData validates the input and
 * tests the connection through migrateConnect, which may put the configured default credentials
 * back onto the input. It then writes one NOT_START statistics row per table and starts a
 * background thread that runs startMigrateUserData. That method drops earlier migrated data and
 * runs the configuration migrations one after another. It hands six time-series groups to the
 * "Migration" thread pool as MigrateTask instances, runs more steps itself, and waits on the
 * static latch in MigrationStatisticsServiceImpl before probe discovery and default alarm binding.
 * Progress is read back from the statistics rows by showMigrationResult and
 * checkMigrateUserDataStatus.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParams;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.common.utils.AESUtils;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.basic.DataMoveInDto;
import com.drarano.dview8.webapi.dto.output.migration.MigrationStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.system.UpgradeProbesResult;
import com.drarano.dview8.webapi.service.alarm.MonitorBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.migration.ChassisInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.CpuUtilMigrateService;
import com.drarano.dview8.webapi.service.migration.CustomDeviceTemplateMigrateService;
import com.drarano.dview8.webapi.service.migration.CustomMonitorDataMigrateService;
import com.drarano.dview8.webapi.service.migration.DeviceEventMigrateService;
import com.drarano.dview8.webapi.service.migration.DeviceGroupMigrateService;
import com.drarano.dview8.webapi.service.migration.DiscoverAPConfigMigrateService;
import com.drarano.dview8.webapi.service.migration.DropMigrationDataService;
import com.drarano.dview8.webapi.service.migration.EventInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.FileMigrationService;
import com.drarano.dview8.webapi.service.migration.InterfaceInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.LACPInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.LogMigrateService;
import com.drarano.dview8.webapi.service.migration.MailServerMigrateService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.drarano.dview8.webapi.service.migration.MemoryMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationDataService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.ModuleTemperatureMigrateService;
import com.drarano.dview8.webapi.service.migration.MonitorLogMigrateService;
import com.drarano.dview8.webapi.service.migration.NetworkMigrateServiceV2;
import com.drarano.dview8.webapi.service.migration.NotificationMigrateService;
import com.drarano.dview8.webapi.service.migration.PingMigrateService;
import com.drarano.dview8.webapi.service.migration.PortErrorPackageMigrateService;
import com.drarano.dview8.webapi.service.migration.PortPoEInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.PortTrafficMigrateService;
import com.drarano.dview8.webapi.service.migration.PowerFanMigrateService;
import com.drarano.dview8.webapi.service.migration.RackMigrateService;
import com.drarano.dview8.webapi.service.migration.ReportMigrateService;
import com.drarano.dview8.webapi.service.migration.SIMTrafficMigrateService;
import com.drarano.dview8.webapi.service.migration.SensorSettingMigrateService;
import com.drarano.dview8.webapi.service.migration.StackInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.TopoMigrateService;
import com.drarano.dview8.webapi.service.migration.UserDashboardMigrateService;
import com.drarano.dview8.webapi.service.migration.UserMigrateService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.mongodb.MongoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; getUserId, getOrgId, getOrgName, getVersionType, getRoleId and getRoleLevel
 * come from AbstractAuthorityService and supply the caller context used by the access check and by
 * MigrateBaseInfo.
 */
@Service
public class MigrationDataServiceImpl extends AbstractAuthorityService implements MigrationDataService {
    /**
     * A single static logger shared by the outer class, the anonymous migration thread and every
     * MigrateTask, so all migration progress lines carry this class name.
     */
    private static final Logger log = LoggerFactory.getLogger(MigrationDataServiceImpl.class);

    /**
     * Static and set to 1000 here; nothing in this class writes it again, and other code reads it
     * only through getBatchMigrationCount.
     */
    private static int batchMigrationCount = 1000;

    /**
     * Holds the single SystemActiveInfo record whose auto-upgrade flag is read by showDv7ProbeList
     * and written by updateDv7ProbeUpgradeSetting.
     */
    @Autowired
    private SystemActiveInfoDBService systemActiveInfoService;
    /**
     * Owns the per-table migration statistics rows: seeded by initMigrationStatistics, read by
     * showMigrationResult and checkMigrateUserDataStatus, and ended through
     * stopMigrationStatistics on stop, success or failure.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    /**
     * Performs both connection tests in migrateConnect: check with the caller's MongoURIParams
     * first, then testConnection with a MongoURIParamsV2 on the default-credential retry.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private UserMigrateService userMigrateService;

    @Autowired
    private ProbeDBService probeDBService;

    /**
     * Migrates networks during the sequential phase and, after the latch wait, runs local probe
     * discovery as the last migration step before alarm binding.
     */
    @Autowired
    private NetworkMigrateServiceV2 networkMigrateService;

    @Autowired
    private MailServerMigrateService mailServerMigrateService;

    @Autowired
    private InterfaceInfoMigrateService interfaceInfoMigrateService;

    @Autowired
    private MonitorLogMigrateService monitorLogMigrateService;

    @Autowired
    private StackInfoMigrateService stackInfoMigrateService;

    @Autowired
    private RackMigrateService rackMigrateService;

    @Autowired
    private ChassisInfoMigrateService chassisInfoMigrateService;

    @Autowired
    private NotificationMigrateService notificationMigrateService;

    @Autowired
    private ReportMigrateService reportMigrateService;

    @Autowired
    private LogMigrateService logMigrateService;

    @Autowired
    private PortPoEInfoMigrateService portPoEInfoMigrateService;

    @Autowired
    private LACPInfoMigrateService lacpInfoMigrateService;

    @Autowired
    private PortTrafficMigrateService portTrafficMigrateService;

    @Autowired
    private CpuUtilMigrateService cpuUtilMigrateService;

    @Autowired
    private MemoryMigrateService memoryMigrateService;

    @Autowired
    private ModuleTemperatureMigrateService moduleTemperatureMigrateService;

    @Autowired
    private PowerFanMigrateService powerFanMigrateService;

    @Autowired
    private SIMTrafficMigrateService simTrafficMigrateService;

    @Autowired
    private SensorSettingMigrateService sensorSettingMigrateService;

    @Autowired
    private WirelessMonitorMigrateService wirelessMonitorMigrateService;

    @Autowired
    private TopoMigrateService topoMigrateService;

    @Autowired
    private MaintenanceMigrationService maintenanceMigrationService;

    @Autowired
    private FileMigrationService fileMigrationService;

    @Autowired
    private UserDashboardMigrateService userDashboardMigrateService;

    @Autowired
    private CustomDeviceTemplateMigrateService customDeviceTemplateMigrateService;

    @Autowired
    private EventInfoMigrateService eventInfoMigrateService;

    @Autowired
    private DeviceGroupMigrateService deviceGroupMigrateService;

    @Autowired
    private DiscoverAPConfigMigrateService discoverAPConfigMigrateService;

    @Autowired
    private PortErrorPackageMigrateService portErrorPackageMigrateService;

    @Autowired
    private PingMigrateService pingMigrateService;

    @Autowired
    private DropMigrationDataService dropMigrationDataService;

    @Autowired
    private DeviceEventMigrateService deviceEventMigrateService;

    /**
     * Supplies the device list queried once in startMigrateUserData and reused for the
     * alarm-setting init calls and for the final DefaultResponseTime binding.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private CustomMonitorDataMigrateService customMonitorDataMigrateService;

    /**
     * Resolves the localized text for the parameter-check error thrown by beginMigrateUserData.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Invoked twice in startMigrateUserData, once before and once after the sensor-setting
     * migration, with the same device list and the boolean flag set to true and then false.
     */
    @Autowired
    private SensorSettingMgr sensorSettingMgr;

    /**
     * The four port traffic DB services are used only at the end of portTrafficAsynMigrate, to
     * merge the latest hour, day, week, month and quarter data after the traffic tables are
     * copied.
     */
    @Autowired
    private PortTrafficHourDBService portTrafficHourDBService;

    @Autowired
    private PortTrafficDayDBService portTrafficDayDBService;

    @Autowired
    private PortTrafficWeekDBService portTrafficWeekDBService;

    @Autowired
    private PortTrafficMonthDBService portTrafficMonthDBService;

    @Value("${db.mongodb.server.ipAddress}")
    private String mongoIPAddr;

    /**
     * Default database name; beginMigrateUserData puts it on the input when no dbName is given,
     * and migrateConnect applies it to the first connection attempt.
     */
    @Value("${dview7.db.databaseName}")
    private String databaseName;

    /**
     * Stored encrypted; migrateConnect decrypts it with AESUtils.decryptCbcMode on every call and
     * uses it as the fallback login name.
     */
    @Value("${dview7.db.userName}")
    private String userName;

    /**
     * Stored encrypted like userName and decrypted per call; it becomes the fallback password when
     * the caller left the password empty.
     */
    @Value("${dview7.db.password}")
    private String password;

    /**
     * Supplies the access mode checked against the current user at the start of migrateConnect.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Binds every queried device to the "DefaultResponseTime" setting once all migration steps
     * have finished.
     */
    @Autowired
    private MonitorBatchAlarmSettingService monitorBatchAlarmSettingService;
    /**
     * The pool bean named "Migration" that runs the six MigrateTask groups in parallel with the
     * rest of startMigrateUserData; its size limits how many of the six run at the same time.
     */
    @Resource(name = "Migration")
    private ThreadPoolTaskExecutor migrationThreadPoolTaskExecutor;
    /**
     * Returns whether the source database can be reached; on success with the default-credential
     * fallback it also overwrites the input's userName and password, and later steps rely on that
     * change because getMongoURI reads the credentials from the input.
     */
    @Override
    public boolean migrateConnect(DataMoveInDto input) throws Exception{
        // The access check runs before any credential is decrypted or any connection is opened, so
        // a rejected caller causes no database traffic.
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        String defaultDBName = databaseName;
        // Both defaults are decrypted up front even when the caller's credentials succeed, because
        // the retry condition below compares the caller's username with the default one.
        String defaultUsername = AESUtils.decryptCbcMode(userName,null, null);
        String defaultPwd = AESUtils.decryptCbcMode(password,null, null);
        //先使用输入的用户名和密码去连接
        MongoURIParams mongoClientParams = new MongoURIParams();
        // The first attempt uses exactly what the caller sent, including an empty username or
        // password.
        mongoClientParams.setDatabase(input.getDbName());
        mongoClientParams.setIp(input.getServerIp());
        mongoClientParams.setPassword(input.getPassword());
        // The port is converted with Integer.valueOf, so a port that is not numeric makes this
        // method throw before any connection attempt.
        mongoClientParams.setPort(Integer.valueOf(input.getPort()));
        mongoClientParams.setUsername(input.getUserName());
        mongoClientParams.setAuthDbName(input.getAuthDbName());
        // A fresh mutable map is set first so the auth options below can be added to it through
        // getOptions.
        mongoClientParams.setOptions(new HashMap<>());
        // Options are added only if an auth database or a mechanism was given; with neither, the
        // map stays empty and the driver defaults apply.
        if (!Utils.isEmpty(input.getAuthDbName()) || !Utils.isEmpty(input.getAuthentication())) {
            Map<String, String> options = mongoClientParams.getOptions();
            if (!Utils.isEmpty(input.getAuthDbName())) {
                // The auth database is passed as the authSource option, e.g. authDbName "admin"
                // gives authSource=admin.
                options.put("authSource", input.getAuthDbName());
            }
            // A mechanism is kept only if a username is present, e.g. authentication "SCRAM-SHA-1"
            // with username "u" adds authMechanism=SCRAM-SHA-1, while the same mechanism with no
            // username adds nothing.
            if (!Utils.isEmpty(input.getAuthentication())
                    && !Utils.isEmpty(mongoClientParams.getUsername())
                    && !Utils.isEmpty(mongoClientParams.getUsername())) {
                options.put("authMechanism", input.getAuthentication());
            }
        }
        // An empty database name falls back to the configured default so the first check always
        // has a database to open.
        if (Utils.isEmpty(mongoClientParams.getDatabase())) {
            mongoClientParams.setDatabase(defaultDBName);
        }
        // First attempt; its boolean result decides whether the fallback below runs.
        boolean rs = dv7DataMovePersistence.check(mongoClientParams);

        // The fallback is tried only when the first attempt failed, the caller's username is empty
        // or matches the default name ignoring case, and the password is empty; a caller who typed
        // any password never gets the default credentials.
        if(!rs  &&
                (!Utils.isEmpty(mongoClientParams.getAuthentication()) || !"None".equalsIgnoreCase(mongoClientParams.getAuthentication()))
                && (Utils.isEmpty(mongoClientParams.getUsername()) || defaultUsername.equalsIgnoreCase(mongoClientParams.getUsername()))
                && Utils.isEmpty(mongoClientParams.getPassword())){
            //连接失败时使用默认用户名和密码重试
            mongoClientParams.setUsername(defaultUsername);
            // The credentials written onto mongoClientParams here are not read again in this
            // method; the retry below uses a separate object.
            mongoClientParams.setPassword(defaultPwd);
            // The retry object is built from the input, so the defaulted database and the options
            // map set above are not carried over; only the username and password are replaced.
            MongoURIParamsV2 mongoClient =  getMongoURI(input);
            mongoClient.setUsername(defaultUsername);
            mongoClient.setPassword(defaultPwd);
            rs = dv7DataMovePersistence.testConnection(mongoClient);
            // The defaults are copied back onto the input only when the retry succeeded, so the
            // background migration built from this input logs in the same way.
            if (rs){
                input.setUserName(defaultUsername);
                input.setPassword(defaultPwd);
            }
        }
        // True if either attempt connected; false leaves the input unchanged apart from a dbName
        // filled in by the caller of this method.
        return rs;
    }

    /**
     * Returns false if the connection check fails, with no statistics written and no thread
     * started; returns true as soon as the background thread is started, so migration errors never
     * show up in this return value.
     */
    @Override
    public boolean beginMigrateUserData(DataMoveInDto input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // Server IP and port are required; either one empty raises an INVALID_VALUE
        // ServiceException with a message localized to the request locale.
        if (Utils.isEmpty(input.getServerIp()) || Utils.isEmpty(input.getPort())) {
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // The database name is filled in on the input itself, so migrateConnect and the later
        // getMongoURI both see the same default.
        if(Utils.isEmpty(input.getDbName())){
            // 数据库不填,则默认使用dview默认的
            input.setDbName(databaseName);
        }
        // May replace the input credentials with the defaults; see migrateConnect.
        boolean checkRs = migrateConnect(input);
        if(!checkRs){
            return checkRs;
        }
        // Statistics are seeded before the thread starts, so checkMigrateUserDataStatus reports
        // STOP from the moment this call returns.
        initMigrationStatistics();
        asyncMigrateUserData(input);

        return true;
    }

    /**
     * Only ends the statistics through the service; the input is not read, and nothing here
     * interrupts the migration thread or the pool tasks.
     */
    @Override
    public boolean stopMigrateUserData(DataMoveInDto input) {
        migrationStatisticsService.stopMigrationStatistics();

        return true;
    }

    /**
     * Starts a new unmanaged thread on every call; nothing here blocks a second call while an
     * earlier migration is still running.
     */
    public void asyncMigrateUserData(DataMoveInDto input){
        // 异步处理
        new Thread() {
            @Override
            public void run() {
                log.info("Start migrate user data");
                try {
                    startMigrateUserData(input);
                    log.info("Success migrate user data");
                    // Runs whenever startMigrateUserData returns normally, including after its own
                    // catch block has already stopped the statistics.
                    migrationStatisticsService.stopMigrationStatistics();
                } catch (Exception e) {
                    // startMigrateUserData catches every exception after it builds the URI, so
                    // this handler only sees failures from getMongoURI, such as an invalid port.
                    log.error("Failed migrate user data: {}, {}", Utils.getErrorMsg(e), Utils.getLineInfo());
                    // For MongoDB or Spring data-access failures the static ISSTOPMIGRATION flag
                    // is also set, in addition to the log line.
                    if (e instanceof MongoException || e instanceof DataAccessException || e instanceof PersistenceExceptionTranslator) {
                        log.error("migrate data fail(mongodb Exception) --{}", e);
                        MigrationStatisticsServiceImpl.ISSTOPMIGRATION = true;
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the background thread; steps in the try block run in order, and the first exception
     * skips every later step, including the latch wait, probe discovery and alarm binding.
     */
    public void startMigrateUserData(DataMoveInDto input) throws Exception{
        // Built from the input after migrateConnect, so it carries any default credentials written
        // back there; dbName becomes the target source and authDbName the auth source.
        MongoURIParamsV2 mongoURIParams = getMongoURI(input);

        // 迁移开始
        try {
            // Built once from the caller context and passed to every step that needs organization,
            // version and role data.
            MigrateBaseInfo baseInfo = new MigrateBaseInfo(getOrgId(), getOrgName(), getVersionType(), getRoleId(), getRoleLevel());

            // 0 删除已迁移的数据
            log.info("Migrate user data: start dropMigrationData.");
            // Runs before any copy step, so a repeated migration starts from an empty target.
            dropMigrationDataService.dropMigrationData(mongoURIParams, baseInfo);
            log.info("Migrate user data: end dropMigrationData.");

            // 1.0 创建自定义设备； custom device template
            customDeviceTemplateMigrateService.migrateCustomDeviceTemplate(mongoURIParams);
            // 1.1 创建网络；  network
            log.info("Migrate user data: start migrateNetwork.");
            // The start and end log lines around this step show how long the network migration
            // took.
            networkMigrateService.migrateNetwork(mongoURIParams, baseInfo);
            log.info("Migrate user data: end migrateNetwork.");

            // 1.2 APDiscover IP setting
            discoverAPConfigMigrateService.migrateAPDiscoverIp(mongoURIParams);

            // 1.3 APDiscover Vlan setting
            discoverAPConfigMigrateService.migrateAPDiscoverVlan(mongoURIParams);

            // 2. 创建邮箱设置；email setting
            mailServerMigrateService.migrateMailServer(mongoURIParams, baseInfo);

            // 3.0 创建登录用户；user account
            userMigrateService.migrateUser(mongoURIParams, baseInfo);

            // 3.1 用户登录历史记录; user login history
            userMigrateService.migrateUserLoginInfo(mongoURIParams, baseInfo);

            // 4. 新增设备分组数据；device group
            deviceGroupMigrateService.migrateDeviceGroup(mongoURIParams, baseInfo);

            // 5.0 API Key; user rest API
            userMigrateService.migrateRestAPIKey(mongoURIParams, baseInfo);

            // 6. Port Interface; interface
            interfaceInfoMigrateService.migratePortInterface(mongoURIParams);

            // 6.1 Private Interface; interface
            interfaceInfoMigrateService.migratePrivatePortInterface(mongoURIParams);

            // 6.1 基于设备classType为用户自定义设备生成默认监控阀值配置；
            List<Device> devices = deviceDBService.queryDevcieByRunType("1", new String[]{"_id", "deviceTemId","deviceType"});
            // Devices with run type "1" are loaded with only the id, template id and device type
            // fields; this list is taken before the time-series migrations run and is reused
            // unchanged for the final binding.
            sensorSettingMgr.initDeviceMonitorAlarmSettings(devices, true, mongoURIParams);

            // 7. 新增用户阀值设置
            sensorSettingMigrateService.migrateSensorSetting(mongoURIParams);

            // 8.1 基于设备classType为用户自定义设备生成默认监控阀值配置；
            sensorSettingMgr.initDeviceMonitorAlarmSettings(devices, false,mongoURIParams);

            // 9. 用户仪表盘；user dashboard
            userDashboardMigrateService.migrateUserDashboard(mongoURIParams, baseInfo);

            // ******定期表数据迁移******
            // 10.0 自定义监控数据
            customMonitorDataMigrateService.migrateCustomMonitorDataDay(mongoURIParams);
            // The four custom-monitor granularities run in the same order as the other series:
            // day, two-hour, half-hour, then real-time.
            customMonitorDataMigrateService.migrateCustomMonitorDataTwoHour(mongoURIParams);
            customMonitorDataMigrateService.migrateCustomMonitorDataHalfHour(mongoURIParams);
            customMonitorDataMigrateService.migrateCustomMonitorDataReal(mongoURIParams);

            // 11.1 stack ;
            stackInfoMigrateService.migrateStackInfo(mongoURIParams);

            // 11.2 rack
            rackMigrateService.migrateRackGroup(mongoURIParams);
            // Rack groups are migrated before racks on this thread.
            rackMigrateService.migrateRackV2(mongoURIParams);

            // 11.2 monitors
            MigrationStatisticsServiceImpl.Latch = new CountDownLatch(6);
            // Task types 1 to 6 choose ping, port traffic, logs and events, CPU, memory, and
            // wireless plus other monitors in MigrateTask.run; all share the same URI parameters
            // object.
            MigrateTask taskPing = new MigrateTask(1,mongoURIParams);
            migrationThreadPoolTaskExecutor.submit(taskPing);
            MigrateTask taskPort = new MigrateTask(2,mongoURIParams);
            migrationThreadPoolTaskExecutor.submit(taskPort);

            MigrateTask taskLog = new MigrateTask(3,mongoURIParams);
            migrationThreadPoolTaskExecutor.submit(taskLog);

            MigrateTask taskCpu = new MigrateTask(4,mongoURIParams);
            migrationThreadPoolTaskExecutor.submit(taskCpu);

            MigrateTask taskMemory = new MigrateTask(5,mongoURIParams);
            migrationThreadPoolTaskExecutor.submit(taskMemory);

            MigrateTask taskOther = new MigrateTask(6,mongoURIParams);
            migrationThreadPoolTaskExecutor.submit(taskOther);

            // 11.2 power fan
            powerFanMigrateService.migratePowerFanInfo(mongoURIParams);
            // From here on, these steps run on this thread while the pool tasks may still be
            // running.
            powerFanMigrateService.migrateTemperatureInfo(mongoURIParams);

            // 11.3 SIMTraffic
            simTrafficMigrateService.migrateSIMTrafficDay(mongoURIParams);
            simTrafficMigrateService.migrateSIMTrafficTwoHour(mongoURIParams);
            simTrafficMigrateService.migrateSIMTrafficHalfHour(mongoURIParams);
            simTrafficMigrateService.migrateSIMTrafficReal(mongoURIParams);

            // 12.2 PoE
            portPoEInfoMigrateService.migratePortPoEInfo(mongoURIParams);

            // 12.3 LACP
            lacpInfoMigrateService.migrateLACPInfo(mongoURIParams);

            // 12.4 Chassis ;
            chassisInfoMigrateService.migrateChassisSlot(mongoURIParams);
            chassisInfoMigrateService.migrateChassisPower(mongoURIParams);
            // Slot, power and LED chassis data are copied one after another on this thread.
            chassisInfoMigrateService.migrateChassisLed(mongoURIParams);

            //13 通知；notification
            notificationMigrateService.migrateNotification(mongoURIParams);
            //14 拓扑信息；
            topoMigrateService.migrateTopologyInfo(mongoURIParams);

            //15 维护窗口
            maintenanceMigrationService.migrateMaintenanceData(mongoURIParams);

            //16 报表
            reportMigrateService.migrateReport(mongoURIParams);

            //17 文件
            fileMigrationService.migrateFile(mongoURIParams);

            // 等待异步迁移任务完成
            if (MigrationStatisticsServiceImpl.Latch != null){
                // Waits up to 1440 minutes (24 hours); a task that throws never reaches its
                // countDown, so the wait then lasts until the timeout, and since the await result
                // is ignored, the remaining steps run afterwards either way.
                MigrationStatisticsServiceImpl.Latch.await(1440L, TimeUnit.MINUTES);
            }

            // 执行本地探针发现
            networkMigrateService.localProbeDiscover();

            // 设备全部绑定默认响应时间配置
            List<String> deviceIds = devices.stream().map(e -> e.getId()).collect(Collectors.toList());
            // The last argument is null; every listed device is bound to the "DefaultResponseTime"
            // configuration in one call.
            monitorBatchAlarmSettingService.bindDevices(new BindDevicesInDto(deviceIds, "DefaultResponseTime", null));
            log.info("-----------migrate data end-----------");
        } catch (Exception e) {
            // Any failure in the sequence ends the statistics; steps already completed are not
            // rolled back.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.stopMigrationStatistics();
        }
    }

    /**
     * Task type 1: copies ping data at the four granularities in order, logging each step's
     * elapsed milliseconds, e.g. a start at 1000 and a finish at 4500 logs 3500.
     */
    private void pingAsynMigrate(MongoURIParamsV2 mongoURIParams, CountDownLatch latch) throws Exception {
        long startTime = System.currentTimeMillis();
        log.info("Migrate Ping data: start migrate Ping. Async ({})", Thread.currentThread().getName());
        // 14.0 ping
        pingMigrateService.migratePingDay(mongoURIParams);
        // startTime is reset after each log line so each figure covers only the step just
        // finished.
        log.info("Migrate Ping data: XX--OO--XX migratePingDay. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        pingMigrateService.migratePingTwoHour(mongoURIParams);
        log.info("Migrate Ping data: XX--OO--XX migratePingTwoHour. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        pingMigrateService.migratePingHalfHour(mongoURIParams);
        log.info("Migrate Ping data: XX--OO--XX migratePingHalfHour. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        pingMigrateService.migratePingReal(mongoURIParams);
        log.info("Migrate Ping data: XX--OO--XX end migrate Ping. {}", System.currentTimeMillis() - startTime);

        // The countDown is reached only if all four steps succeed; an exception leaves the latch
        // one short.
        if (latch != null)
            latch.countDown();
    }

    /**
     * Task type 2: copies port traffic at four granularities, then merges the latest aggregate
     * periods; the merges must follow the copies so they work on migrated data.
     */
    private void portTrafficAsynMigrate(MongoURIParamsV2 mongoURIParams, CountDownLatch latch) throws Exception {
        long startTime = System.currentTimeMillis();
        log.info("Migrate user data: start migratePortTraffic. Async ({})", Thread.currentThread().getName());
        // 14.1 port traffic
        portTrafficMigrateService.migratePortTrafficDay(mongoURIParams);
        log.info("Migrate PortTraffic data: XX--OO--XX migratePortTrafficDay. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        portTrafficMigrateService.migratePortTrafficTwoHour(mongoURIParams);
        log.info("Migrate PortTraffic data: XX--OO--XX migratePortTrafficTwoHour. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        portTrafficMigrateService.migratePortTrafficHalfHour(mongoURIParams);
        log.info("Migrate PortTraffic data: XX--OO--XX migratePortTrafficHalfHour. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        portTrafficMigrateService.migratePortTrafficReal(mongoURIParams);
        log.info("Migrate user data: end migrate PortTraffic. {}", System.currentTimeMillis() - startTime);
        // 合并端口流量统计数据
        portTrafficHourDBService.handleLastHourDataMerge();
        portTrafficDayDBService.handleLastDayDataMerge();
        portTrafficWeekDBService.handleLastWeekDataMerge();
        portTrafficMonthDBService.handleLastMonthDataMerge();
        // Month and quarter merges both go through the month service.
        portTrafficMonthDBService.handleLastQuarterDataMerge();
        log.info("Migrate Last Port: XX--OO--XX end migrate Last Port. {}", System.currentTimeMillis() - startTime);

        // Like the other tasks, this counts down only after every copy and merge has succeeded.
        if (latch != null)
            latch.countDown();
    }

    /**
     * Task type 4: CPU utilization at day, two-hour, half-hour and real-time granularity, each
     * step timed on its own.
     */
    private void monitorsCpuAsynMigrate(MongoURIParamsV2 mongoURIParams, CountDownLatch latch) throws Exception {
        long startTime = System.currentTimeMillis();
        log.info("Migrate user data: start monitorsCpuAsynMigrate. Async ({})", Thread.currentThread().getName());
        // 15.0 CPU
        cpuUtilMigrateService.migrateCpuUtilDay(mongoURIParams);
        log.info("Migrate CpuUtil data end: XX--OO--XX migrateCpuUtilDay. {}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        cpuUtilMigrateService.migrateCpuUtilTwoHour(mongoURIParams);
        log.info("Migrate CpuUtil data end: XX--OO--XX migrateCpuUtilTwoHour.{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        cpuUtilMigrateService.migrateCpuUtilHalfHour(mongoURIParams);
        log.info("Migrate CpuUtil data end: XX--OO--XX migrateCpuUtilHalfHour.{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        cpuUtilMigrateService.migrateCpuUtilReal(mongoURIParams);
        log.info("Migrate CpuUtil data end: XX--OO--XX migrateCpuUtilReal.{}", System.currentTimeMillis() - startTime);
        log.info("Migrate user data: end monitorsCpuAsynMigrate.");

        if (latch != null)
            latch.countDown();
    }

    /**
     * Task type 5: memory data at the same four granularities as CPU, with the same timing and
     * latch handling.
     */
    private void monitorsMemoryAsynMigrate(MongoURIParamsV2 mongoURIParams, CountDownLatch latch) throws Exception {
        long startTime = System.currentTimeMillis();
        log.info("Migrate user data: start monitorsMemoryAsynMigrate. Async ({})", Thread.currentThread().getName());
        // 15.1 Memory
        memoryMigrateService.migrateMemoryDay(mongoURIParams);
        log.info("Migrate Memory data end: XX--OO--XX migrateMemoryDay.{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        memoryMigrateService.migrateMemoryTwoHour(mongoURIParams);
        log.info("Migrate Memory data end: XX--OO--XX migrateMemoryTwoHour.{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        memoryMigrateService.migrateMemoryHalfHour(mongoURIParams);
        log.info("Migrate Memory data end: XX--OO--XX migrateMemoryHalfHour.{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        memoryMigrateService.migrateMemoryReal(mongoURIParams);
        log.info("Migrate Memory data end: XX--OO--XX migrateMemoryReal.{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        log.info("Migrate user data: end monitorsMemoryAsynMigrate.");

        if (latch != null)
            latch.countDown();
    }

    /**
     * Task type 6: the wireless series first, then port error packets at three granularities and
     * module temperature at four.
     */
    private void monitorsOtherAsynMigrate(MongoURIParamsV2 mongoURIParams, CountDownLatch latch) throws Exception {
        long startTime = System.currentTimeMillis();
        log.info("Migrate user data: start monitorsOtherAsynMigrate. Async ({})", Thread.currentThread().getName());
        // 16. wireless monitor
        migrateWirelessMonitor(mongoURIParams);
        // This figure covers all 31 wireless steps run by migrateWirelessMonitor together.
        log.info("Migrate WirelessMonitor data end: XX--OO--XX migrateWirelessMonitor. {}", System.currentTimeMillis() - startTime);

        // 17 错误包与模块温度数据
         startTime = System.currentTimeMillis();
        portErrorPackageMigrateService.migratePortErrorPackageDay(mongoURIParams);
        portErrorPackageMigrateService.migratePortErrorPackageTwoHour(mongoURIParams);
        portErrorPackageMigrateService.migratePortErrorPackageHalfHour(mongoURIParams);
        moduleTemperatureMigrateService.migrateModuleTemperatureDay(mongoURIParams);
        moduleTemperatureMigrateService.migrateModuleTemperatureTwoHour(mongoURIParams);
        moduleTemperatureMigrateService.migrateModuleTemperatureHalfHour(mongoURIParams);
        moduleTemperatureMigrateService.migrateModuleTemperatureReal(mongoURIParams);

        log.info("Migrate user data: end monitorsOtherAsynMigrate.");
        if (latch != null){
            latch.countDown();
        }
    }

    /**
     * Task type 3: system logs, trap OIDs, trap logs, syslog, event info and device events, in
     * that order, with no timing logs.
     */
    private void logAsynMigrate(MongoURIParamsV2 mongoURIParams, CountDownLatch latch) throws Exception {
        log.info("Migrate user data: start migrateMonitors. Async ({})", Thread.currentThread().getName());
        logMigrateService.migrateLog(mongoURIParams);
        // 日志、Trap、Syslog及事件数据迁移
        monitorLogMigrateService.migrateTrapOID(mongoURIParams);
        monitorLogMigrateService.migrateTrapLog(mongoURIParams);
        monitorLogMigrateService.migrateSysLog(mongoURIParams);
        eventInfoMigrateService.migrateEvent(mongoURIParams);
        deviceEventMigrateService.migrateEvents(mongoURIParams);

        if (latch != null){
            latch.countDown();
        }
    }
    /**
     * Maps each statistics row to its table name, status and count, skipping null rows; with no
     * rows at all it returns an empty list instead of null.
     */
    @Override
    public List<MigrationStatisticsOutDto> showMigrationResult() {
        List<MigrationStatisticsOutDto> rs = new ArrayList<>();
        List<MigrationStatistics> migrationStatistics = migrationStatisticsService.queryAll();
        if (Utils.isEmpty(migrationStatistics)) {
            return rs;
        }

        for (MigrationStatistics item : migrationStatistics) {
            if(item == null){
                continue;
            }
            MigrationStatisticsOutDto outDto = new MigrationStatisticsOutDto();
            outDto.setMigrationCount(item.getMigrationCount());
            outDto.setStatus(item.getStatus());
            outDto.setTableName(item.getTableName());
            rs.add(outDto);
        }
        return rs;
    }

    /**
     * Combines the auto-upgrade setting with the list of probes awaiting upgrade; each probe must
     * have an upgrade time, because it is unboxed through longValue for both the timestamp and the
     * Date fields.
     */
    @Override
    public UpgradeProbesResult showDv7ProbeList() throws Exception {
        UpgradeProbesResult result = new UpgradeProbesResult();
        // step.1 获取自动升级配置
        SystemActiveInfo systemActiveInfo = systemActiveInfoService.queryOne();
        // With no SystemActiveInfo record the setting falls back to "autoUpgrade".
        if (systemActiveInfo != null){
            result.setAutoUpgrade(systemActiveInfo.getAutoUpgradeDV7Probe());
        }else {
            result.setAutoUpgrade("autoUpgrade");
        }
        // step.2 获取升级的probe
        List<ProbeDTO> probeDtos = Lists.newArrayList();
        List<Probe> dv7Probes = probeDBService.queryDV7UpgradeProbe();
        if (!Utils.isEmpty(dv7Probes)){
            for (Probe probe : dv7Probes) {
                ProbeDTO dto = AssemblerUtils.getProbeDtoAssembler().toDto(probe);
                dto.setUpdateTimeTimestamp(probe.getUpgradeTime());
                dto.setUpdateTime(new Date(probe.getUpgradeTime().longValue()));
                probeDtos.add(dto);
            }
        }
        result.setDv7Probes(probeDtos);
        return result;
    }

    /**
     * Writes the new setting onto the single SystemActiveInfo record; if no record exists the call
     * does nothing and creates none.
     */
    @Override
    public void updateDv7ProbeUpgradeSetting(String autoUpgrade) {
        // step.1 获取自动升级配置
        SystemActiveInfo systemActiveInfo = systemActiveInfoService.queryOne();
        if (systemActiveInfo != null){
            systemActiveInfo.setAutoUpgradeDV7Probe(autoUpgrade);
            systemActiveInfoService.modify(systemActiveInfo);
        }
    }

    /**
     * Returns STOP as soon as any row is NOT_START or RUN, and START when there are no rows or all
     * rows are in another state; e.g. one RUN row among 99 finished rows gives STOP.
     */
    @Override
    public Integer checkMigrateUserDataStatus() {
        Integer rs = DViewConstant.MigrationButtonStatus.START;
        List<MigrationStatistics> migrationStatistics = migrationStatisticsService.queryAll();
        if (Utils.isEmpty(migrationStatistics)) {
            return rs;
        }

        for (MigrationStatistics item : migrationStatistics) {
            if(item == null){
                continue;
            }
            if (item.getStatus() == MigrationStatusEnum.NOT_START.getValue() || item.getStatus() == MigrationStatusEnum.RUN.getValue()){
                return DViewConstant.MigrationButtonStatus.STOP;
            }

        }
        return rs;
    }

    /**
     * Upserts 99 rows, one per table name, each with NOT_START status and zero counts; since
     * checkMigrateUserDataStatus treats NOT_START as active, every row must later leave that state
     * for the status to return to START.
     */
    private void initMigrationStatistics() {
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Dvc_CustomIndentify", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Prb_Probe", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Dvc_Permanent", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_DiscoverAPConfig_IP", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_DiscoverAPConfig_Vlan", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Email_SMTPServer", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Usr_Account", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Usr_AccessHistory", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Dvc_DeviceGroup", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Usr_APPKey", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Evt_EventProfile", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Dsh_Dashboard", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Custom_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Custom_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Custom_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Custom_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Cluster_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_Radio_Status", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_Statistics", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_Status", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_VAP_Statistics", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_VAP_Status", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_RougeAP_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Wireless_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MngAP_Wireless", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessClient_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLErrorPacket_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLErrorPacket_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLErrorPacket_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLErrorPacket_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANByte_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANByte_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANByte_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANByte_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANPacket_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANPacket_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANPacket_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WLANPacket_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessClientStatic_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessClientStatic_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessClientStatic_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessClientStatic_RealTime", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessAP_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessAP_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_WirelessAP_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_PriPort_Interface", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_PortInterface", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Stack_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Trap_Map", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Trap", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_SysLog", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Pnl_Canvas", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Pnl_Rank", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Ping_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Ping_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Ping_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Ping_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_PortTraffic_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_PortTraffic_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_PortTraffic_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_PortTraffic_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ErrorPacket_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ErrorPacket_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ErrorPacket_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_CPULoadPercent_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_CPULoadPercent_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_CPULoadPercent_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_CPULoadPercent_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MemoryFree_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MemoryFree_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MemoryFree_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_MemoryFree_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ModemTemperature_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ModemTemperature_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ModemTemperature_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_ModemTemperature_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Dvc_BaseSysInfo", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Temprature_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_SIMTraffic_Day", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_SIMTraffic_TwoHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_SIMTraffic_HalfHour", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_SIMTraffic_Real", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_POE", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_LACPInfo", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Chassis_Slot_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Chassis_Power_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Snr_Chassis_Nmscard_Info", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Email_Notification", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Evt_EventInfo", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Tpo_Topology", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Rpt_ReportResultInfo", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Rpt_ReportInfo", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Log_SystemLog", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Tsk_Script", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Tsk_TaskInfo", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "File_Management", 0L, 0L);
        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.NOT_START.getValue(), 0L, null, "Evt_DeviceEvent", 0L, 0L);

    }

    /**
     * Returns null for a null input; otherwise copies the connection fields one to one, converting
     * the port with Integer.valueOf, which throws if the port is not numeric.
     */
    private MongoURIParamsV2 getMongoURI(DataMoveInDto input){
        if(input == null){
            return null;
        }
        MongoURIParamsV2 mongoURIParams = new MongoURIParamsV2();
        mongoURIParams.setAuthMechanism(input.getAuthentication());
        mongoURIParams.setAuthSource(input.getAuthDbName());
        mongoURIParams.setIp(input.getServerIp());
        mongoURIParams.setPassword(input.getPassword());
        mongoURIParams.setPort(Integer.valueOf(input.getPort()));
        mongoURIParams.setTargetSource(input.getDbName());
        mongoURIParams.setUsername(input.getUserName());
        return mongoURIParams;
    }

    /**
     * Runs the 31 wireless steps in order on the task-6 thread; the first exception skips the rest
     * and the latch countdown.
     */
    private void migrateWirelessMonitor(MongoURIParamsV2 input) throws Exception {
        wirelessMonitorMigrateService.migrateClusterInfo(input);
        wirelessMonitorMigrateService.migrateManagedAPRadioStatistics(input);
        wirelessMonitorMigrateService.migrateManagedAPRadioStatus(input);
        wirelessMonitorMigrateService.migrateManagedAPStatistics(input);
        wirelessMonitorMigrateService.migrateManagedAPStatus(input);
        wirelessMonitorMigrateService.migrateManagedAPVAPStatistics(input);
        wirelessMonitorMigrateService.migrateManagedAPVAPStatus(input);
        wirelessMonitorMigrateService.migrateRougeAP(input);
        wirelessMonitorMigrateService.migrateWirelessSSID(input);
        wirelessMonitorMigrateService.migrateMngAPWireless(input);
        wirelessMonitorMigrateService.migrateWirelessClient(input);
        wirelessMonitorMigrateService.migrateWirelessErrorPktsDay(input);
        wirelessMonitorMigrateService.migrateWirelessErrorPktsTwoHour(input);
        wirelessMonitorMigrateService.migrateWirelessErrorPktsHalfHour(input);
        wirelessMonitorMigrateService.migrateWirelessErrorPktsReal(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationBytesDay(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationBytesTwoHour(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationBytesHalfHour(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationBytesReal(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationPktsDay(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationPktsTwoHour(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationPktsHalfHour(input);
        wirelessMonitorMigrateService.migrateWLANUtilizationPktsReal(input);
        wirelessMonitorMigrateService.migrateWirelessClientStaticDay(input);
        wirelessMonitorMigrateService.migrateWirelessClientStaticTwoHour(input);
        wirelessMonitorMigrateService.migrateWirelessClientStaticHalfHour(input);
        wirelessMonitorMigrateService.migrateWirelessClientStaticRealTime(input);
        wirelessMonitorMigrateService.migrateWirelessAccessPointsDay(input);
        wirelessMonitorMigrateService.migrateWirelessAccessPointsTwoHour(input);
        wirelessMonitorMigrateService.migrateWirelessAccessPointsHalfHour(input);
        wirelessMonitorMigrateService.migrateWirelessAccessPointsRealTime(input);

    }

    /**
     * Static accessor for the fixed value 1000, so code without this bean can read it.
     */
    public static int getBatchMigrationCount() {
        return batchMigrationCount;
    }

    /**
     * Inner (non-static) class so run can call the outer bean's private migration methods and
     * services; type selects which group runs.
     */
    class MigrateTask implements Runnable {
        private int type ;
        private MongoURIParamsV2 mongoURIParams;

        /**
         * The URI parameters object is shared with the submitting thread and the other tasks, not
         * copied.
         */
        MigrateTask(int type, MongoURIParamsV2 mongoURIParams){
            this.type = type;
            this.mongoURIParams = mongoURIParams;
        }

        @Override
        public void run() {
            // The checks are independent ifs on values 1 to 6; any other type runs nothing and
            // never counts the latch down.
            try {
                if(1 == type){
                    // The latch is read from the static field when the task runs, not when it was
                    // created, so the field must be set before submit.
                    pingAsynMigrate(mongoURIParams, MigrationStatisticsServiceImpl.Latch);
                }
                if (2 == type) {
                    portTrafficAsynMigrate(mongoURIParams, MigrationStatisticsServiceImpl.Latch);
                }
                if (3 == type) {
                    logAsynMigrate(mongoURIParams, MigrationStatisticsServiceImpl.Latch);
                }
                if (4 == type) {
                    monitorsCpuAsynMigrate(mongoURIParams, MigrationStatisticsServiceImpl.Latch);
                }
                if (5 == type) {
                    monitorsMemoryAsynMigrate(mongoURIParams, MigrationStatisticsServiceImpl.Latch);
                }
                if (6 == type) {
                    monitorsOtherAsynMigrate(mongoURIParams, MigrationStatisticsServiceImpl.Latch);
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                migrationStatisticsService.stopMigrationStatistics();
            }
        }
    }

}
