/*
 * Turns script results describing private-port states into PrivatePort records, publishes them to
 * the monitoring cache under the PRIVATE_PORT category and raises alarms for them. handle looks up
 * each MonitorItem's template in the cache and passes both to collectPrivatePorts, which parses
 * only when the template item carries an expression script. The script's result is accepted as a
 * single map or a list of maps. Each map, read with case-insensitive keys, becomes one
 * PrivatePort, with the item's time used as both creation and update time. Logging of raw input,
 * script results and built records happens only while the LogPrivatePort flag is on.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 私有端口状态的监控处理JOB
 */
public class PrivatePortJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger LOG = LoggerFactory.getLogger(PrivatePortJob.class);

    /**
     * Supplies templates and takes the result data. handle dereferences it, so it must be set
     * through its setter first.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private PrivatePortDBService privatePortDBService;

    /**
     * Receives all alarm parameters of a run in one call, and only when at least one was built.
     */
    private CoreServerAlarmService coreServerAlarmService;

    private InterfaceDBService interfaceDBService;

    private PortStatusDBService portStatusDBService;

    /**
     * Decides, for each device and template pair, whether alarm parameters are built.
     */
    private CoreServerCommonService coreServerCommonService;

    /**
     * Always returns true; the job adds no precondition of its own.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    /**
     * Returns TRUE on every path. Items whose template or template item is missing are logged and
     * skipped without being listed in deviceIds.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> contentList = this.getJobContent();
        // The whole batch is serialized to JSON only under the flag, so with the flag off no JSON
        // is built here.
        if (LogPrint.LogPrivatePort) {
            LOG.info("[MonitorResult @ PrivatePort] {}", Utils.obj2JsonStr(contentList));
        }

        List<PrivatePort> dbList = new ArrayList<PrivatePort>();
        List<String> deviceIds = new ArrayList<String>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        // One timestamp is shared by every alarm parameter of this run, independent of each item's
        // own timestamp.
        Date date = new Date();

        for (MonitorItem item : contentList) {
            String templateId = item.getMonitorId();
            String deviceId = item.getDeviceId();
            MonitorTemplate template = this.coreServerCacheService.getMonitorTemplate(templateId);
            if (template == null) {
                //告警匹配的监控模板，必须在平台中已加载，否则记录错误并跳过
                LOG.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
                continue;
            }
            if (template.getMonitorItem() == null) {
                LOG.error("Missing item field for the monitor template(id: {})", templateId);
                continue;
            }
            List<PrivatePort> itemList = collectPrivatePorts(item, template);
            // Listed before the emptiness check, so a device whose script gave no ports still
            // appears in deviceIds with no values.
            deviceIds.add(deviceId);
            if (Utils.isEmpty(itemList)) {
                continue;
            }
            dbList.addAll(itemList);
            //不同的设备，可以选择不同的告警模板，有些设备如果没定义告警模板，就不用生成告警信息了
            if (this.coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
                GeneralAlarmParam param = new GeneralAlarmParam();
                param.setDeviceId(deviceId);
                param.setDeviceIp(item.getDeviceIp());
                param.setCreateTimestamp(date.getTime());
                param.setTemplateId(templateId);
                List<Map<String, Object>> parseAlarmParams = new ArrayList<>();
                for (PrivatePort p : itemList) {
                    parseAlarmParams.add(StringUtils.bean2Map(p));
                }
                param.setValues(parseAlarmParams);
                alarmParams.add(param);
            }

            // Logged after the records were added to dbList, so the dump shows exactly what this
            // device contributed.
            if (LogPrint.LogPrivatePort) {
                LOG.info("[MonitorResult @ PrivatePort] deviceId:{},privatePort.db:{}", deviceId, Utils.obj2JsonStr(itemList));
            }
        }

        List<JSONObject> resultList = new ArrayList<JSONObject>();
        JSONObject result = new JSONObject();
        result.put("deviceIds", deviceIds);
        result.put("values", dbList);
        resultList.add(result);
        // A one-element list holding all device ids and all records of the batch, written even
        // when every item was skipped.
        this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.PRIVATE_PORT.getValue(), resultList);

        if (!Utils.isEmpty(alarmParams)) {
            this.coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }
        // Counts received items, skipped ones included: 4 items report "4 PrivatePorts".
        this.getJob().setRunStatus(contentList.size() + " PrivatePorts");

        return Boolean.TRUE;
    }

    /**
     * 把获取到的私有端口状态信息，转换成PrivatePort对象列表
     *
     * @param item     MonitorItem
     * @param template 监控模版
     * @return PrivatePort对象列表
     */
    private List<PrivatePort> collectPrivatePorts(MonitorItem item, MonitorTemplate template) {
        // There is no fallback parser. A template without an expression yields null, so that
        // device is listed with no port records.
        List<PrivatePort> privatePorts = null;
        if (item == null || template == null) {
            return privatePorts;
        }

        if (!Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
            privatePorts = parsePrivatePortsFromScript(item, template);
        }

        return privatePorts;
    }

    /**
     * 从监控脚本的执行结果中解析出私有端口状态对象列表
     *
     * @param item     MonitorItem
     * @param template 监控模版
     * @return PrivatePort对象列表
     */
    private List<PrivatePort> parsePrivatePortsFromScript(MonitorItem item, MonitorTemplate template) {
        List<PrivatePort> privatePorts = null;
        MonitorTemplateItem templateItem = template.getMonitorItem();
        Map<String, Object> params = MonitorDataParser.formatParams(item, template);
        if (params == null) {
            return privatePorts;
        }

        // The script receives only the scriptVariable entry of the formatted params; a missing or
        // non-map entry gives null.
        Object scrptVariable = params.get("scriptVariable");
        if (scrptVariable == null || !(scrptVariable instanceof Map<?, ?>)) {
            return privatePorts;
        }
        Map<String, ?> paramsMap = (Map<String, ?>) scrptVariable;
        //执行监控模板中的表达式脚本

        List<Map<String, Object>> monitorValues = null;
        Object scriptResults = null;
        // A failing script is logged, along with the item and template as JSON, and does not stop
        // the batch. scriptResults stays null and then also falls into the else branch, which logs
        // the structure error.
        try {
            scriptResults = MonitorDataParser.execMonitorScript(templateItem.getOidExpression(), paramsMap);
        } catch (Exception e) {
            LOG.error("[MonitorResult @ PrivatePort] exception:{}", e.getMessage());
            LOG.error("[MonitorResult @ PrivatePort] monitorItem:{}", Utils.obj2JsonStr(item));
            LOG.error("[MonitorResult @ PrivatePort] monitorTemplate:{}", Utils.obj2JsonStr(template));
            e.printStackTrace();
        }
        // Only maps or lists are accepted. Unlike the power parser, a bare number is not turned
        // into a record.
        if (scriptResults instanceof Map<?, ?>) {
            //获取监控模板返回的是单个端口状态，为了统一处理方式，将其包装成列表
            monitorValues = new ArrayList<>();
            monitorValues.add((Map<String, Object>) scriptResults);
        } else if (scriptResults instanceof List<?>) {
            //获取监控模板返回的是端口状态列表
            monitorValues = (List<Map<String, Object>>) scriptResults;
        } else {
            LOG.error("The script execution results do not conform to the specified data structure for the PrivatePort");
        }
        // Reached with null for a rejected result type, or with an empty list; both return null.
        if (Utils.isEmpty(monitorValues)) {
            return privatePorts;
        }

        Date createTime = null;
        // A non-positive item timestamp falls back to the current time, shared by all ports of the
        // item.
        if (item.getTimestamp() > 0) {
            createTime = new Date(item.getTimestamp());
        }

        if (createTime == null) {
            createTime = new Date();
        }

        privatePorts = new ArrayList<PrivatePort>();
        Integer ifIndex;
        Integer unitId;

        Object ifIndexObj;
        Object mediumTypeObj;
        Object unitIdObj;
        Object portTypeObj;
        Object linkStatusObj;
        Object nWayStatusObj;
        Object errorDisabledObj;
        Object disabledReasonObj;

        for (Map<String, Object> value : monitorValues) {
            // Empty maps produce no port record.
            if (Utils.isEmpty(value)) {
                continue;
            }
            // The case-insensitive view lets "ifindex" match a script key written ifIndex, and
            // likewise for the other camel-case names below.
            Map<String, Object> valuesMap = new CaseInsensitiveMap(value);

            if (LogPrint.LogPrivatePort) {
                LOG.info("[MonitorResult @ PrivatePort] ScriptResult:{}", Utils.obj2JsonStr(valuesMap));
            }

            ifIndexObj = valuesMap.get("ifindex");
            mediumTypeObj = valuesMap.get("mediumType");
            unitIdObj = valuesMap.get("unitId");
            portTypeObj = valuesMap.get("portType");
            linkStatusObj = valuesMap.get("linkStatus");
            nWayStatusObj = valuesMap.get("nWayStatus");
            // Script keys differ from the setter names here: isErrorDisabled feeds errorDisabled,
            // and disableReason feeds disabledReason.
            errorDisabledObj = valuesMap.get("isErrorDisabled");
            disabledReasonObj = valuesMap.get("disableReason");

            PrivatePort privatePort = new PrivatePort();
            // ifIndex and unit id are parsed as Integer only when numeric, so "12" becomes 12
            // while "x" leaves the field null.
            if (ifIndexObj != null && Utils.isNumeric(ifIndexObj.toString())) {
                ifIndex = Integer.valueOf(ifIndexObj.toString());
                privatePort.setIfIndex(ifIndex);
            }

            // The remaining fields are stored as their toString text with no checks, so a numeric
            // script value such as 1 becomes "1".
            if (mediumTypeObj != null) {
                privatePort.setMediumType(mediumTypeObj.toString());
            }

            if (unitIdObj != null && Utils.isNumeric(unitIdObj.toString())) {
                unitId = Integer.valueOf(unitIdObj.toString());
                privatePort.setUnitID(unitId);
            }

            if (portTypeObj != null) {
                privatePort.setPortType(portTypeObj.toString());
            }

            if (linkStatusObj != null) {
                privatePort.setLinkStatus(linkStatusObj.toString());
            }

            if (nWayStatusObj != null) {
                privatePort.setNwayStatus(nWayStatusObj.toString());
            }

            if (errorDisabledObj != null) {
                privatePort.setErrorDisabled(errorDisabledObj.toString());
            }

            if (disabledReasonObj != null) {
                privatePort.setDisabledReason(disabledReasonObj.toString());
            }

            // Creation and update times are identical: the item's timestamp, or the current time
            // when that timestamp is not positive.
            privatePort.setCreateTime(createTime);
            privatePort.setCreateTimestamp(createTime.getTime());
            privatePort.setDeviceId(item.getDeviceId());
            privatePort.setUpdateTime(createTime);
            privatePort.setUpdateTimestamp(createTime.getTime());

            privatePorts.add(privatePort);
            if (LogPrint.LogPrivatePort) {
                LOG.info("[MonitorResult @ PrivatePort] DBResult:{}", Utils.obj2JsonStr(privatePort));
            }
        }
        return privatePorts;
    }

    /**
     * Does nothing; all output is written inside handle.
     */
    @Override
    public void postHandle(Boolean dbList) {
    }

    /**
     * Of the injected services, handle uses only the cache, alarm and common ones.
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

    public PrivatePortDBService getPrivatePortDBService() {
        return privatePortDBService;
    }

    public void setPrivatePortDBService(PrivatePortDBService privatePortDBService) {
        this.privatePortDBService = privatePortDBService;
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

    public PortStatusDBService getPortStatusDBService() {
        return portStatusDBService;
    }

    public void setPortStatusDBService(PortStatusDBService portStatusDBService) {
        this.portStatusDBService = portStatusDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }
}
