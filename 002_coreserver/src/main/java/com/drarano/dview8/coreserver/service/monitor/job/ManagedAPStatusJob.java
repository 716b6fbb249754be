/*
 * Turns monitoring results collected from a wireless controller into stored managed-AP records:
 * per-AP status, radio status, VAP status, SSID and profile rows, plus AP device entries and
 * controller-to-AP links. handle looks up each item's monitor template and sends it down one of
 * two paths, a direct parse of the "monitorValue" map or a script run over "scriptVariable". Both
 * paths read the same set of table keys, convert them into model objects, cross-filter them by AP
 * MAC, then delete the controller's old rows and write the new ones. AP devices are created or
 * updated from the status rows, and links to APs no longer reported are removed together with
 * AC-managed AP devices. Call order matters, because the device and link step fills in AP ids that
 * the later radio, VAP and SSID writes read back.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.system.AcData;
import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.LicenseUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.monitor.APStatus;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ProfileInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The managed AP device status thread - parsing the monitoring result data.
 * </p>
 */
@Deprecated
public class ManagedAPStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    /**
     * <p>
     * Log object.
     * </p>
     */
    private static final Logger log = LoggerFactory.getLogger(ManagedAPStatusJob.class);

    /**
     * <p>
     * The managed AP device status info entry.
     * </p>
     */
    private static final String WS_MANAGEDAP_STATUS_ENTRY = "wsManagedAPStatusEntry";

    /**
     * <p>
     * The managed AP device radio status info entry.
     * </p>
     */
    private static final String WS_MANAGEDAP_RADIOSTATUS_ENTRY = "wsManagedAPRadioStatusEntry";

    /**
     * <p>
     * The managed AP device VAP status info entry.
     * </p>
     */
    private static final String WS_MANAGEDAP_VAPSTATUS_ENTRY = "wsManagedAPVAPStatusEntry";

    /**
     * <p>
     * The AP profile VAP info entry.
     * </p>
     */
    private static final String WS_APPROFILE_VAP_ENTRY = "wsAPProfileVAPEntry";

    /**
     * <p>
     * The AP profile Radio info entry.
     * </p>
     */
    private static final String WS_APPROFILE_RADIO_ENTRY = "wsAPProfileRadioEntry";

    /**
     * <p>
     * The Network info entry.
     * </p>
     */
    private static final String WS_NETWORK_ENTRY = "wsNetworkEntry";

    /**
     * <p>
     * The AP profile Entry.
     * </p>
     */
    private static final String WS_APPROFILE_ENTRY = "wsAPProfileEntry";

    /**
     * Key of the eligible-channel rows in the result map. Like the other entry keys, it is looked
     * up in a case-insensitive copy, so its case does not need to match the monitor output. Each
     * row it yields adds one channel to a radio's supported list in setSupportedChannel4Radio.
     */
    private static final String WS_ELIGIBLECHANNEL_LIST_ENTRY = "wsManagedAPRadioEligibleChannelListEntry";

    /**
     * Managing-switch value that marks an AP as directly managed by the controller being polled.
     * It is compared ignoring case both when a link is created and when an existing link is
     * updated.
     */
    private static final String LOCAL_SWITCH = "Local-Switch";

    /**
     * <p>
     * Initialize the Core-server cache data service.
     * </p>
     */
    private CoreServerCacheService coreServerCacheService;

    /**
     * <p>
     * System Data Service - device data template.
     * </p>
     */
    private DeviceTemplateDBService deviceTemplateDBService;

    /**
     * <p>
     * Distributed task toward edge computing - message delivery service.
     * </p>
     */
    private TaskSendService taskSendService;

    /**
     * <p>
     * Distributed task toward edge computing - data service.
     * </p>
     */
    private TaskDBService taskDBService;

    /**
     * <p>
     * Device data service.
     * </p>
     */
    private DeviceDBService deviceDBService;

    /**
     * <p>
     * Core-server general tool services.
     * </p>
     */
    private CoreServerCommonService coreServerCommonService;

    /**
     * <p>
     * Device common data service.
     * </p>
     */
    private DeviceCommonService deviceCommonService;

    /**
     * Secondary type of device template.
     */
    private DeviceTypeDBService deviceTypeDBService;

    /**
     * <p>
     * Type of device template.
     * </p>
     */
    private DeviceCategoryDBService deviceCategoryDBService;

    /**
     * <p>
     * Managed AP status data service.
     * </p>
     */
    private ManagedAPStatusDBService managedAPStatusDBService;

    /**
     * <p>
     * Radio data service - managed AP device.
     * </p>
     */
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;

    /**
     * <p>
     * VAP data service - managed AP device.
     * </p>
     */
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;

    /**
     * Stores the profile id and name rows parsed from the AP profile entry. The handlers delete
     * these rows per controller id before each rewrite.
     */
    private ProfileInfoDBService profileInfoDBService;

    /**
     * Stores the SSID rows joined from the profile VAP, profile radio and network entries.
     * Deletions go through it both by controller id in the handlers and by the AP ids resolved in
     * addWirelessSSIDs2DB.
     */
    private WirelessSSIDDBService wirelessSSIDDBService;

    /**
     * <p>
     * Database services - managed AP.
     * </p>
     */
    private APManagedDBService apManagedDBService;

    /**
     * <p>
     * Clean database services.
     * </p>
     */
    private CleanerDBService cleanerDBService;

    /**
     * <p>
     * System activation services.
     * </p>
     */
    private SystemActiveInfoDBService systemActiveInfoDBService;

    /**
     * <p>
     * Network data services - network topology.
     * </p>
     */
    private NetworkDBService networkDBService;

    /**
     * <p>
     * Database services - effective management equipment.
     * </p>
     */
    private ManagedValidAPDBService managedValidAPDBService;

    /**
     * <p>
     * Check the connection and interaction status of the data exchange component.
     * </p>
     *
     * @return
     */
    @Override
    public boolean check() {
        // Always reports ready; no connection or component is checked before handle runs.
        return Boolean.TRUE;
    }

    /**
     * <p>
     * Task Executors.
     * </p>
     *
     * @return
     */
    @Override
    public Boolean handle() throws Exception {

        // The job content is expected to be a list of monitor results. Each item carries the
        // device id of the controller it was collected from and the id of the monitor template
        // that produced it.
        final List<MonitorItem> monitorItems = (List<MonitorItem>) getJobContent();

        String monitorTemplateId = null;
        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        MonitorTemplateItem monitorTemplateItem = null;
        // Items are processed one after another. Nothing here catches exceptions, so an exception
        // from one item stops the rest of the batch.
        for (final MonitorItem monitorItem : monitorItems) {
            monitorTemplateId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            
            if( LogPrint.LogManagedAPStatus ) {
                log.info("[MonitorResult @ ManagedAPStatus] devId:{},Result:{}", deviceId,
                        Utils.obj2JsonStr(monitorItem));
            }

            // Templates come from the core-server cache only. An id missing there skips the item
            // with an error rather than failing the whole batch, so later items are still
            // processed.
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorTemplateId);
            if (monitorTemplate == null) {
                ManagedAPStatusJob.log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorTemplateId, deviceId);
                continue;
            }

            // The template item holds the script expression that decides the parsing path; without
            // it the item is skipped as well.
            monitorTemplateItem = monitorTemplate.getMonitorItem();
            if (monitorTemplateItem == null) {
                ManagedAPStatusJob.log.error("Missing item field for the monitor template(id: {})", monitorTemplateId);
                continue;
            }

            // The APStatus returned is not used here, because every result is already persisted
            // inside the handlers.
            this.handleMonitorItem(monitorItem, monitorTemplate);
        }

        // The run status counts every item in the batch, including the ones skipped above.
        this.getJob().setRunStatus(monitorItems.size() + " ManagedAPVAPStatus");

        return Boolean.TRUE;
    }

    /**
     * <p>
     * MonitorItem data - managed AP links.
     * </p>
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private APStatus handleMonitorItem(final MonitorItem monitorItem, final MonitorTemplate monitorTemplate) throws Exception {

        // For null input an empty APStatus is returned, with none of its lists set.
        APStatus apStatus = new APStatus();
        if (monitorItem == null || monitorTemplate == null) {
            return apStatus;
        }

        final MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
        // An empty script expression means the monitor result already holds the tables, so they
        // are parsed directly. Otherwise the expression is run as a script over the collected
        // variables, and its output is parsed instead.
        if (Utils.isEmpty(monitorTemplateItem.getOidExpression())) {
            apStatus = this.handleNoScript(monitorItem, monitorTemplate);
        } else {
            apStatus = this.handleWithScript(monitorItem, monitorTemplate);
        }

        return apStatus;
    }

    /**
     * <p>
     * Item without script information.
     * </p>
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private APStatus handleNoScript(final MonitorItem monitorItem, final MonitorTemplate monitorTemplate) throws Exception {
        final APStatus apStatus = new APStatus();

        apStatus.setManagedAPStatuss(new ArrayList<ManagedAPStatus>());
        apStatus.setManagedAPRadioStatuss(new ArrayList<ManagedAPRadioStatus>());
        apStatus.setManagedAPVAPStatuss(new ArrayList<ManagedAPVAPStatus>());

        final String deviceId = monitorItem.getDeviceId();
        // MonitorDataParser builds the parameter map. An empty result is treated like a controller
        // that reported nothing, so every stored row for this controller is cleared instead of
        // being left stale.
        final Map<String, Object> monitorResult = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(monitorResult)) {
            this.removeDataByDeviceIds(Arrays.asList(deviceId));
            return apStatus;
        }

        // Only a Map under "monitorValue" is usable. Any other value, including a list, clears the
        // stored data just as an empty result does.
        final Object monitorRsObj = monitorResult.get("monitorValue");
        if (monitorRsObj == null || !(monitorRsObj instanceof Map) ) {
            this.removeDataByDeviceIds(Arrays.asList(deviceId));
            return apStatus;
        }

        Map<String, Object> result = (Map<String, Object>) monitorRsObj;
        if (Utils.isEmpty(result)) {
            this.removeDataByDeviceIds(Arrays.asList(deviceId));
            return apStatus;
        }

        // Wrapping the map case-insensitively lets the entry-key constants match however the
        // collector capitalised them, for example "WSMANAGEDAPSTATUSENTRY".
        result = new CaseInsensitiveMap(result);

        // The collection timestamp, not the wall clock, becomes the create time of every parsed
        // row, so all rows from one result share the same time.
        final Date now = new Date(monitorItem.getTimestamp());
        Object managedAPStatusObj = null;
        Object managedAPRadioStatusObj = null;
        Object managedAPVAPStatusObj = null;

        Object apProfileVapObj = null;
        Object apProfileRadioObj = null;
        Object networkEntryObj = null;
        Object apProfileEntryObj = null;
        Object eligibleChannelOBj = null;

        managedAPStatusObj = result.get(ManagedAPStatusJob.WS_MANAGEDAP_STATUS_ENTRY);
        managedAPRadioStatusObj = result.get(ManagedAPStatusJob.WS_MANAGEDAP_RADIOSTATUS_ENTRY);
        managedAPVAPStatusObj = result.get(ManagedAPStatusJob.WS_MANAGEDAP_VAPSTATUS_ENTRY);

        apProfileVapObj = result.get(ManagedAPStatusJob.WS_APPROFILE_VAP_ENTRY);
        apProfileRadioObj = result.get(ManagedAPStatusJob.WS_APPROFILE_RADIO_ENTRY);
        networkEntryObj = result.get(ManagedAPStatusJob.WS_NETWORK_ENTRY);
        apProfileEntryObj = result.get(ManagedAPStatusJob.WS_APPROFILE_ENTRY);

        eligibleChannelOBj = result.get(ManagedAPStatusJob.WS_ELIGIBLECHANNEL_LIST_ENTRY);

        // Each handler accepts a missing key, a single map or a list of maps, and always returns a
        // non-null list, so the lines below need no null checks.
        final List<ManagedAPStatus> managedAPStatuses = this.handleManagedAPStatus(deviceId, now, managedAPStatusObj);
        final List<ManagedAPRadioStatus> managedAPRadioStatuses = this.handleManagedAPRadioStatus(deviceId, now, managedAPRadioStatusObj);
        final List<ManagedAPVAPStatus> managedAPVAPStatuses = this.handleManagedAPVAPStatus(deviceId, now, managedAPVAPStatusObj);

        // Profile VAP, profile radio and network rows are parsed separately here. They are only
        // joined into SSID records by the reclear calls further down.
        final List<WirelessSSID> apProfileVAPs = this.handleAPProfileVAPEntry(deviceId, now, apProfileVapObj);
        final List<WirelessSSID> apProfileRadios = this.handleAPProfileRadioEntry(deviceId, now, apProfileRadioObj);
        final List<WirelessSSID> networkEntries = this.handleNetworkEntry(deviceId, now, networkEntryObj);
        final List<ProfileInfo> profileInfos = this.handleAPProfileEntry(deviceId, now, apProfileEntryObj);
        final List<ManagedAPRadioStatus> eligibleChannels = this.handleEligibleChannelListEntry(deviceId, now, eligibleChannelOBj);

        if( !Utils.isEmpty(managedAPStatuses) ) {
            apStatus.getManagedAPStatuss().addAll(managedAPStatuses);
        }

        if( !Utils.isEmpty(managedAPRadioStatuses) ) {
            apStatus.getManagedAPRadioStatuss().addAll(managedAPRadioStatuses);
        }

        if( !Utils.isEmpty(managedAPVAPStatuses) ) {
            apStatus.getManagedAPVAPStatuss().addAll(managedAPVAPStatuses);
        }

        // reclearAPStatus passes the AP status rows through unfiltered, but keeps only the radio
        // and VAP rows whose AP MAC appears among those status rows. A radio or VAP row for an AP
        // with no status row is dropped.
        final APStatus validApStatus = this.reclearAPStatus(apStatus);

        // SSIDs are built per AP and radio from the profile VAP rows. They are then given radio
        // state and wifi mode by radio interface, and finally SSID name and security mode by SSID
        // index.
        List<WirelessSSID> validWirelessSSIDs = this.reclearAPProfileVAP(apStatus, apProfileVAPs);
        validWirelessSSIDs = this.reclearAPProfileRadio(validWirelessSSIDs, apProfileRadios);
        validWirelessSSIDs = this.reclearNetwork(validWirelessSSIDs, networkEntries);

        // Eligible-channel rows are folded into the filtered radio rows as supported-channel
        // lists, and the result replaces that list on validApStatus.
        final List<ManagedAPRadioStatus> radioStatuses = setSupportedChannel4Radio(validApStatus.getManagedAPRadioStatuss(), eligibleChannels);
        validApStatus.setManagedAPRadioStatuss(radioStatuses);

        // remove
        final List<String> deviceIds = Arrays.asList(deviceId);
        // Old rows for this controller are deleted before any write. Each run therefore replaces
        // the five tables' content for the device rather than merging with it.
        this.removeManagedAPStatuses(deviceIds);
        this.removeRadioStatus(deviceIds);
        this.removeManagedAPVAPStatuses(deviceIds);
        this.removeWirelessSSIDs(deviceIds);
        this.removeProfileInfos(deviceIds);

        // add
        this.handleAPManagedData(deviceId, apStatus.getManagedAPStatuss());

        // This must run after handleAPManagedData above. addOrUpdateAPManageds writes the AP
        // device id into each status row, and this step copies those ids to the radio and VAP rows
        // by AP MAC.
        this.setAPIdUseMngAPStatus(validApStatus);

        // Statuses are written before the SSIDs because addWirelessSSIDs2DB reads back two things
        // to resolve AP ids and SSID MACs: the VAP rows stored just before it and the
        // controller-to-AP links just updated.
        this.addManagedAPStatuses2DB(validApStatus.getManagedAPStatuss());
        this.addManagedAPRadioStatuses2DB(validApStatus.getManagedAPRadioStatuss());
        this.addManagedAPVAPStatuses2DB(validApStatus.getManagedAPVAPStatuss());
        this.addWirelessSSIDs2DB(validWirelessSSIDs);
        // Profile rows are stored as parsed, with no filtering against the reported APs.
        this.addProfileInfos2DB(profileInfos);
        
        if( LogPrint.LogManagedAPStatus ) {
            log.info("[MonitorResult @ ManagedAPStatus] devId:{},APStatus:{}", deviceId, Utils.obj2JsonStr(validApStatus));
        }

        // The returned APStatus is the unfiltered one; callers in this class ignore it.
        return apStatus;
    }

    /**
     * <p>
     * Delete ManagedAP data by device id.
     * </p>
     * 
     * @param deviceIds
     * @throws Exception 
     */
    private void removeDataByDeviceIds(final List<String> deviceIds) throws Exception {
        // An empty id list is a no-op, so callers can pass any list without checking it first.
        if( Utils.isEmpty(deviceIds) ) {
            return;
        }
        
        // Deletes the same five tables that a full update rewrites and leaves links and AP devices
        // untouched. Those change only through handleAPManagedData.
        this.removeManagedAPStatuses(deviceIds);
        this.removeRadioStatus(deviceIds);
        this.removeManagedAPVAPStatuses(deviceIds);
        this.removeWirelessSSIDs(deviceIds);
        this.removeProfileInfos(deviceIds);
    }
    
    /**
     * <p>
     * Item with script information.
     * </p>
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     * @throws Exception
     */
    private APStatus handleWithScript(final MonitorItem monitorItem, final MonitorTemplate monitorTemplate) throws Exception {

        final APStatus apStatus = new APStatus();
        apStatus.setManagedAPRadioStatuss(new ArrayList<ManagedAPRadioStatus>());
        apStatus.setManagedAPStatuss(new ArrayList<ManagedAPStatus>());
        apStatus.setManagedAPVAPStatuss(new ArrayList<ManagedAPVAPStatus>());

        final String deviceId = monitorItem.getDeviceId();
        final MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
        final Map<String, Object> monitorResult = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

        // Only null is checked here. An empty map falls through to the "scriptVariable" check
        // below and clears the stored data there.
        if (monitorResult == null) {
            this.removeDataByDeviceIds(Arrays.asList(deviceId));
            return apStatus;
        }

        // The script's bound variables must be a Map; any other value clears the controller's
        // stored data.
        final Object rsObj = monitorResult.get("scriptVariable");
        if (rsObj == null || !(rsObj instanceof Map) ) {
            this.removeDataByDeviceIds(Arrays.asList(deviceId));
            return apStatus;
        }

        final Map<String, Object> scriptBindingVarst = (Map<String, Object>) rsObj;
        // The template's expression runs with these variables bound. Its result may be one table
        // map or a list of them.
        final Object exeResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptBindingVarst);

        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        // A single map becomes a one-element list, and a list is used as is. Any other type,
        // including null, leaves the list empty, which then clears the stored data below.
        if (exeResult instanceof Map) {
            results.add((Map<String, Object>) exeResult);
        } else if (exeResult instanceof List) {
            results = (List<Map<String, Object>>) exeResult;
        } else {
            ManagedAPStatusJob.log.error("The script execution results do not conform to the specified data structure for the ManagedAPStatus");
        }

        if (Utils.isEmpty(results)) {
            this.removeDataByDeviceIds(Arrays.asList(deviceId));
            return apStatus;
        }

        // All results from one script run share this collection time as their create time.
        final Date now = new Date(monitorItem.getTimestamp());

        // SSID and profile rows are collected across every script result, while the three status
        // lists accumulate inside apStatus itself.
        List<WirelessSSID> allWirelessSSIDs = new ArrayList<WirelessSSID>();
        List<ProfileInfo> allProfileInfos = new ArrayList<ProfileInfo>();

        Object managedAPStatusObj = null;
        Object managedAPRadioStatusObj = null;
        Object managedAPVAPStatusObj = null;

        Object apProfileVapObj = null;
        Object apProfileRadioObj = null;
        Object networkEntryObj = null;
        Object apProfileEntryObj = null;
        Object eligibleChannelOBj = null;

        List<ManagedAPStatus> managedAPStatuses = null;
        List<ManagedAPRadioStatus> managedAPRadioStatuses = null;
        List<ManagedAPVAPStatus> managedAPVAPStatuses = null;

        List<WirelessSSID> apProfileVAPs = null;
        List<WirelessSSID> apProfileRadios = null;
        List<WirelessSSID> networkEntries = null;

        List<ProfileInfo> profileInfos = null;
        List<ManagedAPRadioStatus> eligibleChannels = null;

        APStatus validApStatus = null;
        List<WirelessSSID> validWirelessSSIDs = null;
        List<ManagedAPRadioStatus> radioStatuses = null;
        // Each result map is processed like the no-script path's single map. Because apStatus
        // keeps growing, the filtering and SSID building in each pass see the statuses of this
        // result and all earlier ones. The profile, radio and network rows, however, come from
        // this result only.
        for (Map<String, Object> result : results) {

            // Null entries in a script list are skipped rather than aborting the run.
            if (result == null) {
                continue;
            }

            result = new CaseInsensitiveMap(result);

            managedAPStatusObj = result.get(ManagedAPStatusJob.WS_MANAGEDAP_STATUS_ENTRY);
            managedAPRadioStatusObj = result.get(ManagedAPStatusJob.WS_MANAGEDAP_RADIOSTATUS_ENTRY);
            managedAPVAPStatusObj = result.get(ManagedAPStatusJob.WS_MANAGEDAP_VAPSTATUS_ENTRY);

            apProfileVapObj = result.get(ManagedAPStatusJob.WS_APPROFILE_VAP_ENTRY);
            apProfileRadioObj = result.get(ManagedAPStatusJob.WS_APPROFILE_RADIO_ENTRY);
            networkEntryObj = result.get(ManagedAPStatusJob.WS_NETWORK_ENTRY);
            apProfileEntryObj = result.get(ManagedAPStatusJob.WS_APPROFILE_ENTRY);

            eligibleChannelOBj = result.get(ManagedAPStatusJob.WS_ELIGIBLECHANNEL_LIST_ENTRY);

            // The data returned is processed.
            managedAPStatuses = this.handleManagedAPStatus(deviceId, now, managedAPStatusObj);
            managedAPRadioStatuses = this.handleManagedAPRadioStatus(deviceId, now, managedAPRadioStatusObj);
            managedAPVAPStatuses = this.handleManagedAPVAPStatus(deviceId, now, managedAPVAPStatusObj);

            apProfileVAPs = this.handleAPProfileVAPEntry(deviceId, now, apProfileVapObj);
            apProfileRadios = this.handleAPProfileRadioEntry(deviceId, now, apProfileRadioObj);
            networkEntries = this.handleNetworkEntry(deviceId, now, networkEntryObj);
            profileInfos = this.handleAPProfileEntry(deviceId, now, apProfileEntryObj);
            eligibleChannels = this.handleEligibleChannelListEntry(deviceId, now, eligibleChannelOBj);

            if( !Utils.isEmpty(managedAPStatuses) ) {
                apStatus.getManagedAPStatuss().addAll(managedAPStatuses);
            }

            if( !Utils.isEmpty(managedAPRadioStatuses) ) {
                apStatus.getManagedAPRadioStatuss().addAll(managedAPRadioStatuses);
            }

            if( !Utils.isEmpty(managedAPVAPStatuses) ) {
                apStatus.getManagedAPVAPStatuss().addAll(managedAPVAPStatuses);
            }

            validApStatus = this.reclearAPStatus(apStatus);

            validWirelessSSIDs = this.reclearAPProfileVAP(apStatus, apProfileVAPs);
            validWirelessSSIDs = this.reclearAPProfileRadio(validWirelessSSIDs, apProfileRadios);
            validWirelessSSIDs = this.reclearNetwork(validWirelessSSIDs, networkEntries);

            radioStatuses = setSupportedChannel4Radio(validApStatus.getManagedAPRadioStatuss(), eligibleChannels);
            validApStatus.setManagedAPRadioStatuss(radioStatuses);

            // The SSIDs and profile rows built in this pass are appended to the totals that are
            // written once after the loop.
            allWirelessSSIDs.addAll(validWirelessSSIDs);
            allProfileInfos.addAll(profileInfos);
        }

        // remove
        final List<String> deviceIds = Arrays.asList(deviceId);
        // Deletion happens only after every result has been parsed. An exception during parsing or
        // script execution therefore leaves the previous rows in place.
        this.removeManagedAPStatuses(deviceIds);
        this.removeRadioStatus(deviceIds);
        this.removeManagedAPVAPStatuses(deviceIds);
        this.removeWirelessSSIDs(deviceIds);
        this.removeProfileInfos(deviceIds);

        // add
        this.handleAPManagedData(deviceId, apStatus.getManagedAPStatuss());

        // Here the accumulated apStatus supplies both the ids and the rows written below, not a
        // filtered copy. Radio and VAP rows whose AP has no status row are therefore written too,
        // with a null AP id.
        this.setAPIdUseMngAPStatus(apStatus);

        this.addManagedAPStatuses2DB(apStatus.getManagedAPStatuss());
        this.addManagedAPRadioStatuses2DB(apStatus.getManagedAPRadioStatuss());
        this.addManagedAPVAPStatuses2DB(apStatus.getManagedAPVAPStatuss());
        this.addWirelessSSIDs2DB(allWirelessSSIDs);
        this.addProfileInfos2DB(allProfileInfos);

        return apStatus;
    }

    /**
     * <p>
     * Processing the managed AP links data.
     * </p>
     *
     * @param deviceId
     * @param managedAPStatuss
     */
    private void handleAPManagedData(final String deviceId, final List<ManagedAPStatus> managedAPStatuss) throws Exception {

        // Links are added or updated first, which also stamps each status row with its AP device
        // id, and only then are links for APs missing from this report deleted. With an empty
        // list, every link under the controller counts as missing.
        this.addOrUpdateAPManageds(deviceId, managedAPStatuss);
        this.deleteInValidAPManageds(deviceId, managedAPStatuss);
    }

    /**
     * <p>
     * addOrUpdate managed AP status.
     * </p>
     *
     * @param deviceId
     * @param managedAPStatuss
     * @throws Exception
     */
    private void addOrUpdateAPManageds(final String deviceId, List<ManagedAPStatus> managedAPStatuss) throws Exception {

        // A null or empty list is replaced so the loop simply does nothing, and there are then no
        // new devices to push.
        if (Utils.isEmpty(managedAPStatuss)) {
            managedAPStatuss = new ArrayList<>();
        }

        final List<Device> newMngAPDevcies = new ArrayList<>();
        final List<String> deletedSSIDAPIds = new ArrayList<String>();

        String switchId = null;
        String managingSwitch = null;
        String apMac = null;
        String apIp = null;
        Device apDevice = null;
        String networkId = null;
        Network network = null;
        String apId = null;
        List<APManaged> underSwitchMngedAPs = null;
        APManaged apManaged = null;
        String localAPMac = null;
        Device createdAPDevice = null;
        for (final ManagedAPStatus managedAPStatus : managedAPStatuss) {

            if (managedAPStatus == null) {
                continue;
            }

            apManaged = null;

            switchId = managedAPStatus.getSwitchId();
            managingSwitch = managedAPStatus.getManagingSwitch();
            apMac = managedAPStatus.getMac();
            apIp = managedAPStatus.getIp();

            // The AP is matched to a device by both IP and MAC. A status row lacking either yields
            // null here and so always leads to a new device being created.
            apDevice = this.queryAPDeviceByIPAndMac(apIp, apMac);
            if (apDevice == null) {

                // A new AP device takes its network from the controller's device. It is marked
                // managed only when that network has auto-manage switched on and the licence still
                // has free nodes. Otherwise it is stored unmanaged and is not pushed to the probe.
                apDevice = this.createDeviceByMngAPStatus(managedAPStatus);
                networkId = apDevice.getNetworkId();
                network = this.networkDBService.queryNetworkById(networkId);
                // The free-node count is queried once per new AP, before that AP is inserted.
                final long canMngedNodeCnt = this.qryCanMngedNodeCnt();
                if (network != null && network.getAutoManaged() != null && network.getAutoManaged() && canMngedNodeCnt > 0) {
                    apDevice.setDeviceRunType("1"); // "Managed"
                    newMngAPDevcies.add(apDevice);
                } else {
                    apDevice.setDeviceRunType("0"); // "Unmanaged"
                }

                this.deviceDBService.createDevices(Arrays.asList(apDevice));
            } else {
                // For a known AP, a fresh device is rebuilt from the status row and then given the
                // stored device's id, run type and status. Those three survive the update, while
                // every other field is replaced from the report.
                createdAPDevice = this.createDeviceByMngAPStatus(managedAPStatus);
                createdAPDevice.setId(apDevice.getId());
                createdAPDevice.setDeviceRunType(apDevice.getDeviceRunType());
                createdAPDevice.setStatus(apDevice.getStatus());
                if( createdAPDevice.getCredit() == null ) {
                    createdAPDevice.setCredit(new Credit());
                }
                
                List<Device> tempDevices = new ArrayList<>();
                tempDevices.add(createdAPDevice);
                
                this.deviceDBService.updateDevices(tempDevices);
            }

            // For a new device this is the id generated in createDeviceByMngAPStatus; for a known
            // one it is the stored id.
            apId = apDevice.getId();

            // Writing the AP id into the status row lets setAPIdUseMngAPStatus tag the radio and
            // VAP rows later, and lets the new link created below record it.
            managedAPStatus.setApId(apId);
            deletedSSIDAPIds.add(apId);

            // Links are looked up under the switch id held by the status row, which
            // handleManagedAPStatus sets to the controller's device id. If several links share the
            // MAC, the last one found is used.
            underSwitchMngedAPs = this.apManagedDBService.queryBySwitchId(switchId);
            if (!Utils.isEmpty(underSwitchMngedAPs)) {
                for (final APManaged underSwitchMngedAP : underSwitchMngedAPs) {
                    if (underSwitchMngedAP == null) {
                        continue;
                    }

                    localAPMac = underSwitchMngedAP.getApMac();
                    if (apMac.equalsIgnoreCase(localAPMac)) {
                        apManaged = underSwitchMngedAP;
                    }
                }
            }

            // With no existing link, a new one is created, marked managed and carrying the AP id
            // just assigned. An existing link instead gets the current AP id, direct-management
            // flag and status.
            if (apManaged == null) {
                apManaged = this.createAPManagedByMngdAPStatus(managedAPStatus);
                if (apManaged != null) {
                    this.apManagedDBService.add(apManaged);
                }
            } else {
                apManaged.setApId(apId);
                apManaged.setDirectlyMng(LOCAL_SWITCH.equalsIgnoreCase(managingSwitch));
                apManaged.setMngStatus(managedAPStatus.getStatus());
                this.apManagedDBService.updateById(apManaged);
            }
        }

        // Only devices newly created as managed get default monitor and alarm settings and are
        // pushed to the probe of the task running this job. Without a task the push is skipped,
        // but the settings are still created.
        if (!Utils.isEmpty(newMngAPDevcies)) {
            this.coreServerCommonService.initDeviceMonitorSettings(newMngAPDevcies);
            this.coreServerCommonService.initDeviceAlarmSettings(newMngAPDevcies);

            final Task task = this.getJob();
            if( task != null ) {
                this.taskSendService.pushManagedDevs2Probe(newMngAPDevcies, "Batch Push ManagedAP", task.getProbeId());
            }
        }
    }

    /**
     * <p>
     * Query the number of managed AP equipment that can be managed.
     * </p>
     *
     * @return
     * @throws Exception
     */
    private long qryCanMngedNodeCnt() throws Exception {

        long canMngedNodeCnt = 0;

        // Free capacity is the licensed node total minus the count returned for run type "1"
        // across all network ids. For example, a licence of 100 with 98 counted leaves 2. With 100
        // or more counted, the result is 0 and an error is logged, so new APs are stored
        // unmanaged.
        final List<String> allNetIds = this.networkDBService.queryAllNetworkIds();
        Long mngedDevCnt = this.deviceDBService.countByType(null, "1", allNetIds);
        // A null count is read as zero, so the whole licensed total counts as free.
        if (mngedDevCnt == null) {
            mngedDevCnt = 0L;
        }

        final long canMngedNodeTotalCnt = this.qryMngedNodeTotalCnt();

        canMngedNodeCnt = canMngedNodeTotalCnt - mngedDevCnt;
        if (canMngedNodeCnt <= 0) {
            canMngedNodeCnt = 0;
            ManagedAPStatusJob.log.error("The number of equipment to receive the reaches the maximum value");
        }

        return canMngedNodeCnt;
    }

    /**
     * <p>
     * Query the total number of AP devices that can be managed.
     * </p>
     *
     * @return
     * @throws Exception
     */
    private long qryMngedNodeTotalCnt() throws Exception {

        long total = 0;

        // Without an activation record or activation file the total is 0, which makes every new AP
        // unmanaged.
        final SystemActiveInfo systemInfo = this.systemActiveInfoDBService.queryOne();
        if (systemInfo == null || Utils.isEmpty(systemInfo.getActivationFile())) {
            return total;
        }

        final String ac = systemInfo.getActivationFile();
        // LicenseUtils reads the activation file, and its node field gives the licensed total. A
        // non-positive value is logged and clamped to 0.
        final AcData acData = LicenseUtils.getReturnData(ac);
        if (acData == null || acData.getNode() == null) {
            return total;
        }

        total = acData.getNode();
        if (total <= 0) {
            ManagedAPStatusJob.log.error("Invalid managed node numbers(number: {})", total);
            total = 0;
        }

        return total;
    }

    /**
     * <p>
     * Delete invalid managed AP links data.
     * </p>
     *
     * @param deviceId
     * @param managedAPStatuss
     * @throws Exception
     */
    private void deleteInValidAPManageds(final String deviceId, final List<ManagedAPStatus> managedAPStatuss) throws Exception {

        final List<String> deletedAPManagedAPIds = new ArrayList<String>();

        final List<String> apManagedIds = new ArrayList<String>();
        // Links are queried under the controller's own device id; when it has none there is
        // nothing to delete.
        final List<APManaged> underSwitchMngedAPs = this.apManagedDBService.queryBySwitchId(deviceId);
        if (Utils.isEmpty(underSwitchMngedAPs)) {
            return;
        }

        List<ManagedAPStatus> localManagedAPStatuses = null;
        if (Utils.isEmpty(managedAPStatuss)) {
            localManagedAPStatuses = new ArrayList<>();
        } else {
            localManagedAPStatuses = managedAPStatuss;
        }

        boolean isFind = false;
        String apMac = null;
        // A link survives when any reported status row carries its MAC, compared ignoring case;
        // links or rows without a MAC are ignored. For example, stored links for MACs A, B and C
        // with statuses for A and C mark only B's link for removal.
        for (final APManaged underSwitchMngedAP : underSwitchMngedAPs) {

            if (underSwitchMngedAP == null || Utils.isEmpty(underSwitchMngedAP.getApMac())) {
                continue;
            }

            isFind = false;

            apMac = underSwitchMngedAP.getApMac();

            for (final ManagedAPStatus managedAPStatus : localManagedAPStatuses) {
                if (managedAPStatus == null || Utils.isEmpty(managedAPStatus.getMac())) {
                    continue;
                }

                if (apMac.equalsIgnoreCase(managedAPStatus.getMac())) {
                    isFind = true;
                }
            }

            if (isFind) {
                continue;
            }

            // Every unreported link is removed. Its device is removed only when the link names an
            // AP id and that device's extended info marks it as an AC-managed AP, so devices not
            // flagged that way are kept.
            apManagedIds.add(underSwitchMngedAP.getId().toString());

            // Delete AP devices that have been managed
            final String apId = underSwitchMngedAP.getApId();
            if (Utils.isEmpty(apId)) {
                continue;
            }

            final Device apDevice = this.deviceDBService.queryDeviceById(apId, new String[] {});
            if (apDevice == null || apDevice.getExtInfo() == null || !apDevice.getExtInfo().isAcManagedAp()) {
                continue;
            }

            deletedAPManagedAPIds.add(underSwitchMngedAP.getApId());
        }

        if (!Utils.isEmpty(apManagedIds)) {
            this.apManagedDBService.removeByIds(apManagedIds);
        }

        if (!Utils.isEmpty(deletedAPManagedAPIds)) {
        	// The device records are fetched before the removal so the probe notification can
        	// still carry them. The removal itself runs even when there is no task.
        	List<Device> delDevices = this.deviceDBService.queryDeviceIn(deletedAPManagedAPIds);
            this.cleanerDBService.removeDeviceByIds(deletedAPManagedAPIds);
            final Task task = this.getJob();
            if( task != null ) {
                this.taskSendService.pushRemovedManagedDevs2Probe(delDevices, "Remove Managed Devices", task.getProbeId());
            }
        }
    }

    /**
     * <p>
     * Create a new AP Managed based on the data returned by ManagedAPStatus
     * </p>
     *
     * @param managedAPStatus
     * @return
     */
    private APManaged createAPManagedByMngdAPStatus(final ManagedAPStatus managedAPStatus) {

        // Returns null for a null status, and the only caller checks for that before adding.
        APManaged apManaged = null;
        if (managedAPStatus == null) {
            return apManaged;
        }

        final Date now = new Date();
        apManaged = new APManaged();
        apManaged.setApId(managedAPStatus.getApId());
        apManaged.setApMac(managedAPStatus.getMac());
        apManaged.setMnged(true);
        apManaged.setSwitchId(managedAPStatus.getSwitchId());
        apManaged.setSwitchMac(managedAPStatus.getSwitchMacAddress());
        apManaged.setMngStatus(managedAPStatus.getStatus());
        // Direct management defaults to false and becomes true only when the managing switch
        // equals Local-Switch, ignoring case.
        apManaged.setDirectlyMng(false);
        apManaged.setCreateTime(now);
        apManaged.setCreateTimestamp(now.getTime());

        final String managingSwitch = managedAPStatus.getManagingSwitch();
        if (LOCAL_SWITCH.equalsIgnoreCase(managingSwitch)) {
            apManaged.setDirectlyMng(true);
        }

        return apManaged;
    }

    /**
     * <p>
     * Query the corresponding device according to the IP and MAC address of AP.
     * </p>
     *
     * @param apIp
     * @param apMac
     * @return
     */
    private Device queryAPDeviceByIPAndMac(final String apIp, final String apMac) {
        Device apDevice = null;

        // Both IP and MAC are required. A blank value returns null, which the caller treats as an
        // unknown AP.
        if (Utils.isEmpty(apIp) || Utils.isEmpty(apMac)) {
            return apDevice;
        }

        final Device qryParam = new Device();
        qryParam.setIpAddr(apIp);
        qryParam.setMacAddr(apMac);
        qryParam.setDeviceRunType("1"); // Managed device

        // The match count is used as the page size, so a single page holds every matching device.
        final long apTotal = this.deviceDBService.queryCount(qryParam);
        final List<Device> apDevices = this.deviceDBService.queryDevices(qryParam, 1, (int) apTotal, null);
        if (!Utils.isEmpty(apDevices)) {
            Device item = null;
            // Matching takes two passes. The first takes the first device whose IP, MAC and run
            // type "1" all match, ignoring case. Only if none does, the second accepts an IP and
            // MAC match with any run type.
            for (int i = 0; i < apDevices.size() && apDevice == null; i++) {
                item = apDevices.get(i);
                if ((item != null) && (apIp.equalsIgnoreCase(item.getIpAddr())) && (apMac.equalsIgnoreCase(item.getMacAddr())) && "1".equalsIgnoreCase(item.getDeviceRunType())) {
                    apDevice = item;
                }
            }

            for (int i = 0; i < apDevices.size() && apDevice == null; i++) {
                item = apDevices.get(i);
                if ((item != null) && (apIp.equalsIgnoreCase(item.getIpAddr())) && (apMac.equalsIgnoreCase(item.getMacAddr()))) {
                    apDevice = item;
                }
            }
        }

        return apDevice;
    }

    /**
     * <p>
     * According to ManagedAPStatus to assemble a new AP device.
     * </p>
     *
     * @param managedAPStatus
     * @return
     * @throws Exception
     */
    private Device createDeviceByMngAPStatus(final ManagedAPStatus managedAPStatus) throws Exception {

        Device apDevice = null;
        // The caller in addOrUpdateAPManageds skips null rows, so there the result is never null
        // and its network id can be read directly.
        if (managedAPStatus == null) {
            return apDevice;
        }

        apDevice = new Device();
        // Each call generates a new id; for a known AP the caller overwrites it with the stored
        // id.
        apDevice.setId(Utils.getUUID());

        final Date now = new Date();

        final String switchId = managedAPStatus.getSwitchId();

        final String apMac = managedAPStatus.getMac();
        final String apIp = managedAPStatus.getIp();

        final String hardwareType = managedAPStatus.getHardwareType();
        final String partNumber = managedAPStatus.getPartNumber();

        final String apModuleName = this.standardizeAPModule(hardwareType, partNumber);

        // The AP inherits network id, network name and site name from the controller's device. If
        // that device is not found, those fields stay null.
        final Device switchDevice = this.deviceDBService.queryDeviceById(switchId, new String[] {});
        String switchNetworkId = null;
        if (switchDevice != null) {
            switchNetworkId = switchDevice.getNetworkId();
        }

        apDevice.setIpAddr(apIp);
        apDevice.setNetworkId(switchNetworkId);
        apDevice.setNetworkName(switchDevice != null ? switchDevice.getNetworkName() : null);
        apDevice.setSiteName(switchDevice != null ? switchDevice.getSiteName() : null);

        if (!Utils.isEmpty(apMac)) {
            // The MAC is trimmed and uppercased, and also stored as the bridge address.
            apDevice.setMacAddr(apMac.trim().toUpperCase());
            apDevice.setBridgeAddress(apMac.trim().toUpperCase());
        }

        apDevice.setModuleType(apModuleName);
        apDevice.setManagedTime(Utils.getCurrentTime());

        // Run type and status are defaulted to managed and online only when still empty. The
        // caller then sets the run type again according to its own decision.
        if (Utils.isEmpty(apDevice.getDeviceRunType())) {
            apDevice.setDeviceRunType("1"); // "Managed"
            apDevice.setStatus(DeviceStatusEnum.ONLINE.getValue());
        }

        apDevice.setSysLocation(managedAPStatus.getLocation());
        apDevice.setSysUpTime(managedAPStatus.getSysUpTime());
        apDevice.setIpAddr(managedAPStatus.getIp());

        final DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
        // deleteInValidAPManageds checks this AC-managed flag before removing a device whose link
        // has disappeared.
        deviceExtInfo.setAcManagedAp(true);
        apDevice.setExtInfo(deviceExtInfo);

        apDevice.setSysName("N/A");
        apDevice.setDiscoveryTime(now);
        apDevice.setCreateTime(now);
        apDevice.setUpdateTime(now);
        apDevice.setIpAlias(IpUtils.formatIp2Ipv6NoColon(apDevice.getIpAddr()));

        if( apDevice.getCredit() == null ) {
            apDevice.setCredit(new Credit());
        }
        
        // Template, vendor, model and type fields are filled in last, from the module name derived
        // above.
        this.enhanceAPDeviceInfo(apDevice);

        return apDevice;
    }

    /**
     * <p>
     * Handle ManagedAPStatus data.
     * </p>
     *
     * @param deviceId
     * @param now
     * @param managedAPStatusObj
     * @return
     */
    private List<ManagedAPStatus> handleManagedAPStatus(final String deviceId, final Date now, final Object managedAPStatusObj) {

        final List<ManagedAPStatus> managedAPStatuses = new ArrayList<ManagedAPStatus>();
        if (managedAPStatusObj == null) {
            return managedAPStatuses;
        }

        // The entry may arrive as a list of row maps or as a single map; a value of any other type
        // gives an empty list. Rows in the list that are not maps are skipped.
        List<Object> managedAPStatusValues = new ArrayList<Object>();
        if( managedAPStatusObj instanceof List ) {
            managedAPStatusValues = (List<Object>) managedAPStatusObj;
        } else if( managedAPStatusObj instanceof Map ) {
            managedAPStatusValues.add((Map<String, Object>)managedAPStatusObj);
        }

        Map<String, Object> value = null;

        ManagedAPStatus managedAPStatus = null;

        Object managingSwitchObj = null;
        Object macAddressObj = null;
        Object ipAddressObj = null;
        Object ageObj = null;
        Object authClientsObj = null;
        Object codeDownloadStatusObj = null;
        Object cfigFailureErrMsgObj = null;
        Object debugStatusObj = null;
        Object discoveryReasonObj = null;
        Object hwTypeObj = null;
        Object ipMaskObj = null;
        Object lastFailingCfigElementObj = null;
        Object locationObj = null;
        Object partNumberObj = null;
        Object profileIdObj = null;
        Object profileNameObj = null;
        Object protocolVersionObj = null;
        Object resetObj = null;
        Object resetStatusObj = null;
        Object serialNumberObj = null;
        Object softwareVersionObj = null;
        Object statusObj = null;
        Object switchIpAddressObj = null;
        Object switchMacAddressObj = null;
        Object sysUpTimeObj = null;
        Object vendorIdObj = null;
        for (Object item : managedAPStatusValues) {

            if( item == null || !(item instanceof Map) ) {
                continue;
            }

            value = (Map<String, Object>) item;
            // Each row is wrapped case-insensitively so the column names below match regardless of
            // case.
            value = new CaseInsensitiveMap(value);

            managedAPStatus = new ManagedAPStatus();

            managingSwitchObj = value.get("wsManagedAPManagingSwitch");
            macAddressObj = value.get("wsManagedAPMacAddress");
            ipAddressObj = value.get("wsManagedAPIpAddress");
            ageObj = value.get("wsManagedAPAge");
            authClientsObj = value.get("wsManagedAPAuthenticatedClients");
            codeDownloadStatusObj = value.get("wsManagedAPCodeDownloadStatus");
            cfigFailureErrMsgObj = value.get("wsManagedAPConfigFailureErrMsg");
            debugStatusObj = value.get("wsManagedAPDebugStatus");
            discoveryReasonObj = value.get("wsManagedAPDiscoveryReason");
            hwTypeObj = value.get("wsManagedAPHWType");
            ipMaskObj = value.get("wsManagedAPIpMask");
            lastFailingCfigElementObj = value.get("wsManagedAPLastFailingConfigElement");
            locationObj = value.get("wsManagedAPLocation");
            partNumberObj = value.get("wsManagedAPPartNumber");
            profileIdObj = value.get("wsManagedAPProfileId");
            profileNameObj = value.get("wsManagedAPProfileName");
            protocolVersionObj = value.get("wsManagedAPProtocolVersion");
            resetObj = value.get("wsManagedAPReset");
            resetStatusObj = value.get("wsManagedAPResetStatus");
            serialNumberObj = value.get("wsManagedAPSerialNumber");
            softwareVersionObj = value.get("wsManagedAPSoftwareVersion");
            statusObj = value.get("wsManagedAPStatus");
            switchIpAddressObj = value.get("wsManagedAPSwitchIpAddress");
            switchMacAddressObj = value.get("wsManagedAPSwitchMacAddress");
            sysUpTimeObj = value.get("wsManagedAPSysUpTime");
            vendorIdObj = value.get("wsManagedAPVendorId");

            if ((managingSwitchObj != null)) {
                managedAPStatus.setManagingSwitch(managingSwitchObj.toString());
            }

            // Numeric fields are parsed through Double and truncated, so "12.7" is stored as 12.
            // Values that fail Utils.isNumeric are left unset.
            if ((ageObj != null) && Utils.isNumeric(ageObj.toString())) {
                managedAPStatus.setConnetionTime(Double.valueOf(ageObj.toString()).longValue());
            }

            if ((authClientsObj != null) && Utils.isNumeric(authClientsObj.toString())) {
                managedAPStatus.setAuthClientsCount(Double.valueOf(authClientsObj.toString()).longValue());
            }

            if ((codeDownloadStatusObj != null)) {
                managedAPStatus.setCodeDownloadStatus(codeDownloadStatusObj.toString());
            }

            if ((cfigFailureErrMsgObj != null)) {
                managedAPStatus.setConfigFailureErrMsg(cfigFailureErrMsgObj.toString());
            }

            if ((debugStatusObj != null)) {
                managedAPStatus.setDebugStatus(debugStatusObj.toString());
            }

            if ((discoveryReasonObj != null)) {
                managedAPStatus.setDiscoveryReason(discoveryReasonObj.toString());
            }

            if ((hwTypeObj != null)) {
                managedAPStatus.setHardwareType(hwTypeObj.toString());
            }

            if ((ipAddressObj != null)) {
                managedAPStatus.setIp(ipAddressObj.toString());
            }

            if ((ipMaskObj != null)) {
                managedAPStatus.setIpMask(ipMaskObj.toString());
            }

            if ((lastFailingCfigElementObj != null)) {
                managedAPStatus.setLastFailingConfigElement(lastFailingCfigElementObj.toString());
            }

            if ((locationObj != null)) {
                managedAPStatus.setLocation(locationObj.toString());
            }

            if ((macAddressObj != null)) {
                // The AP MAC is uppercased, as the radio and VAP parsers do with theirs. The
                // exact-key lookup in setAPIdUseMngAPStatus depends on this.
                managedAPStatus.setMac(macAddressObj.toString().toUpperCase());
            }

            if ((partNumberObj != null)) {
                managedAPStatus.setPartNumber(partNumberObj.toString());
            }

            if ((profileIdObj != null)) {
                managedAPStatus.setProfileId(profileIdObj.toString());
            }

            if ((profileNameObj != null)) {
                managedAPStatus.setProfileName(profileNameObj.toString());
            }

            if ((protocolVersionObj != null)) {
                managedAPStatus.setProtocolVersion(protocolVersionObj.toString());
            }

            if ((resetObj != null) && (resetObj instanceof String)) {
            }

            if ((resetStatusObj != null) && (resetStatusObj instanceof String)) {
            }

            if ((serialNumberObj != null)) {
                managedAPStatus.setSerialNumber(serialNumberObj.toString());
            }

            if ((softwareVersionObj != null)) {
                managedAPStatus.setSoftwareVersion(softwareVersionObj.toString());
            }

            if ((statusObj != null)) {
                managedAPStatus.setStatus(statusObj.toString());
            }

            if ((switchIpAddressObj != null)) {
                managedAPStatus.setSwitchIpAddress(switchIpAddressObj.toString());
            }

            if ((switchMacAddressObj != null)) {
                managedAPStatus.setSwitchMacAddress(switchMacAddressObj.toString().toUpperCase());
            }

            if ((sysUpTimeObj != null) && Utils.isNumeric(sysUpTimeObj.toString())) {
                managedAPStatus.setSysUpTime(Double.valueOf(sysUpTimeObj.toString()).longValue());
            }

            if ((vendorIdObj != null)) {
                managedAPStatus.setVendorId(vendorIdObj.toString());
            }

            // Every row gets the collection time passed in.
            managedAPStatus.setCreateTime(now);
            managedAPStatus.setCreateTimestamp(now.getTime());

            // The switch id is always the controller's device id, whatever the row reports.
            // addOrUpdateAPManageds and addManagedAPStatuses2DB rely on this to find the
            // controller's links and valid APs.
            managedAPStatus.setSwitchId(deviceId);

            managedAPStatuses.add(managedAPStatus);
        }

        return managedAPStatuses;
    }

    /**
     * <p>
     * Handle ManagedAPRadioStatus data.
     * </p>
     *
     * @param deviceId
     * @param now
     * @param managedAPRadioStatusObj
     * @return
     */
    private List<ManagedAPRadioStatus> handleManagedAPRadioStatus(final String deviceId, final Date now, final Object managedAPRadioStatusObj) {

        final List<ManagedAPRadioStatus> managedAPRadioStatuses = new ArrayList<ManagedAPRadioStatus>();
        if (managedAPRadioStatusObj == null) {
            return managedAPRadioStatuses;
        }

        List<Object> managedAPRadioStatusValues = new ArrayList<Object>();
        // Accepts the same input shapes as handleManagedAPStatus: a list of row maps, a single
        // map, or anything else as empty.
        if( managedAPRadioStatusObj instanceof List ) {
            managedAPRadioStatusValues = (List<Object>) managedAPRadioStatusObj;
        } else if( managedAPRadioStatusObj instanceof Map ){
            managedAPRadioStatusValues.add((Map<String, Object>)managedAPRadioStatusObj);
        }

        Map<String, Object> value = null;
        ManagedAPRadioStatus managedAPRadioStatus = null;

        Object apMacAddressObj = null;
        Object authClientObj = null;
        Object bandwidthObj = null;
        Object channelObj = null;
        Object fixedChannelObj = null;
        Object fixedChannelActionObj = null;
        Object fixedChannelIndicatorObj = null;
        Object fixedPowerObj = null;
        Object fixedPowerActionObj = null;
        Object fixedPowerIndicatorObj = null;
        Object interfaceObj = null;
        Object macAddressObj = null;
        Object mcaStatusObj = null;
        Object mpaStatusObj = null;
        Object neighborCountObj = null;
        Object txPowerObj = null;
        Object wlanUtilObj = null;
        for (final Object item : managedAPRadioStatusValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            apMacAddressObj = value.get("wsManagedAPMacAddress");
            authClientObj = value.get("wsManagedAPRadioAuthenticatedClients");
            bandwidthObj = value.get("wsManagedAPRadioBandwidth");
            channelObj = value.get("wsManagedAPRadioChannel");
            fixedChannelObj = value.get("wsManagedAPRadioFixedChannel");
            fixedChannelActionObj = value.get("wsManagedAPRadioFixedChannelAction");
            fixedChannelIndicatorObj = value.get("wsManagedAPRadioFixedChannelIndicator");
            fixedPowerObj = value.get("wsManagedAPRadioFixedPower");
            fixedPowerActionObj = value.get("wsManagedAPRadioFixedPowerAction");
            fixedPowerIndicatorObj = value.get("wsManagedAPRadioFixedPowerIndicator");
            interfaceObj = value.get("wsManagedAPRadioInterface");
            macAddressObj = value.get("wsManagedAPRadioMacAddress");
            mcaStatusObj = value.get("wsManagedAPRadioMCAStatus");
            mpaStatusObj = value.get("wsManagedAPRadioMPAStatus");
            neighborCountObj = value.get("wsManagedAPRadioNeighborCount");
            txPowerObj = value.get("wsManagedAPRadioTxPower");
            wlanUtilObj = value.get("wsManagedAPRadioWLANUtilization");

            managedAPRadioStatus = new ManagedAPRadioStatus();

            if ((apMacAddressObj != null)) {
                // The AP MAC is uppercased so radio rows match status rows in reclearAPStatus and
                // setAPIdUseMngAPStatus.
                managedAPRadioStatus.setApMac(apMacAddressObj.toString().toUpperCase());
            }

            if ((authClientObj != null)) {
                managedAPRadioStatus.setAuthClients(authClientObj.toString());
            }

            if ((bandwidthObj != null)) {
                managedAPRadioStatus.setBandwidth(bandwidthObj.toString());
            }

            // Channel, neighbour count and WLAN utilisation are parsed straight to int when
            // Utils.isNumeric accepts them; the other fields are stored as strings.
            if ((channelObj != null) && Utils.isNumeric(channelObj.toString())) {
                managedAPRadioStatus.setChannel(Integer.parseInt(channelObj.toString()));
            }

            if ((fixedChannelObj != null) && (fixedChannelObj instanceof String)) {
            }

            if ((fixedChannelActionObj != null)) {
                managedAPRadioStatus.setFixedChannelAction(fixedChannelActionObj.toString());
            }

            if ((fixedChannelIndicatorObj != null)) {
                managedAPRadioStatus.setFixedChannelIndicator(fixedChannelIndicatorObj.toString());
            }

            if ((fixedPowerObj != null)) {
                managedAPRadioStatus.setFixedPower(fixedPowerObj.toString());
            }

            if ((fixedPowerActionObj != null)) {
                managedAPRadioStatus.setFixedPowerAction(fixedPowerActionObj.toString());
            }

            if ((fixedPowerIndicatorObj != null)) {
                managedAPRadioStatus.setFixedPowerIndicator(fixedPowerIndicatorObj.toString());
            }

            if ((interfaceObj != null)) {
                managedAPRadioStatus.setRadioInterface(interfaceObj.toString());
            }

            if ((macAddressObj != null)) {
                managedAPRadioStatus.setMac(macAddressObj.toString().toUpperCase());
            }

            if ((mcaStatusObj != null)) {
                managedAPRadioStatus.setMcaStatus(mcaStatusObj.toString());
            }

            if ((mpaStatusObj != null)) {
                managedAPRadioStatus.setMpaStatus(mpaStatusObj.toString());
            }

            if ((neighborCountObj != null) && Utils.isNumeric(neighborCountObj.toString())) {
                managedAPRadioStatus.setNeighborCount(Integer.parseInt(neighborCountObj.toString()));
            }

            if ((txPowerObj != null)) {
                managedAPRadioStatus.setTxPower(txPowerObj.toString());
            }

            if ((wlanUtilObj != null) && Utils.isNumeric(wlanUtilObj.toString())) {
                managedAPRadioStatus.setWlanUtilization(Integer.parseInt(wlanUtilObj.toString()));
            }

            managedAPRadioStatus.setCreateTime(now);
            managedAPRadioStatus.setCreateTimestamp(now.getTime());

            // Each radio row is tied to the controller's device id, the key later used to delete
            // them.
            managedAPRadioStatus.setSwitchId(deviceId);

            managedAPRadioStatuses.add(managedAPRadioStatus);
        }

        return managedAPRadioStatuses;
    }

    /**
     * <p>
     * Handle ManagedAPVAPStatus data.
     * </p>
     *
     * @param deviceId
     * @param now
     * @param managedAPVAPStatusObj
     * @return
     */
    private List<ManagedAPVAPStatus> handleManagedAPVAPStatus(final String deviceId, final Date now, final Object managedAPVAPStatusObj) {

        final List<ManagedAPVAPStatus> managedAPVAPStatuses = new ArrayList<ManagedAPVAPStatus>();

        if (managedAPVAPStatusObj == null) {
            return managedAPVAPStatuses;
        }

        List<Object> managedAPVAPStatusValues = new ArrayList<Object>();
        if( managedAPVAPStatusObj instanceof List ) {
            managedAPVAPStatusValues = (List<Object>) managedAPVAPStatusObj;
        } else if( managedAPVAPStatusObj instanceof Map ) {
            managedAPVAPStatusValues.add((Map<String, Object>)managedAPVAPStatusObj);
        }

        Map<String, Object> value = null;

        ManagedAPVAPStatus managedAPVAPStatus = null;

        Object apMacObj = null;
        Object radioInterfaceObj = null;
        Object authClientsObj = null;
        Object vapIdObj = null;
        Object vapMacObj = null;
        Object vapSsidObj = null;
        for (final Object item : managedAPVAPStatusValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            apMacObj = value.get("wsManagedAPMacAddress");
            radioInterfaceObj = value.get("wsManagedAPRadioInterface");
            authClientsObj = value.get("wsManagedVAPAuthenticatedClients");
            vapIdObj = value.get("wsManagedVAPId");
            vapMacObj = value.get("wsManagedVAPMacAddress");
            vapSsidObj = value.get("wsManagedVAPSSID");

            managedAPVAPStatus = new ManagedAPVAPStatus();

            if( (apMacObj != null)) {
                // The AP MAC is uppercased for matching, while the VAP's own MAC is kept as
                // reported. addWirelessSSIDs2DB normalises that MAC when copying it to an SSID.
                managedAPVAPStatus.setApMac(apMacObj.toString().toUpperCase());
            }

            if( (radioInterfaceObj != null)) {
                managedAPVAPStatus.setRadioInterface(radioInterfaceObj.toString());
            }

            // The authenticated-client count is parsed to int only when it is numeric.
            if( (authClientsObj != null) && Utils.isNumeric(authClientsObj.toString())) {
                managedAPVAPStatus.setAuthClientsCount(Integer.parseInt(authClientsObj.toString()));
            }

            if( (vapIdObj != null)) {
                managedAPVAPStatus.setVapId(vapIdObj.toString());
            }

            if( (vapMacObj != null)) {
                managedAPVAPStatus.setMac(vapMacObj.toString());
            }

            if( (vapSsidObj != null) ) {
                managedAPVAPStatus.setSsid(vapSsidObj.toString());
            }

            managedAPVAPStatus.setCreateTime(now);
            managedAPVAPStatus.setCreateTimestamp(now.getTime());

            managedAPVAPStatus.setSwitchId(deviceId);

            managedAPVAPStatuses.add(managedAPVAPStatus);
        }

        return managedAPVAPStatuses;
    }

    /**
     * Parses profile VAP rows into partial SSID records. A row needs both a profile id and a radio
     * interface. The profile id is parked in the apId field so reclearAPProfileVAP can match it
     * against each AP's profile and then clear it.
     */
    private List<WirelessSSID> handleAPProfileVAPEntry(final String deviceId, final Date now, final Object apProfileVAPObj) {
        final List<WirelessSSID> values = new ArrayList<WirelessSSID>();

        if (apProfileVAPObj == null) {
            return values;
        }

        List<Object> apProfileVAPValues = new ArrayList<Object>();
        if( apProfileVAPObj instanceof List ) {
            apProfileVAPValues = (List<Object>) apProfileVAPObj;
        } else if( apProfileVAPObj instanceof Map ) {
            apProfileVAPValues.add((Map<String, Object>) apProfileVAPObj);
        }

        Map<String, Object> value = null;

        WirelessSSID wirelessSSID = null;

        Object profileId = null;
        Object apRadioInterfaceObj = null;
        Object vapIdObj = null;
        Object vapModeObj = null;
        Object vapNetworkIdObj = null;
        for (final Object item : apProfileVAPValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            profileId = value.get("wsAPProfileId");
            apRadioInterfaceObj = value.get("wsAPRadioInterface");
            vapIdObj = value.get("wsVAPId");
            vapModeObj = value.get("wsVAPMode");
            vapNetworkIdObj = value.get("wsVAPNetworkId");

            if( profileId == null || Utils.isEmpty(profileId.toString()) || apRadioInterfaceObj == null || Utils.isEmpty(apRadioInterfaceObj.toString()) ) {
                continue;
            }
            
            wirelessSSID = new WirelessSSID();
            
            if( profileId != null ) {
                wirelessSSID.setApId(profileId.toString());
            }
            
            if( apRadioInterfaceObj != null ) {
                wirelessSSID.setRadioId(apRadioInterfaceObj.toString());
            }
            
            if( vapIdObj != null ) {
                wirelessSSID.setVapId(vapIdObj.toString());
            }
            
            if( vapModeObj != null ) {
                wirelessSSID.setSsidState(vapModeObj.toString());
            }
            
            // The VAP's network id becomes the SSID index, the key reclearNetwork later uses to
            // attach SSID name and security mode; a non-numeric id leaves it unset.
            if( (vapNetworkIdObj != null) && Utils.isNumeric(vapNetworkIdObj.toString()) ) {
                wirelessSSID.setSsidIndex(Integer.valueOf(vapNetworkIdObj.toString()));
            }
            
            wirelessSSID.setDeviceId(deviceId);
            wirelessSSID.setCreateTime(now);
            wirelessSSID.setCreateTimestamp(now.getTime());

            values.add(wirelessSSID);
        }

        return values;
    }

    /**
     * Parses profile radio rows keyed only by radio interface. Rows without an interface are
     * dropped, and a missing admin mode is recorded as "Disable".
     */
    private List<WirelessSSID> handleAPProfileRadioEntry(final String deviceId, final Date now, final Object apProfileRadioObj) {
        final List<WirelessSSID> values = new ArrayList<WirelessSSID>();

        if (apProfileRadioObj == null) {
            return values;
        }

        List<Object> apProfileRadioValues = new ArrayList<Object>();
        if( apProfileRadioObj instanceof List ) {
            apProfileRadioValues = (List<Object>) apProfileRadioObj;
        } else if( apProfileRadioObj instanceof Map ) {
            apProfileRadioValues.add((Map<String, Object>) apProfileRadioObj);
        }

        Map<String, Object> value = null;

        WirelessSSID wirelessSSID = null;

        Object apRadioInterfaceObj = null;
        Object apRadioAdminModeObj = null;
        Object apRadiFrequencyObj = null;
        for (final Object item : apProfileRadioValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            apRadioInterfaceObj = value.get("wsAPRadioInterface");
            apRadioAdminModeObj = value.get("wsAPRadioAdminMode");
            apRadiFrequencyObj = value.get("wsAPRadioFrequency");

            wirelessSSID = new WirelessSSID();

            if( apRadioInterfaceObj == null || Utils.isEmpty(apRadioInterfaceObj.toString()) ) {
                continue;
            }

            wirelessSSID.setRadioId(apRadioInterfaceObj.toString());
            wirelessSSID.setRadioState(apRadioAdminModeObj != null ? apRadioAdminModeObj.toString() : "Disable");

            if( apRadiFrequencyObj != null ) {
                wirelessSSID.setWifiMode(apRadiFrequencyObj.toString());
            }
            
            wirelessSSID.setDeviceId(deviceId);
            wirelessSSID.setCreateTime(now);
            wirelessSSID.setCreateTimestamp(now.getTime());

            values.add(wirelessSSID);
        }

        return values;
    }

    /**
     * Parses network rows. Only rows with a numeric network id are kept, and that id becomes the
     * SSID index that reclearNetwork joins on.
     */
    private List<WirelessSSID> handleNetworkEntry(final String deviceId, final Date now, final Object networkEntryObj) {
        final List<WirelessSSID> values = new ArrayList<WirelessSSID>();

        if (networkEntryObj == null) {
            return values;
        }

        List<Object> networkValues = new ArrayList<Object>();
        if( networkEntryObj instanceof List ) {
            networkValues = (List<Object>) networkEntryObj;
        } else if( networkEntryObj instanceof Map ) {
            networkValues.add((Map<String, Object>) networkEntryObj);
        }

        Map<String, Object> value = null;

        WirelessSSID wirelessSSID = null;

        Object networkIdObj = null;
        Object networkSSIDObj = null;
        Object networkSecurityModeObj = null;
        for (final Object item : networkValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            networkIdObj = value.get("wsNetworkId");
            networkSSIDObj = value.get("wsNetworkSSID");
            networkSecurityModeObj = value.get("wsNetworkSecurityMode");

            wirelessSSID = new WirelessSSID();

            if( (networkIdObj == null) || !Utils.isNumeric(networkIdObj.toString()) ) {
                continue;
            }

            wirelessSSID.setSsidIndex(Integer.valueOf(networkIdObj.toString()));

            if( networkSSIDObj != null ) {
                wirelessSSID.setSsidName(networkSSIDObj.toString());
            }

            if( networkSecurityModeObj != null ) {
                wirelessSSID.setSsidAuthenticationMode(networkSecurityModeObj.toString());
            }

            wirelessSSID.setDeviceId(deviceId);
            wirelessSSID.setCreateTime(now);
            wirelessSSID.setCreateTimestamp(now.getTime());

            values.add(wirelessSSID);
        }

        return values;
    }

    /**
     * Parses profile rows into ProfileInfo records with no filtering: a row without an id or name
     * is still kept, with those fields unset.
     */
    private List<ProfileInfo> handleAPProfileEntry(final String deviceId, final Date now, final Object apProfileEntryObj) {

        final List<ProfileInfo> values = new ArrayList<ProfileInfo>();

        if (apProfileEntryObj == null) {
            return values;
        }

        List<Object> apProfileValues = new ArrayList<Object>();
        if( apProfileEntryObj instanceof List ) {
            apProfileValues = (List<Object>) apProfileEntryObj;
        } else if( apProfileEntryObj instanceof Map ) {
            apProfileValues.add((Map<String, Object>) apProfileEntryObj);
        }

        Map<String, Object> value = null;

        ProfileInfo profileInfo = null;

        Object apProfileIdObj = null;
        Object apProfileNameObj = null;
        for (final Object item : apProfileValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            apProfileIdObj = value.get("wsAPProfileId");
            apProfileNameObj = value.get("wsAPProfileName");

            profileInfo = new ProfileInfo();

            if( apProfileIdObj != null ) {
                profileInfo.setProfileId(apProfileIdObj.toString());
            }

            if( apProfileNameObj != null ) {
                profileInfo.setProfileName(apProfileNameObj.toString());
            }

            profileInfo.setDeviceId(deviceId);
            profileInfo.setCreateTime(now);
            profileInfo.setCreateTimestamp(now.getTime());

            values.add(profileInfo);
        }

        return values;
    }

    /**
     * Parses eligible-channel rows, one channel per row, into radio-status objects that only carry
     * AP MAC, radio interface and channel to setSupportedChannel4Radio. Rows without an AP MAC are
     * dropped, and a non-numeric channel is left unset.
     */
    private List<ManagedAPRadioStatus> handleEligibleChannelListEntry(final String deviceId, final Date now, final Object apRadioEligibleChannelEntryObj) {
        final List<ManagedAPRadioStatus> values = new ArrayList<ManagedAPRadioStatus>();

        if (apRadioEligibleChannelEntryObj == null) {
            return values;
        }

        List<Object> apRadioEligibleChannelValues = new ArrayList<Object>();
        if( apRadioEligibleChannelEntryObj instanceof List ) {
            apRadioEligibleChannelValues = (List<Object>) apRadioEligibleChannelEntryObj;
        } else if( apRadioEligibleChannelEntryObj instanceof Map ) {
            apRadioEligibleChannelValues.add((Map<String, Object>) apRadioEligibleChannelEntryObj);
        }

        Map<String, Object> value = null;

        ManagedAPRadioStatus managedAPRadioStatus = null;

        Object apMacObj = null;
        Object apRadioInterfaceObj = null;
        Object apRadioEligibleChannelObj = null;
        for (final Object item : apRadioEligibleChannelValues) {

            if ((item == null) || !(item instanceof Map)) {
                continue;
            }

            value = (Map<String, Object>) item;
            value = new CaseInsensitiveMap(value);

            apMacObj = value.get("wsManagedAPMacAddress");
            apRadioInterfaceObj = value.get("wsManagedAPRadioInterface");
            apRadioEligibleChannelObj = value.get("wsManagedAPRadioEligibleChannel");

            managedAPRadioStatus = new ManagedAPRadioStatus();

            if( apMacObj == null || Utils.isEmpty(apMacObj.toString()) ) {
                continue;
            }

            managedAPRadioStatus.setApMac(apMacObj.toString().toUpperCase());

            if( apRadioInterfaceObj != null ) {
                managedAPRadioStatus.setRadioInterface(apRadioInterfaceObj.toString());
            }

            if( apRadioEligibleChannelObj != null && Utils.isNumeric(apRadioEligibleChannelObj.toString()) ) {
                managedAPRadioStatus.setChannel(Integer.valueOf(apRadioEligibleChannelObj.toString()));
            }

            managedAPRadioStatus.setSwitchId(deviceId);
            managedAPRadioStatus.setCreateTime(now);
            managedAPRadioStatus.setCreateTimestamp(now.getTime());

            values.add(managedAPRadioStatus);
        }

        return values;
    }

    /**
     * <p>
     * Add the ManagedAPStatus data.
     * </p>
     *
     * @param managedAPStatuses
     */
    private void addManagedAPStatuses2DB(final List<ManagedAPStatus> managedAPStatuses) {

        if (Utils.isEmpty(managedAPStatuses)) {
            return;
        }

        // All rows in the list come from one controller, so the first row's switch id stands for
        // the whole list.
        final String deviceId = managedAPStatuses.get(0).getSwitchId();
        List<ManagedValidAP> validAPS = managedValidAPDBService.queryBySwitchId(deviceId);
        // With no valid-AP records for the controller, the statuses are simply added.
        if( Utils.isEmpty(validAPS) ) {
            managedAPStatusDBService.adds(managedAPStatuses);
            return;
        }
        
        // Otherwise, valid-AP records whose MAC is now reported are dropped. The map is keyed by
        // uppercased status MAC, and any record whose uppercased MAC is a key is left out of the
        // kept list.
        Map<String, ManagedAPStatus> managedAPStatusMap = Maps.newHashMap();
        for(ManagedAPStatus managedAPStatus : managedAPStatuses){
            managedAPStatusMap.put(managedAPStatus.getMac().toUpperCase(), managedAPStatus);
        }
        
        List<ManagedValidAP> updateValidAPs = Lists.newArrayList();
        for(ManagedValidAP validAP : validAPS) {
            if(managedAPStatusMap.containsKey(validAP.getWsAPMacAddress().toUpperCase())){
                continue;
            }
            
            updateValidAPs.add(validAP);
        }
        
        // The valid-AP set is rewritten only when at least one record was dropped. For example,
        // records for A, B and C with statuses reporting B keep A and C. Since 3 is greater than
        // 2, the controller's records are deleted and A and C are added back.
        if( validAPS.size() > updateValidAPs.size() ) {
            managedValidAPDBService.removeByDeviceIds(Lists.newArrayList(deviceId));
            managedValidAPDBService.adds(updateValidAPs);
        }
        
        this.managedAPStatusDBService.adds(managedAPStatuses);
    }

    /**
     * <p>
     * Add the ManagedAPRadioStatus data.
     * </p>
     *
     * @param managedAPRadioStatuses
     */
    private void addManagedAPRadioStatuses2DB(final List<ManagedAPRadioStatus> managedAPRadioStatuses) {

        // Adds the radio rows as given; an empty list writes nothing.
        if (Utils.isEmpty(managedAPRadioStatuses)) {
            return;
        }

        if (!Utils.isEmpty(managedAPRadioStatuses)) {
            this.managedAPRadioStatusDBService.adds(managedAPRadioStatuses);
        }
    }

    /**
     * <p>
     * Reclear APStatus data.
     * </p>
     *
     * @param apStatus
     * @return
     */
    private APStatus reclearAPStatus(final APStatus apStatus) {
        final APStatus value = new APStatus();

        if (apStatus == null) {
            return value;
        }

        final List<ManagedAPStatus> apStatuses = apStatus.getManagedAPStatuss();
        // Without status rows, the result has none of its lists set, so no radio or VAP row
        // survives.
        if (Utils.isEmpty(apStatuses)) {
            return value;
        }

        // Holds the uppercased MACs of every reported AP; radio and VAP MACs are uppercased before
        // being looked up here.
        final List<String> managedAPMacAddress = new ArrayList<String>();
        for (final ManagedAPStatus item : apStatuses) {
            if ((item != null) && !Utils.isEmpty(item.getMac())) {
                managedAPMacAddress.add(item.getMac().toUpperCase());
            }
        }

        final List<ManagedAPRadioStatus> radioStatuses = apStatus.getManagedAPRadioStatuss();
        final List<ManagedAPRadioStatus> validRadioStatuses = new ArrayList<ManagedAPRadioStatus>();
        if (!Utils.isEmpty(radioStatuses)) {
            for (final ManagedAPRadioStatus item : radioStatuses) {
                if ((item != null) && !Utils.isEmpty(item.getApMac()) && managedAPMacAddress.contains(item.getApMac().toUpperCase())) {
                    validRadioStatuses.add(item);
                }
            }
        }

        final List<ManagedAPVAPStatus> vapStatuses = apStatus.getManagedAPVAPStatuss();
        final List<ManagedAPVAPStatus> validVAPStatuses = new ArrayList<ManagedAPVAPStatus>();
        if (!Utils.isEmpty(vapStatuses)) {
            for (final ManagedAPVAPStatus item : vapStatuses) {
                if ((item != null) && !Utils.isEmpty(item.getApMac()) && managedAPMacAddress.contains(item.getApMac().toUpperCase())) {
                    validVAPStatuses.add(item);
                }
            }
        }

        // The status rows themselves are not filtered; only the radio and VAP lists are replaced
        // by their filtered versions.
        value.setManagedAPStatuss(apStatus.getManagedAPStatuss());
        value.setManagedAPRadioStatuss(validRadioStatuses);
        value.setManagedAPVAPStatuss(validVAPStatuses);

        return value;
    }

    private List<WirelessSSID> reclearAPProfileVAP(final APStatus apStatus, final List<WirelessSSID> apProfileVAPs) {

        final List<WirelessSSID> values = new ArrayList<WirelessSSID>();
        // No SSIDs are built unless there are status rows, radio rows and profile VAP rows. An AP
        // without a radio row therefore gets no SSID, even if its profile lists VAPs.
        if (apStatus == null || Utils.isEmpty(apStatus.getManagedAPStatuss()) || Utils.isEmpty(apStatus.getManagedAPRadioStatuss()) || Utils.isEmpty(apProfileVAPs)) {
            return values;
        }

        final List<ManagedAPStatus> apStatuses = apStatus.getManagedAPStatuss();
        final List<ManagedAPRadioStatus> apRadioStatuses = apStatus.getManagedAPRadioStatuss();

        String managedApMac = null;
        String profileId = null;

        List<ManagedAPRadioStatus> validAPRadioStatuses = null;

        String radioInterface = null;

        String vapProfileId = null;
        String radioId = null;

        List<WirelessSSID> validAPProfileVAPs = null;

        WirelessSSID ssid = null;
        // Each AP with a MAC and profile id is paired with its own radio rows, matched by MAC
        // ignoring case and required to have an interface. Each such radio is then paired with
        // every profile VAP row whose profile id and radio interface both match. For example, an
        // AP on profile 2 with radios 1 and 2, given VAP rows (2, 1, vap 0), (2, 1, vap 1) and (3,
        // 1, vap 0), yields two SSIDs on radio 1 and none on radio 2.
        for (final ManagedAPStatus apStatusItem : apStatuses) {

            if (apStatusItem == null) {
                continue;
            }

            managedApMac = apStatusItem.getMac();
            profileId = apStatusItem.getProfileId();

            if (Utils.isEmpty(managedApMac) || Utils.isEmpty(profileId)) {
                continue;
            }

            validAPRadioStatuses = new ArrayList<ManagedAPRadioStatus>();
            for (final ManagedAPRadioStatus apRadioStatusItem : apRadioStatuses) {
                if ((apRadioStatusItem != null) && !Utils.isEmpty(apRadioStatusItem.getApMac()) && !Utils.isEmpty(apRadioStatusItem.getRadioInterface()) && managedApMac.equalsIgnoreCase(apRadioStatusItem.getApMac())) {
                    validAPRadioStatuses.add(apRadioStatusItem);
                }
            }

            for (final ManagedAPRadioStatus apRadioStatusItem : validAPRadioStatuses) {
                if (apRadioStatusItem == null) {
                    continue;
                }

                radioInterface = apRadioStatusItem.getRadioInterface();
                if (Utils.isEmpty(radioInterface)) {
                    continue;
                }

                vapProfileId = null;
                radioId = null;

                validAPProfileVAPs = new ArrayList<WirelessSSID>();
                for (final WirelessSSID apProfileVAP : apProfileVAPs) {
                    if (apProfileVAP == null) {
                        continue;
                    }

                    vapProfileId = apProfileVAP.getApId();
                    radioId = apProfileVAP.getRadioId();
                    if (!profileId.equalsIgnoreCase(vapProfileId) || !radioInterface.equalsIgnoreCase(radioId)) {
                        continue;
                    }

                    validAPProfileVAPs.add(apProfileVAP);
                }

                for (final WirelessSSID item : validAPProfileVAPs) {
                    if (item == null) {
                        continue;
                    }

                    // A fresh SSID is built for each AP, so APs sharing a profile each get their
                    // own record. Each record carries that AP's MAC and the radio's current
                    // channel.
                    ssid = new WirelessSSID();

                    ssid.setManagedApMac(managedApMac);
                    ssid.setRadioId(item.getRadioId());
                    ssid.setVapId(item.getVapId());
                    ssid.setSsidState(item.getSsidState());
                    ssid.setSsidIndex(item.getSsidIndex());
                    ssid.setChannel(apRadioStatusItem.getChannel());
                    ssid.setDeviceId(item.getDeviceId());

                    // apId held the profile id until now. It is cleared here and later filled with
                    // the real AP device id in addWirelessSSIDs2DB.
                    ssid.setApId(null);

                    values.add(ssid);
                }
            }
        }

        return values;
    }

    /**
     * Updates the SSID records in place and returns the same list. Each SSID whose radio id equals
     * a profile radio row's interface, ignoring case, takes that row's radio state and wifi mode.
     * When several rows share an interface the last one wins, and the profile itself plays no part
     * in the match.
     */
    private List<WirelessSSID> reclearAPProfileRadio(final List<WirelessSSID> apProfileVAPs, final List<WirelessSSID> apProfileRadios) {

        if (Utils.isEmpty(apProfileVAPs) || Utils.isEmpty(apProfileRadios)) {
            return apProfileVAPs;
        }

        String radioInterfce = null;
        String vapRadioInterfce = null;

        for (final WirelessSSID apProfileRadio : apProfileRadios) {
            if (apProfileRadio == null) {
                continue;
            }

            radioInterfce = apProfileRadio.getRadioId();
            if (Utils.isEmpty(radioInterfce)) {
                continue;
            }

            for (final WirelessSSID apProfileVAP : apProfileVAPs) {
                if (apProfileVAP == null) {
                    continue;
                }

                vapRadioInterfce = apProfileVAP.getRadioId();
                if (!radioInterfce.equalsIgnoreCase(vapRadioInterfce)) {
                    continue;
                }

                apProfileVAP.setRadioState(apProfileRadio.getRadioState());
                apProfileVAP.setWifiMode(apProfileRadio.getWifiMode());
            }
        }

        return apProfileVAPs;
    }

    /**
     * Adds to each radio row the channels of every eligible-channel row with the same AP MAC and
     * radio interface, ignoring case, skipping duplicates and appending to any list already
     * present. For example, eligible rows for radio 1 of one AP with channels 1, 6, 11 and 6 give
     * that radio [1, 6, 11]. The input list is modified in place and returned.
     */
    private List<ManagedAPRadioStatus> setSupportedChannel4Radio(final List<ManagedAPRadioStatus> apRadioStatuses, final List<ManagedAPRadioStatus> eligibleChannels) {
        if( Utils.isEmpty(apRadioStatuses) || Utils.isEmpty(eligibleChannels) ) {
            return apRadioStatuses;
        }
        
        String apMacAddr = null;
        String radioInterface = null;
        List<Integer> channels = null;
        for( final ManagedAPRadioStatus apRadioStatus : apRadioStatuses ) {
            if( apRadioStatus == null ) {
                continue;
            }
            
            apMacAddr = apRadioStatus.getApMac();
            radioInterface = apRadioStatus.getRadioInterface();
            
            if( Utils.isEmpty(apMacAddr) || Utils.isEmpty(radioInterface) ) {
                continue;
            }
            
            for( final ManagedAPRadioStatus eligibleChannel : eligibleChannels ) {
                if( eligibleChannel == null ) {
                    continue;
                }
                
                if( !apMacAddr.equalsIgnoreCase(eligibleChannel.getApMac()) || !radioInterface.equalsIgnoreCase(eligibleChannel.getRadioInterface()) ) {
                    continue;
                }
                
                channels = apRadioStatus.getSupportedChannels();
                if( Utils.isEmpty(channels) ) {
                    channels = new ArrayList<>();
                }
                
                if( !channels.contains(eligibleChannel.getChannel()) ) {
                    channels.add(eligibleChannel.getChannel());
                }
                
                apRadioStatus.setSupportedChannels(channels);
            }
        }
        
        return apRadioStatuses;
    }
    
    /**
     * Fills in SSID name and security mode for each SSID whose index equals a network row's index.
     * Fields already set are left alone, so the first matching network row wins. The list is
     * modified in place and returned.
     */
    private List<WirelessSSID> reclearNetwork(final List<WirelessSSID> apProfileVAPs, final List<WirelessSSID> networkEntries) {

        if (Utils.isEmpty(apProfileVAPs) || Utils.isEmpty(networkEntries)) {
            return apProfileVAPs;
        }

        int ssidIndex = 0;

        for (final WirelessSSID networkItem : networkEntries) {
            if (networkItem == null) {
                continue;
            }

            ssidIndex = networkItem.getSsidIndex();
            for (final WirelessSSID apProfileVAP : apProfileVAPs) {
                if ((apProfileVAP == null) || (ssidIndex != apProfileVAP.getSsidIndex())) {
                    continue;
                }

                if( Utils.isEmpty(apProfileVAP.getSsidName()) ) {
                    apProfileVAP.setSsidName(networkItem.getSsidName());
                }

                if( Utils.isEmpty(apProfileVAP.getSsidAuthenticationMode())) {
                    apProfileVAP.setSsidAuthenticationMode(networkItem.getSsidAuthenticationMode());
                }
            }
        }

        return apProfileVAPs;
    }

    /**
     * <p>
     * Add the ManagedAPVAPStatus data.
     * </p>
     *
     * @param managedAPVAPStatuses
     */
    private void addManagedAPVAPStatuses2DB(final List<ManagedAPVAPStatus> managedAPVAPStatuses) {

        // Adds the VAP rows as given. addWirelessSSIDs2DB reads these rows back to find SSID MACs,
        // so they must be stored first.
        if (Utils.isEmpty(managedAPVAPStatuses)) {
            return;
        }

        if (!Utils.isEmpty(managedAPVAPStatuses)) {
            this.managedAPVAPStatusDBService.adds(managedAPVAPStatuses);
        }
    }

    private void addWirelessSSIDs2DB(final List<WirelessSSID> values) {

        if (Utils.isEmpty(values)) {
            return;
        }

        // The SSIDs processed below get this wall-clock time as their create time, replacing the
        // collection time set by the parsers.
        final Date now = new Date();

        final List<WirelessSSID> validWirelessSSIDs = new ArrayList<WirelessSSID>();
        final List<String> mngAPIds = new ArrayList<String>();

        // SSIDs are grouped by controller device id; records without one are dropped and never
        // stored.
        final Map<String, List<WirelessSSID>> deviceId2WirelessSSIDs = new HashMap<String, List<WirelessSSID>>();

        String deviceId = null;
        List<WirelessSSID> wirelessSSIDs = null;
        for (final WirelessSSID value : values) {
            if ((value == null) || Utils.isEmpty(value.getDeviceId())) {
                continue;
            }

            deviceId = value.getDeviceId();
            wirelessSSIDs = deviceId2WirelessSSIDs.getOrDefault(deviceId, new ArrayList<>());
            wirelessSSIDs.add(value);
            deviceId2WirelessSSIDs.put(deviceId, wirelessSSIDs);
        }

        List<APManaged> apsManagedByAC = null;
        List<ManagedAPVAPStatus> managedVAPStatuses = null;

        String mac = null;
        String radioId = null;
        String vapId = null;
        String apId = null;
        String ssidMac = null;
        for (final Map.Entry<String, List<WirelessSSID>> entry : deviceId2WirelessSSIDs.entrySet()) {
            deviceId = entry.getKey();
            wirelessSSIDs = entry.getValue();
            
            if( Utils.isEmpty(wirelessSSIDs) ) {
                continue;
            }
            
            // The controller's links map each managed AP MAC to an AP device id, so this must run
            // after handleAPManagedData has updated them.
            apsManagedByAC = this.apManagedDBService.queryBySwitchId(deviceId);
            for (final WirelessSSID value : wirelessSSIDs) {
                // Records without a managed AP MAC are not resolved, but they are still stored
                // below with their existing fields, because the whole group is added.
                if ((value == null) || Utils.isEmpty(value.getManagedApMac()) || Utils.isEmpty(value.getDeviceId())) {
                    continue;
                }

                mac = value.getManagedApMac();
                radioId = value.getRadioId();
                vapId = value.getVapId();

                apId = null;
                ssidMac = null;

                // obtain APId via managed apMac.
                if (!Utils.isEmpty(apsManagedByAC)) {
                    for (final APManaged apManagedByAC : apsManagedByAC) {
                        if ((apManagedByAC == null) || !mac.equalsIgnoreCase(apManagedByAC.getApMac())) {
                            continue;
                        }

                        apId = apManagedByAC.getApId();
                        break;
                    }
                }

                // The SSID MAC is looked up only when AP id, radio id and VAP id are all known. It
                // comes from the first stored VAP row for this controller and AP with the same
                // radio interface and VAP id, with dashes turned into colons and letters
                // uppercased, so "00-1a-2b-3c-4d-5e" becomes "00:1A:2B:3C:4D:5E".
                if( !Utils.isEmpty(apId) && !Utils.isEmpty(radioId) && !Utils.isEmpty(vapId) ) {
                    // obtain SSID MAC via APId and radioId and vapId.
                    managedVAPStatuses = this.managedAPVAPStatusDBService.queryBySwitchIdAndApId(deviceId, apId);
                    if (!Utils.isEmpty(managedVAPStatuses)) {
                        for (final ManagedAPVAPStatus managedVAPStatus : managedVAPStatuses) {
                            if ((managedVAPStatus == null) ||
                                    (!radioId.equalsIgnoreCase(managedVAPStatus.getRadioInterface()) || !vapId.equalsIgnoreCase(managedVAPStatus.getVapId())) ||
                                    Utils.isEmpty(managedVAPStatus.getMac())) {
                                continue;
                            }

                            ssidMac = managedVAPStatus.getMac().replace("-", ":").toUpperCase();
                            break;
                        }
                    }
                }

                value.setApId(apId);
                value.setSsidMac(ssidMac);
                value.setCreateTime(now);
                value.setCreateTimestamp(now.getTime());
                
                // Each resolved AP id is collected once, for the removal that follows.
                if( !Utils.isEmpty(apId) && !mngAPIds.contains(apId) ) {
                    mngAPIds.add(apId);
                }
            }
            
            validWirelessSSIDs.addAll(wirelessSSIDs);
        }

        // Existing SSID rows are removed by the resolved AP ids before the new rows are added; the
        // earlier removal in the handlers used the controller's id.
        if( !Utils.isEmpty(mngAPIds) ) {
            this.wirelessSSIDDBService.removeByDeviceIds(mngAPIds);
        }
        
        this.wirelessSSIDDBService.adds(validWirelessSSIDs);
    }

    /**
     * Stores every profile row passed in, whether or not it has a device id.
     */
    private void addProfileInfos2DB(final List<ProfileInfo> values) {

        if (Utils.isEmpty(values)) {
            return;
        }

        final List<String> deviceIds = new ArrayList<String>();
        for (final ProfileInfo value : values) {
            if ((value == null) || Utils.isEmpty(value.getDeviceId())) {
                continue;
            }

            deviceIds.add(value.getDeviceId());
        }

        this.profileInfoDBService.adds(values);
    }

    /**
     * Deletes all status rows for the given device ids and logs how many were removed; the
     * handlers always pass the controller's id. The four methods below do the same for their own
     * tables.
     */
    private void removeManagedAPStatuses(final List<String> deviceIds) {

        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        final long deleteCnt = this.managedAPStatusDBService.deleteByDeviceIds(deviceIds);
        ManagedAPStatusJob.log.info("Remove {} records from ManagedAP Status", deleteCnt);
    }

    private void removeRadioStatus(final List<String> deviceIds) {

        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        final long deleteCnt = this.managedAPRadioStatusDBService.deleteByDeviceIds(deviceIds);
        ManagedAPStatusJob.log.info("Remove {} records from ManagedAP Radio Status", deleteCnt);
    }

    private void removeManagedAPVAPStatuses(final List<String> deviceIds) {

        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        final long deleteCnt = this.managedAPVAPStatusDBService.deleteByDeviceIds(deviceIds);
        ManagedAPStatusJob.log.info("Remove {} records from ManagedAP VAP Status", deleteCnt);
    }

    private void removeProfileInfos(final List<String> deviceIds) {

        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        final long deletedCnt = this.profileInfoDBService.removeByDeviceIds(deviceIds);
        ManagedAPStatusJob.log.info("Remove {} records from ProfileInfo", deletedCnt);
    }

    /**
     * Removes SSID rows by device id. addWirelessSSIDs2DB also calls the same service with AP ids.
     */
    private void removeWirelessSSIDs(final List<String> deviceIds) {

        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        final long deletedCnt = this.wirelessSSIDDBService.removeByDeviceIds(deviceIds);
        ManagedAPStatusJob.log.info("Remove {} records from WirelessSSID", deletedCnt);
    }

    /**
     * <p>
     * Standardized AP equipment module.
     * </p>
     * 
     * @param wsManagedAPHWType
     * @param wsManagedAPPartNumber
     * @return
     */
    private String standardizeAPModule(final String wsManagedAPHWType, final String wsManagedAPPartNumber) {

        // Derives a model name by a pattern search in the trimmed, uppercased hardware type first,
        // then in the part number, and returns the first match. The two patterns differ only in
        // that the hardware-type one expects a hyphen after the prefix. With neither field set, or
        // no match in either, the result is null.
        String module = null;

        if (Utils.isEmpty(wsManagedAPPartNumber) && Utils.isEmpty(wsManagedAPHWType)) {
            return module;
        }

        if (!Utils.isEmpty(wsManagedAPHWType)) {
            final String reg = "DWL[-][0-9]+AP";
            final Pattern patten = Pattern.compile(reg);
            final Matcher matcher = patten.matcher(wsManagedAPHWType.trim().toUpperCase());
            // The loop stops after the first match because module is then non-empty.
            while (matcher.find() && Utils.isEmpty(module)) {
                module = matcher.group();
            }
        }

        if (!Utils.isEmpty(module)) {
            return module;
        }

        if (!Utils.isEmpty(wsManagedAPPartNumber)) {
            final String reg = "DWL[0-9]+AP";
            final Pattern patten = Pattern.compile(reg);
            final Matcher matcher = patten.matcher(wsManagedAPPartNumber.trim().toUpperCase());
            while (matcher.find() && Utils.isEmpty(module)) {
                module = matcher.group();
            }
        }

        return module;
    }

    /**
     * <p>
     * Set AP model, device type, vendor, device template and hardware version by the module name.
     * </p>
     *
     * @param device
     * @throws Exception
     */
    private void enhanceAPDeviceInfo(final Device device) throws Exception {
        // A device with no derived module gets no template at all, not even the default one.
        if ((device == null) || Utils.isEmpty(device.getModuleType())) {
            return;
        }

        final String moduleType = device.getModuleType();

        // get device template by module name
        final DeviceTemplate deviceTemplate = this.getDeviceTmpltByModuleName(moduleType);
        // When a template matches, the module type is replaced by the template's model name, and
        // vendor, system object id and hardware version are copied from it.
        if (deviceTemplate != null) {
            // set device template
            final String deviceTemplateId = deviceTemplate.getDeviceTemId();
            device.setDeviceTemId(deviceTemplateId);

            //set module
            device.setModuleType(deviceTemplate.getModelName());

            // set vendor
            device.setVendor(deviceTemplate.getVendorName());

            // set sysoid
            device.setSysObjectId(deviceTemplate.getDeviceOid());

            //set sysname.
            if (Utils.isEmpty(device.getSysName())) {
                device.setSysName("N/A");
            }

            if (device.getExtInfo() == null) {
                device.setExtInfo(new DeviceExtInfo());
            }

            // set hardware version.
            device.getExtInfo().setHwVersion(deviceTemplate.getHardwareVersion());

            // set device type
            final String deviceTypeId = deviceTemplate.getDeviceTypeId();
            // The category is reached in two steps: from the template to the device type, then
            // from the device type to the category. A missing record leaves the fields that depend
            // on it unset.
            final DeviceType deviceType = this.deviceTypeDBService.selectById(deviceTypeId);
            if (deviceType != null) {

                final String deviceCategoryId = deviceType.getDeviceCategoryId();
                device.setDeviceCategoryId(deviceCategoryId);

                final DeviceCategory deviceCategory = this.deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
                if (deviceCategory != null) {
                    device.setDeviceType(deviceCategory.getDeviceCategory());
                }

                // set secondary device type
                device.setDeviceSecondaryTypeId(deviceType.getId());
                device.setDeviceSecondaryType(deviceType.getName());
            }

        } else {
            // With no matching template, the "Other" template is applied instead.
            this.settingDefaultDeviceTmplt(device);
        }
    }

    /**
     * <p>
     * Set default device template for device.
     * </p>
     *
     * @param device
     * @throws Exception
     */
    private void settingDefaultDeviceTmplt(final Device device) throws Exception {

        // A device that already has a template id keeps it unchanged.
        if ((device == null) || !Utils.isEmpty(device.getDeviceTemId())) {
            return;
        }

        // The fallback is the template whose model name is "Other". If none exists, an error is
        // logged and the device is left without a template.
        final String defaultModuleName = "Other";
        final DeviceTemplate deviceTemplate = this.getDeviceTmpltByModuleName(defaultModuleName);
        if (deviceTemplate == null) {
            ManagedAPStatusJob.log.error("Not found any the other device template");
            return;
        }

        final String deviceTypeId = deviceTemplate.getDeviceTypeId();
        final DeviceType deviceType = this.deviceTypeDBService.selectById(deviceTypeId);

        String otherDeviceCategoryName = null;
        if (deviceType != null) {

            final String deviceCategoryId = deviceType.getDeviceCategoryId();
            final DeviceCategory deviceCategory = this.deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
            if (deviceCategory != null) {
                otherDeviceCategoryName = deviceCategory.getDeviceCategory();
            }
        }

        // set device template, module, vendor and device category
        device.setDeviceTemId(deviceTemplate.getDeviceTemId());
        device.setModuleType(deviceTemplate.getModelName());
        device.setVendor(deviceTemplate.getVendorName());
        // The category name may be null when the type or category record is missing, and it is set
        // either way.
        device.setDeviceType(otherDeviceCategoryName);

        // set secondary device type
        if (deviceType != null) {
            device.setDeviceSecondaryTypeId(deviceType.getId());
            device.setDeviceSecondaryType(deviceType.getName());
        }
    }

    /**
     * <p>
     * Query the corresponding device template based on the AP-Module-Name.
     * </p>
     *
     * @param moduleName
     * @return
     */
    private DeviceTemplate getDeviceTmpltByModuleName(final String moduleName) {

        DeviceTemplate rs = null;

        // The cached templates are searched first, by model name ignoring case. Only on a miss is
        // the database queried. The first non-null result there is returned and put into the cache
        // under its template id, so the next lookup finds it in memory.
        List<DeviceTemplate> deviceTemplates = this.coreServerCacheService.getAllDeviceTemplates();
        if (!Utils.isEmpty(deviceTemplates)) {
            for (final DeviceTemplate item : deviceTemplates) {
                if ((item == null) || !moduleName.equalsIgnoreCase(item.getModelName())) {
                    continue;
                }

                rs = item;
                break;
            }
        }

        if (rs == null) {
            final DeviceTemplate qryDeviceTmplt = new DeviceTemplate();
            qryDeviceTmplt.setModelName(moduleName);

            deviceTemplates = this.deviceTemplateDBService.queryAllByDeviceTemplateName(qryDeviceTmplt);
            if (!Utils.isEmpty(deviceTemplates)) {
                for (final DeviceTemplate item : deviceTemplates) {
                    if (item == null) {
                        continue;
                    }

                    rs = item;
                    this.coreServerCacheService.putDeviceTemplate(item.getDeviceTemId(), item);
                    break;
                }
            }
        }

        return rs;
    }

    /**
     * <p>
     * Set APId use the ManagedAPStatus data.
     * </p>
     *
     * @param apStatus
     */
    private void setAPIdUseMngAPStatus(final APStatus apStatus) {

        if (apStatus == null || Utils.isEmpty(apStatus.getManagedAPStatuss())) {
            return;
        }

        final List<ManagedAPStatus> managedAPStatus = apStatus.getManagedAPStatuss();

        // Maps each AP MAC to the AP device id that addOrUpdateAPManageds wrote into its status
        // row. The lookup uses the exact string, which works because the parsers uppercase every
        // AP MAC. A radio or VAP row whose MAC has no status row gets a null AP id, and when two
        // status rows share a MAC the later one wins.
        final Map<String, String> apMac2Id = new HashMap<String, String>();
        for (final ManagedAPStatus item : managedAPStatus) {
            if ((item == null) || Utils.isEmpty(item.getMac())) {
                continue;
            }

            apMac2Id.put(item.getMac(), item.getApId());
        }

        final List<ManagedAPRadioStatus> managedAPRadioStatus = apStatus.getManagedAPRadioStatuss();
        final List<ManagedAPVAPStatus> managedAPVAPStatus = apStatus.getManagedAPVAPStatuss();

        String apId = null;

        if (!Utils.isEmpty(managedAPRadioStatus)) {
            for (final ManagedAPRadioStatus item : managedAPRadioStatus) {
                if ((item == null) || Utils.isEmpty(item.getApMac())) {
                    continue;
                }

                apId = apMac2Id.get(item.getApMac());
                item.setApId(apId);
            }
        }

        if (!Utils.isEmpty(managedAPVAPStatus)) {
            for (final ManagedAPVAPStatus item : managedAPVAPStatus) {
                if ((item == null) || Utils.isEmpty(item.getApMac())) {
                    continue;
                }

                apId = apMac2Id.get(item.getApMac());
                item.setApId(apId);
            }
        }
    }

    /**
     * <p>
     * Data post-check.
     * </p>
     *
     * @param output
     */
    @Override
    public void postHandle(final Boolean output) {
        // ignore it.
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return this.coreServerCacheService;
    }

    /**
     * The job creates none of its services; each is supplied through these setters. All must be
     * set before handle runs, since the handlers call them without null checks.
     */
    public void setCoreServerCacheService(final CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public DeviceTemplateDBService getDeviceTemplateDBService() {
        return this.deviceTemplateDBService;
    }

    public void setDeviceTemplateDBService(final DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public TaskSendService getTaskSendService() {
        return this.taskSendService;
    }

    public void setTaskSendService(final TaskSendService taskSendService) {
        this.taskSendService = taskSendService;
    }

    public TaskDBService getTaskDBService() {
        return this.taskDBService;
    }

    public void setTaskDBService(final TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return this.deviceDBService;
    }

    public void setDeviceDBService(final DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return this.coreServerCommonService;
    }

    public void setCoreServerCommonService(final CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }

    public DeviceCommonService getDeviceCommonService() {
        return this.deviceCommonService;
    }

    public void setDeviceCommonService(final DeviceCommonService deviceCommonService) {
        this.deviceCommonService = deviceCommonService;
    }

    public DeviceTypeDBService getDeviceTypeDBService() {
        return this.deviceTypeDBService;
    }

    public void setDeviceTypeDBService(final DeviceTypeDBService deviceTypeDBService) {
        this.deviceTypeDBService = deviceTypeDBService;
    }

    public DeviceCategoryDBService getDeviceCategoryDBService() {
        return this.deviceCategoryDBService;
    }

    public void setDeviceCategoryDBService(final DeviceCategoryDBService deviceCategoryDBService) {
        this.deviceCategoryDBService = deviceCategoryDBService;
    }

    public ManagedAPStatusDBService getManagedAPStatusDBService() {
        return this.managedAPStatusDBService;
    }

    public void setManagedAPStatusDBService(final ManagedAPStatusDBService managedAPStatusDBService) {
        this.managedAPStatusDBService = managedAPStatusDBService;
    }

    public ManagedAPRadioStatusDBService getManagedAPRadioStatusDBService() {
        return this.managedAPRadioStatusDBService;
    }

    public void setManagedAPRadioStatusDBService(final ManagedAPRadioStatusDBService managedAPRadioStatusDBService) {
        this.managedAPRadioStatusDBService = managedAPRadioStatusDBService;
    }

    public ManagedAPVAPStatusDBService getManagedAPVAPStatusDBService() {
        return this.managedAPVAPStatusDBService;
    }

    public void setManagedAPVAPStatusDBService(final ManagedAPVAPStatusDBService managedAPVAPStatusDBService) {
        this.managedAPVAPStatusDBService = managedAPVAPStatusDBService;
    }

    public ProfileInfoDBService getProfileInfoDBService() {
        return this.profileInfoDBService;
    }

    public void setProfileInfoDBService(final ProfileInfoDBService profileInfoDBService) {
        this.profileInfoDBService = profileInfoDBService;
    }

    public WirelessSSIDDBService getWirelessSSIDDBService() {
        return this.wirelessSSIDDBService;
    }

    public void setWirelessSSIDDBService(final WirelessSSIDDBService wirelessSSIDDBService) {
        this.wirelessSSIDDBService = wirelessSSIDDBService;
    }

    public APManagedDBService getApManagedDBService() {
        return this.apManagedDBService;
    }

    public void setApManagedDBService(final APManagedDBService apManagedDBService) {
        this.apManagedDBService = apManagedDBService;
    }

    public CleanerDBService getCleanerDBService() {
        return this.cleanerDBService;
    }

    public void setCleanerDBService(final CleanerDBService cleanerDBService) {
        this.cleanerDBService = cleanerDBService;
    }

    public SystemActiveInfoDBService getSystemActiveInfoDBService() {
        return this.systemActiveInfoDBService;
    }

    public void setSystemActiveInfoDBService(final SystemActiveInfoDBService systemActiveInfoDBService) {
        this.systemActiveInfoDBService = systemActiveInfoDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return this.networkDBService;
    }

    public void setNetworkDBService(final NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public ManagedValidAPDBService getManagedValidAPDBService() {
        return managedValidAPDBService;
    }

    public void setManagedValidAPDBService(ManagedValidAPDBService managedValidAPDBService) {
        this.managedValidAPDBService = managedValidAPDBService;
    }
}
