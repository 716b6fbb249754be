package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;

import java.util.List;
import java.util.Map;

/**
 * AP VAP统计持久化对象接口
 */
public interface ManagedAPVAPStatisticsPersistence {

	/**
	 * 插入
	 * @param entity 需插入的对象
	 * @return 插入的对象
	 */
	ManagedAPVAPStatistics insert(ManagedAPVAPStatistics entity);

	/**
	 * 批量插入
	 * @param entities 需插入的对象列表
	 * @return 批量插入的列表
	 */
	List<ManagedAPVAPStatistics> batchInsert(List<ManagedAPVAPStatistics> entities);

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
	ManagedAPVAPStatistics updateById(String id, ManagedAPVAPStatistics entity);

	/**
	 * 批量根据唯一标识修改
	 * @param entity map封装的字段
	 * @return 修改的个数
	 */
	int batchMapUpdateById(List<Map<String, Object>> entity);

	/**
	 * 根据id列表查询
	 * @param ids id列表
	 * @return AP VAP统计列表
	 */
	List<ManagedAPVAPStatistics> selectAllByIds(List<String> ids);

	/**
	 * 查询所有
	 * @return AP VAP统计列表
	 */
	List<ManagedAPVAPStatistics> selectAll();

	/**
	 * 查询AP VAP统计总数
	 *
	 * @return 数量
	 */
	long count();

	/**
	 * 根据主键查询AP VAP统计
	 * @param deviceId 唯一标识
	 * @return AP VAP统计
	 */
	ManagedAPVAPStatistics selectById(String deviceId);

	/**
	 * 根据AP VAP统计ID删除
	 * @param id AP VAP统计ID
	 * @return AP VAP统计
	 */
	ManagedAPVAPStatistics deleteById(String id);

	/**
	 * 根据无线控制器设备ID与AP ID查询AP VAP统计
	 * @param switchId 无线控制器设备ID
	 * @param apId AP ID
	 * @return AP VAP统计列表
	 */
	List<ManagedAPVAPStatistics> selectBySwitchIdAndApId(String switchId, String apId);

	/**
	 * 根据设备ID列表删除无线AP VAP统计
	 * @param idList 设备ID列表
	 * @return 删除数量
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
