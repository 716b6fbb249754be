/*
 * Declares device-information queries. They cover filtered, sorted and paged device lists,
 * including PoE and sFlow variants, along with a device's monitor categories, LACP aggregation
 * data and monitor views, the cluster groups, and site info for chosen devices and OIDs.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.dto.monitor.LACPLinkAggreInfoDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceSflowOutDto;
import com.drarano.dview8.webapi.dto.output.device.SiteInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CategoryOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.ClusterGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.MonitorViewsOutDto;

import java.util.List;
import java.util.Map;

public interface DeviceInfoService {

    /**
     * Takes single-value filters for name, IP, MAC, category, type and vendor, list filters for
     * groups, sites, categories, types and vendors, a page number, a sort field and sort type, a
     * top-N count, two state integers, a protocol, and a map of custom attribute keys to values.
     */
    public PageOutDto<DeviceOutDto> listDevicesWithCriterias(String name, String ipAddress, String mac, String category, String type,
            String vendor, List<String> groupIds,List<String> siteIds, List<String> categories, List<String> types, List<String> vendors,
            Long pageNum, String sortField, Integer sortType, Integer topN, Integer devState, Integer deviceState, String protocol, 
            Map<String, String> deviceCustomAttrs) throws Exception;
    
    /**
     * The PoE and sFlow listings take the same PagesInDto of NetworkInDto but return different
     * output types.
     */
    public PageOutDto<DeviceOutDto> listDevicesPOE(PagesInDto<NetworkInDto> pagesIn) throws Exception;
    
    public PageOutDto<DeviceSflowOutDto> listDevicesSflow(PagesInDto<NetworkInDto> pagesIn) throws Exception;

    CategoryOutDto queryMonitorCategories(String deviceId);
    
    public List<LACPLinkAggreInfoDTO> queryDeviceLACP(String deviceId);
    
    List<ClusterGroupOutDto> showDeviceClusterGroup();
    
    public List<SiteInfoOutDto> queryDeviceInfo(List<String> deviceIds, List<String> oids) throws Exception;
    
    public List<MonitorViewsOutDto> listmonitorViews(String deviceId);
}
