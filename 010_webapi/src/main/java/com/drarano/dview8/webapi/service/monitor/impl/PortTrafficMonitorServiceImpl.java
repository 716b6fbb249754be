/*
 * Builds the chart, summary-card and status-timeline data that the web API returns for device
 * ports, all from stored per-port traffic and status records. The single-port path turns database
 * records into Map rows, passes them through generateOnePortMonitorChartData to get eight fixed
 * charts, and optionally through upgradeDataUnit to get display units. The link and comparison
 * views reuse the same paths and then merge results across ports or devices. Multi-port requests
 * go through generatePortsChartData, which builds only the chart codes asked for. Summary cards
 * read the newest hour record of one port, or of every member of an aggregated port, and the
 * status timeline fills 288 five-minute slots. Asking for the Current view first submits a
 * real-time monitoring task to the device's probe; the creation time of that task later bounds the
 * query window.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.input.deviceDetail.AllPortDetailInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortDetailInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortsComparisonInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortsDetailInDto;
import com.drarano.dview8.webapi.dto.output.deviceDetail.DeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.LinkChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartItemOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortStatusOutDto;
import com.drarano.dview8.webapi.service.monitor.PortTrafficMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service. getUserId() is inherited from AbstractAuthorityService and supplies the user
 * part of the business id of each real-time monitoring task, so tasks are kept separate per user.
 */
@Service
public class PortTrafficMonitorServiceImpl extends AbstractAuthorityService implements PortTrafficMonitorService{
	
	@Autowired
	private DeviceDBService deviceDBService;
	
	/**
	 * Used by queryPortInfo, which follows a chain of lookups: device, then device template, then
	 * panel template, and from there the port's panel type and port index.
	 */
	@Autowired
	private DeviceTemplateDBService deviceTemplateService;
	
	/**
	 * Hour-level records hold raw per-interval values (the …Diff fields and current speeds). The
	 * day, week, month and quarter services below return aggregates instead (the …Sum and …Avg
	 * fields), so each branch maps different getters onto the same row keys.
	 */
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;

	@Autowired
	private PortTrafficDayDBService portTrafficDayDBService;
	
	@Autowired
	private PortTrafficWeekDBService portTrafficWeekDBService;
	
	@Autowired
	private PortTrafficQuarterDBService portTrafficQuarterDBService;
	
	@Autowired
	private PortTrafficMonthDBService portTrafficMonthDBService;
	
	@Autowired
	private InterfaceDBService interfaceDBService;
	
	/**
	 * Port status history that statisticOnePortStatus reads to fill its 24-hour timeline.
	 */
	@Autowired
	private PortStatusDBService portStatusStatisticsV2Service;
	
	@Autowired
	private PanelTemplateDBService panelTemplateDBService;
	
	/**
	 * Sends the add-real-time-monitor task to a probe from addRealTimeMonitorInfo2Probe.
	 */
	@Autowired
	private WebApiUtils webApiUtils;
	
	@Autowired
	private NetworkDBService networkDBService;
	
	/**
	 * Read in the Current view to find when this user last asked for real-time monitoring of the
	 * port.
	 */
	@Autowired
	private TaskDBService taskDBService;
	
	/**
	 * sFlow interface lookup that decides whether real-time monitoring is requested as Port or as
	 * sFlow Port.
	 */
	@Autowired
	private SflowInterfaceDBService sflowInterfaceDBService;

