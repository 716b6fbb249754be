/*
 * Helper component for probe and core-server bookkeeping. It counts other online core servers
 * against an edition limit, filters the online servers, checks whether a probe can be used, and
 * queues tasks for probes. Both task senders build a task with TaskUtils only to read its type,
 * probe id, business id and context. createTask then writes a new task with a fresh random id and
 * status "8" to the database.
 */
package com.drarano.dview8.coreserver.service.server.impl;

import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @desc 服务作业，工具类
 */
@Component
public class ServerMonitorUtil {
	
	@Autowired
	private TaskDBService taskDBService;
	@Autowired
	private CoreServerDBService coreServerDBService;
	@Value("${server.version:#{null}}")
	private String pbVersion;
	@Value("${upgradeTool.version:#{null}}")
	private String upgradeToolVersion;
	@Autowired
	private LocalCacheConfig localCache;
	@Value("${server.serverId}")
	private String serverId;

	/**
	 * 获取CoreServer在线信息
	 */
	public boolean isCoreOnlineByLicenseType(boolean first) {
		// Counts online core servers other than this one (serverId), reading the cache first and
		// the database only when the cache is empty; a null isOnline counts as offline. The
		// standard edition returns false when first is true and any other server is online, and
		// otherwise when more than one is. The enterprise edition allows one with first and two
		// without it. Any other edition always returns true. Example: enterprise, first=false,
		// count 2 gives true, count 3 gives false.
		List<CoreServer> cores = CoreServerCacheServiceImpl.getCoreServers();
		if(Utils.isEmpty(cores)) {
			cores = coreServerDBService.queryAllCoreServer();
		}
		int count = 0;
		if(!Utils.isEmpty(cores)) {
			for(CoreServer core: cores) {
				if(core.getIsOnline() != null && core.getIsOnline() && !core.getServerId().equals(serverId)) {
					count++;
				}
			}
		}


		if("standard".equals(localCache.getSysVersion())) {
			if(first && count > 0) {
				return false;
			} else if (count > 1) {
				return false;
			}

		}
		if("enterprise".equals(localCache.getSysVersion())) {
			if(first && count > 1) {
				return false;
			} else if (count > 2) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 发送clear-probe 任务
	 * @param probe
	 */
	public void sendClearProbeData(Probe probe) throws Exception {
		Task task = TaskUtils.buildTask("clear-probe-data", probe.getProbeId());
		task.setContext("clear-probe-data");
		createTask(task.getTaskType(), task.getProbeId(),task.getBusinessId(), task.getContext());
	}

	/**
	 * 获取所有在线CoreServer
	 */
	public List<CoreServer> queryOnlineCoreServer() {
		// Unlike isCoreOnlineByLicenseType, this always reads the database and skips the cache; a
		// null isOnline counts as offline.
		List<CoreServer> coreServerList = coreServerDBService.queryAllCoreServer();
		List<CoreServer> resultCoreServerList = Lists.newArrayList();
		for(CoreServer coreServer : coreServerList) {
			if(Boolean.TRUE.equals(coreServer.getIsOnline())) {
				resultCoreServerList.add(coreServer);
			}
		}
		return resultCoreServerList;
	}

	/**
	 * 判断探针是否可使用
	 * @param probe
	 */
	public boolean isUseable(Probe probe) {
		// A null online or enable flag counts as false.
		return probe != null && probe.getIsOnline() != null && probe.getIsOnline() && probe.getIsEnable() != null && probe.getIsEnable();
	}
	
	public void sendCoreServerAck(Probe sendProbe, String licenseType) throws Exception {
		Task task = TaskUtils.buildTask("coreserver-ack-probe-online", sendProbe.getProbeId());
		// The context joins the configured server version, the license type and the upgrade tool
		// version with colons; an unset property appears as the text "null".
		task.setContext(pbVersion + ":" + licenseType + ":" + upgradeToolVersion);
		createTask(task.getTaskType(), task.getProbeId(), task.getBusinessId(), task.getContext());
	}
	
	private Task createTask(String taskType, String probeId, String businessId, String context) {
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		task.setProbeId(probeId);
		task.setBusinessId(businessId);
		task.setContext(context);
		task.setTaskType(taskType);
		task.setTaskStatus("8");
		taskDBService.addTask(task);
		return task;
	}
}
