package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopoUserLinkElement;
import com.drarano.dview8.webapi.dto.input.topology.TopoUserInDto;
import com.drarano.dview8.webapi.dto.output.topology.LacpGroupPort;
import com.drarano.dview8.webapi.dto.output.topology.TopoDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoRealTimeUpdateDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoUserMapOutDto;

import java.util.List;
import java.util.Map;

/**
 * 拓扑编辑相关服务类
 */
public interface TopologyEditService {

    /**
     * 发现拓扑
     */
    Result<Map<String,Object>> discoveryTopology(String siteId) throws Exception;

    /**
     * 更新网络默认拓扑图
     *
     * @param topoMap 拓扑信息
     */
    Result<Void> updateNetworkDefaultTopology(TopoMapDto topoMap) throws Exception;

    /**
     * 更新自定义拓扑图节点
     *
     * @param topoMap 拓扑信息
     * @return
     * @throws Exception
     */
    Result<Void> updateCustomizedTopology(TopoMapDto topoMap) throws Exception;

    /**
     * 添加自定义拓扑图
     *
     * @param topoUser 自定义拓扑图信息
     */
    Result<TopoMapDto> addCustomizedTopologyMap(TopoUserInDto topoUser) throws Exception;

    /**
     * 查询所有 的网络和站点下所有的自定义TOPOLOGY
     */
    Result<List<TopoUserMapOutDto>> listTopologyUserMaps();

    /**
     * 显示设备的远端节点(查询LinkDiagram)
     */
    Result<List<TopoDeviceOutDto>> listNextHopRelateNodes(BasicDevice device, int depth);

    /**
     * 链接-删除/变更/创建
     */
    Result<Void> updateLink(List<TopoUserLinkElement> linkList);

    /**
     * 删除物理链路
     *
     * @param id 节点或者链路的ID
     * @return
     */
    Result<Void> deleteLink(String id);

    /**
     * 删除 自定义TOPOLOGY
     */
    Result<Void> deleteCustomizeTopology(String id);

    /**
     * 更新 自定义TOPOLOGY的排序
     */
    Result<Void> updateCustomizedTopoSort(List<TopoUserMapOutDto> mapList);

    /**
     * 展示指定设备物理端口
     */
    Result<Map<String,Object>> showTopologyInterfaces(String id) throws Exception;

    /**
     * 展示指定设备LACP端口
     *
     * @param id
     * @return
     */
    Result<Map<String,Object>> showTopologyLacps(String id);

    /**
     * 更新推荐自定义拓扑图节点
     *
     * @param keyValue 推荐拓扑信息
     * @return
     * @throws Exception
     */
    Result<Void> updateRecommendTopology(KeyValue keyValue) throws Exception;

    /**
     * 展示指定设备LACP组的端口
     */
    Result<List<LacpGroupPort>> showTopologyLacpInterfaces(String id);

    /**
     * 实时更新拓扑节点和拓扑链路的状态和信息
     *
     * @param updateDto
     */
    void updateTopologyElement(TopoRealTimeUpdateDto updateDto) throws Exception;
}
