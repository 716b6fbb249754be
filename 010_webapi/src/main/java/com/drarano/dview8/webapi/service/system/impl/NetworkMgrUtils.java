/*
 * Validates network create, update and remove requests, persists the accepted network together
 * with its credential links, site record and the per-user privilege trees, and deletes a network
 * with everything hung on it. The check methods mutate the incoming Task and Network in place
 * (task id, network id, probe id, site id, IP count, task times), and the data-service and submit
 * methods then read those values, so the matching check must run first. Validation is not
 * side-effect free: checkElementBasic already writes the network's credential link rows before the
 * network row itself is stored. encapsulationTask and submit2CoreServer turn a checked network
 * into a serialised DiscoveryInput stored as the task context and hand it to the core server for
 * the chosen probe.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.CreditNetwork;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.NetworkUtil;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.service.credit.CreditNetworkDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.settings.AccountCreditDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.webapi.utils.SpringClientUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose fields are all injected collaborators, so it keeps no per-request state;
 * getOrgId and getVersionType are inherited from AbstractAuthorityService and give the
 * organisation and version used for site and role lookups.
 */
@Component
public class NetworkMgrUtils extends AbstractAuthorityService {
    private static final Logger log = LoggerFactory.getLogger(NetworkMgrUtils.class);

    @Autowired
    private SiteDBService siteDBService;
    @Autowired
    private ProbeDBService probeDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    /**
     * Used only to push changed site and network names onto the devices of a network during
     * update.
     */
    @Autowired
    private DevicePersistence devicePersistence;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private TopoNodeElementDBService topoNodeDBService;
    @Autowired
    private TopoLinkElementDBService topoLinkDBService;
    /**
     * Holds the default topology display map, at most one per network as removed in
     * remove4DataService.
     */
    @Autowired
    private TopologyDefaultMapDBService topoDisplayDBService;
    @Autowired
    private TopologyInfoDBService topoInfoDBService;
    @Autowired
    private MessageSource messageSource;
    /**
     * Submits the built discovery task to the core server in submit2CoreServer.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    /**
     * Credit lookups happen both by id (when validating ranges) and by name (when building type-0
     * credit links).
     */
    @Autowired
    private SnmpCreditDBService snmpCreditDBService;
    /**
     * Resolves WMI account credentials by id with the literal type "WMI".
     */
    @Autowired
    private AccountCreditDBService accountCreditDBService;
    @Autowired
    private ProfileDBService profileDBService;
    @Autowired
    private MaintenanceDBService maintenanceDBService;
    /**
     * Stores network-to-credential links: type 0 rows come from the SNMP credits of each range,
     * type 1 rows from the WMI account credits.
     */
    @Autowired
    private CreditNetworkDBService creditNetworkDBService;

