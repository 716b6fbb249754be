package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;

import java.util.List;
import java.util.Map;

/**
 *AP统计持久化对象接口
 */
public interface ManagedAPStatisticsPersistence {

	/**
	 * 插入
	 * @param entity 需插入的对象
	 * @return 插入的对象
	 */
	ManagedAPStatistics insert(ManagedAPStatistics entity);

	/**
	 * 批量插入
	 * @param entities 需插入的对象列表
	 * @return 批量插入的列表
	 */
	List<ManagedAPStatistics> batchInsert(List<ManagedAPStatistics> entities);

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
	ManagedAPStatistics updateById(String id, ManagedAPStatistics entity);

	/**
	 * 批量根据唯一标识修改
	 * @param entity map封装的字段
	 * @return 修改的个数
	 */
	int batchMapUpdateById(List<Map<String, Object>> entity);

	/**
	 * 根据id列表查询
	 * @param ids id列表
	 * @return AP统计列表
	 */
	List<ManagedAPStatistics> selectAllByIds(List<String> ids);

	/**
	 * 查询所有
	 * @return AP统计列表
	 */
	List<ManagedAPStatistics> selectAll();

	/**
	 * 查询数量
	 *
	 * @return 数量
	 */
	long count();

	/**
	 * 根据无线控制器设备ID与AP ID查询
	 * @param id 无线控制器设备ID
	 * @param apId AP ID
	 * @return AP统计
	 */
	ManagedAPStatistics selectBySwitchId(String id, String apId);

	/**
	 * 根据主键查询
	 * @param id 唯一标识
	 * @return AP统计
	 */
	ManagedAPStatistics selectById(String id);

	/**
	 * 根据主键删除
	 * @param id 唯一标识
	 * @return AP统计
	 */
	ManagedAPStatistics deleteById(String id);

	/**
	 * 根据设备ID列表删除
	 * @param idList 设备ID列表
	 * @return long
	 */
	long deleteByDeviceIds(List<String> idList);

	/**
	 * 清除旧版本迁移数据
	 */
	void removeMigrationData();

	/**
	 * 删除数据
	 */
	void dropData();

}
