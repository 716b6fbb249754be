/*
 * Exposes REST endpoints under /dview8/api for network records, discovery runs and their results,
 * site listings, and CSV-uploaded address lists, and hands each request to NetworkService. Every
 * handler logs its call only when the static LogPrint.urlRequest flag is on. It then either
 * returns the service's Result unchanged, so the service decides success or failure, or wraps a
 * plain value with Utils.success. Add and update share one ReentrantLock held by this controller
 * instance, so those two writes run one at a time; no other handler takes the lock. Handlers that
 * bind a validated body with a following BindingResult return an INVALID_VALUE failure before they
 * call the service.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.history.DiscoverHistoryDTO;
import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.network.Networks;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.network.OrgSiteNetworkDetailInDto;
import com.drarano.dview8.webapi.dto.input.network.ReportsInDTO;
import com.drarano.dview8.webapi.dto.input.network.SiteNameInDTO;
import com.drarano.dview8.webapi.dto.input.network.SitesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.network.NetworkDiscoveryResult;
import com.drarano.dview8.webapi.dto.output.network.NetworkReportOutDto;
import com.drarano.dview8.webapi.dto.output.network.OrgSiteNetworkDetailOutDto;
import com.drarano.dview8.webapi.dto.output.network.OrgSiteNetworkInfoOutDto;
import com.drarano.dview8.webapi.dto.output.network.SiteNetworks;
import com.drarano.dview8.webapi.service.system.NetworkService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Network maintenance functions.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_Network", description = "Network.")
public class NetworkController {
    /**
     * Shared by all handlers. The info lines are gated on LogPrint.urlRequest, while validation,
     * null-body and upload failures log at error level unconditionally.
     */
    private static final Logger log = LoggerFactory.getLogger(NetworkController.class);
    /**
     * Field-injected service that does the real work; the handlers only adapt request parameters
     * and wrap or pass through results.
     */
    @Autowired
    private NetworkService networkService;
    private Lock lock = new ReentrantLock();

    /**
     * add network.
     *
     * @param input networks
     * @return created networks
     * @throws Exception failure
     */
    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @PostMapping("/networks")
    @ApiOperation("Create networks.")
    public Result<Network> addNetwork(@Valid @ApiParam("Networks informations.") @RequestBody Network input) throws Exception {
        // Skips the info call entirely unless the flag is set; every handler uses the same guard.
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks ! -({})", input);
        }
        Result<Network> rs;
        // The lock is acquired before the try, so finally only unlocks a lock this thread holds.
        // If the thread is interrupted while waiting, InterruptedException leaves the handler and
        // nothing is unlocked. Placed inside the try, unlock would throw
        // IllegalMonitorStateException on that path.
        lock.lockInterruptibly();
        try {
            // The service's Result is returned as-is, including any failure it reports, after the
            // lock has been released.
            rs = this.networkService.addNetwork(input);
        } finally {
            // Runs even when the service throws, so a failed add does not leave later add or
            // update calls blocked.
            lock.unlock();
        }
        return rs;
    }


    /**
     * Discovery infrastructure device.
     *
     * @param networkId Network id.
     * @return discovery result
     * @throws Exception failure
     */
    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @GetMapping("/discovery/{networkId}")
    @ApiOperation("Discovery.")
    public Result<Boolean> rediscovery(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/discovery/{networkId} ,id={}", networkId);
        }
        // This handler takes no lock, so two rediscovery calls for the same id can overlap at this
        // layer; the service's Result is returned unchanged.
        Result<Boolean> rs = this.networkService.rediscovery(networkId);
        return rs;
    }


    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @PutMapping("/networks")
    @ApiOperation("Update networks.")
    public Result<Network> updateNetworks(@ApiParam("Network informations.") @RequestBody Network input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks ! -({})", input);
        }
        Result<Network> rs;
        // Same acquire-before-try order as in addNetwork, for the same reason.
        lock.lockInterruptibly();
        try {
            rs = this.networkService.updateNetwork(input);
        } finally {
            lock.unlock();
        }
        return rs;
    }


    /**
     * remove network.
     *
     * @param networkId network Id.
     * @return success result
     * @throws Exception failure
     */
    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @DeleteMapping("/networks/{networkId}")
    @ApiOperation("Delete network.")
    public Result<Void> removeNetwork(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks/{networkId} ! -({})", networkId);
        }
        // Wraps the single path id in a one-element list to reuse the batch removal service;
        // DELETE /networks/n1 reaches the service as ["n1"]. Removal takes no lock, so it can
        // overlap an add or update in progress.
        List<String> networkIds = Lists.newArrayList();
        networkIds.add(networkId);
        return this.networkService.removeNetworks(networkIds);
    }


    /**
     * remove networks.
     *
     * @param ids network ids.
     * @return removal result
     * @throws Exception failure
     */
    @Deprecated
    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @DeleteMapping("/networks")
    @ApiOperation("Delete networks.")
    public Result<Void> removeNetworks(@ApiParam("Network Ids.") @RequestBody List<String> ids) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks !");
        }
        // The ids come from the body of a DELETE request and are forwarded without checks here, so
        // an empty list goes straight to the service.
        Result<Void> result = this.networkService.removeNetworks(ids);
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks !");
        }
        return result;
    }


    /**
     * Get a network.
     *
     * @param networkId network Id
     * @return NetworkDTO
     * @throws Exception failure
     */
    @GetMapping("/networks/{networkId}")
    @ApiOperation("Show network.")
    public Result<NetworkDTO> showNetwork(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks/{networkId} ,id={}", networkId);
        }
        // Pass-through: the service's Result, success or failure, becomes the response as it
        // stands.
        Result<NetworkDTO> rs = this.networkService.showNetwork(networkId);
        return rs;
    }


    /**
     * Query all network.
     *
     * @return Networks
     * @throws Exception failure
     */
    @GetMapping("/networks")
    @ApiOperation("Show networks.")
    public Result<Networks> listNetworks() throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks ");
        }
        // Only the page value inside the service's Result is read. Its list and orgId are copied
        // into a Networks object, and any other page fields are dropped from the response.
        Result<PageOutDto<NetworkDTO>> networkDTOs = this.networkService.listAllNetworks();
        PageOutDto<NetworkDTO> rs = networkDTOs.getValue();
        Networks eles = new Networks();
        eles.setNetworks(rs.getList());
        eles.setOrgId(rs.getOrgId());
        // A fresh success Result is built here, so the response status does not come from the
        // service's Result.
        return Utils.success(eles);
    }


    /**
     * ShowNetworksDiscovery discover network.
     *
     * @param networkId network id
     * @return NetworkDiscoveryResult
     * @throws Exception failure
     */
    @GetMapping("/network_discovery_result/{networkId}")
    @ApiOperation("Get network discovery by network Id.")
    public Result<NetworkDiscoveryResult> showNetworkDisResult(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network_discovery_result/{networkId} ,id={}", networkId);
        }
        Result<NetworkDiscoveryResult> networkDiscoveryRs = this.networkService.showNetworkDiscoveryResult(networkId);
        return networkDiscoveryRs;
    }


    /**
     * Page query network.
     *
     * @param pageUtils site filter and page informations
     * @param bindingResult validation result
     * @return PageOutDto<SiteNetworks>
     * @throws Exception failure
     */
    @PostMapping("/sites")
    @ApiOperation("Paging and querying networks according to site type")
    public Result<PageOutDto<SiteNetworks>> listSites(@Valid @ApiParam("Input item, including site type and page informations.") @RequestBody PagesInDto<SitesInDto> pageUtils,
                                                      BindingResult bindingResult) throws Exception {
        // Checked first. Because BindingResult directly follows the @Valid body, Spring hands
        // validation errors to the method instead of rejecting the request. The first field
        // error's message becomes the INVALID_VALUE failure text.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/sites ");
        }
        // Secondary guard, reached only after binding succeeded; a null page wrapper yields an
        // INVALID_VALUE failure rather than an exception further down.
        if (pageUtils == null) {
            log.error(
                "pageUtils is null, -{}", Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, " pageUtils is null ");
        }

        Integer pageSize = pageUtils.getPageSize();
        Integer pageIndex = pageUtils.getPageNo();
        // Filters default to null. A body such as {pageNo:1,pageSize:20} with no entity therefore
        // calls the service with four null filters plus the two page values.
        String siteType = null;
        String networkName = null;
        String discoveryRange = null;
        Boolean autoManaged = null;

        if (pageUtils.getEntity() != null) {
            // The site filter is read from the entity's site name field and passed in the
            // service's siteType position.
            siteType = pageUtils.getEntity().getSiteName();
            networkName = pageUtils.getEntity().getNetWorkName();
            discoveryRange = pageUtils.getEntity().getDiscoveryRange();
            autoManaged = pageUtils.getEntity().getAutoManaged();
        }

        // Argument order matters here: the service takes the page index before the page size, the
        // reverse of the order in which they were read above.
        PageOutDto<SiteNetworks> rs = this.networkService.listSites(siteType, networkName, discoveryRange, autoManaged, pageIndex, pageSize);
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/sites ,result={}", rs);
        }
        // The page object is wrapped as success; this endpoint has no service Result to pass
        // through.
        return Utils.success(rs);
    }

    /**
     * show all network report.
     *
     * @param networkId networkId
     * @return network report
     * @throws Exception failure
     */
    @Deprecated
    @RequiresPermissions("Monitor_NetworkDiscoveryRead")
    @GetMapping("/networks/network_report/{networkId}")
    @ApiOperation("Show all network report.")
    public Result<NetworkReportOutDto> showNetworkReport(@ApiParam("Network Id.") @PathVariable("networkId") String networkId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks/network_report/{networkId} , id={}", networkId);
        }
        Result<NetworkReportOutDto> rs = this.networkService.showNetworkReport(networkId);

        return rs;
    }

    /**
     * Query all add network discovery.
     *
     * @return List<DiscoverHistoryDTO>
     * @throws Exception failure
     */
    @RequiresPermissions("Monitor_NetworkDiscoveryRead")
    @GetMapping("/network_discovery_results")
    @ApiOperation("Show add network discoveries.")
    public Result<List<DiscoverHistoryDTO>> listNetworkDisResult() throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network_discovery_results .");
        }
        Result<List<DiscoverHistoryDTO>> networkDiscoveryRs = this.networkService.listNetworkDiscoveryResult();
        return networkDiscoveryRs;
    }


    /**
     * clear old add network discovery result.
     *
     * @return success result
     * @throws Exception failure
     */
    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @DeleteMapping("/network/discovery/results")
    @ApiOperation("Show add network discoveries.")
    public Result<Void> clearNetworkDisResult() throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network/discovery/results .");
        }
        // The service call's outcome is not inspected; the handler answers success with a null
        // value unless the call throws.
        this.networkService.clearNetworkDisResult();
        return Utils.success(null);
    }


    /**
     * Remove all network discovery.
     *
     * @return removal result
     * @throws Exception failure
     */
    @RequiresPermissions("Monitor_NetworkDiscoveryWrite")
    @DeleteMapping("/network_discovery_results")
    @ApiOperation("Delete network discovery.")
    public Result<Void> removeNetworkDisResults() throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network_discovery_results !");
        }
        // Unlike clearNetworkDisResult, this returns the service's own Result, so a failure
        // reported by the service reaches the caller.
        Result<Void> result = this.networkService.removeAllNetworkDiscoveryResult();
        return result;
    }


    /**
     * Query all sites.
     *
     * @return sites list
     * @throws Exception failure
     */
    @GetMapping("/sites")
    @ApiOperation("Query all sites")
    public Result<List<String>> queryAllSites() throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/sites ");
        }
        // Plain list from the service, logged a second time with its contents when the flag is on
        // and then wrapped as success.
        List<String> rs = this.networkService.queryAllSites();
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/sites ,result={}", rs);
        }
        return Utils.success(rs);
    }


    /**
     * Query all networks by site name.
     *
     * @param siteNameInDTO site names
     * @return network list
     * @throws Exception failure
     */
    @PostMapping("/query_networks_by_sites")
    @ApiOperation("Query all networks")
    public Result<List<Network>> queryAllNetworks(@Valid @ApiParam("Input Parameter") @RequestBody SiteNameInDTO siteNameInDTO) throws Exception {
        // @Valid here has no BindingResult after it, so Spring raises a validation failure before
        // this method runs instead of it being returned as an INVALID_VALUE Result.
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/query_networks_by_sites ");
        }
        List<Network> rs = this.networkService.queryAllNetworksBySites(siteNameInDTO);
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/query_networks_by_sites ,result={}", rs);
        }
        return Utils.success(rs);
    }

    /**
     * show Duration Discovery of Network.
     *
     * @param input report query
     * @param bindingResult validation result
     * @return duration network result
     * @throws Exception failure
     */
    @Deprecated
    @RequiresPermissions("Monitor_NetworkDiscoveryRead")
    @PostMapping("/networks/network_report")
    @ApiOperation("show Duration Discovery of Network")
    public Result<Map<String, Object>> showDurationDiscovery(@Valid @ApiParam("Input Parameter") @RequestBody ReportsInDTO input, BindingResult bindingResult) throws Exception {
        // The request is logged before validation is checked, the reverse of listSites, so invalid
        // requests still produce the info line.
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks/network_report ");
        }
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // The map's keys and values are set by the service; the controller only wraps it.
        Map<String, Object> rs = this.networkService.showDurationDiscovery(input);
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/networks/network_report ,result={}", rs);
        }
        return Utils.success(rs);
    }

    /**
     * show org/site/network info.
     *
     * @param type info type
     * @return org/site/network info
     * @throws Exception failure
     */
    @Deprecated
    @GetMapping("/network/user/info/{type}")
    @ApiOperation("show org/site/network info.")
    public Result<List<OrgSiteNetworkInfoOutDto>> showOrgSiteNetworkInfo(@ApiParam("info type.") @PathVariable("type") String type) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network/user/info/{type} .");
        }
        // The path type is handed to the service without checks; how its values are interpreted is
        // decided there.
        List<OrgSiteNetworkInfoOutDto> rs = this.networkService.showOrgSiteNetworkInfo(type);
        return Utils.success(rs);
    }

    /**
     * show org/site/network info detail.
     *
     * @param input type & id
     * @param bindingResult validation result
     * @return org/site/network info
     * @throws Exception failure
     */
    @Deprecated
    @PostMapping("/network/user/detail")
    @ApiOperation("show org/site/network detail.")
    public Result<OrgSiteNetworkDetailOutDto> showOrgSiteNetworkDetail(@Valid @ApiParam("Input Parameter") @RequestBody OrgSiteNetworkDetailInDto input, BindingResult bindingResult) throws Exception {
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network/user/detail");
        }
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // Only the type and id fields of the validated body reach the service.
        OrgSiteNetworkDetailOutDto rs = this.networkService.showOrgSiteNetworkDetail(input.getType(),input.getId());
        if (LogPrint.urlRequest) {
            log.info(
                "Call service/network/user/detail ={}",rs);
        }
        return Utils.success(rs);
    }


    @PostMapping("/ips/csv")
    @ApiOperation("Get ips from uploaded file.")
    public Result<List<Map<String, Object>>> getIps(@ApiParam("file") @RequestParam(value = "file", required = true) MultipartFile file)
        throws Exception {
        // The extension test runs first and is case-sensitive: "hosts.csv" passes, while
        // "hosts.CSV" or "hosts.txt" is rejected before the content is looked at.
        if (!file.getOriginalFilename().endsWith(".csv")) {
            log.error("File format error,Please input csv file.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "File format error,Please input csv file.");
        }
        // An empty upload with a .csv name is refused here, so the service only receives non-empty
        // files whose names end in .csv.
        if (file.isEmpty()) {
            log.error("File is empty.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "File is empty.");
        }
        // Parsing the file and shaping each map are left entirely to the service.
        List<Map<String, Object>> result = networkService.getIps(file);
        return Utils.success(result);
    }

    @GetMapping("/network/{siteId}")
    @ApiOperation("show network info for site.")
    public Result<List<NetworkDTO>> showSiteNetwork(@ApiParam("site Id.") @PathVariable("siteId") String siteId) throws Exception {

        if (LogPrint.urlRequest) {
            log.info(
                "Call service/site/ .");
        }
        // No permission annotation or lock applies; the site id goes to the service as given and
        // its list is wrapped as success.
        List<NetworkDTO> rs = this.networkService.showSiteNetwork(siteId);
        return Utils.success(rs);
    }

}
