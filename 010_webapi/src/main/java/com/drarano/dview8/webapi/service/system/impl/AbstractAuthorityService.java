/*
 * Gives service subclasses accessors for the logged-in user. Each getter rereads the current Shiro
 * subject's principal as a LoginUser, so results follow whichever user is bound to the calling
 * thread. The authority methods walk that user's DataAuthorityTree. The root's children are sites,
 * and each site's children are networks. The check methods rebuild the relevant list on each call
 * and test membership.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.springframework.stereotype.Service;

/**
 * 鉴权Service
 */
@Service
public abstract class AbstractAuthorityService {

	/**
	 * 获取登录用户信息
	 */
	public LoginUser getUser() {
		// Casting the principal fails with ClassCastException if it is not a LoginUser. When there
		// is no principal, null is returned.
		return (LoginUser) SecurityUtils.getSubject().getPrincipal();
	}


	/**
	 * 获取登录用户id
	 */
	public String getUserId() {
		// The value from getUser() is dereferenced without a null check. This getter and the ones
		// below therefore need a logged-in principal or they throw NullPointerException.
		return getUser().getUserId();
	}

	/**
	 * 获取登录类型
	 */
	public Integer getLoginType() {
		return getUser().getLoginType();
	}

	/**
	 * 获取用户所属组织id
	 */
	public String getOrgId() {
		return getUser().getOrgId();
	}

	/**
	 * 获取用户所属组织名称
	 */
	public String getOrgName() {
		return getUser().getOrgName();
	}

	/**
	 * 获取用户邮箱激活状态
	 */
	public boolean getIsEmailActivate() {
		return getUser().getIsEmailActivate();
	}

	/**
	 * 获取用户角色id
	 */
	public String getRoleId() {
		return getUser().getRoleId();
	}

	/**
	 * 获取版本信息
	 */
	public String getVersionType() {
		return getUser().getVersionType();
	}

	public Integer getRoleLevel() {
		return getUser().getRoleLevel();
	}
	
	/**
	 * 获取用户权限
	 */
	public DataAuthorityTree getUserDataAuthority() {
		
		return getUser().getAuthority();
	}

	/**
	 * 获取用户站点权限
	 */
	public List<String> getUserOrgSiteAuthority() {
		
		List<String> siteAuthority = new ArrayList<>();
		DataAuthorityTree tree = getUserDataAuthority();
		// A null tree or one without children skips the loop and leaves only the org id added
		// below.
		if(tree != null && !Utils.isEmpty(tree.getChildren())) {
			for(DataAuthorityTree site : tree.getChildren()) {
				if(site != null && !Utils.isEmpty(site.getId())) {
					siteAuthority.add(site.getId());
				}
			}
		}
		// The user's own org id is appended after the sites without any condition, so the list is
		// never empty. For example, sites A and B give [A, B, org]. If the org also appears as a
		// child, it appears twice.
		siteAuthority.add(getOrgId());
		return siteAuthority;
	}

	/**
	 * 获取用户可编辑网络权限
	 */
	public List<String> getUserWriteAuthority() {
		
		List<String> writeAuthorities = new ArrayList<>();
		DataAuthorityTree tree = getUserDataAuthority();
		// Only two levels are scanned, root to site to network. Deeper nodes are ignored.
		if(tree != null && !Utils.isEmpty(tree.getChildren())) {
			
			for(DataAuthorityTree site : tree.getChildren()) {
				if(site != null && !Utils.isEmpty(site.getChildren())) {
					
					for(DataAuthorityTree network : site.getChildren()) {
						if(network != null && !Utils.isEmpty(network.getId())) {
							// A null isWrite counts as not writable.
							if(network.getIsWrite() != null && network.getIsWrite()) {
								writeAuthorities.add(network.getId());
							}
						}
					}
				}
			}
		}
		return writeAuthorities;
	}
	
	/**
	 * 获取用户可查看网络权限
	 */
	public List<String> getUserReadAuthority() {
		
		List<String> readAuthorities = new ArrayList<>();
		DataAuthorityTree tree = getUserDataAuthority();
		if(tree != null && !Utils.isEmpty(tree.getChildren())) {
			
			for(DataAuthorityTree site : tree.getChildren()) {
				if(site != null && !Utils.isEmpty(site.getChildren())) {
					
					for(DataAuthorityTree network : site.getChildren()) {
						if(network != null && !Utils.isEmpty(network.getId())) {
							// Every listed network is kept whether writable or not. The read list
							// is therefore a superset of the write list.
							readAuthorities.add(network.getId());
						}
					}
				}
			}
		}
		return readAuthorities;
	}

	/**
	 * 检查此网络的编辑权限
	 */
	public Boolean checkUserWriteAuthority(String dataId) {
		// Rebuilds the whole write list and scans it linearly on every call. For example, a
		// network with isWrite false fails here but passes checkUserReadAuthority.
		List<String> writeAuthorities = getUserWriteAuthority();
		if(writeAuthorities.indexOf(dataId) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查此网络的查看权限
	 */
	public Boolean checkUserReadAuthority(String dataId) {
		List<String> writeAuthorities = getUserReadAuthority();
		if(writeAuthorities.indexOf(dataId) >= 0) {
			return true;
		}
		return false;
	}
}
