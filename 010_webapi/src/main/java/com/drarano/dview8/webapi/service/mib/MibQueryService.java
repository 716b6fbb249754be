/*
 * Runs an SNMP command from a MIB browser request and returns the result with readable names and
 * values. snmpOperation validates the input and builds an SnmpImmediate command. A network whose
 * probe id contains "LocalProbe" runs the command in-process; any other network submits a task to
 * its probe and polls the task store for the result. For set commands an audit entry is written,
 * and each returned variable binding goes through translateResult, which matches its OID against
 * MIB nodes. Those nodes are held in the mibNodeHash field, which the synchronized snmpOperation
 * shares with translateResult and resets before each normal return. checkIPWriteble separately
 * decides whether the logged-in user may write to a device IP.
 */
package com.drarano.dview8.webapi.service.mib;

import com.carrotsearch.sizeof.RamUsageEstimator;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.mib.MibNode;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.SnmpSyntaxUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.mibbrowser.MibNodePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.mibBrowser.SnmpReadInput;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring keeps a single instance of this service, so the mibNodeHash field is shared by all
 * requests; the synchronized snmpOperation stops two calls from working on it at once.
 */
@Service
public class MibQueryService extends AbstractAuthorityService {
    private static final Logger log = LoggerFactory.getLogger(MibQueryService.class);
    @Autowired
    private TaskDBService dataServerTaskService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private UserInfoDBService userInfoDBService;

    @Autowired
    private UserDBService userDBService;

    @Autowired
    private WebApiUtils webApiUtils;

    /**
     * The inline instance is replaced when Spring injects the field.
     */
    @Autowired
    private SnmpSyntaxUtils snmpSyntaxUtils = new SnmpSyntaxUtils();

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private DeviceConfigLogDBService deviceConfigLogDBService;

    @Autowired
    private MibNodePersistence mibNodePersistence;

