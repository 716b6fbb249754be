/*
 * Holds the Spring-managed database services in static fields so that code which is not itself a
 * bean can reach them through static getters. Spring builds this component by calling the
 * constructor with ten injected services, and that call fills every field. Until it runs, each
 * getter returns null. The setters overwrite the same shared fields, so a replacement affects
 * every caller in the process at once, and there is no locking around these reads and writes.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.database.service.credit.CreditNetworkDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import org.springframework.stereotype.Component;

@Component
public class SpringClientUtils {

	/**
	 * The capitalised fields share their type names. Inside this class, a bare name such as
	 * NetworkDBService used in an expression means the static field, not the type.
	 */
	private static NetworkDBService NetworkDBService;

	private static DeviceDBService DeviceDBService;

	private static TaskDBService TaskDBService;
	
	private static CreditNetworkDBService CreditNetworkDBService;
	
	private static SnmpCreditDBService SnmpCreditDBService;
	
	private static RoleDBService roleDBService;
	
	private static UserInfoDBService userInfoDBService;
	
	private static ScheduleDBService scheduleDBService;
	
	private static ScheduleTaskDBService scheduleTaskDBService;
	
	private static SiteDBService siteDBService;

	/**
	 * The parameters arrive in a different order from the fields (the task service is second), so
	 * match them by name when adding a service. Each one is copied into its static field, and
	 * constructing a second instance would overwrite the values set by the first.
	 */
	public SpringClientUtils(NetworkDBService dataServerNetworkService,TaskDBService dataServerTaskService,
			DeviceDBService dataServerDeviceService,CreditNetworkDBService dataServerCreditNetworkService,
			SnmpCreditDBService dataServerSnmpCreditService,RoleDBService roleDBService,
			UserInfoDBService userInfoDBService,SiteDBService siteDBService, ScheduleDBService  scheduleDBService,
			ScheduleTaskDBService  scheduleTaskDBService) {
		TaskDBService = dataServerTaskService;
		NetworkDBService = dataServerNetworkService;
		DeviceDBService = dataServerDeviceService;
		CreditNetworkDBService = dataServerCreditNetworkService;
		SnmpCreditDBService = dataServerSnmpCreditService;
		// Class-qualified because these parameters share the field names and would otherwise
		// shadow them, turning the assignment into a self-assignment.
		SpringClientUtils.roleDBService = roleDBService;
		SpringClientUtils.userInfoDBService = userInfoDBService;
		SpringClientUtils.scheduleDBService = scheduleDBService;
		SpringClientUtils.scheduleTaskDBService = scheduleTaskDBService;
		SpringClientUtils.siteDBService = siteDBService;
	}

	/**
	 * Returns whatever the constructor or the matching setter stored last, or null if neither has
	 * run yet.
	 */
	public static NetworkDBService getNetworkDBService() {
		return NetworkDBService;
	}

	/**
	 * Replaces the shared service for all static callers, for example with a stub in a test;
	 * passing null makes later getters return null.
	 */
	public static void setNetworkDBService(NetworkDBService NetworkDBService) {
		SpringClientUtils.NetworkDBService = NetworkDBService;
	}

	public static DeviceDBService getDeviceDBService() {
		return DeviceDBService;
	}

	public static void setDeviceDBService(DeviceDBService DeviceDBService) {
		SpringClientUtils.DeviceDBService = DeviceDBService;
	}

	public static TaskDBService getTaskDBService() {
		return TaskDBService;
	}

	public static void setTaskDBService(TaskDBService TaskDBService) {
		SpringClientUtils.TaskDBService = TaskDBService;
	}

	public static CreditNetworkDBService getCreditNetworkDBService() {
		return CreditNetworkDBService;
	}

	public static void setCreditNetworkDBService(CreditNetworkDBService CreditNetworkDBService) {
		SpringClientUtils.CreditNetworkDBService = CreditNetworkDBService;
	}

	public static SnmpCreditDBService getSnmpCreditDBService() {
		return SnmpCreditDBService;
	}

	public static void setSnmpCreditDBService(SnmpCreditDBService SnmpCreditDBService) {
		SpringClientUtils.SnmpCreditDBService = SnmpCreditDBService;
	}

	public static RoleDBService getRoleDBService() {
		return roleDBService;
	}

	public static void setRoleDBService(RoleDBService roleDBService) {
		SpringClientUtils.roleDBService = roleDBService;
	}

	public static UserInfoDBService getUserInfoDBService() {
		return userInfoDBService;
	}

	public static void setUserInfoDBService(UserInfoDBService userInfoDBService) {
		SpringClientUtils.userInfoDBService = userInfoDBService;
	}

	public static ScheduleDBService getScheduleDBService() {
		return scheduleDBService;
	}

	public static void setScheduleDBService(ScheduleDBService scheduleDBService) {
		SpringClientUtils.scheduleDBService = scheduleDBService;
	}

	public static ScheduleTaskDBService getScheduleTaskDBService() {
		return scheduleTaskDBService;
	}

	public static void setScheduleTaskDBService(ScheduleTaskDBService scheduleTaskDBService) {
		SpringClientUtils.scheduleTaskDBService = scheduleTaskDBService;
	}

	public static SiteDBService getSiteDBService() {
		return siteDBService;
	}

	public static void setSiteDBService(SiteDBService siteDBService) {
		SpringClientUtils.siteDBService = siteDBService;
	}

	
}
