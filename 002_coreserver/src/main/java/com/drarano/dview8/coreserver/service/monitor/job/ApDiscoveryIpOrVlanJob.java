/*
 * Turns AP discovery monitor results into extension data on each device. For each polled item,
 * handle loads the device and keeps it only if it is online and its run type is "1". It then looks
 * up the item's monitor template in the cache. extractDiscoveryData reads either the IP poll list
 * or the layer-2 VLAN list from the parsed monitor value, depending on the template's category,
 * and compressIpRanges folds the IP list into ranges. Every updated device is collected, and the
 * whole list is written to the monitor result cache under the AP_DISCOVERY_IP category, VLAN
 * results included.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApDiscoveryIpOrVlanJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(ApDiscoveryIpOrVlanJob.class);

    /**
     * No precondition is checked, so the job always runs.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    /**
     * Both services are supplied through the setters at the bottom and are called directly in
     * handle, so they must be set before the job runs.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;

    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();
        if(LogPrint.LogAPDiscoverIPorVLan){
            log.info("[MonitorResult @ APDiscoverIPorVLan] {}", Utils.obj2JsonStr(monitorItems));
        }
        // Devices updated in this run; a device is added once per matching item, so two items
        // naming the same device id add two entries.
        List<Device> devices = new ArrayList<>();
        Device device = null;
        MonitorItem monitorItem = null;
        String categoryId = null;
        String deviceId = null;
        String templateId = null;
        MonitorTemplate monitorTemplate = null;
        Map<String,Object> data = null;
        DeviceExtInfo deviceExt = null;
        for(MonitorItem val: monitorItems){
            monitorItem = val;
            templateId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            // The device is re-read from the database for every item. Items whose device is
            // missing, is not of run type "1" or is not ONLINE are skipped without a log line.
            device =  deviceDBService.queryDeviceById(deviceId);
            if(device != null && "1".equalsIgnoreCase(device.getDeviceRunType()) && DeviceStatusEnum.ONLINE.getValue() == device.getStatus()) {
                monitorTemplate = coreServerCacheService.getMonitorTemplate(templateId);
                if (monitorTemplate == null) {
                    log.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
                    continue;
                }
                if (monitorTemplate.getMonitorItem() == null) {
                    log.error("Missing item field for the monitor template(id: {})", templateId);
                    continue;
                }
                // A device with no extension info gets a fresh one attached, so the setters below
                // always have an object to write to.
                deviceExt = device.getExtInfo();
                if (deviceExt == null) {
                    deviceExt = new DeviceExtInfo();
                    device.setExtInfo(deviceExt);
                }
                // When the monitor value is empty or lacks the expected list, data is an empty
                // map. The gets below then return null, and the device's discovery IPs or VLANs
                // and its status are overwritten with null.
                data = extractDiscoveryData(monitorItem, monitorTemplate);
                categoryId = monitorTemplate.getMonitorCategoryId();
                // The two category checks are independent; a template of any other category leaves
                // the device untouched and out of the list.
                if (MonitorCategoryEnum.AP_DISCOVERY_IP.getValue().equals(categoryId)) {
                    // The raw IP set is replaced by the range and single-address strings built by
                    // compressIpRanges.
                    deviceExt.setWirelessDiscoveryIps(this.compressIpRanges((Set<String>) data.get("ips")));
                    deviceExt.setIpDiscoveryStatus((String) data.get("status"));
                    device.setExtInfo(deviceExt);
                    devices.add(device);
                }
                if (MonitorCategoryEnum.AP_DISCOVERY_VLAN.getValue().equals(categoryId)) {
                    deviceExt.setWirelessDiscoveryVlans((Set<String>) data.get("vlans"));
                    deviceExt.setValnDiscoveryStatus((String) data.get("status"));
                    device.setExtInfo(deviceExt);
                    devices.add(device);
                }
            }
        }

        // Devices from both categories go to the cache under the AP_DISCOVERY_IP key, and the list
        // is written even when it is empty.
        this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.AP_DISCOVERY_IP.getValue(), devices);
        // The status counts the items received, not the devices updated.
        this.getJob().setRunStatus(monitorItems.size() + " AP_DISCOVERY_IP Vlan");
        return Boolean.TRUE;
    }

    /**
     * Null or one-element sets come back unchanged. Otherwise each string that IpUtils accepts as
     * an address becomes a number via IpUtils.getIP, and the numbers are sorted. Each run of
     * consecutive values becomes "start-end", while isolated values stay single addresses, and
     * non-address strings are dropped. The result is a HashSet, so entries come back in no set
     * order. SneakyThrows lets the checked exception of InetAddress.getByName escape without being
     * declared.
     */
    @SneakyThrows
    private Set<String> compressIpRanges(Set<String> ips) {
        if(ips==null||ips.size()==1 ) return ips;
        Set<String> compressedIp = new HashSet<String>();

          List<Long> longIps = new ArrayList<Long>();
          for(String ip:ips)
          {
              if(!IpUtils.isIPAddress(ip)) continue;
              longIps.add(IpUtils.getIP(InetAddress.getByName(ip)));
          }
          Collections.sort(longIps);
          // Zero serves as the "not set" marker for all three values, so the first pass only
          // records the start, because prevIp is still zero.
          long prevIp = 0L, originalStartIp = 0L, originalEndIp = 0L;
          int counter = 0;
          // lastIpIndex is the count of numbers, so counter equal to it marks the final pass and
          // forces the open run to be written out.
          int lastIpIndex = longIps.size();
          // Trace with sorted values n, n+1, n+2, n+4. The second and third passes extend the end
          // to n+2. On the fourth pass diff is 2, so "n-(n+2)" is written, and then n+4 is written
          // alone because it is last, giving two entries.
          for (long ip : longIps) {
              counter++;
              if (originalStartIp == 0L) {
                  originalStartIp = ip;
              }
              if (prevIp > 0L) {
                  long diff = ip - prevIp;
                  if (diff == 1L) {
                      originalEndIp = ip;
                  }
                  
                  /* 当diff!=1时，说明当前ip无法继续连续上一个ip，需要舍弃当前ip重新开始计算
                   * 因此，需要在diff!=1这个标志位的时候，将之前缓存的ip记录到集合中
                   */
                  if (diff != 1L || counter == lastIpIndex) {
                      // A start below the end means at least two consecutive values. Otherwise the
                      // end is still zero and the run is just the previous value.
                      if (originalStartIp < originalEndIp) {
                    	  String startIp = IpUtils.toIP(originalStartIp).getHostAddress();
                    	  String endIp = IpUtils.toIP(originalEndIp).getHostAddress();
                          // 收到一个IP范围
                          compressedIp.add(startIp + "-" + endIp);
                      } else {
                          // 由于无法找到下一个连续的ip，因此只收集一个单个ip到结果集合
                          compressedIp.add(IpUtils.toIP(prevIp).getHostAddress());
                      }
                      /* 当diff!=1且当前是最后一个ip时，需要单独收集，不能放到下一段
                       * (因为下一段不存在，下面的循环语句就结束了)
                       */
                      if (diff != 1L) {
                          // Only a final value that breaks the run needs writing here; a final
                          // value that continued the run is already inside the range written
                          // above.
                          if (counter == lastIpIndex) {
                              // 收集最后剩余的ip
                              compressedIp.add(IpUtils.toIP(ip).getHostAddress());
                          }
                      }
                      // 从当前ip开始新的一段
                      originalEndIp = 0L;
                      // The current value opens the next run, which has no end yet.
                      originalStartIp = ip;
                  }
              }
              // prevIp must be updated after the gap test so that the next diff compares adjacent
              // sorted values.
              prevIp = ip;
          }
          
        return compressedIp;
    }
    
    /**
     * Returns a map holding "ips" or "vlans" (a set of strings) and "status". It is empty when the
     * parsed params or the monitor value are empty, and the keys are left out when the category's
     * list is absent.
     */
    private Map<String, Object> extractDiscoveryData(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        Map<String, Object> mapResult = Maps.newHashMap();
        Set<String> set = new HashSet<>();
        String categoryId = monitorTemplate.getMonitorCategoryId();
        Map<String,Object> data = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(Utils.isEmpty(data)) {
            return mapResult;
        }
        Object monitorValueObj = data.get("monitorValue");
        if(monitorValueObj == null) {
            return mapResult;
        }
        Map<String,Object> maps = (Map<String, Object>) monitorValueObj;
        if(Utils.isEmpty(maps)) {
            return mapResult;
        }
        
        Map<String,Object> map = null;
        if(MonitorCategoryEnum.AP_DISCOVERY_IP.getValue().equals(categoryId)){
            Map<String,Object> discoveryIPs = Maps.newHashMap();
            if(maps.get("wsIPPollListEntry")!=null){
                List<Map<String,Object>> wsIPPollListEntry = (List<Map<String,Object>>) maps.get("wsIPPollListEntry");
                List<Map<String,Object>> wsIPPollMode = null;
                for(int i = 0; i<wsIPPollListEntry.size(); i++){
                    map = wsIPPollListEntry.get(i);
                    Object wsPollMACAddressEntry = new HashMap<>();
                    ((Map) wsPollMACAddressEntry).put("wsPollIpAddress", map.get("wsPollIpAddress"));
                    String ip = (String) map.get("wsPollIpAddress");
                    // Entries without an address, or holding the text "null", are dropped.
                    if(ip!=null&&!"null".equals(ip))
                    {
                    	discoveryIPs.put(ip,wsPollMACAddressEntry);
                    	set.add(ip);
                    }
                }
                wsIPPollMode =  (List<Map<String, Object>>) maps.get("wsIPPollMode");
                // Each mode row overwrites status, so the last row's wsIPPollMode value is the one
                // returned.
                for(int j = 0; wsIPPollMode != null && j<wsIPPollMode.size(); j++){
                    map = wsIPPollMode.get(j);
                    mapResult.put("status",map.get("wsIPPollMode"));
                }
                mapResult.put("ips",set);
            }
        }
        if(MonitorCategoryEnum.AP_DISCOVERY_VLAN.getValue().equals(categoryId)){
            Map<String,Object> discoveryVlan = Maps.newHashMap();
            if(maps.get("wsL2DiscoveryVlanListEntry")!=null){
                List<Map<String,Object>> wsL2DiscoveryVlanListEntry = (List<Map<String,Object>>) maps.get("wsL2DiscoveryVlanListEntry");
                List<Map<String,Object>> wsL2DiscoveryModeEntry = null;
                for(int i = 0; i<wsL2DiscoveryVlanListEntry.size(); i++){
                    map = wsL2DiscoveryVlanListEntry.get(i);
                    Object wsVlanValueEntry = new HashMap<>();
                    ((Map)wsVlanValueEntry).put("wsL2DiscoveryVlanId", map.get("wsL2DiscoveryVlanId"));
                    // String.valueOf turns a missing id into the text "null", which the check
                    // below drops. Numeric ids become their decimal text.
                    String vlan = String.valueOf(map.get("wsL2DiscoveryVlanId"));
                    if(vlan!=null&&!"null".equals(vlan))
                    {
                    	discoveryVlan.put(vlan,wsVlanValueEntry);
                    	set.add(vlan);
                    }
                }
                mapResult.put("vlans", set);
                wsL2DiscoveryModeEntry =  (List<Map<String, Object>>) maps.get("wsL2DiscoveryMode");
                // As with the IP mode, the last wsL2DiscoveryMode row sets the status.
                for(int j = 0; wsL2DiscoveryModeEntry != null && j<wsL2DiscoveryModeEntry.size(); j++){
                    map = wsL2DiscoveryModeEntry.get(j);
                    mapResult.put("status",map.get("wsL2DiscoveryMode"));
                }

            }
        }
        return mapResult;
    }


    @Override
    public void postHandle(Boolean aBoolean) {

    }

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * handle uses this service for template lookups and to publish the collected devices.
	 */
	public void setCoreServerCacheService(
			CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}
}