    /**
     * Maps a variable binding OID, or a preloaded node OID, to its MIB node. A null value records
     * that no scalar or table-column node was found for that OID, so repeated OIDs skip the
     * lookup.
     */
    private Map<String, MibNode> mibNodeHash = new LinkedHashMap<String, MibNode>();

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Runs an SNMP operation against a device and translates the result with the MIB tree.
     * 
     * @param input SNMP operation parameters
     */
    public synchronized Result<SnmpReturn> snmpOperation(SnmpReadInput input) throws Exception {
        // The access-mode check runs before any input validation, so a visitor is refused even
        // when the input is invalid.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (input.getCredit() == null) {
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Either a single OID or a list of variable bindings is enough; only a request with
        // neither is rejected.
        if (input.getOid() == null && input.getInputVbList() == null) {
            String message = messageSource.getMessage("mib.oid.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "mib.oid.empty", null);
        }

        // Copies the request fields into the command object that either the local executor or the
        // remote probe task receives.
        SnmpImmediate snmpCommand = new SnmpImmediate();
        snmpCommand.setInputCommand(input.getInputCommand());
        snmpCommand.setCredit(input.getCredit());
        snmpCommand.setDstIp(input.getDeviceIp());
        snmpCommand.setInputOid(input.getOid());
        snmpCommand.setWalkOid(input.getWalkOid());
        snmpCommand.setInputVbList(input.getInputVbList());
        snmpCommand.setSetValue(input.getSetValue());
        snmpCommand.setSyntax(input.getSyntax());

        // The network supplies the probe id that chooses between local execution and a remote
        // task.
        Network network = networkDBService.selectSimpleNetworkById(input.getNetworkId());
        String message = null;
        if (network == null) {
            message = messageSource.getMessage("network.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "network.not.exist", null);
        }

        // Walk, table, column and batch-get commands can return many OIDs under one walk OID.
        // Preloading the nodes for that OID lets translateResult look in memory instead of
        // querying the database once per sub-identifier.
        boolean isWalk = false;
        if (input.getInputCommand() != null && (input.getInputCommand().equals("snmpWalkStep")
                || input.getInputCommand().equals("snmpTable")
                || input.getInputCommand().equals("snmpColumn") || input.getInputCommand().equals("snmpBatchGet"))) {
            isWalk = true;
            // A fresh map is created so entries from an earlier call cannot match this call's
            // OIDs.
            mibNodeHash = new LinkedHashMap<>();

            List<MibNode> queryWalkRs = mibNodePersistence.queryMibNodesByOidHead(input.getWalkOid());
            if (!Utils.isEmpty(queryWalkRs)) {
                for (MibNode node : queryWalkRs) {
                    mibNodeHash.put(node.getOid(), node);
                }
            }
        }

        SnmpReturn toolCommandResult = null;

        String probeId = network.getProbeId();
        if (probeId != null && probeId.contains("LocalProbe")) {
            toolCommandResult = snmpSyntaxUtils.executeSnmp(snmpCommand, null);
            if (LogPrint.logMibBrowser) {
                log.info("[snmpOperation @ LocalProbe] \ninput:{}\nsnmpCommand:{}\nresult:{}", Utils.obj2JsonStr(input),
                        Utils.obj2JsonStr(snmpCommand), Utils.obj2JsonStr(toolCommandResult));
            }
            // An SNMP error code of -1 is reported to the caller as a timeout, which replaces any
            // message the executor set.
            if (toolCommandResult != null && toolCommandResult.getSnmpErrorCode() != null
                    && toolCommandResult.getSnmpErrorCode().equals(-1)) {
                toolCommandResult.setMessage("TimeOut");
            }

            // The audit entry is written before translation. It only does anything for snmpSet
            // commands and records the raw error code and message.
            recordDeviceConfigLog(toolCommandResult, input);

            if (toolCommandResult != null && toolCommandResult.getResultObject() != null) {
                // Debug output of the result count and its estimated memory size in kilobytes.
                log.debug("List<Mib Query> Size:{}, Total:{}kb", toolCommandResult.getResultObject().size(),
                        RamUsageEstimator.sizeOf(toolCommandResult.getResultObject()) / 1024);
                for (VariableBind vb : toolCommandResult.getResultObject()) {
                    translateResult(vb, isWalk);
                }
            }

            // Results grouped in resultHash are translated like resultObject; null lists in the
            // map are skipped.
            if (toolCommandResult != null && toolCommandResult.getResultHash() != null) {
                for (List<VariableBind> vbs : toolCommandResult.getResultHash().values()) {
                    if (vbs != null) {
                        for (VariableBind vb : vbs) {
                            translateResult(vb, isWalk);
                        }
                    }
                }
            }

            // The local branch turns a null error code into 0 and a null message into ""; the
            // remote branch below does not.
            if (toolCommandResult != null && toolCommandResult.getSnmpErrorCode() == null) {
                toolCommandResult.setSnmpErrorCode(0);
            }
            if (toolCommandResult != null && toolCommandResult.getMessage() == null) {
                toolCommandResult.setMessage("");
            }
            mibNodeHash = new LinkedHashMap<String, MibNode>();
            return Utils.success(toolCommandResult);
        } else {
            List<String> probeIds = Lists.newArrayList();
            probeIds.add(probeId);
            // Remote branch: the command goes to the network's probe as an "snmp-operation" task,
            // and the probe writes its result back into the task record.
            Task task = webApiUtils.submitTask2CoreServerPro(snmpCommand, null, "snmp-operation", probeIds, null, null);
            // Polls up to 15 times, sleeping one second after each poll that has no result, so the
            // wait is about 15 seconds. If no result appears, toolCommandResult stays null: a set
            // is logged as "Snmp operation timeout" and success is returned with a null body.
            for (int i = 0; i < 15; i++) {
                Task taskResult = dataServerTaskService.queryTaskById(task.getTaskId());
                // A missing task record aborts at once with an error instead of continuing to
                // poll.
                if (taskResult == null) {
                    log.error("task value is null: {}", Utils.getLineInfo());
                    message = messageSource.getMessage("task.info.empty", null, locale);
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "task.info.empty", null);
                }
                try {
                    if (taskResult.getResult() != null) {
                        // Stops polling at the first non-null result. If it cannot be parsed, the
                        // audit entry is written with a null result and the request fails with
                        // "snmp.operation.failed".
                        toolCommandResult = (SnmpReturn) Utils.jsonStr2Obj(taskResult.getResult(), SnmpReturn.class);
                        break;
                    }
                } catch (Exception e) {
                    recordDeviceConfigLog(toolCommandResult, input);
                    log.error("MIB Broser Meet Exception. -{}", Utils.getErrorMsg(e));
                    message = messageSource.getMessage("snmp.operation.failed", null, locale);
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "snmp.operation.failed", null);
                }

                try {
                    // An interrupt during the wait is only printed, and polling continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // As in the local branch, error code -1 is reported as "TimeOut".
            if (toolCommandResult != null && toolCommandResult.getSnmpErrorCode() != null
                    && toolCommandResult.getSnmpErrorCode().equals(-1)) {
                toolCommandResult.setMessage("TimeOut");
            }

            recordDeviceConfigLog(toolCommandResult, input);

            if (toolCommandResult != null && toolCommandResult.getResultObject() != null) {
                for (VariableBind vb : toolCommandResult.getResultObject()) {
                    translateResult(vb, isWalk);
                }
            }

            if (toolCommandResult != null && toolCommandResult.getResultHash() != null) {
                for (List<VariableBind> vbs : toolCommandResult.getResultHash().values()) {
                    if (vbs != null) {
                        for (VariableBind vb : vbs) {
                            translateResult(vb, isWalk);
                        }
                    }
                }
            }
            if (LogPrint.logMibBrowser) {
                log.info("[snmpOperation @ {}] \ninput:{}\nsnmpCommand:{}\nresult:{}", probeId, Utils.obj2JsonStr(input),
                        Utils.obj2JsonStr(snmpCommand), Utils.obj2JsonStr(toolCommandResult));
            }
            mibNodeHash = new LinkedHashMap<String, MibNode>();
            return Utils.success(toolCommandResult);
        }
    }

    /**
     * Sets the readable OID and value on one variable binding. It finds a MIB node for the OID,
     * either directly in mibNodeHash or by trying ever shorter prefixes. It then applies
     * formatting for TimeTicks, enumerations, InetAddress and SnmpAdminString.
     */
    private void translateResult(VariableBind vb, boolean isWalk) {
        // Cache-only mode applies only to walk-type commands whose preload returned nodes.
        // Otherwise each prefix is looked up in the database.
        boolean isQueryFromCache = false;
        if (!Utils.isEmpty(mibNodeHash) && isWalk) {
            isQueryFromCache = true;
        }
        MibNode mibNode = null;
        // An exact hit may be a cached null, which skips the prefix search and leaves only the
        // TimeTicks formatting to apply.
        if (mibNodeHash.containsKey(vb.getOid())) {
            mibNode = mibNodeHash.get(vb.getOid());
        } else {
            String searchOid = vb.getOid();
            // An OID with no dot gives a one-element array and skips the prefix search; it is then
            // cached as null.
            String[] arr = searchOid.split("\\.");
            if (arr.length > 1) {
                // Walk up the OID, dropping the last sub-identifier until a MIB node matches
                for (int i = arr.length - 1; i >= 0; i--) {
                    // In cache mode the list holds at most the one node stored under the current
                    // prefix.
                    List<MibNode> list = new ArrayList<>();
                    if (isQueryFromCache) {
                        MibNode element = mibNodeHash.get(searchOid);
                        if (element != null)
                            list.add(element);
                    } else {
                        list = mibNodePersistence.queryMibNodes(searchOid);
                    }
                    if (list != null && list.size() > 0 && list.get(0) != null) {
                        if ((list.get(0).getIsScalar() != null && list.get(0).getIsScalar()
                                || (list.get(0).getIsTableColumn() != null && list.get(0).getIsTableColumn()))) {
                            // mibNode is set before the break check, so only the first node in the
                            // list is used. If it has a value list, the label whose integer
                            // matches the value text (ignoring case) becomes the translated value,
                            // e.g. a value of "2" with entry down=2 gives "down".
                            for (MibNode tempNode : list) {
                                Map<String, Integer> map = tempNode.getValueList();
                                if (map == null) {
                                    mibNode = tempNode;
                                    break;
                                } else {
                                    mibNode = tempNode;
                                    for (Map.Entry<String, Integer> entry : map.entrySet()) {
                                        if (entry.getValue().toString().equalsIgnoreCase(vb.getValueStr())) {
                                            vb.setTranslateValue(entry.getKey());
                                            break;
                                        }
                                    }
                                    if (mibNode != null) {
                                        break;
                                    }
                                }
                            }
                            // The node is cached under the full binding OID, not the matched
                            // prefix, so later bindings with the same OID hit at once.
                            mibNodeHash.put(vb.getOid(), mibNode);
                            break;
                        } else {
                            mibNodeHash.put(vb.getOid(), null);
                            break;
                        }
                    } else if (!Utils.isEmpty(searchOid) && searchOid.contains(".")) {
                        // Drops the last sub-identifier and retries. The loop runs at most once
                        // per component, so it ends even if nothing matches.
                        searchOid = searchOid.substring(0, searchOid.lastIndexOf("."));
                    }
                }
            }
            // Caches a miss when no prefix matched, so the same OID is not searched again.
            if (!mibNodeHash.containsKey(vb.getOid())) {
                mibNodeHash.put(vb.getOid(), null);
            }
        }

        // TimeTicks values become the formatted uptime followed by the raw ticks in parentheses.
        // This replaces any enumeration label set above, and a non-numeric value is left
        // untranslated.
        if (vb.getSyntax().equalsIgnoreCase("TimeTicks")) {
            try {
                Long time = Long.parseLong(vb.getValueStr());
                vb.setTranslateValue(Utils.formatSysUpTime(time) + " (" + vb.getValueStr() + ")");
            } catch (NumberFormatException n) {
            }
        }

        if (mibNode != null) {
            vb.setTranslateOid(vb.getOid().replace(mibNode.getOid(), mibNode.getName()));
            if (mibNode.getComposedSyntax() != null) {
                if (mibNode.getComposedSyntax().equalsIgnoreCase("InetAddress")) {
                    String[] arr = vb.getValueStr().split("\\:");
                    if (arr != null && arr.length == 4) {
                        String translateStr = "";
                        for (int i = 0; i < arr.length; i++) {
                            if (!translateStr.equalsIgnoreCase("")) {
                                translateStr += '.';
                            }
                            translateStr += Integer.parseInt(arr[i], 16) + "";
                        }
                        vb.setTranslateValue(translateStr);
                    }
                } else if (mibNode.getComposedSyntax().equalsIgnoreCase("SnmpAdminString")) {
                    // SnmpAdminString values of "default", or with no colon, keep their raw text.
                    // Otherwise each hex byte except "00" becomes a character and the raw text is
                    // appended in brackets, e.g. "41:42:00" gives "AB[41:42:00]". Invalid hex
                    // leaves the value untranslated.
                    if (vb.getValueStr().equalsIgnoreCase("default")) {
                        return;
                    } else {
                        String[] arr = vb.getValueStr().split("\\:");
                        if (arr.length <= 1) {
                            return;
                        } else {
                            String translateStr = "";
                            try {
                                for (int i = 0; i < arr.length; i++) {
                                    if (!arr[i].equalsIgnoreCase("00")) {
                                        translateStr += (char) Integer.parseInt(arr[i], 16);
                                    }
                                }
                            } catch (NumberFormatException n) {
                                return;
                            }
                            translateStr += "[" + vb.getValueStr() + "]";
                            vb.setTranslateValue(translateStr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one device configuration log entry for an snmpSet command, but only when a device
     * with that IP exists in the request's network. The entry holds a single SNMP template item
     * with the set OID, value and syntax, and a result of Done or Failed.
     */
    private void recordDeviceConfigLog(SnmpReturn toolCommandResult, SnmpReadInput input) throws Exception {
        if (!"snmpSet".equalsIgnoreCase(input.getInputCommand())) {
            return;
        }
        Device device = deviceDBService.queryByIpAndNetId(input.getDeviceIp(), input.getNetworkId());
        if (device == null) {
            return;
        }
        String command = input.getInputCommand();
        String function = "Mib Browser " + command;
        DeviceConfigLog configLog = new DeviceConfigLog();
        configLog.setId(Utils.getUUID());
        configLog.setUserId(this.getUserId());
        configLog.setDeviceId(device.getId());
        configLog.setNetworkId(device.getNetworkId());
        configLog.setConfigFunction(function);
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network != null) {
            configLog.setSiteId(network.getSiteId());
        }

        // A failed result is the default; only a non-null error code of 0 gives "Done". A null
        // result or null code is logged as "Failed(Snmp operation timeout)". The local branch
        // replaces a null code with 0 only after this call, so it is still logged as a timeout.
        boolean failed = true;
        String failedMsg = "";
        if (toolCommandResult != null && toolCommandResult.getSnmpErrorCode() != null) {
            failed = toolCommandResult.getSnmpErrorCode().intValue() != 0;
            failedMsg = toolCommandResult.getMessage();
        } else {
            failedMsg = "Snmp operation timeout";
        }

        configLog.setConfigResult("Done");
        if (failed) {
            configLog.setConfigResult("Failed(" + failedMsg + ")");
        }
        configLog.setConfigType(function);
        configLog.setLogTime(new Date());

        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigCategory(function);
        template.setMethod("SNMP");
        ConfigItem configItem = new ConfigItem();
        configItem.setOid(input.getOid());
        configItem.setValue(input.getSetValue());
        configItem.setValueType(input.getSyntax());

        template.setConfigItems(com.google.common.collect.Lists.newArrayList(configItem));
        // These templates are replaced further down by what enableConfigLogTemplates returns for
        // the same template.
        configLog.setConfigTemplates(com.google.common.collect.Lists.newArrayList(template));
        configLog.setTask("snmp-operation");

        List<ConfigurationTemplate> list = ConfigTemplateUtils
                .enableConfigLogTemplates(com.google.common.collect.Lists.newArrayList(template));
        configLog.setConfigTemplates(list);
        deviceConfigLogDBService.createSystemLogs(com.google.common.collect.Lists.newArrayList(configLog));
    }

    /**
     * Returns true when no device has this IP, or when the logged-in user is in the user list of
     * the network of any device with this IP. Returns false when there is no principal, the user
     * record is missing, or no matching network lists the user. The principal is cast to
     * LoginUser.
     */
    public Result<Boolean> checkIPWriteble(String ip) {

        Object userObject = SecurityUtils.getSubject().getPrincipal();
        if (userObject == null) {
            return Utils.success(false);
        }
        UserExpand user = userDBService.queryUserById(((LoginUser) userObject).getUserId());
        if (user == null) {
            return Utils.success(false);
        }

        Map<String, Object> condition = Maps.newHashMap();
        condition.put("ipAddr", ip);
        List<Device> devices = deviceDBService.queryWithConditions(condition);
        // An IP that belongs to no known device is treated as writable by any logged-in user.
        if (devices == null || devices.size() <= 0) {
            return Utils.success(true);
        }

        for (Device device : devices) {
            List<String> userIds = userInfoDBService.queryByNetworkId(device.getNetworkId(), true);
            // The first matching network grants access; the remaining devices are not checked.
            if (userIds.indexOf(user.getUserId()) > -1) {
                return Utils.success(true);
            }
        }
        return Utils.success(false);
    }

}
