/*
 * Serves the event and alarm pages of the web API by reading events, trap logs and syslogs through
 * the injected database services and wrapping the rows into paged output objects. Each public
 * method reads filters and paging from a PagesInDto, queries one page of rows plus a matching
 * count, and returns both together. The unlinked-alarm query runs the per-device query once for
 * each end of a link, merges the two results, sorts them by time and cuts them into pages in
 * memory. The event search and the level counts also pass the current user's read authority from
 * the parent service to the database calls.
 */
package com.drarano.dview8.webapi.service.event.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.event.EventDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.EventInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.input.event.NoAlarmInDto;
import com.drarano.dview8.webapi.dto.input.event.NoLinkAlarmInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.AlarmOutDto;
import com.drarano.dview8.webapi.dto.output.event.EventOutDto;
import com.drarano.dview8.webapi.service.event.EventService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class EventServiceImpl extends AbstractAuthorityService
		implements EventService {

	@Autowired
	private MessageSource messageSource;
	@Autowired
	private EventDBService eventDBService;
	/**
	 * Trap log rows are read through this service for the "Trap" type in queryNoAlarmByDevice.
	 */
	@Autowired
	private TrapLogDBService trapEventDBService;
	/**
	 * Syslog rows are read through this service for the "SysLog" type in queryNoAlarmByDevice.
	 */
	@Autowired
	private SysLogDBService syslogEventDBService;

	@Override
	public Result<Map<String, Object>> listHistoryEventsByPage(PagesInDto<EventInDto> pagesInDto) {
		log.debug("show  EventInDto  list by page  start");
		// 初始化
		List<Event> sysLogList = new ArrayList<Event>();
		Long total = 0L;
		Integer pageSize = pagesInDto.getPageSize(),
				pageNo = pagesInDto.getPageNo();
		EventInDto eventInDto = pagesInDto.getEntity();
		// A missing filter entity is replaced by an empty one, so every filter below reads as
		// unset and the query runs unfiltered.
		if (eventInDto == null) {
			eventInDto = new EventInDto();
		}
		//查询条件
		String source = eventInDto.getSource();
		List<String> templateIds =eventInDto.getTemplateIds();
		List<String> levels =eventInDto.getLevels();
		//排序
		 Map<String, String> sorts = pagesInDto.getSorts();
		//时间
		Date startTime = Utils.convertString2Date(eventInDto.getStartTime()); 			
		Date endTime =Utils.convertString2Date(eventInDto.getEndTime()); 
			// The page and the total go through the same filter values, so the total counts all
			// matching rows and not just this page.
			sysLogList = eventDBService.queryByPage(source, templateIds, levels, startTime, endTime,
					pageNo, pageSize, sorts);
			 total = eventDBService.queryHistoryEventCount(source, templateIds, levels, startTime, endTime);
		// 结果 dto 封装
		Map<String,Object> objectMap=Maps.newHashMap();
		List<Map<String,Object>> sysLogDTOList = new ArrayList<Map<String,Object>>();
		Map<String, Object> sysLogMap = null;
		// Each row keeps only its id and level, so callers of this map see no other event fields.
		for (Event historyEvent : sysLogList) {
			sysLogMap = new HashMap<>();
			sysLogMap.put("eventId", historyEvent.getId());
			sysLogMap.put("level", historyEvent.getLevel());
			sysLogDTOList.add(sysLogMap);
		}
		objectMap.put("events", sysLogDTOList);
		objectMap.put("total", total);
		log.debug("show SysLog list  by page --{}" , objectMap);
		return Utils.success(objectMap);
	}

	@Override
	public PageOutDto<AlarmOutDto> listEvents(PagesInDto<String> pagesInDto) {
		PageOutDto<AlarmOutDto> page = new PageOutDto<AlarmOutDto>();
		AlarmOutDto outDto = new AlarmOutDto();
		String alarmId = pagesInDto.getEntity();
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();

		Locale locale = LocaleContextHolder.getLocale();
		// An empty alarm id is rejected before any query, with the message for the
		// "common.invalid.id" key looked up in the request's locale.
		if (Utils.isEmpty(alarmId)) {
			log.error("Failed query event ,because id is invalid");
			String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		page.setList(outDto.eventTo(eventDBService.queryPageByAlarmId(alarmId,pageNo,pageSize,pagesInDto.getSorts())));
		page.setTotal(eventDBService.countByAlarmId(alarmId));
		return page;
	}

	@Override
	public PageOutDto<AlarmOutDto> queryNoLinkAlarmByDevice(PagesInDto<NoLinkAlarmInDto> pagesInDto) throws Exception {
		PageOutDto<AlarmOutDto> page = new PageOutDto<AlarmOutDto>();
		long total = 0;
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		// Both sub-requests look up port events, one for the source device and ports and one for
		// the target device and ports, with the caller's sorts.
		PagesInDto<NoAlarmInDto> pagesInDto1 = buildSourceAlarmPageInDto(pagesInDto);
		PagesInDto<NoAlarmInDto> pagesInDto2 = buildTargetAlarmPageInDto(pagesInDto);
		PageOutDto<AlarmOutDto> page1 = queryNoAlarmByDevice(pagesInDto1);
		PageOutDto<AlarmOutDto> page2 = queryNoAlarmByDevice(pagesInDto2);
		// The total is the sum of both counts, so an event counted on both sides would be counted
		// twice.
		total = page1.getTotal()+page2.getTotal();
		List<AlarmOutDto> alarmList1 = page1.getList();
		List<AlarmOutDto> alarmList2 = page2.getList();
		List<AlarmOutDto> alarmList = Lists.newArrayList(); 
		if(!Utils.isEmpty(alarmList1)) {
			alarmList.addAll(alarmList1);
		}
		if(!Utils.isEmpty(alarmList2)) {
			alarmList.addAll(alarmList2);
		}
		// 排序
		Map<Integer, List<AlarmOutDto>> alarmMap = Maps.newHashMap();
		// The pageSize is unboxed to int here, so it must be non-null.
		sortAlarmByDate(alarmList,alarmMap,pageSize);
		// The page comes from the in-memory split, so a pageNo past the last page, or an empty
		// merged list that leaves the map empty, yields a null list.
		alarmList = alarmMap.get(pageNo);
		page.setList(alarmList);
		page.setTotal(total);
		return page;
	}

	@Override
	public PageOutDto<AlarmOutDto> queryNoAlarmByDevice(PagesInDto<NoAlarmInDto> pagesInDto) {
		PageOutDto<AlarmOutDto> page = new PageOutDto<AlarmOutDto>();
		AlarmOutDto outDto = new AlarmOutDto();
		// The entity is dereferenced without a check, so callers must always supply one.
		String detailedType = pagesInDto.getEntity().getDetailType();
		Long dateTimeLong = pagesInDto.getEntity().getDateTime();
		Date dateTime = null;
		// Zero, negative or null times are all treated as no time filter.
		if(dateTimeLong != null && dateTimeLong > 0) {
			dateTime = new Date(dateTimeLong);
		}
		String deviceId = pagesInDto.getEntity().getDeviceId();
		String level = pagesInDto.getEntity().getLevel();
		String message = pagesInDto.getEntity().getMessage();
		String type = pagesInDto.getEntity().getType();/*Port Monitor Trap SysLog*/
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		// The type is matched case-insensitively; a type that matches no branch returns the page
		// with no list and no total set.
		if("SysLog".equalsIgnoreCase(type)) {
			page.setList(outDto.syslogTo(
					syslogEventDBService.queryNoAlarmByDevice(deviceId,level,detailedType,message,dateTime,pageNo,pageSize,pagesInDto.getSorts())));
			page.setTotal(syslogEventDBService.countNoAlarmByDevice(deviceId,level,detailedType,message,dateTime));
		}else if("Trap".equalsIgnoreCase(type)) {
			page.setList(outDto.trapTo(
					trapEventDBService.queryNoAlarmByDevice(deviceId,level,detailedType,message,dateTime,pageNo,pageSize)));
			page.setTotal(trapEventDBService.countNoAlarmByDevice(deviceId,level,detailedType,message,dateTime));
		}else if(("Monitor").equalsIgnoreCase(type) || ("Port").equalsIgnoreCase(type)) {
			// "Monitor" and "Port" share this branch, and only port indexes that parse as integers
			// are passed as the port filter.
			List<Integer> portInts = Lists.newArrayList();
			List<String> portIndexes = pagesInDto.getEntity().getPortIndexes();
			if(!Utils.isEmpty(portIndexes)) {
				for (String port : portIndexes) {
					try {
						portInts.add(Integer.parseInt(port));
					} catch (Exception e) {
						// non-numeric port indexes are skipped
					}
				}
			}
			page.setList(outDto.eventTo(
					eventDBService.queryNoAlarmByDevice(deviceId, level, detailedType, message, dateTime, pageNo, pageSize, portInts)));
			page.setTotal(eventDBService.countNoAlarmByDevice(deviceId,level,detailedType,message,dateTime,portInts));
		}
		return page;
	}

	@Override
	public PageOutDto<EventOutDto> queryEventByPage(PagesInDto<ActiveEventInDto> pagesInDto) {
		PageOutDto<EventOutDto> page = new PageOutDto<EventOutDto>();
		EventOutDto outDto = new EventOutDto();
		String type = pagesInDto.getEntity().getType();
		String detailType = pagesInDto.getEntity().getDetailType();
		String name = pagesInDto.getEntity().getName();
		String ip = pagesInDto.getEntity().getIp();
		String siteId = pagesInDto.getEntity().getSiteId();
		String networkId = pagesInDto.getEntity().getNetworkId();
		String message = pagesInDto.getEntity().getMessage();
		String level = pagesInDto.getEntity().getLevel();
		String deviceCategory = pagesInDto.getEntity().getDeviceCategory();
		Boolean isAlarm = pagesInDto.getEntity().getIsAlarm();
		Long startTimeLong = pagesInDto.getEntity().getStartTime();
		Date startTime = null;
		if (startTimeLong != null && startTimeLong > 0) {
			startTime = new Date(startTimeLong);
		}
		Long endTimeLong = pagesInDto.getEntity().getEndTime();
		Date endTime = null;
		if (endTimeLong != null && endTimeLong > 0) {
			endTime = new Date(endTimeLong);
		}
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		// A missing or non-positive page size falls back to 10, and a missing or non-positive page
		// number falls back to 1, e.g. pageNo 0 with pageSize null becomes page 1 of 10.
		if (pageSize == null || pageSize <= 0) {
			pageSize = 10;
		}
		if (pageNo == null || pageNo <= 0) {
			pageNo = 1;
		}
		// The read authority is fetched for both the query and the count, so both calls receive
		// the same scope.
		List<Event> eventlist = eventDBService.queryEventByPage(type,detailType,name,ip,siteId,networkId,message,level,deviceCategory,isAlarm,
				startTime, endTime,pageNo,pageSize,pagesInDto.getSorts(),getUserReadAuthority());
		// The list is set only when rows came back; otherwise it keeps whatever default PageOutDto
		// has.
		if(!Utils.isEmpty(eventlist)) {
			page.setList(outDto.eventToEventOutDto(eventlist));
		}
		page.setTotal(eventDBService.countEventByPage(type,detailType,name,ip,siteId,networkId,message,level,deviceCategory,isAlarm,
				startTime, endTime,getUserReadAuthority()));
		return page;
	}

	@Override
	public Map<String, Long> countEventLevel() {
		// The authority list is fetched once and shared by all five counts.
		List<String> readNetworkIds = getUserReadAuthority();
		Map<String,Long> map = new HashMap<String,Long>();
		map.put("Critical", eventDBService.countHistoryEventcByLevel(null,"Critical",readNetworkIds));
		map.put("Info", eventDBService.countHistoryEventcByLevel(null,"Info",readNetworkIds));
		map.put("Warning", eventDBService.countHistoryEventcByLevel(null,"Warning",readNetworkIds));
		map.put("Normal", eventDBService.countHistoryEventcByLevel(null,"Normal",readNetworkIds));
		// A null level counts all levels for the "Total" entry.
		map.put("Total", eventDBService.countHistoryEventcByLevel(null,null,readNetworkIds));
		return map;
	}

	// 冒泡排序
	private void sortAlarmByDate(List<AlarmOutDto> alarmList, Map<Integer, List<AlarmOutDto>> alarmMap, int pageSize) {
		// An empty or null list leaves the map untouched.
		if(!Utils.isEmpty(alarmList)) {
			//排序前
			System.out.println("排序前：");
			for(AlarmOutDto d : alarmList) {
				System.out.println(d.getTime());
			}
			AlarmOutDto tempDate = null;
			// Bubble sort that moves the larger getTime value forward, giving the newest entries
			// first; the strict comparison keeps equal times in their original order, e.g. times
			// 5, 9, 7 become 9, 7, 5.
			for(int i=alarmList.size()-1;i>0;i--){
				for(int j=0;j<i;j++){
				if(alarmList.get(j+1).getTime()>alarmList.get(j).getTime()){
				tempDate = alarmList.get(j);
				alarmList.set(j, alarmList.get(j+1));
				alarmList.set(j+1, tempDate);
				}
				}
				}
			//排序后输出
			System.out.println("排序后：");
			for(AlarmOutDto d : alarmList) {
				System.out.println(d.getTime());
			}
			
			// The sorted list is cut into pages keyed from 1, each holding pageSize entries; e.g.
			// 5 alarms with pageSize 2 give pages 1 and 2 with two each and page 3 with one.
			int num = 0;
			int index = 1;
			List<AlarmOutDto> alarms = Lists.newArrayList();
			for (AlarmOutDto d : alarmList) {
				alarms.add(d);
				num++;
				// A zero or negative pageSize closes a page after every entry, since num is at
				// least 1 here.
				if(num>=pageSize) {
					alarmMap.put(index, alarms);
					alarms = Lists.newArrayList();
					index +=1;
					num = 0;
				}
			}
			// The last, partly filled page is stored after the loop; when the count divides
			// evenly, e.g. 4 alarms with pageSize 2, this stores an empty page 3.
			alarmMap.put(index, alarms);
		}
	}

	/**
	 * Copies only the source device id, source port ids and sorts into a "Port" request; page
	 * number, page size, level, message and time filters stay unset.
	 */
	private PagesInDto<NoAlarmInDto> buildSourceAlarmPageInDto(PagesInDto<NoLinkAlarmInDto> pagesInDto) {
		PagesInDto<NoAlarmInDto> pagesInDto1 = new PagesInDto<NoAlarmInDto>();
		NoAlarmInDto entity = new NoAlarmInDto();
		pagesInDto1.setEntity(entity);
		pagesInDto1.getEntity().setType("Port");
		pagesInDto1.getEntity().setDeviceId(pagesInDto.getEntity().getSourceDeviceId());
		pagesInDto1.getEntity().setPortIndexes(pagesInDto.getEntity().getSourcePortIds());
		pagesInDto1.setSorts(pagesInDto.getSorts());
		return pagesInDto1;
	}
	
	/**
	 * Does the same as the source builder, but takes the target device id and target port ids.
	 */
	private PagesInDto<NoAlarmInDto> buildTargetAlarmPageInDto(PagesInDto<NoLinkAlarmInDto> pagesInDto) {
		PagesInDto<NoAlarmInDto> pagesInDto1 = new PagesInDto<NoAlarmInDto>();
		NoAlarmInDto entity = new NoAlarmInDto();
		pagesInDto1.setEntity(entity);
		pagesInDto1.getEntity().setType("Port");
		pagesInDto1.getEntity().setDeviceId(pagesInDto.getEntity().getTargetDeviceId());
		pagesInDto1.getEntity().setPortIndexes(pagesInDto.getEntity().getTargetPortIds());
		pagesInDto1.setSorts(pagesInDto.getSorts());
		return pagesInDto1;
	}

}
