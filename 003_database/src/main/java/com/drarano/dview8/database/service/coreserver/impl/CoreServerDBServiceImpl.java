/*
 * Stores and queries core server records through CoreServerPersistence. Before save and modify
 * write, they recompute ipAlias from the server's ip, so the stored alias follows the ip. Paged
 * queries replace a missing or non-positive page size and number with 10 and 1. Condition queries
 * stop early and return 0 or null when no ids are given. convertAllServerBasicInfo sets online
 * status on loaded servers by comparing each updateTime with a three-minute window.
 */
package com.drarano.dview8.database.service.coreserver.impl;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.coreserver.CoreServerPersistence;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CoreServerDBServiceImpl implements CoreServerDBService {

	/**
	 * The single persistence dependency that every method delegates to.
	 */
	@Autowired
	private CoreServerPersistence coreServerPersistence;

	@Override
	public List<CoreServer> queryAllCoreServer(String... fields) {
		return coreServerPersistence.queryAllCoreServer(fields);
	}

	@Override
	public CoreServer queryCoreServerById(String id) {
		return coreServerPersistence.queryCoreServerById(id);
	}

	@Override
	public void saveCoreServer(CoreServer server) {
		if (null != server) {
			// ipAlias is derived with IpUtils.formatIp2Ipv6NoColon just before the write, so any
			// alias the caller set is overwritten; a null server is skipped.
			server.setIpAlias(IpUtils.formatIp2Ipv6NoColon(server.getIp()));
			coreServerPersistence.saveCoreServer(server);
		}
	}

	@Override
	public void modifyBasicInfo(CoreServer server) {
		coreServerPersistence.modifyBasicInfo(server);
	}


	/**
	 * 当服务器上次更新时间比当前时间大于三分钟时，认为服务异常
	 * 这里修改的是集合的内部元素值，并不是该集合本身
	 *
	 * @param source
	 */
	public void convertAllServerBasicInfo(List<CoreServer> source) {
		// The cutoff is the current time minus three minutes: at 10:00:00 a server last updated at
		// 09:56:59 is before 09:57:00 and goes offline, while one updated at exactly 09:57:00
		// stays online.
		Calendar calendar = Calendar.getInstance();
		Date now = new Date();
		calendar.setTime(now);
		calendar.add(Calendar.MINUTE, -3);
		Date before = calendar.getTime();
		// Elements are changed in place and the list itself is not; each element needs a non-null
		// updateTime, because before() is called on it.
		source.stream().forEach(target -> {
			if (target.getUpdateTime().before(before)){
				target.setStatus("offline");
				target.setIsOnline(false);
			} else {
				target.setStatus("online");
				target.setIsOnline(true);
			}
		});
	}

	@Override
	public List<CoreServer> queryCoreServerWithPage(CoreServer server, Integer nowPage, Integer pageSize, Map<String, String> order) {
		// Values of zero or below count as missing; the order map is passed through as given, with
		// no default.
		if (pageSize == null || pageSize <= 0) {
			pageSize = 10; // 默认10
		}
		if (nowPage == null || nowPage <= 0) {
			nowPage = 1; // 默认第一页
		}
		return coreServerPersistence.queryCoreServerWithPage(server, nowPage, pageSize, order);
	}

	@Override
	public long countCoreServerWithPage(CoreServer server) {
		return coreServerPersistence.countCoreServerWithPage(server);
	}

	@Override
	public Long countCoreServerByConditions(ServiceInfoDto serviceInfoDto) {
		// With no ids the count is 0 and no query runs, which matches queryCoreServerByConditions
		// returning null in the same case.
		if(serviceInfoDto == null || Utils.isEmpty(serviceInfoDto.getIds())){
			return 0L;
		}else {
			return coreServerPersistence.countCoreServerByConditions(serviceInfoDto);
		}
	}

	@Override
	public List<CoreServer> queryCoreServerByConditions(ServiceInfoDto serviceInfoDto, Integer pageNum, Integer pageSize, Integer sort) {
		if(serviceInfoDto == null || Utils.isEmpty(serviceInfoDto.getIds())){
			// null, not an empty list, is returned here, so callers must check for it.
			return null;
		}else{
			if (pageSize == null || pageSize <= 0) {
				pageSize = 10; // 默认10
			}
			if (pageNum == null || pageNum <= 0) {
				pageNum = 1; // 默认第一页
			}
			return coreServerPersistence.selectCoreServerByConditions(serviceInfoDto,pageNum,pageSize,sort);
		}

	}

	@Override
	public List<CoreServer> queryCoreServerByIds(List<String> ids) {
		if(Utils.isEmpty(ids)){
			return null;
		}
		return coreServerPersistence.selectAllByIds(ids);
	}

	@Override
	public void modifyCoreServer(CoreServer coreServer) {
		if (null != coreServer) {
			// ipAlias is recomputed the same way as in saveCoreServer, so an update keeps the
			// alias consistent with the new ip.
			coreServer.setIpAlias(IpUtils.formatIp2Ipv6NoColon(coreServer.getIp()));
			coreServerPersistence.modifyCoreServer(coreServer);
		}
	}

	@Override
	public void refreshCoreServer(String id, Date newServerInfo) {
		coreServerPersistence.refreshCoreServer(id, newServerInfo);
	}
}
