/*
 * Serves two read-only role list endpoints under /dview8/api, each open to holders of either of
 * two user-management read permissions. Both fetch a list from RoleService and wrap it in a
 * success Result, logging the call only when LogPrint.urlRequest is set.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.system.RoleService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Title: RoleController.
 * <p>
 * Description: RoleController
 * <p>
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_User_Role", description = "Role.")
public class RoleController {
	private static final Logger log = LoggerFactory.getLogger(RoleController.class);

	@Autowired
	private RoleService roleService;

	/**
	 * Returns every role the service gives back; the service's list is wrapped as is.
	 */
	@Deprecated
	@RequiresPermissions(value = { "System_UserManagement_RolePrivilegeRead",
			"System_UserManagement_UserStatusRead" }, logical = Logical.OR)
	@GetMapping("/role")
	@ApiOperation("Show Role.")
	public Result<List<Role>> showRole() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/role");
		}
		List<Role> rs = roleService.showRole();
		return Utils.success(rs);
	}

	/**
	 * Spring converts the isLess path segment (for example "true" or "false") to a Boolean before
	 * it is passed straight to showLevelRole, which decides what the flag selects.
	 */
	@RequiresPermissions(value = { "System_UserManagement_RolePrivilegeRead",
			"System_UserManagement_UserStatusRead" }, logical = Logical.OR)
	@GetMapping("/role/{isLess}")
	@ApiOperation("Show Level Role.")
	public Result<List<Role>> showLevelRole(@ApiParam("isLess.") @PathVariable("isLess") Boolean isLess)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/role");
		}
		List<Role> rs = roleService.showLevelRole(isLess);
		return Utils.success(rs);
	}
}
