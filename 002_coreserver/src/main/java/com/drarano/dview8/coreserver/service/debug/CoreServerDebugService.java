/*
 * Declares the core server's debugging and performance statistics contract. Callers record each
 * task's run time. The read methods report thread pool and cache occupancy, statistics on received
 * probe messages, a combined log snapshot, two caches and the state of the business switches.
 * printlogs writes the same kind of snapshot that getLogs returns.
 */
package com.drarano.dview8.coreserver.service.debug;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.model.other.CacheInfo;
import com.drarano.dview8.coreserver.model.other.StatisticsReceivedProbeMsgInfo;
import com.drarano.dview8.coreserver.model.other.ThreadPoolInfo;
import com.google.common.cache.LoadingCache;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 统计 coreServer 性能
 *
 */
public interface CoreServerDebugService {

	/**
	 **任务运行时间记录
	 * @param taskType
	 * @param startTime
	 */
	public void recordTaskRunTime(String taskType, final Date startTime);

	/**
	 * @param task
	 * @Description: 统计接收到探针消息的数量
	 * @return: void
	 */
	public void recordProbeMsgInfo(Task task);

	/**
	 * 统计所有线程池状态
	 * 
	 * @return
	 */
	public List<ThreadPoolInfo> statisticThreadPoolInfo();

	/**
	 * 统计所有的对象缓存，占用对象数量
	 * 
	 * @return
	 */
	public List<CacheInfo> statisticCacheInfo();

	/**
	 * 接收到的探针消息的实体
	 * 
	 * @return
	 */
	public LoadingCache<String, StatisticsReceivedProbeMsgInfo> getReceviedProbeMsgInfo();

	/**
	 * 定时任务输出性能监控信息
	 */
	public void printlogs();

	/**
	 * 获取所有性能统计数据的Json形式
	 * 
	 * @return
	 */
	public JSONObject getLogs();

	/**
	 * Returns the FDB cache itself, keyed by string, rather than a statistic about it.
	 */
	public Map<String, JSONObject> getFdbCache();

	public Map<String, Interface> getInterfaceCache();

	/**
	 * 业务开关状态（开关名 -> 是否开启）
	 * 
	 * @return
	 */
	public Map<String, Boolean> queryBusinessSwitchInfo();
}
