/*
 * Exposes the topology monitoring REST endpoints under /dview8/api, and each one is gated by a
 * Shiro permission. Each handler is a thin adapter: it unpacks its request body or path variable,
 * optionally logs the call, and forwards it to TopologyShowService for views and queries or to
 * TopologyEditService for discovery and edits. Most handlers return the service's Result
 * unchanged, while some wrap a plain service value with Utils.success. Handlers that take a
 * BindingResult turn the first field validation error into an INVALID_VALUE failure before any
 * service call. The only state shared across requests is one lock that serializes creation of
 * customized topologies, and two fixed ids are answered from TopologyMockData instead of the
 * services.
 */
package com.drarano.dview8.webapi.controller.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopoUserLinkElements;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.AlarmCountInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceOverviewInDto;
import com.drarano.dview8.webapi.dto.input.topology.SearchLinkInDto;
import com.drarano.dview8.webapi.dto.input.topology.ShowTopoConditionInDto;
import com.drarano.dview8.webapi.dto.input.topology.ShowTopoOverviewInDto;
import com.drarano.dview8.webapi.dto.input.topology.TopoNextNodeInDto;
import com.drarano.dview8.webapi.dto.input.topology.TopoUserInDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOverviewOutDto;
import com.drarano.dview8.webapi.dto.output.topology.AssociatedLinksOutDto;
import com.drarano.dview8.webapi.dto.output.topology.LacpGroupPort;
import com.drarano.dview8.webapi.dto.output.topology.TopoDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoNodeOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoRealTimeUpdateDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoSiteMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoUserMapOutDto;
import com.drarano.dview8.webapi.service.monitor.TopologyEditService;
import com.drarano.dview8.webapi.service.monitor.TopologyShowService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers declare throws Exception, so a failure thrown by a service leaves the controller as an
 * exception to Spring's handling rather than being turned into a Result here.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Monitor_Topology_Management", description = "Topology Management.")
public class TopologyController {
    /**
     * Most request logs are written only while LogPrint.urlRequest is true; validation failures
     * are logged at error level regardless of that flag.
     */
    private final static Logger log = LoggerFactory.getLogger(TopologyController.class);

    /**
     * Edit-side service: discovery, saving default and customized topologies, link updates and
     * deletion, sort and recommendation updates, plus a few reads such as the customized topology
     * list and device interfaces.
     */
    @Autowired
    private TopologyEditService topologyService;

