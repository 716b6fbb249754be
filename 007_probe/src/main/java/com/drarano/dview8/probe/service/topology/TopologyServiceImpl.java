/*
 * Runs topology discovery either for an explicit list of devices with credentials or for the IP
 * range in the request. It then drains the shared topology queue and pushes its entries to the
 * output provider. discoveryTopologys is the entry point: it tags the task with the network id,
 * validates the input, and then runs discovery followed by sendTopology. The returned
 * TopologyInfos is a separate object from the queued data and may be empty.
 */
package com.drarano.dview8.probe.service.topology;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.service.discovery.DiscoveryUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 查询指定ip范围或者指定ip设备拓扑信息
 */
@Service
public class TopologyServiceImpl implements TopologyService {
	private static final Logger log = LoggerFactory.getLogger(TopologyServiceImpl.class);

	@Autowired
	private DiscoveryUtils discoveryUtils;

	@Autowired
	private ProbeOutputProvider outputProvider;

	@Resource(name = "dis-pool-t")
	private ThreadPoolTaskExecutor discoveryThPoolTaskExecutor;

	/**
	 * 验证属性合法性
	 * 
	 * @param discoveryInput
	 *            请求输入
	 * @param ipList
	 *            待发现设备以及其携带的团体字或用户名的集合
	 * @return 处理结果
	 */
	private Result<Void> checkElementAttr(DiscoveryInput discoveryInput, List<IpCredit> ipList) {

		// A non-empty device list replaces the range check entirely. Every entry must then carry
		// both a credit and an ip, and the first entry missing either fails the whole request.
		if (!Utils.isEmpty(ipList)) {
			for (IpCredit ipCredit : ipList) {
				if (ipCredit.getCredit() == null) {
					log.error("ipCredit is null. -{}", Utils.getLineInfo());
					return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "ipCredit is null");
				}
				if (ipCredit.getIp() == null) {
					log.error("ipCredit is null. -{}", Utils.getLineInfo());
					return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "ipCredit is null");
				}
			}
		} else {
			// The range is validated only when no device list is given, because the range branch
			// of discovery depends on it.
			Result<DiscoveryInput> rsCheck = discoveryUtils.checkDiscoveryRange(discoveryInput);
			if (!rsCheck.isSuccess()) {
				return Utils.failed(rsCheck, null);
			}
		}

		return Utils.success(null);
	}

	/**
	 * 渲染拓扑连接数据
	 * 
	 * @param discoveryInput
	 *            请求属性
	 * @param ipList
	 *            ip列表
	 * @return 处理结果
	 */
	private Result<TopologyInfos> renderer2Fabric(DiscoveryInput discoveryInput, List<IpCredit> ipList, Task task) {
		// This object is handed only to the range branch. In the device-list branch it is returned
		// as created.
		TopologyInfos topologyInfos = new TopologyInfos();

		if (!(Utils.isEmpty(ipList))) {
			discoveryUtils.dicoveryTopoByDevices(ipList, discoveryInput);
		} else {
			discoveryUtils.discoverByRange(discoveryInput, topologyInfos, null, task, "topologyInfo",
					null);
		}

		// Runs after discovery has returned, so the queue is read only once discovery is done for
		// this request.
		sendTopology(task);
		return Utils.success(topologyInfos);

	}

	/**
	 * 开放拓扑接口
	 * 
	 * 功能： 将用于探针检测的网段、设备ip、network id，task 作为输入参数。 拓扑数据通过输出接口分批发送。
	 * 
	 * @param discoveryInput
	 *            用于探针检测的内容
	 * @param ipList
	 *            设备ip
	 * @param task
	 *            请求task
	 * @return 指定ip间的拓扑关系
	 */
	@Override
	public Result<TopologyInfos> discoveryTopologys(DiscoveryInput discoveryInput, List<IpCredit> ipList, Task task) {
		// A null input counts as success with no value. The task is left untouched and no
		// discovery or output happens.
		if (discoveryInput == null) {
			return Utils.success(null);
		}

		String networkId = discoveryInput.getNetworkId();
		// The task must be non-null. The business id is set before validation, so even a request
		// that fails validation leaves the task tagged with its network id.
		task.setBusinessId(networkId);

		// 验证属性是否合法有效
		Result<Void> rsCheck = checkElementAttr(discoveryInput, ipList);
		if (!rsCheck.isSuccess()) {
			log.error("addElement : {}", rsCheck.getMsg());
			// The detailed validation message is only logged. The caller always gets the same
			// generic INVALID_VALUE text.
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "check attritube failed");
		}

		// 渲染数据
		Result<TopologyInfos> rs = renderer2Fabric(discoveryInput, ipList, task);

		if (!rs.isSuccess()) {
			log.error("addElement : {}", rs.getMsg());
			return Utils.failed(rs, null);
		}

		TopologyInfos result = rs.getValue();

		return Utils.success(result);

	}

	private void sendTopology(Task task) {

		// 批量发送拓扑间连接数据
		List<TopologyInfo> topologyInfoList = Lists.newArrayList();
		TopologyInfos output = new TopologyInfos();
		// drainTo moves everything currently queued into the local list in one step. Entries added
		// later stay for the next call.
		ProbeQueue.getTopoInfoQueue().drainTo(topologyInfoList);
		// With nothing queued, a single empty batch is still sent with status "2", so the receiver
		// always gets a closing message.
		if (Utils.isEmpty(topologyInfoList)) {
			output.setTopologyInfos(Lists.<TopologyInfo>newArrayList());
			outputProvider.sendDiscoveryTopoInfos(output, task, "2");
		} else {
			List<TopologyInfo> newList = Lists.newArrayList();
			int i = 0;
			int size = topologyInfoList.size();
			// flag is half the entry count, rounded down. The modulo lines below run only once two
			// entries have been collected, which needs size of at least 2, so flag is at least 1
			// there and never divides by zero.
			int flag = size / 2;
			for (TopologyInfo topoInfo : topologyInfoList) {
				i++;
				newList.add(topoInfo);
				if (newList.size() >= 2) {
					output.setTopologyInfos(newList);

					int remainder1 = i % flag;
					int remainder2 = i % (flag + 1);
					// Example with 10 entries: flag is 5 and pairs are sent at i = 2, 4, 6, 8 and
					// 10. Only i = 6 satisfies the test (6 % 6 == 0, and 6 is at least 5), so that
					// pair goes with "6". At i = 10 the rule i != size forces "1". With flag at 4
					// or below, meaning fewer than 10 entries, every pair goes with "1".
					if (flag > 4 && i >= flag && (remainder1 == 0 || remainder2 == 0) && i != size) {
						outputProvider.sendDiscoveryTopoInfos(output, task, "6");
					} else {
						outputProvider.sendDiscoveryTopoInfos(output, task, "1");
					}
					// A fresh list is made instead of clearing the old one, so the list just given
					// to the output object is not changed afterwards.
					newList = Lists.newArrayList();
				}
			}
			// The closing send holds the 0 or 1 leftover entry and always uses status "2".
			output.setTopologyInfos(newList);
			outputProvider.sendDiscoveryTopoInfos(output, task, "2");
			output = null;
		}

		topologyInfoList = null;
	}
}
