/*
 * Exposes license and activation endpoints under /dview8/api. Each is a thin wrapper that hands
 * the request to LicenseService and wraps the returned value in a success Result. Most operations
 * forward the raw HttpServletRequest, so the service reads request details itself. Shiro's
 * RequiresPermissions guards the about query with System_AboutRead, and the license listing and
 * activation-code download with System_AboutWrite. The other endpoints carry no permission
 * annotation here.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.license.ActiveInDTO;
import com.drarano.dview8.webapi.dto.output.license.ActivationDataOutDto;
import com.drarano.dview8.webapi.dto.output.system.DV8SystemInfoOutDto;
import com.drarano.dview8.webapi.service.system.LicenseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_License", description="License.")
public class LicenseController {
   /**
    * The only collaborator; every endpoint below delegates its whole work to it.
    */
   @Autowired
   private LicenseService licenseService;

    @RequiresPermissions("System_AboutRead")
    @GetMapping("/system/about")
    @ApiOperation("Query system about info")
    public Result<DV8SystemInfoOutDto> queryDV8SysInfo() throws Exception{
       DV8SystemInfoOutDto rs = licenseService.querySystemAbout();
        return Utils.success(rs);
    }

    @RequiresPermissions("System_AboutWrite")
    @GetMapping("/system/licenses")
    @ApiOperation("Query system licenses info")
    public Result<ActivationDataOutDto> queryActicationInfos(HttpServletRequest request) throws Exception {
        // The service receives the request, so the returned activation data may depend on request
        // details rather than on parameters of this method.
        ActivationDataOutDto rs = licenseService.getSystemActivationData(request);
        return Utils.success(rs);
    }

    @PostMapping("/system/license/online/activation")
    @ApiOperation("license online active .")
    public Result<Boolean> licenseOnlineActivation(@ApiParam("License.") @RequestBody ActiveInDTO input,HttpServletRequest request) throws Exception {

        // A missing body is tolerated: the key becomes null, force defaults to false and purpose
        // to an empty string. A body that omits force also gets false.
        String lk = (input == null ? null : input.getLk());
        boolean force = (input == null || input.getForce() == null ? false : input.getForce());
        String purpoe = (input == null ? "" : input.getPurpose());

        // The arguments go in the order purpose, key, force, request, which differs from the order
        // they are read above.
        Boolean rs = licenseService.licenseOnlineActivation(purpoe, lk,force, request);
        return Utils.success(rs);
    }

    @PostMapping("/system/license/offline/activation")
    @ApiOperation("license offline active.")
    public Result<Boolean> licenseOfflineActivation(@ApiParam("ac file") @RequestParam(value = "file") MultipartFile file, HttpServletRequest request) throws Exception {
        // The upload must arrive as a multipart field named file, and the service receives the
        // MultipartFile together with the request.
        Boolean rs = licenseService.licenseOfflineActivation(file, request);
        return Utils.success(rs);
    }

    @PostMapping("/system/trial")
    @ApiOperation("system trial .")
    public Result<Boolean> triedSystem(HttpServletRequest request) throws Exception {
        // Starting a trial needs no body; the service works from the request alone and returns a
        // Boolean.
        Boolean rs = licenseService.systemTrial(request);
        return Utils.success(rs);
    }

    @GetMapping("/systemActivationState")
    @ApiOperation("get system activation state .")
    public Result<String> getSystemActivationState(HttpServletRequest request) throws Exception {
        String rs = licenseService.getSystemActivationState(request);
        return Utils.success(rs);
    }

    @PostMapping("/system/license/refresh")
    @ApiOperation("Active sync license data")
    public Result<ActivationDataOutDto> refreshLicenseData(HttpServletRequest request) throws Exception {
        // Returns the same ActivationDataOutDto type as the licenses query, but with no permission
        // annotation.
        ActivationDataOutDto rs = licenseService.refreshLicenseData(request);
        return Utils.success(rs);
    }

    @RequiresPermissions("System_AboutWrite")
    @PostMapping("/download/license/ac")
    @ApiOperation("download activation code file")
    public void downloadActivationCodeData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Returns nothing because the service writes the activation-code file straight into the
        // HttpServletResponse, so no Result wrapper is produced.
        licenseService.downloadActivationCode(request, response);
    }

    @GetMapping("/system/license/machineId")
    @ApiOperation("get license machineId mac")
    public Result<String> getMachineIdMac(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The response object is accepted, but only the request is forwarded to the service.
        String rs = licenseService.getMachineIdMac(request);
        return Utils.success(rs);
    }
}
