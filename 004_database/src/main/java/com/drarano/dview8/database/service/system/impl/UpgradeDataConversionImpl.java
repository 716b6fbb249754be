/*
 * Runs one-time data conversions when the stored software version differs from the running one,
 * plus a few checks that run on every call. upgradeUserDataByVersion is the entry point: it reads
 * or seeds the single SystemActiveInfo record, saves the new version, and then calls the private
 * upgrade steps in sequence. Each step reads one collection through an injected DB service or
 * persistence bean, patches records that lack newer fields or still hold old literal values, and
 * writes back only those records. The mail-server step is guarded by its own marker record instead
 * of the version. The license and privilege-tree steps run only for the "web" source. checkJKS is
 * independent and only logs the validity of keystore certificates found under the install path.
 */
package com.drarano.dview8.database.service.system.impl;

import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.MonitorAlarmConditionParameter;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.basic.BaseData;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.PanelRate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.model.template.SingleValue;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.SysLogKeyWordsPersistence;
import com.drarano.dview8.database.repository.notification.NotificationRulePersistence;
import com.drarano.dview8.database.repository.sflow.ReportGeneratorPersistence;
import com.drarano.dview8.database.repository.sflow.ReportPersistence;
import com.drarano.dview8.database.repository.template.PortGlobalSettingPersistence;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.base.BaseDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.settings.AccountCreditDBService;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;
import com.drarano.dview8.database.service.sflow.DnsMappingDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.system.UpgradeDataConversionService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UpgradeDataConversionImpl implements UpgradeDataConversionService {

    private static final Logger log = LoggerFactory.getLogger(UpgradeDataConversionImpl.class);
    /**
     * Defaults to null through the SpEL expression when server.path is absent, which is the case
     * checkJKS tests to skip all work.
     */
    @Value("${server.path:#{null}}")
    private String installPath;
    @Autowired
    private ScheduleDBService scheduleDBService;
    @Autowired
    private ScheduleRangeDBService scheduleRangeDBService;
    @Autowired
    private SystemActiveInfoDBService systemActiveInfoDBService;

    @Autowired
    private AccountCreditDBService accountCreditDBService;

    @Autowired
    private SnmpCreditDBService snmpCreditDBService;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private DiffServiceCodepointDBService diffServiceCodepointDBService;

    @Autowired
    private ProtocolAddressDBService protocolAddressDBService;

    @Autowired
    private DnsMappingDBService dnsMappingDBService;

    /**
     * The field carries its type's simple name, so calls written as
     * PortGlobalSettingPersistence.selectById below resolve to this injected instance, because
     * Java prefers a variable over a type for an ambiguous simple name.
     */
    @Autowired
    private com.drarano.dview8.database.repository.template.PortGlobalSettingPersistence PortGlobalSettingPersistence;

    @Autowired
    private SysLogKeyWordsPersistence sysLogKeyWordsPersistence;

    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;

    @Autowired
    private ReportPersistence reportPersistence;

    @Autowired
    private ReportGeneratorPersistence reportGeneratorPersistence;

    @Autowired
    private NotificationRulePersistence notificationRulePersistence;

    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

    /**
     * Same naming as the port-setting field: BaseDBService.query and BaseDBService.add below go
     * through this injected bean.
     */
    @Autowired
    private BaseDBService BaseDBService;

    @Autowired
    private MailServerDBService mailServerDBService;

    @Autowired
    private LicenseServerService licenseServer;

    @Autowired
    private UserInfoDBService userInfoService;

    @Autowired
    private SiteDBService siteDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private OrganizationDBService organizationDBService;

    /**
     * Key of the BaseData marker whose presence means the mail-server conversion has already run;
     * changing the key would make every installation run that conversion once more.
     */
    private final static String MAILSERVER_KEY = "MailServerDataUpgrade";
    
    @Override
    public void upgradeUserDataByVersion(String currentVersion, String source) {
        log.info("[{}] The current system version: {}",source, currentVersion);
        // There is at most one activation record. When none exists, a seed record is added and
        // then read back, so the object modified below is the stored one and not the local
        // instance.
        SystemActiveInfo sysActiveInfo = this.systemActiveInfoDBService.queryOne();
        if(sysActiveInfo == null){
            sysActiveInfo = new SystemActiveInfo();
            sysActiveInfo.setSoftwareVersion("1.0.0.0");
            sysActiveInfo.setAutoUpgradeDV7Probe("autoUpgrade");
            sysActiveInfo.setCount(0);
            Date now = new Date();
            sysActiveInfo.setCreateTime(now);
            sysActiveInfo.setDv8SysUpdateTime(now);
            sysActiveInfo.setInstallEdition(0);
            this.systemActiveInfoDBService.add(sysActiveInfo);
            sysActiveInfo = this.systemActiveInfoDBService.queryOne();
        }
        String oldSoftwareVer = sysActiveInfo.getSoftwareVersion();
        // The new version is saved before the steps run, and nothing here catches an exception, so
        // a step that throws leaves the version updated and the steps are not repeated on the next
        // call with the same version.
        if(oldSoftwareVer == null || !oldSoftwareVer.equals(currentVersion)) {
            sysActiveInfo.setSoftwareVersion(currentVersion);
            sysActiveInfo.setDv8SysUpdateTime(new Date());
            this.systemActiveInfoDBService.modify(sysActiveInfo);

            this.upgradeScheduleData();
            this.upgradeCreditData();
            upgradeSflowSetting();
            upgradePortGlobalSetting();
            upgradeSyslogKetwords();
            checkPingAlarmSetting();
            updateVendorTemplate();
            updateReportResultStatus();
            updateNotificationRule();

            checkDeviceTypeVaild();
        }


        // This step decides by itself whether to run, using its marker record, so it sits outside
        // the version check.
        upgradeMailServerData();
        // The source is matched case-insensitively. Only "web" also migrates license data and
        // prunes user privilege trees, and "core" or any other value adds nothing.
        if("web".equalsIgnoreCase(source)) {
            licenseServer.upgradeLicenseData();
            checkUserRelationSiteAndNetworkData();
        }
        else if("core".equalsIgnoreCase(source)) {
          
        }
    }


    /**
     * Reads the Java keystores (*.jks) under server.path and logs each certificate in them that
     * has expired or is not valid yet. Nothing is checked when server.path is not set.
     */
    @Override
    public void checkJKS() {
        if (installPath == null) {
            return;
        }
        List<Path> keystores;
        // Walk depth 3 counts the install path as depth 0, so a file such as
        // <path>/conf/ssl/server.jks is found but one at <path>/a/b/c/server.jks is not. Any error
        // while walking logs once and skips every keystore.
        try (java.util.stream.Stream<Path> paths = Files.walk(Paths.get(installPath), 3)) {
            keystores = paths.filter(p -> p.toString().toLowerCase().endsWith(".jks")).collect(Collectors.toList());
        } catch (Exception e) {
            log.error("[checkJKS] {} ex:{}", installPath, e.getMessage());
            return;
        }
        // A single instant taken before the loop is used, so every keystore is judged against the
        // same time.
        Date now = new Date();
        for (Path keystore : keystores) {
            // Loaded without a password: the certificates can be read, only the integrity check is skipped.
            try (InputStream in = Files.newInputStream(keystore)) {
                KeyStore ks = KeyStore.getInstance("JKS");
                ks.load(in, null);
                // getCertificate yields null for entries without a certificate, and the instanceof
                // test then fails, so such aliases are skipped without a log line.
                for (String alias : Collections.list(ks.aliases())) {
                    Certificate cert = ks.getCertificate(alias);
                    if (cert instanceof X509Certificate) {
                        X509Certificate x509 = (X509Certificate) cert;
                        if (now.after(x509.getNotAfter()) || now.before(x509.getNotBefore())) {
                            log.warn("[checkJKS] {} alias {} is not valid now (valid {} to {})", keystore, alias,
                                    x509.getNotBefore(), x509.getNotAfter());
                        }
                    }
                }
            } catch (Exception e) {
                // A keystore that cannot be opened or parsed is logged, and the loop continues
                // with the next file.
                log.error("[checkJKS] {} ex:{}", keystore, e.getMessage());
            }
        }
    }

    /**
     * Fills empty category fields with "Unknown". Categories are collected into one batch call,
     * while device types are updated one at a time, as soon as they qualify.
     */
    private void checkDeviceTypeVaild() {
        List<DeviceCategory> allDeviceCategorys =this.deviceCategoryDBService.queryAll();
        if(!Utils.isEmpty(allDeviceCategorys)){
            List<DeviceCategory> deviceCategorys = Lists.newArrayList();
            for(DeviceCategory deviceCategory:allDeviceCategorys){
                    if(Utils.isEmpty(deviceCategory.getDeviceCategory())){
                        deviceCategory.setDeviceCategory("Unknown");
                        deviceCategorys.add(deviceCategory);
                    }
            }
            // The batch call is made whenever categories exist, even if none needed a change and
            // the list is empty.
            deviceCategoryDBService.modifyDeviceCategorys(deviceCategorys);
        }

        // Worked cases: a type with no category id gets both id and name set to "Unknown" and one
        // update. The second check then sees a name and does nothing. A type with an id but an
        // empty name gets only its name set.
        List<DeviceType> allDeviceTypes = deviceTypeDBService.selectAll();
        if(!Utils.isEmpty(allDeviceTypes)){
            for(DeviceType deviceType: allDeviceTypes){
                if(Utils.isEmpty(deviceType.getDeviceCategoryId())){
                    deviceType.setDeviceCategory("Unknown");
                    deviceType.setDeviceCategoryId("Unknown");
                    deviceTypeDBService.updateById(deviceType);
                }
                if(Utils.isEmpty(deviceType.getDeviceCategory())){
                    deviceType.setDeviceCategory("Unknown");
                    deviceTypeDBService.updateById(deviceType);
                }
            }
        }
    }

    /**
     * All matching and changes are done inside the persistence method; this step only triggers it
     * on a version change.
     */
    private void updateNotificationRule() {
        notificationRulePersistence.updateNotificationRuleBySubscribers();
    }

    /**
     * Collects the distinct generator ids of the reports this query returns and updates those
     * generators in one call. An empty query result returns before any update.
     */
    private void updateReportResultStatus() {
        List<Report> reports = reportPersistence.queryExpiredReport(true, "generatorId");
        if(Utils.isEmpty(reports)){
            return;
        }
        List<String> generatorIds= Lists.newArrayList();
        for(Report report: reports){
            String generatorId = report.getGeneratorId();
            // Empty ids are dropped and duplicates are skipped by a list lookup that keeps
            // first-seen order. For example, reports with ids g1, g1, null, g2 give [g1, g2].
            if(Utils.isEmpty(generatorId) || generatorIds.contains(generatorId)){
                continue;
            }
            generatorIds.add(generatorId);
        }
        // When every report lacked a generator id, this is still called, with an empty list.
        reportGeneratorPersistence.updateReportGeneratorsByIds(generatorIds);
    }

    /**
     * Creates the built-in response-time batch alarm setting under a fixed id only when it is
     * missing. An existing one is never touched, so edits made to it survive upgrades.
     */
    private void checkPingAlarmSetting() {
        MonitorBatchAlarmSetting monitorBatchAlarmSetting = monitorBatchAlarmSettingDBService.queryById("DefaultResponseTime");
        if(monitorBatchAlarmSetting == null){
            monitorBatchAlarmSetting =  new MonitorBatchAlarmSetting();
            monitorBatchAlarmSetting.setId("DefaultResponseTime");
            monitorBatchAlarmSetting.setName("DefaultResponseTime");
            monitorBatchAlarmSetting.setDescription("Built in D-Link D-View system");
            monitorBatchAlarmSetting.setCategoryId("Response Time");
            monitorBatchAlarmSetting.setIsBuiltIn(true);
            // Starts with an empty device list rather than null, so no devices are attached until
            // a user assigns them.
            monitorBatchAlarmSetting.setDeviceIds(new ArrayList<>());

            MonitorAlarmSetting alarmSetting = new MonitorAlarmSetting();
            monitorBatchAlarmSetting.setAlarmSetting(alarmSetting);
            alarmSetting.setCategoryId("Response Time");
            List<MonitorAlarmItem> alarmItems = new ArrayList<>();
            alarmSetting.setAlarmItems(alarmItems);
            MonitorAlarmItem item = new MonitorAlarmItem();
            alarmItems.add(item);
            //Critical
            MonitorAlarmCondition CriticalCond = new MonitorAlarmCondition();
            // Critical fires on the ResponseTime parameter at "<=" 0 ms, and the normal condition
            // below uses the opposite test, "> 0 ms", with one repeat.
            item.setCriticalCond(CriticalCond);
            CriticalCond.setParamsRelation("And");
            List<MonitorAlarmConditionParameter> condParams = new ArrayList<>();
            CriticalCond.setCondParams(condParams);

            MonitorAlarmConditionParameter cParams = new MonitorAlarmConditionParameter();
            condParams.add(cParams);
            cParams.setRuleParamId("ResponseTime");
            SingleValue singleValue = new SingleValue();
            singleValue.setOperation("<=");
            singleValue.setValue("0");
            singleValue.setValueUnit("ms");
            cParams.setSingleValue(singleValue);

            // Normal
            MonitorAlarmCondition NormalCond = new MonitorAlarmCondition();
            item.setNormalCond(NormalCond);
            NormalCond.setRepeatTimes(1);
            NormalCond.setParamsRelation("And");
            List<MonitorAlarmConditionParameter> condParams2 = new ArrayList<>();
            NormalCond.setCondParams(condParams2);

            MonitorAlarmConditionParameter cParams2 = new MonitorAlarmConditionParameter();
            condParams2.add(cParams2);
            cParams2.setRuleParamId("ResponseTime");
            SingleValue singleValue2 = new SingleValue();
            singleValue2.setOperation(">");
            singleValue2.setValue("0");
            singleValue2.setValueUnit("ms");
            cParams2.setSingleValue(singleValue2);
            
            //info
            MonitorAlarmCondition infoCond = new  MonitorAlarmCondition();
            // Info and warning conditions get empty parameter lists rather than null, so the saved
            // item carries all four conditions.
            infoCond.setCondParams(new ArrayList<>());
            item.setInfoCond(infoCond);
            
            //warn
            MonitorAlarmCondition warnCond = new  MonitorAlarmCondition();
            warnCond.setCondParams(new ArrayList<>());
            item.setWarningCond(warnCond);
           
            // Saved only in the missing-record branch; the fixed id is what makes the query above
            // find it on later runs.
            monitorBatchAlarmSettingDBService.add(monitorBatchAlarmSetting);
        }
    }

    /**
     * Deletes the vendor template with this fixed id each time the version changes.
     */
    private void updateVendorTemplate() {
        vendorTemplateDBService.deleteVendorTemplates(Lists.newArrayList("f75e78ac-d2e3-4641-ac0c-5567249efd41"));
    }

    /**
     * Renames two keyword records found by fixed id, only while their text still equals the old
     * value exactly. A second run, or text that a user has changed, leaves the record alone.
     */
    private void upgradeSyslogKetwords() {
        List<String> ids = new ArrayList<>();
        ids.add("67edee92-74fe-4a81-9e15-1beac2515dba");
        ids.add("705c4c5b-4cfd-4e09-87b2-80a906ded15d");

        List<SyslogKeyWords> syslogKeyWords = sysLogKeyWordsPersistence.queryKeyWordsByIds(ids);
        if(Utils.isEmpty(syslogKeyWords)){
            return;
        }
        for (SyslogKeyWords item : syslogKeyWords) {
            String wordsStr = item.getWordsStr();
            List<String> words = item.getWords();

            // Only the two queried ids can come back, so the else branch needs no case for other
            // ids.
            if (item.getId().equals("67edee92-74fe-4a81-9e15-1beac2515dba")) {//Authentication type mismatch
                if (wordsStr.equals("Authentication type mismatch")) {
                    wordsStr = "Authentication type mismatch on VR";
                    // The old word is removed and the new one appended, so its position moves to
                    // the end. For example, ["Authentication fail", "x"] becomes ["x",
                    // "Authentication fail on VR"].
                    words.remove("Authentication type mismatch");
                    words.add("Authentication type mismatch on VR");
                    item.setWordsStr(wordsStr);
                    item.setWords(words);
                    sysLogKeyWordsPersistence.updateKeyWords(item);
                }
            } else {
                if (item.getId().equals("705c4c5b-4cfd-4e09-87b2-80a906ded15d")) {//Authentication fail
                    if (wordsStr.equals("Authentication fail")) {
                        wordsStr = "Authentication fail on VR";
                        words.remove("Authentication fail");
                        words.add("Authentication fail on VR");
                        item.setWordsStr(wordsStr);
                        item.setWords(words);
                        sysLogKeyWordsPersistence.updateKeyWords(item);
                    }
                }
            }
        }
    }

    private void upgradePortGlobalSetting() {

        upgrade10M100MPortGlobalSetting();
        upgrade100M1000MPortGlobalSetting();

    }

    /**
     * For one fixed setting id, splits a combined "100/1000M" bandwidth into separate 100M and
     * 1000M entries. For example, ["100/1000M"] is renamed in place to 100M with value 100000000,
     * a new 1000M entry with value 1000000000 is added, and the sorted result [100M, 1000M] is
     * saved.
     */
    private void upgrade100M1000MPortGlobalSetting() {
        String id = "5d68c54d30c49e0001666aa4";
        PortGlobalSetting portGlobalSetting = PortGlobalSettingPersistence.selectById(id);
        // A missing setting or an empty bandwidth list leaves the database untouched.
        if (portGlobalSetting == null || Utils.isEmpty(portGlobalSetting.getBandwidths())) {
            return;
        }
        List<PanelRate> dbpanelRates = portGlobalSetting.getBandwidths();

        boolean isAdd100M = true;
        boolean isAdd1000M = true;
        PanelRate delPanelRate = null;

        // Matching is by exact rate label, so differently written labels are not recognised.
        for (PanelRate panelRate : dbpanelRates) {
            if (panelRate.getRate().equals("100/1000M")) {
                delPanelRate = panelRate;
            }
            if (panelRate.getRate().equals("100M")) {
                isAdd100M = false;
            }
            if (panelRate.getRate().equals("1000M")) {
                isAdd1000M = false;
            }
        }
        // Returns without writing when 100M and 1000M both exist and no combined entry remains. In
        // every other case the list is sorted and saved.
        if (!isAdd1000M && !isAdd100M && null == delPanelRate) {
            return;
        }
        // The combined entry is converted only when no 100M entry exists yet. If a 100M entry
        // exists, the combined entry stays as it is.
        if (isAdd100M && null != delPanelRate) {
            dbpanelRates.remove(delPanelRate);
            delPanelRate.setRate("100M");
            delPanelRate.setValue(100000000L);
            dbpanelRates.add(delPanelRate);
        }
        // The label scan above is what keeps this entry from being added twice across runs.
        if (isAdd1000M) {
            PanelRate panelRate = new PanelRate("NJSKCwgPfk", "Up", "1000M", 1000000000l, "#ff9900");
            dbpanelRates.add(panelRate);
        }
        // Sorts ascending by numeric value, so an entry of 1000000000 ends up after one of
        // 100000000, whatever order the list was in.
        Collections.sort(dbpanelRates, new Comparator<PanelRate>() {
            @Override
            public int compare(PanelRate p1, PanelRate p2) {
                if (p1.getValue() > p2.getValue())
                    return 1;
                else
                    return -1;
            }
        });
        portGlobalSetting.setBandwidths(dbpanelRates);
        PortGlobalSettingPersistence.updateById(portGlobalSetting);
    }

    /**
     * Same conversion for the lower pair: "10/100M" becomes 10M with value 10000000, and a 100M
     * entry with value 100000000 is added. For example, ["10/100M", "1000M"] with 1000M valued
     * 1000000000 ends as [10M, 100M, 1000M].
     */
    private void upgrade10M100MPortGlobalSetting() {
        String id = "5d68c54d30c49e0001666aa1";
        PortGlobalSetting portGlobalSetting = PortGlobalSettingPersistence.selectById(id);
        if (portGlobalSetting == null || Utils.isEmpty(portGlobalSetting.getBandwidths())) {
            return;
        }
        List<PanelRate> dbpanelRates = portGlobalSetting.getBandwidths();

        boolean isAdd10M = true;
        boolean isAdd100M = true;
        PanelRate delPanelRate = null;

        for (PanelRate panelRate : dbpanelRates) {
            if (panelRate.getRate().equals("10/100M")) {
                delPanelRate = panelRate;
            }
            if (panelRate.getRate().equals("10M")) {
                isAdd10M = false;
            }
            if (panelRate.getRate().equals("100M")) {
                isAdd100M = false;
            }
        }
        // Returns without writing only when 10M and 100M exist and no combined entry is present.
        if (!isAdd100M && !isAdd10M && null == delPanelRate) {
            return;
        }

        // Converting the combined entry requires that no 10M entry exists yet; otherwise it is
        // left as it is.
        if (isAdd10M && null != delPanelRate) {
            dbpanelRates.remove(delPanelRate);
            delPanelRate.setRate("10M");
            delPanelRate.setValue(10000000l);
            dbpanelRates.add(delPanelRate);
        }
        if (isAdd100M) {
            PanelRate panelRate = new PanelRate("S2panZsRe3", "Up", "100M", 100000000l, "#ff9900");
            dbpanelRates.add(panelRate);
        }
        Collections.sort(dbpanelRates, new Comparator<PanelRate>() {
            @Override
            public int compare(PanelRate p1, PanelRate p2) {
                if (p1.getValue() > p2.getValue())
                    return 1;
                else
                    return -1;
            }
        });
        portGlobalSetting.setBandwidths(dbpanelRates);
        PortGlobalSettingPersistence.updateById(portGlobalSetting);
    }

    /**
     * For three sFlow lookup collections, fills an alias field from a stored string when the alias
     * is missing and sends the changed records in one batch per collection. A batch is sent only
     * when it is non-empty.
     */
    private void upgradeSflowSetting() {
        List<DiffServiceCodepoint> diffServiceCodepoints = this.diffServiceCodepointDBService.queryAll();
        if(!Utils.isEmpty(diffServiceCodepoints)){
            List<DiffServiceCodepoint> diffServiceCodepointList = Lists.newArrayList();
            for(DiffServiceCodepoint diffServiceCodepoint: diffServiceCodepoints){
                String dscpCodePointDecimal = diffServiceCodepoint.getCodePointDecimal();
                // The null-alias test keeps already converted records out of the batch, so running
                // again sends nothing.
                if(diffServiceCodepoint.getCodePointDecimalAlias() == null &&  !Utils.isEmpty(dscpCodePointDecimal)){
                    // Parses the decimal text, so "46" becomes 46L. Non-numeric text makes
                    // Long.valueOf throw, which ends this step and the rest of the upgrade call.
                    diffServiceCodepoint.setCodePointDecimalAlias(Long.valueOf(dscpCodePointDecimal));
                    diffServiceCodepointList.add(diffServiceCodepoint);
                }
            }
            if(!Utils.isEmpty(diffServiceCodepointList)){
                this.diffServiceCodepointDBService.updateDscps(diffServiceCodepointList);
            }
        }

        List<ProtocolAddress> protocolAddresses = this.protocolAddressDBService.queryProtocolAddresses(null);
        if(!Utils.isEmpty(protocolAddresses)){
            List<ProtocolAddress> protocolAddressArrayList = Lists.newArrayList();
            for(ProtocolAddress protocolAddress: protocolAddresses){
                String port = protocolAddress.getPort();
                String application = protocolAddress.getApplication();
                // Same alias rule for ports, with the same parse behaviour on non-numeric text.
                if(protocolAddress.getPortAlias() == null &&  !Utils.isEmpty(port)){
                    protocolAddress.setPortAlias(Long.valueOf(port));
                    protocolAddressArrayList.add(protocolAddress);
                }
                // All three rules test the application value read before any change, so each
                // checks the original text. A record that matches several rules, including the
                // port rule, is added to the batch more than once.
                if(!Utils.isEmpty(application)){
                    if("***Prosiak".equals(application)){
                        protocolAddress.setApplication("Prosiak");
                        protocolAddressArrayList.add(protocolAddress);
                    }
                    // Replaces every ideographic enumeration comma with an ASCII comma, so "a、b"
                    // is stored as "a,b".
                    if(application.contains("、")){
                        protocolAddress.setApplication(application.replaceAll("、", ","));
                        protocolAddressArrayList.add(protocolAddress);
                    }
                    // Only the exact spelling "Https" is upper-cased; other casings are kept.
                    if("Https".equals(application)){
                        protocolAddress.setApplication(application.toUpperCase());
                        protocolAddressArrayList.add(protocolAddress);
                    }
                }
            }
            // Records that need no change never enter the list, so an unchanged collection causes
            // no write.
            if(!Utils.isEmpty(protocolAddressArrayList)){
                this.protocolAddressDBService.updateProtocolAddresses(protocolAddressArrayList);
            }
        }



        // DNS mappings get an alias computed by IpUtils.formatIp2Ipv6NoColon from their IP address
        // when the alias is empty and an address exists.
        List<DnsMapping> dnsMappings = this.dnsMappingDBService.queryDnsMappings();
        if(!Utils.isEmpty(dnsMappings)){
            List<DnsMapping> dnsMappingList = Lists.newArrayList();
            for(DnsMapping dnsMapping: dnsMappings){
                String ipAddress = dnsMapping.getIpAddress();
                if(Utils.isEmpty(dnsMapping.getIpAlias()) &&  !Utils.isEmpty(ipAddress)){
                    dnsMapping.setIpAlias(IpUtils.formatIp2Ipv6NoColon(ipAddress));
                    dnsMappingList.add(dnsMapping);
                }
            }
            if(!Utils.isEmpty(dnsMappingList)){
                this.dnsMappingDBService.updateDns(dnsMappingList);
            }
        }
    }

    /**
     * Any account or SNMP credential missing either its shard flag or its user id is made shared
     * and given the user id "PublicID". Both fields are overwritten, so shard false with a null
     * user id becomes shard true with "PublicID".
     */
    private void upgradeCreditData(){
        List<AccountCredit> accountCredits = accountCreditDBService.listAccountCredits(null, null, "");
        if(!Utils.isEmpty(accountCredits)){
            for(AccountCredit accountCredit: accountCredits){
                // Each qualifying record is written on its own, and records that already have both
                // fields are not written.
                if(accountCredit.getShard() == null || accountCredit.getUserId() == null){
                    accountCredit.setShard(true);
                    accountCredit.setUserId("PublicID");
                    accountCreditDBService.updateAccountCredits(accountCredit);
                }
            }
        }
        // Same rule for SNMP credentials, with their own update call.
        List<Credit> creditList = snmpCreditDBService.queryAll("");
        if(!Utils.isEmpty(creditList)){
            for(Credit credit: creditList){
                if(credit.getShard() == null || credit.getUserId() == null){
                    credit.setShard(true);
                    credit.setUserId("PublicID");
                    snmpCreditDBService.updateSnmpCredit(credit);
                }
            }
        }
    }

    /**
     * Applies the credential rule to schedules and schedule ranges: a null shard flag or user id
     * makes the record shared under "PublicID", written back by its id.
     */
    private void upgradeScheduleData(){
        List<Schedule> schedules = this.scheduleDBService.queryAll();
        // Both lists are read before any change, and each is processed only when it is non-empty.
        List<ScheduleRange> scheduleRanges = this.scheduleRangeDBService.queryAll();
        if(!Utils.isEmpty(schedules)) {
            for(Schedule schedule: schedules){
                if(schedule.getShard() == null || schedule.getUserId() == null){
                    schedule.setShard(true);
                    schedule.setUserId("PublicID");
                    this.scheduleDBService.modifyById(schedule.getId(), schedule);
                }
            }
        }
        if(!Utils.isEmpty(scheduleRanges)) {
            for(ScheduleRange schedule: scheduleRanges){
                if(schedule.getShard() == null || schedule.getUserId() == null){
                    schedule.setShard(true);
                    schedule.setUserId("PublicID");
                    this.scheduleRangeDBService.modifyById(schedule.getId(), schedule);
                }
            }
        }
    }

    /**
     * Runs once per database and not once per version: the marker record decides. Mail servers get
     * a fixed web-server domain value cleared to an empty string and a default sender name when
     * none is set.
     */
    private void upgradeMailServerData() {
        BaseData data = BaseDBService.query(MAILSERVER_KEY);
        // When the marker exists, the mail servers are not read at all.
        if (data == null) {
            List<MailServer> list = mailServerDBService.queryAll();
            if(!Utils.isEmpty(list)){
                for(MailServer mail:list){
                    boolean needSave = false;
                    if(mail != null){
                        // Only an exact match of that fixed domain is cleared; any other domain is
                        // kept.
                        if("https://203.0.113.10:8181".equals(mail.getWebServerDomain())){
                            mail.setWebServerDomain("");
                            needSave = true;
                        }
                        // Null entries keep needSave false and are skipped, so no update is sent
                        // for them.
                        if(Utils.isEmpty(mail.getFromName())){
                            mail.setFromName("D-View 8");
                            needSave = true;
                        }
                    }

                    // Each changed server is updated on its own, and unchanged ones are not
                    // written.
                    if(needSave){
                        mailServerDBService.updateMailServer(mail);
                    }
                }
            }

            // The marker is added even when no mail servers exist or none changed, so servers
            // added later are never converted. If an update above throws, the marker is not
            // written and the conversion runs again on the next call.
            data = new BaseData();
            data.setId(UUID.randomUUID().toString());
            data.setKey(MAILSERVER_KEY);
            data.setValue(Boolean.TRUE.toString());
            data.setParam(Utils.getCurrentTime());
            BaseDBService.add(data);
        }
    }

    /**
     * Prunes each user's org -> site -> network privilege tree against the stored sites and
     * networks. It then removes sites whose organization is gone and networks whose site is gone
     * (a stored site or network that no user references is kept). The whole trace,
     * including each user as JSON, goes out as one log entry at the end.
     */
    private void checkUserRelationSiteAndNetworkData(){
        StringBuilder sb = new StringBuilder();
        sb.append("\n-----Check user(org-site-network) privilege data-----");

        List<Site> sites = siteDBService.queryAllSite();
        boolean siteNull = Utils.isEmpty(sites);
        // Sites are matched by getId and networks by getNetworkId, and a missing list becomes an
        // empty id list, so every tree reference then counts as gone.
        List<String> siteIds = siteNull?new ArrayList<>():sites.stream().map(t->t.getId()).collect(Collectors.toList());

        List<Network> networks = networkDBService.queryAll();
        boolean networkNull = Utils.isEmpty(networks);
        List<String> networkIds = networkNull?new ArrayList<>():networks.stream().map(t->t.getNetworkId()).collect(Collectors.toList());
        sb.append("\nsite: ").append(siteNull ? "NULL" : String.join(",", siteIds));
        sb.append("\nnetwrok: ").append(networkNull ? "NULL" : String.join(",", networkIds));

        List<User> users = userInfoService.queryAll();
        // With no users, nothing is pruned or deleted; only the site and network id lists reach
        // the log.
        if (!Utils.isEmpty(users)) {
            List<String> userSiteIds = new ArrayList<>();
            List<String> userNetworkIds = new ArrayList<>();

            for (User user : users) {
                // Users with no privilege trees are neither logged nor pruned, yet they are still
                // included in the bulk update below.
                if (user != null && !Utils.isEmpty(user.getPrivilege())) {
                    sb.append(String.format("\nuser: %s", Utils.obj2JsonStr(user)));
                    for (DataAuthorityTree orgTree : user.getPrivilege()) {
                        if (orgTree == null)
                            continue;
                        List<DataAuthorityTree> siteTrees = orgTree.getChildren();
                        if (!Utils.isEmpty(siteTrees)) {
                            // With no stored sites, each org's site list is emptied at once with
                            // no per-site log line, and continue moves on to the next org.
                            if(siteNull){
                                orgTree.setChildren(new ArrayList<>());
                                continue;
                            }
                            // Removal goes through the iterator because removing from the list
                            // during a for-each would throw ConcurrentModificationException.
                            Iterator iterator = siteTrees.iterator();
                            while (iterator.hasNext()) {
                                DataAuthorityTree siteTree = (DataAuthorityTree) iterator.next();
                                String siteId = siteTree.getId();
                                if (!siteIds.contains(siteId)) {
                                    sb.append(String.format("\nRemove user(%s)'s org(%s<%s>) relation site(%s<%s>) data.", user.getUserName(), orgTree.getName(),
                                            orgTree.getRoleId(), siteTree.getName(), siteTree.getId()));
                                    iterator.remove();
                                } else {
                                    if (!userSiteIds.contains(siteId)) {
                                        userSiteIds.add(siteId);
                                    }
                                    List<DataAuthorityTree> networkTrees = siteTree.getChildren();
                                    if (!Utils.isEmpty(networkTrees)) {
                                        // With no stored networks, each kept site has its network
                                        // list emptied, and continue moves on to the next site in
                                        // the iterator loop.
                                        if(networkNull){
                                            siteTree.setChildren(new ArrayList<>());
                                            continue;
                                        }
                                        Iterator networkTreesiterator = networkTrees.iterator();
                                        while (networkTreesiterator.hasNext()) {
                                            DataAuthorityTree networkTree = (DataAuthorityTree) networkTreesiterator.next();
                                            String networkId = networkTree.getId();
                                            if (!networkIds.contains(networkId)) {
                                                sb.append(String.format("\nRemove user(%s)'s org(%s<%s>)-site(%s<%s>) relation network(%s<%s>) data.", user.getUserName(), orgTree.getName(),
                                                        orgTree.getRoleId(), siteTree.getName(), siteTree.getId(), networkTree.getName(), networkTree.getId()));
                                                networkTreesiterator.remove();
                                            } else {
                                                if (!userNetworkIds.contains(networkId)) {
                                                    userNetworkIds.add(networkId);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every user in the list is written back, including those whose trees did not change.
            this.userInfoService.updateUserInfos(users);
            if(!siteNull){
                // Deletes every site whose organization is no longer stored. A site that no user's
                // privilege tree references is kept. This runs only when at least one user exists.
                List<String> orgIds = organizationDBService.queryAll().stream().map(t -> t.getOrgId()).collect(Collectors.toList());
                List<String> delSiteIds = sites.stream().filter(t -> !orgIds.contains(t.getOrgId())).map(t -> t.getId()).collect(Collectors.toList());
                if(!Utils.isEmpty(delSiteIds)){
                    sb.append(String.format("\nDelete the site data does not exist : %s",String.join(",", delSiteIds)));
                    // User trees were pruned before this deletion, so a tree that still points at
                    // a site deleted here keeps that entry until the next run.
                    this.siteDBService.removeSiteByIds(delSiteIds);
                    // Removing the deleted ids from siteIds is what lets the network pass below
                    // treat these sites as missing. For example, network n1 on deleted site s2 is
                    // then deleted.
                    siteIds.removeAll(delSiteIds);
                }
            }
            if(!networkNull){
                // Same rule for networks: a network whose site is not stored (or was just deleted)
                // is deleted.
                List<String> delNetworkIds = networks.stream().filter(t -> !siteIds.contains(t.getSiteId())).map(t -> t.getNetworkId()).collect(Collectors.toList());
                if(!Utils.isEmpty(delNetworkIds)){
                    sb.append(String.format("\nDelete the network data does not exist : %s",String.join(",", delNetworkIds)));
                    this.networkDBService.deleteNetworkByIds(delNetworkIds);
                }
            }
        }
        sb.append("\n-----Finished-----\n");
        // The whole trace is written as a single info entry, including the JSON of each user with
        // privileges.
        log.info(sb.toString());
    }
}
