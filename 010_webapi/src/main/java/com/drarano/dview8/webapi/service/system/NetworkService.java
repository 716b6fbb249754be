package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.history.DiscoverHistoryDTO;
import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.webapi.dto.input.network.ReportsInDTO;
import com.drarano.dview8.webapi.dto.input.network.SiteNameInDTO;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.network.NetworkDiscoveryResult;
import com.drarano.dview8.webapi.dto.output.network.NetworkReportOutDto;
import com.drarano.dview8.webapi.dto.output.network.OrgSiteNetworkDetailOutDto;
import com.drarano.dview8.webapi.dto.output.network.OrgSiteNetworkInfoOutDto;
import com.drarano.dview8.webapi.dto.output.network.SiteNetworks;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Network settings, discovery results, sites and reports. Some methods wrap their result in Result
 * and others return it directly, so error handling differs between them. listNetworks returns
 * models, while listAllNetworks returns DTOs inside a page object. Removal, update and rediscovery
 * declare checked exceptions.
 */
public interface NetworkService {

    /**
     * 添加网络属性参数
     * @param network Network
     * @return Result<Network>
     * @throws Exception Exception
     */
    Result<Network> addNetwork(Network network) throws Exception;

    /**
     * 修改网络属性参数
     * @param network Network
     * @return Result<Network>
     * @throws Exception Exception
     */
    Result<Network> updateNetwork(Network network) throws Exception;

    /**
     * 删除网络参数
     * @param idList List<String>
     */
    Result<Void> removeNetworks(List<String> idList) throws Exception;

    /**
     * 显示网络
     * @param nid String
     * @return Result<NetworkDTO>
     */
    Result<NetworkDTO> showNetwork(String nid);

    /**
     * 列出网络
     * @return Result<List<Network>>
     */
    Result<List<Network>> listNetworks();

    //所有网络列表
    Result<PageOutDto<NetworkDTO>> listAllNetworks();

    /**
     * 分页显示站点信息
     * @param siteQuery String
     * @param orderField String
     * @param orderType String
     * @param serviceUser Boolean
     * @param pageNo Integer
     * @param pageSize Integer
     * @return PageOutDto<SiteNetworks>
     */
    PageOutDto<SiteNetworks> listSites(String siteQuery, String orderField, String orderType, Boolean serviceUser, Integer pageNo, Integer pageSize);

    /**
     * 显示网络发现结果详细报告
     * @param nid String
     */
    Result<NetworkDiscoveryResult> showNetworkDiscoveryResult(String nid);

    /**
     * 重新扫描网络
     * @param nid String
     * @return Result<Boolean>
     */
    Result<Boolean> rediscovery(String nid) throws Exception;

    /**
     * 显示网络发现设备和链路报告结果
     * @param nid String
     * @return Result<NetworkReportOutDto>
     */
    Result<NetworkReportOutDto> showNetworkReport(String nid);

    /**
     * 列出网络扫描结果
     * @return Result<List<DiscoverHistoryDTO>>
     */
    Result<List<DiscoverHistoryDTO>> listNetworkDiscoveryResult();

    /**
     * 清空所有扫描结果
     * @return Result<Void>
     */
    Result<Void> removeAllNetworkDiscoveryResult();


    /**
     * 获取所有网络的站点
     */
    List<String> queryAllSites();

    /**
     * 通过站点筛选网络
     *
     * @param siteNames SiteNameInDTO
     * @return List<Network>
     */
    List<Network> queryAllNetworksBySites(SiteNameInDTO siteNames);

    /**
     * 仪表盘拓扑状态持续时间因子
     *
     * @param request ReportsInDTO
     * @return Map<String, Object>
     */
    Map<String, Object> showDurationDiscovery(ReportsInDTO request);


    /**
     * 清除扫描结果
     *
     */
    void clearNetworkDisResult();

    /**
     * 显示组织站点网络信息
     * @param orgId String
     * @return List<OrgSiteNetworkInfoOutDto>
     */
    List<OrgSiteNetworkInfoOutDto> showOrgSiteNetworkInfo(String orgId);

    /**
     * 显示组织站点网络详细信息
     * @param orgId String
     * @param siteName String
     * @return OrgSiteNetworkDetailOutDto
     */
    OrgSiteNetworkDetailOutDto showOrgSiteNetworkDetail(String orgId, String siteName) throws Exception;

    /**
     * Looks networks up by organization id and returns DTOs, not models.
     */
    List<NetworkDTO> showSiteNetwork(String orgId);

    /**
     * Reads an uploaded file. Each element of the result is a loose key-value map whose keys are
     * set by the implementation. Declares a checked Exception.
     */
    List<Map<String,Object>> getIps(MultipartFile file) throws Exception;

}
