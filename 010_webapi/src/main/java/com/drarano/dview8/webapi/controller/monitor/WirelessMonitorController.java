/*
 * Serves read-only wireless monitoring data over HTTP: client and SSID counts, paged SSID, client
 * and rogue-AP tables, managed-AP status and statistics, and table exports. Every handler is
 * guarded by the same Shiro permission. Each reads its filter values from the request and hands
 * them to the injected WirelessMonitorService. All but the export handlers wrap the returned data
 * with Utils.success into a Result; the export handlers let the service write straight to the
 * servlet response. Summary resources come in up to three forms: a GET for all data, a POST
 * filtered by a list of network ids, and a GET narrowed to one device id taken from the path.
 * Paged routes come in pairs that differ in the final boolean passed to the service, false for the
 * plain route and true for the route ending in /app.
 */
package com.drarano.dview8.webapi.controller.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.common.dto.monitor.RougeAPDTO;
import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.CountWirelessInDto;
import com.drarano.dview8.webapi.dto.input.monitor.WirelessInDto;
import com.drarano.dview8.webapi.dto.input.monitor.WirelessMangedApInDto;
import com.drarano.dview8.webapi.dto.input.monitor.WirelessMangedApRadioInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.ClusterInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.RogueAPGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApSSIDClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApSSIDSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessClientOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDOutDto;
import com.drarano.dview8.webapi.service.monitor.WirelessMonitorService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Wireless monitor", description = "Wireless device monitor.")
public class WirelessMonitorController {

