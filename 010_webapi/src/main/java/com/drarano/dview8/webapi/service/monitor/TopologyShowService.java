/*
 * Declares the read side of the topology feature: network, site and customized topology maps, node
 * and link details, link search and export, VLAN-filtered overviews and alarm counts. Most methods
 * return a Result wrapper around a DTO and declare Exception, but a few return bare values. The
 * network overview methods share one long list of Boolean switches, and the VLAN variant repeats
 * that list with a VLAN id added. exportLinks writes to the HttpServletResponse it is given and
 * returns nothing.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceOverviewInDto;
import com.drarano.dview8.webapi.dto.input.topology.SearchLinkInDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOverviewOutDto;
import com.drarano.dview8.webapi.dto.output.topology.AssociatedLinksOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoNodeOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoSiteMapDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 拓扑显示相关服务类
 */
public interface TopologyShowService {

    /**
     * Returns the DTO directly instead of inside a Result, and failures reach the caller as a
     * thrown Exception.
     */
    DeviceOverviewOutDto showDeviceOverview(DeviceOverviewInDto query) throws Exception;

    /**
     * Groups the associated links of one device under String keys. This signature neither throws a
     * checked exception nor uses Result.
     */
    Map<String, List<AssociatedLinksOutDto>> showAssociatedLinks(String deviceId);

    Result<TopoMapDto> showNetworkDefaultTopology(String siteId, String networkId,String unit, Boolean ifExtend) throws Exception;

    /**
     * The Boolean switches are boxed, so a caller may pass null for any of them.
     */
    Result<TopoMapDto> showNetworkOverview(String networkId,String topoId, String unit,Boolean merge, Boolean peripheryDevice, Boolean rpu, Boolean startExtension) throws Exception;

    /**
     * Lists VLAN ids as Strings, the same type as the vlanId taken by showNetworkOverviewVlan.
     */
    Result<List<String>> showNetworkVlans(String networkId);

    /**
     * Takes the same arguments as showNetworkOverview plus a trailing vlanId.
     */
    Result<TopoMapDto> showNetworkOverviewVlan(String networkId,String topoId, String unit,Boolean merge, Boolean peripheryDevice, Boolean rpu, Boolean startExtension, String vlanId) throws Exception;

    /**
     * 显示拓扑图信息
     *
     * @param siteId 站点Id
     */
    Result<TopoSiteMapDto> showSiteDefaultTopology(String siteId) throws Exception;

    /**
     * 展示站点整体拓扑信息
     *
     * @param siteId
     * @throws Exception
     */
    Result<TopoMapDto> showSiteOverview(String siteId) throws Exception;

    /**
     * 查询物理链路
     *
     * @param query
     */
    Result<Map<String,Object>> showLinks(PagesInDto<SearchLinkInDto> query) throws Exception;

    /**
     * 导出物理链路
     *
     * @param query
     */
    void exportLinks(SearchLinkInDto query, HttpServletResponse response) throws Exception;

    /**
     * 展示节点详细信息
     *
     * @param getNodeDetail
     */
    Result<TopoNodeOutDto> showNodeDetail(TopoNodeOutDto getNodeDetail) throws Exception;

    /**
     * 根据节点id和链路TYPE 显示链路的详细信息
     *
     * @param getLinkDetail
     */
    Result<TopoLinkOutDto> showLinkDetail(TopoLinkOutDto getLinkDetail) throws Exception;

    /**
     * 查询自定义拓扑图
     */
    Result<TopoMapDto> showCustomizedTopology(String networkId,String topoId, String unit,Boolean autoResponse) throws Exception;

    /**
     * 查询节点相关的自定义TOPOLOGY
     */
    Result<List<TopoMapDto>> listNodeRelateCustomizedTopo(String id,String flag) throws Exception;

    /**
     * 显示推荐拓扑图
     */
    Result<List<KeyValue>> showRecommendTopologys() throws Exception;

    /**
     * 查询网络全览推荐自定义拓扑图
     */
    Result<TopoMapDto> showCustomizedTopologyOverView(String networkId, String topoId, String unit,Boolean peripheryDevice, Boolean rpu, Boolean startExtension, Boolean removeStandalone) throws Exception;

    /**
     * Because alarmName is a list, one call can count several alarm names for one device. The
     * result rows are untyped maps, not DTOs.
     */
    List<Map<String,Object>> countAlarm(String deviceId, List<String> alarmName);

}
