package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceCountOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {

    @Autowired
    private DeviceDBService deviceDBService;



    @Override
    public DeviceViewDeviceCountOutDto countDevice(List<String> networkIds) {
        DeviceViewDeviceCountOutDto out = new DeviceViewDeviceCountOutDto();
        // No network ids returns the new DTO as constructed, with no count set and no database
        // query.
        if(Utils.isEmpty(networkIds)) return out;
        List<String> ids = new ArrayList<>();
        for(String networkId : networkIds){
            // Networks the user cannot read are dropped silently, so ids may end up empty and is
            // still queried.
            if(checkUserReadAuthority(networkId)){
                ids.add(networkId);
            }
        }
        Map<String, Long> countMap = deviceDBService.countDeviceRunTypeDevice(ids);
        // Keys are run-type codes as strings, matching getDeviceRunType. A missing key means zero
        // devices, and defaulting it to 0 keeps the sum from unboxing null.
        Long unManagedCount = countMap.get("0") == null ? 0L : countMap.get("0");
        Long ignoredCount = countMap.get("2") == null ? 0L : countMap.get("2");
        Long managedCount = countMap.get("1") == null ? 0L : countMap.get("1");
        Long conflictedCount = countMap.get("3") == null ? 0L : countMap.get("3");
        out.setUnManagedCount(unManagedCount);
        out.setIgnoredCount(ignoredCount);
        out.setManagedCount(managedCount);
        out.setConflictedCount(conflictedCount);
        // Only codes 0 to 3 are summed, so any other key in countMap is left out of allCount.
        out.setAllCount(unManagedCount + ignoredCount + managedCount + conflictedCount);
        return out;
    }

    /**
     * Unknown codes fall back to "Unmanaged". A null type throws NullPointerException at the
     * switch.
     */
    private String getDeviceRunType(String type){
        String res = "Unmanaged";
        switch (type){
            case "0":
                res = "Unmanaged";
                break;
            case "1":
                res = "Managed";
                break;
            case "2":
                res = "Ignored";
                break;
            case "3":
                res = "Conflicted";
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * For example, counts 2, 0 and 5 give "info,critical", and all zero gives "". Null arguments
     * throw when unboxed.
     */
    private String getAlarmLevelDes(Long infoNumber,Long warningNumber,Long criticalNumber){
        String res = "";
        if(infoNumber>0){
            res+="info,";
        }
        if(warningNumber>0){
            res+="warning,";
        }
        if(criticalNumber>0){
            res+="critical,";
        }
        // drop the trailing comma
        if(res.length()>1) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }

}
