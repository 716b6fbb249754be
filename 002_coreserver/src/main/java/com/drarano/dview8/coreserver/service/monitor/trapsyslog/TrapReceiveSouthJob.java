/*
 * Turns a batch of received SNMP trap items into TrapLog records for the alarm service, relays
 * each trap to the configured forward targets, and updates port states from link traps. handle
 * checks each item's ip, network and device, parses its JSON message into a PDUMessage, rebuilds
 * an SNMP PDU and forwards it before the repeat check, so repeats are still relayed. Repeats are
 * then skipped through a content hash kept in the shared cache service. The surviving TrapLogs go
 * to the alarm service and then to updatePortStatuses, which writes interface states to the
 * database and puts one PortStatus batch into the monitor-result cache. postHandle records the
 * outcome on the stored task.
 */
package com.drarano.dview8.coreserver.service.monitor.trapsyslog;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.PDUMessage;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.SnmpUtils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.database.service.settings.ForwardTrapDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;

public class TrapReceiveSouthJob extends CoreServerJob<List<LogItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(TrapReceiveSouthJob.class);
    /**
     * Shared cache holding both the trap repeat hashes and the port status results.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private TrapLogDBService trapLogDBService;

    private ForwardTrapDBService forwardTrapDBService;

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private TrapOIDDBService trapOIDDBService;

    private CoreServerAlarmService coreServerAlarmService;

    private InterfaceDBService interfaceDBService;

    @Override
    public boolean check() {
        // Imposes no precondition: every job passes this check.
        return true;
    }

    @Override
    public Boolean handle() {
        List<PDU> pdus = new ArrayList<PDU>();
        List<LogItem> context = getJobContent();
        if (LogPrint.LogTrap) {
            logger.info("[Trap] {}", Utils.obj2JsonStr(context));
        }
        // An empty or missing batch returns true at once; nothing is forwarded or cached.
        if (Utils.isEmpty(context)) {
            logger.info("[Trap @ Task] Empty traps.");
            return true;
        }
        List<TrapLog> trapLogs = new ArrayList<TrapLog>();
        Date receiveTime = new Date();
        for (LogItem trapItem : context) {
            if (trapItem == null) {
                logger.info("Trap is null.");
                continue;
            }
            // Items are checked for ip, then networkId, then deviceId; a failed check skips the
            // item without forwarding or caching it.
            String IP = trapItem.getIp();
            if (Utils.isEmpty(IP)) {
                logger.info("Invalid ip address for the trap(ip:{}).{}", IP, trapItem.toString());
                continue;
            }
            String networkId = trapItem.getNetworkId();
            if (Utils.isEmpty(networkId)) {
                logger.error("Invalid networkId for the trap.{}", trapItem.toString());
                continue;
            }

            String deviceId = trapItem.getDeviceId();
            // Only null counts as unmanaged; the id comes from the LogItem itself and no lookup is
            // done here.
            if (deviceId == null) {
                logger.info("Received a message sent by a device(ip: {}, networkId: {}) that is not managed.", IP, networkId);
                continue;
            }
            String message = trapItem.getMessage();
            // The message field carries the trap as JSON; a null parse result skips the item.
            PDUMessage pduMessage = Utils.jsonStr2Obj(message, PDUMessage.class);
            if (null == pduMessage) {
                logger.error("PDUMessage is invalid.");
                continue;
            }
            PDU pdu = SnmpUtils.createPDU(pduMessage);
            if(null != pdu){
                logger.debug("Create PDU failed.{}", pduMessage.toString());
                pdus.add(pdu);
            }

            // Forwarding happens before the repeat check below, so a repeated trap is forwarded
            // again each time it arrives.
            forwardPdu(pdu);

            // The hash includes deviceId, so the same trap from two devices is logged for both;
            // unlike in the syslog job, the hash is cached only after the item passed every check.
            Integer hashCode = computeTrapHash(pduMessage, deviceId);
            Integer cachedHashCode = coreServerCacheService.getLogHashCode(hashCode);
            if (cachedHashCode != null) {
                logger.info("Same PDU received in a minute.{}", pduMessage.toString());
                continue;
            }
            coreServerCacheService.putLogHashCode(hashCode, hashCode);
            String id = Utils.getUUID();
            // The TrapLog keeps the full binding list with all values, not the reduced copy used
            // for hashing; both time fields share the batch's receiveTime.
            TrapLog trapLog = new TrapLog(id, deviceId, IP, pduMessage.getTrapOid(), null, pduMessage.getSnmpVersion(),
                    pduMessage.getGenericType(), pduMessage.getContents(), null, receiveTime, receiveTime);
            trapLogs.add(trapLog);
        }

        // Alarms run before port updates, and both run only when at least one trap survived.
        if (!Utils.isEmpty(trapLogs)) {
            coreServerAlarmService.generateTrapAlarms(trapLogs);
            updatePortStatuses(trapLogs);
        }

        return true;
    }

    /**
     * Sends this one PDU to each configured target in turn through SnmpUtils.send. The target list
     * is queried once per trap. Any exception, including one from a single target, is logged and
     * stops the remaining sends for that trap.
     */
    private void forwardPdu(PDU pdu){
        try{
            List<PDU> outpdus = new ArrayList<>();
            outpdus.add(pdu);
            List<ForwardTrap> forwardTraps = forwardTrapDBService.queryAll();
            if (!Utils.isEmpty(forwardTraps)) {
                for (ForwardTrap out : forwardTraps) {
                    String outIp = out.getDestinationHost();
                    Integer outPort = out.getDestinationPort();
                    SnmpUtils.send(outIp, outPort, outpdus);
                }
            }
        }catch(Exception e){
            logger.error("Forward Traps meet exception. {}",Utils.getErrorMsg(e));
        }
    }

    // Hash of the trap without the sysUpTime value, used to drop repeated traps
    private Integer computeTrapHash(PDUMessage pduMessage, String deviceId) {
        // Only the fields copied below take part in the hash, and empty or null ones stay unset on
        // the copy.
        PDUMessage pduMessageCopy = new PDUMessage();
        if (pduMessage.getType() != null) {
            pduMessageCopy.setType(pduMessage.getType());
        }
        if (!Utils.isEmpty(pduMessage.getSnmpVersion())) {
            pduMessageCopy.setSnmpVersion(pduMessage.getSnmpVersion());
        }
        if (!Utils.isEmpty(pduMessage.getGenericType())) {
            pduMessageCopy.setGenericType(pduMessage.getGenericType());
        }
        if (!Utils.isEmpty(pduMessage.getTrapOid())) {
            pduMessageCopy.setTrapOid(pduMessage.getTrapOid());
        }
        if (!Utils.isEmpty(pduMessage.getEnterprise())) {
            pduMessageCopy.setEnterprise(pduMessage.getEnterprise());
        }
        if (pduMessage.getGenericTrap() != null) {
            pduMessageCopy.setGenericTrap(pduMessage.getGenericTrap());
        }
        if (pduMessage.getSpecificTrap() != null) {
            pduMessageCopy.setSpecificTrap(pduMessage.getSpecificTrap());
        }
        List<TrapBindingVariable> contents = pduMessage.getContents();
        List<TrapBindingVariable> newContents = Lists.newArrayList();
        if (!Utils.isEmpty(contents)) {
            for (TrapBindingVariable trapBindingVariable : contents) {
                TrapBindingVariable newTBV = new TrapBindingVariable();
                // A binding keeps its OID but loses its value when the value is empty or the OID
                // equals the excluded one, compared ignoring case, so two traps that differ only
                // there give the same hash.
                if (!Utils.isEmpty(trapBindingVariable.getValue())) {
                    if (!"1.3.6.1.2.1.1.3.0".equalsIgnoreCase(trapBindingVariable.getOid())) {
                        newTBV.setValue(trapBindingVariable.getValue());
                    }
                }
                newTBV.setOid(trapBindingVariable.getOid());
                newContents.add(newTBV);
            }
        }
        pduMessageCopy.setContents(newContents);
        String pduMessageStr = pduMessageCopy.toString();
        // Appending deviceId makes equal traps from different devices give different strings.
        pduMessageStr += deviceId;
        return pduMessageStr.hashCode();
    }

    /**
     * Reads port states from LinkDown and LinkUp traps only. For each such trap it takes ifIndex,
     * admin and oper from the bindings and maps the two states to Up or Down. It writes them per
     * interface through interfaceDBService and collects one PortStatus per trap for a single cache
     * write at the end.
     */
    private void updatePortStatuses(List<TrapLog> trapLogs) {
        if (Utils.isEmpty(trapLogs)) {
            return;
        }
        String ifIndex = null;
        String admin = null;
        String oper = null;
        List<PortStatus> portStatuses = new ArrayList<PortStatus>();
        for (TrapLog log : trapLogs) {
            // Reset for each trap so values from an earlier trap never carry over.
            ifIndex = null;
            admin = null;
            oper = null;
            if (log == null) {
                continue;
            }
            if (!"LinkDown".equalsIgnoreCase(log.getGenericType()) && !"LinkUp".equalsIgnoreCase(log.getGenericType())) {
                continue;
            }
            if (!Utils.isEmpty(log.getContent())) {
                // The content is the binding list handle took from the PDUMessage, hence the
                // double cast.
                List<TrapBindingVariable> contents = (List<TrapBindingVariable>) (List) log.getContent();
                for (TrapBindingVariable content : contents) {
                    if (content == null) {
                        continue;
                    }
                    if (Utils.isEmpty(content.getOid()) || Utils.isEmpty(content.getValue())) {
                        continue;
                    }
                    // The checks run in this order with contains, so the first matching OID
                    // decides which value a binding sets; if a trap repeats a binding, the last
                    // one wins.
                    if (content.getOid().contains("1.3.6.1.2.1.2.2.1.1")) {
                        ifIndex = content.getValue();
                        continue;
                    }
                    if (content.getOid().contains("1.3.6.1.2.1.2.2.1.7")) {
                        admin = content.getValue();
                        continue;
                    }
                    if (content.getOid().contains("1.3.6.1.2.1.2.2.1.8")) {
                        oper = content.getValue();
                    }
                }

                // A trap missing any of the three values, or with a non-numeric ifIndex, is
                // skipped without touching the database.
                if (Utils.isEmpty(ifIndex) || !Utils.isNumeric(ifIndex)) continue;
                if (Utils.isEmpty(admin)) continue;
                if (Utils.isEmpty(oper)) continue;
                // Only "1" and "2" are accepted for either state; any other value, e.g. "3", skips
                // the trap.
                if (admin.contentEquals("1")) {
                    admin = "Up";
                } else if (admin.contentEquals("2")) {
                    admin = "Down";
                } else {
                    continue;
                }
                if (oper.contentEquals("1")) {
                    oper = "Up";
                } else if (oper.contentEquals("2")) {
                    oper = "Down";
                } else {
                    continue;
                }
                if (ifIndex != null) {
                    PortStatus portStatus = new PortStatus();
                    portStatus.setDeviceId(log.getDeviceId());
                    portStatus.setIfIndex(Integer.valueOf(ifIndex));
                    portStatus.setCreateTime(log.getCreateTime());
                    // Example: bindings giving ifIndex "3", admin "1" and oper "2" become Up and
                    // Down, so port 3 gets status Down with cause "trap".
                    portStatus.setStatus(combineAdminStatus(admin, oper));
                    portStatus.setCause("trap");

                    portStatuses.add(portStatus);
                }
                // One database write per accepted trap, made in batch order, even when several
                // traps name the same port.
                interfaceDBService.modifyAdminStatus(log.getDeviceId(), Integer.valueOf(ifIndex), admin, oper);
            }
        }
        // All statuses of the batch go into one JSONObject under "portStatuses", wrapped in a
        // one-element list and stored under the "PortStatus" key; nothing is stored when no trap
        // qualified.
        if (!Utils.isEmpty(portStatuses)) {
            List<JSONObject> json = new ArrayList<JSONObject>();
            JSONObject jObject = new JSONObject();
            jObject.put("portStatuses", portStatuses);
            json.add(jObject);
            coreServerCacheService.putMonitorResultData("PortStatus", json);
        }
    }

    /**
     * Up/Up gives Up and Up/Down gives Down; admin Down, or any other mix, keeps the initial
     * "Disable".
     */
    private String combineAdminStatus(String admin, String oper) {
        String admin_status = "Disable";
        if ("Up".equalsIgnoreCase(admin) && "Up".equalsIgnoreCase(oper)) {
            admin_status = "Up";
        } else if ("Up".equalsIgnoreCase(admin) && "Down".equalsIgnoreCase(oper)) {
            admin_status = "Down";
        } else if ("Down".equalsIgnoreCase(admin)) {
            admin_status = "Disable";
        }
        return admin_status;
    }

    @Override
    public void postHandle(Boolean s) {
        // Updates the copy read back from the database, so a task missing there is skipped without
        // error; null or false counts as failure.
        Task task = getJob();
        String taskId = task.getTaskId();
        Task storedTask = taskDBService.queryTaskById(taskId);
        if (storedTask != null) {
            if (s != null && s) {
                storedTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                storedTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // The base job's message is stored as the error message on success as well.
            storedTask.setErrorMessage(this.getMsg());
            storedTask.setUpdateTime(new Date());
            storedTask.setResult(task.getResult());
            taskDBService.modifyTaskById(storedTask);
        }

        // Failed runs are moved to the failure-task store under "South" whether or not the stored
        // task was found.
        if (s == null || !s) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
        }
    }

    /**
     * Accessors for setter injection; handle uses the cache, alarm, forward-trap and interface
     * services, and postHandle uses the two task services.
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public TrapLogDBService getTrapLogDBService() {
        return trapLogDBService;
    }

    public void setTrapLogDBService(TrapLogDBService trapLogDBService) {
        this.trapLogDBService = trapLogDBService;
    }

    public ForwardTrapDBService getForwardTrapDBService() {
        return forwardTrapDBService;
    }

    public void setForwardTrapDBService(ForwardTrapDBService forwardTrapDBService) {
        this.forwardTrapDBService = forwardTrapDBService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public TrapOIDDBService getTrapOIDDBService() {
        return trapOIDDBService;
    }

    public void setTrapOIDDBService(TrapOIDDBService trapOIDDBService) {
        this.trapOIDDBService = trapOIDDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

    public InterfaceDBService getInterfaceDBService() {
        return interfaceDBService;
    }

    public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }
}
