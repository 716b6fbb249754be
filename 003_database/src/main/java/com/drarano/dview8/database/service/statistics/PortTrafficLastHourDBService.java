package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.PortTrafficLastHour;

import java.util.Date;
import java.util.List;

/**
 * The Rx and Tx top-N queries take no time range. The only time input here is mergeTime in
 * handleDataMergeLast.
 */
public interface PortTrafficLastHourDBService {
	/**
	 * 查询接口接收带宽利用率TopN
	 *
	 * @param deviceIds
	 * @param topN
	 * @param desc
	 * @return
	 */
	public List<PortTrafficLastHour> queryPortRxTopN(List<String> deviceIds, Integer topN, Boolean desc);

	/**
	 * 查询接口发送带宽利用率TopN
	 *
	 * @param deviceIds
	 * @param topN
	 * @param desc
	 * @return
	 */
	public List<PortTrafficLastHour> queryPortTxTopN(List<String> deviceIds, Integer topN, Boolean desc);

	/**
	 * 处理数据合并
	 * @param mergeEnum 合并类型
	 * @param mergeTime 合并的时间
	 * @param devIdList 设备ID集合
	 */
	void handleDataMergeLast(DataMergeEnum mergeEnum, Date mergeTime, List<String> devIdList);
}
