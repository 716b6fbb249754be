/*
 * Declares role lookups; one is level-based and takes a disableCurrent flag.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.model.user.Role;

import java.util.List;

public interface RoleService {
	
	List<Role> showRole();
	
	List<Role> showLevelRole(Boolean disableCurrent);
}
