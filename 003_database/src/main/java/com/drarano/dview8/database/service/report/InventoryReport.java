/*
 * Builds the inventory report for a set of device IPs as a fastjson array. report loads the
 * devices for the IPs through DeviceDBService. It turns each device into a DeviceDetailData
 * holding its location, type, vendor, purchase and service fields, serial number, and hardware and
 * firmware versions.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.report.DeviceDetailData;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InventoryReport {

    @Autowired
    private DeviceDBService deviceDBService;

    public JSONArray report(List<String> ips) {
        // Each element is a DeviceDetailData object, wrapped directly in the JSON array.
        List<Object> detailDatas = buildDeviceDetails(ips);
        return new JSONArray(detailDatas);
    }

    /**
     * building device inventory data
     * 
     * @param ips device ips
     * @return inventory detail of each device
     */
    private List<Object> buildDeviceDetails(List<String> ips) {
        // Null or empty input gives an empty list without a database query.
        if (Utils.isEmpty(ips)) {
            return new ArrayList<>();
        }

        List<Object> result = new ArrayList<>();

        // Asks for the devices by IP together with the list of field names the report reads.
        List<Device> devices = deviceDBService.queryIn(ips, "ipAddr", "siteName", "networkName", "sysName", "deviceType", "deviceSecondaryType",
                "vendor", "keeper", "moduleType", "purchaseData","extInfo", "serialNumber", "serviceContact", "serviceVendor", "warrantlyExpiration",
                "macAddr","ipAlias");

        for (Device device : devices) {
            // Null rows are skipped, so the result may have fewer entries than the devices
            // returned.
            if (device == null) {
                continue;
            }
            DeviceDetailData detail = new DeviceDetailData();
            detail.setDeviceIP(device.getIpAddr());
            detail.setSite(device.getSiteName());
            detail.setNetwork(device.getNetworkName());
            detail.setSystemName(device.getSysName());
            detail.setDeviceType(device.getDeviceType());
            detail.setDeviceSecondaryTypeId(device.getDeviceSecondaryType());
            detail.setVendor(device.getVendor());
            detail.setDescription(device.getDescription());
            detail.setKeeper(device.getKeeper());
            detail.setModuleType(device.getModuleType());
            detail.setPurchaseData(device.getPurchaseData());
            // The serial number comes from the extended info, not from the device's own
            // serialNumber field; without extended info it is an empty string.
            detail.setSerialNumber((device.getExtInfo() == null) ? "" : device.getExtInfo().getSerialNumber());
            detail.setServiceContact(device.getServiceContact());
            detail.setServiceVendor(device.getServiceVendor());
            detail.setWarrantlyExpiration(device.getWarrantlyExpiration());
            detail.setMacAddr(device.getMacAddr());
            // Versions default to "Not Supported" and are replaced only when extended info exists;
            // they then take its values even if those are null.
            detail.setHwVersion("Not Supported");
            detail.setFwVersion("Not Supported");
            if (device.getExtInfo() != null) {
                DeviceExtInfo extInfo = device.getExtInfo();
                detail.setHwVersion(extInfo == null ? "Not Supported" : extInfo.getHwVersion());
                detail.setFwVersion(extInfo == null ? "Not Supported" : extInfo.getFwVersion());
            }
            result.add(detail);
        }

        return result;
    }
}
