/*
 * Boots the Spring web API process and, once the context is up, runs a one-time startup sequence
 * through ApplicationRunner.run. The sequence sets visitor mode from config, imports built-in
 * data, converts stored user data for the configured version, checks the license, loads or creates
 * the token value, and gives a fixed organization record an identity id. The base MIB library then
 * loads on a separate thread, so run returns without waiting for it. An exception in the sequence
 * is logged and skips the steps after it, but run still returns normally.
 */
package com.drarano.dview8.webapi;

import com.drarano.dview8.common.model.basic.BaseData;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.utils.LicenseUtils;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.cache.builtin.DView8BuiltInDataImport;
import com.drarano.dview8.database.service.base.BaseDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.system.UpgradeDataConversionService;
import com.drarano.dview8.webapi.service.mib.MibCompileService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TokenUtils;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@ComponentScan(basePackages = {"com.drarano.dview8.*"})
@EnableAsync
public class WebApiApplication implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(WebApiApplication.class);

    @Autowired
    private BaseDBService BaseDBService;

    // Public and static, so it can be read without a bean reference; it is set in main before the
    // context starts, so it marks process start rather than context readiness.
    public static long startTime;

    // Version from the sysInfo.version property, passed to the upgrade conversion so stored user
    // data is converted for this version.
    @Value("${sysInfo.version}")
    private String currentVersion;

    @Autowired
    private MibCompileService mibCompileService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private UpgradeDataConversionService upgradeDataConversionService;

    @Autowired
    private LicenseServerService licenseServer;

    @Autowired
    private OrganizationDBService organizationDBService;

    @Autowired
    private DView8BuiltInDataImport builtInDataImport;

    // Row key used both to look up and to insert the stored token value, so every start after the
    // first finds and reuses the same row.
    private static final String secretKey = "tokenSecretKey";

    public static void main(String[] args) {
        // Taken before SpringApplication.run, so the measured interval includes context startup.
        startTime = System.currentTimeMillis();
        SpringApplication.run(WebApiApplication.class, args);
    }

    @Override
    public void run(ApplicationArguments args) {
        try {
            // Visitor mode is set first, before the data import and the license check below.
            Utils.setVisitorMode(systemInfoConfig.getAccessMode());
            // 导入预置数据(组织、邮件服务器、管理员), 仅在表为空时
            builtInDataImport.startImportBuiltInData();
            // 检查并转换用户数据
            upgradeDataConversionService.upgradeUserDataByVersion(currentVersion, "web");
            if(LogPrintUtils.LogLicense){
                log.info("[License] Check the license data before start the webapi service.");
            }
            // If the license check throws, initTokenSecret and initDView8IdData are skipped and
            // the MIB loading thread is never started.
            licenseServer.checkLicense();
            // 初始化密钥
            initTokenSecret();
            // 初始化DView8数据
            initDView8IdData();

            // MIB loading runs on a plain thread so startup does not block on it; an exception
            // inside that thread is not caught by the surrounding try.
            new Thread() {
                @Override
                public void run() {
                    mibCompileService.loadBaseMib();// 加载预置MIB库
                }
            }.start();
        } catch (Exception e) {
            log.error("system check ac exception: {}", Utils.getErrorMsg(e));
        }
    }

    // Reads the value stored under secretKey; on first start it creates a row holding an encrypted
    // random UUID, with the current time as its param. It then decrypts the value and hands it to
    // TokenUtils, so restarts reuse the same value instead of drawing a new one.
    private void initTokenSecret(){
        BaseData data = BaseDBService.query(secretKey);
        if (data == null) {
            try {
                data = new BaseData();
                data.setId(UUID.randomUUID().toString());
                data.setKey(secretKey);
                data.setValue(LicenseUtils.encrypt(UUID.randomUUID().toString()));
                data.setParam(Utils.getCurrentTime());
                BaseDBService.add(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String secret = LicenseUtils.decrypt(data.getValue());
            TokenUtils.setSecret(secret);
            log.info("[WebApi] init token secret");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Looks up one organization by a hard-coded id and, if its dview8Id is empty, assigns a new
    // UUID and saves it. If the organization is missing, only an error is logged and nothing is
    // created.
    private void initDView8IdData() {
        Organization org = organizationDBService.queryOrganizationsById("728be557-1711-4f0c-98f5-2e23a1848fa3");
        if (org == null) {
            log.error("ERROR: Organization data is null!!!");
            return ;
        }

        // Only the empty case writes, so an id that is already assigned stays the same across
        // restarts.
        if (Utils.isEmpty(org.getDview8Id())) {
            org.setDview8Id(Utils.getUUID());
            organizationDBService.updateOrganizations(org);

            log.info("[DView8] Set dview8 identify id:[{}]", org.getDview8Id());
        }
    }
}
