/*
 * Builds ranked "top N" lists for a network-monitoring dashboard. The category-driven queries pick
 * a data source by monitor category and time granularity (latest data, hour, day, week, month or
 * quarter). Each converts the returned rows or maps into TopNBaseItemOutDto items that carry a
 * numeric value, then passes them to one of four ranking helpers. The helpers never sort: they
 * trust the incoming order, cut the list to topN, assign 1-based rankingId values and copy device
 * IP, name and site-network text from the device store. The hour query hands categories it does
 * not handle to the latest-data query, and the alarm, client, access-point and PoE counts reuse
 * the same item and ranking path.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseItemOutDto;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.FanMonitorService;
import com.drarano.dview8.webapi.service.monitor.FlashMonitorService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.PingMonitorService;
import com.drarano.dview8.webapi.service.monitor.SoftwareMonitorService;
import com.drarano.dview8.webapi.service.monitor.StorageMonitorService;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.monitor.TopNMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessMonitorService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Its only fields are injected collaborators, and every method builds fresh result lists. The
 * ranking helpers do change the items passed to them in place: they round the value, set rankingId
 * and fill the device fields.
 */
@Service
public class TopNMonitorServiceImpl implements TopNMonitorService {
	
	/**
	 * Supplies CPU utilisation rows for each granularity. The average value of each row becomes
	 * the ranked value, and rows without an average are skipped.
	 */
	@Autowired
	private CPUMonitorService cpuMonitorService;
	
	/**
	 * Supplies memory rows. On the latest-data and hour paths, its mergeMemory is called on each
	 * row before the total, used and free amounts are read from that row.
	 */
	@Autowired
	private MemoryMonitorService memoryMonitorService;
	
	/**
	 * Flash rows: the latest-data path ranks the plain value, and the day through quarter paths
	 * rank the average value.
	 */
	@Autowired
	private FlashMonitorService flashMonitorService;
	
	/**
	 * Fan rows: the latest-data path ranks the instantaneous speed, and the day through quarter
	 * paths rank the average speed.
	 */
	@Autowired
	private FanMonitorService fanMonitorService;
	
	/**
	 * On the latest-data path, whether topN is null decides between an unlimited query and a top-N
	 * query. The other paths query only when topN is set.
	 */
	@Autowired
	private TemperatureMonitorService temperatureMonitorService;
	
	/**
	 * Read only on the latest-data path, where isDescendingOrder chooses between its "least" and
	 * "most" queries.
	 */
	@Autowired
	private StorageMonitorService storageMonitorService;
	
	/**
	 * Read only by the INSTALLED_APP branch of the latest-data path. That branch receives raw maps
	 * keyed "_id" and "sum".
	 */
	@Autowired
	private SoftwareMonitorService softwareMonitorService;
	
	/**
	 * Used only by deviceAlarmCountTopN, which counts alarms per device.
	 */
	@Autowired
	private AlarmDBService alarmDBService;
	
	/**
	 * Answers the client aggregations: per access point, per SSID, and per protocol or
	 * authentication type.
	 */
	@Autowired
	private WirelessClientDBService wirelessClientDBService;
	
	/**
	 * Resolves device ids to IP, system name, site and network for every ranking helper. It also
	 * supplies AP ids and the standalone AP count for countApInEveryType.
	 */
	@Autowired
	private DeviceDBService deviceDBService;
	
	/**
	 * Counts rogue access points, and only countApInEveryType calls it.
	 */
	@Autowired
	private RougeAPDBService rougeApDBService;
	
	/**
	 * Port-level PoE queries used by the four poe*DeviceTopN methods. The latest-data path calls
	 * those methods for the PoE categories.
	 */
	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;
	 
	/**
	 * Each of these five PoE services answers the same four aggregations for its own granularity:
	 * powered-device count, current, per-port power and total power. Only the query method for the
	 * matching period reads each one.
	 */
	@Autowired
	private DevicePoEPowerHourDBService devicePoEPowerHourDBService;
	
	/**
	 * Daily PoE aggregates, read only by queryMonitorTopNByDay.
	 */
	@Autowired
	private DevicePoEPowerDayDBService devicePoEPowerDayDBService;
	
	/**
	 * Weekly PoE aggregates, read only by queryMonitorTopNByWeek.
	 */
	@Autowired
	private DevicePoEPowerWeekDBService devicePoEPowerWeekDBService;
	
	/**
	 * Monthly PoE aggregates, read only by queryMonitorTopNByMonth.
	 */
	@Autowired
	private DevicePoEPowerMonthDBService devicePoEPowerMonthDBService;
	
	/**
	 * Quarterly PoE aggregates, read only by queryMonitorTopNByQuarter.
	 */
	@Autowired
	private DevicePoEPowerQuarterDBService devicePoEPowerQuarterDBService;
	
	/**
	 * Response-time rows. The latest-data and hour paths truncate the value to a whole number. The
	 * day through quarter paths use responseTimeAvg as returned.
	 */
	@Autowired
	private PingMonitorService pingMonitorService;
	
	/**
	 * Per-period client counts per AP for hour through quarter. The latest-data path counts live
	 * clients through countClientByAp instead.
	 */
	@Autowired
	private WirelessMonitorService wirelessMonitorService;
	