    /**
     * Show-side service: network, site and customized maps and overviews, node and link details,
     * VLAN lists, alarm counts, link paging and export.
     */
    @Autowired
    private TopologyShowService topologyShowService;
    /**
     * Held only around addCustomizedTopologyMap so concurrent create requests reach the service
     * one at a time; as an instance field it covers only requests served by this controller
     * object.
     */
    private Lock lock = new ReentrantLock();




    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping(value = "/default_topology")
    @ApiOperation(value = "Query the default chart physical topology under the specified network.")
    public Result<TopoMapDto> showNetworkDefaultTopology(@ApiParam("Input item,including networkId and center Device Id.") @RequestBody ShowTopoConditionInDto input) throws Exception {
        //------------ mock-topology for a fixed network id ---------
        if("71ea5acf-9bb7-4067-b68a-38c741645717".equals(input.getNetworkId())){
            // Returns before the request log and the service call, and the mock builder takes no
            // arguments, so centerNodeId, displayType and xyClear are ignored for this network.
            return TopologyMockData.showNetworkDefaultTopology();
        }

        // Request logging is switched by the static LogPrint.urlRequest flag; the same guard
        // precedes most handlers below.
        if (LogPrint.urlRequest) {
            log.info("Call service/default_topology ! -({})", input.getNetworkId());
        }
        // The four condition fields are passed through unchecked, so a field missing from the body
        // reaches the service as null.
        Result<TopoMapDto> rs = topologyShowService.showNetworkDefaultTopology(input.getNetworkId(), input.getCenterNodeId(), input.getDisplayType(), input.getXyClear());
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping("/network_overview")
    @ApiOperation(value = "Show The Network Overview.")
    public Result<TopoMapDto> showNetworkOverview(@ApiParam("Input item, including networkId else and so on.") @RequestBody ShowTopoOverviewInDto input) throws Exception {
        // Logging here comes before the mock check, so requests for the mock network are logged
        // too, unlike the default-topology handler.
        if (LogPrint.urlRequest) {
            log.info("Show The Network Overview -{}", input);
        }

        //------------ mock-topology for a fixed network id ---------
        if("71ea5acf-9bb7-4067-b68a-38c741645717".equals(input.getNetworkId())){
            // Same mock shortcut as the default topology: the overview switches isOverview,
            // isLinkInfo and isNodeAlarm have no effect for this network id.
            return TopologyMockData.showNetworkDefaultTopology();
        }

        // Arguments follow the service signature order: network, center node, display type, the
        // three overview switches, then xyClear.
        Result<TopoMapDto> rs = topologyShowService.showNetworkOverview(input.getNetworkId(),
                input.getCenterNodeId(), input.getDisplayType(), input.getIsOverview(),
                input.getIsLinkInfo(), input.getIsNodeAlarm(), input.getXyClear());
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping(value = "/default_topology/vlan/{networkId}")
    @ApiOperation(value = "Query the default chart physical topology under the specified network.")
    public Result<List<String>> showNetworkVlans(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/default_topology ! -({})", networkId);
        }
        // The mock network id has no shortcut on this path and reaches the service like any other
        // id.
        Result<List<String>> rs = topologyShowService.showNetworkVlans(networkId);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping("/network_overview/vlan")
    @ApiOperation(value = "Show The Network Topology Overview under the specified vlan.")
    public Result<TopoMapDto> showNetworkOverviewVlan(@ApiParam("Input item, including networkId else and so on.") @RequestBody ShowTopoOverviewInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Show The Network Overview -{}", input);
        }

        // Same argument list as showNetworkOverview with vlanId appended last; this path has no
        // mock shortcut either.
        Result<TopoMapDto> rs = topologyShowService.showNetworkOverviewVlan(input.getNetworkId(),
                input.getCenterNodeId(), input.getDisplayType(), input.getIsOverview(),
                input.getIsLinkInfo(), input.getIsNodeAlarm(), input.getXyClear(), input.getVlanId());
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping("/deviceView/overview")
    @ApiOperation(value = "Show The Site or Network Overview.")
    public Result<DeviceOverviewOutDto> showDeviceOverview(@Valid @ApiParam("Query Overview.") @RequestBody DeviceOverviewInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Show The Site or Network Overview. -{}", input);
        }

        // The input is marked @Valid but there is no BindingResult parameter, so a validation
        // failure is raised by Spring as an exception instead of an INVALID_VALUE Result; the
        // service returns a plain DTO that is wrapped in a success Result here.
        DeviceOverviewOutDto rs = topologyShowService.showDeviceOverview(input);
        return Utils.success(rs);
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping(value = "/default_topology_site")
    @ApiOperation(value = "Query the default chart physical topology under the specified Site.")
    public Result<TopoSiteMapDto> showSiteDefaultTopology(@ApiParam("Input item,including site.") @RequestBody ShowTopoConditionInDto input) throws Exception {

        // The site id is logged before the mock check, so mock requests are logged as well.
        if (LogPrint.urlRequest) {
            log.info("Call service/default_topology ! -({})", input.getSite());
        }

        //------------ mock-topology for a fixed site id ---------
        if("91504d21-7be9-467d-9ca4-d9bc090e46b2".equals(input.getSite())){
            // Unlike the network mock, the site mock receives the site id from the request.
            return TopologyMockData.showSiteDefaultTopology(input.getSite());
        }

        Result<TopoSiteMapDto> rs = topologyShowService.showSiteDefaultTopology(input.getSite());
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/site_overview/{siteId}")
    @ApiOperation(value = "Show The Site Overview.")
    public Result<TopoMapDto> showSiteOverview(@NotEmpty @ApiParam("Site id") @PathVariable("siteId") String siteId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Show The Site Overview -{}", siteId);
        }
        // The site id from the path is passed as received and the service's Result is returned
        // as-is.
        Result<TopoMapDto> map = topologyShowService.showSiteOverview(siteId);

        return map;
    }


    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping("/node")
    @ApiOperation(value = "Query the Node.")
    public Result<TopoNodeOutDto> showNode(@ApiParam("Input item,including org.") @RequestBody TopoNodeOutDto input) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/device/{id}");
        }

        // The request body reuses the TopoNodeOutDto output type as the input handed to the
        // service, and the answer comes back as the same type.
        Result<TopoNodeOutDto> node = topologyShowService.showNodeDetail(input);
        return node;
    }