    /**
     * check element in Basic info
     */
    private Result<Network> checkElementBasic(Task task, Network input, boolean isAdd) throws Exception {
        // Shared validation for add and update; the isAdd flag only changes how type-0 credit
        // links are written. Most failures throw ServiceException with a localised message, but IP
        // range overlaps and credit-link failures come back as a failed Result, which both callers
        // return unchanged; success carries a null value.
        Locale locale= LocaleContextHolder.getLocale();
        String message= "";
        //check input
        input.setTaskId(task.getTaskId());
        if (Utils.isEmpty(input.getNetworkName())) {
            log.error("Network Name is null, -{}", Utils.getLineInfo());
            message= messageSource.getMessage("common.name.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.name.empty",null);
        }
        if (Utils.isEmpty(input.getSite())) {
            log.error("Site Name is null, -{}", Utils.getLineInfo());
            message= messageSource.getMessage("common.param.check.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
        }
        if (input.getRecurrent() == null) {
            log.error("Recurrent is null, -{}", Utils.getLineInfo());
            message= messageSource.getMessage("common.param.check.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
        }
        // One-off runs need an explicit choice: immediate runs are stamped with the current time,
        // scheduled ones must give a timestamp that is not already in the past, e.g. a stamp 5000
        // ms before now is refused with the maintenance date message.
        if (!input.getRecurrent()) {
            if (input.getImmediatelyExecute() == null) {
                log.error(input.getNetworkName() + ":immediatelyExecute is invalid.");
                message= messageSource.getMessage("common.param.check.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
            }
            Date nowDate = new Date();
            if (input.getImmediatelyExecute()) {
                input.setSpecificDatestamp(nowDate.getTime());
            } else {
                if (input.getSpecificDatestamp() == null) {
                    log.error(input.getNetworkName() + ":specificDates is invalid.");
                    message= messageSource.getMessage("common.param.check.failed",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
                }
                if(input.getSpecificDatestamp()!=null){
                    if(nowDate.getTime() > input.getSpecificDatestamp()){
                        message = messageSource.getMessage("maintenance.specific.date.not.beyond.current.time", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "maintenance.specific.date.not.beyond.current.time", null);
                    }
                }
            }
        } else {
            // Recurrent runs need an existing schedule that still yields a next execution time
            // from now; a schedule whose times are all past fails with schedule.not.execute.
            if (input.getScheduleId() == null) {
                log.error(input.getNetworkName() + ":scheduleId is invalid.");
                message= messageSource.getMessage("common.param.check.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
            }
            Schedule schedule = SpringClientUtils.getScheduleDBService().queryById(input.getScheduleId());
            if (schedule == null) {
                log.error(input.getNetworkName() + ":schedule Data does not exist.");
                message= messageSource.getMessage("common.param.check.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.param.check.failed",null);
            }
            Result<Date> resultRes = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
            if (!resultRes.isSuccess()) {
                message = messageSource.getMessage("schedule.not.execute", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.not.execute", null);
            }
        }


        //if detectionTool is null,set default
        if (input.getDetectionTool() == null) {
            // Defaults only apply when the field is absent; any detection tool other than "probe"
            // (compared case-insensitively) skips every probe, credit and range check below,
            // leaving ipCount at 0.
            input.setDetectionTool("probe");
        }
        if (input.getAutoManaged() == null) {
            input.setAutoManaged(true);
        }
        Date expireDate = null;
        Integer ipCount = 0;
        if ("probe".equalsIgnoreCase(input.getDetectionTool())) {
            if (Utils.isEmpty(input.getPrimaryProbeId())) {
                log.error(input.getNetworkName() + ":PrimaryProbeId is null");
                message= messageSource.getMessage("common.param.check.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
            }

            // The standby id may be null here; equals then returns false and the check passes.
            if (input.getPrimaryProbeId().equals(input.getStandbyProbeId())) {
                log.error(input.getNetworkName() + ":PrimaryProbeId is same to standbyProbeId");
                message= messageSource.getMessage("network.ProbeId.same",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"network.ProbeId.same",null);
            }

            //check primary probe is useable
            if (!probeDBService.checkIsUseable(input.getPrimaryProbeId())) {
                log.error("Primary Probe is not useable, -{}", Utils.getLineInfo());
                message= messageSource.getMessage("network.primary.probe.not.useable",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"network.primary.probe.not.useable",null);
            }
            // The primary probe becomes the working probe id that later goes onto the task and
            // into the core-server submission.
            input.setProbeId(input.getPrimaryProbeId());

            //check secondary probe exist or not
            if (!Utils.isEmpty(input.getStandbyProbeId())) {
                // The standby probe is only checked for existence, not for usability as the
                // primary is.
                Probe standbyP = probeDBService.queryById(input.getStandbyProbeId(), new String[]{"probeId", "probeName"});
                if (standbyP == null) {
                    log.error("Standby Probe is not exist.");
                    message= messageSource.getMessage("common.param.check.failed",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, "Standby Probe is not exist","common.param.check.failed",null);
                }
            }
            if (input.getDiscoveryScope() == null) {
                log.error("DiscoveryScope is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }

            if (Utils.isEmpty(input.getDiscoveryScope().getDiscoveryRanges())) {
                log.error("DiscoveryRanges is empty, -{}", Utils.getLineInfo());
                message= messageSource.getMessage("common.param.check.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
            }
            List<DiscoveryRange> discoveryRanges = input.getDiscoveryScope().getDiscoveryRanges();
            List<CreditNetwork> wmiCreditNetworks = new ArrayList<>();
            // Every range must carry credits, a type and a value, and at most four credits; a
            // range listing five credits is rejected with network.credit.size.than.
            for(DiscoveryRange discoveryRange : discoveryRanges){
                //check credit exists or not
                if (Utils.isEmpty(discoveryRange.getCredits()) || Utils.isEmpty(discoveryRange.getType()) || Utils.isEmpty(discoveryRange.getValue())) {
                    log.error("Associated credit is null, -{}", Utils.getLineInfo());
                    message= messageSource.getMessage("common.param.check.failed",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
                }
                if(discoveryRange.getCredits().size() > 4){
                    log.error("Associated Credential is more than 4, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("network.credit.size.than", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "network.credit.size.than", null);
                }
                // Request credits are replaced by the stored copies; ids that match nothing are
                // dropped silently, so a range listing three ids of which one exists keeps just
                // that one, while a range where none exist fails with credit.not.exist.
                List<Credit> credits = new ArrayList<>();
                for (Credit credit : discoveryRange.getCredits()) {
                    if (Utils.isEmpty(credit.getCreditId())) {
                        message = messageSource.getMessage("common.param.check.failed", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                    }
                    Credit c = this.snmpCreditDBService.querySnmpCreditById(credit.getCreditId());
                    if (c != null) {
                        credits.add(c);
                    }
                }

                if (Utils.isEmpty(credits)) {
                    message = messageSource.getMessage("credit.not.exist",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"credit.not.exist",null);
                }

                discoveryRange.setCredits(credits);

                // Type-1 links are rebuilt from scratch: the WMI credits of every range are
                // collected here, and the stored type-1 rows are replaced only after the IP range
                // checks further down pass.
                List<AccountCredit> accountCredits = new ArrayList<>();
                List<AccountCredit> accountCreditList = discoveryRange.getWmiCredits();
                if(!Utils.isEmpty(accountCreditList)){
                    List<CreditNetwork> list = new ArrayList<>();
                    for (AccountCredit accountCredit : accountCreditList) {
                        // WMI credentials that cannot be resolved are dropped from the range; each
                        // resolved one gets a pending type-1 link row with a random UUID plus the
                        // current millis as id, keyed to the network id, which checkElement4Add
                        // has already generated for new networks.
                        AccountCredit accountCreditDB = accountCreditDBService.queryAccountCreditById(accountCredit.getId(),"WMI");
                        if(accountCreditDB != null){
                            accountCredits.add(accountCreditDB);

                            CreditNetwork creditNetwork = new CreditNetwork();
                            creditNetwork.setId(UUID.randomUUID().toString() + System.currentTimeMillis());
                            creditNetwork.setNetworkId(input.getNetworkId());
                            creditNetwork.setCreditId(accountCreditDB.getId());
                            creditNetwork.setType(1);
                            list.add(creditNetwork);
                        }
                    }
                    discoveryRange.setWmiCredits(accountCredits);
                    if(!Utils.isEmpty(list)){
                        wmiCreditNetworks.addAll(list);
                    }
                }
            }

            //convert discovery value to range
            Result<Void> rsVoid = IpUtils.discoveryValue2Range(input);
            if (!rsVoid.isSuccess()) {
                log.error("Illegal discovery range, {}", Utils.getLineInfo());
                message= messageSource.getMessage("discovery.range.error",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"discovery.range.error",null);
            }

            //check discovery IP range
            Result<Integer> rsInt = null;
            // Any exception thrown while checking ranges is turned into a network.ip.error
            // ServiceException, so a malformed address does not escape as a raw runtime error.
            try {
                rsInt = IpUtils.checkDiscoveryIpRange(input);
            }catch (Exception e){
                log.error("Illegal IP input , -{}", Utils.getLineInfo());
                message= messageSource.getMessage("network.ip.error",null,locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"network.ip.error",null);
            }

            // The failed result's error code is used directly as the message key, and its
            // parameters are passed on to the exception.
            if (!rsInt.isSuccess()) {
                log.error("Illegal IP input , -{}", Utils.getLineInfo());
                List<String> parameters = rsInt.getParameters();
                String[] strArray = null;
                if (parameters != null) {
                    strArray = new String[1];
                    parameters.toArray(strArray);
                }
                message= messageSource.getMessage(rsInt.getErrorCode(), strArray , locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, rsInt.getErrorCode(), parameters);
            }

            // The address count from the range check is kept on the network and also drives the
            // task expire time computed below.
            ipCount = rsInt.getValue();
            input.setIpCount(ipCount);

            //check ip range cross repetition
            Result<Void> rsCross = IpUtils.checkIpRangeCrossRepetition(input, true);
            if (!rsCross.isSuccess()) {
                log.error("Illegal IP range, {}", Utils.getLineInfo());
                return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, rsCross.getMsg(), rsCross.getErrorCode(), rsCross.getParameters());
            }

            //check cross with all networks managed by the relative probes
            List<String> probeIdList = new ArrayList<>();
            probeIdList.add(input.getPrimaryProbeId());
            if (!Utils.isEmpty(input.getStandbyProbeId())) {
                probeIdList.add(input.getStandbyProbeId());
            }
            List<Network> probeNetworks = networkDBService.queryAllByPrimaryProbeIdAndStandbyProbeId(probeIdList);
            if (!Utils.isEmpty(probeNetworks)) {
                List<DiscoveryRange> inputRanges = input.getDiscoveryScope().getDiscoveryRanges();
                Network checkAllNetwork = new Network();
                checkAllNetwork.setDiscoveryScope(new DiscoveryScope());
                for (Network probeNetwork : probeNetworks) {
                    // Comparing by id excludes the stored copy of the network being updated, which
                    // would otherwise overlap with itself.
                    if (!probeNetwork.getNetworkId().equals(input.getNetworkId())) {
                        // if is same network(update), skip check;
                        if (probeNetwork.getDiscoveryScope() != null && !Utils.isEmpty(probeNetwork.getDiscoveryScope().getDiscoveryRanges())) {
                            List<DiscoveryRange> otherRanges = probeNetwork.getDiscoveryScope().getDiscoveryRanges();
                            for (DiscoveryRange range : otherRanges) {
                                // The scratch range list is rebuilt for each foreign range so
                                // earlier foreign ranges are not compared with each other.
                                checkAllNetwork.getDiscoveryScope().setDiscoveryRanges(new ArrayList<>());
                                checkAllNetwork.getDiscoveryScope().getDiscoveryRanges().add(range);
                                checkAllNetwork.getDiscoveryScope().getDiscoveryRanges().addAll(inputRanges);
                                Result<Void> rsAllCross = IpUtils.checkIpRangeCrossRepetition(checkAllNetwork, false);
                                if (!rsAllCross.isSuccess()) {
                                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                                            rsAllCross.getMsg(), rsAllCross.getErrorCode(), rsAllCross.getParameters());
                                }
                            }
                        }
                    }
                }
            }
            // Type-0 link rows are written here, then all stored type-1 rows of the network are
            // deleted and replaced by those collected above; both happen only after every range
            // check has passed.
            Result<Void> result = changeCreditNetwork(input, isAdd);
            if(!result.isSuccess()){
                return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                        result.getMsg(), result.getErrorCode(), result.getParameters());
            }
            this.creditNetworkDBService.deleteByNetworkIdAndType(input.getNetworkId(),1);
            if(!Utils.isEmpty(wmiCreditNetworks)){
                creditNetworkDBService.addCreditNetworks(wmiCreditNetworks);
            }
        }
        //calculate expire time
        expireDate = NetworkUtil.getExpireTime(ipCount);

        //set task times, probeId and business id
        task.setExecuteTime(new Date());
        task.setCreateTime(new Date());
        task.setExpireTime(expireDate);
        task.setProbeId(input.getProbeId());
        task.setBusinessId(input.getNetworkId());
        return Utils.success(null);
    }

    /**
     * A missing network id is generated before the shared checks because the credit link rows
     * written there are keyed by it. After validation the name must be unused within the site;
     * when the site does not exist yet no siteId is set and add2DataService creates the site.
     */
    public Result<Network> checkElement4Add(Task task, Network input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message= "";
        if(Utils.isEmpty(input.getNetworkId())){
            input.setNetworkId(UUID.randomUUID().toString());
        }
        Result<Network> rs=checkElementBasic(task,input,true);
        if(!rs.isSuccess()) {
            return rs;
        }
        // Looking up a site that does not exist is not an error here; the duplicate-name check
        // then has nothing to compare against.
        Site site=siteDBService.querySiteByName(getOrgId(),input.getSite());
        if(site!=null){
            List<Network> rsList=networkDBService.queryAllByNetworkNameAndSite(site.getId(),input.getNetworkName());
            if(!Utils.isEmpty(rsList)){
                message= messageSource.getMessage("common.name.repeat",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"common.name.repeat",null);
            }
            input.setSiteId(site.getId());
        }
        // Both create and update time are set to now for a new network.
        input.setCreateTime(new Date());
        input.setUpdateTime(new Date());
        return Utils.success(input);
    }



    /**
     * Update validation: the network must exist and its recorded task must not be in a
     * running-like state; the stored site and siteId overwrite whatever the request sent before
     * the shared checks run.
     */
    public Result<Network> checkElement4Update(Task task, Network input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message= "";
        //check input
        if(input.getNetworkId()==null) {
            log.error("input id is null.");
            message= messageSource.getMessage("common.param.check.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
        }

        //check taskId exists or not
        if (!Utils.isEmpty(input.getTaskId())) {
            Task taskNetwork = taskDBService.queryTaskById(input.getTaskId());
            if (taskNetwork != null) {
                // Statuses CREATE, RUN, WAIT_PROBE_HANDLE and the literal "9" all count as an
                // active discovery and block the update; a task id that no longer resolves does
                // not block it.
                if(TaskStatus.CREATE.getValue().equalsIgnoreCase(taskNetwork.getTaskStatus()) || TaskStatus.RUN.getValue().equalsIgnoreCase(taskNetwork.getTaskStatus()) ||
                        TaskStatus.WAIT_PROBE_HANDLE.getValue().equalsIgnoreCase(taskNetwork.getTaskStatus()) || "9".equalsIgnoreCase(taskNetwork.getTaskStatus())){
                    log.error("The network is performing discovery tasks.");
                    message= messageSource.getMessage("network.task.run",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"network.task.run",null);
                }
            }
        }
        //check network
        Result<Network> oldNetworkRs=getElement(input.getNetworkId());
        if(!oldNetworkRs.isSuccess()){
            log.error("search network in DB failed.");
            message= messageSource.getMessage("network.not.exist",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"network.not.exist",null);
        }else{
            Network oldNetwork=oldNetworkRs.getValue();
            if(oldNetwork!=null){
                input.setSite(oldNetwork.getSite());
                input.setSiteId(oldNetwork.getSiteId());
            }

        }
        Result<Network> rs=checkElementBasic(task,input,false);
        if(!rs.isSuccess()) {
            return rs;
        }
        // A name match is accepted only when it is this same network, e.g. keeping the name "core"
        // on network X passes, while another network Y already called "core" in the site fails
        // with common.name.repeat.
        Site site=siteDBService.querySiteByName(getOrgId(),input.getSite());
        if(site!=null){
            List<Network> rsList=networkDBService.queryAllByNetworkNameAndSite(site.getId(),input.getNetworkName());
            if(!Utils.isEmpty(rsList)){
                for (Network net:rsList) {
                    if(!net.getNetworkId().equals(input.getNetworkId())){
                        message= messageSource.getMessage("common.name.repeat",null,locale);
                        throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"common.name.repeat",null);
                    }
                }
            }
        }
        // Only the update time is touched; the create time is left as supplied.
        input.setUpdateTime(new Date());
        return Utils.success(input);
    }

    /**
     * Remove validation: the id must be non-null and stored, the network must hold no devices of
     * run type "1", and its recorded task must not be in CREATE, RUN, WAIT_PROBE_HANDLE or "9"
     * status; on success the stored network is returned.
     */
    public Result<Network> checkElement4Remove(String id) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message= "";
        //check param
        if(id==null) {
            log.error("input id is null.");
            message= messageSource.getMessage("common.param.check.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed",null);
        }
        //check element in DB
        Result<Network> oldNetworkRs=getElement(id);
        if(!oldNetworkRs.isSuccess()){
            log.error("search network in DB failed.");
            message= messageSource.getMessage("network.not.exist",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"network.not.exist",null);
        }
        // Kept as a second guard even though getElement throws instead of returning a null value.
        Network network=oldNetworkRs.getValue();
        if(network==null){
            message= messageSource.getMessage("network.not.exist",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"network.not.exist",null);
        }

        //refuse when the network still has devices of run type "1"
        Device device = new Device();
        device.setNetworkId(id);
        device.setDeviceRunType("1");
        List<Device> rs = deviceDBService.queryAllByNetworkAndType(device);
        if(!Utils.isEmpty(rs)){
            message= messageSource.getMessage("network.delete.device",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"network.delete.device",null);
        }

        if(!Utils.isEmpty(network.getTaskId())){
            //query task in DB
            Task task= taskDBService.queryTaskById(network.getTaskId());
            if(task!=null) {
                if(TaskStatus.CREATE.getValue().equalsIgnoreCase(task.getTaskStatus()) || TaskStatus.RUN.getValue().equalsIgnoreCase(task.getTaskStatus()) ||
                        TaskStatus.WAIT_PROBE_HANDLE.getValue().equalsIgnoreCase(task.getTaskStatus()) || "9".equalsIgnoreCase(task.getTaskStatus())){
                    log.error("The network is performing discovery tasks.");
                    message= messageSource.getMessage("network.task.run",null,locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"network.task.run",null);
                }
            }

        }
        return Utils.success(network);
    }

    /**
     * Batch removal runs every check before deleting anything, so one blocked or unknown id aborts
     * the whole batch with no network removed; deletions then proceed one network at a time.
     */
    public Result<Void> removeElements(List<String> uuidList) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message= "";
        log.debug("RemoveElements :start");
        if (Utils.isEmpty(uuidList)) {
            log.error("RemoveElements : null  uuid--{}", Utils.getLineInfo());
            message= messageSource.getMessage("common.param.check.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,"common.param.check.failed",null);
        }

        //check networks with uuid
        Result<List<Network>> rsCheck = checkElementList4Remove(uuidList);
        if (!rsCheck.isSuccess()) {
            log.error("RemoveElements failed : {}", rsCheck.getMsg());
            message= messageSource.getMessage("common.operation.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,"common.operation.failed",null);
        }

        //remove elements
        Result<Void> rsDataStore = removeList4DataService(uuidList);
        if (!rsDataStore.isSuccess()) {
            log.error("RemoveElements failed : {}", rsDataStore.getMsg());
            message= messageSource.getMessage("common.operation.failed",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,"common.operation.failed",null);
        }

        log.debug("Remove elements :finished");
        return Utils.success(null);
    }

    /**
     * Tasks and networks are paired by position, so the network list must be at least as long as
     * the task list or get throws IndexOutOfBoundsException; the same task list is returned with
     * each task filled in.
     */
    public Result<List<Task>> encapsulationTask(List<Task> tasks, List<Network> elements) {
        int index = 0;
        for (Task task : tasks) {
            encapsulationTask(task, elements.get(index));
            index++;
        }
        return Utils.success(tasks);
    }

    /**
     * Copies the checked network's discovery settings into a DiscoveryInput, defaults the
     * discovery method to "range" when unset, and stores the JSON form as the task context with
     * status CREATE. The discovery scope must be non-null because its method is read directly.
     */
    public DiscoveryInput encapsulationTask(Task task, Network input) {
        DiscoveryInput discoveryInput = new DiscoveryInput();
        discoveryInput.setAutoManaged(input.getAutoManaged());
        discoveryInput.setProbeId(input.getProbeId());
        discoveryInput.setNetworkId(input.getNetworkId());
        discoveryInput.setNetworkName(input.getNetworkName());
        discoveryInput.setSite(input.getSite());
        discoveryInput.setSiteId(input.getSiteId());
        discoveryInput.setTaskId(input.getTaskId());
        discoveryInput.setImmediatelyExecute(input.getImmediatelyExecute());
        discoveryInput.setScheduleId(input.getScheduleId());
        discoveryInput.setRecurrent(input.getRecurrent());
        discoveryInput.setSpecificDatestamp(input.getSpecificDatestamp());
        discoveryInput.setIpCount(input.getIpCount());
        discoveryInput.setDiscoveryScope(input.getDiscoveryScope());
        discoveryInput.setPingValid(input.isPingValid());
        if (discoveryInput.getDiscoveryScope().getDiscoveryMethod() == null) {
            discoveryInput.getDiscoveryScope().setDiscoveryMethod("range");
        }
        String strContext = Utils.obj2JsonStr(discoveryInput);
        task.setContext(strContext);
        task.setTaskStatus(TaskStatus.CREATE.getValue());
        return discoveryInput;
    }

    /**
     * Networks are removed in list order; since remove4DataService throws on an unknown id, a
     * failure stops the loop with earlier networks already removed.
     */
    public Result<Void> removeList4DataService(List<String> idList) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        for (String networkId : idList) {
            Result<Void> rs = remove4DataService(networkId);
            if (!rs.isSuccess()) {
                String message= messageSource.getMessage("common.operation.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,"common.operation.failed",null);
            }
        }
        return Utils.success(null);
    }

    /**
     * Stores a checked new network: finds or creates the site by name in the login user's
     * organisation, grafts the network into the privilege trees of users in the matching roles,
     * saves those users and finally inserts the network row. When the site already exists the
     * siteId must already be on the input, as checkElement4Add sets it.
     */
    public Result<Void> add2DataService(Task task, Network input) {
        //get site
        LoginUser loginUser = (LoginUser) org.apache.shiro.SecurityUtils.getSubject().getPrincipal();
        String orgId =loginUser.getOrgId();
        Boolean isCreate = false;
        Site site = siteDBService.querySiteByName(orgId,input.getSite());
        if(site == null) {
            site = new Site();
            site.setName(input.getSite());
            site.setOrgId(orgId);
            site.setId(Utils.getUUID());
            site.setCreateTime(new Date());
            site.setCreateTimestamp(new Date().getTime());
            site.setUpdateTime(new Date());
            site.setUpdateTimestamp(new Date().getTime());
            siteDBService.createSite(site);
            input.setSiteId(site.getId());
            isCreate = true;
        }


        //update user privileges
        Boolean isThan = false;
        // The role query's level flag is true only when the site was just created here.
        if(isCreate){
            isThan = true;
        }
        List<String> roleIds = new ArrayList<>();
        List<Role> roles= SpringClientUtils.getRoleDBService().queryByThanLevel(getVersionType(), DViewConstant.RoleLevel.SiteAdministrator,isThan);
        for(Role role : roles){
            roleIds.add(role.getId());
        }
        List<User> userInfos = SpringClientUtils.getUserInfoDBService().queryUserInfoByRoleIds(orgId,roleIds,new String[0]);
        for(User userInfo : userInfos){
            if(userInfo != null && !Utils.isEmpty(userInfo.getPrivilege())){
                // The privilege list is raw-cast twice to read it as DataAuthorityTree nodes; only
                // the node whose id equals the organisation is changed.
                for(DataAuthorityTree org : (List<DataAuthorityTree>) (List) userInfo.getPrivilege()){
                    if (org != null && org.getId().equals(orgId)) {
                        if(isCreate){
                            Boolean isWrite = false;
                            // For a new site the write flag is true when the organisation node has
                            // no sites yet; otherwise it is the flag of the last non-null network
                            // node found across all sites, e.g. flags true then false give false,
                            // and sites with no network nodes leave it false.
                            if(Utils.isEmpty(org.getChildren())){
                                isWrite = true;
                            }else {
                                for(DataAuthorityTree siteTree : org.getChildren()){
                                    if (siteTree == null || Utils.isEmpty(siteTree.getChildren())) {
                                        continue;
                                    }
                                    for(DataAuthorityTree networkTree : siteTree.getChildren()){
                                        if (networkTree == null) {
                                            continue;
                                        }
                                        isWrite =  networkTree.getIsWrite();
                                    }
                                }
                            }
                            // The new site becomes a child node holding exactly one network node,
                            // appended to the organisation's existing sites or set as its first
                            // list.
                            List<DataAuthorityTree> sites = new ArrayList<>();
                            DataAuthorityTree siteTree = new DataAuthorityTree();
                            siteTree.setId(input.getSiteId());
                            siteTree.setName(input.getSite());
                            List<DataAuthorityTree> networkTrees = new ArrayList<>();
                            DataAuthorityTree networkTree = new DataAuthorityTree();
                            networkTree.setId(input.getNetworkId());
                            networkTree.setName(input.getNetworkName());
                            networkTree.setIsWrite(isWrite);
                            networkTrees.add(networkTree);
                            siteTree.setChildren(networkTrees);
                            sites.add(siteTree);
                            if(org.getChildren() == null){
                                org.setChildren(sites);
                            }else {
                                org.getChildren().addAll(sites);
                            }

                        }else if (org.getChildren() != null) {
                            Boolean isWrite = false;
                            for(DataAuthorityTree siteTree : org.getChildren()){
                                if (siteTree == null || Utils.isEmpty(siteTree.getChildren())) {
                                    continue;
                                }
                                if(siteTree.getId().equals(input.getSiteId())){
                                    for(DataAuthorityTree networkTree : siteTree.getChildren()){
                                        if (networkTree == null) {
                                            continue;
                                        }
                                        isWrite =  networkTree.getIsWrite();
                                    }

                                    DataAuthorityTree networkTree = new DataAuthorityTree();
                                    networkTree.setId(input.getNetworkId());
                                    networkTree.setName(input.getNetworkName());
                                    networkTree.setIsWrite(isWrite);
                                    siteTree.getChildren().add(networkTree);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every user returned by the role query is saved, including those whose tree did not
        // change.
        SpringClientUtils.getUserInfoDBService().updateUserInfos(userInfos);

        List<Network> networks = Lists.newArrayList();
        networks.add(input);
        networkDBService.createNetworks(networks);

        return Utils.success(null);
    }

    /**
     * Handles a site rename during update: returns false without doing anything when there are no
     * users or the new site name is null or unchanged. The new name must not already be a site in
     * the organisation; the old site record is renamed in place, keeping its id, or a new site
     * with the new name is created when the old one cannot be found. The network gets that site's
     * id and matching site nodes in the users' trees are renamed; the users are not saved here,
     * the caller saves them.
     */
    private boolean modifyUserPrivilegeSitePro(Network newNetwork, Network oldNetwork, List<User> userInfoList){


        Locale locale = LocaleContextHolder.getLocale();

        if (Utils.isEmpty(userInfoList)) {
            return false;
        }
        String oldSiteName = oldNetwork.getSite();
        String newSiteName = newNetwork.getSite();
        boolean isChange = false;
        // Example: old site "A" and new "B" continue; new "A", or a null new name, returns false.
        if (newSiteName != null  && !newSiteName.equals(oldSiteName))  {
            isChange = true;
        } else {
            return false;
        }

        //edit site
        LoginUser loginUser = (LoginUser) org.apache.shiro.SecurityUtils.getSubject().getPrincipal();
        String orgId =loginUser.getOrgId();
        Site newSite = siteDBService.querySiteByName(orgId,newSiteName);
        if(newSite != null){
            String message= messageSource.getMessage("common.site.name.repeat",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"common.site.name.repeat",null);
        }

        Site oldSite = siteDBService.querySiteByName(orgId,oldSiteName);
        if(oldSite == null) {
            String newSiteId=UUID.randomUUID().toString();
            oldSite = new Site();
            oldSite.setName(newSiteName);
            oldSite.setOrgId(orgId);
            oldSite.setId(newSiteId);
            oldSite.setCreateTime(new Date());
            oldSite.setCreateTimestamp(new Date().getTime());
            oldSite.setUpdateTime(new Date());
            oldSite.setUpdateTimestamp(new Date().getTime());
            siteDBService.createSite(oldSite);
        }else {
            // Renaming the stored site record also renames it for every other network that points
            // at the same site id.
            oldSite.setName(newSiteName);
            siteDBService.updateSite(oldSite);
        }

        newNetwork.setSiteId(oldSite.getId());
        for(User userInfo : userInfoList){
            if(userInfo != null && !Utils.isEmpty(userInfo.getPrivilege())){
                for(DataAuthorityTree org : (List<DataAuthorityTree>) (List) userInfo.getPrivilege()){
                    if (org != null && org.getId().equals(this.getOrgId()) && !Utils.isEmpty(org.getChildren())){
                        for(DataAuthorityTree site : org.getChildren()) {
                            // Site nodes are matched by the old network's site id and renamed,
                            // stopping at the first match in each organisation node.
                            if(site != null && site.getId().equals(oldNetwork.getSiteId()) && !Utils.isEmpty(site.getChildren())){
                                site.setName(newSiteName);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isChange;
    }

    /**
     * Applies an update: renames the network in the privilege trees of users who hold it, applies
     * any site rename, saves network and users, drops the network's "Discovery device" schedule
     * task, then propagates name or site changes to devices, profiles and maintenance files and
     * prunes empty sites.
     */
    public Result<Void> update2DataService(Task task, Network input) throws Exception {

        boolean isSiteChange = false;
        //edit site
        Network oldNetwork = networkDBService.queryNetworkById(input.getNetworkId());

        List<String> userIds = SpringClientUtils.getUserInfoDBService().queryByNetworkId(input.getNetworkId(),null);
        List<User> userInfoList = SpringClientUtils.getUserInfoDBService().queryUserInfoByIds(userIds);
        if(!Utils.isEmpty(userInfoList)){

            //update network name
            for(User userInfo : userInfoList){
                if(userInfo != null && !Utils.isEmpty(userInfo.getPrivilege())){

                    for(DataAuthorityTree org : (List<DataAuthorityTree>) (List) userInfo.getPrivilege()){
                        if (org != null && org.getId().equals(this.getOrgId()) && !Utils.isEmpty(org.getChildren())){
                            for(DataAuthorityTree site : org.getChildren()) {
                                // Only the first site node whose id matches the old site id is
                                // searched, and only the first matching network node inside it is
                                // renamed.
                                if(site != null && site.getId().equals(oldNetwork.getSiteId()) && !Utils.isEmpty(site.getChildren())){
                                    for(DataAuthorityTree networkTree : site.getChildren()) {
                                        if(networkTree != null && networkTree.getId() != null && networkTree.getId().equals(input.getNetworkId())){
                                            networkTree.setName(input.getNetworkName());
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            //update site name
            isSiteChange = modifyUserPrivilegeSitePro(input,oldNetwork,userInfoList);
        }



        // The network row is written before the user records; the schedule removal is keyed by
        // network id and the fixed task name.
        networkDBService.updateNetworkById(input.getNetworkId(),input);
        SpringClientUtils.getUserInfoDBService().updateUserInfos(userInfoList);

        SpringClientUtils.getScheduleTaskDBService().removeScheduleTask(input.getNetworkId(), "Discovery device");

        // Device rows are rewritten only when name or site actually differ, e.g. renaming "lab" to
        // "lab2" in the same site updates every device of the network with both new names.
        if (!Utils.isEmpty(input.getNetworkName()) && !Utils.isEmpty(input.getSite()) &&
                (!input.getNetworkName().equals(oldNetwork.getNetworkName()) || !input.getSite().equals(oldNetwork.getSite()))) {
            List<String> networkIds = new ArrayList<>();
            networkIds.add(input.getNetworkId());
            List<Device> devices = deviceDBService.queryDeviceByNetworkIds(networkIds, true, new String[]{"ipAddr", "id"});
            if (!Utils.isEmpty(devices)) {
                for (Device device : devices) {
                    device.setSiteName(input.getSite());
                    device.setNetworkName(input.getNetworkName());
                }
                devicePersistence.updateSiteName(devices);
            }
        }


        // After a site change every site in the organisation that has zero networks is deleted,
        // not only the site that was left.
        if(isSiteChange){
            LoginUser loginUser = (LoginUser) org.apache.shiro.SecurityUtils.getSubject().getPrincipal();
            String orgId =loginUser.getOrgId();
            List<Site> siteList = siteDBService.querySiteByOrgId(orgId);
            if(!Utils.isEmpty(siteList)){
                for(Site site : siteList){
                    long count = networkDBService.countBySiteId(site.getId());
                    if(count == 0L){
                        siteDBService.removeSiteById(site.getId());
                    }
                }
            }
        }
        //profile & maintenance
        //Update the name and site of the model
        if (!input.getNetworkName().equals(oldNetwork.getNetworkName())
                || !input.getSite().equals(oldNetwork.getSite())) {
            // The same map serves both stores: profiles get networkName and site, then "site" is
            // removed and maintenance files get networkName, siteName and siteId instead.
            Map<String, Object> updates = Maps.newHashMap();
            updates.put("networkName",input.getNetworkName());
            updates.put("site",input.getSite());
            profileDBService.updateProfiles(updates, input.getNetworkId());
            updates.remove("site");
            updates.put("siteName", input.getSite());
            updates.put("siteId", input.getSiteId());
            maintenanceDBService.updateMaintenanceFiles(updates, input.getNetworkId());
        }
        return Utils.success(null);
    }

    /**
     * Deletes a network and everything attached to it in this order: credit links, the network
     * row, topology infos, topology nodes, links touching the network as source or target, the
     * default map, all devices of the network, the user privilege nodes, the site when checkSiteId
     * reports false for it, then profiles and maintenance files. An unknown id throws before
     * anything is deleted.
     */
    public Result<Void> remove4DataService(String networkId) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        //delete network in networks
        //qurey network in DB
        Result<Network> oldNetworkRs=getElement(networkId);
        if(!oldNetworkRs.isSuccess()){
            log.error("Search network in DB failed.");
            String message= messageSource.getMessage("network.not.exist",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"network.not.exist",null);
        }
        Network network=oldNetworkRs.getValue();
        List<Network> networks = Lists.newArrayList();
        networks.add(network);
        creditNetworkDBService.deleteByNetworkId(networkId);
        //delete
        networkDBService.deleteNetworkById(networkId);

        List<TopologyInfo> topoInfos = topoInfoDBService.queryTopologyInfoByNetworkId(networkId);
        if (!Utils.isEmpty(topoInfos)) {
            List<String> topoInfoIds = Lists.newArrayList();
            for (TopologyInfo node : topoInfos) {
                topoInfoIds.add(node.getId());
            }
            topoInfoDBService.removeTopologyInfos(topoInfoIds);
        }


        List<TopoNodeElement> nodeList = topoNodeDBService.queryTopoNodeElementByNetworkId(networkId);
        if (!Utils.isEmpty(nodeList)) {
            List<String> nodeIds = Lists.newArrayList();
            for (TopoNodeElement node : nodeList) {
                nodeIds.add(node.getNodeId());
            }
            topoNodeDBService.removeTopoNodeElements(nodeIds);
        }

        List<TopoLinkElement> linkList = topoLinkDBService.queryTopoLinksBySourceOrTargetNetwork(networkId);
        if (!Utils.isEmpty(linkList)) {
            List<String> linkIds = Lists.newArrayList();
            for (TopoLinkElement link : linkList) {
                linkIds.add(link.getLinkId());
            }
            topoLinkDBService.removeTopoLinkElements(linkIds);
        }

        TopoDefaultMap topoMap = topoDisplayDBService.queryTopologyDisplayByNetworkId(networkId);
        if (topoMap != null) {
            List<String> mapIds = Lists.newArrayList();
            mapIds.add(topoMap.getId());
            topoDisplayDBService.deleteTopologyDisplays(mapIds);
        }

        //delete devices of the network
        Device device=new Device();
        device.setNetworkId(networkId);
        List<Device> devices=null;
        List<Device> rsDis= null;
        rsDis = deviceDBService.queryAllByNetworkAndType(device);
        devices=rsDis;

        if(!Utils.isEmpty(devices)){
            List<String> deviceDtoDelIds = Lists.newArrayList();
            for(Device dto : devices){
                String id = dto.getId();
                deviceDtoDelIds.add(id);
            }
            deviceDBService.deleteDevices(deviceDtoDelIds);
        }

        List<String> userIds = SpringClientUtils.getUserInfoDBService().queryByNetworkId(networkId,null);
        List<User> userInfoList = SpringClientUtils.getUserInfoDBService().queryUserInfoByIds(userIds);
        if(!Utils.isEmpty(userInfoList)){
            for(User userInfo : userInfoList){
                if(userInfo != null && !Utils.isEmpty(userInfo.getPrivilege())){
                    for(DataAuthorityTree org : (List<DataAuthorityTree>) (List) userInfo.getPrivilege()){
                        if (org != null && org.getId().equals(this.getOrgId()) && !Utils.isEmpty(org.getChildren())){
                            // Emptied site nodes are remembered and removed after the loop,
                            // because removing from org.getChildren() while iterating it would
                            // throw ConcurrentModificationException; only the last emptied site
                            // found is removed.
                            DataAuthorityTree siteTree = null;
                            for(DataAuthorityTree site : org.getChildren()) {
                                if(site != null && site.getId().equals(network.getSiteId()) && !Utils.isEmpty(site.getChildren())){
                                    DataAuthorityTree networkDto = null;
                                    for(DataAuthorityTree networkTree : site.getChildren()) {
                                        // The network node is matched by id and removed from its
                                        // site; if that leaves the site with no children the site
                                        // node is marked for removal.
                                        if(networkTree != null && !Utils.isEmpty(networkId) && !Utils.isEmpty(networkTree.getId()) && networkTree.getId().equals(networkId)){
                                            networkDto = networkTree;
                                            break;
                                        }
                                    }
                                    if(networkDto != null){
                                        site.getChildren().remove(networkDto);
                                    }
                                    if(Utils.isEmpty(site.getChildren())){
                                        siteTree = site;
                                    }
                                }
                            }
                            if(siteTree != null){
                                org.getChildren().remove(siteTree);
                            }
                        }
                    }
                }
            }
        }

        // Users are saved after pruning even when no node matched.
        SpringClientUtils.getUserInfoDBService().updateUserInfos(userInfoList);

        // The site record is removed only when the user service reports the site id as no longer
        // in use.
        if(!SpringClientUtils.getUserInfoDBService().checkSiteId(network.getSiteId())){
            siteDBService.removeSiteById(network.getSiteId());
        }
        profileDBService.deleteProfileByNetworkId(networkId);
        maintenanceDBService.deleteFileByNetworkId(networkId);

        return Utils.success(null);
    }

    /**
     * Builds the discovery input and task context, then submits them for the network's single
     * working probe with the task's expire time, which checkElementBasic must already have set.
     */
    public Result<Network> submit2CoreServer(Task task, Network network) throws Exception {
        //call core server
        DiscoveryInput discoveryInput = encapsulationTask(task, network);
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        webApiUtils.submitTask2CoreServerPro(discoveryInput,task.getTaskId(), task.getTaskType(),probeIds,network.getNetworkId(),task.getExpireTime());
        return Utils.success(network);
    }

    /**
     * Either returns a success wrapping the stored network or throws DATA_MISSING; it never
     * returns a failed Result.
     */
    public Result<Network> getElement(String networkId) {
        Locale locale= LocaleContextHolder.getLocale();
        String message="";
        Network rs = networkDBService.queryNetworkById(networkId);
        if (rs == null) {
            log.error("Data not exists!--{}", Utils.getLineInfo());
            message= messageSource.getMessage("network.not.exist",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"network.not.exist",null);
        }
        return Utils.success(rs);
    }

    /**
     * Writes the type-0 credit links for every credit of every range. Credits are looked up again
     * by name, which after checkElementBasic comes from the stored copies; a name that no longer
     * resolves throws. A null scope or empty range list writes nothing.
     */
    private Result<Void> changeCreditNetwork(Network input,boolean isAdd) {
        Locale locale= LocaleContextHolder.getLocale();
        String message="";
        DiscoveryScope discoveryScope = input.getDiscoveryScope();
        List<DiscoveryRange> discoveryRanges = Lists.newArrayList();
        if (discoveryScope != null) {
            discoveryRanges = discoveryScope.getDiscoveryRanges();
        }
        if (!Utils.isEmpty(discoveryRanges)) {
            List<CreditNetwork> creditNetworkParam = Lists.newArrayList();
            for (DiscoveryRange discoveryRange : discoveryRanges) {
                List<Credit> credits = discoveryRange.getCredits();
                List<CreditNetwork> creditNetworks = Lists.newArrayList();
                for (Credit credit : credits) {
                    Credit creditDb = snmpCreditDBService.queryCreditByName(credit.getName());
                    if (creditDb == null) {
                        log.error("Credit not exists in db--{}", Utils.getLineInfo());
                        message= messageSource.getMessage("credit.not.exist",null,locale);
                        throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"credit.not.exist",null);
                    } else {
                        CreditNetwork creditNetwork = new CreditNetwork();
                        // The row id is a random UUID with the current millis appended.
                        creditNetwork.setId(UUID.randomUUID().toString() + System.currentTimeMillis());
                        creditNetwork.setNetworkId(input.getNetworkId());
                        creditNetwork.setCreditId(creditDb.getCreditId());
                        creditNetwork.setType(0);
                        creditNetworks.add(creditNetwork);
                    }
                }
                creditNetworkParam.addAll(creditNetworks);
            }
            // isAdd is true, to add
            if (isAdd) {
                if(!Utils.isEmpty(creditNetworkParam)){
                    creditNetworkDBService.addCreditNetworks(creditNetworkParam);
                }
            }
            // isAdd is false, to update
            if (!isAdd) {
                List<CreditNetwork> creditNetworks = creditNetworkDBService.queryByNetworkIdAndType(input.getNetworkId(), 0);
                if (!Utils.isEmpty(creditNetworks)) {
                    List<String> creditIdParams = creditNetworkParam.stream().map(e -> e.getCreditId()).collect(Collectors.toList());
                    List<String> creditIds = creditNetworks.stream().map(e -> e.getCreditId()).collect(Collectors.toList());
                    List<CreditNetwork> creditNetworksAdd = Lists.newArrayList();
                    for (CreditNetwork creditNetwork : creditNetworks) {
                        if (!creditIdParams.contains(creditNetwork.getCreditId())) {
                            creditNetworkDBService.deleteById(creditNetwork.getId());
                        }
                    }
                    for (CreditNetwork creditNetwork : creditNetworkParam) {
                        CreditNetwork creditNetworkDB = new CreditNetwork();
                        if (!creditIds.contains(creditNetwork.getCreditId())) {
                            creditNetworkDB = creditNetwork;
                            creditNetworksAdd.add(creditNetworkDB);
                        }
                    }
                    if (!Utils.isEmpty(creditNetworksAdd)) {
                        creditNetworkDBService.addCreditNetworks(creditNetworksAdd);
                    }
                } else if (!Utils.isEmpty(creditNetworkParam)) {
                    creditNetworkDBService.addCreditNetworks(creditNetworkParam);
                }
            }
        }
        return Utils.success(null);
    }

    /**
     * Checks each id with checkElement4Remove and collects the stored networks in input order;
     * that method throws on any problem, so the first bad id aborts the whole list.
     */
    public Result<List<Network>> checkElementList4Remove(List<String> idList) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        List<Network> networks = Lists.newArrayList();
        for(String id:idList){
            Result<Network> rs= checkElement4Remove(id);
            if(!rs.isSuccess()) {
                String message= messageSource.getMessage("common.operation.failed",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.operation.failed",null);
            }
            networks.add(rs.getValue());
        }
        return Utils.success(networks);
    }



}
