/*
 * Builds the syslog report for a set of device IPs: each device gets its identity fields, its
 * syslog events between the start and end times, and chart data counting how many events matched
 * each configured keyword group. report loads devices, events and keyword groups. getSyslogs
 * groups events by device id, counts keyword matches per device and shifts event times by the
 * organization's time zone offset. The chart data passes through the shared deviceChartData field,
 * which refreshChartData clears and refills on every call, so getSyslogs is synchronized to stop
 * another call replacing it before it is read.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.model.report.ChartData;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.SysLogKeyWordsPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SyslogReport {

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private SysLogDBService sysLogDBService;

    @Autowired
    private SysLogKeyWordsPersistence sysLogKeyWordsPersistence;

    @Autowired
    private OrganizationDBService organizationDBService;

    /**
     * Chart entries per device id from the latest getSyslogs call; rebuilt from scratch each time,
     * so it holds no history between reports.
     */
    private Map<String, JSONArray> deviceChartData = new HashMap<>();

    public JSONArray report(List<String> ips, Date startTime, Date endTime) {
        // No IPs, or no matching devices, give an empty array before any syslog query.
        if (Utils.isEmpty(ips)) {
            return new JSONArray();
        }

        List<Device> devices = deviceDBService.queryIn(ips, "ipAddr", "id", "sysName", "deviceType", "networkName",
                "siteName", "sysName", "moduleType", "ipAlias", "macAddr");

        if (Utils.isEmpty(devices)) {
            return new JSONArray();
        }

        List<Device> deviceList = Utils.makeDevices(devices);

        // Fetches the events in the time range for the IPs, naming the four fields the report
        // uses.
        List<SysLog> logs = sysLogDBService.querySyslogEvent(ips, startTime, endTime, "createTime", "deviceId",
                "message", "severity");

        List<SyslogKeyWords> keyWords = sysLogKeyWordsPersistence.queryAllKeyWords();

        return getSyslogs(logs, keyWords, deviceList);
    }

    /**
     * 整理syslog数据
     * 
     * @param logs
     * @return
     */
    public synchronized JSONArray getSyslogs(List<SysLog> logs, List<SyslogKeyWords> keyWords, List<Device> devices) {
        JSONArray result = new JSONArray();

        Map<String, JSONArray> map = new HashMap<>();

        Map<String, Map<String, ChartData>> chartDataMap = new HashMap<>();
        // The offset is read once per call and applied to every event.
        int timezoneId = getTimeZoneOffset();

        for (SysLog log : logs) {
            // Events missing a device id, time or severity are dropped from both the event lists
            // and the chart counts.
            if (log.getDeviceId() == null || log.getCreateTime() == null || log.getSeverity() == null) {
                continue;
            }

            // Keyword counting runs before the time conversion and does not depend on it.
            countKeyWordMatches(keyWords, log, chartDataMap);

            // Overwrites the time on the event object itself, using the offset from
            // getTimeZoneOffset.
            log.setCreateTime(Utils.convertTimeByTimeZone(log.getCreateTime(), timezoneId));

            String deviceId = log.getDeviceId();

            // 根据每个ID 建立数组
            if (map.get(deviceId) == null) {
                JSONArray logArr = new JSONArray();
                logArr.add(log);
                map.put(deviceId, logArr);
            } else {
                map.get(deviceId).add(log);
            }
        }

        // 刷新统计图数据
        refreshChartData(chartDataMap);

        // Output follows the order of the device list; a device with no events gets a null data
        // value and an empty chart array.
        for (Device device : devices) {
            JSONArray array = map.get(device.getId());
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("data", array);
            JSONArray chartData = deviceChartData.get(device.getId());
            if(chartData == null){
                chartData = new JSONArray();
            }
            deviceJson.put("chartData", chartData);

            deviceJson.put("deviceIP", device.getIpAddr());
            deviceJson.put("deviceType", device.getDeviceType());
            deviceJson.put("network", device.getNetworkName());
            deviceJson.put("site", device.getSiteName());
            deviceJson.put("systemName", device.getSysName());
            deviceJson.put("moduleType", device.getModuleType());
            deviceJson.put("deviceId", device.getId());
            deviceJson.put("macAddr", device.getMacAddr());

            result.add(deviceJson);
        }
        return result;
    }

    /**
     * 更新统计图数据
     * 
     * @param chartDataMap
     */
    private void refreshChartData(Map<String, Map<String, ChartData>> chartDataMap) {
        // Cleared first, so devices absent from this call keep no chart data from an earlier one.
        deviceChartData.clear();

        if(Utils.isEmpty(chartDataMap)){
            return;
        }

        Set<Entry<String, Map<String, ChartData>>> mapEntry = chartDataMap.entrySet();
        for (Entry<String, Map<String, ChartData>> entry : mapEntry) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }

            Map<String, ChartData> dataMap = entry.getValue();

            JSONArray array = new JSONArray();
            Set<Entry<String, ChartData>> dataMapEntry = dataMap.entrySet();
            for (Entry<String, ChartData> item : dataMapEntry) {
                JSONObject json = new JSONObject();
                json.put("name", item.getKey());
                json.put("count", item.getValue().getCount());
                String severity = "";
                if(!Utils.isEmpty(item.getValue().getSeveritys())){
                    // The severity list prints as "[major, minor]", so stripping the brackets
                    // gives "major, minor".
                    severity =  item.getValue().getSeveritys().toString().replace("[", "").replace("]", "");
                }
                json.put("severity", severity);
                json.put("words", item.getValue().getWords());
                array.add(json);
            }

            if (array.size() > 1) {
                // Keyword groups are sorted by count, highest first: counts 3, 7, 1 come out as 7,
                // 3, 1.
                array.sort(Comparator.comparing(obj -> ((JSONObject) obj).getBigDecimal("count")).reversed());
            }

            deviceChartData.put(entry.getKey(), array);
        }
    }

    /**
     * 统计关键字信息
     * 
     * @param keyWords
     * @param log
     */
    private void countKeyWordMatches(List<SyslogKeyWords> keyWords, SysLog log,Map<String, Map<String, ChartData>> chartDataMap) {
        // Without configured keywords nothing is counted and the device gets no chart entries.
        if(Utils.isEmpty(keyWords)){
            return;
        }

        List<SyslogKeyWords> matches = matchKeyWords(keyWords, log);
        if(Utils.isEmpty(matches)){
            return;
        }
        
        String deviceId = log.getDeviceId();

        // Counts are keyed by device id and then by the keyword group's description, so groups
        // sharing a description share one counter.
        for (SyslogKeyWords match : matches) {
            String description = match.getDescription();
            Map<String, ChartData> deviceMap = null;
            ChartData cd = null;
            String severity = log.getSeverity();
            // The first match for a device creates its map; the map is stored back after each
            // match.
            if(chartDataMap.get(deviceId) == null){
                deviceMap = new HashMap<>();
                cd = new ChartData();
                cd.setCount(1);
                List<String> severitys = new ArrayList<>();
                if(!Utils.isEmpty(severity)){
                    severitys.add(severity);
                }
                cd.setSeveritys(severitys);
                cd.setWords(match.getWords());
                deviceMap.put(description, cd);
            }else{
                deviceMap = chartDataMap.get(deviceId);
                if(deviceMap.get(description) == null){
                    cd = new ChartData();
                    cd.setCount(1);
                    List<String> severitys = new ArrayList<>();
                    if(!Utils.isEmpty(severity)){
                        severitys.add(severity);
                    }
                    cd.setSeveritys(severitys);
                    cd.setWords(match.getWords());
                    deviceMap.put(description,cd);
                }else{
                    cd = deviceMap.get(description);
                    // A repeated match adds one; severities are kept distinct by removing and then
                    // re-adding, which moves the latest to the end: [major, minor] plus major
                    // becomes [minor, major].
                    cd.setCount(cd.getCount() + 1);
                    List<String> severitys = cd.getSeveritys();
                    if(!Utils.isEmpty(severity)){
                        severitys.remove(severity);
                        severitys.add(severity);
                    }
                     cd.setSeveritys(severitys);
                }
            }
            chartDataMap.put(deviceId, deviceMap);
        }
    }

    /**
     * 匹配关键词
     * 
     * @param keyWords 所有关键词
     * @param log 一条syslog记录
     * @return 匹配上的关键词列表
     */
    private List<SyslogKeyWords> matchKeyWords(List<SyslogKeyWords> keyWords, SysLog log) {
        List<SyslogKeyWords> matches = new ArrayList<>();

        String msg = log.getMessage();
        // An event with no message matches nothing.
        if(Utils.isEmpty(msg)){
            return matches;
        }

        for (SyslogKeyWords keyWord : keyWords) {
            List<String> words = keyWord.getWords();
            // A group with no words never matches.
            if(Utils.isEmpty(words)){
                continue;
            }
            int size = words.size();
            int contains = 0;
            for(String word : words){
                if(msg.contains(word)){
                    contains++;
                }
            }
            // A group matches only when every one of its words occurs as a substring of the
            // message: words [link, down] match "link is down" but not "link up".
            if(size == contains){
                matches.add(keyWord);
            }
        }
        return matches;
    }

    /**
     * 获取时区偏差
     * 
     * @return 偏移小时数
     */
    private int getTimeZoneOffset() {
        int offset = 0;

        // Only the first organization's time zone is used; no organizations means an offset of 0.
        List<Organization> organizations = organizationDBService.queryAll();

        if (Utils.isEmpty(organizations)) {
            return offset;
        }

        String timezoneStr = organizations.get(0).getTimeZone();
        // A value with neither sign gives 0.
        if (!timezoneStr.contains("-") && !timezoneStr.contains("+")) {
            return offset;
        }

        if (timezoneStr.length() > 8) {
            // For strings longer than 8 characters, characters 4 to 6 are parsed as the signed
            // offset: "+08" there gives 8 and "-05" gives -5; shorter strings give 0.
            offset = Integer.parseInt(timezoneStr.substring(4, 7));
        }
        return offset;
    }

}
