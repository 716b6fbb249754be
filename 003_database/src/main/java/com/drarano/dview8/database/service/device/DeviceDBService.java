/*
 * Declares the contract for Device records. It covers lookups by id, MAC, IP, network, type,
 * template and site hierarchy; paged listings, most paired with a count method that takes the same
 * filters; bulk updates; and aggregate counts returned as maps. Many methods end in a String
 * varargs that a caller may leave out entirely, and implementations decide how it narrows the
 * result. Paging arrives in three ways: as explicit page number and size parameters, inside a
 * searchMap, or wrapped in a PageUtils return.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DeviceDBService {
	
	Device queryByMac(String mac,String...keys);

	/**
	 * Paired with pageCount only loosely: pageCount takes a searchMap but no trailing keys.
	 */
	List<Device> pageDevicesPro(Map<String, Object> searchMap, String...keys);
	
	Device queryDeviceById(String deviceId,String...keys);
	
	Device queryByMacAndNetId(String mac,String networkId);

	/**
	 * Takes both a single networkId and a networkIds list, plus a separate type string alongside
	 * devType.
	 */
	Long countByDevTypeAndDevRunTypeAndNetworkIds(String devType, String devRunType,String networkId, List<String> networkIds,String type);

	void createDevices(List<Device> devices);

	/**
	 * Overloaded by updateDevices(List, String...) below; a call with only a list binds here,
	 * because Java prefers the fixed-arity method.
	 */
	void updateDevices(List<Device> devices);
	
	void deleteDevices(List<String> ids);
	
	List<Device> queryDeviceByNetworkId(String networkId);
	
	List<Device> queryAllByNetworkId(String networkId);
	
	/**
	 * Paired with queryCount, which takes the same Device filter object without paging or order.
	 */
	List<Device> queryDevices(Device device, Integer pageNum, Integer pageSize,Map<String,String> orderBy);
	
	long queryCount(Device device);
	
	List<Device> queryAll(String...filters);
	
	List<Device> queryAllByNetworkAndType(Device device);
	
	List<Device> queryByNetworkAndRunType(String networkId, String runType,String...filter);
	
	DeviceCount queryCountByNetworkId(String networkId);
	
	List<Device> queryDeviceIn(List<String> ids);
	
	List<Device> queryDeviceInIds(List<String> deviceIds);

	List<Device> queryDeviceBySysObjIds(List<String> sysObjIds);
	
	/**
	 * Paging parameters, if any, travel inside searchMap; pageCount takes the same map type.
	 */
	List<Device> pageDevices(Map<String,Object> searchMap);
	
	Long pageCount(Map<String,Object> searchMap);

	Device queryDeviceByIpAddrNetworkIdAndType(String ipAddr,String networkId,String type,String...filters);

	/**
	 * Paired with countPageDeviceByStatus, which takes the same status, network and category
	 * filters without page arguments.
	 */
	List<Device> queryPageDeviceByStatus(Integer status, String networkId, Integer pageNum, Integer pageSize, List<String> deviceCategory);
	
	Long countPageDeviceByStatus(Integer status, String networkId, List<String> deviceCategory);

	/**
	 * The two AccountCredit parameters share a type, so swapping them still compiles; callers must
	 * keep cliAccountCredit before enableCredit.
	 */
	void updateCreditByDeviceId(String DeviceId, Credit credit, AccountCredit cliAccountCredit, AccountCredit enableCredit);

	/**
	 * Paired with likeCount, which takes the searchMap alone, without paging, order or keys.
	 */
	List<Device> likeDevices(Map<String,Object> searchMap,Integer pageNum,Integer pageSize,Map<String,String> orderByMap,String...keys);

	Long likeCount(Map<String, Object> searchMap);

	/**
	 * Returns a two-level map keyed by String at both levels, with Long counts at the inner level.
	 */
	Map<String, Map<String, Long>> countVariousRunType(String networkId);


	Long countByStatusAndDeviceIds(Integer status, String networkId, List<String> deviceIds,List<String> devCateGory,List<String> runTypes);

	Long countByStatusAndNetworkIds(Integer status, String networkId, List<String> networkIds, List<String> devCateGory, List<String> runTpyes);

	List<String> queryIdsByNetworkIdsAndDeviceCategory(List<String> networkIds, String networkId,List<String> devCateGory, Integer status, List<String> runTypes);

	/**
	 * Returns counts keyed by an Integer, unlike the String-keyed count maps elsewhere in this
	 * contract.
	 */
	Map<Integer, Integer> queryGroupCountByStatusAndNetworkId(String networkId, String devCategory);

	Long countByType(String devType, String devRunType,List<String> networkIds);

	Device queryDeviceByDeviceId(String deviceId);

	List<Device> queryByVendorAndTypeNetAndTmplt(String netType, String devRunType, String vendor, String modelId);

	List<Device> queryDeviceByNetworkIdUndressed(String networkId);

	List<Device> queryDeviceByNetworkIdsAndType(List<String> networkIds, List<String> categories, String devRunType,
			String...keys);

	/**
	 * Paired with countByIdsPage, which takes the same id list without paging.
	 */
	List<Device> queryByIdsPage(List<String> ids,Integer pageNum,Integer pageSize);
	
	/**
	 * Argument order differs from the other paged methods: page number and size come first, then
	 * the order map, then the search map; countDevicesByMap takes only the search map.
	 */
	List<Device> pageDevicesByMap(Integer pageNo, Integer pageSize, Map<String, String> orderBy, Map<String, Object> searchMap);

	Long countDevicesByMap(Map<String, Object> searchMap);

	Long countByIdsPage(List<String> ids);

	List<String> queryByNetworkIds(List<String> networkIds);

	List<String> queryByNetworkIdsAndRunType(List<String> networkIds, String devRunType);

	Device queryByIpAndNetId(String ip, String networkId);

	List<String> queryIgnoreIpByNetworkId(String networkId);

	/**
	 * The only method here that returns its page wrapped in PageUtils rather than as a bare list.
	 */
	PageUtils<Device> pageDevicesByDeviceIds(Map<String,Object> searchMap);
	
	List<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchys,Map<String, Object> searchMap,Integer pageNum, Integer pageSize, String... filters);

	/**
	 * Returns int, while the other counts in this contract return long or Long.
	 */
	int countDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchys,Map<String, Object> searchMap);
	
	List<String> queryAlarmDeviceIds(String deviceId,String alarmSeverity,List<String> deviceCagerys,List<String> devRunTypes,String runType,List<String> gourpIds);

	/**
	 * Same parameters as queryAlarmDeviceIds plus a trailing boolean status.
	 */
	List<String> queryAlarmDeviceIds2(String deviceId, String alarmSeverity, List<String> deviceCagerys,
			List<String> devRunTypes, String runType, List<String> gourpIds, boolean status);

	long countByDiscoveryStatus(String dashboardPage, int status);

	Device queryByMacAndRunType(String mac, String runType);

	List<Device> queryDeviceByMacAddrsAndNetworkId(List<String> macAddrs, String deviceId);

	List<Device> queryDeviceByIpAddrsAndNetworkId(List<String> ipAddrs, String networkId, String...keys);

	List<Device> queryWithConditions(Map<String, Object> params,String... filters);

	long updateSpecifiedExtInfo(List<DeviceExtInfo> extInfos, List<String> extKeys);

	Long countByDevTypeAndDevRunType(String devType, String devRunType,List<String> networkIds);

	/**
	 * Paired with queryCountCanPlaced2Rack, which takes the same network ids and Device filter
	 * without paging or order.
	 */
	List<Device> queryDevciesCanPlaced2Rack(List<String> networkIds, Device param, Integer pageNo, Integer pageSize, Map<String, String> orderBy);

	long queryCountCanPlaced2Rack(List<String> networkIds, Device param);

	Map<String, Long> countDeviceSumByStatus(List<String> networkIds);

	Map<String, List<String>> countDeviceIdsByStatus(List<String> networkIds);

	List<Device> queryByDeviceTemplateIds(List<String> templateIds, String...keys);

	Long countStandaloneApBy(List<String> networkIds);

	List<Device> qrySimpleInfoByDevIds(List<String> ids);

	/**
	 * Returns a long rather than void, unlike updateDevices.
	 */
	long modifyStatusAndPingTime(List<Device> devices);

	long modifyDevSysInfoById(List<Device> devices);

	List<Device> queryByDeviceIds(List<String> deviceIds, String runType, Integer status, List<String> categories, String...filters);

	/**
	 * Mirrors queryByDeviceIds, taking network ids in place of device ids with the same remaining
	 * filters.
	 */
	List<Device> queryByNetworkIds(List<String> networkIds, String runType, Integer status, List<String> categories, String...filters);

	Map<String, Long> countNetworkAndDevTemByNetworkIds(List<String> networkIds);

	Set<String> queryDeviceTemIdsByNetworkIds(List<String> networkId);

	List<Device> queryDeviceByNetworkIds(List<String> networkIds,boolean withSubNetwork,String...filters);

	List<Device> queryDeviceInNetworkIds(List<String> networkIds, List<String> devIds, String runType,String... filters);

	/**
	 * Overloaded on the first argument with queryIn(Map, String...); a bare null there matches
	 * both, so Java rejects the call as ambiguous unless it is cast.
	 */
	List<Device> queryIn(List<String> ids, String... keys);

	Device queryBy(String key, String... keys);
	
	List<Device> queryIn(Map<String,Object> searchMap, String... keys);
	
	void updateDevices(List<Device> devices,String...keys);

	void removeMigrationData();

	boolean checkDevice(String deviceId);

	List<Device> queryInMacs(List<String> macs, String... fields);

	Map<String, Device> getId2Device(List<String> ids, String...keys);

	long modifyDeviceInfos(GeneralDeviceDto deviceInfoModifyPo);

	/**
	 * Paired with countDevcieByDashboard, which takes the same filters without paging or order.
	 */
	List<Device> queryDevcieByDashboard(List<String> deviceCategory, List<String> networkIds, String name, String script,
			String ipAddr, String macAddr, String status, Integer pageNum, Integer pageSize, Map<String, String> orderByMap);

	Long countDevcieByDashboard(List<String> deviceCategory, List<String> networkIds, String name, String script,
			String ipAddr, String macAddr, String status);

	void dropData();

	List<Device> queryDevcieByRunType(String runType, String... filters);

	List<Device> queryByDeviceTemplateId(String deviceTemplateId, String... filters);

	List<Device> queryByNetworkIdsSortIp(List<String> networkIds, String... filters);

	List<String> queryAPIdsByAcIds(List<String> acIds);

	long modifyBasic(String id, String name, String usr, String pwd);

	Map<String, Long> countDeviceRunTypeDevice(List<String> networkIds);

	List<Device> queryByMacsAndRunType(List<String> asList, String runType, String... keys);

	/**
	 * Takes the status as a DeviceStatusEnum rather than the Integer status used by other methods.
	 */
	void setAllDeviceStatus(List<String> networkIds, DeviceStatusEnum status);
	
}
