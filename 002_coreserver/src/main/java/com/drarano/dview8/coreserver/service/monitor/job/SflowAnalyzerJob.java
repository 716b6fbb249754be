/*
 * Converts a batch of collected sFlow monitor results into SflowProfile records and caches them
 * under the sFlow-profile category. For each item, handle looks up the monitor template, skips
 * items whose template or template item is missing, and calls buildSflowProfile. When the template
 * belongs to the sFlow-profile category, buildSflowProfile first saves a JSON form of all
 * collected fields through the profile database service. It then copies the agent state, version
 * and IPv4 and IPv6 agent addresses into the profile. Verbose logging of the input is switched by
 * the LogPrint.LogsFlow flag.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * handle returns true whenever it completes; problems with a single item only cause that item to
 * be skipped.
 */
public class SflowAnalyzerJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(SflowAnalyzerJob.class);

    /**
     * Field names used both as keys of the monitor value map and as fields inside its rows.
     */
    private static final String sFlowAgentStateKey = "sFlowAgentState";
    private static final String sFlowVersionKey = "sFlowVersion";
    private static final String sFlowAgentAddressKey = "sFlowAgentAddress";
    private static final String sFlowAgentIpv6AddressKey = "sFlowAgentIpv6Address";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private SflowProfileDBService sflowProfileDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();
        if (LogPrint.LogsFlow) {
            // The whole batch is serialised to JSON only when the flag is on, so that cost is
            // avoided otherwise.
            logger.info("[MonitorResult @ sFlow] {}", Utils.obj2JsonStr(monitorItems));
        }

        List<SflowProfile> data = Lists.newArrayList();
        for (MonitorItem monitorItem : monitorItems) {
            String monitorId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();

            if (LogPrint.LogsFlow) {
                logger.info("[MonitorResult @ sFlow] deviceId:{},sFlow:{}", deviceId, Utils.obj2JsonStr(monitorItem));
            }

            MonitorTemplate monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (null == monitorTemplate) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (null == monitorTemplate.getMonitorItem()) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            SflowProfile sflowProfile = buildSflowProfile(deviceId, monitorItem, monitorTemplate);
            if (sflowProfile == null) {
                continue;
            }
            // Profiles are kept only when the monitor item carried a device id.
            if (sflowProfile.getDeviceId() == null) {
                continue;
            }
            // Update and create times come from two separate Date calls, so they can differ by a
            // millisecond or so.
            sflowProfile.setUpdateTime(new Date());
            sflowProfile.setCreateTime(new Date());
            data.add(sflowProfile);
        }

        // The list is passed to the cache even when it is empty.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.SFLOW_PROFILE.getValue(), data);
        return true;
    }

    /**
     * Returns a profile that carries the item's device id. Its sFlow fields stay unset when the
     * formatted parameters, the "monitorValue" entry or its map is missing or empty, or when the
     * template belongs to another category.
     */
    private SflowProfile buildSflowProfile(String deviceId, MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        SflowProfile sflowProfile = new SflowProfile();
        sflowProfile.setDeviceId(monitorItem.getDeviceId());

        String templateCategoryId = monitorTemplate.getMonitorCategoryId();
        Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(formatParams)) {
            return sflowProfile;
        }

        Object valueData = formatParams.get("monitorValue");
        if (null == valueData) {
            return sflowProfile;
        }

        Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) valueData;
        if (Utils.isEmpty(dataMap)) {
            return sflowProfile;
        }

        if (MonitorCategoryEnum.SFLOW_PROFILE.getValue().equals(templateCategoryId)) {
            // A single-row value holding its own key is flattened to that value; anything else is stored as the whole list
            JSONObject jsonObj = new JSONObject();
            for (Map.Entry<String, List<Map<String, Object>>> entry : dataMap.entrySet()) {
                List<Map<String, Object>> datalist = entry.getValue();
                if (datalist.size() == 1) {
                    Map<String, Object> map = datalist.get(0);
                    // For example, key "sFlowVersion" with rows [{sFlowVersion: 5}] is stored as
                    // 5, while a row lacking that key, or two rows, is stored as the list.
                    if (map.containsKey(entry.getKey())) {
                        jsonObj.put(entry.getKey(), map.get(entry.getKey()));
                    } else {
                        jsonObj.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    jsonObj.put(entry.getKey(), entry.getValue());
                }
            }
            // The JSON is saved before the single fields are read, keyed by the device id and the
            // template's category id.
            sflowProfileDBService.saveSFlowConfigInfo(deviceId, templateCategoryId, jsonObj);

            // These lookups use the original map, so the key case must match exactly.
            List<Map<String, Object>> sFlowAgentStateObj = dataMap.get(sFlowAgentStateKey);
            List<Map<String, Object>> sFlowVersionObj = dataMap.get(sFlowVersionKey);
            List<Map<String, Object>> sFlowAgentAddressObj = dataMap.get(sFlowAgentAddressKey);
            List<Map<String, Object>> sFlowAgentIpv6AddressObj = dataMap.get(sFlowAgentIpv6AddressKey);

            // For state, version and IPv4 address, the first row with a non-null value wins and
            // the loop stops. If no row has one, the profile field is explicitly set to null.
            if (!Utils.isEmpty(sFlowAgentStateObj)) {
                String value = null;
                for (Map<String, Object> tmpMap : sFlowAgentStateObj) {
                    if (tmpMap == null) {
                        continue;
                    }
                    Object tmpValue = tmpMap.get(sFlowAgentStateKey);
                    if (tmpValue != null) {
                        value = tmpValue.toString();
                        break;
                    }
                }
                sflowProfile.setSFlowState(value);
            }

            if (!Utils.isEmpty(sFlowVersionObj)) {
                String value = null;
                for (Map<String, Object> tmpMap : sFlowVersionObj) {
                    if (tmpMap == null) {
                        continue;
                    }
                    Object tmpValue = tmpMap.get(sFlowVersionKey);
                    if (tmpValue != null) {
                        value = tmpValue.toString();
                        break;
                    }
                }
                sflowProfile.setSFlowVersion(value);
            }

            if (!Utils.isEmpty(sFlowAgentAddressObj)) {
                String value = null;
                for (Map<String, Object> tmpMap : sFlowAgentAddressObj) {
                    if (tmpMap == null) {
                        continue;
                    }
                    Object tmpValue = tmpMap.get(sFlowAgentAddressKey);
                    if (tmpValue != null) {
                        value = tmpValue.toString();
                        break;
                    }
                }
                sflowProfile.setSFlowAgentAddress(value);
            }

            // Unlike the three fields above, the IPv6 address is set only when some row holds a
            // value, so an all-null list leaves the field untouched.
            if (!Utils.isEmpty(sFlowAgentIpv6AddressObj)) {
                for (Map<String, Object> tmpMap : sFlowAgentIpv6AddressObj) {
                    if (tmpMap == null) {
                        continue;
                    }
                    Object tmpValue = tmpMap.get(sFlowAgentIpv6AddressKey);
                    if (tmpValue != null) {
                        sflowProfile.setSFlowAgentIpv6Address(tmpValue.toString());
                        break;
                    }
                }
            }
        }
        return sflowProfile;
    }

    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * Accessors through which the services this job depends on are injected.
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

    public SflowProfileDBService getSflowProfileDBService() {
        return sflowProfileDBService;
    }

    public void setSflowProfileDBService(SflowProfileDBService sflowProfileDBService) {
        this.sflowProfileDBService = sflowProfileDBService;
    }
}
