package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.APManaged;

import java.util.List;

/**
 * 无线控制器管理AP持久化对象接口
 */
public interface APManagedPersistence {

	/**
	 * 根据主键删除
	 * @param id 唯一标识
	 * @return 无线控制器管理AP
	 */
	APManaged deleteById(String id);

	/**
	 * 删除所有
	 * @param ids 主键列表
	 * @return 删除个数
	 */
	int deleteAll(List<String> ids);

	/**
	 * 插入
	 * @param entity 需插入的对象
	 * @return 插入的对象
	 */
	APManaged insert(APManaged entity);

	/**
	 * 批量插入
	 * @param entities 需插入的对象列表
	 * @return 批量插入的列表
	 */
	List<APManaged> batchInsert(List<APManaged> entities);

	/**
	 * 根据无线控制器ID删除子无线控制器管理
	 * @param switchIdList 无线控制器ID列表
	 * @return 删除个数
	 */
	long deleteBySwitchIds(List<String> switchIdList);

	/**
	 * 根据无线控制器ID查询子无线控制器管理
	 * @param controllerId 无线控制器ID
	 * @return 子无线控制器管理列表
	 */
	List<APManaged> selectBySwitchId(String controllerId);

	/**
	 * 根据无线控制器ID列表查询无线控制器管理列表
	 * @param controllerIds 无线控制器ID列表
	 * @return 无线控制器管理列表
	 */
	List<APManaged> selectBySwitchIds(List<String> controllerIds);

	/**
	 * 根据apId查询父无线控制器管理
	 * @param apId apId
	 * @return 无线控制器管理列表
	 */
	List<APManaged> selectByAPId(String apId);

	/**
	 * 根据无线控制器ID或者AP查询设备ID
	 * @param id id
	 * @return deviceIds
	 */
	List<String> selectDeviceIdsBySwitchIdOrApId(String id);

	/**
	 * 根据APId列表删除
	 * @param apIds APId列表
	 * @return 删除个数
	 */
	long deleteByAPIds(List<String> apIds);

	/**
	 * 修改
	 * @param entities 待修正的无线控制器管理AP对象列表
	 * @return int
	 */
	int batchUpdateById(List<APManaged> entities);

	/**
	 * 根据无线控制器ID删除子无线控制器管理
	 * @param controllerId 无线控制器ID
	 * @return long
	 */
	long deleteBySwitchId(String controllerId);

	/**
	 * 修改
	 * @param apManaged 待修正的无线AP管理AP对象
	 * @return APManaged
	 */
	APManaged updateById(APManaged apManaged);


	/**
	 * 根据无线控制器Id查询子无线控制器管理
	 * @param switchId 无线控制器Id
	 * @param fields 需要查询的字段
	 * @return apManagedList
	 */
	List<APManaged> queryBySwitchId(String switchId, String... fields);



	/**
	 * 查询无线AP管理
	 * @param apId AP Id
	 * @param onlyOnline 是否只查询在线
	 * @param fields 需要查询的字段
	 * @return APManaged
	 */
	APManaged queryByAPId(String apId, boolean onlyOnline, String... fields);

	/**
	 * 根据AP或无线控制器Id查询无线AP管理
	 * @param apId AP Id
	 * @param switchId 无线控制器Id
	 * @param fields 需要查询的字段
	 * @return APManaged
	 */
	APManaged queryByAPIdOrSwitchId(String apId, String switchId, String... fields);

	/**
	 * 删除数据
	 */
	void dropData();

	/**
	 * 直接根据无线控制器Id查询子无线控制器管理
	 * @param switchId 无线控制器Id
	 * @return apIds
	 */
	List<String> queryDirectlyBySwitchId(String switchId);

	/**
	 * 直接根据无线控制器Id列表查询无线控制器管理
	 * @param ids 无线控制器Id列表
	 * @param fields 需要查询的字段
	 * @return apManagedList
	 */
	List<APManaged> queryDirectlyBySwitchIds(List<String> ids, String... fields);
}
