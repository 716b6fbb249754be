/*
 * Runs on-demand monitoring for one cached device and reports the result as an action-script
 * result. Each refresh looks up the device in MonitorCache, its template in TemplateCache and its
 * credentials in CreditCache, then narrows the monitor templates to what was asked for. It gathers
 * HTTP, SNMP and port data into a DeviceAllMonitors, serialises it to JSON and sends it with a
 * status code through outputProvider. WMI refreshes are handed to a thread pool and not awaited.
 * Every SNMP run creates its own Snmp4jProvider: the listener is opened before snmpAccess and
 * closed after the queries. WMI discovery runs one query and, if rows come back, queues the result
 * on the WMI discovery queue.
 */
package com.drarano.dview8.probe.service.realtime.monitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.PortMonitorItem;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.IpArp;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.cache.TemplateCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.service.monitor.MonitorUtils;
import com.drarano.dview8.probe.service.monitor.PortMonitorUtils;
import com.drarano.dview8.probe.service.wmic.WmicCmdThread;
import com.drarano.dview8.probe.service.wmic.WmicService;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ImmediatelyMonitorService {

    private static final Logger log = LoggerFactory.getLogger(ImmediatelyMonitorService.class);

    @Autowired
    private ProbeOutputProvider outputProvider;

    /**
     * WMI refresh jobs go to this named pool, so immediatelyRefreshByWmiOrCli returns without
     * waiting for their results.
     */
    @Resource(name = "wmi-mon-t")
    private ThreadPoolTaskExecutor wmiMonThreadPoolTaskExecutor;

    /**
     * Returns true only when the single Win32_ComputerSystem query returns rows; only then is a
     * WmiWin32Info queued. Any exception, including one from a null credit, yields false with
     * nothing logged.
     */
    public boolean discoveryByWmi(String deviceIp, String deviceMac, AccountCredit credit, String networkId) {
        // 直接发起wmi执行一条数据获取语句
        String nameSpace = "root\\cimv2";
        String cmd = "SELECT Model,Name,Description FROM Win32_ComputerSystem";
        List<Map<String, String>> rs = null;
        try {
            rs = WmicService.executeWmicCmd(deviceIp, credit.getUserName(), credit.getPassword(), credit.getDomain(), cmd, nameSpace);
            // A null or empty result means nothing is queued and the call returns false.
            if (Utils.isEmpty(rs)) {
                return false;
            } else {
                // The MAC is resolved by ARP when not supplied, and falls back to "N/A", because
                // it becomes the id of the queued info.
                if (Utils.isEmpty(deviceMac)) {
                    deviceMac = IpArp.getMacByArpCmd(deviceIp);
                    if (Utils.isEmpty(deviceMac))
                        deviceMac = "N/A";
                }
                WmiWin32Info info = new WmiWin32Info();
                info.setElementId(networkId);
                info.setDeviceIp(deviceIp);
                Map<String, List<Map<String, String>>> rsMap = new HashMap<>();
                info.setRs(rsMap);
                info.setId(deviceMac);
                rsMap.put("device discovery", rs);// 就一个自定义字串而已。不做解析
                info.setCredit(credit);
                ProbeQueue.getWmiDiscoveryQueue().offer(info);
            }
            return true;
        } catch (Exception e) {// 不打印堆栈
            return false;
        }
    }

    /**
     * immediatelyRefreshByWmiOrCli .
     */
    public void immediatelyRefreshByWmiOrCli(List<String> deviceIds, String type, List<MonitorTemplate> monitorTemplates) {
        // A null or empty id list does nothing.
        if (Utils.isEmpty(deviceIds))
            return;
        for (String deviceId : deviceIds) {
            // A device missing from the monitor cache is skipped with no log.
            Map<String, MonitorDevice> id2MonitorDevMap = MonitorCache.getId2MonitorDevMap();
            if (!Utils.isEmpty(id2MonitorDevMap) && id2MonitorDevMap.containsKey(deviceId)) {
                AccountCreditEx credit = null;
                // The type picks the credit map. Any type other than WMI or CLI leaves credit
                // null, so every device is skipped.
                if ("WMI".equalsIgnoreCase(type)) {
                    Map<String, AccountCreditEx> deviceId2WmicCreditMap = CreditCache.getDeviceId2WmicCreditMap();
                    credit = deviceId2WmicCreditMap.get(deviceId);
                }
                if ("CLI".equalsIgnoreCase(type)) {
                    credit = CreditCache.getDeviceId2CliCreditMap().get(deviceId);
                }
                if (credit == null)
                    continue;

                MonitorDevice device = id2MonitorDevMap.get(deviceId);
                // When no templates were passed, the list loaded for this device stays in the
                // parameter. Later devices in the same call then reuse that list instead of
                // loading their own.
                if (monitorTemplates == null && device != null) {
                    String devTemId = device.getDeviceTemId();
                    monitorTemplates = TemplateCache.getMonitorTemplateByDevTemId(devTemId);
                }
                if (Utils.isEmpty(monitorTemplates))
                    continue;

                List<MonitorTemplate> wmiMts = new ArrayList<MonitorTemplate>();
                List<MonitorTemplate> cliMts = new ArrayList<MonitorTemplate>();
                // Templates are kept only when their protocol matches the requested type, so at
                // most one of the two lists fills in a given call.
                for (MonitorTemplate mt : monitorTemplates) {
                    if ("WMI".equalsIgnoreCase(type) && "WMI".equalsIgnoreCase(mt.getProtocol())) {
                        wmiMts.add(mt);
                    }
                    if ("CLI".equalsIgnoreCase(type) && "CLI".equalsIgnoreCase(mt.getProtocol())) {
                        cliMts.add(mt);
                    }
                }
                if (!Utils.isEmpty(wmiMts)) {
                    // The WMI job is submitted and not awaited, so its data is not part of what
                    // this method or immediatelyRefreshDevice reports.
                    WmicCmdThread task = new WmicCmdThread(deviceId, device.getIpAddr(), credit, wmiMts);
                    wmiMonThreadPoolTaskExecutor.submit(task);
                }
                if (!Utils.isEmpty(cliMts)) {
                }
            }
        }

    }

    /**
     * immediatelyRefreshDevice .
     */
    public Result<Void> immediatelyRefreshDevice(Task task, String deviceId, RealTimeMonitorInfo realTimeMonitorInfo) {
        // The task counts as a firmware one when its id starts with "FW_" plus the device id; for
        // example, device "D1" with task id "FW_D1_x" gives true. This flag only widens logging.
        boolean isFw = task.getTaskId().startsWith("FW_" + deviceId);
        if (isFw && LogPrint.LogFirmwareUpgrade)
            log.info("[FirmwareUpgarde @ RefreshDevice] devId:{},task:{}", deviceId, Utils.obj2JsonStr(task));
        DeviceAllMonitors allMonitors = new DeviceAllMonitors();
        // long consuming, begin
        long start = System.currentTimeMillis();
        MonitorDevice device = null;
        List<MonitorTemplate> monitorTemplates = new ArrayList<>();
        try {
            Map<String, MonitorDevice> id2MonitorDevMap = MonitorCache.getId2MonitorDevMap();
            // Each of the three cache checks returns a failure without sending anything through
            // outputProvider.
            if (Utils.isEmpty(id2MonitorDevMap) || !id2MonitorDevMap.containsKey(deviceId)) {
                String msg = "Probe has not basic caches for the device.";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }
            device = id2MonitorDevMap.get(deviceId);
            String devTemId = device.getDeviceTemId();
            DeviceTemplateDTO dto = TemplateCache.getDeviceTemplateByDeviceTemId(devTemId);
            if (dto == null) {
                String msg = "Probe has not device template for the device.";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }
            monitorTemplates = dto.getMonitorTemplates();
            if (Utils.isEmpty(monitorTemplates)) {
                String msg = "Probe has not related templates for the device.";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }
            PanelTemplate panelTemplate = dto.getPanelTemplate();
            // For a "Monitor" request, only the first template whose category equals the requested
            // category is kept. If none matches, the list is empty and SNMP monitors yield
            // nothing. Nulling the panel template makes handlePorts skip port collection.
            if (realTimeMonitorInfo != null && "Monitor".equalsIgnoreCase(realTimeMonitorInfo.getMonitorType())) {
                List<MonitorTemplate> newMonitorTemplate = new ArrayList<MonitorTemplate>();
                for (MonitorTemplate monitorTemplate : monitorTemplates) {
                    if (monitorTemplate.getMonitorCategoryId().equals(realTimeMonitorInfo.getCategoryType())) {
                        newMonitorTemplate.add(monitorTemplate);
                        break;
                    }
                }
                monitorTemplates = newMonitorTemplate;
                panelTemplate = null;
            }
            // For a "Port" request, all monitor templates are dropped but the panel template
            // stays, so only port data is gathered.
            if (realTimeMonitorInfo != null && "Port".equalsIgnoreCase(realTimeMonitorInfo.getMonitorType())) {
                monitorTemplates = new ArrayList<MonitorTemplate>();
            }

            List<MonitorItem> monitorItems = Lists.newArrayList();
            DeviceMonitorsSet rs = new DeviceMonitorsSet();
            // rs holds the same list object, so items added to monitorItems later show up in rs
            // without being set again.
            rs.setMonitorItems(monitorItems);
            rs.setDeviceId(device.getId());

            // Only online devices get the WMI submission, the synchronous HTTP build into
            // monitorItems and the CLI call. Templates are passed in, so the cache fallback in
            // immediatelyRefreshByWmiOrCli is not used here.
            if (device.isOnline()) {
                List<String> deviceIds = new ArrayList<>();
                deviceIds.add(deviceId);
                // wmi access
                immediatelyRefreshByWmiOrCli(deviceIds, "WMI", monitorTemplates);
                MonitorUtils.buildDeviceHttpResponse(deviceId, device.getIpAddr(), monitorTemplates, monitorItems);
                // cli access
                immediatelyRefreshByWmiOrCli(deviceIds, "CLI", monitorTemplates);
            }
            Snmp4jProvider snmpService = new Snmp4jProvider();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            snmpService.setTagId("ImmediatelyMonitor_" + device.getIpAddr().replace(".", "") + sdf.format(new Date()));
            snmpService.setSnmpListen();
            // A null IP means snmpAccess already closed the listener, which is why closeSnmpListen
            // below runs only in the non-null branch.
            String ip = snmpAccess(device, snmpService);
            if (ip != null) {
                // monitors for host、environment.
                List<MonitorItem> rsSnmpRs = handleMonitors(device, ip, monitorTemplates, snmpService);
                if (!Utils.isEmpty(rsSnmpRs)) {
                    monitorItems.addAll(rsSnmpRs);
                }
                // ports monitor handle
                DevicePortsSet portsSet = handlePorts(device, ip, panelTemplate, snmpService, realTimeMonitorInfo);
                // The ports set is attached only when it holds port items.
                if (null != portsSet && !Utils.isEmpty(portsSet.getPortMonitorItems())) {
                    allMonitors.setPortsSet(portsSet);
                }

                snmpService.closeSnmpListen();
            }
            // The monitors set is attached only when HTTP or SNMP produced at least one item.
            if (!Utils.isEmpty(monitorItems)) {
                allMonitors.setMonitorsSet(rs);
            }
        } catch (Exception e) {
            log.error("Monitoring device failed.{}", Utils.getErrorMsg(e));
            // On an exception the task is marked "Failed" and a failure is returned without
            // sending anything.
            task.setResult("Failed");
            return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
        }
        String resultMsg = Utils.obj2JsonStr(allMonitors);
        if (LogPrint.LogRealTime || (isFw && LogPrint.LogFirmwareUpgrade))
            log.info("[RefreshMonitor] IP:{},refresh:{}\ntemplates:{}\nresult:{}\n", device != null ? device.getIpAddr() : "NULL", System.currentTimeMillis() - start,
                    Utils.obj2JsonStr(monitorTemplates), resultMsg);

        // The success path always sends with status "2", even when both sets are absent and the
        // JSON holds an empty DeviceAllMonitors.
        outputProvider.sendActionScriptRs(resultMsg, task, "2");
        return Utils.success(null);
    }

    /**
     * Checks run in this order: SNMP credit, IP, simulated-IP mapping, then an SNMP reachability
     * probe. Each failed check closes the listener and returns null. On success it returns the
     * address to query, which for a simulated device is the mapped one.
     */
    private String snmpAccess(MonitorDevice device, SnmpService snmpService) {
        String ip = device.getIpAddr();
        try {
            Credit credit = CreditCache.getDeviceId2SnmpCreditMap().get(device.getId());
            if (credit == null) {
                String msg = "immediatelyRefreshDevice Invalid credit for the device.";
                log.info(msg + "-" + device.getIpAddr());
                snmpService.closeSnmpListen();
                return null;
            }

            if (Utils.isEmpty(ip)) {
                String msg = "immediatelyRefreshDevice Invalid IP for the device.";
                log.info(msg + "-" + device.getIpAddr());
                snmpService.closeSnmpListen();
                return null;
            }

            if (ProbeUtils.isSimulatedIp(ip)) {
                // Only the returned IP is mapped; device.getIpAddr() keeps the original, which the
                // results and logs still use.
                ip = ProbeUtils.getSimulatorRealIp(ip);
            }
            if (!ProbeUtils.isSnmpProtocolOpen(snmpService, ip, credit)) {
                String msg = "immediatelyRefreshDevice Snmp Protocol is Closed.";
                log.info(msg + "-" + device.getIpAddr());
                snmpService.closeSnmpListen();
                return null;
            }
            return ip;
        } catch (IOException e) {
            // ignore IOException when access device
            log.error(e.getMessage() + "-" + device.getIpAddr());
            // An IOException is logged and the IP is still returned, so the caller goes on as if
            // SNMP were reachable and the listener stays open.
            return ip;
        }
    }

    /**
     * buildDeviceMonitors-SNMP
     */
    private List<MonitorItem> handleMonitors(MonitorDevice device, String ip, List<MonitorTemplate> monitorTemplates, SnmpService snmpService) {
        List<MonitorItem> monitorItems = Lists.newArrayList();

        // Empty templates give an empty list and a warning, and no SNMP queries run.
        if (Utils.isEmpty(monitorTemplates)) {
            log.warn("Empty monitorTemplates.");
            return monitorItems;
        }
        Credit credit = CreditCache.getDeviceId2SnmpCreditMap().get(device.getId());
        // MonitorUtils fills monitorItems in place using the SNMP credit for the device, which is
        // looked up again here.
        MonitorUtils.buildDeviceMonitors(device.getId(), ip, snmpService, credit, monitorTemplates, monitorItems);
        return monitorItems;
    }

    /**
     * buildDevicePorts
     */
    private DevicePortsSet handlePorts(MonitorDevice device, String ip, PanelTemplate panelTemplate, SnmpService snmpService, RealTimeMonitorInfo realTimeMonitorInfo) {
        DevicePortsSet rs = null;
        // Null is returned when there is no panel template, as after a "Monitor" request, and the
        // caller checks for null.
        if (null == panelTemplate) {
            log.warn("Empty PanelTemplate.");
            return rs;
        }
        Credit credit = CreditCache.getDeviceId2SnmpCreditMap().get(device.getId());

        List<PortMonitorItem> portMonitorItems = Lists.newArrayList();
        // These ifIndexes are computed for every call but used only by the status-based branch.
        List<String> ifIndexes = PortMonitorUtils.isPortNeedMoitor(device);
        rs = new DevicePortsSet();
        // A "Port" request builds a single port by its ifIndex; otherwise ports are built from the
        // needed ifIndexes.
        if (realTimeMonitorInfo != null && "Port".equalsIgnoreCase(realTimeMonitorInfo.getMonitorType())) {
            PortMonitorUtils.buildSingleDevicePort(ip, snmpService, credit, panelTemplate, portMonitorItems, realTimeMonitorInfo.getIfIndex(), rs);
        } else {
            PortMonitorUtils.buildDevicePortsByStatus(ip, snmpService, credit, panelTemplate, portMonitorItems, ifIndexes, rs);
        }
        // When no port items are found, an empty DevicePortsSet comes back, and the caller ignores
        // it because its item list is empty.
        if (!Utils.isEmpty(portMonitorItems)) {
            rs.setDeviceId(device.getId());
            rs.setDeviceIp(device.getIpAddr());
            rs.setPortMonitorItems(portMonitorItems);
            rs.setPanelExecuteTime(new Date());
            // The timestamp is the panel execution time in epoch milliseconds, so the two fields
            // always agree.
            rs.setTimestamp(rs.getPanelExecuteTime().getTime());
        }

        return rs;
    }

    /**
     * execute Script request immediate
     */
    public Result<Void> immediatelyMonitorDevice(Task task, String jsonStr) {
        try {
            // The JSON must carry deviceId and a monitorCategoryIds array. A missing array makes
            // getJSONArray return null, and the exception is caught below as a failure.
            JSONObject json = JSON.parseObject(jsonStr);
            String deviceId = json.getString("deviceId");
            List<String> monitorCategoryIds = json.getJSONArray("monitorCategoryIds").toJavaList(String.class);
            // An empty id or category list returns success without sending anything.
            if (Utils.isEmpty(deviceId) || Utils.isEmpty(monitorCategoryIds)) {
                return Utils.success(null);
            }

            DeviceAllMonitors allMonitors = new DeviceAllMonitors();
            MonitorDevice device = null;
            List<MonitorTemplate> monitorTemplates = Lists.newArrayList();
            Map<String, MonitorDevice> id2MonitorDevMap = MonitorCache.getId2MonitorDevMap();
            if (Utils.isEmpty(id2MonitorDevMap) || !id2MonitorDevMap.containsKey(deviceId)) {
                String msg = "Probe has not basic caches for the device.";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }
            device = id2MonitorDevMap.get(deviceId);
            String devTemId = device.getDeviceTemId();
            DeviceTemplateDTO dto = TemplateCache.getDeviceTemplateByDeviceTemId(devTemId);
            if (dto == null) {
                String msg = "Probe has not device template for the device.";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }
            monitorTemplates = dto.getMonitorTemplates();
            if (Utils.isEmpty(monitorTemplates)) {
                String msg = "Probe has not related templates for the device.";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }
            // Only templates whose category is among the requested ids are kept; for example, ids
            // ["cpu","mem"] keep those two categories. An empty result fails with the ids joined
            // by commas.
            monitorTemplates = monitorTemplates.stream().filter(t -> monitorCategoryIds.contains(t.getMonitorCategoryId())).collect(Collectors.toList());
            if (Utils.isEmpty(monitorTemplates)) {
                String msg = "Device has not related templates(" + String.join(",", monitorCategoryIds) + ").";
                log.error(msg);
                return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, msg);
            }

            List<MonitorItem> monitorItems = Lists.newArrayList();
            DeviceMonitorsSet rs = new DeviceMonitorsSet();
            rs.setMonitorItems(monitorItems);
            rs.setDeviceId(device.getId());

            Snmp4jProvider snmpService = new Snmp4jProvider();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            snmpService.setTagId("DeviceInfoMonitor_" + device.getIpAddr().replace(".", "") + sdf.format(new Date()));
            snmpService.setSnmpListen();
            String ip = null;
            // The count is checked before it is decremented, so snmpAccess runs up to 21 times
            // with 20 sleeps of 5 s, about 100 s at most. The listener is reopened before each
            // retry because each failed attempt closes it. An interrupt during sleep is ignored.
            int count = 20;
            // retry SNMP access, waiting 5 seconds between attempts
            while (true) {
                ip = snmpAccess(device, snmpService);
                if (ip != null || count <= 0) {
                    break;
                }
                count--;
                try {
                    Thread.sleep(5000L);
                } catch (Exception e) {
                }
                snmpService.setSnmpListen();
            }
            // The status starts at "6", becomes "4" when SNMP was never reached, and "2" when any
            // monitor item was collected. For example, reachable SNMP with no items sends "6".
            String result = "6";
            if (ip == null) {
                result = "4";
            }
            // This runs even when ip is null, so the templates are still passed to MonitorUtils
            // with a null address.
            List<MonitorItem> rsSnmpRs = handleMonitors(device, ip, monitorTemplates, snmpService);
            if (!Utils.isEmpty(rsSnmpRs)) {
                monitorItems.addAll(rsSnmpRs);
                result = "2";
            }
            snmpService.closeSnmpListen();
            // Unlike immediatelyRefreshDevice, the monitors set is attached even when it is empty.
            allMonitors.setMonitorsSet(rs);

            String resultMsg = Utils.obj2JsonStr(allMonitors);
            outputProvider.sendActionScriptRs(resultMsg, task, result);
            log.info("[DeviceInfoMonitor] \nIP:{},devId:{}\nmonitorCategoryIds:{}\ntemplates:{}\nresult:{}\ntask:{}\n", device != null ? device.getIpAddr() : "NULL", deviceId,
                    Utils.obj2JsonStr(monitorCategoryIds), Utils.obj2JsonStr(monitorTemplates), resultMsg, Utils.obj2JsonStr(task));

            return Utils.success(null);
        } catch (Exception e) {
            // On an exception, a failure with its message is returned; nothing is sent and the
            // task result is not set.
            return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
        }
    }
}
