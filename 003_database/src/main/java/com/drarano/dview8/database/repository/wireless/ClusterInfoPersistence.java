package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.ClusterInfo;

import java.util.List;
import java.util.Map;

/**
 * 集群信息持久化对象接口
 */
public interface ClusterInfoPersistence {

	/**
	 * 插入
	 * @param entity 需插入的对象
	 * @return 插入的对象
	 */
	ClusterInfo insert(ClusterInfo entity);

	/**
	 * 批量插入
	 * @param entities 需插入的对象列表
	 * @return 批量插入的列表
	 */
	List<ClusterInfo> batchInsert(List<ClusterInfo> entities);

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
	ClusterInfo updateById(String id, ClusterInfo entity);

	/**
	 * 批量根据唯一标识修改
	 * @param entity map封装的字段
	 * @return 修改的个数
	 */
	int batchMapUpdateById(List<Map<String, Object>> entity);

	/**
	 * 根据id列表查询
	 * @param ids id列表
	 * @return 集群信息列表
	 */
	List<ClusterInfo> selectAllByIds(List<String> ids);

	/**
	 * 查询所有
	 * @return 集群信息列表
	 */
	List<ClusterInfo> selectAll();

	/**
	 * 查询数量
	 *
	 * @return 数量
	 */
	long count();

	/**
	 * 根据主键查询
	 * @param id 唯一标识
	 * @return 集群信息
	 */
	ClusterInfo selectById(String id);

	/**
	 * 根据主键删除
	 * @param id 唯一标识
	 * @return 集群信息
	 */
	ClusterInfo deleteById(String id);

	/**
	 * 根据设备ID查询集群信息
	 * @param deviceId 设备ID
	 * @return 集群信息
	 */
	ClusterInfo selectByDeviceId(String deviceId);

	/**
	 * 根据设备ID删除
	 * @param idList 设备ID列表
	 * @return long
	 */
	long deleteByDeviceIds(List<String> idList);

	/**
	 * 根据主集群ID查询整棵集群树
	 * @param clusterMaster 主集群ID
	 * @return 集群信息列表
	 */
	List<ClusterInfo> selectByClusterMaster(String clusterMaster);

	/**
	 * 清除旧版本迁移数据
	 */
	void removeMigrationData();

	/**
	 * 根据主集群ID查询整棵集群树
	 * @param clusterMaster 主集群ID
	 * @param fields 需要查询的字段
	 * @return 集群信息列表
	 */
	List<ClusterInfo> queryByClusterMaster(String clusterMaster,String... fields);

	/**
	 * 根据设备ID查询集群信息
	 * @param deviceId 设备ID
	 * @param naApFields 需查询的字段
	 * @return 集群信息
	 */
	ClusterInfo queryByDeviceId(String deviceId, String... naApFields);

	/**
	 * 删除数据
	 */
	void dropData();

	/**
	 * 根据设备ID列表查询集群信息
	 * @param deviceIds 设备ID列表
	 * @param fields 需查询的字段
	 * @return 集群信息列表
	 */
	List<ClusterInfo> queryByDeviceIds(List<String> deviceIds,String... fields);

	/**
	 * 根据集群主设备ID列表查询集群信息
	 * @param deviceIds 集群主设备ID列表
	 * @param naApFields 需查询的字段
	 * @return 集群信息列表
	 */
	List<ClusterInfo> queryByClusterMasters(List<String> deviceIds, String[] naApFields);
}
