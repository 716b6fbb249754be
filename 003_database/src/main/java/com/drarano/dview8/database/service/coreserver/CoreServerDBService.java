package com.drarano.dview8.database.service.coreserver;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.server.CoreServer;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * In the implementation, save and modify recompute ipAlias from ip. The condition queries return 0
 * or null when the DTO has no ids.
 */
public interface CoreServerDBService {

	/**
	 * 服务器
	 *
	 * @param fields
	 * @return
	 */
	public List<CoreServer> queryAllCoreServer(String... fields);

	/**
	 * Null or non-positive nowPage and pageSize become 1 and 10 in the implementation. The order
	 * is passed through unchanged and is not defaulted when null.
	 */
	public List<CoreServer> queryCoreServerWithPage(CoreServer server, Integer nowPage, Integer pageSize, Map<String, String> order);

	public long countCoreServerWithPage(CoreServer server);

	/**
	 * 根据服务器标识获取服务器信息
	 *
	 * @param id
	 * @return
	 */
	public CoreServer queryCoreServerById(String id);

	/**
	 * 保存服务器信息
	 *
	 * @param server
	 */
	public void saveCoreServer(CoreServer server);

	/**
	 * 更新服务器基本信息
	 *
	 * @param server
	 */
	public void modifyBasicInfo(CoreServer server);

	/**
	 * 通过ipAlias和Status获取总数
	 * @param serviceInfoDto
	 * @return
	 */
	public Long countCoreServerByConditions(ServiceInfoDto serviceInfoDto);

	/**
	 * 通过ipAlias和Status分页查询
	 * @param serviceInfoDto
	 * @param pageNum
	 * @param pageSize
	 * @param sort
	 * @return
	 */
	public List<CoreServer> queryCoreServerByConditions(ServiceInfoDto serviceInfoDto, Integer pageNum, Integer pageSize, Integer sort);

	/**
	 * 通过多个id查询多个对象
	 * @param ids
	 * @return
	 */
	public List<CoreServer> queryCoreServerByIds(List<String> ids);

	/**
	 * 更新服务器信息
	 * @param coreServer
	 */
	public void modifyCoreServer(CoreServer coreServer);

	/**
	 * 通过服务器id和新的服务器信息刷新服务器信息
	 * @param id
	 * @param newServerInfo
	 */
	public void refreshCoreServer(String id, Date newServerInfo);
}
