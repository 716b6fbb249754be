/*
 * Declares the device storage operations as signatures only. Batch writes return long counts.
 * Lookups return a Device or a List<Device>, some return only ids as List<String>, and counts come
 * back as Long or as grouped Maps. Many lookups end with a String... fields varargs, so a caller
 * may pass any number of field names, including none. Paging appears in three shapes:
 * pageNum/pageSize, offset/limit, and PageUtils<Device> results.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DevicePersistence {

	long updateDeviceRunStatus(List<Device> devices);

	long updateSiteName(List<Device> devices);

	List<Device> pageDevicesPro(Map<String, Object> params, String ... fields);

	List<String> queryDeviceIdsByNetworkIds(String userId, List<String> networkIds);

	void createDevices(List<Device> devices);

	/**
	 * This overloads the updateDevices at 309. A call with only a list binds here, because Java
	 * tries fixed-arity methods before varargs ones.
	 */
	void updateDevices(List<Device> devices);

	void deleteDevices(List<String> deviceIds);

	List<Device> queryDeviceByNetworkId(String networkId);

	void updateDeviceById(String deviceId, Device device);

	long queryCount(Map<String, Object> conditions);

	List<Device> selectAll(String ... fields);

	Device queryByMac(String mac, String ... fields);

	List<Device> queryByNetworkAndRunType(String networkId, String deviceRunType, String ... fields);

	List<Device> queryByDeviceTemplateId(String deviceTemplateId, String ... fields);

	Long count(Map<String, Object> map);

	List<Device> queryDeviceIn(List<String> ids);

	List<Device> queryDeviceBySysObjIds(List<String> sysObjIds);

	Long pageCount(Map<String, Object> map);

	/**
	 * Takes both a single networkId and a networkIds list, together with userId, so a caller fills
	 * each filter separately.
	 */
	Long countByDevTypeAndDevRunTypeAndNetworkIds(String deviceType, String deviceRunType, String networkId, List<String> networkIds, String userId);

    Device selectDeviceByIpAddrNetworkIdAndType(String ipAddr, String networkId, String type, String ... fields);

	Long countPageByStatus(Integer status, String networkId, List<String> deviceTypes);

	/**
	 * Receives the device Credit together with the old and new AccountCredit, so the caller must
	 * hold both account states before calling.
	 */
	void updateCreditByDeviceId(String deviceId, Credit deviceCredit, AccountCredit oldAccountCredit, AccountCredit newAccountCredit);

	/**
	 * Returns a two-level map with Long leaves, keyed first by the outer String and then by the
	 * inner String.
	 */
	Map<String, Map<String,Long>> countVariousRunType(String networkId);

	Long countByStatusAndDeviceIds(Integer status, String networkId, List<String> deviceTypes, List<String> deviceIds, List<String> deviceRunTypes);

	Long countByStatusAndNetworkIds(Integer status, String networkId, List<String> deviceTypes, List<String> networkIds, List<String> deviceRunTypes);

	List<String> selectIdsByNetworkIdsAndDeviceCategory(List<String> networkIds, String deviceCategory, List<String> deviceRunTypes, Integer status, List<String> deviceTypes);

	/**
	 * Returns counts as Map<Integer, Integer>, keyed by an Integer, unlike the Long counts
	 * elsewhere.
	 */
	Map<Integer, Integer> selectGroupCountByStatusAndNetworkId(String networkId, String role);

	Long countByType(String networkId, String deviceType, List<String> ids);

	List<Device> selectByVendorAndTypeNetAndTmplt(String devTempVendor, String devTempType, String networkId, String devTempId);

	List<Device> selectByIdsPage(List<String> ids, Integer offset, Integer limit);

	/**
	 * orderBys maps a String key to a String value, and paging is by pageNum and pageSize.
	 */
	List<Device> selectDevicesByMap(Integer pageNum, Integer pageSize, Map<String, String> orderBys, Map<String, Object> params);

	/**
	 * Takes the same params map shape as selectDevicesByMap, so one map can be passed to both
	 * calls.
	 */
	Long conutDevicesByMap(Map<String, Object> params);

	Long countByIdsPage(List<String> ids);

	List<String> selectByNetworkIds(List<String> ids);

	List<String> selectByNetworkIdsAndRunType(List<String> ids,   String runType);

	Device queryByMacAndNetId(String mac, String networkId);

	Device selectByIpAndNetId(String ip, String networkId);

	List<String> selectIgnoreIpByNetworkId(String networkId);

    PageUtils<Device> pageDevicesByDeviceIds(Map<String, Object> params);


    List<Device> queryDeviceByNetworkIdsAndTYpe(List<String> networkIds, List<String> runTypes, String devType, String ... fields);

    /**
     * This overloads the pageDeviceBySiteHierarchys at 333. A four-argument call with no fields
     * binds here and returns PageUtils, not a List.
     */
    PageUtils<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> list,Map<String, Object> params, Integer page, Integer limit);

    List<String> selectAlarmDeviceIds(String networkId, String ipAddr, List<String> devTypes, List<String> runTypes, String type, List<String> ids);

    /**
     * Declares the same parameters as selectAlarmDeviceIds plus a boolean isOnline.
     */
    List<String> selectAlarmDeviceIds2(String networkId, String ipAddr, List<String> devTypes, List<String> runTypes, String type, List<String> ids, boolean isOnline);

    long countByDiscoveryStatus(String networkId, int isDiscovered);

    Device selectByMacAndRunType(String mac, String deviceRunType);

    List<Device> selectDeviceByMacAddrsAndNetworkId(List<String> addrs, String networkId);

	List<Device> selectDeviceByIpAddrsAndNetworkId(List<String> addrs, String networkId, String ... fields);

    List<Device> queryWithConditions(Map<String, Object> condition, String ... fieldNames);

	void updateNetworkName(String networkName, String networkId);

	List<Device> queryDevices(Map<String, Object> conditions, Integer pageNum, Integer pageSize, Map<String, String> orderbys);

    /**
     * Receives the DeviceExtInfo records together with a separate list of field names.
     */
    long updateSpecifiedExtInfo(List<DeviceExtInfo> deviceExtInfos, List<String> fields);

	Long countByDevTypeAndDevRunType(String deviceType, String deviceRunType, List<String> networkId);

    List<Device> queryDevciesCanPlaced2Rack(List<String> roomIds, Device device, Integer pageNum, Integer pageSize, Map<String, String> orderbys);

    long queryCountCanPlaced2Rack(List<String> roomIds, Device device);

    List<String> selectDeviceIdsByStatus(List<String> deviceIds, Integer status);

	List<Device> selectByDeviceTemplateIds(List<String> deviceTemplateIds, String ... fields);

	/**
	 * 统计独立AP数量
	 * @param availNetworkIds
	 * @return
	 */
	Long countStandaloneApBy(List<String> availNetworkIds);

    /**
     * searchParameters uses String[] keys, the same map shape selectByName in
     * UserDashboardPostgresDB fills with {field name, operator} pairs.
     */
    List<Device> selectSpecFields(List<String>filedNames,Map<String[], Object> searchParameters,Map<String, String> orderbys);

    long updateStatusAndPingTime(List<Device> devices);

    long modifyDevSysInfoById(List<Device> devices);


	List<Device> selectByDeviceIds(List<String> deviceIds,String networkId, Integer status, List<String> deviceRunTypes,String ... fields);

	List<Device> selectByNetworkIds(List<String> networkIds, String userId, Integer status, List<String> deviceRunTypes, String ... fields);

	/**
	 * 根据networkId统计网络关联的设备
	 * @param networkIds
	 * @return
	 */
	Map<String,Long> countNetworkAndDevTemByNetworkIds(List<String> networkIds);

    /**
     * 根基网络ID查询网络下 所有的设备模板
     * @param networkIds
     * @return
     */
    Set<String> queryDeviceTemIdsByNetworkIds(List<String> networkIds);

    List<Device> queryDeviceByNetworkIds(List<String> networkIds, boolean isHideOffLine, String ... fields);

	List<Device> queryDeviceInNetworkIds( List<String> deviceIds, List<String> networkIds, String conditionValue, String ... fields);

	/**
	 * This overloads the queryIn at 307, which takes a Map. Passing a bare null fails to compile
	 * as ambiguous unless it is cast to List or Map.
	 */
	List<Device> queryIn(List<String> deviceId, String ... fields);

	Device queryBy(String fieldName, String ... fields);

	List<Device>	queryIn(Map<String, Object> conditions, String ... fields);

	void updateDevices(List<Device> deviceList, String ... fields);

	void removeMigrationData();

	List<Device> queryInMacs(List<String> deviceMacs, String ... fields);

	long modifyDeviceInfos(GeneralDeviceDto generalDeviceDto);

	void dropData();

	List<Device> queryDevcieByRunType(String userId, String ... fields);

	List<Device> queryByNetworkIdsSortIp(List<String> networkIds, String ... fields);

    List<String> queryAPIdsByAcIds(List<String> acIds);

	long modifyBasic(String deviceId, String name, String location, String contact);

	Map<String,Long> countDeviceRunTypeDevice( List<String> networkIds);

    List<Device> queryByMacsAndRunType(List<String> macs, String runType, String ... fields);

	/**
	 * The explicit public adds nothing, because interface methods are implicitly public.
	 */
	public int countDeviceBySiteHierarchys(List<SiteHierarchy> list,Map<String, Object> params);

	/**
	 * The trailing fields varargs is what separates this overload from the PageUtils-returning
	 * one.
	 */
	public List<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> list,Map<String, Object> params, Integer page, Integer limit,String ... fields);

	void setAllDeviceStatus(List<String> deviceIds, DeviceStatusEnum offline);
}
