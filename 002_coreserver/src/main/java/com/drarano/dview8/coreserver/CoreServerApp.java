/*
 * Boots the core server as a Spring Boot application with Mongo and JDBC auto-configuration turned
 * off, scheduling enabled and components scanned across the dview8 packages. main forces the JVM
 * into UTC and starts Spring, which calls run once the context is ready. run caches the license
 * type, and if the license does not let the core run, it stops the DV8Core service and exits the
 * process. Otherwise it upgrades stored user data for the configured version, initialises the core
 * server and then starts the monitor handling thread.
 */
package com.drarano.dview8.coreserver;

import com.drarano.dview8.common.utils.ScriptUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.service.server.impl.ServerMonitorUtil;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.system.UpgradeDataConversionService;

import java.util.TimeZone;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * CoreServer
 */
@SpringBootApplication(exclude = { //
		MongoAutoConfiguration.class, //
		MongoDataAutoConfiguration.class, //
		DataSourceAutoConfiguration.class //
})
@EnableScheduling
@ComponentScan(basePackages = "com.drarano.dview8.*")
public class CoreServerApp implements ApplicationRunner {

	private static final Logger logger = LoggerFactory.getLogger(CoreServerApp.class);

	// Configured application version, passed to the data upgrade so conversions match this
	// release.
	@Value("${sysInfo.version}")
	private String version;

	@Autowired
	private ServerService serverService;

	@Resource
	private LocalCacheConfig localCacheConfig;

	@Autowired
	private ServerMonitorUtil serverMonitorUtil;

	@Autowired
	private UpgradeDataConversionService upgradeDataConversionService;
    
	// Pool on which the service-stop script is run when the license check fails.
	@Resource(name = "cs_script")
	private ThreadPoolTaskExecutor scriptExecutor;
	
	@Autowired
	private LicenseServerService licenseServerService;
	
	@Autowired
	private CoreServerMonitorService coreServerMonitorService;

	public static void main(String[] args) {
		// UTC
		System.setProperty("user.timezone", "UTC");
		// Set before SpringApplication.run so every bean created during startup sees UTC as the
		// default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

		try {
			SpringApplication.run(CoreServerApp.class, args);
		} catch (Exception e) {
			// The same failure is logged at info, warn and error, so it shows up in a log filtered
			// to any one of those levels.
			logger.info("[main] springApplicationException:\n{}", Utils.getErrorMsg(e));
			logger.warn("[main] springApplicationException:\n{}", Utils.getErrorMsg(e));
			logger.error("[main] springApplicationException:\n{}", Utils.getErrorMsg(e));
		}
	}

	@Override
	public void run(ApplicationArguments args) {
		try {
			String versionType = licenseServerService.getLicenseType();
			// The license type is cached before the online check runs.
			localCacheConfig.setSysVersion(versionType);
			logger.info("[Core] CoreServer versionType: {}", versionType);
			// Stop the core service when the license does not allow it to run
			if (!serverMonitorUtil.isCoreOnlineByLicenseType(true)) {
				logger.info("XXX---License is {}, CoreServer is shutdown. ---XXX" , versionType);
				// The process exits right after the stop command is issued, so no upgrade or
				// initialisation below runs.
				ScriptUtils.callScript("sc stop DV8Core", null, scriptExecutor, false);
				System.exit(0);
				return;
			}
			upgradeDataConversionService.upgradeUserDataByVersion(version, "core");
			serverService.initCoreServer();
			coreServerMonitorService.initMonitorHandleThread();
			logger.info("********************Core server is running********************");
		} catch (Exception e) {
			logger.error("init coreserver exception: {}", Utils.getErrorMsg(e));
			// Rethrowing makes Spring Boot abort startup, so the exception reaches the catch in
			// main instead of leaving a half-initialised server running.
			throw new IllegalStateException("init coreserver exception", e);
		}
	}
}