    /**
     * Shared by all handlers; all but the export handlers write one info line on entry, and the
     * managed-AP info route also logs the whole input object through the {} placeholder.
     */
    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorController.class);

    /**
     * Injected by Spring as the only collaborator; every handler delegates its query or export to
     * it, so the controller keeps no per-request state of its own.
     */
    @Autowired
    private WirelessMonitorService wirelessMonitorService;
    
    /**
     * Unfiltered form of the AP client count: it calls the no-argument service overload, so this
     * layer applies no network or device restriction.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ap/client/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApClientSumOutDto>> getApClientSumAll() throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<WirelessApClientSumOutDto> rs = wirelessMonitorService.getApClientSum();
        return Utils.success(rs);
    }
    
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/ap/client/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApClientSumOutDto>> getApClientSum(@ApiParam(value = "Query wireless.") @RequestBody CountWirelessInDto input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<String> networkIds = input.getNetworkIds();
        List<WirelessApClientSumOutDto> rs = wirelessMonitorService.getApClientSum(networkIds);
        return Utils.success(rs);
    }
    
    /**
     * Per-device form: the deviceId path segment goes to the single-String overload of
     * getApClientSum, which Java picks over the list overload by argument type. For example, a
     * route ending in /wireless/ap/client/sum/abc calls getApClientSum("abc").
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ap/client/sum/{deviceId}")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApClientSumOutDto>> getApClientSumByDeviceId(@NotEmpty @ApiParam(value = "Device id") @PathVariable("deviceId") String deviceId) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum/ "+deviceId);
        List<WirelessApClientSumOutDto> rs = wirelessMonitorService.getApClientSum(deviceId);
        return Utils.success(rs);
    }
    
    /**
     * Reuses the per-device service method with a null device id instead of a no-argument
     * overload, so the all-devices result depends on how getSSIDClientSum treats null.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ssid/client/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessSSIDClientSumOutDto>> getSSIDClientSumAll() throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<WirelessSSIDClientSumOutDto> rs = wirelessMonitorService.getSSIDClientSum(null);
        return Utils.success(rs);
    }
    
    /**
     * The network filter for SSID client sums goes through getSSIDClientSumByNetwork, a separately
     * named service method rather than an overload of getSSIDClientSum.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/ssid/client/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessSSIDClientSumOutDto>> getSSIDClientSum(@ApiParam(value = "Query wireless.") @RequestBody CountWirelessInDto input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<String> networkIds = input.getNetworkIds();
        List<WirelessSSIDClientSumOutDto> rs = wirelessMonitorService.getSSIDClientSumByNetwork(networkIds);
        return Utils.success(rs);
    }
    
    /**
     * Per-device SSID client sums use the same service call as the all-devices GET route above,
     * with the path's deviceId in place of null.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ssid/client/sum/{deviceId}")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessSSIDClientSumOutDto>> getSSIDClientSumbyDeviceId(@NotEmpty @ApiParam(value = "Device id") @PathVariable("deviceId") String deviceId) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<WirelessSSIDClientSumOutDto> rs = wirelessMonitorService.getSSIDClientSum(deviceId);
        return Utils.success(rs);
    }
    
    /**
     * Unfiltered AP-per-SSID client counts, taken from the no-argument service overload.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ap/ssid/client/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApSSIDClientSumOutDto>> getApSSIDClientSumAll() throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<WirelessApSSIDClientSumOutDto> rs = wirelessMonitorService.getApSSIDClientSum();
        return Utils.success(rs);
    }
    
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/ap/ssid/client/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApSSIDClientSumOutDto>> getApSSIDClientSum(@Valid @ApiParam(value = "Query wireless.") @RequestBody CountWirelessInDto input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<String> networkIds = input.getNetworkIds();
        List<WirelessApSSIDClientSumOutDto> rs = wirelessMonitorService.getApSSIDClientSum(networkIds);
        return Utils.success(rs);
    }
    
    /**
     * Per-device AP-per-SSID client counts; the String path value selects the String overload of
     * getApSSIDClientSum.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ap/ssid/client/sum/{deviceId}")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApSSIDClientSumOutDto>> getApSSIDClientSumByDeviceId(@NotEmpty @ApiParam(value = "Device id") @PathVariable("deviceId") String deviceId) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum/ "+deviceId);
        List<WirelessApSSIDClientSumOutDto> rs = wirelessMonitorService.getApSSIDClientSum(deviceId);
        return Utils.success(rs);
    }

    /**
     * AP-per-SSID totals with no filter. This resource has no per-device route, only this GET and
     * the network-filtered POST below.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/ap/ssid/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApSSIDSumOutDto>> getApSSIDtSum() throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<WirelessApSSIDSumOutDto> rs = wirelessMonitorService.getApSSIDSum();
        return Utils.success(rs);
    }
    
    /**
     * Network-filtered AP-per-SSID totals: the body is validated, then networkIds is forwarded to
     * the list overload of getApSSIDSum.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/ap/ssid/sum")
    @ApiOperation(value = "count ap client sum of wireless device")
    public Result<List<WirelessApSSIDSumOutDto>> getApSSIDtSumByNetworkId(@Valid @ApiParam(value = "Query wireless.") @RequestBody CountWirelessInDto input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        List<String> networkIds = input.getNetworkIds();
        List<WirelessApSSIDSumOutDto> rs = wirelessMonitorService.getApSSIDSum(networkIds);
        return Utils.success(rs);
    }
    
    /**
     * Paged SSID table for the plain route. The filters come from the page's entity (device id,
     * MAC, SSID name, status list, network ids), and page number, page size and sort order come
     * from the wrapper. The last argument, false, marks this as the non-app call.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/ssid/page")
    @ApiOperation(value = "Paging and querying device information according to conditions.")
    public Result<PageOutDto<WirelessSSIDOutDto>> getSSIDtByPage(@Valid
    @ApiParam(value = "Query criteria.") @RequestBody PagesInDto<WirelessInDto> input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        // A body that has paging fields but no entity is still accepted. An empty WirelessInDto is
        // put in its place, so the getters below return its default values instead of failing on
        // null.
        if(input.getEntity()==null) {
        	input.setEntity(new WirelessInDto());
        }
        String deviceId = input.getEntity().getDeviceId();
		String mac = input.getEntity().getMac();
		String ssidName = input.getEntity().getSsidName();
		List<String> status = input.getEntity().getStatus();
		List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<WirelessSSIDOutDto> rs = wirelessMonitorService.getSSIDByPage(networkIds,
                deviceId, mac, ssidName, status, input.getPageNo(), input.getPageSize(), input.getSorts(), false);
        return Utils.success(rs);
    }
    
    /**
     * App variant of the SSID page: it uses the same filters and paging as getSSIDtByPage and
     * passes true as the final service argument. It puts no empty entity in place of a missing
     * one, so the request body is expected to include entity.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/ssid/page/app")
    @ApiOperation(value = "Paging and querying device information according to conditions.")
    public Result<PageOutDto<WirelessSSIDOutDto>> appGetSSIDtByPage(@Valid@ApiParam(value = "Query criteria.") @RequestBody PagesInDto<WirelessInDto> input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        String deviceId = input.getEntity().getDeviceId();
		String mac = input.getEntity().getMac();
		String ssidName = input.getEntity().getSsidName();
		List<String> status = input.getEntity().getStatus();
		List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<WirelessSSIDOutDto> rs = wirelessMonitorService.getSSIDByPage(networkIds,
                deviceId, mac, ssidName, status, input.getPageNo(), input.getPageSize(), input.getSorts(), true);
        return Utils.success(rs);
    }
    
    /**
     * Paged wireless client table. Unlike the SSID page, it filters on ssid and vagueSSIDName as
     * well as ssidName and takes no status list. The final false selects the non-app call in the
     * service.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/client/page")
    @ApiOperation(value = "Paging and querying device information according to conditions.")
    public Result<PageOutDto<WirelessClientOutDto>> getClientByPage(@Valid
    @ApiParam(value = "Query criteria.") @RequestBody PagesInDto<WirelessInDto> input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        // Same empty-entity substitution as the SSID page, so callers may leave out entity and
        // still reach the service with default filter values.
        if(input.getEntity()==null) {
        	input.setEntity(new WirelessInDto());
        }
        String deviceId = input.getEntity().getDeviceId();
		String mac = input.getEntity().getMac();
		String ssidName = input.getEntity().getSsidName();
		String ssid = input.getEntity().getSsid();
		String vagueSSIDName = input.getEntity().getVagueSSIDName();
		List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<WirelessClientOutDto> rs = wirelessMonitorService
                .getClientByPage(networkIds, deviceId, mac, ssidName, ssid, vagueSSIDName, input.getPageNo(), input.getPageSize(), input.getSorts(),false);
        return Utils.success(rs);
    }
    
    /**
     * App variant of the client page: it passes true last and reads the entity without a null
     * check, so the body must include entity.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/client/page/app")
    @ApiOperation(value = "Paging and querying device information according to conditions.")
    public Result<PageOutDto<WirelessClientOutDto>> appGetClientByPage(@Valid @ApiParam(value = "Query criteria.") @RequestBody PagesInDto<WirelessInDto> input) throws Exception {
        log.info("Call /wireless/ssid/ap/client/sum ");
        String deviceId = input.getEntity().getDeviceId();
		String mac = input.getEntity().getMac();
		String ssidName = input.getEntity().getSsidName();
		String ssid = input.getEntity().getSsid();
		String vagueSSIDName = input.getEntity().getVagueSSIDName();
		List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<WirelessClientOutDto> rs = wirelessMonitorService
                .getClientByPage(networkIds, deviceId,  mac, ssidName, ssid, vagueSSIDName, input.getPageNo(), input.getPageSize(), input.getSorts(),true);
        return Utils.success(rs);
    }
    
    /**
     * Managed AP list for one device. Unlike the profile route below, the device id comes from a
     * validated JSON body (WirelessMangedApInDto) rather than from the path.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap")
    @ApiOperation(value = "query wireless managed ap")
    public Result<List<ManagedValidAPDTO>> getManageAp(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/{deviceId} ");
        List<ManagedValidAPDTO> rs = wirelessMonitorService.getManageAp(input.getDeviceId());
        return Utils.success(rs);
    }
    
    /**
     * Managed-AP profiles for the device named in the path, returned unpaged.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/monitor/managed/ap/profile/{deviceId}")
    @ApiOperation(value = "query wireless managed ap profile")
    public Result<List<ProfileInfo>> getManageApProfile(@NotEmpty @ApiParam(value = "Device id") @PathVariable("deviceId") String deviceId) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/profile/{deviceId} ");
        List<ProfileInfo> rs = wirelessMonitorService.getManageApProfile(deviceId);
        return Utils.success(rs);
    }
    
    /**
     * Status of a single managed AP. Each managed-AP detail route from here through the VAP
     * statistics route takes the same WirelessMangedApRadioInDto. Each passes its switchId and
     * apId to the service in that order, so an AP is identified by the pair rather than by one id.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/info")
    @ApiOperation(value = "query wireless managed ap info")
    public Result<ManagedAPStatusDTO> getManageApById(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApRadioInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/{managedId} -{}",input);
        ManagedAPStatusDTO rs = wirelessMonitorService.getManageApById(input.getSwitchId(), input.getApId());
        return Utils.success(rs);
    }
    
    /**
     * Radio status for the AP identified by switchId and apId, returned as a list, whereas the
     * info route above returns a single status object.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/radio/status")
    @ApiOperation(value = "query wireless managed ap radio info")
    public Result<List<ManagedAPRadioStatusDTO>> getManageApRadio(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApRadioInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/radio/status ");
        List<ManagedAPRadioStatusDTO> rs = wirelessMonitorService.getManageApRadio(input.getSwitchId(), input.getApId());
        return Utils.success(rs);
    }
    
    /**
     * VAP status list for the same switchId and apId pair.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/vap/status")
    @ApiOperation(value = "query wireless managed ap radio info")
    public Result<List<ManagedAPVAPStatusDTO>> getManageApVAP(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApRadioInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/vap/status ");
        List<ManagedAPVAPStatusDTO> rs = wirelessMonitorService.getManageApVAP(input.getSwitchId(), input.getApId());
        return Utils.success(rs);
    }
    
    /**
     * Aggregate statistics for one AP, returned as a single object rather than a list.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/Statistics")
    @ApiOperation(value = "query wireless managed ap radio info")
    public Result<ManagedAPStatisticsDTO> getManageApStatistics(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApRadioInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/Statistics ");
        ManagedAPStatisticsDTO rs = wirelessMonitorService.getManageApStatistics(input.getSwitchId(), input.getApId());
        return Utils.success(rs);
    }
    
    /**
     * Per-radio statistics for the switchId and apId pair, returned as a list.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/radio/Statistics")
    @ApiOperation(value = "query wireless managed ap radio info")
    public Result<List<ManagedAPRadioStatisticsDTO>> getManageApRadioStatistics(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApRadioInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/radio/Statistics ");
        List<ManagedAPRadioStatisticsDTO> rs = wirelessMonitorService.getManageApRadioStatistics(input.getSwitchId(), input.getApId());
        return Utils.success(rs);
    }
    
    /**
     * Per-VAP statistics for the switchId and apId pair, returned as a list.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/vap/Statistics")
    @ApiOperation(value = "query wireless managed ap radio info")
    public Result<List<ManagedAPVAPStatisticsDTO>> getManageApVapStatistics(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApRadioInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/radio/Statistics ");
        List<ManagedAPVAPStatisticsDTO> rs = wirelessMonitorService.getManageApVapStatistics(input.getSwitchId(), input.getApId());
        return Utils.success(rs);
    }
    
    /**
     * Cluster info keyed only by device id. It uses the same body type as the managed AP list
     * route, so it needs only deviceId.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/monitor/managed/ap/cluster/info")
    @ApiOperation(value = "query wireless managed ap cluster info")
    public Result<ClusterInfoOutDto> getManageApCluster(@Valid @ApiParam(value = "Query wireless.") @RequestBody WirelessMangedApInDto input) throws Exception {
        log.info("Call /wireless/monitor/managed/ap/cluster/info ");
        ClusterInfoOutDto rs = wirelessMonitorService.getManageApCluster(input.getDeviceId());
        return Utils.success(rs);
    }
    
    /**
     * Paged rogue AP table, filtered by device id, MAC, SSID name, physicalMode and network ids.
     * The final false marks the non-app call, and a missing entity is replaced with an empty one
     * as in the other plain page routes.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/rogue/ap/page")
    @ApiOperation(value = "Paging and querying ap information according to conditions.")
    public Result<PageOutDto<RougeAPDTO>> getRogueAPByPage(@Valid
    @ApiParam(value = "Query ap.") @RequestBody PagesInDto<WirelessInDto> input) throws Exception {
        log.info("Call /wireless/rogue/ap/page ");
        if(input.getEntity()==null) {
        	input.setEntity(new WirelessInDto());
        }
        String deviceId = input.getEntity().getDeviceId();
		String mac = input.getEntity().getMac();
		String ssidName = input.getEntity().getSsidName();
		String physicalMode = input.getEntity().getPhysicalMode();
		List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<RougeAPDTO> rs = wirelessMonitorService.getRogueAPByPage(networkIds,
                deviceId, mac, ssidName, physicalMode, input.getPageNo(), input.getPageSize(), input.getSorts(), false);
        return Utils.success(rs);
    }
    
    /**
     * App variant of the rogue AP page: it passes true last and reads entity directly, so the body
     * must include it.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/wireless/rogue/ap/page/app")
    @ApiOperation(value = "Paging and querying ap information according to conditions.")
    public Result<PageOutDto<RougeAPDTO>> appGetRogueAPByPage(@Valid @ApiParam(value = "Query ap.") @RequestBody PagesInDto<WirelessInDto> input) throws Exception {
        log.info("Call /wireless/rogue/ap/page ");
        String deviceId = input.getEntity().getDeviceId();
		String mac = input.getEntity().getMac();
		String ssidName = input.getEntity().getSsidName();
		String physicalMode = input.getEntity().getPhysicalMode();
		List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<RougeAPDTO> rs = wirelessMonitorService.getRogueAPByPage(networkIds,
                deviceId, mac, ssidName, physicalMode, input.getPageNo(), input.getPageSize(), input.getSorts(),true);
        return Utils.success(rs);
    }
    
    @Deprecated
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/rogue/ap/group")
    @ApiOperation(value = "Paging and querying ap information according to conditions.")
    public Result<List<RogueAPGroupOutDto>> _getRogueAPGroup() throws Exception {
        log.info("Call /wireless/rogue/ap/page ");
        List<RogueAPGroupOutDto> rs = wirelessMonitorService.getRogueAPGroup();
        return Utils.success(rs);
    }
    
    /**
     * Lists the APs returned by getCanManagedAPInfos for the device named in the path, unpaged.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/wireless/can/managed/ap/all/{deviceId}")
    @ApiOperation(value = "querying all ap information .")
    public Result<List<CanManagedAPInfo>> getCanManagedAPInfos(@NotEmpty @ApiParam(value = "Device id") @PathVariable("deviceId") String deviceId) throws Exception {
        log.info("Call /wireless/can/managed/ap/all ");
        List<CanManagedAPInfo> rs = wirelessMonitorService.getCanManagedAPInfos(deviceId);
        return Utils.success(rs);
    }
    
    /**
     * Export of the SSID table. The whole paging wrapper, entity included, goes to the service
     * with the servlet response, and the service writes the output. Because the method returns
     * void, this handler writes no Result wrapper. It also does no empty-entity substitution, so
     * handling a missing entity is left to exportSSIDInfo.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/devices/wireless/ssid/export")
    @ApiOperation(value = "table export")
    public void wirelessSSIDDataExport(@RequestBody PagesInDto<WirelessInDto> input,HttpServletResponse response,BindingResult bindingResult) throws Exception {
        wirelessMonitorService.exportSSIDInfo(input,response);
    }
    
    /**
     * Same export pattern for the client table, delegating to exportClient with the unchanged
     * wrapper and the response.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/devices/wireless/client/export")
    @ApiOperation(value = "table export")
    public void wirelessClientDataExport(@RequestBody PagesInDto<WirelessInDto> input,HttpServletResponse response,BindingResult bindingResult) throws Exception {
        wirelessMonitorService.exportClient(input,response);
    }
    /**
     * Same export pattern for the rogue AP table: the /devices/wireless/ap/export path maps to
     * exportRogueAP, which writes to the response.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @PostMapping(value = "/devices/wireless/ap/export")
    @ApiOperation(value = "table export")
    public void wirelessRogueAPDataExport(@RequestBody PagesInDto<WirelessInDto> input,HttpServletResponse response,BindingResult bindingResult) throws Exception {
        wirelessMonitorService.exportRogueAP(input,response);
    }
}
