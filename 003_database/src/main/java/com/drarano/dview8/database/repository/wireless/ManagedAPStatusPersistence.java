package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPStatus;

import java.util.List;
import java.util.Map;

/**
 *AP状态持久化对象接口
 */
public interface ManagedAPStatusPersistence {

	/**
	 * 插入
	 * @param entity 需插入的对象
	 * @return 插入的对象
	 */
	ManagedAPStatus insert(ManagedAPStatus entity);

	/**
	 * 批量插入
	 * @param entities 需插入的对象列表
	 * @return 批量插入的列表
	 */
	List<ManagedAPStatus> batchInsert(List<ManagedAPStatus> entities);

	/**
	 * 删除所有
	 * @param ids id列表
	 * @return 删除个数
	 */
	int deleteAll(List<String> ids);

	/**
	 *根据唯一标识修改
	 * @param id 唯一标识
	 * @param entity 需修改的对象
	 * @return 修改的对象
	 */
	ManagedAPStatus updateById(String id, ManagedAPStatus entity);

	/**
	 * 批量根据唯一标识修改
	 * @param entity map封装的字段
	 * @return 修改的个数
	 */
	int batchMapUpdateById(List<Map<String, Object>> entity);
	/**
	 * 根据id列表查询
	 * @param ids id列表
	 * @return AP状态列表
	 */
	List<ManagedAPStatus> selectAllByIds(List<String> ids);

	/**
	 * 查询所有
	 * @return AP状态列表
	 */
	List<ManagedAPStatus> selectAll();

	/**
	 * 查询数量
	 *
	 * @return 数量
	 */
	long count();

	/**
	 * 根据无线控制器设备ID查询
	 * @param switchId 无线控制器设备ID
	 * @param online 是否查询在线AP
	 * @return AP状态列表
	 */
	List<ManagedAPStatus> selectBySwitchId(String switchId, Boolean online);

	/**
	 * 根据主键查询
	 * @param id 唯一标识
	 * @return AP状态
	 */
	ManagedAPStatus selectById(String id);

	/**
	 * 根据主键删除
	 * @param id 唯一标识
	 * @return AP状态
	 */
	ManagedAPStatus deleteById(String id);

	/**
	 * 根据ID列表删除AP状态
	 * @param idList ID列表
	 * @return long
	 */
	long deleteByDeviceIds(List<String> idList);

	/**
	 * 根据无线控制器设备ID与AP ID查询AP状态
	 * @param switchId 无线控制器设备ID
	 * @param apId AP ID
	 * @return AP状态
	 */
	ManagedAPStatus selectBySwitchIdAndApId(String switchId, String apId);

	/**
	 * 根据无线控制器设备ID与Mac列表查询AP状态
	 * @param switchId 无线控制器设备ID
	 * @param macs Mac列表
	 * @return AP状态列表
	 */
	List<ManagedAPStatus> selectBySwitchIdAndMacs(String switchId, List<String> macs);

	/**
	 * 根据无线控制器设备ID列表查询设备ID
	 * @param switchIds 无线控制器设备ID列表
	 * @return 设备ID列表
	 */
	List<String> selectDeviceIdsBySwitchIds(List<String> switchIds);

	/**
	 * 查询无线控制器下可管理的AP数
	 * @param switchIds 无线控制器ID列表
	 * @return Long
	 */
	Long countManagedApBtAcIds(List<String> switchIds);

	/**
	 * 清除旧版本迁移数据
	 */
	void removeMigrationData();

	/**
	 * 根据无线控制器ID和AP查询AP状态
	 * @param switchId 无线控制器ID
	 * @param apId apId
	 * @param fields 需查询的字段
	 * @return apStatus 无线AP状态
	 */
	ManagedAPStatus queryBySwitchIdAndApId(String switchId, String apId, String... fields);

	/**
	 * 根据无线控制器ID查询AP状态
	 * @param switchId 无线控制器ID
	 * @param fields 需查询的字段
	 * @return 无线AP状态列表
	 */
	List<ManagedAPStatus> queryBySwitchId(String switchId,String ... fields);

	/**
	 * 根据AP状态查询
	 * @param status AP状态
	 * @return AP_ID
	 */
	List<String> queryAPIdByStatus(String status);

	/**
	 * 根据非AP状态查询
	 * @param status AP状态列表
	 * @return AP_ID
	 */
	List<String> queryAPIdByNoStatus(List<String> status);

	/**
	 * 根据mac查询
	 * @param mac mac地址
	 * @return 无线AP状态列表
	 */
	List<ManagedAPStatus> queryByMac(String mac);

	/**
	 * 根据AP 查询
	 * @param ApId AP ID
	 * @return 无线AP状态列表
	 */
	List<ManagedAPStatus> queryByAPId(String ApId);

	/**
	 * 删除数据
	 */
	void dropData();
}
