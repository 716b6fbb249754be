/*
 * Serves site endpoints under /dview8/api: one creates a site from a posted name and one lists the
 * sites for an org id. Each delegates to SiteService and wraps the returned DTO or list in a
 * success Result, logging before and after only when LogPrint.urlRequest is set.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.network.SiteInDto;
import com.drarano.dview8.webapi.dto.output.network.SiteOutDto;
import com.drarano.dview8.webapi.service.system.SiteService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Title: SiteController.
 * <p>
 * Description: SiteController
 * <p>
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_Site", description = "Site.")
public class SiteController {
	/**
	 * Logging here is gated by LogPrint.urlRequest in both handlers.
	 */
	private static final Logger log = LoggerFactory.getLogger(SiteController.class);
	@Autowired
	private SiteService siteService;

	/**
	 * add site .
	 */
	@SuppressWarnings("unchecked")
	@PostMapping("/network/site")
	@ApiOperation("add site.")
	public Result<SiteOutDto> addSite(@Valid @ApiParam("Input Parameter") @RequestBody SiteInDto input)
			throws Exception {
		// @Valid on the body makes Spring check SiteInDto's constraints first. With no
		// BindingResult parameter, a violation throws before this method runs.
		if (LogPrint.urlRequest) {
			log.info("Call service/network/site");
		}
		// Only the name is read from the input; the service builds the returned SiteOutDto.
		SiteOutDto rs = siteService.addSite(input.getName());
		if (LogPrint.urlRequest) {
			log.info("Call servicenetwork/site ={}", rs);
		}
		return (Result<SiteOutDto>) Utils.success(rs);
	}

	/**
	 * get sites of the given org.
	 */
	@GetMapping("/site/{orgId}")
	@ApiOperation("show site for org.")
	public Result<List<SiteOutDto>> getOrgSite(@ApiParam("org Id.") @PathVariable("orgId") String orgId)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/org/ ");
		}
		// The org id from the path is passed unchecked to the service, and its list is returned as
		// the success value.
		List<SiteOutDto> rs = siteService.getOrgSite(orgId);
		if (LogPrint.urlRequest) {
			log.info("Call service/org/", rs);
		}
		return (Result<List<SiteOutDto>>) Utils.success(rs);
	}
}
