/*
 * Exposes two MIB browser endpoints under /dview8/api that delegate to MibQueryService: one runs
 * the SNMP operation described by the request body, the other reports whether a device address
 * allows writes. Set commands go through the same writability check as the second endpoint before
 * the operation reaches the service, so this endpoint does not send a set to a device the check
 * rejects.
 */
package com.drarano.dview8.webapi.controller.mib;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.mibBrowser.SnmpReadInput;
import com.drarano.dview8.webapi.service.mib.MibQueryService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "MibQuery", description = "Mib Query.")
public class MibBrowserController {
	
	private static final Logger log = LoggerFactory.getLogger(MibBrowserController.class);
	
	@Autowired
	private MibQueryService mibQueryService;
	
	/**
	 * snmp get request
	 * 
	 * @param input
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Tools_MIBBrowserRead")
	@PostMapping(value = "/snmpOperation")
	@ApiOperation(value = "SNMP Get.")
	public Result<SnmpReturn> snmpOperation(
			@ApiParam(value = "SNMP Operation informations.") @RequestBody SnmpReadInput input) throws Exception {

		// Request logging depends on the shared LogPrint.urlRequest flag, so this line is silent
		// unless that flag is on.
		if (LogPrint.urlRequest) {
			log.info("Call service/snmp_operation ");
		}
		// Only the two set commands, matched case-insensitively, need the MIB browser write
		// permission and the device to be writable. Gets and any other command go straight to the
		// service. The command must be non-null here.
		if (input.getInputCommand().equalsIgnoreCase("snmpSet") || input.getInputCommand().equalsIgnoreCase("snmpBatchSet")) {
			// Shiro throws an authorization exception here when the caller lacks the write
			// permission, so only permitted callers reach the device writability check below.
			SecurityUtils.getSubject().checkPermission("Tools_MIBBrowserWrite");
			Result<Boolean> check = mibQueryService.checkIPWriteble(input.getDeviceIp());
			if(!check.getValue()) {
				// A device that is not writable yields an UNAUTHORIZED result with an empty
				// message instead of an exception, and the SNMP operation is skipped.
				return Utils.failed(DViewError.ErrorTag.UNAUTHORIZED, "");
			}
		}
		
		// Whatever the service returns, success or failure, is passed back unchanged.
		Result<SnmpReturn> rs = mibQueryService.snmpOperation(input);
		return rs;
	}

	/**
	 * return true is supported write operation. otherwise false
	 * @param ip
	 * @param response
	 * @return
	 */
    @GetMapping("/mib/checkIP/{ip}")
    public Result<Boolean> checkIPWriteble(@Valid @PathVariable("ip") @NotNull String ip,HttpServletResponse response) {
    	Result<Boolean> rs = null;
		try {
			// Any exception from the service becomes a SYSTEM_TIPS failure whose text comes from
			// Utils.getErrorMsg; otherwise the service result is returned as it is.
			rs = mibQueryService.checkIPWriteble(ip);
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, Utils.getErrorMsg(e));
		}
    	return rs;
    }
}
