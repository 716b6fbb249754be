package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;

import java.util.List;
import java.util.Map;

/**
 * 可管理AP信息持久化对象接口
 */
public interface CanManagedAPInfoPersistence {

	/**
	 * 插入
	 * @param entity 需插入的对象
	 * @return 插入的对象
	 */
	CanManagedAPInfo insert(CanManagedAPInfo entity);

	/**
	 * 批量插入
	 * @param entities 需插入的对象列表
	 * @return 批量插入的列表
	 */
	List<CanManagedAPInfo> batchInsert(List<CanManagedAPInfo> entities);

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
	CanManagedAPInfo updateById(String id, CanManagedAPInfo entity);

	/**
	 * 批量根据唯一标识修改
	 * @param entity map封装的字段
	 * @return 修改的个数
	 */
	int batchMapUpdateById(List<Map<String, Object>> entity);

	/**
	 * 根据id列表查询
	 * @param ids id列表
	 * @return 可管理AP信息列表
	 */
	List<CanManagedAPInfo> selectAllByIds(List<String> ids);

	/**
	 * 查询所有
	 * @return 可管理AP信息列表
	 */
	List<CanManagedAPInfo> selectAll();

	/**
	 * 查询数量
	 *
	 * @return 数量
	 */
	long count();

	/**
	 * 根据主键查询
	 * @param id 唯一标识
	 * @return 可管理AP信息
	 */
	CanManagedAPInfo selectById(String id);

	/**
	 * 根据主键删除
	 * @param id 唯一标识
	 * @return 可管理AP信息
	 */
	CanManagedAPInfo deleteById(String id);

	/**
	 * 根据设备ID列表删除
	 * @param idList 设备ID列表
	 * @return long
	 */
	long deleteByDeviceIds(List<String> idList);

	/**
	 * 根据交换机设备ID查询所有可管理AP
	 * @param deviceId 交换机设备ID
	 * @return List
	 */
	List<CanManagedAPInfo> selectBySwitchId(String deviceId);

	/**
	 * 删除数据
	 */
	void dropData();
}
