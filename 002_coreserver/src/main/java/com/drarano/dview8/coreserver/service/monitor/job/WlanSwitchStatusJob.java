/*
 * Derives each device's vWLC work mode (wsMode) from a batch of monitor results and publishes the
 * resulting DeviceExtInfo list to the cache. handle resolves each item's template from
 * CoreServerCacheService. fetchDeviceExtInfo then reads the preformatted monitorValue when the
 * template item has no OID expression, or otherwise runs that expression as a script through
 * MonitorDataParser. Both paths return a record carrying only the device id and, when found, the
 * mode; when several rows carry a mode, the last one wins. The list is written to the cache even
 * when it is empty.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description vWLC工作模式指标结果处理类
 */
public class WlanSwitchStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(WlanSwitchStatusJob.class);

    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    /**
     * Key looked up both in the monitorValue map and inside each row, in both parse paths.
     */
    private static final String wsModeKey = "wsMode";

    @Override
    public boolean check() {
        // Never rejects the content; invalid items are skipped one by one in handle.
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> data = getJobContent();

        String deviceId;
        List<DeviceExtInfo> allDevices = new ArrayList<>();
        MonitorTemplate monitorTemplate = null;
        String monitorId;
        DeviceExtInfo device = null;
        for (MonitorItem m : data) {
            monitorId = m.getMonitorId();
            deviceId = m.getDeviceId();
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                log.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            device = fetchDeviceExtInfo(m, monitorTemplate);
            // Null means the item's data could not be read; the other devices in the batch are
            // still processed.
            if (device == null) {
                continue;
            }
            allDevices.add(device);
        }

        // Written on every run, so an empty list is stored when no item could be parsed.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.WLAN_SWITCH_STATUS_INFO.getValue(), allDevices);

        // Counts all input items, not just those that produced a record.
        getJob().setRunStatus(data.size() + " WlanSwitchStatus");
        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * Returns null when either argument is null. The template's monitor item must be non-null,
     * which handle checks before calling.
     */
    private DeviceExtInfo fetchDeviceExtInfo(MonitorItem result, MonitorTemplate monitorTemplate) {
        DeviceExtInfo device = null;
        if (result == null || monitorTemplate == null) {
            return device;
        }

        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            device = parseMonitorValue(result, monitorTemplate);
        } else {
            device = parseScriptResult(result, monitorTemplate);
        }

        return device;
    }

    private DeviceExtInfo parseMonitorValue(MonitorItem result, MonitorTemplate monitorTemplate) {
        DeviceExtInfo result_ = null;
        //{"monitorValue":{"wsMode":[{"wsMode":"AC"}]}}
        Map map = MonitorDataParser.formatParams(result, monitorTemplate);
        // Returns null on a missing or empty parameter map, on a monitorValue that is not a Map,
        // or on an empty one.
        if (Utils.isEmpty(map)) {
            return result_;
        }

        Object monitorValue = map.get("monitorValue");
        if (monitorValue == null || !(monitorValue instanceof Map)) {
            return result_;
        }

        Map data = (Map) monitorValue;
        if (Utils.isEmpty(data)) {
            return result_;
        }
        // Only this outer map is case-insensitive; the row maps inside the list are still matched
        // on the exact key wsMode.
        data = new CaseInsensitiveMap(data);

        DeviceExtInfo device = new DeviceExtInfo();
        device.setDeviceId(result.getDeviceId());

        // A device record is returned even if no wsMode is found, carrying just the device id.
        // With rows [{wsMode:A},{wsMode:B}] the loop sets A and then B, so the last non-null mode
        // is kept.
        if (data.containsKey(wsModeKey)) {
            List<Map> wsModes = (List) data.get(wsModeKey);
            if (!Utils.isEmpty(wsModes)) {
                Map wsMode;
                for (Iterator it = wsModes.iterator(); it.hasNext(); ) {
                    wsMode = (Map) it.next();
                    if (wsMode == null || wsMode.get(wsModeKey) == null) {
                        continue;
                    }
                    device.setWsMode(wsMode.get(wsModeKey).toString());
                }
            }
        }

        return device;
    }

    private DeviceExtInfo parseScriptResult(MonitorItem result, MonitorTemplate monitorTemplate) {
        DeviceExtInfo device = null;
        MonitorTemplateItem monitorItem = monitorTemplate.getMonitorItem();
        Map params = MonitorDataParser.formatParams(result, monitorTemplate);
        if (params == null) {
            return device;
        }

        Object obj = params.get("scriptVariable");
        if (obj == null || !(obj instanceof Map)) {
            return device;
        }

        Map scriptVariable = (Map) obj;
        // The script gets only the scriptVariable map; its result may be one row as a Map or
        // several rows as a List.
        Object scriptResult = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), scriptVariable);

        List<Map> rows = new ArrayList<>();
        if (scriptResult instanceof Map) {
            rows.add((Map) scriptResult);
        } else if (scriptResult instanceof List) {
            rows = (List) scriptResult;
        } else {
            log.error("The script execution results do not conform to the specified data structure for the WLanSwitchStatusInfo");
        }
        // Any other result type was logged above and leaves rows empty, which returns null.
        if (Utils.isEmpty(rows)) {
            return device;
        }

        device = new DeviceExtInfo();
        device.setDeviceId(result.getDeviceId());
        Map row;
        // Rows are matched on the exact key, with no case folding. The last row with a non-null
        // wsMode decides the mode; if no row has one, the record keeps only the device id.
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            row = (Map) it.next();
            if (row == null) {
                continue;
            }
            if (row.containsKey(wsModeKey) && row.get(wsModeKey) != null) {
                device.setWsMode(row.get(wsModeKey).toString());
            }
        }

        return device;
    }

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

}