    /**
     * Logical.OR lets either the map-read or the connection-view-read permission open this
     * endpoint; every other handler here names a single permission.
     */
    @RequiresPermissions(value = {"Monitor_TopologyMapRead", "Monitor_ConnectionViewRead"}, logical = Logical.OR)
    @PostMapping("/link")
    @ApiOperation(value = "Query the Link.")
    public Result<TopoLinkOutDto> showLink(@ApiParam("Input item,including org.") @RequestBody TopoLinkOutDto input) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/device/{id}");
        }

        // As with nodes, the body reuses the TopoLinkOutDto output type to describe the link asked
        // for.
        Result<TopoLinkOutDto> rs = topologyShowService.showLinkDetail(input);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/node_related_topologys/{nodeId}")
    @ApiOperation(value = "Query the topologys which related to the specified node.")
    public Result<List<TopoMapDto>> listNodeRelateCustomizedTopo(@ApiParam("Node Id.") @PathVariable("nodeId") String nodeId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/node_related_topologys/{nodeId} ! -({})", nodeId);
        }

        // Passes null for the service's second parameter, so only the node id comes from the
        // request.
        Result<List<TopoMapDto>> rs = topologyShowService.listNodeRelateCustomizedTopo(nodeId, null);
        return rs;
    }


    /**
     * Discovery needs the map-write permission even though it is mapped as a GET.
     */
    @RequiresPermissions("Monitor_TopologyMapWrite")
    @GetMapping(value = "/discovery_topology/{networkId}")
    @ApiOperation(value = "Discovery the default physical topology under the specified network.")
    public Result<Map<String, Object>> discoveryTopology(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/discovery_topology/{networkId} ! -({})", networkId);
        }
        // The result map is built by the edit service and returned unchanged.
        Result<Map<String, Object>> rs = topologyService.discoveryTopology(networkId);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapWrite")
    @PostMapping(value = "/save_default_topology")
    @ApiOperation(value = "Save the default physical topology under the specified network.")
    public Result<Void> updateNetworkDefaultTopology(@ApiParam("TopologyData - Node and Link.") @RequestBody TopoMapDto input) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/save_default_topology !");
        }
        // The body carries the whole map of nodes and links; the parameter has no @Valid, so no
        // bean validation runs before the save.
        Result<Void> rs = topologyService.updateNetworkDefaultTopology(input);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapWrite")
    @PostMapping(value = "/save_customized_topology")
    @ApiOperation(value = "Save the customized physical topology under the specified network.")
    public Result<Void> updateCustomizedTopology(@Valid @ApiParam("TopologyData - Node and Link.") @RequestBody TopoMapDto input, BindingResult bindingResult) throws Exception {

        // Checked before logging and before the service call, so an invalid map never reaches the
        // save; only the first field error is used, both for the log line and for the failure
        // message.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/save_customized_topology !");
        }
        Result<Void> rs = topologyService.updateCustomizedTopology(input);
        return rs;
    }


    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping(value = "/customized_topology")
    @ApiOperation(value = "Query the specified Customized Topology.")
    public Result<TopoMapDto> showCustomizedTopology(@ApiParam("Input item,including customized Topology Id and center Device Id.") @RequestBody ShowTopoConditionInDto input) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/customized_topology ! -({})", input.getCustomizedTopoId());
        }

        Result<TopoMapDto> rs = topologyShowService.showCustomizedTopology(input.getCustomizedTopoId(), input.getCenterNodeId(), input.getDisplayType(), input.getXyClear());
        return rs;
    }


    @RequiresPermissions("Monitor_TopologyMapWrite")
    @PostMapping(value = "/add_customized_topology")
    @ApiOperation(value = "Create customized topology.")
    public Result<TopoMapDto> addCustomizedTopologyMap(@Valid @ApiParam("Input nodes.") @RequestBody TopoUserInDto topoUserInDto, BindingResult bindingResult) throws Exception {

        // Validation happens before the lock is taken, so an invalid request returns at once
        // without waiting behind other creators.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/add_customized_topology !");
        }

        // waits 3 seconds for the lock, then until it is free
        boolean isGetLock = this.lock.tryLock(3, TimeUnit.SECONDS);
        // tryLock throws InterruptedException if the thread is interrupted while waiting; that
        // leaves the method before the try block, so no unlock is attempted.
        if (!isGetLock) {
            // lock() is not interruptible and blocks with no limit, so after this branch isGetLock
            // is true on every path and the finally block releases the lock.
            this.lock.lock();
            isGetLock = true;
        }
        Result<TopoMapDto> rs;
        try {
            // The service call sits inside try so the lock is released even when the call throws;
            // the exception still propagates after the unlock.
            rs = topologyService.addCustomizedTopologyMap(topoUserInDto);
        } finally {
            // Unlock failures are logged and swallowed so they cannot replace the service's result
            // or its exception.
            if (isGetLock) {
                try {
                    this.lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }

        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/customized_topologys")
    @ApiOperation(value = "List all Customized Topologys.")
    public Result<List<TopoUserMapOutDto>> listTopologyUserMaps() throws Exception {

        // Takes no arguments and does no request logging; the whole list comes from the edit
        // service.
        Result<List<TopoUserMapOutDto>> rs = topologyService.listTopologyUserMaps();
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping("/next_hop_relate_nodes")
    @ApiOperation(value = "Return the corresponding Node based on the central device and hop count.")
    public Result<List<TopoDeviceOutDto>> listNextHopRelateNodes(@Valid @ApiParam("Input nodes.") @RequestBody TopoNextNodeInDto input, BindingResult bindingResult) throws Exception {

        // A failed bean check on the hop request returns INVALID_VALUE before logging, so
        // centerDevice and jump are not forwarded.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/next_hop_relate_nodes ! -({})", input);
        }

        // Only centerDevice and jump are forwarded; jump is the hop count named in the endpoint
        // description.
        Result<List<TopoDeviceOutDto>> rs = topologyService.listNextHopRelateNodes(input.getCenterDevice(), input.getJump());
        return rs;
    }

    @RequiresPermissions("Monitor_ConnectionViewRead")
    @PostMapping("/show_topology_links")
    @ApiOperation(value = "Show topology link by network IDs.")
    public Result<Map<String, Object>> showTopologyLinks(@Valid @ApiParam("Input.") @RequestBody PagesInDto<SearchLinkInDto> pageUtils, BindingResult bindingResult)
            throws Exception {

        if (bindingResult.hasErrors()) {
            log.error("Call service /show_topology_links failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/show_topology_links ! ");
        }

        // Short-circuits when there is nothing to search: a null body, a null entity or empty
        // networkIds yields a map with an empty links list and total 0 without calling the
        // service; for example networkIds = [] gives total 0.
        if (pageUtils == null || pageUtils.getEntity() == null || Utils.isEmpty(pageUtils.getEntity().getNetworkIds())) {
            Map<String, Object> result = Maps.newHashMap();
            List<TopoLinkOutDto> outDtos = Lists.newArrayList();
            result.put("links", outDtos);
            result.put("total", 0);
            return Utils.success(result);
        }

        // The whole page wrapper, paging fields and search entity together, goes to the service.
        Result<Map<String, Object>> rs = topologyShowService.showLinks(pageUtils);
        return rs;
    }

    @RequiresPermissions("Monitor_ConnectionViewWrite")
    @PutMapping("/update_link")
    @ApiOperation(value = "Update topology link.")
    public Result<Void> updateLink(@Valid @ApiParam("Input nodes.") @RequestBody TopoUserLinkElements input, BindingResult bindingResult) throws Exception {

        // As elsewhere, only the first field error is reported.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/update_link ! -({})", input);
        }

        // A null body sends null links to the service instead of failing here.
        Result<Void> rs = topologyService.updateLink(input != null ? input.getLinks() : null);
        return rs;
    }

    @RequiresPermissions("Monitor_ConnectionViewWrite")
    @DeleteMapping("/delete_link/{linkId}")
    @ApiOperation(value = "Delete topology link.")
    public Result<Void> deleteLink(@ApiParam("linkId Id.") @PathVariable("linkId") String linkId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/delete_link/{linkId} ! -({})", linkId);
        }

        // The link id from the path is passed unchecked; whatever Result the service builds for it
        // is returned.
        Result<Void> rs = topologyService.deleteLink(linkId);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapWrite")
    @DeleteMapping("/customized_topology/{customizedTopoId}")
    @ApiOperation(value = "Delete topology.")
    public Result<Void> deleteCustomizeTopology(@ApiParam("Input Customized list.") @PathVariable("customizedTopoId") String customizedTopoId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/delete_customize_topology/{customizedTopoId} ! -({})", customizedTopoId);
        }

        // The customized topology id from the path is forwarded as received.
        Result<Void> rs = topologyService.deleteCustomizeTopology(customizedTopoId);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapWrite")
    @PostMapping("/update_customized_sort")
    @ApiOperation(value = "update topology sort.")
    public Result<Void> updateCustomizedSort(@ApiParam("Customized Topology list.") @RequestBody List<TopoUserMapOutDto> topoUserMapOutDtos) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/update_customized_sort/{customizedTopolist} !");
        }

        // The full list from the body is forwarded in the order received for the sort update.
        Result<Void> rs = topologyService.updateCustomizedTopoSort(topoUserMapOutDtos);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/topology_interfaces/{deviceId}")
    @ApiOperation(value = "show device all interfaces.")
    public Result<Map<String,Object>> showTopologyInterfaces(@ApiParam("Device ID.") @PathVariable("deviceId") String deviceId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/topology_interfaces/{} !", deviceId);
        }

        // Returns the interface map built by the edit service for the device id.
        Result<Map<String,Object>> rs = topologyService.showTopologyInterfaces(deviceId);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/topology_lacps/{deviceId}")
    @ApiOperation(value = "show device all interfaces.")
    public Result<List<LacpGroupPort>> showTopologyLacpInfos(@ApiParam("Device ID.") @PathVariable("deviceId") String deviceId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/topology_lacps/{} !", deviceId);
        }

        // Returns LACP group ports for the device as a list of LacpGroupPort.
        Result<List<LacpGroupPort>> rs = topologyService.showTopologyLacpInterfaces(deviceId);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/topology_recommend")
    @ApiOperation(value = "show all recommend topologys.")
    public Result<List<KeyValue>> showRecommendTopologys() throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/topology_recommend!");
        }

        // Takes no input and returns the show service's list of key-value recommendations.
        Result<List<KeyValue>> rs = topologyShowService.showRecommendTopologys();
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapWrite")
    @PostMapping("/recommend_topology")
    @ApiOperation(value = "update topology sort.")
    public Result<Void> updateRecomendTopology(@ApiParam("Update Recommend Topology list.") @RequestBody KeyValue recommendTopology) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/update_recommend_topology!");
        }

        // One KeyValue is taken per call, so each request carries a single recommendation update.
        Result<Void> rs = topologyService.updateRecommendTopology(recommendTopology);
        return rs;
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @PostMapping("/customized_overview")
    @ApiOperation(value = "Show The Customization Overview.")
    public Result<TopoMapDto> showUserTopologyOverview(@NotEmpty @ApiParam("Topology id") @RequestBody ShowTopoOverviewInDto input) throws Exception {
        // Logged unconditionally, unlike the handlers that check LogPrint.urlRequest.
        log.info("Show The Customization Overview -{}", input);
        String inputId = input.getCustomizedTopoId();
        // Falls back to the network id when Utils.isEmpty reports the customized id empty; for
        // example customizedTopoId absent and networkId "n1" sends "n1" to the service.
        if (Utils.isEmpty(inputId)) {
            inputId = input.getNetworkId();
        }
        Result<TopoMapDto> map = topologyShowService.showCustomizedTopologyOverView(inputId,
                input.getCenterNodeId(), input.getDisplayType(), input.getIsOverview(),
                input.getIsLinkInfo(), input.getIsNodeAlarm(), input.getXyClear());
        return map;
    }

    @RequiresPermissions("Monitor_ConnectionViewRead")
    @PostMapping(value = "/link/alarm/level")
    @ApiOperation(value = "Statistics of device alarm.")
    public Result<List<Map<String , Object>>> countLinkAlarm(@Valid  @ApiParam("Input Parameter") @RequestBody AlarmCountInDto inDto, BindingResult bindingResult)
            throws  Exception{
        // The error log names the device alarm path although this handler serves the link alarm
        // level endpoint; only the first field error is reported.
        if (bindingResult.hasErrors()) {
            log.error("Call service /device/alarm/count failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/device/alarm/count");
        }
        String type = inDto.getType();
        List<String> ids = inDto.getIds();
        List<Map<String ,Object>> result = null ;
        // type and ids are forwarded unchanged to countAlarm, and the resulting list of maps is
        // wrapped in a success Result.
        result = topologyShowService.countAlarm(type,ids);
        return Utils.success(result);
    }

    @RequiresPermissions("Monitor_ConnectionViewRead")
    @PostMapping("/link/export")
    @ApiOperation("table export")
    public void linkDataExport(@RequestBody SearchLinkInDto input, HttpServletResponse response, BindingResult bindingResult) throws Exception {
        // The export is written straight to the servlet response, so the method returns nothing
        // and no Result body is produced here.
        topologyShowService.exportLinks(input, response);
    }

    @RequiresPermissions("Monitor_TopologyMapWrite")
    @PostMapping("/update_topology_element")
    @ApiOperation(value = "update topology element.")
    public Result<Void> updateTopologyElement(@ApiParam("Update topology element.") @RequestBody TopoRealTimeUpdateDto input) throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/update_topology_element!");
        }
        // Nothing is read back from the service; a success Result with null data is sent unless
        // the service throws.
        topologyService.updateTopologyElement(input);
        return Utils.success(null);
    }

    @RequiresPermissions("Monitor_TopologyMapRead")
    @GetMapping("/associated_links/{linkId}")
    @ApiOperation(value = "show the link associated other links.")
    public Result<Map<String, List<AssociatedLinksOutDto>>> showOtherAssociatedLinks(@ApiParam("Link ID.") @PathVariable("linkId") String linkId) {
        if (LogPrint.urlRequest) {
            log.info("Call service/associated_links/{} !", linkId);
        }

        // No throws clause is declared, so this call throws no checked exception; the map of
        // associated link lists is wrapped in a success Result.
        Map<String, List<AssociatedLinksOutDto>> rs = topologyShowService.showAssociatedLinks(linkId);
        return Utils.success(rs);
    }
}