	/**
	 * Ranks devices by their most recent data. Each branch fills outList in the order its source
	 * returns rows and skips rows without a value. Most branches end in filterTopN, which ranks by
	 * that incoming order. Temperature with a null topN, storage with results, and the PoE current
	 * and port-power branches return early with their own handling. An unknown category leaves
	 * outList empty, so an empty list comes back. Exceptions from the underlying services
	 * propagate unchanged.
	 */
	@Override
	public List<TopNBaseItemOutDto> queryMonitorTopNByCurrent(Integer topN, String monitorCategoryId,
			List<String> deviceIds, Date startTime, Date endTime, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		// Reused across iterations, but every branch assigns a new DTO before filling it, so no
		// item is shared between list entries.
		TopNBaseItemOutDto out = null;
		// With no devices there is nothing to rank. Returning early also keeps an empty id list
		// away from every service below.
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Rows with a null average are dropped here. Because filterTopN keeps only the first
			// row per device, a dropped row also cannot claim that device's slot.
			List<CPUUtiliHour> cpuList = this.cpuMonitorService.queryMonitorTopN(deviceIds, startTime, endTime);
			if (!Utils.isEmpty(cpuList)) {
				for (CPUUtiliHour cpu : cpuList) {
					if (cpu.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(cpu.getDeviceId());
					out.setValue(cpu.getAvgValue().doubleValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<MemoryUtiliHour> memoryList = this.memoryMonitorService.queryMonitorTopN(deviceIds, startTime, endTime);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliHour memory : memoryList) {
					if (memory.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(memory.getDeviceId());
					out.setValue(memory.getAvgValue().doubleValue());
					
					// The three totals below are read from this same row after the call, so the
					// call must stay ahead of those reads.
					this.memoryMonitorService.mergeMemory(memory);
					
					if( null != memory.getTotalTotalMemory()){
						// Each amount is multiplied by 8 * 1024 before Utils.upgradeBit2Higher,
						// and the returned "value" and "unit" entries are joined with no space.
						// For example, a stored 2048 is passed as 16777216. A missing amount shows
						// "N/A" instead.
						Map<String, Object> formatTotalMemory = Utils.upgradeBit2Higher(memory.getTotalTotalMemory() * 8 * 1024, 2);
						out.setTotal(formatTotalMemory.get("value").toString() + formatTotalMemory.get("unit").toString());
					}else{
						out.setTotal("N/A");
					}
					if( null != memory.getTotalUsedMemory()){
						Map<String, Object> formatUsedMemory = Utils.upgradeBit2Higher(memory.getTotalUsedMemory() * 8 * 1024, 2); 
						out.setUsed(formatUsedMemory.get("value").toString() + formatUsedMemory.get("unit").toString());
					}else{
						out.setUsed("N/A");
					}
					if( null != memory.getTotalFreeMemory()){
						Map<String, Object> formatFreeMemory = Utils.upgradeBit2Higher(memory.getTotalFreeMemory() * 8 * 1024, 2);
						out.setFree(formatFreeMemory.get("value").toString() + formatFreeMemory.get("unit").toString());
					}else{
						out.setFree("N/A");
					}
					
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Fan ranking here uses the instantaneous speed rather than an average. Rows with no
			// speed are skipped.
			List<FanHour> fanList = this.fanMonitorService.queryMonitorTopN(deviceIds, startTime, endTime);
			if (!Utils.isEmpty(fanList)) {
				for (FanHour fan : fanList) {
					if (fan.getSpeed() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(fan.getDeviceId());
					out.setValue(fan.getSpeed().doubleValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Flash ranking here uses the row's plain value rather than an average.
			List<FlashUtiliHour> flashList = this.flashMonitorService.queryMonitorTopN(deviceIds, startTime, endTime);
			if (!Utils.isEmpty(flashList)) {
				for (FlashUtiliHour flash : flashList) {
					if (flash.getValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(flash.getDeviceId());
					out.setValue(flash.getValue().doubleValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<TemperatureHour> temperatureList = null;
			// With topN null, the unlimited query runs and the list is returned unranked below.
			// Otherwise the service's top-N query supplies an already ordered list.
			if (topN == null) {
				temperatureList = this.temperatureMonitorService.queryMonitor(deviceIds, startTime, endTime);
			} else {
				temperatureList = this.temperatureMonitorService.queryMonitorTopN(deviceIds, startTime, endTime);
			}
			List<String> devicesId = new ArrayList<String>();
			if (!Utils.isEmpty(temperatureList)) {
				for (TemperatureHour temperature : temperatureList) {
					// Keeps only the first row per device, so the service order decides which
					// reading wins. Rows with a null current value are skipped. The contains check
					// on a list is linear, so the loop is quadratic in the row count.
					if( devicesId.contains(temperature.getDeviceId()) || temperature.getCurrentValue() == null){
						continue;
					}
					devicesId.add(temperature.getDeviceId());
					out = new TopNBaseItemOutDto();
					out.setDeviceId(temperature.getDeviceId());
					out.setValue(temperature.getCurrentValue().doubleValue());
					outList.add(out);
				}
			}
			// Returning here skips filterTopN, whose size comparison unboxes topN and therefore
			// needs a non-null value. The rows keep their source order and get no rankingId and no
			// IP, name or organisation info.
			if (topN == null) {
				return outList;
			}
		} else if (MonitorCategoryEnum.INSTALLED_APP.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// In each map, "_id" holds the device id and "sum" holds the value. The sum is parsed
			// from its string form, so a sum of 12 becomes 12.0. Maps without "sum" are skipped.
			List<Map> appList = this.softwareMonitorService.queryMonitorTopN(deviceIds, startTime, endTime);
			if (!Utils.isEmpty(appList)) {
				for (Map app : appList) {
					if (app.get("sum") == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(app.get("_id").toString());
					out.setValue(Double.valueOf(app.get("sum").toString()));
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.STORAGE.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Storage> storageList = null;
			// A null order flag yields an empty list rather than a default order. This is also
			// what happens when the hour path delegates here with null.
			if (isDescendingOrder == null) {
				return outList;
			}
			// true selects queryLeastMonitorTopN and false selects queryMostMonitorTopN. The
			// storage service decides what least and most rank by.
			if (isDescendingOrder) {
				storageList = this.storageMonitorService.queryLeastMonitorTopN(deviceIds, startTime, endTime);
			} else {
				storageList = this.storageMonitorService.queryMostMonitorTopN(deviceIds, startTime, endTime);
			}
			if (!Utils.isEmpty(storageList)) {
				for (Storage storage : storageList) {
					out = new TopNBaseItemOutDto();
					out.setDeviceId(storage.getDeviceId());
					// The storage description becomes extInfo. filterStorageTopN joins it to the
					// device id, so several storage entries of one device can rank separately.
					out.setExtInfo(storage.getDescription());
					out.setValue((double) storage.getUtilization());
					outList.add(out);
				}
				// A non-empty result is ranked by filterStorageTopN and returned directly. An
				// empty result falls through to filterTopN on the empty list, which returns it
				// empty.
				return this.filterStorageTopN(outList, topN);
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// The ping service receives the order flag and topN itself, so the list arrives
			// already ordered and limited. filterTopN below applies the one-row-per-device rule on
			// top.
			List<PingHour> pingHours = this.pingMonitorService.queryResponseTimeTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(pingHours)) {
				for (PingHour pinghour : pingHours) {
					out = new TopNBaseItemOutDto();
					out.setDeviceId(pinghour.getDeviceId());
					
					// The response time is truncated toward zero, not rounded: 12.8 becomes 12,
					// and then 12.0 is stored as the value.
					long value = new Double(pinghour.getResponseTime().doubleValue()).longValue();
					out.setValue((double) value); 
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue().equalsIgnoreCase(monitorCategoryId)) { 
			// Counts live clients per AP with an empty category list. The result is already ranked
			// by countClientByAp. It passes through filterTopN again at the end, which reassigns
			// the same rankingId values in the same order and reads device details a second time.
			outList = this.countClientByAp(Lists.newArrayList(), deviceIds, topN, isDescendingOrder);
		} else if (MonitorCategoryEnum.POE_CURRENT.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// poeCurrentDeviceTopN already drops non-positive values before ranking, so the zero
			// filter here only repeats that check. The early return skips filterTopN, so one row
			// per port is kept rather than one per device.
			outList = this.poeCurrentDeviceTopN("", deviceIds, topN, isDescendingOrder);
			outList = this.filterZeroData(outList);
			return outList;
		} else if (MonitorCategoryEnum.POE_PD.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// The powered-device list may contain zero pad rows for requested devices.
			// filterZeroData removes those rows, and any real zero counts, before the final
			// filterTopN renumbers the survivors from 1.
			outList = this.poePDdeviceTopN("", deviceIds, topN, isDescendingOrder);
			outList = this.filterZeroData(outList);
		} else if (MonitorCategoryEnum.POE_PORT_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Per-port power rows stay one per port: non-positive rows are removed, and the early
			// return avoids filterTopN's one-row-per-device rule. The rankingId values set by
			// filterIngoreDeviceTopN are kept, so a removed row leaves a gap. For example, ranks
			// 1, 2, 3 with rank 2 at zero become 1, 3.
			outList = this.poePortPowerDeviceTopN("", deviceIds, topN, isDescendingOrder);
			outList = this.filterZeroData(outList);
			return outList;
		} else if (MonitorCategoryEnum.POE_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Total PoE power per device. Non-positive totals are removed, and the common exit
			// then renumbers the remaining items.
			outList = this.poePowerDeviceTopN("", deviceIds, topN, isDescendingOrder);
			outList = this.filterZeroData(outList);
		}
		
		// Common exit: keeps the first row per device up to topN, rounds values to at most two
		// decimals and attaches device details.
		return this.filterTopN(outList, topN);
	}

	/**
	 * Returns a new list holding, in the original order, only the items whose value is greater
	 * than zero. A null input gives an empty list. rankingId values on the kept items are left
	 * untouched, and every item needs a non-null value because the comparison unboxes it.
	 */
	private List<TopNBaseItemOutDto> filterZeroData(List<TopNBaseItemOutDto> outList) {
	    List<TopNBaseItemOutDto> filterOutDtos = new ArrayList<>();
	    if(null != outList) {
	        for(TopNBaseItemOutDto element:outList) {
	            if(element.getValue() <= 0.0) {
	                // 过滤掉电流和电源均为0的数据
	                continue;
	            }else {
	                filterOutDtos.add(element);
	            }
	        }
	    }
	    return filterOutDtos;
    }

    /**
     * Ranks devices over hourly data. Unlike the other periods, there is no early return on an
     * empty device list. It handles only CPU, memory, response time, wireless clients and the four
     * PoE categories itself. Every other category goes to queryMonitorTopNByCurrent with a null
     * order flag: storage therefore always comes back empty on this path, while fan, flash,
     * temperature and installed apps show latest data.
     */
    @Override
	public List<TopNBaseItemOutDto> queryMonitorTopNByHour(Integer topN, String monitorCategoryId,
			List<String> deviceIds, Date startTime, Date endTime, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// topN is passed down so the service can limit the hourly rows. filterTopN still
			// enforces the limit and the one-row-per-device rule.
			List<CPUUtiliHour> cpuList = this.cpuMonitorService.queryHourMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(cpuList)) {
				for (CPUUtiliHour cpu : cpuList) {
					if (cpu.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(cpu.getDeviceId());
					out.setValue(cpu.getAvgValue().doubleValue());
					outList.add(out);
				}
			}
			return this.filterTopN(outList, topN);
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<MemoryUtiliHour> memoryList = this.memoryMonitorService.queryHourMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliHour memory : memoryList) {
					if (memory.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(memory.getDeviceId());
					out.setValue(memory.getAvgValue().doubleValue());
					// Same pattern as the latest-data path: the service's mergeMemory runs on the
					// row before its totals are read and formatted.
					this.memoryMonitorService.mergeMemory(memory);
					
					if( null != memory.getTotalTotalMemory()){
						Map<String, Object> formatTotalMemory = Utils.upgradeBit2Higher(memory.getTotalTotalMemory() * 8 * 1024, 2);
						out.setTotal(formatTotalMemory.get("value").toString() + formatTotalMemory.get("unit").toString());
					}else{
						out.setTotal("N/A");
					}
					if( null != memory.getTotalUsedMemory()){
						Map<String, Object> formatUsedMemory = Utils.upgradeBit2Higher(memory.getTotalUsedMemory() * 8 * 1024, 2); 
						out.setUsed(formatUsedMemory.get("value").toString() + formatUsedMemory.get("unit").toString());
					}else{
						out.setUsed("N/A");
					}
					if( null != memory.getTotalFreeMemory()){
						Map<String, Object> formatFreeMemory = Utils.upgradeBit2Higher(memory.getTotalFreeMemory() * 8 * 1024, 2);
						out.setFree(formatFreeMemory.get("value").toString() + formatFreeMemory.get("unit").toString());
					}else{
						out.setFree("N/A");
					}
					outList.add(out);
				}
			}
			return this.filterTopN(outList, topN);
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<PingHour> pingHours = this.pingMonitorService.queryHourResponseTimeTopN(deviceIds, isDescendingOrder,startTime, endTime, topN);
			if (!Utils.isEmpty(pingHours)) {
				for (PingHour pinghour : pingHours) {
					out = new TopNBaseItemOutDto();
					out.setDeviceId(pinghour.getDeviceId());
					// Truncated to a whole number exactly as on the latest-data path, so 12.8
					// ranks as 12.0.
					long value = new Double(pinghour.getResponseTime().doubleValue()).longValue();

					out.setValue((double) value); 
					outList.add(out);
				}
			}
			return this.filterTopN(outList, topN);
		} else if (MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Maps are keyed "deviceId" and "devicesNum". The count is kept as text in count and
			// parsed into value, so "15" becomes 15.0. A map missing either key is skipped.
			List<Map<String, Object>> apClientCounts = this.wirelessMonitorService.countHourWirlessTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(apClientCounts)) {
				for (Map<String, Object> apClientCountMap : apClientCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = apClientCountMap.get("deviceId");
					Object count = apClientCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		} 
		 else if (MonitorCategoryEnum.POE_PD.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Hourly powered-device counts per device, in the order the PoE service returns them.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerHourDBService.countPoeByPdDeviceTopN(deviceIds, startTime, endTime,topN);
			Set<String> deviceIdSet = Sets.newHashSet();
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
						deviceIdSet.add(deviceId.toString());
					}
				}
			}
			// Padding: when fewer than topN devices have counts, a zero row is added for every
			// requested device, including devices already listed. Real rows come first, so
			// filterTopN keeps the real count and fills the free slots with zeros in deviceIds
			// order. For example, topN 3, deviceIds [A, B, C] and a count only for B give B, A(0),
			// C(0). topN must be non-null here.
			if (outList.size() < topN.intValue()) {
				for (String deviceId : deviceIds) {
					TopNBaseItemOutDto outDto = new TopNBaseItemOutDto();
					outDto.setDeviceId(deviceId);
					outDto.setCount("0");
					outDto.setValue(0.0);
					outList.add(outDto);
				}
			}
		} else if (MonitorCategoryEnum.POE_CURRENT.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Hourly current rows at or below zero are skipped after parsing, so "0" or "-1.5"
			// never reaches the list. The day through quarter branches keep such rows.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerHourDBService.countPoeByCurrentTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("current");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						if(out.getValue() <= 0.0) {
						    continue;
						}
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_PORT_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Per-port power rows. When portIndex is present it becomes extInfo, so the dashboard
			// can tell the ports of one device apart.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerHourDBService.countPortPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("power");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						if (poePDCountMap.get("portIndex") != null) {
							out.setExtInfo(poePDCountMap.get("portIndex").toString());
						}
						outList.add(out);
					}
				}
			}
			// filterPortTopN keeps rows until topN distinct devices have been seen. A device may
			// therefore contribute several ports, and the result can exceed topN rows.
			return this.filterPortTopN(outList, topN);
		} else if (MonitorCategoryEnum.POE_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Total PoE power per device, read from "powerTotal".
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerHourDBService.countPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("powerTotal");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}else {
			// Categories not handled here reuse the latest-data logic. Passing null for the order
			// flag makes that method's storage branch return an empty list.
			return this.queryMonitorTopNByCurrent(topN, monitorCategoryId, deviceIds, startTime, endTime, null);
		}
		
		// The wireless and the PoE powered-device, current and total-power branches reach this
		// shared ranking step.
		return this.filterTopN(outList, topN);
	}
	/**
	 * Ranks devices over daily aggregate rows. The branch layout follows the hour path, but fan,
	 * flash and temperature are handled here with daily averages. Storage and installed apps are
	 * not handled, and any unmatched category returns an empty list. An empty device list returns
	 * an empty list before any query.
	 */
	@Override
	public List<TopNBaseItemOutDto> queryMonitorTopNByDay(Integer topN, String monitorCategoryId,
			List<String> deviceIds, Date startTime, Date endTime, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<CPUUtiliDay> cpuList = this.cpuMonitorService.queryDayMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(cpuList)) {
				for (CPUUtiliDay cpu : cpuList) {
					if (cpu.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(cpu.getDeviceId());
					out.setValue(cpu.getAvgValue().doubleValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<MemoryUtiliDay> memoryList = this.memoryMonitorService.queryDayMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliDay memory : memoryList) {
					if (memory.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(memory.getDeviceId());
					// The average must be stored first, because the local mergeMemory reads it
					// back from the DTO to derive missing used and free amounts.
					out.setValue(memory.getAvgValue());
					this.mergeMemory(out,memory.getTotalTotalMemory(),memory.getTotalUsedMemory(),memory.getTotalFreeMemory());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Daily fan rows are ranked by their average speed. Rows without one are skipped so
			// they do not take a device slot.
			List<FanDay> fanList = this.fanMonitorService.queryDayMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(fanList)) {
				for (FanDay fan : fanList) {
					if (fan.getAvgSpeed() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(fan.getDeviceId());
					out.setValue(fan.getAvgSpeed());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Daily flash rows are ranked by their average value.
			List<FlashUtiliDay> flashList = this.flashMonitorService.queryDayMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(flashList)) {
				for (FlashUtiliDay flash : flashList) {
					if (flash.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(flash.getDeviceId());
					out.setValue(flash.getAvgValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<TemperatureDay> temperatureList = null;
			// With topN null, no query runs, so the list stays null and the method returns an
			// empty list below. The latest-data path instead queries every row in that case.
			if (topN != null) {
				temperatureList = this.temperatureMonitorService.queryDayMonitorTopN(deviceIds, startTime, endTime,topN);
			} 
			List<String> devicesId = new ArrayList<String>();
			if (!Utils.isEmpty(temperatureList)) {
				for (TemperatureDay temperature : temperatureList) {
					// Keeps the first daily row per device and skips rows with no average, as on
					// the latest-data path.
					if( devicesId.contains(temperature.getDeviceId()) || temperature.getAvgValue() == null){
						continue;
					}
					devicesId.add(temperature.getDeviceId());
					out = new TopNBaseItemOutDto();
					out.setDeviceId(temperature.getDeviceId());
					out.setValue(temperature.getAvgValue());
					outList.add(out);
				}
			}
			if (topN == null) {
				return outList;
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Daily ping rows provide responseTimeAvg through a double cast, without the explicit
			// whole-number truncation used on the latest-data and hour paths.
			List<PingDay> pingHours = this.pingMonitorService.queryDayResponseTimeTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(pingHours)) {
				for (PingDay pinghour : pingHours) {
					out = new TopNBaseItemOutDto();
					out.setDeviceId(pinghour.getDeviceId());
					out.setValue((double)pinghour.getResponseTimeAvg()); 
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Daily client counts per AP, already ordered and limited by the wireless service and
			// parsed from "devicesNum".
			List<Map<String, Object>> apClientCounts = this.wirelessMonitorService.countDayWirlessTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(apClientCounts)) {
				for (Map<String, Object> apClientCountMap : apClientCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = apClientCountMap.get("deviceId");
					Object count = apClientCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}else if (MonitorCategoryEnum.POE_PD.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerDayDBService.countPoeByPdDeviceTopN(deviceIds, startTime, endTime,topN);
			Set<String> deviceIdSet = Sets.newHashSet();
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
						deviceIdSet.add(deviceId.toString());
					}
				}
			}
			// Same zero-row padding as the hourly branch, with the real counts first so filterTopN
			// prefers them. topN must be non-null here.
			if (outList.size() < topN.intValue()) {
				for (String deviceId : deviceIds) {
					TopNBaseItemOutDto outDto = new TopNBaseItemOutDto();
					outDto.setDeviceId(deviceId);
					outDto.setCount("0");
					outDto.setValue(0.0);
					outList.add(outDto);
				}
			}
		} else if (MonitorCategoryEnum.POE_CURRENT.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Daily current rows are kept even when zero or negative, unlike the hourly branch and
			// the latest-data path.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerDayDBService.countPoeByCurrentTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("current");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_PORT_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Unlike the hour path, per-port rows go through filterTopN at the end, so only the
			// first port row of each device survives.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerDayDBService.countPortPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("power");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						if (poePDCountMap.get("portIndex") != null) {
							out.setExtInfo(poePDCountMap.get("portIndex").toString());
						}
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Daily total PoE power per device, read from "powerTotal".
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerDayDBService.countPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("powerTotal");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}
		// Shared ranking step for every daily branch except temperature with a null topN.
		return this.filterTopN(outList, topN);
	}
	
	/**
	 * Fills the total, used and free text fields of an item from stored memory amounts, deriving
	 * what is missing. When the total and the item's value (average utilisation percent) are both
	 * known, a missing used amount is total * percent / 100 truncated to a long, and a missing
	 * free amount is total minus used. For example, total 1000 at 37.5 gives used 375 and free
	 * 625. Each amount is then scaled by 8 * 1024 and formatted by Utils.upgradeBit2Higher, and
	 * absent amounts become "N/A".
	 */
	private void mergeMemory(TopNBaseItemOutDto out,Long totalTotalMemory,Long totalUsedMemory,Long totalFreeMemory){
		
		Double avgUtilization = out.getValue();
		
		if (totalTotalMemory != null && avgUtilization != null) {
			if (totalUsedMemory == null) {
				totalUsedMemory = (long) (totalTotalMemory * avgUtilization / 100);
			}
			if (totalFreeMemory == null) {
				// Uses whichever used amount is now set, supplied or derived, so a derived free
				// amount always adds up to the total with it.
				totalFreeMemory = totalTotalMemory - totalUsedMemory;
			}
		}
		if( null != totalTotalMemory){
			Map<String, Object> formatTotalMemory = Utils.upgradeBit2Higher(totalTotalMemory * 8 * 1024,2);
			out.setTotal(formatTotalMemory.get("value").toString() + formatTotalMemory.get("unit").toString());
		}else{
			out.setTotal("N/A");
		}
		if( null != totalUsedMemory){
			Map<String, Object> formatUsedMemory = Utils.upgradeBit2Higher(totalUsedMemory * 8 * 1024,2); 
			out.setUsed(formatUsedMemory.get("value").toString() + formatUsedMemory.get("unit").toString());
		}else{
			out.setUsed("N/A");
		}
		if( null != totalFreeMemory){
			Map<String, Object> formatFreeMemory = Utils.upgradeBit2Higher(totalFreeMemory * 8 * 1024,2);
			out.setFree(formatFreeMemory.get("value").toString() + formatFreeMemory.get("unit").toString());
		}else{
			out.setFree("N/A");
		}
	}
	
	/**
	 * Ranks devices over weekly aggregate rows. It is built the same way as the day path but reads
	 * the weekly monitor queries and the weekly PoE service. Temperature with a null topN again
	 * returns an empty list.
	 */
	@Override
	public List<TopNBaseItemOutDto> queryMonitorTopNByWeek(Integer topN, String monitorCategoryId,
			List<String> deviceIds, Date startTime, Date endTime, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			
			// Weekly CPU averages, ordered and limited by the CPU service. Rows with a null
			// average are skipped.
			List<CPUUtiliWeek> cpuList = this.cpuMonitorService.queryWeekMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(cpuList)) {
				for (CPUUtiliWeek cpu : cpuList) {
					if (cpu.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(cpu.getDeviceId());
					out.setValue(cpu.getAvgValue().doubleValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<MemoryUtiliWeek> memoryList = this.memoryMonitorService.queryWeekMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliWeek memory : memoryList) {
					if (memory.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(memory.getDeviceId());
					out.setValue(memory.getAvgValue());
					// The DTO value is set first because mergeMemory derives the used and free
					// amounts from it.
					this.mergeMemory(out,memory.getTotalTotalMemory(),memory.getTotalUsedMemory(),memory.getTotalFreeMemory());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<FanWeek> fanList = this.fanMonitorService.queryWeekMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(fanList)) {
				for (FanWeek fan : fanList) {
					if (fan.getAvgSpeed() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(fan.getDeviceId());
					out.setValue(fan.getAvgSpeed());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<FlashUtiliWeek> flashList = this.flashMonitorService.queryWeekMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(flashList)) {
				for (FlashUtiliWeek flash : flashList) {
					if (flash.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(flash.getDeviceId());
					out.setValue(flash.getAvgValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<TemperatureWeek> temperatureList = null;
			// Without topN, no weekly temperature query runs, and the empty list is returned
			// unranked below.
			if (topN != null) {
				temperatureList = this.temperatureMonitorService.queryWeekMonitorTopN(deviceIds, startTime, endTime,topN);
			} 
			List<String> devicesId = new ArrayList<String>();
			if (!Utils.isEmpty(temperatureList)) {
				for (TemperatureWeek temperature : temperatureList) {
					if( devicesId.contains(temperature.getDeviceId()) || temperature.getAvgValue() == null){
						continue;
					}
					devicesId.add(temperature.getDeviceId());
					out = new TopNBaseItemOutDto();
					out.setDeviceId(temperature.getDeviceId());
					out.setValue(temperature.getAvgValue());
					outList.add(out);
				}
			}
			if (topN == null) {
				return outList;
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
		    // Weekly ping rows use responseTimeAvg as returned, cast to double.
		    List<PingWeek> pingHours = this.pingMonitorService.queryWeekResponseTimeTopN(deviceIds, isDescendingOrder,
		            startTime, endTime, topN);
		    if (!Utils.isEmpty(pingHours)) {
		        for (PingWeek pingWeek : pingHours) {
		            out = new TopNBaseItemOutDto();
		            out.setDeviceId(pingWeek.getDeviceId());
		            out.setValue((double) pingWeek.getResponseTimeAvg());
		            outList.add(out);
		        }
		    }
		} else if (MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> apClientCounts = this.wirelessMonitorService.countWeekWirlessTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(apClientCounts)) {
				for (Map<String, Object> apClientCountMap : apClientCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = apClientCountMap.get("deviceId");
					Object count = apClientCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}else if (MonitorCategoryEnum.POE_PD.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerWeekDBService.countPoeByPdDeviceTopN(deviceIds, startTime, endTime,topN);
			Set<String> deviceIdSet = Sets.newHashSet();
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
						deviceIdSet.add(deviceId.toString());
					}
				}
			}
			// Zero-row padding as in the other periods, so requested devices without counts can
			// fill the remaining slots.
			if (outList.size() < topN.intValue()) {
				for (String deviceId : deviceIds) {
					TopNBaseItemOutDto outDto = new TopNBaseItemOutDto();
					outDto.setDeviceId(deviceId);
					outDto.setCount("0");
					outDto.setValue(0.0);
					outList.add(outDto);
				}
			}
		} else if (MonitorCategoryEnum.POE_CURRENT.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Weekly current rows are not filtered for zero values here.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerWeekDBService.countPoeByCurrentTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("current");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_PORT_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Per-port weekly power. The common exit keeps only the first port row per device.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerWeekDBService.countPortPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("power");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						if (poePDCountMap.get("portIndex") != null) {
							out.setExtInfo(poePDCountMap.get("portIndex").toString());
						}
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerWeekDBService.countPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("powerTotal");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}
		
		// Shared ranking step for the weekly branches.
		return this.filterTopN(outList, topN);
	}

	/**
	 * Ranks devices over monthly aggregate rows, with the same structure as the day and week
	 * paths. In the PoE current branch, the month and quarter paths also copy portIndex into
	 * extInfo.
	 */
	@Override
	public List<TopNBaseItemOutDto> queryMonitorTopNByMonth(Integer topN, String monitorCategoryId,
			List<String> deviceIds, Date startTime, Date endTime, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<CPUUtiliMonth> cpuList = this.cpuMonitorService.queryMonthMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(cpuList)) {
				for (CPUUtiliMonth cpu : cpuList) {
					if (cpu.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(cpu.getDeviceId());
					out.setValue(cpu.getAvgValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Monthly memory rows use the local mergeMemory, so missing used or free amounts are
			// derived from the total and the average.
			List<MemoryUtiliMonth> memoryList = this.memoryMonitorService.queryMonthMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliMonth memory : memoryList) {
					if (memory.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(memory.getDeviceId());
					out.setValue(memory.getAvgValue());
					this.mergeMemory(out,memory.getTotalTotalMemory(),memory.getTotalUsedMemory(),memory.getTotalFreeMemory());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<FanMonth> fanList = this.fanMonitorService.queryMonthMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(fanList)) {
				for (FanMonth fan : fanList) {
					if (fan.getAvgSpeed() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(fan.getDeviceId());
					out.setValue(fan.getAvgSpeed());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<FlashUtiliMonth> flashList = this.flashMonitorService.queryMonthMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(flashList)) {
				for (FlashUtiliMonth flash : flashList) {
					if (flash.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(flash.getDeviceId());
					out.setValue(flash.getAvgValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<TemperatureMonth> temperatureList = null;
			if (topN != null) {
				// Monthly temperature is queried only when topN is set, and one row per device is
				// kept.
				temperatureList = this.temperatureMonitorService.queryMonthMonitorTopN(deviceIds, startTime, endTime,topN);
			} 
			List<String> devicesId = new ArrayList<String>();
			if (!Utils.isEmpty(temperatureList)) {
				for (TemperatureMonth temperature : temperatureList) {
					if( devicesId.contains(temperature.getDeviceId()) || temperature.getAvgValue() == null){
						continue;
					}
					devicesId.add(temperature.getDeviceId());
					out = new TopNBaseItemOutDto();
					out.setDeviceId(temperature.getDeviceId());
					out.setValue(temperature.getAvgValue());
					outList.add(out);
				}
			}
			if (topN == null) {
				return outList;
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
		    // Monthly ping rows use responseTimeAvg as returned.
		    List<PingMonth> pingHours = this.pingMonitorService.queryMonthResponseTimeTopN(deviceIds, isDescendingOrder,
		            startTime, endTime, topN);
		    if (!Utils.isEmpty(pingHours)) {
		        for (PingMonth pingMonth : pingHours) {
		            out = new TopNBaseItemOutDto();
		            out.setDeviceId(pingMonth.getDeviceId());
		            out.setValue((double) pingMonth.getResponseTimeAvg());
		            outList.add(out);
		        }
		    }
		} else if (MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> apClientCounts = this.wirelessMonitorService.countMonthWirlessTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(apClientCounts)) {
				for (Map<String, Object> apClientCountMap : apClientCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = apClientCountMap.get("deviceId");
					Object count = apClientCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}else if (MonitorCategoryEnum.POE_PD.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerMonthDBService.countPoeByPdDeviceTopN(deviceIds, startTime, endTime,topN);
			Set<String> deviceIdSet = Sets.newHashSet();
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
						deviceIdSet.add(deviceId.toString());
					}
				}
			}
			// Same zero-row padding; the real counts precede the pads so filterTopN keeps them.
			if (outList.size() < topN.intValue()) {
				for (String deviceId : deviceIds) {
					TopNBaseItemOutDto outDto = new TopNBaseItemOutDto();
					outDto.setDeviceId(deviceId);
					outDto.setCount("0");
					outDto.setValue(0.0);
					outList.add(outDto);
				}
			}
		} else if (MonitorCategoryEnum.POE_CURRENT.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerMonthDBService.countPoeByCurrentTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("current");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						// Unlike the hour through week current branches, monthly current rows
						// carry portIndex as extInfo. Each map must contain that key, because its
						// value is converted with toString without a null check.
						out.setExtInfo(poePDCountMap.get("portIndex").toString());  
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_PORT_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			// Per-port monthly power. portIndex is copied only when present.
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerMonthDBService.countPortPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("power");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						if (poePDCountMap.get("portIndex") != null) {
							out.setExtInfo(poePDCountMap.get("portIndex").toString());
						}
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerMonthDBService.countPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("powerTotal");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}
	
		// Shared ranking step for the monthly branches.
		return this.filterTopN(outList, topN);
	}
	
	/**
	 * Ranks devices over quarterly aggregate rows, mirroring the month path, including portIndex
	 * as extInfo in the PoE current branch.
	 */
	@Override
	public List<TopNBaseItemOutDto> queryMonitorTopNByQuarter(Integer topN, String monitorCategoryId,
			List<String> deviceIds, Date startTime, Date endTime, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<CPUUtiliQuarter> cpuList = this.cpuMonitorService.queryQuarterMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(cpuList)) {
				for (CPUUtiliQuarter cpu : cpuList) {
					if (cpu.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(cpu.getDeviceId());
					out.setValue(cpu.getAvgValue().doubleValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<MemoryUtiliQuarter> memoryList = this.memoryMonitorService.queryQuarterMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliQuarter memory : memoryList) {
					if (memory.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(memory.getDeviceId());
					out.setValue(memory.getAvgValue());
					// Same local memory merge as day, week and month, fed by the quarterly totals.
					this.mergeMemory(out,memory.getTotalTotalMemory(),memory.getTotalUsedMemory(),memory.getTotalFreeMemory());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<FanQuarter> fanList = this.fanMonitorService.queryQuarterMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(fanList)) {
				for (FanQuarter fan : fanList) {
					if (fan.getAvgSpeed() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(fan.getDeviceId());
					out.setValue(fan.getAvgSpeed());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<FlashUtiliQuarter> flashList = this.flashMonitorService.queryQuarterMonitorTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(flashList)) {
				for (FlashUtiliQuarter flash : flashList) {
					if (flash.getAvgValue() == null) {
						continue;
					}
					out = new TopNBaseItemOutDto();
					out.setDeviceId(flash.getDeviceId());
					out.setValue(flash.getAvgValue());
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<TemperatureQuarter> temperatureList = null;
			if (topN != null) {
				// Quarterly temperature is queried only when topN is set, and a null topN returns
				// an empty list.
				temperatureList = this.temperatureMonitorService.queryQuarterMonitorTopN(deviceIds, startTime, endTime,topN);
			} 
			List<String> devicesId = new ArrayList<String>();
			if (!Utils.isEmpty(temperatureList)) {
				for (TemperatureQuarter temperature : temperatureList) {
					if( devicesId.contains(temperature.getDeviceId()) || temperature.getAvgValue() == null){
						continue;
					}
					devicesId.add(temperature.getDeviceId());
					out = new TopNBaseItemOutDto();
					out.setDeviceId(temperature.getDeviceId());
					out.setValue(temperature.getAvgValue());
					outList.add(out);
				}
			}
			if (topN == null) {
				return outList;
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
		    // Quarterly ping rows use responseTimeAvg as returned.
		    List<PingQuarter> pingHours = this.pingMonitorService.queryQuarterResponseTimeTopN(deviceIds,
		            isDescendingOrder, startTime, endTime, topN);
		    if (!Utils.isEmpty(pingHours)) {
		        for (PingQuarter pingQuarter : pingHours) {
		            out = new TopNBaseItemOutDto();
		            out.setDeviceId(pingQuarter.getDeviceId());
		            out.setValue((double) pingQuarter.getResponseTimeAvg());
		            outList.add(out);
		        }
		    }
		} else if (MonitorCategoryEnum.WIRELESS_CLIENTSINFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> apClientCounts = this.wirelessMonitorService.countQuarterWirlessTopN(deviceIds, isDescendingOrder, startTime, endTime, topN);
			if (!Utils.isEmpty(apClientCounts)) {
				for (Map<String, Object> apClientCountMap : apClientCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = apClientCountMap.get("deviceId");
					Object count = apClientCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_PD.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerQuarterDBService.countPoeByPdDeviceTopN(deviceIds, startTime, endTime,topN);
			Set<String> deviceIdSet = Sets.newHashSet();
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("devicesNum");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
						deviceIdSet.add(deviceId.toString());
					}
				}
			}
			// Same zero-row padding; topN must be non-null.
			if (outList.size() < topN.intValue()) {
				for (String deviceId : deviceIds) {
					TopNBaseItemOutDto outDto = new TopNBaseItemOutDto();
					outDto.setDeviceId(deviceId);
					outDto.setCount("0");
					outDto.setValue(0.0);
					outList.add(outDto);
				}
			}
		} else if (MonitorCategoryEnum.POE_CURRENT.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerQuarterDBService.countPoeByCurrentTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("current");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						// Quarterly current rows also require "portIndex", which becomes extInfo.
						out.setExtInfo(poePDCountMap.get("portIndex").toString());
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_PORT_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerQuarterDBService.countPortPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("power");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						if (poePDCountMap.get("portIndex") != null) {
							out.setExtInfo(poePDCountMap.get("portIndex").toString());
						}
						outList.add(out);
					}
				}
			}
		} else if (MonitorCategoryEnum.POE_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
			List<Map<String, Object>> poePDCounts = this.devicePoEPowerQuarterDBService.countPoeByPowerTopN(deviceIds, startTime, endTime,topN);
			if (!Utils.isEmpty(poePDCounts)) {
				for (Map<String, Object> poePDCountMap : poePDCounts) {
					out = new TopNBaseItemOutDto();
					Object deviceId = poePDCountMap.get("deviceId");
					Object count = poePDCountMap.get("powerTotal");
					if (deviceId != null && count != null) {
						out.setDeviceId(deviceId.toString());
						out.setCount(count.toString());
						out.setValue(Double.valueOf(out.getCount()));
						outList.add(out);
					}
				}
			}
		}
	
		// Shared ranking step for the quarterly branches.
		return this.filterTopN(outList, topN);
	}
	
	/**
	 * Ranks storage items in their incoming order, treating the device id joined with extInfo as
	 * the identity. One device can therefore hold several slots, one per storage description. For
	 * example, with topN 2 and rows (A, disk1), (A, disk1), (A, disk2), both ranks go to device A.
	 * Values are rounded, rankings start at 1, and device details are looked up once for the
	 * distinct devices. topN must be non-null.
	 */
	private List<TopNBaseItemOutDto> filterStorageTopN(List<TopNBaseItemOutDto> inputList, Integer topN) {
		
		List<TopNBaseItemOutDto> rs = new ArrayList<TopNBaseItemOutDto>();
		List<String> idNames = new ArrayList<String>();
		List<String> deviceIds = new ArrayList<String>();
		if (!Utils.isEmpty(inputList)) {
			// The pattern "#.##" rounds with DecimalFormat's default half-even mode and drops
			// trailing zeros: 45.678 becomes "45.68" and then 45.68, and 3.0 becomes "3" and then
			// 3.0. The item that triggers the break below is rounded too, even though it is not
			// kept.
			DecimalFormat df = new DecimalFormat("#.##");
			for (TopNBaseItemOutDto monitor : inputList) {
				monitor.setValue(Double.valueOf(df.format(monitor.getValue())));
				if (idNames.size() >= topN) {
					break;
				}
				// Plain string concatenation, so a null extInfo becomes "null" inside the key.
				// Rows of one device with equal descriptions count once.
				if (idNames.indexOf(monitor.getDeviceId() + monitor.getExtInfo()) >= 0) {
					continue;
				}
				idNames.add(monitor.getDeviceId() + monitor.getExtInfo());
				// Collects each device id once, only for the single device lookup below.
				if (deviceIds.indexOf(monitor.getDeviceId()) < 0) {
					deviceIds.add(monitor.getDeviceId());
				}
				monitor.setRankingId(rs.size() + 1);
				rs.add(monitor);
			}
			
			// Requests only the four fields copied below, in one query for all ranked devices.
			List<Device> devices = this.deviceDBService.queryIn(deviceIds, new String[] { "ipAddr", "sysName", "siteName", "networkName" });
			// With no device records found, the ranked list is returned without IP, name or
			// organisation info.
			if (Utils.isEmpty(devices)) {
				return rs;
			}
			Map<String, Device> id2Device = new HashMap<String, Device>();
			for (Device device : devices) {
				id2Device.put(device.getId(), device);
			}
			
			for (TopNBaseItemOutDto monitor : rs) {
				Device device = id2Device.get(monitor.getDeviceId());
				if (null == device) {
					continue;
				}
				monitor.setDeviceIP(device.getIpAddr());
				monitor.setDeviceName(device.getSysName());
				// orgInfo joins site and network with a hyphen, and a null part shows as "null".
				monitor.setOrgInfo(device.getSiteName() + "-" + device.getNetworkName());
			}
			
			return rs;
		} else {
			return rs;
		}
		
	}
	
	/**
	 * Port-level ranking that never removes duplicate devices. Items are taken in order until topN
	 * distinct device ids have been seen, and the loop stops only at the next item after that.
	 * With topN 2 and rows A, A, B, A, the result is A, A, B with ranks 1 to 3, so more than topN
	 * rows can come back. Values are rounded and device details attached as in filterTopN.
	 */
	public List<TopNBaseItemOutDto> filterPortTopN(List<TopNBaseItemOutDto> monitorList, Integer topN) {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		Set<String> deviceIds = Sets.newHashSet();
		if (!Utils.isEmpty(monitorList)) {
			DecimalFormat df = new DecimalFormat("#.##");
			for (TopNBaseItemOutDto monitor : monitorList) {
				monitor.setValue(Double.valueOf(df.format(monitor.getValue())));
				// Compares the number of distinct devices, not the number of rows, with topN.
				if (deviceIds.size() >= topN) {
					break;
				}
				deviceIds.add(monitor.getDeviceId());
				monitor.setRankingId(outList.size() + 1);
				outList.add(monitor);
			}
			
			// The set is copied to a list for the query. Order does not matter because results are
			// matched through a map.
			List<Device> devices = this.deviceDBService.queryIn(Lists.newArrayList(deviceIds), new String[] { "ipAddr", "sysName", "siteName", "networkName" });
			if (Utils.isEmpty(devices)) {
				return outList;
			}
			Map<String, Device> id2Device = new HashMap<String, Device>();
			for (Device device : devices) {
				id2Device.put(device.getId(), device);
			}
			
			for (TopNBaseItemOutDto monitor : outList) {
				Device device = id2Device.get(monitor.getDeviceId());
				if (null == device) {
					continue;
				}
				monitor.setDeviceIP(device.getIpAddr());
				monitor.setDeviceName(device.getSysName());
				monitor.setOrgInfo(device.getSiteName() + "-" + device.getNetworkName());
			}
			
			return outList;
		} else {
			return outList;
		}
		
	}

	/**
	 * Shared ranking step. It walks the already ordered input, rounds each value to at most two
	 * decimals, and keeps only the first item per device id until topN devices are held, numbering
	 * them 1 to n. It then looks up the kept devices in one query and copies IP, system name and
	 * "site-network" onto each item. The input items themselves are changed and returned, and topN
	 * must be non-null. For example, topN 2 with A 5, A 3, B 4, C 1 gives A rank 1 (5) and B rank
	 * 2 (4).
	 */
	public List<TopNBaseItemOutDto> filterTopN(List<TopNBaseItemOutDto> monitorList, Integer topN) {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		List<String> deviceIds = new ArrayList<String>();
		if (!Utils.isEmpty(monitorList)) {
			DecimalFormat df = new DecimalFormat("#.##");
			for (TopNBaseItemOutDto monitor : monitorList) {
				monitor.setValue(Double.valueOf(df.format(monitor.getValue())));
				// Checked before the duplicate test, so the loop ends as soon as topN devices are
				// held, and later items are never examined beyond rounding the one that triggers
				// the break.
				if (deviceIds.size() >= topN) {
					break;
				}
				// A linear search over the kept ids using String equality. Later rows of a device
				// that is already kept are dropped even if their value is higher.
				if (deviceIds.indexOf(monitor.getDeviceId()) >= 0) {
					continue;
				}
				deviceIds.add(monitor.getDeviceId());
				monitor.setRankingId(outList.size() + 1);
				outList.add(monitor);
			}
			
			List<Device> devices = this.deviceDBService.queryIn(deviceIds, new String[] { "ipAddr", "sysName", "siteName", "networkName" });
			// With no device records, the ranked items are returned with only id, value, count and
			// rankingId.
			if (Utils.isEmpty(devices)) {
				return outList;
			}
			Map<String, Device> id2Device = new HashMap<String, Device>();
			// If the store returns two records with the same id, the later one wins.
			for (Device device : devices) {
				id2Device.put(device.getId(), device);
			}
			
			for (TopNBaseItemOutDto monitor : outList) {
				Device device = id2Device.get(monitor.getDeviceId());
				if (null == device) {
					continue;
				}
				monitor.setDeviceIP(device.getIpAddr());
				monitor.setDeviceName(device.getSysName());
				monitor.setOrgInfo(device.getSiteName() + "-" + device.getNetworkName());
			}
			
			return outList;
		} else {
			return outList;
		}
		
	}

	/**
	 * Counts alarms per device through countDeviceAlarms, with null as its second argument. The
	 * devices are ranked with filterTopN in the order the alarm service returns them. An empty
	 * device list returns an empty list without a query.
	 */
	@Override
	public List<TopNBaseItemOutDto> deviceAlarmCountTopN(List<String> categorys, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) throws Exception {
	
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		
		List<Map<String, Object>> devAlarmCounts = this.alarmDBService.countDeviceAlarms(deviceIds, null);
		if (!Utils.isEmpty(devAlarmCounts)) {
			for (Map<String, Object> devAlarmCountMap : devAlarmCounts) {
				out = new TopNBaseItemOutDto();
				Object deviceId = devAlarmCountMap.get("deviceId");
				// "devicesNum" carries the alarm count. It is kept as text in count and parsed
				// into value, so "7" becomes 7.0.
				Object count = devAlarmCountMap.get("devicesNum");
				
				if (deviceId != null && count != null) {
					out.setDeviceId(deviceId.toString());
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					
					outList.add(out);
				}
			}
		}
		
		return this.filterTopN(outList, topN);
		
	}

	/**
	 * Counts live wireless clients per access point. The maps key the AP as "apId" rather than
	 * "deviceId". That id becomes the item's device id, so filterTopN attaches the AP's own device
	 * details and keeps one row per AP.
	 */
	@Override
	public List<TopNBaseItemOutDto> countClientByAp(List<String> categorys, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) throws Exception {
	
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) { 
			return outList;
		}
		
		// Every map must carry both "apId" and "devicesNum"; a map missing either is skipped.
		List<Map<String, Object>> apClientCounts = this.wirelessClientDBService.countClientByAp(deviceIds);
		if (!Utils.isEmpty(apClientCounts)) {
			for (Map<String, Object> apClientCountMap : apClientCounts) {
				out = new TopNBaseItemOutDto();
				Object deviceId = apClientCountMap.get("apId");
				Object count = apClientCountMap.get("devicesNum");
				if (deviceId != null && count != null) {
					out.setDeviceId(deviceId.toString());
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					outList.add(out);
				}
			}
		}
		
		return this.filterTopN(outList, topN);
		
	}

	/**
	 * Totals client counts per SSID over all returned maps, then sorts by total in descending
	 * order and returns the first topN. It does not use filterTopN, so items have no device id,
	 * rankingId or device details, and the SSID sits in extInfo. For example, rows guest 3, corp
	 * 5, guest 4 give guest 7.0, then corp 5.0.
	 */
	@Override
	public List<TopNBaseItemOutDto> countClientBySsid(List<String> categorys, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		List<Map> ssidClientCounts = this.wirelessClientDBService.countClientOnlyBySsid(deviceIds);
		// Records each SSID once in first-seen order. Collections.sort is stable, so SSIDs with
		// equal totals keep that order in the result.
		List<String> ssids = new ArrayList<String>();
		Map<String, Double> clientCountMap = new HashMap<String, Double>();
		if (!Utils.isEmpty(ssidClientCounts)) {
			Double sum = 0.00;
			for (Map<String, Object> ssidClientCountMap : ssidClientCounts) {
				Object ssidObj = ssidClientCountMap.get("ssid");
				Object countObj = ssidClientCountMap.get("sum");
				
				if (ssidObj != null && countObj != null) {
					String ssid = ssidObj.toString();
					String count = countObj.toString();
					// Blank SSIDs or counts, as judged by Utils.isEmpty, are ignored. Each count
					// is parsed with Double.valueOf, so a non-numeric count throws
					// NumberFormatException.
					if (!Utils.isEmpty(ssid) && !Utils.isEmpty(count)) {
						if(Utils.isEmpty(ssids) || !ssids.contains(ssid)) {
							ssids.add(ssid);
						}
						// Adds to the running total for this SSID, or starts one when the SSID is
						// new.
						sum = clientCountMap.get(ssid);
						if(sum != null) {
							sum = sum + Double.valueOf(count);
							clientCountMap.put(ssid, sum);
						}else {
							clientCountMap.put(ssid, Double.valueOf(count));
					}
					
				}
				}
			}
			if( !Utils.isEmpty(ssids) ){
				for( String ssid : ssids){
					out = new TopNBaseItemOutDto();
					out.setExtInfo(ssid);
					// The count text is the Double's string form, for example "7.0". Other methods
					// keep the raw source text instead.
					out.setCount(clientCountMap.get(ssid).toString());
					out.setValue(clientCountMap.get(ssid));
					outList.add(out);
				}
			}
		}
		// 排序
		Collections.sort(outList, new Comparator<TopNBaseItemOutDto>() {
			@Override
			public int compare(TopNBaseItemOutDto o1, TopNBaseItemOutDto o2) {
				// Compares o2 with o1 to put the largest totals first. Every value is non-null
				// because each came from the totals map.
				return o2.getValue().compareTo(o1.getValue());	
			}
		});
		// 返回前 topN 条
		return outList.subList(0, outList.size()>topN?topN:outList.size());
	}

	/**
	 * Counts clients grouped by the given type field. Each type label, with hyphens turned into
	 * spaces, becomes both deviceId and deviceName, so filterTopN treats every label as one entry.
	 * Two labels that differ only by hyphen versus space, such as "a-b" and "a b", collapse into
	 * the first one seen.
	 */
	@Override
	public List<TopNBaseItemOutDto> countClientByProtocolOrAuthenticationMode(List<String> categorys, List<String> deviceIds, Integer topN, Boolean isDescendingOrder, String type) throws Exception {
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		List<Map<String, Object>> typeClientCounts = this.wirelessClientDBService.countClientByType(deviceIds, type);
		if( !Utils.isEmpty(typeClientCounts) ){
			for( Map<String, Object> typeClientCountMap: typeClientCounts){
				out = new TopNBaseItemOutDto();
				Object typeGet = typeClientCountMap.get("type");
				Object count = typeClientCountMap.get("devicesNum");
				
				if (typeGet != null && count != null) {
					
					// String.replace changes every hyphen, not just the first.
					out.setDeviceId(typeGet.toString().replace("-", " "));
					out.setDeviceName(typeGet.toString().replace("-", " "));
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					outList.add(out);
				}
			}
		}
		return this.filterTopN(outList, topN);
	}
	
	/**
	 * Returns three items in fixed order: rogue, managed and standalone APs, each with its count
	 * as text and as value. filterTopN with 3 keeps all three, since their ids differ, and ranks
	 * them 1 to 3 by position, not by count. Its device lookup receives these labels as ids. There
	 * is no early return on an empty device list, so the count services receive whatever list is
	 * given.
	 */
	@Override
	public List<TopNBaseItemOutDto> countApInEveryType(List<String> categorys, List<String> deviceIds) throws Exception {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		// The three trailing null arguments pass no further filters to the rogue AP count.
		long rougeApCount = this.rougeApDBService.countRougeAP(deviceIds, null, null, null);
		TopNBaseItemOutDto out = new TopNBaseItemOutDto();
		out.setDeviceId("Rogue AP");
		out.setDeviceName("Rogue AP"); 
		out.setCount(String.valueOf(rougeApCount));
		out.setValue((double)rougeApCount);
		outList.add(out);
		
		// The managed count is the number of AP ids returned for the given controllers, so
		// duplicate ids in that list would count twice.
		List<String> apIds = this.deviceDBService.queryAPIdsByAcIds(deviceIds);
		out = new TopNBaseItemOutDto();
		out.setDeviceId("Managed AP");
		out.setDeviceName("Managed AP");
		out.setCount(String.valueOf(apIds.size()));
		out.setValue((double)apIds.size());
		outList.add(out);
		 
		// Standalone APs are counted directly by the device service for the given ids.
		long standaloneApCount = this.deviceDBService.countStandaloneApBy(deviceIds);
		out = new TopNBaseItemOutDto();
		out.setDeviceId("Standalone AP");
		out.setDeviceName("Standalone AP");
		out.setCount(String.valueOf(standaloneApCount));
		out.setValue((double)standaloneApCount);
		outList.add(out);
		
		return this.filterTopN(outList, 3);
	}
	
	/**
	 * Reads PoE power per port for the given devices. The limit is applied in the query and again
	 * in filterIngoreDeviceTopN, which keeps one row per port, so a device can hold several ranks.
	 * Every map with a device id and power must also carry "portIndex".
	 */
	@Override
	public List<TopNBaseItemOutDto> poePortPowerDeviceTopN(String deviceCategoryName, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		List<Map<String, Object>> poePDCounts = this.portPoEInfoDBService.countPortPoeByPowerDevice(deviceIds, topN);
		if (!Utils.isEmpty(poePDCounts)) {
			for (Map<String, Object> poePDCountMap : poePDCounts) {
				out = new TopNBaseItemOutDto();
				Object deviceId = poePDCountMap.get("deviceId");
				Object count = poePDCountMap.get("power");
				if (deviceId != null && count != null) {
					out.setDeviceId(deviceId.toString());
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					out.setExtInfo(poePDCountMap.get("portIndex").toString());
					outList.add(out);
				}
			}
		}
		// Ranks by port, not by device: no deduplication of device ids.
		return this.filterIngoreDeviceTopN(outList, topN);
	}
	
	/**
	 * Ranks the first topN items in their incoming order with no per-device deduplication,
	 * rounding values to two decimals and numbering them 1 to n. Device details come from
	 * queryDeviceInIds and are matched by scanning the device list for each item, so the cost
	 * grows with items times devices. topN must be non-null.
	 */
	private List<TopNBaseItemOutDto> filterIngoreDeviceTopN(List<TopNBaseItemOutDto> monitorList, Integer topN) {
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		Set<String> deviceIds = Sets.newHashSet();
		int count = 0;
		if (!Utils.isEmpty(monitorList)) {
			DecimalFormat df = new DecimalFormat("#.##");
			for (TopNBaseItemOutDto monitor : monitorList) {
				monitor.setValue(Double.valueOf(df.format(monitor.getValue())));
				// count always equals outList.size() here; it limits rows rather than distinct
				// devices.
				if (count >= topN) {
					break;
				}
				deviceIds.add(monitor.getDeviceId());
				monitor.setRankingId(outList.size() + 1);
				outList.add(monitor);
				count ++;
			}
			
			List<Device> devices = this.deviceDBService.queryDeviceInIds(Lists.newArrayList(deviceIds));
			if (Utils.isEmpty(devices)) {
				return outList;
			}
			// 获得设备信息
			for (TopNBaseItemOutDto monitor : outList) {
				for (Device device : devices) {
					// Every item has a non-null device id, because both callers add an item only
					// after checking its deviceId. A device record with a matching id fills the
					// item's IP, name and organisation text.
					if (monitor.getDeviceId().equals(device.getId())) {
						monitor.setDeviceIP(device.getIpAddr());
						monitor.setDeviceName(device.getSysName());
						monitor.setOrgInfo(device.getSiteName() + "-" + device.getNetworkName());
					}
				}
			}
			return outList;
		} else {
			return outList;
		}
	}

	/**
	 * Powered-device counts per device from port PoE info. When fewer than topN devices have
	 * counts, the list is padded with zero rows for every requested device. filterTopN keeps each
	 * counted device's real row because it comes before the pad. The latest-data path removes the
	 * zero rows again with filterZeroData.
	 */
	@Override
	public List<TopNBaseItemOutDto> poePDdeviceTopN(String deviceCategoryName, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) throws Exception {
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		List<Map<String, Object>> poePDCounts = this.portPoEInfoDBService.countPoeByPdDevice(deviceIds, topN);
		Set<String> deviceIdSet = Sets.newHashSet();
		if (!Utils.isEmpty(poePDCounts)) {
			for (Map<String, Object> poePDCountMap : poePDCounts) {
				out = new TopNBaseItemOutDto();
				Object deviceId = poePDCountMap.get("deviceId");
				Object count = poePDCountMap.get("devicesNum");
				if (deviceId != null && count != null) {
					out.setDeviceId(deviceId.toString());
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					outList.add(out);
					deviceIdSet.add(deviceId.toString());
				}
			}
		}
		// topN must be non-null, as intValue is called on it.
		if (outList.size() < topN.intValue()) {
			for (String deviceId : deviceIds) {
				TopNBaseItemOutDto outDto = new TopNBaseItemOutDto();
				outDto.setDeviceId(deviceId);
				outDto.setCount("0");
				outDto.setValue(0.0);
				outList.add(outDto);
			}
		}
		return this.filterTopN(outList, topN);
	}
	
	/**
	 * PoE current per port for the given devices. Non-positive readings are dropped before
	 * ranking, and ranking by port means one device can appear several times.
	 */
	@Override
	public List<TopNBaseItemOutDto> poeCurrentDeviceTopN(String deviceCategoryName, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) {
		
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		List<Map<String, Object>> poePDCounts = this.portPoEInfoDBService.countPoeByCurrentDevice(deviceIds, topN);
		if (!Utils.isEmpty(poePDCounts)) {
			for (Map<String, Object> poePDCountMap : poePDCounts) {
				out = new TopNBaseItemOutDto();
				Object deviceId = poePDCountMap.get("deviceId");
				Object count = poePDCountMap.get("current");
				if (deviceId != null && count != null) {
					out.setDeviceId(deviceId.toString());
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					// portIndex is required here, and it is set before the zero check, so a
					// dropped row is simply discarded.
					out.setExtInfo(poePDCountMap.get("portIndex").toString());  
					if(out.getValue() <= 0.0) {
						continue;
					} 
					outList.add(out);
				}
			}
		}
		return this.filterIngoreDeviceTopN(outList, topN);
	}


	/**
	 * Total PoE power per device, read from "powerTotal" and ranked by filterTopN with one row per
	 * device. The latest-data path then removes non-positive totals and ranks again.
	 */
	@Override
	public List<TopNBaseItemOutDto> poePowerDeviceTopN(String deviceCategoryName, List<String> deviceIds, Integer topN, Boolean isDescendingOrder) throws Exception {
		List<TopNBaseItemOutDto> outList = new ArrayList<TopNBaseItemOutDto>();
		TopNBaseItemOutDto out = null;
		if (Utils.isEmpty(deviceIds)) {
			return outList;
		}
		// The limit is passed to the query, and filterTopN enforces it again.
		List<Map<String, Object>> poePDCounts = this.portPoEInfoDBService.countPoeByPowerDevice(deviceIds, topN);
		if (!Utils.isEmpty(poePDCounts)) {
			for (Map<String, Object> poePDCountMap : poePDCounts) {
				out = new TopNBaseItemOutDto();
				Object deviceId = poePDCountMap.get("deviceId");
				Object count = poePDCountMap.get("powerTotal");
				if (deviceId != null && count != null) {
					out.setDeviceId(deviceId.toString());
					out.setCount(count.toString());
					out.setValue(Double.valueOf(out.getCount()));
					outList.add(out);
				}
			}
		}
		return this.filterTopN(outList, topN);
	}

}