	/**
	 * Returns eight charts for one port over the window that dateType selects. If an argument is
	 * missing, or the device or interface is not found, it returns the same eight charts with no
	 * points. Unit upgrading runs only when isHandleUnit is true.
	 */
	@Override
	public List<PortMonitorChartDataOutDto> queryOnePortMonitorChartData(String deviceId, Integer ifIndex,
			String dateType, boolean isHandleUnit) throws Exception {
		// A single "now" is captured so that the query end and every window bound come from the
		// same instant. Both range timestamps default to it, and they stay at it when dateType
		// matches no branch.
		Date now = new Date();
		long startTimeTimestamp = now.getTime();
		long endTimeTimestamp = now.getTime();
		// These placeholders are what each early return below hands back. They carry only deviceId
		// and ifIndex, with a zero-length range at now.
		List<PortMonitorChartDataOutDto> portMonitorValues = initPortMonitorChartDataOutDtos(deviceId,null,null,ifIndex,startTimeTimestamp,endTimeTimestamp);
		// Placeholders are built before this check, so even a call with no device or no index gets
		// eight empty charts rather than an empty list.
		if(Utils.isEmpty(deviceId) || ifIndex == null) return portMonitorValues;
		// A null or empty dateType falls back to Hour. The matching below ignores case, and any
		// unmatched value leaves srcDatas empty, which gives eight charts with no points.
		if(Utils.isEmpty(dateType)){
			dateType = "Hour"; //默认为Hour
		}
		// Only these fields are loaded. sysName and ipAddr go into every chart DTO built at the
		// end.
		Device device = deviceDBService.queryDeviceById(deviceId,"ipAddr","sysName","networkId");
		if(device == null) return portMonitorValues;
		
		// One row per stored record plus any filler rows, all keyed by the same names that
		// generateOnePortMonitorChartData reads.
		List<Map<String,Double>> srcDatas = new ArrayList<Map<String,Double>>();
		
		Interface iface = interfaceDBService.queryByDevIdAndIfIndex(deviceId, String.valueOf(ifIndex));
		if(null == iface)return portMonitorValues;
		// oldMap holds the previous row so that supplementaryData can spot a gap between
		// consecutive aggregate records. It starts as null, so the first record of a series never
		// gets a filler.
		Map<String, Double> oldMap = null;
		Date currentStartTime = null;
		Map<String, Double> supplementaryData = null;
		// Hour and Current both read hour-level diff records and map them the same way. They
		// differ only in the window start and in the rounding passed to Utils.getCloseDate.
		if("Hour".equalsIgnoreCase(dateType) || "Current".equalsIgnoreCase(dateType)){
			List<PortTrafficHour> portTraffics = null;
			Date closeDate = Utils.getCloseDate(now, 5);
			// 3600000 ms is one hour, so the Hour view queries the hour before closeDate up to
			// now.
			Date startTime = new Date(closeDate.getTime() - 3600000L);
			if("Current".equalsIgnoreCase(dateType)){
				// Uses the same userId#deviceId#Port#ifIndex format that
				// addRealTimeMonitorInfo2Probe uses when it submits the task. This finds the
				// latest request by this user for this port.
				String businessId = getUserId() + "#" + device.getId() + "#Port#" + ifIndex;
				Task task = taskDBService.queryLastByTypeAndBusinessId("add-real-time-monitor", businessId);
				if (task != null && task.getCreateTime() != null) {
					currentStartTime = task.getCreateTime();
				} else {
					// With no task on record the start becomes the current time, which is later
					// than the window start, so the query runs from about now to now and returns
					// little or nothing.
					currentStartTime = new Date();
				}
				// The Current view calls Utils.getCloseDate with 1 instead of 5 and uses a 600000
				// ms (ten-minute) window.
				closeDate = Utils.getCloseDate(now, 1);
				startTime = new Date(closeDate.getTime() - 600000L);
				// The query never starts earlier than ten minutes before closeDate, however old
				// the task is. For example, a task created 25 minutes ago still yields only the
				// last ten minutes of records.
				if (currentStartTime.getTime() < startTime.getTime()) {
					currentStartTime = startTime;
				}
				portTraffics = portTrafficHourDBService.queryPortDetail(deviceId, ifIndex, currentStartTime, now);
			} else {
				portTraffics = portTrafficHourDBService.queryPortDetail(deviceId, ifIndex, startTime, now);
			}
			// The reported chart range is the full window, startTime to closeDate, even when the
			// Current query actually started later, at the task time.
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = closeDate.getTime();
			// Hour records are copied as they are, with no filler rows, unlike the coarser views
			// below.
			for(PortTrafficHour trafficItem : portTraffics){
				Map<String,Double> map = new HashMap<String,Double>();
				// ifSpeed is repeated in every row because utilization is computed per row. A
				// missing speed becomes 0, which leaves utilization null for that row.
				map.put("ifSpeed", iface.getSpeed() == null ? 0 : Double.valueOf(iface.getSpeed()));
				// A record without createTime keeps a null timestamp, and every point built from
				// it then has a null dateTime.
				map.put("timestamp", trafficItem.getCreateTime() == null ? null : Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsDiff());
				map.put("txOctets", trafficItem.getIfOutOctetsDiff());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsDiff());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsDiff());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsDiff());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsDiff());
				map.put("rxSpeed", trafficItem.getReceivedSpeed());
				map.put("txSpeed", trafficItem.getTransmittedSpeed());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsDiff());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsDiff());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsDiff());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsDiff());
				// unknowProtos adds to the denominator of the discard and error rates, but it does
				// not count when supplementaryData decides whether a row carries data.
				map.put("unknowProtos", trafficItem.getPortInUnknowProtos());
				map.put("rxPktPps", trafficItem.getIfInPps());
				map.put("txPktPps", trafficItem.getIfOutPps());
				srcDatas.add(map);
			}
		} else if("Day".equalsIgnoreCase(dateType)){
			// 93600000 ms is 26 hours, so the Day view covers one day plus two hours before
			// closeDate. The reported range ends at closeDate, while the query itself runs to now.
			Date closeDate = Utils.getCloseDate(now, 120L);
			Date startTime = new Date(closeDate.getTime() - 93600000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = closeDate.getTime();
			List<PortTrafficDay> portTraffics = portTrafficDayDBService.queryPortDertail(deviceId, ifIndex,startTime, now);
			for(PortTrafficDay trafficItem : portTraffics){
				Map<String,Double> map = new HashMap<String,Double>();
				map.put("ifSpeed", iface.getSpeed() == null ? 0 : Double.valueOf(iface.getSpeed()));
				map.put("timestamp", trafficItem.getCreateTime() == null ? null : Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				// 补数
				supplementaryData = supplementaryData(map, oldMap, SupplementaryDataUtils.DAY_2000000, iface.getSpeed() == null ? 0L : iface.getSpeed());
				// A filler row, when one is returned, goes into the list before the current row,
				// so it sits between the previous and the current record.
				if(supplementaryData != null){
					srcDatas.add(supplementaryData);
				}
				// The current record becomes the reference for the next gap check whether or not a
				// filler was added, so one long gap produces exactly one filler.
				oldMap = map;
				srcDatas.add(map);
			}
		} else if("Week".equalsIgnoreCase(dateType)){
			// 604800000 ms is seven days. The Week, Month and Quarter windows end at now, not at a
			// closeDate.
			Date startTime = new Date(now.getTime() - 604800000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = now.getTime();
			List<PortTrafficWeek> portTraffics = portTrafficWeekDBService.queryPortDertail(deviceId, ifIndex,startTime, now);
			for(PortTrafficWeek trafficItem : portTraffics){
				Map<String,Double> map = new HashMap<String,Double>();
				map.put("ifSpeed", iface.getSpeed() == null ? 0 : Double.valueOf(iface.getSpeed()));
				map.put("timestamp", trafficItem.getCreateTime() == null ? null : Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				// 补数
				supplementaryData = supplementaryData(map, oldMap, SupplementaryDataUtils.WEEK_7500000, iface.getSpeed() == null ? 0L : iface.getSpeed());
				// Week uses its own gap-threshold constant, with the same rule as Day: the filler
				// goes before the current row.
				if(supplementaryData != null){
					srcDatas.add(supplementaryData);
				}
				oldMap = map;
				srcDatas.add(map);
			}
		} else if("Month".equalsIgnoreCase(dateType)){
			// 2592000000 ms is 30 days.
			Date startTime = new Date(now.getTime() - 2592000000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = now.getTime();
			List<PortTrafficMonth> portTraffics = portTrafficMonthDBService.queryPortDertail(deviceId, ifIndex,startTime, now);
			for(PortTrafficMonth trafficItem : portTraffics){
				Map<String,Double> map = new HashMap<String,Double>();
				map.put("ifSpeed", iface.getSpeed() == null ? 0 : Double.valueOf(iface.getSpeed()));
				map.put("timestamp", trafficItem.getCreateTime() == null ? null : Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				// 补数
				supplementaryData = supplementaryData(map, oldMap, SupplementaryDataUtils.MONTH_29800000, iface.getSpeed() == null ? 0L : iface.getSpeed());
				if(supplementaryData != null){
					srcDatas.add(supplementaryData);
				}
				oldMap = map;
				srcDatas.add(map);
			}
		} else if("Quarter".equalsIgnoreCase(dateType)){
			// 7776000000 ms is 90 days.
			Date startTime = new Date(now.getTime() - 7776000000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = now.getTime();
			List<PortTrafficQuarter> portTraffics = portTrafficQuarterDBService.queryPortDertail(deviceId, ifIndex,startTime, now);
			for(PortTrafficQuarter trafficItem : portTraffics){
				Map<String,Double> map = new HashMap<String,Double>();
				map.put("ifSpeed", iface.getSpeed() == null ? 0 : Double.valueOf(iface.getSpeed()));
				map.put("timestamp", trafficItem.getCreateTime() == null ? null : Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				// 补数
				supplementaryData = supplementaryData(map, oldMap, SupplementaryDataUtils.QUARTER_87400000, iface.getSpeed() == null ? 0L : iface.getSpeed());
				if(supplementaryData != null){
					srcDatas.add(supplementaryData);
				}
				oldMap = map;
				srcDatas.add(map);
			}
		}
		// Rows, fillers included, become the eight charts. The reported range is the one the
		// chosen branch set.
		portMonitorValues = generateOnePortMonitorChartData(deviceId,device.getSysName(),device.getIpAddr(),ifIndex,srcDatas,startTimeTimestamp,endTimeTimestamp);
		List<PortMonitorChartDataOutDto> rs = portMonitorValues;
		// The link view passes false so that it can first add raw values across ports. Converting
		// units before summing would add numbers that were scaled differently.
		if(isHandleUnit){
			rs = upgradeDataUnit(portMonitorValues);
		}
		return rs;
	}
	
	/**
	 * 流量补数
	 * @param newData
	 * @param oldData
	 * @param time
	 * @param ifSpeed
	 * @return
	 */
	private Map<String,Double> supplementaryData(Map<String,Double> newData, Map<String,Double> oldData, Long time, long ifSpeed){
		// Returns null when no filler is needed. Otherwise it returns a row with only timestamp
		// and ifSpeed, so every metric of the filler is null and it yields null-valued points.
		Map<String,Double> out = null;
		// A missing previous row (the first record of a series), a missing timestamp on either
		// side, or a null or non-positive threshold all mean no filler.
		if(oldData == null || oldData.get("timestamp") == null || newData == null || newData.get("timestamp") == null || time == null || time <= 0){
			return out;
		}
		// The previous row must carry at least one of the fourteen listed metrics. ifSpeed and
		// unknowProtos do not count, so a record whose metrics are all null is treated as having
		// no data.
		if(oldData != null && (oldData.get("rxOctets") != null || oldData.get("txOctets") != null || 
				oldData.get("rxUcastPkt") != null || oldData.get("rxNUcastPkt") != null ||
				oldData.get("txUcastPkt") != null || oldData.get("txNUcastPkt") != null ||
				oldData.get("rxSpeed") != null || oldData.get("txSpeed") != null ||
				oldData.get("rxDiscardPkt") != null || oldData.get("txDiscardPkt") != null ||
				oldData.get("rxErrorPkt") != null || oldData.get("txErrorPkt") != null ||
				oldData.get("rxPktPps") != null || oldData.get("txPktPps") != null)){
		} else {
			return out;
		}
		// The new row must pass the same data check before a gap can be filled.
		if(newData != null && (newData.get("rxOctets") != null || newData.get("txOctets") != null || 
				newData.get("rxUcastPkt") != null || newData.get("rxNUcastPkt") != null ||
				newData.get("txUcastPkt") != null || newData.get("txNUcastPkt") != null ||
				newData.get("rxSpeed") != null || newData.get("txSpeed") != null ||
				newData.get("rxDiscardPkt") != null || newData.get("txDiscardPkt") != null ||
				newData.get("rxErrorPkt") != null || newData.get("txErrorPkt") != null ||
				newData.get("rxPktPps") != null || newData.get("txPktPps") != null)){
		} else {
			return out;
		}
		// The gap is measured in ms between the two timestamps. For example, with time 600000, a
		// previous row at 1,200,000 and a new row at 2,100,000, the gap of 900,000 exceeds the
		// threshold, so a filler is made.
		if(newData.get("timestamp") - oldData.get("timestamp") > time){
			out = new HashMap<String,Double>();
			// The filler sits one threshold after the previous row, not halfway through the gap.
			// In the example above that is 1,800,000.
			out.put("timestamp", oldData.get("timestamp") + time);// 补一条数据
			out.put("ifSpeed", Double.valueOf(ifSpeed));// 补一条数据
		}
		return out;
	}
	
	/**
	 * 合并端口流量
	 * @param srcPortMonitorValues
	 * @param inputPortMonitorValue
	 * @return
	 */
	private List<PortMonitorChartDataOutDto> resolvePortMonitorChartDataOutDto (
			List<PortMonitorChartDataOutDto> srcPortMonitorValues, 
			List<PortMonitorChartDataOutDto> inputPortMonitorValue){
		// Adds the values of input into src in place and returns src itself. Callers keep the
		// returned list as the running aggregate.
		for(int i=0;i<srcPortMonitorValues.size();i++){
			PortMonitorChartDataOutDto srcPortMonitorValue = srcPortMonitorValues.get(i);
			for(PortMonitorChartDataOutDto inputPortValue : inputPortMonitorValue){
				// Charts pair up only when both have the same type among TBT, TPT, CT, PPS, IU, DR
				// and ER. TED charts are not in this list, so they keep the values of the first
				// port only.
				if ((srcPortMonitorValue.getMonitorType().equals("TBT") && inputPortValue.getMonitorType().equals("TBT")) ||
						(srcPortMonitorValue.getMonitorType().equals("TPT") && inputPortValue.getMonitorType().equals("TPT")) ||
						(srcPortMonitorValue.getMonitorType().equals("CT") && inputPortValue.getMonitorType().equals("CT")) ||
						(srcPortMonitorValue.getMonitorType().equals("PPS") && inputPortValue.getMonitorType().equals("PPS")) ||
						(srcPortMonitorValue.getMonitorType().equals("IU") && inputPortValue.getMonitorType().equals("IU")) ||
						(srcPortMonitorValue.getMonitorType().equals("DR") && inputPortValue.getMonitorType().equals("DR")) ||
						(srcPortMonitorValue.getMonitorType().equals("ER") && inputPortValue.getMonitorType().equals("ER"))){
					// For each input point, every src point with the same line name and the same
					// 10-second bucket receives its value. Input points that match no src point
					// are dropped, not appended.
					List<PortMonitorChartItemOutDto> srcPortChartDatas = srcPortMonitorValue.getChartDatas();
					List<PortMonitorChartItemOutDto> inputPortChartDatas = inputPortValue.getChartDatas();
					for(int j=0;j<inputPortChartDatas.size();j++){
						
						PortMonitorChartItemOutDto inputPortChartData = inputPortChartDatas.get(j);
						for(int k=0;k<srcPortChartDatas.size();k++){
							
							PortMonitorChartItemOutDto srcPortChartData = srcPortChartDatas.get(k);
							//for循环进行流量相加
							long srcDataTimeStamp = (srcPortChartData.getDateTime() / 10000L) * 10000L;
							long inputDataTimeStamp = (inputPortChartData.getDateTime() / 10000L) * 10000L;
							// Both values must be non-null, so a null point on either side leaves
							// the src value as it was.
							if(srcPortChartData.getLine().equals(inputPortChartData.getLine())&&(srcDataTimeStamp == inputDataTimeStamp)&&(srcPortChartData.getValue()!=null)&&(inputPortChartData.getValue()!=null)){

								// Percentages are added too, so after merging IU, DR and ER show
								// the sum of the per-port percentages, not their average.
								srcPortChartData.setValue((srcPortChartData.getValue()+inputPortChartData.getValue()));							
							}
						}
					}
				}
			}
			
			
		}
		// The returned list is the same object as srcPortMonitorValues, mutated in place.
		return srcPortMonitorValues;
	}
	
	/**
	 * Charts a link between two devices. Each listed port of the source device (key deviceA) and
	 * of the target device (key deviceB) gets its own charts, and then each side's ports are
	 * summed into one set of charts under its key.
	 */
	@Override
	public LinkChartDataOutDto queryLinkMonitorChartData(PortsDetailInDto portsDetail) throws Exception {
		
		//获取源tag id
		String sourceGroupId = portsDetail.getSourceGroupId();
		//获取目标tag id
		String targetGroupId = portsDetail.getTargetGroupId();
		// Group ids default to "1". They are used only at the end, parsed as an ifIndex for the
		// placeholder charts, so there they must be numeric or Integer.parseInt throws
		// NumberFormatException.
		if(sourceGroupId == null){
			sourceGroupId = "1";
		}
		if(targetGroupId == null){
			targetGroupId = "1";
		}
		
		LinkChartDataOutDto linkChartDataOutDto = new LinkChartDataOutDto();
		List<PortChartDataOutDto> portChartDataOutDtos = Lists.newArrayList();
		//linkMonitorValues是map集合key=deviceA || deviceB
		Map<String,List<PortMonitorChartDataOutDto>> linkMonitorValues = new HashMap<>();
		// The map and the list are attached to the result before they are filled, so every later
		// put and add shows up in the returned object.
		linkChartDataOutDto.setLinkChartData(linkMonitorValues);
		linkChartDataOutDto.setPortChartDataOutDtos(portChartDataOutDtos);
		
		Date now = new Date();
		long startTimeTimestamp = now.getTime();
		long endTimeTimestamp = now.getTime();
		
		// An empty index list produces no charts for that side. The fallback at the end applies
		// only when both sides are empty.
		List<Integer> sourceIndexs = portsDetail.getSourceIndexs();
		List<Integer> targetIndexs = portsDetail.getTargetIndexs();
		
		List<List<PortMonitorChartDataOutDto>> sourcePortMonitorValues = new ArrayList<>();
		List<List<PortMonitorChartDataOutDto>> targetPortMonitorValues = new ArrayList<>();
		
		for(Integer sourceIndex : sourceIndexs){
			
			// isHandleUnit is false so that the summing below adds raw values in the same base
			// unit.
			List<PortMonitorChartDataOutDto> sourcePortMonitorValue =  queryOnePortMonitorChartData(portsDetail.getSourceDeviceId(), sourceIndex,portsDetail.getDateType(),false);
			sourcePortMonitorValues.add(sourcePortMonitorValue);
			
			PortChartDataOutDto portChartDataOutDto = new PortChartDataOutDto();
			portChartDataOutDto.setDeviceId("deviceA");
			portChartDataOutDto.setIfIndex(sourceIndex);
			// The per-port entry holds this same list object, so the unit upgrade below also
			// changes what the per-port entry shows.
			portChartDataOutDto.setChartDatas(sourcePortMonitorValue);
			portChartDataOutDtos.add(portChartDataOutDto);
		}
		
		if(!Utils.isEmpty(sourcePortMonitorValues)){
			for(List<PortMonitorChartDataOutDto> sourcePortMonitorValue : sourcePortMonitorValues){
				// The first port's list object itself becomes the deviceA aggregate, and every
				// later port is summed into it. For a single port the aggregate and the per-port
				// charts are identical.
				if(linkMonitorValues.get("deviceA") == null){
					linkMonitorValues.put("deviceA", sourcePortMonitorValue);
				}else{
					List<PortMonitorChartDataOutDto> portMonitorValue = resolvePortMonitorChartDataOutDto(linkMonitorValues.get("deviceA"), sourcePortMonitorValue);
	
					linkMonitorValues.put("deviceA", portMonitorValue);
				}
				
			}
			// The per-port unit upgrade runs only after all summing is done. Because the first
			// port's list is the aggregate, this loop also upgrades the aggregate, once.
			for(List<PortMonitorChartDataOutDto> sourcePortMonitorValue : sourcePortMonitorValues){
				 upgradeDataUnit(sourcePortMonitorValue);
			}
		}
		
	
		// Mirrors the source side for the target device under key deviceB, with the same aliasing
		// of the first port's list.
		for(Integer targetIndex : targetIndexs){
				
			List<PortMonitorChartDataOutDto> targetPortMonitorValue =  queryOnePortMonitorChartData(portsDetail.getTargetDeviceId(), targetIndex,portsDetail.getDateType(),false);
			targetPortMonitorValues.add(targetPortMonitorValue);
			PortChartDataOutDto portChartDataOutDto = new PortChartDataOutDto();
			portChartDataOutDto.setDeviceId("deviceB");
			portChartDataOutDto.setIfIndex(targetIndex);
			portChartDataOutDto.setChartDatas(targetPortMonitorValue);
			portChartDataOutDtos.add(portChartDataOutDto);
			
			
		}	
		if(!Utils.isEmpty(targetPortMonitorValues)){
			for(List<PortMonitorChartDataOutDto> targetPortMonitorValue: targetPortMonitorValues){
				if(linkMonitorValues.get("deviceB") == null){
					linkMonitorValues.put("deviceB", targetPortMonitorValue);
				}
				else{
					List<PortMonitorChartDataOutDto> portMonitorValue = resolvePortMonitorChartDataOutDto(linkMonitorValues.get("deviceB"), targetPortMonitorValue);
	
					linkMonitorValues.put("deviceB", portMonitorValue);
				}
				
			}
			for(List<PortMonitorChartDataOutDto> targetPortMonitorValue : targetPortMonitorValues){
				 upgradeDataUnit(targetPortMonitorValue);
			}
		}
		
		// With more than one port on either side, the per-port list is removed from the result and
		// only the two aggregates are returned.
		if((targetIndexs.size() > 1) || (sourceIndexs.size() > 1)){
			linkChartDataOutDto.setPortChartDataOutDtos(null);
		}

		// Reached only when neither side had any index. Placeholder charts then use the group ids
		// as ifIndex and now as both range ends.
		if(Utils.isEmpty(linkMonitorValues)){
			linkMonitorValues.put("deviceA",initPortMonitorChartDataOutDtos(portsDetail.getSourceDeviceId(),null,null,Integer.parseInt(sourceGroupId),startTimeTimestamp,endTimeTimestamp));
			linkMonitorValues.put("deviceB",initPortMonitorChartDataOutDtos(portsDetail.getTargetDeviceId(),null,null,Integer.parseInt(targetGroupId),startTimeTimestamp,endTimeTimestamp));
		}
		
		
		return linkChartDataOutDto;
	}
	
	/***
	 * 生成台端口的多个图标展示数据
	 * @param deviceId
	 * @param ifIndex
	 * @param srcDatas
	 * @param startTimeTimestamp
	 * @param endTimeTimestamp
	 * @return
	 */
	private List<PortMonitorChartDataOutDto> generateOnePortMonitorChartData(String deviceId, String sysname,String deviceIp,Integer ifIndex, 
			List<Map<String,Double>> srcDatas,long startTimeTimestamp, long endTimeTimestamp){
		// Turns rows into eight charts in the fixed order TBT, TPT, TED, DR, ER, CT, PPS, IU, the
		// same order as initPortMonitorChartDataOutDtos. Each row adds one point per line to every
		// chart, so points line up by timestamp across charts.
		List<PortMonitorChartDataOutDto> portMonitorValues = new ArrayList<>();
		List<PortMonitorChartItemOutDto> transferredChartDatas = new ArrayList<>(); 
		// Each DTO receives its list now, and the loop appends to that same list, so the DTO sees
		// the points without being set again.
		PortMonitorChartDataOutDto transferredBytes = new PortMonitorChartDataOutDto(deviceId,sysname,deviceIp,ifIndex,"TBT","Total Bytes Transferred","B",startTimeTimestamp,endTimeTimestamp,transferredChartDatas);
		
		List<PortMonitorChartItemOutDto> transferredPacketsChartDatas = new ArrayList<>(); 
		PortMonitorChartDataOutDto transferredPackets = new PortMonitorChartDataOutDto(deviceId,sysname,deviceIp,ifIndex,"TPT","Total Packets Transferred","",startTimeTimestamp,endTimeTimestamp,transferredPacketsChartDatas);
		
		List<PortMonitorChartItemOutDto> currentTrafficChartDatas = new ArrayList<>(); 
		PortMonitorChartDataOutDto currentTraffic = new PortMonitorChartDataOutDto(deviceId,sysname,deviceIp,ifIndex,"CT","Current Traffic","bps",startTimeTimestamp,endTimeTimestamp,currentTrafficChartDatas);
		
		List<PortMonitorChartItemOutDto> pktPerSecondChartDatas = new ArrayList<>(); 
		PortMonitorChartDataOutDto pktPerSecond = new PortMonitorChartDataOutDto(deviceId,sysname,deviceIp,ifIndex,"PPS","Packets Per Second","pps",startTimeTimestamp,endTimeTimestamp,pktPerSecondChartDatas);
		
		List<PortMonitorChartItemOutDto> interfaceUtilizationChartDatas = new ArrayList<>(); 
		PortMonitorChartDataOutDto interfaceUtilization = new PortMonitorChartDataOutDto(deviceId,sysname,deviceIp,ifIndex,"IU","Interface Utilization","%",startTimeTimestamp,endTimeTimestamp,interfaceUtilizationChartDatas);
		
		List<PortMonitorChartItemOutDto> errorDiscardsChartDatas = new ArrayList<>();
		PortMonitorChartDataOutDto errorDiscards = new PortMonitorChartDataOutDto(deviceId, sysname,deviceIp,ifIndex,"TED", "Total Errors and Discards","",startTimeTimestamp,endTimeTimestamp,errorDiscardsChartDatas);
		
		List<PortMonitorChartItemOutDto> discardRateChartDatas = new ArrayList<>();
		PortMonitorChartDataOutDto discardRate = new PortMonitorChartDataOutDto(deviceId, sysname,deviceIp,ifIndex,"DR", "Discards Rate","%",startTimeTimestamp,endTimeTimestamp,discardRateChartDatas);
		
		List<PortMonitorChartItemOutDto> errorRateChartDatas = new ArrayList<>();
		PortMonitorChartDataOutDto errorRate = new PortMonitorChartDataOutDto(deviceId, sysname,deviceIp,ifIndex,"ER", "Errors Rate","%",startTimeTimestamp,endTimeTimestamp,errorRateChartDatas);
		
		portMonitorValues.add(transferredBytes);
		portMonitorValues.add(transferredPackets);
		portMonitorValues.add(errorDiscards);
		portMonitorValues.add(discardRate);
		portMonitorValues.add(errorRate);
		portMonitorValues.add(currentTraffic);
		portMonitorValues.add(pktPerSecond);
		portMonitorValues.add(interfaceUtilization);
		
		// Filler rows from supplementaryData carry only timestamp and ifSpeed, so at their
		// timestamp every chart gets null-valued points.
		for(Map<String,Double> srcData : srcDatas){
			Double timestamp = srcData.get("timestamp");
			if(timestamp != null){
				timestamp = timestamp / 1000 * 1000;
			}
			Double ifSpeed = srcData.get("ifSpeed");
			
			Double rxOctets = srcData.get("rxOctets");
			Double txOctets = srcData.get("txOctets");
			
			Double rxUcastPkt = srcData.get("rxUcastPkt");
			Double rxNUcastPkt = srcData.get("rxNUcastPkt");
			Double txUcastPkt = srcData.get("txUcastPkt");
			Double txNUcastPkt = srcData.get("txNUcastPkt");
			
			Double rxSpeed = srcData.get("rxSpeed");
			Double txSpeed = srcData.get("txSpeed");
			
			Double rxDiscardPkt = srcData.get("rxDiscardPkt");
			Double txDiscardPkt = srcData.get("txDiscardPkt");
			
			Double rxErrorPkt = srcData.get("rxErrorPkt");
			Double txErrorPkt = srcData.get("txErrorPkt");
			
			Double rxPktPps = srcData.get("rxPktPps");
			Double txPktPps = srcData.get("txPktPps");
			
			Double unknowPktPps = srcData.get("unknowProtos");
			
			PortMonitorChartItemOutDto transferredRxChartData = new PortMonitorChartItemOutDto();
			transferredRxChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			transferredRxChartData.setLine("Rx");
			//单位为B
			transferredRxChartData.setValue(rxOctets);
			transferredChartDatas.add(transferredRxChartData);
			
			PortMonitorChartItemOutDto transferredTxChartData = new PortMonitorChartItemOutDto();	
			transferredTxChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			transferredTxChartData.setLine("Tx");
			//单位为B
			transferredTxChartData.setValue(txOctets);
			transferredChartDatas.add(transferredTxChartData);
			
			
			// A packet count is null only when both the unicast and the non-unicast count are
			// null. A single missing part counts as 0; for example, 900 unicast and null
			// non-unicast give 900.
			Double rxPktCnt = null; //接收端口包数量
			if(rxUcastPkt != null || rxNUcastPkt != null){
				rxPktCnt = (rxUcastPkt == null ? 0d : rxUcastPkt) + (rxNUcastPkt == null ? 0d : rxNUcastPkt );
			}
			
			Double txPktCnt = null; //发送端口包数量
			if(txUcastPkt != null || txNUcastPkt != null){
				txPktCnt = (txUcastPkt == null ? 0d : txUcastPkt) + (txNUcastPkt == null ? 0d : txNUcastPkt );
			}
			
			// Set to 0 because it is added unconditionally to sumPkt below.
			if(unknowPktPps == null){
				unknowPktPps = 0d;
			}
			
			PortMonitorChartItemOutDto rxPktChartData = new PortMonitorChartItemOutDto();
			rxPktChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			rxPktChartData.setLine("Rx Packets");
			//单位为个
			rxPktChartData.setValue(rxPktCnt);
			transferredPacketsChartDatas.add(rxPktChartData);
			
			PortMonitorChartItemOutDto txPktChartData = new PortMonitorChartItemOutDto();
			txPktChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			txPktChartData.setLine("Tx Packets");
			//单位为个
			txPktChartData.setValue(txPktCnt);
			transferredPacketsChartDatas.add(txPktChartData);
			
			//当前流量
			PortMonitorChartItemOutDto rxTrafficChartData = new PortMonitorChartItemOutDto();
			rxTrafficChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			rxTrafficChartData.setLine("Rx");
			//单位为bps
			rxTrafficChartData.setValue(rxSpeed);
			currentTrafficChartDatas.add(rxTrafficChartData);
			
			PortMonitorChartItemOutDto txTrafficChartData = new PortMonitorChartItemOutDto();	
			txTrafficChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			txTrafficChartData.setLine("Tx");
			//单位为bps
			txTrafficChartData.setValue(txSpeed);
			currentTrafficChartDatas.add(txTrafficChartData);
			
			//每秒包数量
			PortMonitorChartItemOutDto rxPpsChartData = new PortMonitorChartItemOutDto();
			rxPpsChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			rxPpsChartData.setLine("Rx Packets");
			//单位为个
			rxPpsChartData.setValue(rxPktPps);
			pktPerSecondChartDatas.add(rxPpsChartData);
			
			PortMonitorChartItemOutDto txPpsChartData = new PortMonitorChartItemOutDto();
			txPpsChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			txPpsChartData.setLine("Tx Packets");
			//单位为个
			txPpsChartData.setValue(txPktPps);
			pktPerSecondChartDatas.add(txPpsChartData);
			
			/**
			 * 端口利用率
			 */
			Double ifSpeedRate = null;
			// Utilization needs a positive interface speed and at least one direction's speed. For
			// example, rx 30,000,000 bps, tx 10,000,000 bps and a speed of 100,000,000 give
			// 40,000,000 × 100 / 200,000,000 = 20 %.
			if(ifSpeed != null  && ifSpeed > 0){
				if(rxSpeed != null || txSpeed != null){
					// 利用率 = ((当前接收速率 +当前发送速率) * 100)/(端口最大速率 * 2)
					ifSpeedRate = ((rxSpeed == null ? 0 : rxSpeed) + (txSpeed == null ? 0 : txSpeed))
							* 100 / (ifSpeed * 2);
				}
				// Capped at 100 so that a value above the interface speed cannot exceed 100 %.
				if(ifSpeedRate != null && ifSpeedRate > 100){
					 ifSpeedRate = 100d;
				}
			}
			
			PortMonitorChartItemOutDto utilizationChartData = new PortMonitorChartItemOutDto();
			utilizationChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			utilizationChartData.setLine("Utilization");
			//单位为%
			utilizationChartData.setValue(ifSpeedRate == null ? null : Utils.formatDouble(ifSpeedRate,2));
			// A computed utilization that formats to 0 is replaced by 0.01 so that it stays apart
			// from a missing value. A null rate stays null.
			if(ifSpeedRate != null && utilizationChartData.getValue() == 0){
				utilizationChartData.setValue(0.01d);
			}
			interfaceUtilizationChartDatas.add(utilizationChartData);
			
			//接收错误数
			PortMonitorChartItemOutDto rxErrorPktCntChartData = new PortMonitorChartItemOutDto();
			rxErrorPktCntChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			rxErrorPktCntChartData.setLine("Rx Errors");
			rxErrorPktCntChartData.setValue(rxErrorPkt);
			errorDiscardsChartDatas.add(rxErrorPktCntChartData);
			
			//发送错误数
			PortMonitorChartItemOutDto txErrorPktCntChartData = new PortMonitorChartItemOutDto();
			txErrorPktCntChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			txErrorPktCntChartData.setLine("Tx Errors");
			txErrorPktCntChartData.setValue(txErrorPkt);
			errorDiscardsChartDatas.add(txErrorPktCntChartData);
			
			//接收丢包数
			PortMonitorChartItemOutDto rxDiscardPktCntChartData = new PortMonitorChartItemOutDto();
			rxDiscardPktCntChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			rxDiscardPktCntChartData.setLine("Rx Discards");
			rxDiscardPktCntChartData.setValue(rxDiscardPkt);
			errorDiscardsChartDatas.add(rxDiscardPktCntChartData);
			
			//发送丢包数
			PortMonitorChartItemOutDto txDiscardPktCntChartData = new PortMonitorChartItemOutDto();
			txDiscardPktCntChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			txDiscardPktCntChartData.setLine("Tx Discards");
			txDiscardPktCntChartData.setValue(txDiscardPkt);
			errorDiscardsChartDatas.add(txDiscardPktCntChartData);
			
			Double sumPkt = null;
			// sumPkt is null only when every packet, discard and error count is null. unknowPktPps
			// alone never makes it non-null, because it is only added inside this branch.
			if(rxPktCnt != null || txPktCnt != null || rxDiscardPkt != null || txDiscardPkt != null || txErrorPkt != null || rxErrorPkt != null){
				sumPkt = (rxPktCnt == null ? 0 : rxPktCnt) + (txPktCnt == null ? 0 : txPktCnt) + (rxDiscardPkt == null ? 0 : rxDiscardPkt) + (txDiscardPkt == null ? 0 : txDiscardPkt) + (txErrorPkt == null ? 0 : txErrorPkt) + (rxErrorPkt == null ? 0 : rxErrorPkt) + unknowPktPps;
			}
			
			//丢包率 = (接收丢包数 + 发送丢包数) * 100 / 该端口相关所有数据包数
			Double discardsRate = null;
			// Rates need a positive total and both an rx and a tx packet count. For example, rx
			// 900, tx 80, 10 discards, 10 errors and 0 unknown give a sumPkt of 1000 and a discard
			// rate of 10 × 100 / 1000 = 1 %.
			if(sumPkt != null && sumPkt > 0){
				if(rxPktCnt != null && txPktCnt != null){
					discardsRate = ((rxDiscardPkt == null ? 0 : rxDiscardPkt) + (txDiscardPkt == null ? 0 : txDiscardPkt)) * 100 / sumPkt;
				}
			}
			
			//丢包率
			PortMonitorChartItemOutDto discardsPktCntChartData = new PortMonitorChartItemOutDto();
			discardsPktCntChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			discardsPktCntChartData.setLine("Total Discards Rate");
			discardsPktCntChartData.setValue(discardsRate == null ? null : Utils.formatDouble(discardsRate,2));
			discardRateChartDatas.add(discardsPktCntChartData);
			
			//错误率  
			//错误率 = (发送错误数 + 接收错误数) * 100 / 该端口相关所有数据包数
			Double errorsRate = null;
			// Same preconditions and denominator as the discard rate. With the numbers above, the
			// error rate is 10 × 100 / 1000 = 1 %.
			if(sumPkt != null && sumPkt > 0){
				if(rxPktCnt != null && txPktCnt != null){
					errorsRate = ((txErrorPkt == null ? 0 : txErrorPkt) + (rxErrorPkt == null ? 0 : rxErrorPkt)) * 100 / sumPkt;
				}
			}
			
			PortMonitorChartItemOutDto errorPktCntChartData = new PortMonitorChartItemOutDto();
			errorPktCntChartData.setDateTime(timestamp == null ? null : timestamp.longValue());
			errorPktCntChartData.setLine("Total Errors Rate");
			errorPktCntChartData.setValue(errorsRate == null ? null : Utils.formatDouble(errorsRate,2));
			errorRateChartDatas.add(errorPktCntChartData);
		}
		// Charts whose points are all null get a new empty list, so callers can test whether
		// chartDatas is empty instead of scanning the values.
		transferredBytes.setChartDatas(judgeCharData(transferredBytes.getChartDatas()));
		transferredPackets.setChartDatas(judgeCharData(transferredPackets.getChartDatas()));
		errorDiscards.setChartDatas(judgeCharData(errorDiscards.getChartDatas()));
		discardRate.setChartDatas(judgeCharData(discardRate.getChartDatas()));
		errorRate.setChartDatas(judgeCharData(errorRate.getChartDatas()));
		currentTraffic.setChartDatas(judgeCharData(currentTraffic.getChartDatas()));
		pktPerSecond.setChartDatas(judgeCharData(pktPerSecond.getChartDatas()));
		interfaceUtilization.setChartDatas(judgeCharData(interfaceUtilization.getChartDatas()));
		return portMonitorValues;
	}
	
	/**
	 * 判断charDatas是否有有效值
	 * @param chartDatas
	 * @return
	 */
	private List<PortMonitorChartItemOutDto> judgeCharData(List<PortMonitorChartItemOutDto> chartDatas) {
		// Returns the input list unchanged when at least one value is non-null. Otherwise it
		// returns a new empty list, and null or empty input also yields a new empty list.
		boolean isEmpty = true;
		if(!Utils.isEmpty(chartDatas)){
			for(PortMonitorChartItemOutDto data : chartDatas){
				if(data.getValue() != null){
					isEmpty = false;
				}
			}
		}
		if(isEmpty) {
			return new ArrayList<>();
		}
		return chartDatas;
	}
	
	/**
	 * Builds the eight placeholder charts with no points, in the same order as
	 * generateOnePortMonitorChartData. Used for early returns and for the fallback of the link
	 * view.
	 */
	private List<PortMonitorChartDataOutDto> initPortMonitorChartDataOutDtos(String deviceId,String sysName,String deviceIp,Integer ifIndex,
			long startTimeTimestamp,long endTimeTimestamp){
		List<PortMonitorChartDataOutDto> rs = new ArrayList<PortMonitorChartDataOutDto>();
		// All eight DTOs share this one list object, so adding a point to any placeholder would
		// make it appear in all eight.
		List<PortMonitorChartItemOutDto> items = new ArrayList<PortMonitorChartItemOutDto>();
		PortMonitorChartDataOutDto transferredBytes = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"TBT","Total bytes Transferred","B",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto transferredPackets = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"TPT","Total Packets Transferred","",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto errorDiscards = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"TED","Total Errors and Discards","",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto discardRate = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"DR","Discards Rate","%",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto errorRate = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"ER","Errors Rate","%",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto currentTraffic = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"CT","CURRENT TRAFFIC","bps",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto pktPerSecond = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"PPS","PACKETS PER SECOND","pps",startTimeTimestamp,endTimeTimestamp,items);
		PortMonitorChartDataOutDto interfaceUtilization = new PortMonitorChartDataOutDto(deviceId,sysName,deviceIp,ifIndex,"IU","Interface Utilization","%",startTimeTimestamp,endTimeTimestamp,items);
		rs.add(transferredBytes);
		rs.add(transferredPackets);
		rs.add(errorDiscards);
		rs.add(discardRate);
		rs.add(errorRate);
		rs.add(currentTraffic);
		rs.add(pktPerSecond);
		rs.add(interfaceUtilization);
		return rs;
	}
	
	/**
	 * Builds one summary card for an aggregated port from its member ports. Statuses are combined
	 * by "any Up", speeds and traffic are summed, and per-member rates are added together.
	 */
	@Override
	public DeviceInfoOutDto queryLacpPortInfo(String deviceId,List<Integer> indexes) {
		DeviceInfoOutDto outputDto = new DeviceInfoOutDto();
		// An empty deviceId or an empty index list returns a DTO with nothing set. An unknown
		// device returns a DTO with nothing set as well.
		if(!Utils.isEmpty(deviceId) && !Utils.isEmpty(indexes)){
			Device device = deviceDBService.queryDeviceById(deviceId);
			if(device == null){
				return outputDto;
			}
			outputDto.setParentName(device.getSysName());
			
			//以下是累加值
			double receivedSpeed = 0,transmittedSpeed = 0,receivedPkts = 0, 
					packetsPerSecondReceive = 0,transmittedPkts = 0,packetsPerSecondTransmit = 0,
					inOctetsDiff = 0,outOctetsDiff = 0,percentUtilization = 0,discardUtilization = 0,
					errorUtilization = 0,receivedPktsTemp ,transmittedPktsTemp, ifDiscardDiff,ifErrorsDiff; 
			long timestampDiff = 0;
			long speed = 0;
			// Bandwidth starts as "0bps" and is replaced only when the positive member speeds add
			// up to more than zero.
			outputDto.setInterfacebandwidth(speed + "bps");
			String adminStatus = "Down",operStatus = "Down";
			// Members are handled in list order. Name, IP, MAC and description are overwritten by
			// each member found, so the last member found wins.
			for (Integer ifIndex : indexes) {
				Interface iface = interfaceDBService.queryByDevIdAndIfIndex(deviceId,String.valueOf(ifIndex));
				if(iface != null){ // 初始化，接口名称，IP地址，描述，端口速率，管理状态以及操作状态
					// Admin and oper status become Up if any member reports Up, ignoring case.
					// Otherwise they stay Down.
					if("Up".equalsIgnoreCase(iface.getAdminStatus())){
						adminStatus = "Up"; // 所有子端口中只要有一个为Up那么端口为Up
					}
					if("Up".equalsIgnoreCase(iface.getLinkStatus())){
						operStatus = "Up";
					}
					outputDto.setInterfaceName(iface.getName());
					outputDto.setIpAddress(iface.getDeviceIp());
					outputDto.setMacAddress(iface.getDeviceMacAddr());
					outputDto.setDescription(iface.getDescription());
					if(iface.getSpeed() != null && iface.getSpeed() > 0){
						speed += iface.getSpeed();
					}
				}
				// Statuses are set inside the loop, so they appear in the result even when no
				// member interface is found.
				outputDto.setAdminStatus(adminStatus);
				outputDto.setOperStatus(operStatus);
				//以下是各个子端口性能数据累加值
				//Current Traffic Receive,Transmit,Packets Per Second Receive,Transmit,Average packet Size Receive,Transmit
				PortTrafficHour portInfo = portTrafficHourDBService.queryNewestByDeviceIdAndIndex(deviceId, ifIndex, null, null);
				if(portInfo != null){
					receivedSpeed += portInfo.getReceivedSpeed() == null ? 0 : portInfo.getReceivedSpeed();
					transmittedSpeed += portInfo.getTransmittedSpeed() == null ? 0 : portInfo.getTransmittedSpeed();
					receivedPktsTemp = (portInfo.getIfInNUcastPktsDiff() == null ? 0 : portInfo.getIfInNUcastPktsDiff()) 
							+ (portInfo.getIfInUcastPktsDiff() == null ? 0 : portInfo.getIfInUcastPktsDiff());
					receivedPkts += receivedPktsTemp;
					timestampDiff = portInfo.getTimestampDiff() == null ? 0L : portInfo.getTimestampDiff();
					// A missing or non-positive interval becomes 1, so the per-second division can
					// never divide by zero.
					timestampDiff = timestampDiff > 0 ? timestampDiff : 1;
					// Packets per second is packets × 1000 / timestampDiff, formatted to two
					// places before it is added to the total. For example, 6000 packets with a
					// timestampDiff of 60000 give 100.
					packetsPerSecondReceive += Utils.formatDouble(receivedPktsTemp * 1000 / timestampDiff,2);
					transmittedPktsTemp = (portInfo.getIfOutNUcastPktsDiff() == null ? 0 : portInfo.getIfOutNUcastPktsDiff())
							+ (portInfo.getIfOutUcastPktsDiff() == null ? 0 : portInfo.getIfOutUcastPktsDiff());
					transmittedPkts += transmittedPktsTemp;
					packetsPerSecondTransmit += Utils.formatDouble(transmittedPktsTemp * 1000 / timestampDiff,2);
					
					inOctetsDiff += portInfo.getIfInOctetsDiff() == null ? 0 : portInfo.getIfInOctetsDiff();
					outOctetsDiff += portInfo.getIfOutOctetsDiff() == null ? 0 : portInfo.getIfOutOctetsDiff();
					//端口利用率
					if(iface != null && iface.getSpeed() != null && iface.getSpeed() > 0) {
						// This member's own receive and transmit speeds are used.
						percentUtilization += ((portInfo.getReceivedSpeed() == null ? 0 : portInfo.getReceivedSpeed())
								+ (portInfo.getTransmittedSpeed() == null ? 0 : portInfo.getTransmittedSpeed())) * 100 / (iface.getSpeed() * 2);
					}
					
					// Discards and errors each add both directions of the member.
					ifDiscardDiff = (portInfo.getIfInDiscardsDiff() == null ? 0 : portInfo.getIfInDiscardsDiff())
							+ (portInfo.getIfOutDiscardsDiff() == null ? 0 : portInfo.getIfOutDiscardsDiff());
					ifErrorsDiff = (portInfo.getIfInErrorsDiff() == null ? 0 : portInfo.getIfInErrorsDiff())
							+ (portInfo.getIfOutErrorsDiff() == null ? 0 : portInfo.getIfOutErrorsDiff());
					
					//端口丢弃部分百分比
					double totalDiffPactet = ifErrorsDiff + ifDiscardDiff + transmittedPktsTemp + receivedPktsTemp;
					//总包数为0时不计算,避免NaN
					if(totalDiffPactet != 0){
						// Each member's discard and error percentages are added to the totals, not
						// averaged; two members at 1 % each give 2 %. The denominator here leaves
						// out unknown-protocol packets.
						discardUtilization += ifDiscardDiff / totalDiffPactet * 100;//丢包率
						errorUtilization += ifErrorsDiff / totalDiffPactet * 100;//错误率
					}
				}
			}
			Map<String, Object> rs = null;
			// Bandwidth text is the value followed by the unit that Utils.upgradeBps2Higher
			// returns, with no decimals.
			if(speed > 0){
				rs = Utils.upgradeBps2Higher(speed + 0d, 0);
				outputDto.setInterfacebandwidth(rs.get("value").toString() + rs.get("unit").toString());
			}
			
			rs = Utils.upgradeBps2Higher(receivedSpeed, 0);
			outputDto.setCurrentTrafficReceive(rs.get("value").toString() + rs.get("unit").toString());
			
			rs = Utils.upgradeBps2Higher(transmittedSpeed, 0);
			outputDto.setCurrentTrafficTransmit(rs.get("value").toString() + rs.get("unit").toString());
			// Packets per second stays a plain number with "pps" appended, or "N/A" when the total
			// is zero.
			outputDto.setPacketsPerSecondReceive(packetsPerSecondReceive > 0 ? packetsPerSecondReceive + "pps" : "N/A");
			outputDto.setPacketsPerSecondTransmit(packetsPerSecondTransmit > 0 ? packetsPerSecondTransmit + "pps" : "N/A");
			// Average packet size is inOctetsDiff × 8 / receivedPkts, in bits per packet. It is
			// left unset when no packets were received.
			if(receivedPkts > 0){
				rs = Utils.upgradePackage2Higher(inOctetsDiff * 8  / receivedPkts, 2);
				outputDto.setAveragePackEtSizeReceive(rs.get("value").toString() + rs.get("unit").toString());
			}
			if(transmittedPkts > 0){
				rs = Utils.upgradePackage2Higher(outOctetsDiff * 8  / transmittedPkts, 2);
				outputDto.setAveragePackEtSizeTransmit(rs.get("value").toString() + rs.get("unit").toString());
			}
			
			// Positive values below 0.01 are raised to 0.01, so two-decimal formatting does not
			// show them as 0.
			if(percentUtilization > 0 && percentUtilization < 0.01){
				percentUtilization = 0.01;
			}
			outputDto.setPercentUtilization(Utils.formatDouble(percentUtilization, 2));
			
			if(discardUtilization > 0 && discardUtilization < 0.01){
				discardUtilization = 0.01;
			}
			outputDto.setCurrentDiscardUtilization(Utils.formatDouble(discardUtilization, 2));
			
			if(errorUtilization > 0 && errorUtilization < 0.01){
				errorUtilization = 0.01;
			}
			outputDto.setCurrentErrorUtilization(Utils.formatDouble(errorUtilization, 2));
			return outputDto;
		}else{
			return outputDto;
		}
	}

	/**
	 * Builds the summary card for one port from three sources: its interface record, its
	 * panel-template entry and its newest hour traffic record.
	 */
	@Override
	public DeviceInfoOutDto queryPortInfo(String deviceId, Integer ifIndex) {
		DeviceInfoOutDto outputDto = new DeviceInfoOutDto();
		if(!Utils.isEmpty(deviceId) && ifIndex != null){
			Device device = deviceDBService.queryDeviceById(deviceId);
			// The device must have a device template whose panel template exists. Otherwise the
			// DTO is returned with nothing set.
			if(device == null || device.getDeviceTemId() == null){
				return outputDto;
			}
			DeviceTemplate deviceTemplate = deviceTemplateService.queryDeviceTemplateById(device.getDeviceTemId(),"panelTemplateId");
			if(deviceTemplate == null || deviceTemplate.getPanelTemplateId() == null){
				return outputDto;
			}
			PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(deviceTemplate.getPanelTemplateId(),"panelName");
			if(panelTemplate == null){
				return outputDto;
			}
			
			outputDto.setIfIndex(ifIndex);
			SinglePanel singlePanel = panelTemplate.getPanel();
			// setIndex sets the port type and port index from the panel layout. When the interface
			// exists, iface.getPortIndex() below overwrites that port index.
			setIndex(outputDto, String.valueOf(ifIndex), singlePanel);
			outputDto.setParentName(device.getSysName());
			Interface iface = interfaceDBService.queryByDevIdAndIfIndex(deviceId,String.valueOf(ifIndex));
			Map<String, Object> rs = null;
			if(iface != null){
				outputDto.setAdminStatus(iface.getAdminStatus());
				outputDto.setOperStatus(iface.getLinkStatus());
				outputDto.setInterfaceName(iface.getName());
				outputDto.setIpAddress(iface.getDeviceIp());
				outputDto.setMacAddress(iface.getDeviceMacAddr());
				outputDto.setDescription(iface.getDescription());
				outputDto.setPortIndex(iface.getPortIndex());
				// Bandwidth becomes "N/A" when speed is null, zero or negative. Otherwise it is
				// the upgraded value and unit.
				long speed = iface.getSpeed() == null ? 0L : iface.getSpeed();
				outputDto.setInterfacebandwidth(speed + "bps");
				if(speed > 0){
					rs = Utils.upgradeBps2Higher(speed + 0d, 0);
					outputDto.setInterfacebandwidth(rs.get("value").toString() + rs.get("unit").toString());
				} else {
					outputDto.setInterfacebandwidth("N/A");
				}
			}
			PortTrafficHour portInfo = portTrafficHourDBService.queryNewestByDeviceIdAndIndex(deviceId, ifIndex, null, null);
			if(portInfo != null){
				double receivedSpeed = portInfo.getReceivedSpeed() == null ? 0 : portInfo.getReceivedSpeed();
				rs = Utils.upgradeBps2Higher(receivedSpeed, 2);
				outputDto.setCurrentTrafficReceive(rs.get("value").toString() + rs.get("unit").toString());
				double transmittedSpeed = portInfo.getTransmittedSpeed() == null ? 0 : portInfo.getTransmittedSpeed();
				rs = Utils.upgradeBps2Higher(transmittedSpeed, 2);
				outputDto.setCurrentTrafficTransmit(rs.get("value").toString() + rs.get("unit").toString());
				
				// An interval of 0 or less becomes 1, which avoids dividing by zero.
				long timestampDiff = portInfo.getTimestampDiff() == null ? 0 : portInfo.getTimestampDiff();
				if (timestampDiff <= 0){
					timestampDiff = 1;
				}
				double receivedPkts = (portInfo.getIfInNUcastPktsDiff() == null ? 0D : portInfo.getIfInNUcastPktsDiff())
						+ (portInfo.getIfInUcastPktsDiff() == null ? 0D : portInfo.getIfInUcastPktsDiff());
				// Same per-second formula as the aggregated card, but the result then goes through
				// upgradePackage2Higher before "pps" is appended.
				double packetsPerSecondReceive = Utils.formatDouble(receivedPkts * 1000 / timestampDiff,2); // 按秒算
				// A negative result, which happens when the stored diffs are negative, becomes 0.
				if(packetsPerSecondReceive < 0){
					packetsPerSecondReceive = 0;
				}
				rs = Utils.upgradePackage2Higher(packetsPerSecondReceive, 2);
				outputDto.setPacketsPerSecondReceive(rs.get("value").toString() + rs.get("unit").toString() + "pps");
				
				double transmittedPkts = (portInfo.getIfOutNUcastPktsDiff() == null ? 0D : portInfo.getIfOutNUcastPktsDiff())
						+ (portInfo.getIfOutUcastPktsDiff() == null ? 0D : portInfo.getIfOutUcastPktsDiff());
				double packetsPerSecondTransmit = Utils.formatDouble(transmittedPkts * 1000 / timestampDiff,2);
				if(packetsPerSecondTransmit < 0){
					packetsPerSecondTransmit = 0;
				}
				rs = Utils.upgradePackage2Higher(packetsPerSecondTransmit, 2);
				outputDto.setPacketsPerSecondTransmit(rs.get("value").toString() + rs.get("unit").toString() + "pps");
				
				double inOctetsDiff = portInfo.getIfInOctetsDiff() == null ? 0 : portInfo.getIfInOctetsDiff();
				if(receivedPkts > 0){
					rs = Utils.upgradePackage2Higher(inOctetsDiff * 8  / receivedPkts, 2);
					outputDto.setAveragePackEtSizeReceive(rs.get("value").toString() + rs.get("unit").toString());
				}
				double outOctetsDiff = portInfo.getIfOutOctetsDiff() == null ? 0 : portInfo.getIfOutOctetsDiff();
				if(transmittedPkts > 0){
					rs = Utils.upgradePackage2Higher(outOctetsDiff * 8  / transmittedPkts, 2);
					outputDto.setAveragePackEtSizeTransmit(rs.get("value").toString() + rs.get("unit").toString());
				}
				
				//端口利用率  ,新采集数据已计算
				double percentUtilization = portInfo.getUtilization() == null ? 0 : portInfo.getUtilization();
				// Utilization is taken from the hour record as stored, not recomputed from the
				// speeds.
				outputDto.setPercentUtilization(percentUtilization);
				
				double ifDiscardDiff = (portInfo.getIfInDiscardsDiff() == null ? 0 : portInfo.getIfInDiscardsDiff())
						+ (portInfo.getIfOutDiscardsDiff() == null ? 0 : portInfo.getIfOutDiscardsDiff());
				double ifErrorsDiff = (portInfo.getIfInErrorsDiff() == null ? 0 : portInfo.getIfInErrorsDiff())
						+ (portInfo.getIfOutErrorsDiff() == null ? 0 : portInfo.getIfOutErrorsDiff());
				
				// Unlike queryLacpPortInfo, unknown-protocol packets count in the denominator
				// here.
				double unknowProtos =  (portInfo.getPortInUnknowProtos() == null ? 0d : portInfo.getPortInUnknowProtos()); 
				//丢包率 = (接收丢包数 + 发送丢包数) * 100 / 该端口相关所有数据包数
				double totalDiffPactet = ifErrorsDiff + ifDiscardDiff + transmittedPkts + receivedPkts + unknowProtos;
				//有可能为0导致为NaN将整个json转化错误,导致服务器端程序异常
				if(totalDiffPactet != 0){
					// For example, 5 discards, 5 errors, 890 packets and 100 unknown give a total
					// of 1000, so both the discard rate and the error rate are 0.5 %.
					double discardUtilization = ifDiscardDiff / totalDiffPactet * 100;//丢包率
					if(discardUtilization > 0 && discardUtilization < 0.01){
						discardUtilization = 0.01;
					}
					outputDto.setCurrentDiscardUtilization(Utils.formatDouble(discardUtilization, 2));
					double errorUtilization = ifErrorsDiff / totalDiffPactet * 100;//错误率
					if(errorUtilization > 0 && errorUtilization < 0.01){
						errorUtilization = 0.01;
					}
					outputDto.setCurrentErrorUtilization(Utils.formatDouble(errorUtilization, 2));
				}
			}
			return outputDto;
		}else{
			return outputDto;
		}
	}
	
	/**
	 * Sets ifIndex, port index and port type from the first panel interface whose ifIndex matches,
	 * ignoring case. It returns without changes when the panel has no interfaces.
	 */
	private void setIndex(DeviceInfoOutDto outputDto,String ifIndex,SinglePanel singlePanel){
		if(Utils.isEmpty(ifIndex) || singlePanel == null || Utils.isEmpty(singlePanel.getPanelInterfaces())){
			return ;
		}
		if(outputDto == null){
			outputDto = new DeviceInfoOutDto();
		}
		if(Utils.isNumeric(ifIndex)){
			outputDto.setIfIndex(Integer.parseInt(ifIndex));
		}
		List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();
		for(PanelInterface panelInterface : panelInterfaces){
			if(!ifIndex.equalsIgnoreCase(panelInterface.getIfIndex())){
				continue;
			} 
			// A present portIndex must be numeric, because Integer.parseInt throws
			// NumberFormatException otherwise.
			if(!Utils.isEmpty(panelInterface.getPortIndex())){
				outputDto.setPortIndex(Integer.parseInt(panelInterface.getPortIndex()));
			}
			String type = panelInterface.getType();
			// A matched interface defaults to type N/A. singleForwardPorts and singleReversePorts
			// map to Ethernet; fiberPorts and qsfpFiberPorts map to Fiber.
			outputDto.setType("N/A");
			if("singleForwardPorts".equalsIgnoreCase(type) || "singleReversePorts".equalsIgnoreCase(type)){
				outputDto.setType("Ethernet");
			} else if("fiberPorts".equalsIgnoreCase(type) || "qsfpFiberPorts".equalsIgnoreCase(type)){
				outputDto.setType("Fiber");
			}
			break;
		}
	}
	
	/**
	 * Returns only the requested charts for several ports of one device, with one line per port.
	 * When multiDevice is true, line names are prefixed with the device's sysName, so ports of
	 * several devices can share one chart.
	 */
	@Override
	public List<PortMonitorChartDataOutDto> queryPortsChartData(String deviceId, List<Integer> ifIndexes,
			String dateType, List<String> chartNames, boolean multiDevice) throws Exception {
		List<PortMonitorChartDataOutDto> portMonitorValues = new ArrayList<>();
		// Unlike the single-port method, missing input gives an empty list here, not placeholder
		// charts.
		if(Utils.isEmpty(deviceId) || Utils.isEmpty(ifIndexes) || Utils.isEmpty(chartNames)) return portMonitorValues;
		Date now = new Date();
		long startTimeTimestamp = now.getTime();
		long endTimeTimestamp = now.getTime();
		if(Utils.isEmpty(dateType)) dateType = "Hour"; //默认为Hour
		Device device = deviceDBService.queryDeviceById(deviceId, "sysObjectId","sysName");
		// A device without a sysObjectId is treated as not found.
		if(device == null || Utils.isEmpty(device.getSysObjectId())) return portMonitorValues;
		String deviceName = device.getSysName();
		List<Map<String,Object>> srcDatas = new ArrayList<Map<String,Object>>();
		
		Map<Integer,Long> ifIndex2Speed = new HashMap<Integer,Long>();
		Map<Integer,String> ifIndex2Name = new HashMap<Integer,String>();
		List<Interface> interfaces = interfaceDBService.queryByDevId(deviceId);
		if(Utils.isEmpty(interfaces)){
			return portMonitorValues;
		}
		// Builds lookup maps keyed by interface index. An empty name falls back to the index; for
		// example, ifIndex 12 on a device named core1 becomes core1_12 when multiDevice is true.
		for(Interface inter : interfaces){
			ifIndex2Speed.put(inter.getIndex(), inter.getSpeed());
			String name = inter.getName();
			if(Utils.isEmpty(name)) name = inter.getIndex() + "";
			if(multiDevice){
				name = deviceName + "_" + name;
			}
			ifIndex2Name.put(inter.getIndex(), name);
			if(inter.getSpeed() == null || inter.getSpeed() < 0L) {
				ifIndex2Speed.put(inter.getIndex(), 0L); //speed如果为负数,重置为0
			}
		}
		if("Hour".equalsIgnoreCase(dateType)){
			Date closeDate = Utils.getCloseDate(now, 2);
			// The window is one hour plus two minutes (3600000 + 120000 ms) before closeDate, and
			// the query ends at closeDate rather than at now.
			Date startTime = new Date(closeDate.getTime() - 3600000L - 120000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = closeDate.getTime();
			List<PortTrafficHour> portDetailsHours = portTrafficHourDBService.queryPortDertail(deviceId, ifIndexes, startTime, closeDate);
			for(PortTrafficHour trafficItem : portDetailsHours){
				int ifIndex = trafficItem.getIfIndex();
				// Speed is looked up per record because a record may name an index that is not in
				// the interface list. Its speed is then 0 and its utilization stays null.
				Long speed = ifIndex2Speed.get(ifIndex);
				if(speed == null || speed <= 0L) {
					speed = 0L;
				}
				// Names for indexes missing from the interface list are built with the same
				// fallback and prefix rules.
				String name = ifIndex2Name.get(ifIndex);
				if(Utils.isEmpty(name)) {
					name = ifIndex + "";
					if(multiDevice){
						name = deviceName + "_" + name;
					}
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name", name);
				map.put("ifSpeed", Double.valueOf(speed));
				map.put("timestamp", Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsDiff());
				map.put("txOctets", trafficItem.getIfOutOctetsDiff());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsDiff());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsDiff());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsDiff());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsDiff());
				map.put("rxSpeed", trafficItem.getReceivedSpeed());
				map.put("txSpeed", trafficItem.getTransmittedSpeed());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsDiff());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsDiff());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsDiff());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsDiff());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtos());
				map.put("rxPktPps", trafficItem.getIfInPps());
				map.put("txPktPps", trafficItem.getIfOutPps());
				srcDatas.add(map);
			}
		} else if("Day".equalsIgnoreCase(dateType)){
			// 54000000 ms is 15 hours, and Utils.getCloseDate gets 15 here. The Day query ends at
			// closeDate.
			Date closeDate = Utils.getCloseDate(now,15);
			Date startTime = new Date(closeDate.getTime() - 54000000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = closeDate.getTime();
			List<PortTrafficDay> portTraffics = portTrafficDayDBService.queryPortDertail(deviceId, ifIndexes, startTime, closeDate);
			for(PortTrafficDay trafficItem : portTraffics){
				int ifIndex = trafficItem.getIfIndex();
				Long speed = ifIndex2Speed.get(ifIndex);
				if(speed == null || speed <= 0L) {
					speed = 0L;
				}
				String name = ifIndex2Name.get(ifIndex);
				if(Utils.isEmpty(name)) {
					name = ifIndex + "";
					if(multiDevice){
						name = deviceName + "_" + name;
					}
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name", name);
				map.put("ifSpeed", Double.valueOf(speed));
				map.put("timestamp", Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				srcDatas.add(map);
			}
		} else if("Week".equalsIgnoreCase(dateType)){
			// Week, Month and Quarter use the same 7-, 30- and 90-day spans as the single-port
			// view and end at now.
			Date startTime = new Date(now.getTime() - 604800000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = now.getTime();
			List<PortTrafficWeek> portTraffics = portTrafficWeekDBService.queryPortDertail(deviceId, ifIndexes,startTime, now);
			for(PortTrafficWeek trafficItem : portTraffics){
				int ifIndex = trafficItem.getIfIndex();
				Long speed = ifIndex2Speed.get(ifIndex);
				if(speed == null || speed <= 0L) {
					speed = 0L;
				}
				String name = ifIndex2Name.get(ifIndex);
				if(Utils.isEmpty(name)) {
					name = ifIndex + "";
					if(multiDevice){
						name = deviceName + "_" + name;
					}
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name", name);
				map.put("ifSpeed", Double.valueOf(speed));
				map.put("timestamp", Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				srcDatas.add(map);
			}
		} else if("Month".equalsIgnoreCase(dateType)){
			Date startTime = new Date(now.getTime() - 2592000000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = now.getTime();
			List<PortTrafficMonth> portTraffics = portTrafficMonthDBService.queryPortDertail(deviceId, ifIndexes,startTime, now);
			for(PortTrafficMonth trafficItem : portTraffics){
				int ifIndex = trafficItem.getIfIndex();
				Long speed = ifIndex2Speed.get(ifIndex);
				if(speed == null || speed <= 0L) {
					speed = 0L;
				}
				String name = ifIndex2Name.get(ifIndex);
				if(Utils.isEmpty(name)) {
					name = ifIndex + "";
					if(multiDevice){
						name = deviceName + "_" + name;
					}
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name", name);
				map.put("ifSpeed", Double.valueOf(speed));
				map.put("timestamp", Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				srcDatas.add(map);
			}
		} else if("Quarter".equalsIgnoreCase(dateType)){
			Date startTime = new Date(now.getTime() - 7776000000L);
			startTimeTimestamp = startTime.getTime();
			endTimeTimestamp = now.getTime();
			List<PortTrafficQuarter> portTraffics = portTrafficQuarterDBService.queryPortDertail(deviceId, ifIndexes,startTime, now);
			for(PortTrafficQuarter trafficItem : portTraffics){
				int ifIndex = trafficItem.getIfIndex();
				Long speed = ifIndex2Speed.get(ifIndex);
				if(speed == null || speed <= 0L) {
					speed = 0L;
				}
				String name = ifIndex2Name.get(ifIndex);
				if(Utils.isEmpty(name)) {
					name = ifIndex + "";
					if(multiDevice){
						name = deviceName + "_" + name;
					}
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name", name);
				map.put("ifSpeed", Double.valueOf(speed));
				map.put("timestamp", Double.valueOf(trafficItem.getCreateTime().getTime()));
				map.put("rxOctets", trafficItem.getIfInOctetsSum());
				map.put("txOctets", trafficItem.getIfOutOctetsSum());
				map.put("rxUcastPkt", trafficItem.getIfInUcastPktsSum());
				map.put("rxNUcastPkt", trafficItem.getIfInNUcastPktsSum());
				map.put("txUcastPkt", trafficItem.getIfOutUcastPktsSum());
				map.put("txNUcastPkt", trafficItem.getIfOutNUcastPktsSum());
				map.put("rxSpeed", trafficItem.getReceivedSpeedAvg());
				map.put("txSpeed", trafficItem.getTransmittedSpeedAvg());
				map.put("rxDiscardPkt", trafficItem.getIfInDiscardsSum());
				map.put("txDiscardPkt", trafficItem.getIfOutDiscardsSum());
				map.put("rxErrorPkt", trafficItem.getIfInErrorsSum());
				map.put("txErrorPkt", trafficItem.getIfOutErrorsSum());
				map.put("unknowProtos", trafficItem.getPortInUnknowProtosSum());
				map.put("rxPktPps", trafficItem.getIfInPpsAvg());
				map.put("txPktPps", trafficItem.getIfOutPpsAvg());
				srcDatas.add(map);
			}
		}
		// Rows from all ports are passed together. generatePortsChartData tells them apart only by
		// the line name each point carries.
		portMonitorValues = generatePortsChartData(deviceId, device.getSysName(), srcDatas, chartNames, startTimeTimestamp, endTimeTimestamp);
		return portMonitorValues;
	}
	
	/**
	 * 生成台端口的多个图标展示数据
	 * @param deviceId
	 * @param srcDatas
	 * @return
	 */
	private List<PortMonitorChartDataOutDto> generatePortsChartData(String deviceId, String sysName,
			List<Map<String,Object>> srcDatas,List<String> chartNames,long startTimeTimestamp, long endTimeTimestamp){
		// Builds one chart per requested code and appends the charts in a fixed code order,
		// whatever order they were asked in. Each record adds one point, named after its port, to
		// every requested chart.
		List<PortMonitorChartDataOutDto> portMonitorValues = new ArrayList<PortMonitorChartDataOutDto>();
		List<String> newChartNames = new ArrayList<String>();
		// Codes are compared after upper-casing, so matching ignores case, and codes not checked
		// below are ignored.
		for(String chartName : chartNames){
			newChartNames.add(chartName.toUpperCase());
		}
		
		List<PortMonitorChartItemOutDto> rxbtChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //RX Bytes Transferred(接收的字节数)
		List<PortMonitorChartItemOutDto> txbtChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //TX Bytes Transferred(发送的字节数)
		List<PortMonitorChartItemOutDto> rxtxbtChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //Total Bytes Transferred(总字节数)
		List<PortMonitorChartItemOutDto> rxptChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //RX Packets Transferred(接收的包数)
		List<PortMonitorChartItemOutDto> txptChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //TX Packets Transferred(发送的包数)
		List<PortMonitorChartItemOutDto> rxtxptChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //Total Packets Transferred(总包数)
		List<PortMonitorChartItemOutDto> rxctChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //RX Current Traffic（接收流量）
		List<PortMonitorChartItemOutDto> txctChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //TX Current Traffic（发送流量）
		List<PortMonitorChartItemOutDto> rxpktChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //RX Packets per Second（接收的每秒包数）
		List<PortMonitorChartItemOutDto> txpktChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //TX Packets per Second（发送的每秒包数）
		List<PortMonitorChartItemOutDto> rxiuChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //Interface Utilization（接口利用率）
		List<PortMonitorChartItemOutDto> rxeedChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //RX Errors（接收错误包数）
		List<PortMonitorChartItemOutDto> txeedChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //TX Errors（发送错误包数）
		List<PortMonitorChartItemOutDto> rxdedChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //RX Discards（接收丢弃包数）
		List<PortMonitorChartItemOutDto> txdedChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //TX Discards（发送丢弃包数）
		List<PortMonitorChartItemOutDto> discardRateChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //Discards Rate（丢弃率）
		List<PortMonitorChartItemOutDto> errorRateChartDatas = new ArrayList<PortMonitorChartItemOutDto>(); //Errors Rate（错误率）
		
		for(Map<String,Object> srcData : srcDatas){
			String name = (String) srcData.get("name");
			Double timestamp = (Double)srcData.get("timestamp");
			Double ifSpeed = (Double) srcData.get("ifSpeed");
			
			Double rxOctets = (Double) srcData.get("rxOctets");
			Double txOctets = (Double) srcData.get("txOctets");
			
			Double rxUcastPkt = (Double) srcData.get("rxUcastPkt");
			Double rxNUcastPkt = (Double) srcData.get("rxNUcastPkt");
			Double txUcastPkt = (Double) srcData.get("txUcastPkt");
			Double txNUcastPkt = (Double) srcData.get("txNUcastPkt");
			
			Double rxSpeed = (Double) srcData.get("rxSpeed");
			Double txSpeed = (Double) srcData.get("txSpeed");
			
			Double rxDiscardPkt = (Double) srcData.get("rxDiscardPkt");
			Double txDiscardPkt = (Double) srcData.get("txDiscardPkt");
			
			Double rxErrorPkt = (Double) srcData.get("rxErrorPkt");
			Double txErrorPkt = (Double) srcData.get("txErrorPkt");
			
			Double rxPktPps = (Double) srcData.get("rxPktPps");
			Double txPktPps = (Double) srcData.get("txPktPps");
			
			Double unknowProtos =(Double) srcData.get("unknowProtos");
			
			Double rxPktCnt = null; //接收端口包数量
			if(rxUcastPkt != null || rxNUcastPkt != null){
				rxPktCnt = (rxUcastPkt == null ? 0d : rxUcastPkt) + (rxNUcastPkt == null ? 0d : rxNUcastPkt);
			}
			
			Double txPktCnt = null; //发送端口包数量
			if(txUcastPkt != null || txNUcastPkt != null){
				txPktCnt = (txUcastPkt == null ? 0d : txUcastPkt) + (txNUcastPkt == null ? 0d : txNUcastPkt);
			}
			
			// Total packets is null only when both directions are null; a missing direction counts
			// as 0.
			Double totalPktCnt = null; //端口总包数量
			if(txPktCnt != null || rxPktCnt != null){
				totalPktCnt = (txPktCnt == null ? 0d : txPktCnt) + (rxPktCnt == null ? 0d : rxPktCnt);
			}
			
			if(unknowProtos == null){
				unknowProtos = 0d;
			}
			
			if(newChartNames.contains("RXBT")){
				PortMonitorChartItemOutDto transferredRxChartData = new PortMonitorChartItemOutDto();
				transferredRxChartData.setDateTime(timestamp.longValue());
				transferredRxChartData.setLine(name);
				transferredRxChartData.setValue(rxOctets == null ? null : Utils.formatDouble(rxOctets, 2));
				rxbtChartDatas.add(transferredRxChartData);
			}
			
			if(newChartNames.contains("TXBT")){
				PortMonitorChartItemOutDto transferredTxChartData = new PortMonitorChartItemOutDto();
				transferredTxChartData.setDateTime(timestamp.longValue());
				transferredTxChartData.setLine(name);
				transferredTxChartData.setValue(txOctets == null ? null : Utils.formatDouble(txOctets, 2));
				txbtChartDatas.add(transferredTxChartData);
			}
			
			// RXTXBT adds both directions and counts a missing one as 0. It is null only when both
			// are null.
			if(newChartNames.contains("RXTXBT")){
				Double totalOutOctetsMb = null;
				if(rxOctets != null || txOctets != null){
					totalOutOctetsMb = (rxOctets == null ? 0d : rxOctets) + (txOctets == null ? 0d : txOctets);
				}
				PortMonitorChartItemOutDto transferredInOutChartData = new PortMonitorChartItemOutDto();
				transferredInOutChartData.setDateTime(timestamp.longValue());
				transferredInOutChartData.setLine(name);
				//单位为B
				transferredInOutChartData.setValue(totalOutOctetsMb == null ? null : Utils.formatDouble(totalOutOctetsMb, 2));
				rxtxbtChartDatas.add(transferredInOutChartData);
			}
			
			if(newChartNames.contains("RXPT")){
				PortMonitorChartItemOutDto rxPktChartData = new PortMonitorChartItemOutDto();
				rxPktChartData.setDateTime(timestamp.longValue());
				rxPktChartData.setLine(name);
				rxPktChartData.setValue(rxPktCnt == null ? null : Utils.formatDouble(rxPktCnt, 2));
				rxptChartDatas.add(rxPktChartData);
			}
			
			if(newChartNames.contains("TXPT")){
				PortMonitorChartItemOutDto txPktChartData = new PortMonitorChartItemOutDto();
				txPktChartData.setDateTime(timestamp.longValue());
				txPktChartData.setLine(name);
				txPktChartData.setValue(txPktCnt == null ? null : Utils.formatDouble(txPktCnt, 2));
				txptChartDatas.add(txPktChartData);
			}
			
			if(newChartNames.contains("RXTXPT")){
				PortMonitorChartItemOutDto totalPktChartData = new PortMonitorChartItemOutDto();
				totalPktChartData.setDateTime(timestamp.longValue());
				totalPktChartData.setLine(name);
				totalPktChartData.setValue(totalPktCnt == null ? null : Utils.formatDouble(totalPktCnt, 2));
				rxtxptChartDatas.add(totalPktChartData);
			}
			
			
			if(newChartNames.contains("RXCT")){
				PortMonitorChartItemOutDto rxTrafficChartData = new PortMonitorChartItemOutDto();
				rxTrafficChartData.setDateTime(timestamp.longValue());
				rxTrafficChartData.setLine(name);
				//单位为bps
				rxTrafficChartData.setValue(rxSpeed == null ? null : Utils.formatDouble(rxSpeed,2));
				rxctChartDatas.add(rxTrafficChartData);
			}
			
			if(newChartNames.contains("TXCT")){
				PortMonitorChartItemOutDto txTrafficChartData = new PortMonitorChartItemOutDto();	
				txTrafficChartData.setDateTime(timestamp.longValue());
				txTrafficChartData.setLine(name);
				//单位为bps
				txTrafficChartData.setValue(txSpeed == null ? null : Utils.formatDouble(txSpeed,2));
				txctChartDatas.add(txTrafficChartData);
			}
			
			if(newChartNames.contains("RXPPS")){
				PortMonitorChartItemOutDto rxPpsChartData = new PortMonitorChartItemOutDto();
				rxPpsChartData.setDateTime(timestamp.longValue());
				rxPpsChartData.setLine(name);
				//单位为个
				rxPpsChartData.setValue(rxPktPps == null ? null :Utils.formatDouble(rxPktPps, 2));
				rxpktChartDatas.add(rxPpsChartData);
			}
			
			if(newChartNames.contains("TXPPS")){
				PortMonitorChartItemOutDto txPpsChartData = new PortMonitorChartItemOutDto();
				txPpsChartData.setDateTime(timestamp.longValue());
				txPpsChartData.setLine(name);
				//单位为个
				txPpsChartData.setValue(txPktPps == null ? null : Utils.formatDouble(txPktPps, 2));
				txpktChartDatas.add(txPpsChartData);
			}
			
			/**
			 * 端口利用率
			 */
			Double ifSpeedRate = null;
			// Utilization here divides by ifSpeed once and has no cap, unlike the single-port
			// chart. For example, rx 30,000,000, tx 10,000,000 and a speed of 100,000,000 give 40
			// %.
			if(ifSpeed != null  && ifSpeed > 0){
				// 利用率 = ((当前接收速率 +当前发送速率) * 100)/端口最大速率
				ifSpeedRate = ((rxSpeed == null ? 0 : rxSpeed) + (txSpeed == null ? 0 : txSpeed))
						* 100 / ifSpeed;
			}
			
			if(newChartNames.contains("IU")){
				PortMonitorChartItemOutDto rxUtilizationChartData = new PortMonitorChartItemOutDto();
				rxUtilizationChartData.setDateTime(timestamp.longValue());
				rxUtilizationChartData.setLine(name);
				//单位为%
				rxUtilizationChartData.setValue(ifSpeedRate == null ? null :Utils.formatDouble(ifSpeedRate, 2));
				rxiuChartDatas.add(rxUtilizationChartData);
			}
			
			if(newChartNames.contains("RXEED")){
				PortMonitorChartItemOutDto rxErrorPktCntChartData = new PortMonitorChartItemOutDto();
				rxErrorPktCntChartData.setDateTime(timestamp.longValue());
				rxErrorPktCntChartData.setLine(name);
				rxErrorPktCntChartData.setValue(rxErrorPkt == null ? null : Utils.formatDouble(rxErrorPkt, 2));
				rxeedChartDatas.add(rxErrorPktCntChartData);
			}
			
			if(newChartNames.contains("TXEED")){
				PortMonitorChartItemOutDto txErrorPktCntChartData = new PortMonitorChartItemOutDto();
				txErrorPktCntChartData.setDateTime(timestamp.longValue());
				txErrorPktCntChartData.setLine(name);
				txErrorPktCntChartData.setValue(txErrorPkt == null ? null : Utils.formatDouble(txErrorPkt, 2));
				txeedChartDatas.add(txErrorPktCntChartData);
			}
			if(newChartNames.contains("RXDED")){
				PortMonitorChartItemOutDto rxDiscardPktCntChartData = new PortMonitorChartItemOutDto();
				rxDiscardPktCntChartData.setDateTime(timestamp.longValue());
				rxDiscardPktCntChartData.setLine(name);
				rxDiscardPktCntChartData.setValue(rxDiscardPkt == null ? null : Utils.formatDouble(rxDiscardPkt, 2));
				rxdedChartDatas.add(rxDiscardPktCntChartData);
			}
			
			if(newChartNames.contains("TXDED")){
				PortMonitorChartItemOutDto txDiscardPktCntChartData = new PortMonitorChartItemOutDto();
				txDiscardPktCntChartData.setDateTime(timestamp.longValue());
				txDiscardPktCntChartData.setLine(name);
				txDiscardPktCntChartData.setValue(txDiscardPkt == null ? null : Utils.formatDouble(txDiscardPkt, 2));
				txdedChartDatas.add(txDiscardPktCntChartData);
			}
			
			//丢包率 = (接收丢包数 + 发送丢包数) * 100 / 该端口相关所有数据包数
			Double discardPktCnt = null;
			// Discard and error totals are computed once per record and feed both rate charts.
			if(rxDiscardPkt != null || txDiscardPkt != null){
				discardPktCnt = (rxDiscardPkt == null ? 0 : rxDiscardPkt) + (txDiscardPkt == null ? 0 : txDiscardPkt);
			}
			Double errorPktCnt = null;
			if(rxErrorPkt != null || txErrorPkt != null){
				errorPktCnt = (rxErrorPkt == null ? 0 : rxErrorPkt) + (txErrorPkt == null ? 0 : txErrorPkt);
			}
			
			if(newChartNames.contains("DR")){
				Double discardsRate = null;
				// There are three outcomes. A positive discard count with both packet counts gives
				// count × 100 / (rx + tx + discards + errors + unknown); exactly zero discards
				// gives 0; anything else gives null. For example, 10 discards, 900 rx, 80 tx, 10
				// errors and 0 unknown give 1 %.
				if(discardPktCnt != null && discardPktCnt > 0 && rxPktCnt != null && txPktCnt != null){
					discardsRate = discardPktCnt * 100 / ((rxPktCnt == null ? 0 : rxPktCnt) + (txPktCnt == null ? 0 : txPktCnt) + discardPktCnt + (errorPktCnt == null ? 0 : errorPktCnt) + unknowProtos);
				} else if ((discardPktCnt != null && discardPktCnt == 0d) && rxPktCnt != null && txPktCnt != null){
					discardsRate = 0d;
				}
				PortMonitorChartItemOutDto discardsPktCntChartData = new PortMonitorChartItemOutDto();
				discardsPktCntChartData.setDateTime(timestamp.longValue());
				discardsPktCntChartData.setLine(name);
				discardsPktCntChartData.setValue(discardsRate == null ? null : Utils.formatDouble(discardsRate, 2));
				discardRateChartDatas.add(discardsPktCntChartData);
			}
			if(newChartNames.contains("ER")){
				Double errorsRate = null;
				// Mirrors the discard rate with the roles of errors and discards swapped,
				// including the same three outcomes and the same denominator.
				if(errorPktCnt != null && errorPktCnt > 0 && rxPktCnt != null && txPktCnt != null){
					errorsRate = errorPktCnt * 100 / ((rxPktCnt == null ? 0 : rxPktCnt) + (txPktCnt == null ? 0 : txPktCnt) + errorPktCnt +  (discardPktCnt == null ? 0 : discardPktCnt) + unknowProtos);
				} else if ((errorPktCnt != null && errorPktCnt == 0d) && rxPktCnt != null && txPktCnt != null){
					errorsRate = 0d;
				}
				PortMonitorChartItemOutDto errorPktCntChartData = new PortMonitorChartItemOutDto();
				errorPktCntChartData.setDateTime(timestamp.longValue());
				errorPktCntChartData.setLine(name);
				errorPktCntChartData.setValue(errorsRate == null ? null : Utils.formatDouble(errorsRate, 2));
				errorRateChartDatas.add(errorPktCntChartData);
			}
		}
		// Charts are appended in this order: RXBT, TXBT, RXTXBT, RXPT, TXPT, RXTXPT, RXCT, TXCT,
		// RXPPS, TXPPS, IU, RXEED, TXEED, RXDED, TXDED, DR, ER.
		if(newChartNames.contains("RXBT")){
			PortMonitorChartDataOutDto rxbtBytes = new PortMonitorChartDataOutDto(deviceId,sysName,null,null,"RXBT","RX Bytes Transferred","B",startTimeTimestamp,endTimeTimestamp,rxbtChartDatas);
			rxbtBytes.setChartDatas(judgeCharData(rxbtBytes.getChartDatas()));
			portMonitorValues.add(rxbtBytes);
		}
		if(newChartNames.contains("TXBT")){
			PortMonitorChartDataOutDto txbtBytes = new PortMonitorChartDataOutDto(deviceId, sysName,null,null,"TXBT", "TX Bytes Transferred","B",startTimeTimestamp,endTimeTimestamp,txbtChartDatas);
			txbtBytes.setChartDatas(judgeCharData(txbtBytes.getChartDatas()));
			portMonitorValues.add(txbtBytes);
		}
		if(newChartNames.contains("RXTXBT")){
			PortMonitorChartDataOutDto rxtxbtBytes = new PortMonitorChartDataOutDto(deviceId, sysName,null,null,"RXTXBT", "Total Bytes Transferred","B",startTimeTimestamp,endTimeTimestamp,rxtxbtChartDatas);
			rxtxbtBytes.setChartDatas(judgeCharData(rxtxbtBytes.getChartDatas()));
			portMonitorValues.add(rxtxbtBytes);
		}
		if(newChartNames.contains("RXPT")){
			// Packet-count charts are rescaled by resettingUnit first, and the chart unit is then
			// read from the first point.
			resettingUnit(rxptChartDatas);
			String unit = Utils.isEmpty(rxptChartDatas) ? "" : rxptChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto rxptPackets = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "RXPT","RX Packets Transferred",unit,startTimeTimestamp,endTimeTimestamp,rxptChartDatas);
			rxptPackets.setChartDatas(judgeCharData(rxptPackets.getChartDatas()));
			portMonitorValues.add(rxptPackets);
		}
		if(newChartNames.contains("TXPT")){
			resettingUnit(txptChartDatas);
			String unit = Utils.isEmpty(txptChartDatas) ? "" : txptChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto txptPackets = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "TXPT","TX Packets Transferred",unit,startTimeTimestamp,endTimeTimestamp,txptChartDatas);
			txptPackets.setChartDatas(judgeCharData(txptPackets.getChartDatas()));
			portMonitorValues.add(txptPackets);
		}
		if(newChartNames.contains("RXTXPT")){
			resettingUnit(rxtxptChartDatas);
			String unit = Utils.isEmpty(rxtxptChartDatas) ? "" : rxtxptChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto rxtxptPackets = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "RXTXPT","Total Packets Transferred",unit,startTimeTimestamp,endTimeTimestamp,rxtxptChartDatas);
			rxtxptPackets.setChartDatas(judgeCharData(rxtxptPackets.getChartDatas()));
			portMonitorValues.add(rxtxptPackets);
		}
		if(newChartNames.contains("RXCT")){
			PortMonitorChartDataOutDto rxctTraffic = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "RXCT","RX Current Traffic","bps",startTimeTimestamp,endTimeTimestamp,rxctChartDatas);
			rxctTraffic.setChartDatas(judgeCharData(rxctTraffic.getChartDatas()));
			portMonitorValues.add(rxctTraffic);
		}
		if(newChartNames.contains("TXCT")){
			PortMonitorChartDataOutDto txctTraffic = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "TXCT","TX Current Traffic","bps",startTimeTimestamp,endTimeTimestamp,txctChartDatas);
			txctTraffic.setChartDatas(judgeCharData(txctTraffic.getChartDatas()));
			portMonitorValues.add(txctTraffic);
		}
		if(newChartNames.contains("RXPPS")){
			PortMonitorChartDataOutDto rxPerSecond = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "RXPPS","RX Packets per Second","pps",startTimeTimestamp,endTimeTimestamp,rxpktChartDatas);
			rxPerSecond.setChartDatas(judgeCharData(rxPerSecond.getChartDatas()));
			portMonitorValues.add(rxPerSecond);
		}
		if(newChartNames.contains("TXPPS")){
			PortMonitorChartDataOutDto txPerSecond = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "TXPPS","TX Packets per Second","pps",startTimeTimestamp,endTimeTimestamp,txpktChartDatas);
			txPerSecond.setChartDatas(judgeCharData(txPerSecond.getChartDatas()));
			portMonitorValues.add(txPerSecond);
		}
		if(newChartNames.contains("IU")){
			PortMonitorChartDataOutDto rxInterfaceUtilization = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "IU","Interface Utilization","%",startTimeTimestamp,endTimeTimestamp,rxiuChartDatas);
			rxInterfaceUtilization.setChartDatas(judgeCharData(rxInterfaceUtilization.getChartDatas()));
			portMonitorValues.add(rxInterfaceUtilization);
		}
		if(newChartNames.contains("RXEED")){
			// Error and discard counts use the same rescaling and unit pickup as the packet
			// counts.
			resettingUnit(rxeedChartDatas);
			String unit = Utils.isEmpty(rxeedChartDatas) ? "" : rxeedChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto rxeedErrorDiscards = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "RXEED","RX Errors",unit,startTimeTimestamp,endTimeTimestamp,rxeedChartDatas);
			rxeedErrorDiscards.setChartDatas(judgeCharData(rxeedErrorDiscards.getChartDatas()));
			portMonitorValues.add(rxeedErrorDiscards);
		}
		if(newChartNames.contains("TXEED")){
			resettingUnit(txeedChartDatas);
			String unit = Utils.isEmpty(txeedChartDatas) ? "" : txeedChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto txeedErrorDiscards = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "TXEED","TX Errors",unit,startTimeTimestamp,endTimeTimestamp,txeedChartDatas);
			txeedErrorDiscards.setChartDatas(judgeCharData(txeedErrorDiscards.getChartDatas()));
			portMonitorValues.add(txeedErrorDiscards);
		}
		if(newChartNames.contains("RXDED")){
			resettingUnit(rxdedChartDatas);
			String unit = Utils.isEmpty(rxdedChartDatas) ? "" : rxdedChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto rxdedErrorDiscards = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "RXDED","RX Discards",unit,startTimeTimestamp,endTimeTimestamp,rxdedChartDatas);
			rxdedErrorDiscards.setChartDatas(judgeCharData(rxdedErrorDiscards.getChartDatas()));
			portMonitorValues.add(rxdedErrorDiscards);
		}
		if(newChartNames.contains("TXDED")){
			resettingUnit(txdedChartDatas);
			String unit = Utils.isEmpty(txdedChartDatas) ? "" : txdedChartDatas.get(0).getUnit();
			PortMonitorChartDataOutDto txdedErrorDiscards = new PortMonitorChartDataOutDto(deviceId,sysName, null, null, "TXDED","TX Discards",unit,startTimeTimestamp,endTimeTimestamp,txdedChartDatas);
			txdedErrorDiscards.setChartDatas(judgeCharData(txdedErrorDiscards.getChartDatas()));
			portMonitorValues.add(txdedErrorDiscards);
		}
		if(newChartNames.contains("DR")){
			PortMonitorChartDataOutDto discardRate = new PortMonitorChartDataOutDto(deviceId, sysName,null,null,"DR", "Discards Rate","%",startTimeTimestamp,endTimeTimestamp,discardRateChartDatas);
			discardRate.setChartDatas(judgeCharData(discardRate.getChartDatas()));
			portMonitorValues.add(discardRate);
		}
		if(newChartNames.contains("ER")){
			PortMonitorChartDataOutDto errorRate = new PortMonitorChartDataOutDto(deviceId, sysName,null,null,"ER", "Errors Rate","%",startTimeTimestamp,endTimeTimestamp,errorRateChartDatas);
			errorRate.setChartDatas(judgeCharData(errorRate.getChartDatas()));
			portMonitorValues.add(errorRate);
		}
		return portMonitorValues;
	}
	
	/**
	 * Builds a 24-hour status timeline of 288 five-minute slots that ends at endTime. Each slot
	 * ends up as Disable, Error Disable, Down, Up or Unknown through its count flags. The
	 * startTime argument is ignored and recomputed from endTime.
	 */
	@Override
	public List<PortStatusOutDto> statisticOnePortStatus(String deviceId, Integer ifIndex, Long startTime, Long endTime) {
		List<PortStatusOutDto> outDto = new ArrayList<>();
		PortStatusOutDto portStatusOutDto = null;
		
		Long date = new Date().getTime();
		if(endTime == null){
			// endTime is floored to a multiple of 300000 ms (five minutes); for example, 1,000,123
			// becomes 900,000.
			endTime = (date / 300000) * 300000;//默认初始化为当前时间
		} else {
			endTime = (endTime / 300000) * 300000;
		}
		startTime = endTime - 86400000;
		// Slot i (1 to 288) ends at endTime − 24 h + i × 5 min. So list index 0 ends five minutes
		// after startTime and index 287 ends at endTime, and every slot starts as Unknown.
		for(int i=1;i <= 288;i++){// 初始化时间
			portStatusOutDto = new PortStatusOutDto();
			portStatusOutDto.setCountUnknown(1);
			portStatusOutDto.setDateTime(endTime - 86400000 + 300000 * i);
			outDto.add(portStatusOutDto);
		}
		// The query window is widened by five minutes on each side. dateSimple supplies the day,
		// hour and minute of endTime for the slot mapping below.
		Date startDate = new Date(startTime - 300000), endDate = new Date(endTime + 300000), dateSimple = new Date(endTime);
		List<PortStatus> portStatusList = portStatusStatisticsV2Service.queryPortStatus(deviceId, ifIndex, startDate, endDate);
		// Preceding status record, if any. Below it is pinned to the first slot, so the timeline
		// starts from it.
		PortStatus lastPortStatus = portStatusStatisticsV2Service.queryLastPortStatus(deviceId, ifIndex, startDate, new Date(startTime - 8*60*60*1000));
		//只有端口才处理端口流量为0人工产生端口状态，设备不处理
		if(ifIndex != null){
			// Each day-level traffic record of the port adds a synthetic Up status at its
			// createTime. This happens only for a port, never when ifIndex is null.
			List<PortTrafficDay> portDays = portTrafficDayDBService.queryPortTrafficByDevIdAdnPort(deviceId, ifIndex, startDate, endDate, "deviceId","ifIndex","createTime");
			if(Utils.isEmpty(portStatusList)) portStatusList = new ArrayList<>();
			if(!Utils.isEmpty(portDays)){
				for(PortTrafficDay portDay : portDays){
					//有日流量数据的时刻视为端口Up
					PortStatus pStatus = new PortStatus();
					pStatus.setDeviceId(deviceId);
					pStatus.setIfIndex(ifIndex);
					pStatus.setStatus("Up");
					pStatus.setCreateTime(portDay.getCreateTime());
					portStatusList.add(pStatus);
				}
			}
			// Sorting by time lets each status fill the slots up to the next one in order. When
			// ifIndex is null the list keeps its query order.
			portStatusList = portStatusList.stream().sorted(Comparator.comparing(PortStatus::getCreateTime)).collect(Collectors.toList());
		}
		if(!Utils.isEmpty(portStatusList)){
			if(lastPortStatus != null){
				// Placed at startTime + 5 min, which maps to index 0. It is inserted after the
				// sort, so it stays first.
				lastPortStatus.setCreateTime(new Date(startTime + 300000));//头部时间
				portStatusList.add(0, lastPortStatus);
			}
			// Day, hour and minute are formatted in the JVM's default time zone, so slot mapping
			// follows local clock time.
			SimpleDateFormat sdf=new SimpleDateFormat("HH"), mdf = new SimpleDateFormat("mm"), dmf = new SimpleDateFormat("dd");
			// These Integer values are compared with ==. Values 0 to 59 come from the Integer
			// cache, so == here matches numeric equality.
			Integer outHour = Integer.parseInt(sdf.format(dateSimple)), outMin = Integer.parseInt(mdf.format(dateSimple)), outDay = Integer.parseInt(dmf.format(dateSimple));
			Integer hour = null, day = null, indexHour = null, min = null, indexMin = null;
			String lastStatus = null;
			Integer lastStartIndex = null, currentStartIndex = null;
			for(PortStatus portStatus : portStatusList){
				//时分秒
				Date createTime = portStatus.getCreateTime();
				String status = portStatus.getStatus();
				//判断是否在时间范围
				day = Integer.parseInt(dmf.format(createTime));
				hour = Integer.parseInt(sdf.format(createTime));
				min = Integer.parseInt(mdf.format(createTime));
				// Skips records outside the widened window. Using only day equality, it keeps
				// records on another day after endTime's clock time and records on endTime's day
				// at or before it. For example, with endTime at 10:15, 10:20 yesterday and 09:12
				// today are kept, and 10:20 today is skipped.
				if(createTime.getTime() < startDate.getTime() || createTime.getTime() > endDate.getTime() || 
						(day == outDay && hour == outHour && min > outMin) || (day == outDay && hour > outHour) || 
						(day != outDay && hour == outHour && min <= outMin) || (day != outDay && hour < outHour)) continue;
				//计算当前端口状态开始时间位置
				if(day != outDay && hour == outHour){
					// indexHour counts hours from endTime's clock hour on the previous day: 0 for
					// that hour yesterday, 24 for that hour today, and otherwise the hour
					// difference wrapped into 1 to 23.
					indexHour = 0;
				} else if(day == outDay && hour == outHour){
					indexHour = 24;
				} else {
					indexHour = hour - outHour < 0 ? hour + 24 - outHour : hour - outHour;
				}
				// Java integer division truncates toward zero. The adjustments then pick the slot
				// whose end is at or after the record. For example, with endTime 10:15 and a
				// record at 09:12 today, indexHour is 23, indexMin is (12 − 15) / 5 = 0, minus 1
				// because min − outMin ≤ 0, giving index 275, the slot ending at 09:15.
				indexMin = (min - outMin) / 5;
				if(indexHour == 0 && min % 5 == 0){//同小时&&5分钟
					indexMin = indexMin - 1;
				} else if((min - outMin) <= 0 || min % 5 == 0){
					indexMin = indexMin - 1;
				}
				// Second example: a record at 10:20 yesterday gives indexHour 0 and indexMin 1,
				// minus 1 because 20 is a multiple of 5, so index 0, the slot ending at 10:20.
				currentStartIndex = indexHour * 12 + indexMin;
				portStatusOutDto = outDto.get(currentStartIndex);
				// The record's own slot takes its status, subject to the priority in
				// resetPortStatus.
				portStatusOutDto = resetPortStatus(portStatusOutDto, status);
				//当前状态点到上一状态点期间状态点不为未知
				if(lastStartIndex != null && lastStatus != null){
					//lastStartIndex为上一状态点索引，currentStartIndex为当前状态点索引，循环为将该段内状态点
					for(int i=lastStartIndex;i < currentStartIndex;i++){
						// Slots from the previous record up to just before this one take the
						// previous status, so a state lasts until the next change.
						portStatusOutDto = outDto.get(i);
						if(portStatusOutDto != null){
							portStatusOutDto = resetPortStatus(portStatusOutDto, lastStatus);
						}
					}
				}
				lastStatus = status;
				lastStartIndex = currentStartIndex;
			}
			//最后一个状态点到结束时间之间的状态点
			if(lastStartIndex != null && lastStatus != null){
				// After the last record, its status fills every remaining slot through index 287.
				for(int i=lastStartIndex;i < 288;i++){
					portStatusOutDto = outDto.get(i);
					if(portStatusOutDto != null){
						portStatusOutDto = resetPortStatus(portStatusOutDto, lastStatus);
						outDto.set(i, portStatusOutDto);
					}
				}
			}
		}
		return outDto;
	}
	
	/**
	 * Applies a status to a slot only if it outranks the slot's current state, in the order
	 * Disable > Error Disable > Down > Up > Unknown. For example, a slot already Down ignores Up
	 * but becomes Error Disable. Status strings that match none of these leave the slot unchanged.
	 */
	public PortStatusOutDto resetPortStatus(PortStatusOutDto portStatus,String status) {
		if(portStatus.getCountDisable() == 1){
			return portStatus;//优先级最大不做判断
		} else if(portStatus.getCountErrorDisable() == 1){
			if("Disable".equalsIgnoreCase(status)){
				portStatus.setCountDisable(1);
				portStatus.setCountErrorDisable(0);
			}
		} else if(portStatus.getCountLinkDown() == 1){
			if("Disable".equalsIgnoreCase(status)){
				portStatus.setCountDisable(1);
				portStatus.setCountLinkDown(0);
			} else if("Error Disable".equalsIgnoreCase(status)){
				portStatus.setCountErrorDisable(1);
				portStatus.setCountLinkDown(0);
			}
		} else if(portStatus.getCountLinkUp() == 1){
			if("Disable".equalsIgnoreCase(status)){
				portStatus.setCountDisable(1);
				portStatus.setCountLinkUp(0);
			} else if("Down".equalsIgnoreCase(status)){
				portStatus.setCountLinkDown(1);
				portStatus.setCountLinkUp(0);
			} else if("Error Disable".equalsIgnoreCase(status)){
				portStatus.setCountErrorDisable(1);
				portStatus.setCountLinkUp(0);
			}
		} else {
			if("Disable".equalsIgnoreCase(status)){
				portStatus.setCountDisable(1);
				portStatus.setCountUnknown(0);
			} else if("Down".equalsIgnoreCase(status)){
				portStatus.setCountLinkDown(1);
				portStatus.setCountUnknown(0);
			} else if("Up".equalsIgnoreCase(status)){
				portStatus.setCountLinkUp(1);
				portStatus.setCountUnknown(0);
			} else if("Error Disable".equalsIgnoreCase(status)){
				portStatus.setCountErrorDisable(1);
				portStatus.setCountUnknown(0);
			}
		}
		return portStatus;
	}
	
	/**
	 * Compares ports across devices. Each device's requested charts are built with device-prefixed
	 * line names, charts of the same code from later devices are appended into the matching chart,
	 * and units are upgraded once over the merged data.
	 */
	@Override
	public List<PortMonitorChartDataOutDto> queryPortsComparison(PortsComparisonInDto input)
			throws Exception{
		List<PortMonitorChartDataOutDto> rs = new ArrayList<PortMonitorChartDataOutDto>();
		for(AllPortDetailInDto dto : input.getDevicePorts()){
			String deviceId = dto.getDeviceId();
			String dateType = dto.getDateType();
			List<Integer> ifIndexes = dto.getIndexes();
			List<String> chartNames = dto.getCharts();
			List<PortMonitorChartDataOutDto> charts = queryPortsChartData(deviceId,ifIndexes,dateType,chartNames, true);
			// Devices that yield no charts are skipped. The first device that yields charts
			// supplies the result's charts as they are.
			if(Utils.isEmpty(charts)){
				continue;
			}
			if(Utils.isEmpty(rs)){
				rs.addAll(charts);
			}else{
				for(PortMonitorChartDataOutDto outDto : charts){
					addCharts2Rs(outDto,rs);
				}
			}
		}
		// Upgrading after the merge puts every device's line in a chart on the same unit scale.
		return upgradeDataUnit(rs);
	}
	
	/**
	 * Rescales each chart in place to the unit of its largest value and returns the same list.
	 * Point and chart units become that prefix plus the chart's stored base unit, so each list
	 * must pass through here only once.
	 */
	private List<PortMonitorChartDataOutDto> upgradeDataUnit(List<PortMonitorChartDataOutDto> data ){
		if(!Utils.isEmpty(data)){
			for(PortMonitorChartDataOutDto portMonitr : data){//monitor
				String monitorUnit = portMonitr.getUnit();
				if(!Utils.isEmpty(portMonitr.getChartDatas())){
					List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
					Map<String, String> unitMap = null;
					for(PortMonitorChartItemOutDto port : portMonitr.getChartDatas()){
						// Null points are left out of the search for the maximum.
						if( port.getValue() == null ){
							continue;
						}
						unitMap = new HashMap<>();
						unitMap.put("key", "unit");
						unitMap.put("value", String.valueOf(port.getValue()));
						monitorValues.add(unitMap);
					}
					Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);//monitor中的最大值的单位
					String unit = maxUnitMap.get("unit") == null ? "" : maxUnitMap.get("unit");
					for(PortMonitorChartItemOutDto port : portMonitr.getChartDatas()){
						if( port.getValue() != null ){
							// Each non-null value is converted to the shared unit with two
							// decimals. valueMax from MonitorUtils.upgradeUnit becomes the point's
							// portValue.
							Map<String,Object> rx = MonitorUtils.upgradeUnit(port.getValue(), 2, unit);
							port.setUnit(rx.get("unit").toString() + monitorUnit);
							port.setValue(Double.valueOf(rx.get("value").toString()));
							port.setPortValue(Double.valueOf(rx.get("valueMax").toString()));
						}
						// portUnit is set on every point, null-valued ones included.
						port.setPortUnit(unit + monitorUnit);//端口最大值的单位
					}
					portMonitr.setUnit(unit + monitorUnit);//Monitor最大值的单位
				}
			}
		}
		return data;
	}
	
	/**
	 * Appends a chart's points into the first chart in rs with the same monitorType, or adds the
	 * chart as a new entry. The existing chart's list is mutated, and its title and unit are kept.
	 */
	private void addCharts2Rs(PortMonitorChartDataOutDto outDto,List<PortMonitorChartDataOutDto> rs){
		String monitorType = outDto.getMonitorType();
		boolean isMerged = false;
		for(PortMonitorChartDataOutDto item : rs){
			if(monitorType.equals(item.getMonitorType())){
				List<PortMonitorChartItemOutDto> charts = item.getChartDatas();
				charts.addAll(outDto.getChartDatas());
				isMerged = true;
				break;
			}
		}
		if(!isMerged){
			rs.add(outDto);
		}
	}
	
	/**
	 * Rescales count-type points to one shared magnitude in two passes. The first pass finds the
	 * highest unit letter that Utils.upgradePackage2Higher gives for any value; the second divides
	 * each value by 1000 once per level of that letter. Each point also keeps its own upgraded
	 * value and unit as portValue and portUnit.
	 */
	private void resettingUnit(List<PortMonitorChartItemOutDto> portItem){
		//重新计算单位问题
		//<PortValue单位,Object<Count等级ID,Count等级Value>>
		String unit = "";
		// Level 0 means no prefix, K is 1, M is 2, G is 3, T is 4, and so on up the map.
		long unitId = 0L; //数量级，按大写
		Map<String,KeyValue> levelUtilsMap = Maps.newHashMap();
		KeyValue levelValue0 = new KeyValue();
		levelValue0.setKey("");
		levelValue0.setCount(0l);
		levelUtilsMap.put("", levelValue0);
		
		KeyValue levelValue1 = new KeyValue();
		levelValue1.setKey("K");
		levelValue1.setCount(1l);
		levelUtilsMap.put("K", levelValue1);
		
		KeyValue levelValue2 = new KeyValue();
		levelValue2.setKey("M");
		levelValue2.setCount(2l);
		levelUtilsMap.put("M", levelValue2);
		
		KeyValue levelValue3 = new KeyValue();
		levelValue3.setKey("G");
		levelValue3.setCount(3l);
		levelUtilsMap.put("G", levelValue3);
		
		KeyValue levelValue4 = new KeyValue();
		levelValue4.setKey("T");
		levelValue4.setCount(4l);
		levelUtilsMap.put("T", levelValue4);
		
		KeyValue levelValue5 = new KeyValue();
		levelValue5.setKey("P");
		levelValue5.setCount(5l);
		levelUtilsMap.put("P", levelValue5);
		
		levelValue5.setKey("E");
		levelValue5.setCount(6l);
		levelUtilsMap.put("E", levelValue5);
		
		levelValue5.setKey("Z");
		levelValue5.setCount(7l);
		levelUtilsMap.put("Z", levelValue5);
		
		levelValue5.setKey("Y");
		levelValue5.setCount(8l);
		levelUtilsMap.put("Y", levelValue5);
		
		// Null items and null values are skipped. With no non-null value, unit stays empty and
		// unitId stays 0, so the second pass changes no values.
		for (PortMonitorChartItemOutDto item : portItem) {
			if( item == null || item.getValue() == null ){
				continue;
			}
			Double packageValue = item.getValue();
			Map<String, Object> packageMap = Utils.upgradePackage2Higher(packageValue, 2);//单位相关
			String packageUnit = packageMap.get("unit").toString();//当前数值已经转换成的对应的单位
			if(packageUnit != null){
				KeyValue level = levelUtilsMap.get(packageUnit);//获取到当前packageUnit的count等级标注
				// Keeps the highest level seen so far. Because the test is <=, an equal level
				// reassigns the same letter, which changes nothing.
				if(unitId <= level.getCount()){
					unitId = level.getCount();//重新赋值单位数量级
					unit = level.getKey();
				}
			}
		}
		
		for (PortMonitorChartItemOutDto item : portItem) {
			if( item == null || item.getValue() == null ){
				continue;
			}
			Double packageValue = item.getValue();
			Map<String, Object> packageMap = Utils.upgradePackage2Higher(packageValue, 2);//单位相关
			String packageUnit = packageMap.get("unit").toString();//当前数值已经转换成的对应的单位
			Double value = Double.valueOf(packageMap.get("value").toString());
			item.setUnit(unit);
			item.setPortValue(value);
			item.setPortUnit(packageUnit);
			// For example, if the highest unit is M (level 2), 2,500,000 becomes 2.5 and 500
			// becomes 0.0005, both under unit M. At level 0 the values stay as they are.
			if(unitId > 0){
				for (long i = 0; i < unitId; i++) {
					packageValue = packageValue / 1000;
			    }
				item.setValue(packageValue);
			}
		}
	}

	/**
	 * Delegates to the hour service's dropData. The four methods below do the same for day, week,
	 * month and quarter data.
	 */
	@Override
	public void dropHourData() {
		portTrafficHourDBService.dropData();
	}

	@Override
	public void dropDayData() {
		portTrafficDayDBService.dropData();
	}

	@Override
	public void dropWeekData() {
		portTrafficWeekDBService.dropData();
	}

	@Override
	public void dropMonthData() {
		portTrafficMonthDBService.dropData();
	}

	@Override
	public void dropQuarterData() {
		portTrafficQuarterDBService.dropData();
	}

	/**
	 * Entry point for the port detail view. It first submits a real-time monitoring task when
	 * asked to, then returns charts with units upgraded.
	 */
	@Override
	public List<PortMonitorChartDataOutDto> queryOnePortMonitorChartData(PortDetailInDto input) throws Exception {
		String dateType = input.getDateType();
		String deviceId = input.getDeviceId();
		Integer ifIndex = input.getIndex();
		// Called first. It does nothing unless dateType is Current and the input asks to open
		// monitoring.
		addRealTimeMonitorInfo2Probe(input);
		return queryOnePortMonitorChartData(deviceId, ifIndex, dateType, true);
	}
	
	/**
	 * Submits an add-real-time-monitor task for one port to the probe of the device's network. It
	 * returns silently when the device, its network id, the network or the probe id is missing.
	 */
	private void addRealTimeMonitorInfo2Probe(PortDetailInDto input) throws Exception{
		String deviceId = input.getDeviceId();
		if("Current".equalsIgnoreCase(input.getDateType()) && input.isOpen()){
			Device device = deviceDBService.queryDeviceById(deviceId, "networkId");
			if(device == null || Utils.isEmpty(device.getNetworkId())){
				return;
			}
			Network network = networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("probeId"));
			if(network == null || Utils.isEmpty(network.getProbeId())){
				return ;
			}

			RealTimeMonitorInfo realTimeMonitorInfo = new RealTimeMonitorInfo();
			realTimeMonitorInfo.setDeviceId(device.getId());
			realTimeMonitorInfo.setMonitorType("Port");
			SflowInterface sflowInterface = sflowInterfaceDBService.queryDeviceInterfaceByIpAndIndex(device.getId(), input.getIndex().toString());
			//根据设备与端口号查询sFlow端口,有效时按sFlow端口监控
			if(sflowInterface != null && !Utils.isEmpty(sflowInterface.getType()) && !"Unknown".equalsIgnoreCase(sflowInterface.getLinkStatus()) && !"1".equalsIgnoreCase(sflowInterface.getSampleType())){
				// sFlow Port is chosen only when the sFlow interface has a type, a link status
				// other than Unknown and a sampleType other than "1". Otherwise the type stays
				// Port.
				realTimeMonitorInfo.setMonitorType("sFlow Port");
			}
			realTimeMonitorInfo.setUserId(getUserId());
			realTimeMonitorInfo.setIfIndex(input.getIndex() + "");
			//更新时间
			realTimeMonitorInfo.setTimestamp((new Date()).getTime());
			String businessId = getUserId() + "#" + device.getId() + "#Port#" + input.getIndex();
			// The task goes to the one probe of the device's network and carries the business id
			// that the Current branch reads back.
			webApiUtils.submitTask2CoreServerPro(realTimeMonitorInfo, null, "add-real-time-monitor", Lists.<String>newArrayList(network.getProbeId()), businessId, null);
		}
	}

}
