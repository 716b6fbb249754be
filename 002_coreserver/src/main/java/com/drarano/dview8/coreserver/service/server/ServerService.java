package com.drarano.dview8.coreserver.service.server;

import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.network.NetworkProbes;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

/**
 * @desc 服务作业
 */
public interface ServerService {
	
	public void startProbe(Probe probe);
	
	/**
	 * 每小时的CoreServer信息入库，并更新数据库中的信息
	 */
	public void addCoreOneHourAndUpdateCoreInfo() throws Exception;

	/**
	 * 记录数据对象至南向作业
	 * @param probe：探针简化对象(不包含network)
	 * @param task
	 * @param isModifyOnline 是否修改在线状态
	 */
	public void addProbeInfoSouthJob(Probe probe, Task task, boolean isModifyOnline);
	
	/**
	 * 记录一小时数据对象至南向作业
	 * @param serverStatusHour：一小时数据
	 * @param task
	 */
	public void addServerStatusOneHourJob(ServerStatusHour serverStatusHour, Task task);
	
	/**
	 * 禁用探针
	 * @param task
	 */
	@Deprecated
	public void disableProbe(Task task);

	/**
	 * 同步探针信息
	 * @param task
	 */
	public void modifyProbe(Task task);
	
	/**
	 * 更新网络探针，并添加探针任务至说下作业
	 * @param network
	 */
	public void updateProbeInNetwork(Network network);

	/**
	 * 处理探针上下线，包括相关数据和状态
	 * @param probe,探针信息
	 * @param isOnline,探针连接状态
	 */
	public void handleProbeOnline(Probe probe, boolean isOnline);
	/**
	 * 服务器监控告警
	 * 内存、cpu、硬盘
	 */
	public void monitorServers();
	
	/**
	 * Also throws a checked exception; callers must handle a failed initialisation.
	 */
	public void initCoreServer() throws Exception;

	/**
	 * 更新网络探针信息，内存信息
	 * @param networkProbes
	 * @param task
	 */
	public void updateProbeInNetwork(NetworkProbes networkProbes, Task task);

	/**
	 * 业务任务(北向作业）
	 * @param task
	 */
	void addProbeNorthJob(Task task);

	/**
	 * 清除无效探针
	 */
	void cleanInvaildProbe();

	/**
	 * 更新CoreServer信息
	 * @param task
	 */
	void handleCoreServerScript(Task task);


	/**
	 * 探针离线任务
	 * @param probeIds
	 * @param task
	 */
	void addProbeOfflineJob(List<String> probeIds, Task task);

	/**
	 * 刷新CoreServer更新时间
	 */
	void refreshCoreServer();
	/**
	 * 将虚拟网络信息下发至探针
	 */
	void pushNetwork2Probe(Network network, Probe probe);
	
	
}
