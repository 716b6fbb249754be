/*
 * Handles one on-demand device data fetch that tests a monitor template against a single device.
 * addElement rejects null input, or a request missing its IP, credential or template.
 * render2Devices then collects data by the template's protocol: SNMP items through MonitorUtils,
 * HTTP/HTTPS/HTTP2S responses, a CLI call for Telnet or SSH, or WMI queries. The collected items
 * and WMI tables go into one DeviceMonitorsSet, which is sent through the output provider, and the
 * input is returned as the success value.
 */
package com.drarano.dview8.probe.service.tool;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.enums.ProtocolEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateWmi;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.service.monitor.MonitorUtils;
import com.drarano.dview8.probe.service.wmic.WmicService;
import com.drarano.dview8.probe.utils.LogPrint;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProbeDateGetMgrProvider {

    private final static Logger log = LoggerFactory.getLogger(ProbeDateGetMgrProvider.class);

    @Autowired
    private ProbeOutputProvider outputProvider;

    public Result<DeviceDataGet> addElement(Task task,DeviceDataGet element) {
        log.debug("addElement :start");

        // Null task or element is rejected before anything is dereferenced.
        if(null==element||null==task){
            log.error("checkElementAttr : null input");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,"null input", null);
        }

        Result<DeviceDataGet> rsCheck = checkElementAttr(task,element);
        if (!rsCheck.isSuccess()) {
            log.error("addElement({}) : {}", element.getClass().getSimpleName(), rsCheck.getMsg());
            // The check message is rewrapped under INVALID_VALUE.
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, rsCheck.getMsg());
        }
        DeviceDataGet newElement = rsCheck.getValue();

        Result<DeviceDataGet> rs = render2Devices(task,newElement);
        if (!rs.isSuccess()) {
            log.error("addElement({}) : {}", newElement.getClass().getSimpleName(), rs.getMsg());
            return Utils.failed(rs, null);
        }
        return Utils.success(rs.getValue());
    }

    private Result<DeviceDataGet> checkElementAttr(Task task,DeviceDataGet input) {

        if(input.getDeviceIp() == null){
            log.error("DeviceDataGet input'ip is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input'ip is null");
        }
        // Either credential passes the check: credit feeds SNMP and CLI, while accountCredit feeds
        // WMI.
        if(input.getCredit() == null&&input.getAccountCredit() == null){
            log.error("DeviceDataGet input'credit is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input'credit is null");
        }
        if(input.getMonitor() == null){
            log.error("DeviceDataGet input'monitor is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input'monitor is null");
        }

        return Utils.success(input);
    }

    /**
     * 根据监控项获取设备数据并发送.
     *
     * @param task 任务
     * @param input 设备数据获取请求
     * @return 成功结果, 值为输入
     */
    private Result<DeviceDataGet> render2Devices(Task task,DeviceDataGet input) {
        // snmp创建以及赋值
        Snmp4jProvider snmpService = new Snmp4jProvider();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        snmpService.setTagId("testMonitor_" + input.getDeviceIp().replace(".", "") + sdf.format(new Date()));

        List<MonitorItem> monitorItems = Lists.newArrayList();

        List<MonitorTemplate> monitorTemplates = Lists.newArrayList();
        MonitorTemplate template = input.getMonitor();
        monitorTemplates.add(template);

        // Protocol names are compared case-insensitively. The SNMP branch fills monitorItems in
        // place.
        if (ProtocolEnum.SNMP.getValue().equalsIgnoreCase(template.getProtocol())) {
            // 标准监控项
            MonitorUtils.buildDeviceMonitors(input.getDeviceId(), input.getDeviceIp(), snmpService, input.getCredit(), monitorTemplates,
                    monitorItems);
        }
        if (ProtocolEnum.HTTP.getValue().equalsIgnoreCase(template.getProtocol())
                || ProtocolEnum.HTTPS.getValue().equalsIgnoreCase(template.getProtocol())
                || ProtocolEnum.HTTP2S.getValue().equalsIgnoreCase(template.getProtocol())) {
            // 标准监控项
            try {
                MonitorUtils.buildDeviceHttpResponse(input.getDeviceId(), input.getDeviceIp(), monitorTemplates, monitorItems);
            } catch (Exception e) {
                // On an HTTP failure, the list is replaced with an empty one, so any partial items
                // are dropped and none are set below.
                monitorItems = Lists.newArrayList();
                log.debug("BuildDeviceHttpResponse failed. {}", input);
            }
        }

        DeviceMonitorsSet deviceMonitorsSet = new DeviceMonitorsSet();
        // An empty device ID is sent as N/A.
        deviceMonitorsSet.setDeviceId(Utils.isEmpty(input.getDeviceId()) ? "N/A" : input.getDeviceId());

        if ("Telnet".equalsIgnoreCase(template.getProtocol()) || "SSH".equalsIgnoreCase(template.getProtocol())) {
            // cli
            CliUtils cliUtils = new CliUtils();
            // Runs with an empty command string; the CLI result is only logged, not added to the
            // data set.
            String result = cliUtils.executeCli(null, "", input.getDeviceIp(), input.getCredit());
            if (LogPrintUtils.LogCliTelnet) {
                log.info("[CLI @ testMonitor] execute cli.\nip:{}\ncommand:\"{}\"\ncredit:{}\nrs:{}",
                        input.getDeviceIp(), "", Utils.obj2JsonStr(input.getCredit()), result);
            }
        }
        // Items are attached only when some were collected; otherwise the set keeps its default.
        if (!Utils.isEmpty(monitorItems)) {
            deviceMonitorsSet.setMonitorItems(monitorItems);
        }

        if ("WMI".equalsIgnoreCase(template.getProtocol())) {
            try {
                // WMI uses accountCredit rather than credit. A failure is logged and the set is
                // sent without complex attributes.
                Map<String, List<Map<String, String>>> rs = buildWmiData(input.getDeviceIp(), input.getMonitor(), input.getAccountCredit());
                deviceMonitorsSet.setComplexAttr(rs);
            } catch (Exception e) {
                log.error("Monitor Template test wmi exception, {}", e);
            }
        }
        if (LogPrint.LogSnmpMonitor) {
            log.info("[testMonitor] IP:{},devId:{}\ntemplates:{}\nresult:{}\n",
                    input.getDeviceIp(),input.getDeviceId(), Utils.obj2JsonStr(monitorTemplates), Utils.obj2JsonStr(deviceMonitorsSet));
        }
        // 发送设备数据
        this.outputProvider.sendDeviceData(deviceMonitorsSet, task, null);
        return Utils.success(input);
    }

    /**
     * Builds one table of rows per WMI entry in the template, keyed by entry name. Namespace and
     * WQL are joined with "~" and split back, so part 0 is the namespace and part 1 the WQL. Note
     * that executeWmicCmd takes the WQL before the namespace. Entries sharing a name keep only the
     * last one.
     */
    private  Map<String, List<Map<String, String>>> buildWmiData(String ip, MonitorTemplate mt, AccountCredit credit) throws Exception {
        Map<String, String> name2InputCmdMap = null;
        if (mt != null && mt.getMonitorItem() != null && !Utils.isEmpty(mt.getMonitorItem().getWmiList())) {
            name2InputCmdMap = new HashMap<>();
            List<MonitorTemplateWmi> wqls = mt.getMonitorItem().getWmiList();
            for (MonitorTemplateWmi wql : wqls) {
                String nameSpace = wql.getNameSpace();
                String wqlStr = wql.getWql();
                name2InputCmdMap.put(wql.getName(), nameSpace + "~" + wqlStr);
            }
        }

        Map<String, List<Map<String, String>>> rsMap = new HashMap<>();

        Set<String> names = name2InputCmdMap.keySet();
        // Runs one WMI query per name with the account's user, password and domain, and stores the
        // rows under that name.
        for (String name : names) {
            String inputCmd = name2InputCmdMap.get(name);
            String[] nameSpace_wqlStr = inputCmd.split("~");
            if (nameSpace_wqlStr != null && nameSpace_wqlStr.length >= 2) {
                List<Map<String, String>> rs = WmicService.executeWmicCmd(ip, credit.getUserName(), credit.getPassword(), credit.getDomain(), nameSpace_wqlStr[1], nameSpace_wqlStr[0]);
                rsMap.put(name, rs);
            }
        }
        return rsMap;
    }
}
