/*
 * Implements the web-layer service for network discovery profiles. Add and update validate and
 * store a network through NetworkMgrUtils, then either hand it to the core server at once or
 * record a schedule task for later. The read methods build site listings, discovery results,
 * reports and org/site/network summaries from the database services, mostly limited to the ids
 * from getUserReadAuthority. Several reads also write: expired or orphaned tasks are rewritten as
 * finished or timed out and saved. Rediscovery picks a usable probe, swaps referenced credentials
 * for stored ones, submits a task and saves its id on the network.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.history.DiscoverHistoryDTO;
import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.discovery.IpRange;
import com.drarano.dview8.common.model.discovery.ScheduleEnum;
import com.drarano.dview8.common.model.history.DeviceNumberHistory;
import com.drarano.dview8.common.model.history.DiscoverDevice;
import com.drarano.dview8.common.model.history.DiscoverHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.network.NetworkProbes;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.NetworkUtil;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.AccountCreditDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.webapi.dto.input.network.ReportsInDTO;
import com.drarano.dview8.webapi.dto.input.network.SiteNameInDTO;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.network.NetworkDiscoveryResult;
import com.drarano.dview8.webapi.dto.output.network.NetworkProbe;
import com.drarano.dview8.webapi.dto.output.network.NetworkReportOutDto;
import com.drarano.dview8.webapi.dto.output.network.OrgSiteNetworkDetailOutDto;
import com.drarano.dview8.webapi.dto.output.network.OrgSiteNetworkInfoOutDto;
import com.drarano.dview8.webapi.dto.output.network.SiteNetworks;
import com.drarano.dview8.webapi.dto.output.network.Sites;
import com.drarano.dview8.webapi.service.system.NetworkService;
import com.drarano.dview8.webapi.utils.CreditUtils;
import com.drarano.dview8.webapi.utils.SpringClientUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 发现相关 Service
 */
@Service
public class NetworkServiceImpl extends AbstractAuthorityService implements NetworkService {

	private static final Logger log = LoggerFactory.getLogger(NetworkServiceImpl.class);

	/**
	 * Supplies the access mode that Utils.checkVisitorCanAccess compares against the current user
	 * on most modifying calls.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	/**
	 * Probe lookup used by listSites to load every probe and derive its online flag from the
	 * status string.
	 */
	@Autowired
	private ProbeDBService dataServerProbeService;
	
	/**
	 * Main store of network records: queried by id, by site and by authority list, and rewritten
	 * when task state is reconciled.
	 */
	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private DeviceNumberHistoryDBService deviceNumberHistoryDBService;

	/**
	 * Per-network discovery histories read by the result views and cleared per user by
	 * clearNetworkDisResult.
	 */
	@Autowired
	private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;

	@Autowired
	private AlarmDBService alarmDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private ScheduleDBService scheduleDBService;
	
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;

	/**
	 * Probe lookup used by rediscovery to test whether the current, primary or standby probe id is
	 * usable.
	 */
	@Autowired
	private ProbeDBService probeDBService;

	@Autowired
	private SiteDBService siteDBService;

	/**
	 * Does the validation, storage, removal and core-server submission for add, update and remove;
	 * this class only decides the execution mode around those calls.
	 */
	@Autowired
	private NetworkMgrUtils networkMgrUtils;

	/**
	 * Task records whose status this class reads and, when it finds them stale, rewrites and
	 * saves.
	 */
	@Autowired
	private TaskDBService taskDBService;
	
	/**
	 * Resolves localized error text by key in the request locale for each ServiceException thrown
	 * here.
	 */
	@Autowired
	private MessageSource messageSource;
	/**
	 * SNMP credentials: looked up by id during rediscovery, and listed and bulk-added while
	 * parsing an uploaded IP file.
	 */
	@Autowired
	private SnmpCreditDBService snmpCreditDBService;
	
	/**
	 * WMI account credentials, looked up by id with type WMI during rediscovery.
	 */
	@Autowired
	private AccountCreditDBService accountCreditDBService;
	
	/**
	 * Submits tasks to the core server for rediscovery and probe reassignment; the returned task
	 * carries the id stored on the network.
	 */
	@Autowired
	private WebApiUtils webApiUtils;
	/**
	 * System log entries, deleted by network id after networks are removed.
	 */
	@Autowired
	private SystemLogDBService systemLogDBService;
    /**
     * Maintenance entries that receive a renamed network name and site in updateNetworkProbes,
     * keyed by network id.
     */
    @Autowired
    private MaintenanceDBService maintenanceDBService;
    /**
     * Profiles that receive the same rename updates as maintenance entries, keyed by network id.
     */
    @Autowired
    private ProfileDBService profileDBService;

	/**
	 * Creates a discovery network and chooses between running it now or scheduling it. Immediate
	 * execution needs a non-recurrent network with immediatelyExecute set to true; every other
	 * combination is stored with discovery state "7" plus a schedule task. Validation through
	 * checkElement4Add must pass before anything is stored, and storage must succeed before
	 * submission or scheduling, so a failure at either step throws before any schedule task or
	 * core-server task exists.
	 */
	@Override
	public Result<Network> addNetwork(Network input) throws Exception {
		
		//这是一个测试方法，用来设置一些工程的特定发现流程
		setCustomedNetworkDiscovery(input);
		// The access check runs after the named-network rewrite above but before validation and
		// storage.
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if (null == input) {
			log.error("Network is null--{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.param.empty", null);
		}
		// IPv6 ranges are uppercased before validation, so the checked and the stored values share
		// one letter case.
		ipToUpperCase(input);
		// One task object, built with the primary probe id, is shared by validation, storage and
		// an immediate submission.
		Task task = TaskUtils.buildTask("add-discovery", input.getPrimaryProbeId());
		//校验
		Result<Network> rs = this.networkMgrUtils.checkElement4Add(task, input);
		if (!rs.isSuccess()) {
			// Validation failures are rethrown with the validator's own message, code and
			// parameters so the caller sees the specific reason.
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, rs.getMsg(), rs.getErrorCode(), rs.getParameters());
		}
		

		//判断是否立即执行
		boolean isImmediatelyExecute = false;
		// Example: recurrent=false with immediatelyExecute=true runs now; recurrent=true with
		// immediatelyExecute=true is still scheduled; recurrent=false with the flag null is
		// scheduled for its specific date.
		if (!input.getRecurrent() && input.getImmediatelyExecute() != null
				&& input.getImmediatelyExecute()) {
			isImmediatelyExecute = true;
		}

		//存储network 到 dataServer
		if (!isImmediatelyExecute) {
			// State "7" is set before storage so the stored record already carries it for networks
			// that wait on a schedule.
			input.setDiscoveryState("7");
		}
		Result<Void> rsVoid = this.networkMgrUtils.add2DataService(task, input);
		if (!rsVoid.isSuccess()) {
			String message = messageSource.getMessage("common.operation.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.operation.failed", null);
		}


		//创建schedule_task
		if (!isImmediatelyExecute) {
			// Passing true makes savaScheduleTaskInfo insert a new schedule task record without
			// looking for an existing one.
			this.savaScheduleTaskInfo(input, true);
		}else {
			// Immediate runs skip the schedule table; the network goes to the core server with the
			// same task built above.
			this.networkMgrUtils.submit2CoreServer(task, input);
		}

		return Utils.success(input);
	}

	/**
	 * Updates an existing network using the same immediate-or-scheduled rule as addNetwork, after
	 * checking that a chosen recurring schedule exists and can still compute a run time from now.
	 * Probe and name changes are pushed out by updateNetworkProbes before update2DataService
	 * overwrites the stored record, because that method compares the incoming network with the
	 * stored one; swapping the two calls would leave it nothing to compare against.
	 */
	@Override
	public Result<Network> updateNetwork(Network input) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		//校验
		if (null == input || Utils.isEmpty(input.getNetworkId())) {
			log.error("Network is null--{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.param.check.failed", null);
		}

		//校验计划是否可用
		if (input.getRecurrent() != null && input.getRecurrent() && input.getScheduleId() != null) {
			Schedule schedule = scheduleDBService.queryById(input.getScheduleId());
			if (schedule == null) {
				String message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}

			// A schedule whose next execution cannot be computed from now is rejected with
			// schedule.not.execute, so a recurring network is not saved against it.
			Result<Date> executeDate = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
			if (!executeDate.isSuccess()) {
				String message = messageSource.getMessage("schedule.not.execute", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.not.execute", null);
			}
		}
		ipToUpperCase(input);
		// The task type is "add-discovery" for updates too; it is passed to the update check and
		// to an immediate submission.
		Task task = TaskUtils.buildTask("add-discovery", input.getPrimaryProbeId());
		Result<Network> rs = this.networkMgrUtils.checkElement4Update(task, input);
		if (!rs.isSuccess()) {
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, rs.getMsg(), rs.getErrorCode(), rs.getParameters());
		}

		boolean isImmediatelyExecute = false;
		if (!input.getRecurrent() && input.getImmediatelyExecute() != null
				&& input.getImmediatelyExecute()) {
			isImmediatelyExecute = true;
		}

		//更新network 到 dataServer
		if (!isImmediatelyExecute) {
			// As in addNetwork, state "7" marks networks that will wait for a schedule rather than
			// run now.
			input.setDiscoveryState("7");
		}
		
		// Must run before update2DataService, while the stored network still holds the old name,
		// site and probe to compare against.
		Result<Void> updateNetProbesRs = this.updateNetworkProbes(input, isImmediatelyExecute);
		if (!updateNetProbesRs.isSuccess()) {
			log.error("Call service /networks failed, -{}", updateNetProbesRs.getMsg());
			String message = messageSource.getMessage("common.operation.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.operation.failed", null);
		}
		//存储network 到 dataServer
		Result<Void> rsVoid = this.networkMgrUtils.update2DataService(task, input);
		if (!rsVoid.isSuccess()) {
			String message = messageSource.getMessage("common.operation.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.operation.failed", null);
		}


		//创建schedule_task
		if (!isImmediatelyExecute) {
			// Passing false makes savaScheduleTaskInfo reuse the network's existing schedule task
			// when one is found.
			this.savaScheduleTaskInfo(input, false);
		}else {
			this.networkMgrUtils.submit2CoreServer(task, input);
		}

		return Utils.success(input);

	}

	/**
	 * ip to uppercase, for ipV6
	 * @param input
	 */
	public void ipToUpperCase(Network input){
		// Returns untouched when there is no scope or no ranges. Only ranges whose ipProtocol
		// equals ipv6 ignoring case change: ip, start and end of an explicit range, cidr and value
		// are uppercased, e.g. value "fe80::a1" becomes "FE80::A1", while IPv4 ranges and null
		// entries are skipped.
		if(input == null || input.getDiscoveryScope() == null
				|| Utils.isEmpty(input.getDiscoveryScope().getDiscoveryRanges())){
			return;
		}
		List<DiscoveryRange> discoveryRanges = input.getDiscoveryScope().getDiscoveryRanges();
		for(DiscoveryRange discoveryRange : discoveryRanges) {
			if(discoveryRange == null || !"ipv6".equalsIgnoreCase(discoveryRange.getIpProtocol())){
				continue;
			}
			if(!Utils.isEmpty(discoveryRange.getIp())) {
				discoveryRange.setIp(discoveryRange.getIp().toUpperCase());
			}
			if(discoveryRange.getIpRange() != null) {
				IpRange ipRange = discoveryRange.getIpRange();
				ipRange.setStartIp(ipRange.getStartIp().toUpperCase());
				ipRange.setEndIp(ipRange.getEndIp().toUpperCase());
			}
			if(!Utils.isEmpty(discoveryRange.getCidr())) {
				discoveryRange.setCidr(discoveryRange.getCidr().toUpperCase());
			}
			if(!Utils.isEmpty(discoveryRange.getValue())) {
				discoveryRange.setValue(discoveryRange.getValue().toUpperCase());
			}
		}
	}
	
	/**
	 * Deletes networks by id, then their system logs and schedule tasks. The cleanup runs only
	 * after removeElements reports success, so a failed removal throws and keeps the logs and
	 * schedule entries of networks that still exist. On success the removal result itself is
	 * returned.
	 */
	@Override
	public Result<Void> removeNetworks(List<String> input) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		// Both a null and an empty id list are rejected before any deletion.
		if (null == input || Utils.isEmpty(input)) {
			log.error("Network input is null--{}", Utils.getLineInfo());
			String messageError = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, messageError, "common.param.empty", null);
		}
		Result<Void> rs = this.networkMgrUtils.removeElements(input);
		if (!rs.isSuccess()) {
			log.error("Remove Networks Failed, -{}", rs.getMsg());
			message = messageSource.getMessage("common.operation.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.operation.failed", null);
		}
		// Logs are removed before schedule tasks; both use the same id list that was passed in.
		systemLogDBService.removeSystemLogsByNetworkIds(input);
		scheduleTaskDBService.removeScheduleTasksByBusinessIds(input);
		return rs;
	}

	/**
	 * Loads one network and converts it with the network DTO assembler; an unknown id raises
	 * network.not.exist.
	 */
	@Override
	public Result<NetworkDTO> showNetwork(String networkId) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Network rs = this.networkDBService.queryNetworkById(networkId);
		if(rs == null) {
			log.error("Network not exist.--{}", Utils.getLineInfo());
			message = messageSource.getMessage("network.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
		}
		NetworkDTO networkDTO = AssemblerUtils.getNetworkDtoAssembler().toDto(rs);
		return Utils.success(networkDTO);
	}

	/**
	 * Returns the raw network records for the ids the current user may read.
	 */
	@Override
	public Result<List<Network>> listNetworks() {
		List<Network> rs = this.networkDBService.queryAllNetworksByNetworkIds(getUserReadAuthority());
		return Utils.success(rs);
	}

	/**
	 * Runs the same query as listNetworks but converts each record to a DTO and wraps the list in
	 * a page object carrying the org id; no total is set, and a null query result becomes an empty
	 * list.
	 */
	@Override
	public Result<PageOutDto<NetworkDTO>> listAllNetworks() {
		List<Network> networks = this.networkDBService.queryAllNetworksByNetworkIds(this.getUserReadAuthority());
		PageOutDto<NetworkDTO> rs2 = new PageOutDto<>();
		List<NetworkDTO> rs = Lists.newArrayList();
		if (networks != null) {
			NetworkDTO data;
			for (Network ele: networks) {
				data = AssemblerUtils.networkDtoAssembler.toDto(ele);
				rs.add(data);
			}
		}
		rs2.setList(rs);
		rs2.setOrgId(getOrgId());
		return Utils.success(rs2);
	}
	
	
	/**
	 * Builds the paged site view: networks matching the filters are grouped by site name, each
	 * paired with its known probes, device counts, schedule and a reconciled task status. A
	 * LinkedHashMap keeps sites in the order their first network came back from the query. Stale
	 * tasks met during the walk are rewritten as SUCCESS and saved, so listing sites also updates
	 * task records. The total comes from countBySiteType with the same filters and no paging.
	 */
	@Override
	public PageOutDto<SiteNetworks> listSites(String siteType, String networkName, String discoveryRange,
			Boolean autoManaged, Integer pageIndex, Integer pageSize) {
		PageOutDto<SiteNetworks> out = new PageOutDto<>();
		List<String> readAuthority = this.getUserReadAuthority();
		List<Network> networks = this.networkDBService.queryBySiteType(readAuthority,siteType,networkName,discoveryRange,autoManaged,pageIndex,pageSize);
		List<Probe> probes = this.dataServerProbeService.queryAll();
		List<SiteNetworks> siteList = new ArrayList<>();
		Sites sites = new Sites(siteList);
		// With no matching networks the page holds an empty list and total stays unset.
		if (Utils.isEmpty(networks)) {
			log.error("Network is null, -{}", Utils.getLineInfo());
			out.setList(siteList);
			return out;
		}
		
		Map<String, Probe> id2probeMap = new HashMap<>();
		Map<String, List<NetworkProbe>> siteName2NetProbeMap = new LinkedHashMap<>();
		// Only the exact status string "online" counts as online; any other value, including null,
		// marks the probe offline.
		for (Probe probe : probes) {
			if("online".equals(probe.getStatus())) {
				probe.setIsOnline(true);
			}else {
				probe.setIsOnline(false);
			}
			id2probeMap.put(probe.getProbeId(), probe);
		}
		if (!Utils.isEmpty(networks)) {
			List<String> taskIds = new ArrayList<>();
			NetworkProbe networkProbe;
			for (Network network : networks) {
				// First pass opens one empty bucket per site and gathers task ids, so all tasks
				// load in one query instead of one per network.
				if (siteName2NetProbeMap.get(network.getSite()) == null) {
					List<NetworkProbe>  networkProbes = new ArrayList<>();
					siteName2NetProbeMap.put(network.getSite(), networkProbes);
				}
				if (!Utils.isEmpty(network.getTaskId())) {
					taskIds.add(network.getTaskId());
				}
			}
			List<Task> tasks = new ArrayList<>();
			if (!Utils.isEmpty(taskIds)) {
				tasks = this.taskDBService.queryBytaskIds(taskIds);
			}
			for (Network network : networks) {
				// Only primary and standby probes present in the probe table are shown; an id not
				// found there is dropped without error.
				List<Probe> probeList = new ArrayList<>();
				if(network.getPrimaryProbeId() != null && id2probeMap.get(network.getPrimaryProbeId()) != null) {
					probeList.add(id2probeMap.get(network.getPrimaryProbeId()));
				}
				if(network.getStandbyProbeId() != null && id2probeMap.get(network.getStandbyProbeId()) != null) {
					probeList.add(id2probeMap.get(network.getStandbyProbeId()));
				}
				NetworkDTO networkDto = AssemblerUtils.getNetworkDtoAssembler().toDto(network);
				// Device counts arrive as long and are narrowed to int for the DTO.
				DeviceCount deviceCount = deviceDBService.queryCountByNetworkId(network.getNetworkId());
				networkDto.setDiscoveryDeviceCount((int) deviceCount.getDiscoveryCount());
				networkDto.setIgnoreDeviceCount((int) deviceCount.getIgnoredCount());
				networkDto.setManagedDeviceCount((int) deviceCount.getManagedCount());
				networkDto.setConflictedDeviceCount((int) deviceCount.getConflictedCount());

				// Starts from the stored discovery state; the task lookup below replaces it in
				// every case.
				networkDto.setTaskStatus(network.getDiscoveryState());
				networkDto.setPingValid(network.isPingValid());
				boolean isProbeOffline = false;
				// Offline detection looks at the currently assigned probeId, not the primary or
				// standby; when that probe is offline the row shows discovery state "6" and task
				// status SUCCESS.
				Probe probe = id2probeMap.get(network.getProbeId());
				if(probe != null && probe.getIsOnline() != null && !probe.getIsOnline()){
					isProbeOffline = true;
					networkDto.setDiscoveryState("6");
					networkDto.setTaskStatus(TaskStatus.SUCCESS.getValue());
				}
				this.setNextDiscoveryTimeStamp(networkDto);
				boolean isFindTask = false;
				// Linear scan of the batch-loaded tasks for this network's task id, stopping at
				// the first match.
				for (Task task : tasks) {
					if (!Utils.isEmpty(network.getTaskId()) && task.getTaskId().equals(network.getTaskId())) {
						isFindTask = true;
						Long nowDate = new Date().getTime();
						networkDto.setTaskStatus(task.getTaskStatus());
						// Tasks already at "6" or SUCCESS are left alone; any other status is
						// forced to SUCCESS and saved when the task has expired or the probe is
						// offline.
						if(!"6".equals(task.getTaskStatus()) &&
							!TaskStatus.SUCCESS.getValue().equals(task.getTaskStatus()))
						{
							Long taskDate=null;
					        if (task.getExpireTime()!=null) 
					        {
					        	taskDate = task.getExpireTime().getTime();
							}
					        else 
					        {
					        	// A missing expiry becomes 0, so nowDate > taskDate always holds
					        	// and such a task is closed on the first listing.
					        	taskDate = 0L;
							}

							if(nowDate> taskDate || isProbeOffline){
								task.setTaskStatus(TaskStatus.SUCCESS.getValue());
								task.setUpdateTime(new Date());
								this.taskDBService.modifyTaskById(task);
								networkDto.setTaskStatus(task.getTaskStatus());
							}
						}
						break;
					}
				}
				// A network with no task id, or whose task was not returned by the batch query, is
				// shown as SUCCESS.
				if(!isFindTask){
					networkDto.setTaskStatus(TaskStatus.SUCCESS.getValue());
				}
				
				networkProbe = new NetworkProbe(networkDto, probeList);
				
				// One schedule query per network; when no schedule is found the DTO keeps no
				// schedule.
				Schedule schedule = scheduleDBService.queryById(network.getScheduleId());
				if (schedule != null) {
					networkProbe.getNetwork().setSchedule(AssemblerUtils.scheduleDtoAssembler.toDto(schedule));
				}
				// The bucket always exists here because the first pass created one for every
				// network's site.
				List<NetworkProbe> networkProbes = siteName2NetProbeMap.get(network.getSite());
								
				networkProbes.add(networkProbe);
			}
		}

		// Second pass turns each non-null bucket into a SiteNetworks entry, resolving the site id
		// from the org id and the site name.
		Iterator<Map.Entry<String, List<NetworkProbe>>> itor = siteName2NetProbeMap.entrySet().iterator();
		String siteName;
		Map.Entry<String, List<NetworkProbe>> e;
		List<NetworkProbe> networkProbes;
		while(itor.hasNext()){
			e = itor.next();
			siteName = e.getKey();
			networkProbes = e.getValue();
			if(networkProbes != null){
				SiteNetworks site = new SiteNetworks(this.siteDBService.querySiteIdByName(getOrgId(),siteName), siteName, networkProbes);
				siteList.add(site);
			}
		}
		out.setList(sites.getSites() == null ? new ArrayList<>() : sites.getSites());
		out.setTotal(this.networkDBService.countBySiteType(readAuthority,siteType,networkName,discoveryRange,autoManaged));
		return out;
	}

	/**
	 * Fills nextDiscoveryTimestamp: immediate networks get none; a recurring network gets its
	 * schedule's next run from now; otherwise the specific datestamp is used only while still in
	 * the future. Example: a one-time network whose date is one hour ahead shows that value, and
	 * once it passes the field stays unset. A recurring network whose schedule is missing or
	 * cannot compute a time falls through to the specific-date check.
	 */
	private void setNextDiscoveryTimeStamp(NetworkDTO dto){
		Boolean immediatelyExecute = dto.getImmediatelyExecute();
		if(null != immediatelyExecute && immediatelyExecute){
			return;
		}
		Boolean recurrent = dto.getRecurrent();
		if(null != recurrent && recurrent){
			Schedule schedule = this.scheduleDBService.queryById(dto.getScheduleId());
			if(null != schedule){
				Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
				if(result.isSuccess()){
					dto.setNextDiscoveryTimestamp(result.getValue().getTime());
					return;
				}
			}
		}

		Long specificTime = dto.getSpecificDatestamp();
		if(null != specificTime && System.currentTimeMillis() < specificTime){
			dto.setNextDiscoveryTimestamp(specificTime);
		}
	}
	/**
	 * Returns the latest discovery outcome of one network. A network without a task id returns
	 * success with null data. Otherwise the linked task's status is copied into the network's
	 * discovery state and saved on every call: a RUN, "9" or WAIT_PROBE_HANDLE task past its
	 * expiry is first rewritten to TIMEOUT, and a task id with no task record gives state "6". The
	 * device list of the last history is grouped and a completion ratio computed.
	 */
	@Override
	public Result<NetworkDiscoveryResult> showNetworkDiscoveryResult(String networkId) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Network network = this.networkDBService.queryNetworkById(networkId);
		if (null == network) {
			log.error("Network does not exist.--{}", Utils.getLineInfo());
			message = messageSource.getMessage("network.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
		}
		
		if (network.getTaskId() == null) {
			return Utils.success(null);
		}
		String taskId = network.getTaskId();
		String taskStatus = network.getDiscoveryState();
		if (Utils.isEmpty(taskStatus)) {
			taskStatus = "4";
		}
		Task task = this.taskDBService.queryTaskById(taskId);
		if(task != null){
			Long newDate = new Date().getTime();
			if (TaskStatus.RUN.getValue().equals(task.getTaskStatus())
					|| "9".equals(task.getTaskStatus())
					|| TaskStatus.WAIT_PROBE_HANDLE.getValue().equals(task.getTaskStatus())) {
				Long taskDate = task.getExpireTime().getTime();
				if (newDate > taskDate) {
					task.setTaskStatus(TaskStatus.TIMEOUT.getValue());
					task.setUpdateTime(new Date());
					this.taskDBService.modifyTaskById(task);
				}
			}
			// The status is read after the possible timeout rewrite so the network stores the
			// current value.
			taskStatus = task.getTaskStatus();
			network.setDiscoveryState(taskStatus);
			this.networkDBService.updateNetworkById(networkId, network);
		}else {
			taskStatus = "6";
			network.setDiscoveryState(taskStatus);
			this.networkDBService.updateNetworkById(networkId, network);
		}
		NetworkDiscoveryResult discoveryResult = new NetworkDiscoveryResult();
		discoveryResult.setTaskId(taskId);
		discoveryResult.setNetworkName(network.getNetworkName());
		discoveryResult.setTaskStatus(taskStatus);
		// Defaults for a network with no discovery history: percent "0", zero IPs, no last time
		// and an empty device list.
		discoveryResult.setPercent("0");
		discoveryResult.setIpCount(0);
		discoveryResult.setLastDiscoveryTime(null);
		discoveryResult.setDeviceIps(new ArrayList<>());
		List<DiscoverDevice> deviceIps = new ArrayList<>();
		List<DiscoverDevice> snmp = new ArrayList<>(), ping = new ArrayList<>(), failed = new ArrayList<>();
		DiscoverHistory discoverHistory = this.deviceDiscoverHistoryDBService.queryByNetworkId(networkId);
		if (discoverHistory != null) {
			// ipCount is the number of addresses in the last history, whatever their status.
			discoveryResult.setIpCount(discoverHistory.getDeviceList().size());
			discoveryResult.setLastDiscoveryTime(discoverHistory.getDiscoveryTime().getTime());
			int discoveryCount = 0;
			if (!Utils.isEmpty(discoverHistory.getDeviceList())) {
				for (DiscoverDevice discoverDevice : discoverHistory.getDeviceList()) {
					// Every status other than "0" counts toward the completion ratio.
					if(!"0".equalsIgnoreCase(discoverDevice.getStatus())){
						discoveryCount++;
					}
					// Status "2" and the two WMI-reachable statuses join the SNMP group, "4" the
					// ping group, and all others the failed group.
					if (discoverDevice.getStatus().equals("2")
							|| DViewConstant.DeviceDiscoveryStatus.SNMP_WMI_REACHABLE.toString().equals(discoverDevice.getStatus())
							|| DViewConstant.DeviceDiscoveryStatus.WMI_REACHABLE.toString().equals(discoverDevice.getStatus())) {
						snmp.add(discoverDevice);
					} else if (discoverDevice.getStatus().equals("4")) {
						ping.add(discoverDevice);
					} else {
						failed.add(discoverDevice);
					}
				}
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(2);
				// The ratio is a fraction, not a percentage, formatted in the default locale with
				// at most two decimals; e.g. 2 of 3 devices gives "0.67" and 4 of 4 gives "1".
				discoveryResult.setPercent(numberFormat.format((double) discoveryCount/discoverHistory.getDeviceList().size()));
				
			}
			


			// Devices are returned as SNMP, then ping, then failed, keeping the history's order
			// inside each group.
			deviceIps.addAll(snmp);
			deviceIps.addAll(ping);
			deviceIps.addAll(failed);
			discoveryResult.setDeviceIps(deviceIps);
			
		}

		return Utils.success(discoveryResult);
	}

	/**
	 * Lists the current user's discovery histories for networks the user can read, regrouping each
	 * device list into SNMP, ping and failed with the same status rules as
	 * showNetworkDiscoveryResult. Histories with an empty device list are kept unchanged. The
	 * regrouped list is set back on the history object before it is converted to a DTO.
	 */
	@Override
	public Result<List<DiscoverHistoryDTO>> listNetworkDiscoveryResult() {
		List<DiscoverHistoryDTO> discoveryResults = Lists.newArrayList();
		List<DiscoverHistory> discoverHistoryList = this.deviceDiscoverHistoryDBService.queryByUserId(getUserId());
		List<DiscoverHistory> discoverHistorys = new ArrayList<>();
		List<DiscoverDevice> snmp = null, ping = null, failed = null, all = null;
		for (DiscoverHistory discoverHistory : discoverHistoryList) {
			if (!this.checkUserReadAuthority(discoverHistory.getNetworkId())) {
				continue;
			}
			if (Utils.isEmpty(discoverHistory.getDeviceList())) {
				discoverHistorys.add(discoverHistory);
				continue;
			}
			snmp = new ArrayList<>();
			ping = new ArrayList<>();
			failed = new ArrayList<>();
			all = new ArrayList<>();
			for (DiscoverDevice discoverDevice : discoverHistory.getDeviceList()) {
				if (discoverDevice.getStatus().equalsIgnoreCase("2")
						|| DViewConstant.DeviceDiscoveryStatus.SNMP_WMI_REACHABLE.toString().equals(discoverDevice.getStatus())
						|| DViewConstant.DeviceDiscoveryStatus.WMI_REACHABLE.toString().equals(discoverDevice.getStatus())) {
					snmp.add(discoverDevice);
				} else if(discoverDevice.getStatus().equalsIgnoreCase("4")){
					ping.add(discoverDevice);
				}else {
					failed.add(discoverDevice);
				}
			}
			all.addAll(snmp);
			all.addAll(ping);
			all.addAll(failed);
			discoverHistory.setDeviceList(all);
			discoverHistorys.add(discoverHistory);
		}
		for (DiscoverHistory discoverHistory : discoverHistorys) {
			discoveryResults.add(AssemblerUtils.getDiscoverHistoryDtoAssembler().toDto(discoverHistory));
		}
		return Utils.success(discoveryResults);
	}

	/**
	 * Deletes the task record of every network returned by queryAll that has a task id; the task
	 * ids themselves stay on the network records. An empty network table returns success at once.
	 */
	@Override
	public Result<Void> removeAllNetworkDiscoveryResult() {
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		List<Network> networks = this.networkDBService.queryAll();
		if (Utils.isEmpty(networks)) {
			return Utils.success(null);
		}
		for (Network network : networks) {
			if(network.getTaskId() != null) {
				this.taskDBService.removeTaskById(network.getTaskId());
			}
		}
		return Utils.success(null);
	}

	/**
	 * Starts a new discovery run for a stored network. Being synchronized on this bean, two calls
	 * on the same instance cannot both pass the running-task check before either saves its new
	 * task id. The probe falls back from the current one to the primary and then the standby,
	 * failing with network.probe.not.useable when none is usable. Referenced credentials are
	 * swapped for stored copies, then the task is submitted and its id and the latest discovery
	 * time are saved.
	 */
	@Override
	public synchronized Result<Boolean> rediscovery(String networkId) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		String message;
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		Network network = this.networkDBService.queryNetworkById(networkId);
		if (null == network) {
			message = messageSource.getMessage("network.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
		}
//		判断当前使用的主服务是否存在
		if(!this.probeDBService.checkIsUseable(network.getProbeId())){
//			当前使用的服务不存在
			if(this.probeDBService.checkIsUseable(network.getPrimaryProbeId())){
//				设置使用主服务
				network.setProbeId(network.getPrimaryProbeId());
			}else{
//				设置使用备份服务器
				if(this.probeDBService.checkIsUseable(network.getStandbyProbeId())){
					// The fallback probe is set only in memory here and is persisted by
					// updateNetwork at the end.
					network.setProbeId(network.getStandbyProbeId());
				}else{
					message = messageSource.getMessage("network.probe.not.useable", null, locale);
					throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.probe.not.useable", null);
				}
			}
		}
		// A previous task still in CREATE, RUN, WAIT_PROBE_HANDLE or "9" blocks the new run with
		// Resource_Denied.
		if (!Utils.isEmpty(network.getTaskId())) {
			Task task = this.taskDBService.queryTaskById(network.getTaskId());
			if (task != null && (TaskStatus.CREATE.getValue().equalsIgnoreCase(task.getTaskStatus())
					|| TaskStatus.RUN.getValue().equalsIgnoreCase(task.getTaskStatus())
					|| TaskStatus.WAIT_PROBE_HANDLE.getValue().equalsIgnoreCase(task.getTaskStatus())
					|| "9".equalsIgnoreCase(task.getTaskStatus()))) {
				log.error("The network is performing discovery tasks.");
				message = messageSource.getMessage("network.task.run", null, locale);
				throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "network.task.run", null);
			}
		}
//		提交发现任务，记录计时发现
		network.setLatestDiscoveryTime(new Date());
		// 255 is the count used for the expiry when no ipCount is stored and the range check below
		// yields no value.
		int ipCount = network.getIpCount() == null ? 255 : network.getIpCount().intValue();
		if(network.getIpCount() == null){
			// The discovery value is normalized into ranges first; a value that cannot be
			// converted aborts with discovery.range.error.
			Result<Void> rsVoid = IpUtils.discoveryValue2Range(network);
			if(!rsVoid.isSuccess()){
				log.error("Illegal discovery range, {}",
						Utils.getLineInfo());
				message = messageSource.getMessage("discovery.range.error", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "discovery.range.error", null);
			}
			// A failing or throwing count check only logs, and ipCount then stays 255.
			try {
				Result<Integer> rsInt = IpUtils.checkDiscoveryIpRange(network);
				if(rsInt.isSuccess()){
					ipCount = rsInt.getValue();
				}
			} catch (Exception e) {
				log.error("Rediscoery meet Exceptiong. -{}, -{}", Utils.getLineInfo(), Utils.getErrorMsg(e));
			}
		}
		// The task expiry is derived from the address count by NetworkUtil, so larger scopes get
		// longer before they count as expired.
		Date expireDate = NetworkUtil.getExpireTime(ipCount);
		DiscoveryInput discoveryInput = new DiscoveryInput();
		discoveryInput.setAutoManaged(network.getAutoManaged());
		discoveryInput.setDiscoveryScope(network.getDiscoveryScope());
		// The stored ipCount, possibly null, is passed on, not the count computed above.
		discoveryInput.setIpCount(network.getIpCount());
		discoveryInput.setNetworkId(network.getNetworkId());
		discoveryInput.setNetworkName(network.getNetworkName());
		discoveryInput.setProbeId(network.getProbeId());
		discoveryInput.setImmediatelyExecute(network.getImmediatelyExecute());
		discoveryInput.setScheduleId(network.getScheduleId());
		discoveryInput.setRecurrent(network.getRecurrent());
		discoveryInput.setSpecificDatestamp(network.getSpecificDatestamp());
		discoveryInput.setSite(network.getSite());
		discoveryInput.setSiteId(network.getSiteId());
		discoveryInput.setTaskId(network.getTaskId());
		discoveryInput.setPingValid(network.isPingValid());
		
		
		// replace the referenced credentials with the stored ones
		DiscoveryScope discoveryScope = discoveryInput.getDiscoveryScope();
		if(discoveryScope != null){
            List<DiscoveryRange> discoveryRanges = discoveryScope.getDiscoveryRanges();
            if(!Utils.isEmpty(discoveryRanges)){
                // Caches WMI lookups by id for this call only, storing null results too, so a
                // repeated missing id is queried once.
                Map<String,AccountCredit> accountCreditId2accountCredit = Maps.newHashMap();
             	for(DiscoveryRange discoveryRange:discoveryRanges) {
             		if(discoveryRange == null) {
             			continue;
             		}
             		List<Credit> credits=discoveryRange.getCredits();
             		List<AccountCredit> accountCredits = discoveryRange.getWmiCredits();
             		if(!Utils.isEmpty(credits)) {
             			List<Credit> realCredits=new ArrayList<Credit>();
             			for(Credit credit : credits) {
             				if(credit == null) {
                 				continue;
                 			}
             				String creditId=credit.getCreditId();
             				// SNMP credentials are looked up per entry without caching; ids not
             				// found are dropped from the range.
             				Credit dbCredit=this.snmpCreditDBService.querySnmpCreditById(creditId);
             				if(dbCredit!= null) {
         						realCredits.add(dbCredit);
         					}
             			}
             			discoveryRange.setCredits(realCredits);
             		}
             		if(!Utils.isEmpty(accountCredits)){
		            	List<AccountCredit> realAccountCredits =new ArrayList<AccountCredit>();
                     	for(AccountCredit accountCredit:accountCredits){
                         	if(accountCredit == null){
                     			 continue;
                     		}
                     		String accountCreditId = accountCredit.getId();

                            AccountCredit dbAccountCredit = null;
                            if(accountCreditId2accountCredit.containsKey(accountCreditId)){
                                dbAccountCredit = accountCreditId2accountCredit.get(accountCreditId);
                            }else{
								dbAccountCredit = this.accountCreditDBService.queryAccountCreditById(accountCreditId,"WMI");
                                accountCreditId2accountCredit.put(accountCreditId, dbAccountCredit);
                            }
                         	if(dbAccountCredit != null){
		                        realAccountCredits.add(dbAccountCredit);
                         	}
		            	}
                     	// Each range ends up holding only WMI credentials that exist in storage,
                     	// in the order referenced.
                     	discoveryRange.setWmiCredits(realAccountCredits);
            		}
             	}
            }
		}
		// The task is sent to the single probe chosen above.
		List<String> probeIds = Lists.newArrayList();
		probeIds.add(network.getProbeId());
		// The task id argument is null here, while updateNetworkProbes passes a fresh UUID; the
		// expiry computed above bounds how long the task counts as running.
		Task task = this.webApiUtils.submitTask2CoreServerPro(discoveryInput, null, "add-discovery", probeIds, network.getNetworkId(), expireDate);
		// Later status checks and the running-task guard above read this stored task id.
		network.setTaskId(task.getTaskId());
		this.networkDBService.updateNetwork(network);
		return Utils.success(true);

	}
	
	
	
	
	
	/**
	 * Builds the report for one network: device counts, a schedule description with last run time,
	 * and the discovered-device history of the last hour. snmpTimeoutCount is the number of
	 * devices whose discovery status is PING_REACHABLE. An unknown id fails with network.not.exist
	 * under the CALL_CS_FAILED tag.
	 */
	@Override
	public Result<NetworkReportOutDto> showNetworkReport(String networkId) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Network rs = this.networkDBService.queryNetworkById(networkId);
		if (null == rs) {
			log.error("Network is not exist by id:" + networkId);
			message = messageSource.getMessage("network.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.CALL_CS_FAILED, message, "network.not.exist", null);
		}

		Network network = rs;
        // Device counts come through SpringClientUtils rather than the injected deviceDBService.
        DeviceCount deviceCount = SpringClientUtils.getDeviceDBService().queryCountByNetworkId(networkId);
		//获取snmp超时的IP数
		long pingReachable = SpringClientUtils.getDeviceDBService().countByDiscoveryStatus(networkId, DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE);
		long snmpTimeoutCount = pingReachable;
		long discoveryDeviceCount = deviceCount.getDiscoveryCount();
		long pendingDeviceCount = deviceCount.getUnManagedCount();
		long managedDeviceCount = deviceCount.getManagedCount();
		long ignoreDeviceCount = deviceCount.getIgnoredCount();
		long conflictedDeviceCount = deviceCount.getConflictedCount();
		//响应结构赋值
		NetworkReportOutDto networkReportOutDto = new NetworkReportOutDto();
		networkReportOutDto.setNetworkId(networkId);
		networkReportOutDto.setSnmpTimeoutCount(snmpTimeoutCount);
		networkReportOutDto.setPendingDeviceCount(pendingDeviceCount);
		networkReportOutDto.setDiscoveryDeviceCount(discoveryDeviceCount);
		networkReportOutDto.setIgnoreDeviceCount(ignoreDeviceCount);
		networkReportOutDto.setManagedDeviceCount(managedDeviceCount);
		networkReportOutDto.setConflictedDeviceCount(conflictedDeviceCount);

		networkReportOutDto.setProfileName(network.getNetworkName());
		networkReportOutDto.setProfileDate(new Date().getTime());
		// description and lastRun start as plain schedule text and are refined below; with
		// recurrent null neither branch runs and both stay as set here.
		String description = "Schedule";
		String lastRun = "Schedule Latest Completed in ";
		Long lastRunTimestamp = null;
		// One-time network: an immediate run reports the latest discovery time; a dated run
		// reports it too, and a date still ahead appends " - Next Run at ". Example: a date one
		// hour ahead gives "OneTimeSchedule - Next Run at ".
		if (network.getRecurrent() != null && !network.getRecurrent()) {
			description = "OneTime" + description;
			if (Boolean.TRUE.equals(network.getImmediatelyExecute()) && network.getLatestDiscoveryTime() != null) {
				lastRunTimestamp = network.getLatestDiscoveryTime().getTime();
			} else if (network.getSpecificDatestamp() != null) {
				long nowTime = System.currentTimeMillis();
				long executeTime = network.getSpecificDatestamp();
				if (nowTime > executeTime) {
					if (network.getLatestDiscoveryTime() != null) {
						lastRunTimestamp = network.getLatestDiscoveryTime().getTime();
					}//Completed
				} else {//Next Run at
					if (network.getLatestDiscoveryTime() != null) {
						lastRunTimestamp = network.getLatestDiscoveryTime().getTime();
					}
					description += " - Next Run at ";
				}
			}
		} else if (network.getRecurrent() != null && network.getRecurrent() && network.getScheduleId() != null) {
			// Recurring network: the plan type picks the prefix, e.g. weekly gives "Weekly
			// Schedule - Next Run at ", and a network never run gets lastRun "Not Start" with no
			// timestamp.
			Schedule schedule = this.scheduleDBService.queryById(network.getScheduleId());
			if (schedule != null && schedule.getPeriodicPlan() != null) {
				// Daily matching ignores case; the weekly and monthly checks below are
				// case-sensitive.
				if (ScheduleEnum.DAILY.getValue().equalsIgnoreCase(schedule.getPeriodicPlan().getType())) {
					description = "Daily " + description + " - Next Run at ";
					if (network.getLatestDiscoveryTime() == null) {
						lastRun = "Not Start";
					} else {
						lastRunTimestamp = network.getLatestDiscoveryTime().getTime();
					}

				}
				if (ScheduleEnum.WEEKLY.getValue().equals(schedule.getPeriodicPlan().getType())) {
					description = "Weekly " + description + " - Next Run at ";
					if (network.getLatestDiscoveryTime() == null) {
						lastRun = "Not Start";
					} else {
						lastRunTimestamp = network.getLatestDiscoveryTime().getTime();
					}
				}
				if (ScheduleEnum.MONTHLY.getValue().equals(schedule.getPeriodicPlan().getType())) {
					description = "Monthly " + description + " - Next Run at ";
					if (network.getLatestDiscoveryTime() == null) {
						lastRun = "Not Start";
					} else {
						lastRunTimestamp = network.getLatestDiscoveryTime().getTime();
					}
				}
			}
		}
 		networkReportOutDto.setDescription(description);
		networkReportOutDto.setLastRun(lastRun);
		networkReportOutDto.setLastRunTimestamp(lastRunTimestamp);
		Map<String, Object> result = new HashMap<>();
		Date endTime = new Date();
		// The history window is the hour before now, 1*3600*1000 = 3,600,000 ms.
		Date startTime = new Date(endTime.getTime() - 1*3600*1000L);
		result.put("startTime", startTime.getTime());
		result.put("endTime", endTime.getTime());
		
		// Each history row becomes a map with its discovered count and its creation time in epoch
		// milliseconds.
		List<DeviceNumberHistory> list = this.deviceNumberHistoryDBService.queryDeviceDiscoveryNumberHistoryByNetworkIdAndDate(networkId, "2", startTime, endTime);
		List<Map<String, Object>> valueList = new ArrayList<>();
		Map<String, Object> value = null;
		for (DeviceNumberHistory deviceNumberHistory : list) {
			value = new HashMap<>();
			value.put("discoveredCnt", deviceNumberHistory.getDiscoveredCnt());
			value.put("discoveryTime", deviceNumberHistory.getCreateTime().getTime());
			valueList.add(value);
		}
		result.put("value", valueList);
		networkReportOutDto.setDeviceDiscoveryHistories(result);
        return Utils.success(networkReportOutDto);
	}
	
	@Override
	public List<String> queryAllSites() {
		// Never returns null: an empty or missing result becomes a new empty list.
		List<String> rs = this.networkDBService.queryAllSites();
		if (Utils.isEmpty(rs)) {
			rs = new ArrayList<String>();
		}
		return rs;
	}
	
	/**
	 * Queries only when site names are given; otherwise, or when nothing matches, an empty list is
	 * returned. The sites argument itself must not be null.
	 */
	@Override
	public List<Network> queryAllNetworksBySites(SiteNameInDTO sites) {
		List<String> siteNames = sites.getSites();
		List<Network> networks = null;
		if (!Utils.isEmpty(siteNames)) {
			networks = this.networkDBService.queryAllBySiteNames(siteNames);
		}
		if (Utils.isEmpty(networks)) {
			networks = new ArrayList<Network>();
		}
		return networks;
	}


    /**
     * Propagates edits of a network before its stored record is overwritten and, when the probe
     * changes, asks the core server to move the network. A null network is a no-op. It reads the
     * stored record first, so it must be called before update2DataService. When the probe id is
     * unchanged it returns success without submitting anything.
     */
    public Result<Void> updateNetworkProbes(Network network, boolean isImmediatelyExecute) throws Exception {
        if(network == null){
            return Utils.success(null);
        }
		Network dbNetwork = this.networkDBService.queryNetworkById(network.getNetworkId());
		// Profiles and maintenance entries are updated only when the name differs; the site fields
		// join that update only in that case and when the site id also differs.
		if(!network.getNetworkName().equals(dbNetwork.getNetworkName())) {
            Map<String, Object> updates = Maps.newHashMap();
            updates.put("networkName",network.getNetworkName());
            if (!network.getSiteId().equals(dbNetwork.getSiteId())) {
                updates.put("siteId",network.getSiteId());
                updates.put("site",network.getSite());
                updates.put("siteName",network.getSite());
            }
            this.profileDBService.updateProfiles(updates, dbNetwork.getNetworkId());
            this.maintenanceDBService.updateMaintenanceFiles(updates, dbNetwork.getNetworkId());
        }
        //probe not update
        if(Utils.isEqual(network.getProbeId(), dbNetwork.getProbeId())){
            return Utils.success(null);
        }

        // The move request carries the old and new probe ids and whether the network runs at once.
        NetworkProbes networkProbes = new NetworkProbes();
        networkProbes.setNetworkId(network.getNetworkId());
        networkProbes.setOriginProbeId(dbNetwork.getProbeId());
        networkProbes.setTargetProbeId(network.getProbeId());
        networkProbes.setIsImmediatelyExecute(isImmediatelyExecute);
        List<String> probeIds = Lists.newArrayList();
        // The task targets the new probe.
        probeIds.add(network.getProbeId());
        // 300000 ms gives the probe-move task a five-minute expiry.
        Date expireTime = new Date(new Date().getTime() + 300000L);
        this.webApiUtils.submitTask2CoreServerPro(networkProbes, Utils.getUUID(), "update-network-probes", probeIds, network.getNetworkId(), expireTime);
        return Utils.success(null);
    }

	/**
	 * Returns the discovered-device history for a window ending now, sized by dateType: hour, day,
	 * week or a 30-day month. Start is computed in whole seconds and converted back, so it loses
	 * its milliseconds. An unknown or null dateType leaves the start at 0, so the window begins at
	 * the epoch.
	 */
	@Override
	public Map<String, Object> showDurationDiscovery(ReportsInDTO input) {
		Map<String, Object> result = new HashMap<>();
		String networkId = input.getNetworkId();
		String dateType = input.getDateType();
		Date endTime = new Date();
		long endTimeLong = endTime.getTime()/1000;
		Date startTime = null;
		long startTimeLong = 0L;
		if ("hour".equalsIgnoreCase(dateType)) {
			startTimeLong = endTimeLong - 1*3600;
		} else if ("day".equalsIgnoreCase(dateType)) {
			startTimeLong = endTimeLong - 1*3600*24;
		} else if ("week".equalsIgnoreCase(dateType)) {
			startTimeLong = endTimeLong - 1*3600*24*7;
		} else if ("month".equalsIgnoreCase(dateType)) {
			// Example: month subtracts 3600*24*30 = 2,592,000 seconds from the end time.
			startTimeLong = endTimeLong - 1*3600*24*30;
		}
		startTime = new Date(startTimeLong*1000);
		result.put("startTime", startTime.getTime());
		result.put("endTime", endTime.getTime());
		
		List<DeviceNumberHistory> list = this.deviceNumberHistoryDBService.queryDeviceDiscoveryNumberHistoryByNetworkIdAndDate(networkId, "2", startTime, endTime);
		List<Map<String, Object>> valueList = new ArrayList<>();
		Map<String, Object> value = null;
		for (DeviceNumberHistory deviceNumberHistory : list) {
			value = new HashMap<>();
			value.put("discoveredCnt", deviceNumberHistory.getDiscoveredCnt());
			value.put("discoveryTime", deviceNumberHistory.getCreateTime().getTime());
			valueList.add(value);
		}
		result.put("value", valueList);
		return result;
	}

	@Override
	public void clearNetworkDisResult() {
		Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
		this.deviceDiscoverHistoryDBService.removeByUserId(getUserId());
	}

	/**
	 * Summarizes what the user can read at one level. Org returns one entry whose network count is
	 * the size of the read-authority list. Site returns one entry per site name with its readable
	 * network count and device count, skipping sites whose network lookup is empty. Network
	 * returns one entry per readable network with its device count. Any other type returns an
	 * empty list.
	 */
	@Override
	public List<OrgSiteNetworkInfoOutDto> showOrgSiteNetworkInfo(String type) {
		List<OrgSiteNetworkInfoOutDto> outDto = new ArrayList<>();
		OrgSiteNetworkInfoOutDto orgSiteNetwork = null;
		if ("org".equalsIgnoreCase(type)) {
			orgSiteNetwork = new OrgSiteNetworkInfoOutDto();
			orgSiteNetwork.setId(getOrgId());
			orgSiteNetwork.setName(getOrgName());
			orgSiteNetwork.setSiteCount(this.networkDBService.countSiteByNetwork(getUserReadAuthority()));
			orgSiteNetwork.setNetworkCount(Long.valueOf(getUserReadAuthority().size()));
			outDto.add(orgSiteNetwork);
		} else if ("site".equalsIgnoreCase(type)) {
			List<String> siteNames = this.networkDBService.querySiteNameByNetwork(getUserReadAuthority());
			if (!Utils.isEmpty(siteNames)) {
				List<String> networkids = null;
				// The site query returns every network on the site, so each one is checked against
				// read authority again.
				for (String site : siteNames) {
					networkids = new ArrayList<>();
					orgSiteNetwork = new OrgSiteNetworkInfoOutDto();
					orgSiteNetwork.setId(site);
					orgSiteNetwork.setName(site);
					List<Network> networks = this.networkDBService.queryAllBySiteName(site);
					if (Utils.isEmpty(networks)) {
						continue;
					}
					for (Network network : networks) {
						if (this.checkUserReadAuthority(network.getNetworkId()))
						{
							networkids.add(network.getNetworkId());
						}
					}
					orgSiteNetwork.setNetworkCount(Long.valueOf(networkids.size()));
					// Device totals pass a null status and "1", the same arguments used for every
					// device total in this class.
					orgSiteNetwork.setDeviceCount(this.deviceDBService.countByStatusAndNetworkIds(null, "1", networkids, null, null));
					outDto.add(orgSiteNetwork);
				}
			}
		} else if ("network".equalsIgnoreCase(type)) {
			List<Network> networkList = this.networkDBService.queryAllNetworksByNetworkIds(getUserReadAuthority());
			if (!Utils.isEmpty(networkList)) {
				List<String> networkids = null;
				for (Network network : networkList) {
					orgSiteNetwork = new OrgSiteNetworkInfoOutDto();
					orgSiteNetwork.setId(network.getNetworkId());
					orgSiteNetwork.setName(network.getNetworkName());
					networkids = new ArrayList<>();
					networkids.add(network.getNetworkId());
					orgSiteNetwork.setDeviceCount(this.deviceDBService.countByStatusAndNetworkIds(null, "1" , networkids, null, null));
					outDto.add(orgSiteNetwork);
				}
			}
		}
		return outDto;
	}

	/**
	 * Builds the detail panel for an org, a site or a network. Each branch first collects the
	 * network ids for its level; the device status counts and alarm counts by severity below then
	 * run over those ids for all types. For a site the IP ranges are the discovery values of each
	 * readable network, for a network those of that network alone.
	 */
	@Override
	public OrgSiteNetworkDetailOutDto showOrgSiteNetworkDetail(String type, String id) throws Exception {
		OrgSiteNetworkDetailOutDto outDto = new OrgSiteNetworkDetailOutDto();
		List<String> networkIds = null;
		if ("org".equalsIgnoreCase(type)) {
			// Org level uses the full read-authority list, which is fetched again for each count.
			networkIds = this.getUserReadAuthority();
			outDto.setName(getOrgName());
			outDto.setSiteCount(this.networkDBService.countSiteByNetwork(getUserReadAuthority()));
			outDto.setNetworkCount(Long.valueOf(getUserReadAuthority().size()));
			outDto.setDeviceCount(this.deviceDBService.countByStatusAndNetworkIds(null, "1", getUserReadAuthority(), null, null));


		} else if ("site".equalsIgnoreCase(type)) {
			outDto.setOrgName(getOrgName());
			outDto.setName(id);
			List<String> ipRanges = new ArrayList<>();
			List<Network> networks = this.networkDBService.queryAllBySiteName(id);
			if (!Utils.isEmpty(networks)) {
				networkIds = new ArrayList<>();
				for (Network network : networks) {
					if (this.checkUserReadAuthority(network.getNetworkId())) {
						networkIds.add(network.getNetworkId());
						ipRanges.addAll(this.getNetworkIPRange(network));
					}
				}
				
				outDto.setNetworkCount(Long.valueOf(networkIds.size()));
				outDto.setDeviceCount(this.deviceDBService.countByStatusAndNetworkIds(null, "1" , networkIds, null, null));
			}
			outDto.setIpRanges(ipRanges);
		} else if ("network".equalsIgnoreCase(type)) {
			networkIds = new ArrayList<>();
			Network network = this.networkDBService.queryNetworkById(id);
			outDto.setOrgName(getOrgName());
			if (network != null) {
				outDto.setSiteName(network.getSite());
				outDto.setName(network.getNetworkName());
				networkIds.add(id);
			}
			outDto.setDeviceCount(this.deviceDBService.countByStatusAndNetworkIds(null, "1", networkIds, null, null));
			outDto.setIpRanges(this.getNetworkIPRange(network));
		}
		
		

		// These counts use whichever networkIds the chosen branch set.
		outDto.setOfflineCount(this.deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.OFFLINE.getValue(), "1", networkIds, null, null));
		outDto.setOnlineCount(this.deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.ONLINE.getValue(), "1", networkIds, null, null));
		outDto.setUnknownCount(this.deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", networkIds, null, null));


		// Alarms are counted over all devices of those networks, one query per severity.
		List<String> deviceIds = this.deviceDBService.queryByNetworkIds(networkIds);
		outDto.setInfoCount(this.alarmDBService.countAlarmByDevices(deviceIds, "Info"));
		outDto.setWarningCount(this.alarmDBService.countAlarmByDevices(deviceIds, "Warning"));
		outDto.setCritcalCount(this.alarmDBService.countAlarmByDevices(deviceIds, "Critical"));

		return outDto;
	}
	
	/**
	 * Returns the raw value string of each discovery range in order, or an empty list when the
	 * network has no scope or ranges; the network itself must not be null.
	 */
	public List<String> getNetworkIPRange(Network network) {
		List<String> ipRanges = new ArrayList<>();
		DiscoveryScope discoveryScope = network.getDiscoveryScope();
		if (discoveryScope != null && !Utils.isEmpty(discoveryScope.getDiscoveryRanges())) {
			for (DiscoveryRange discoveryRange : discoveryScope.getDiscoveryRanges()) {
				ipRanges.add(discoveryRange.getValue());
			}
		}
		return ipRanges;
	}

	/**
	 * Lists id and name of the readable networks on a site. A blank site id returns an empty list,
	 * while a site with no networks raises common.data.not.exist. Membership is checked with
	 * indexOf on the authority list, a linear scan for each network.
	 */
	@Override
	public List<NetworkDTO> showSiteNetwork(String siteId) {
		List<NetworkDTO> outDto = new ArrayList<>();
		NetworkDTO out = null;
		if (Utils.isEmpty(siteId)) {
			return outDto;
		}
		List<Network> networkList = this.networkDBService.queryAllBySiteId(siteId);
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(networkList)) {
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}
		List<String> networkAuthority =  this.getUserReadAuthority();
		if (!Utils.isEmpty(networkList) && !Utils.isEmpty(networkAuthority)) {
			for (Network network : networkList) {
				if (networkAuthority.indexOf(network.getNetworkId()) >= 0) {
					out = new NetworkDTO();
					out.setNetworkId(network.getNetworkId());
					out.setNetworkName(network.getNetworkName());
					outDto.add(out);
				}
			}
		}
		return outDto;
	}

	/**
	 * Parses an uploaded text file of IP ranges, one per line, through CreditUtils.parseIps, which
	 * gets the existing credentials and may add new SNMP credentials to creditsAdd. New
	 * credentials are saved in one batch only after every line parsed, so a bad line leaves none
	 * stored. The first bad line stops parsing with its number and text; numbering counts blank
	 * lines too, e.g. a failure on the third physical line is reported as line_3.
	 */
	@Override
	public List<Map<String, Object>> getIps(MultipartFile file) throws Exception {
		
		//表单数据
		List<Map<String, Object>> result = new ArrayList<>();
		// The reader decodes the file with the platform default charset.
		BufferedReader bReader = new BufferedReader(new InputStreamReader(file.getInputStream()));
		String line = "";
		int lineNo = 0;
		List<Credit> creditsAdd = new ArrayList<>();
		String userId = "";
		// The user id passed to the credential query is left empty for one fixed user id and is
		// the caller's id for everyone else.
		if(!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(getUserId())) {
			userId = getUserId();
		}
		List<Credit> credits = this.snmpCreditDBService.queryAll(userId);
		if (null == credits) {
			credits = new ArrayList<>();
		}
		while ((line = bReader.readLine()) != null) {
			lineNo++;
			// Lines blank after trimming are skipped but still counted in lineNo.
			if (Utils.isEmpty(line.trim())){
				continue;
			}
			try {
				result.add(CreditUtils.parseIps(line.trim(), creditsAdd, credits));
			}catch (Exception e) {
				log.error("Invalid ip range.{}.{}", line, Utils.getErrorMsg(e));
				Locale locale = LocaleContextHolder.getLocale();
				String placeHolder[] = {"line_" + lineNo + ":" + line.trim()};
				String message = messageSource.getMessage("discovery.param.invalid", placeHolder, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "discovery.param.invalid", Lists.newArrayList(placeHolder));
			}
			
		}
		this.snmpCreditDBService.addSnmpCredits(creditsAdd);
		return result;
	}

	/**
	 * Records the schedule entry of a network that waits to be discovered, keyed by network id and
	 * business type "Discovery device". On create it always inserts; on update it reuses the
	 * existing entry and inserts only when none is found. Either way the status becomes "1" and
	 * schedule id and name are refreshed.
	 */
	private void savaScheduleTaskInfo(Network network, boolean isCreate) {
		ScheduleTaskInfo scheduleTaskInfo = null;
		if (!isCreate) {
			scheduleTaskInfo = this.scheduleTaskDBService.queryByBusiness(network.getNetworkId(),
					"Discovery device");
		}

		if (scheduleTaskInfo == null) {
			scheduleTaskInfo = new ScheduleTaskInfo();
			scheduleTaskInfo.setBusinessId(network.getNetworkId());
			scheduleTaskInfo.setBusinessName(network.getNetworkName());
			scheduleTaskInfo.setBusinessType("Discovery device");
			scheduleTaskInfo.setBussinessFunction("Discovery device");
			scheduleTaskInfo.setCreateTime(new Date());
			scheduleTaskInfo.setId(Utils.getUUID());
			scheduleTaskInfo.setScheduleId(network.getScheduleId());
			if (network.getSpecificDatestamp() != null) {
				scheduleTaskInfo.setSpecificDate(new Date(network.getSpecificDatestamp()));
			}
			scheduleTaskInfo.setStatus("1");
			scheduleTaskInfo.setUpdateTime(new Date());
			this.scheduleTaskDBService.create(scheduleTaskInfo);
		} else {
			scheduleTaskInfo.setScheduleId(network.getScheduleId());
			scheduleTaskInfo.setBusinessName(network.getNetworkName());
			// On update a null specific datestamp keeps the date already stored on the entry.
			if (network.getSpecificDatestamp() != null) {
				scheduleTaskInfo.setSpecificDate(new Date(network.getSpecificDatestamp()));
			}
			scheduleTaskInfo.setStatus("1");
			scheduleTaskInfo.setUpdateTime(new Date());
			this.scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
		}
	}
	
	
	//test
	private boolean setCustomedNetworkDiscovery(Network input) {
		// For the listed network names, replaces the caller's scope with generated IPv4 ranges of
		// 500 addresses each, all using one fixed SNMP credential id, and forces a one-time,
		// immediate, auto-managed probe run. Any other name returns false with the input
		// unchanged.
		String networkName = input.getNetworkName();
		if (!"Test_Network_500".equalsIgnoreCase(networkName) &&
				!"Test_Network_5000".equalsIgnoreCase(networkName) &&
				!"Test_Network_10000".equalsIgnoreCase(networkName) &&
				!"Test_Network_15000".equalsIgnoreCase(networkName) &&
				!"Test_Network_20000".equalsIgnoreCase(networkName) &&
				!"Test_Network_5000_2".equalsIgnoreCase(networkName) &&
				!"Test_Network_5000_3".equalsIgnoreCase(networkName) &&
				!"Test_Network_5000_4".equalsIgnoreCase(networkName) &&
				!"Test_Network_6000".equalsIgnoreCase(networkName) &&
				!"Test_Network_4000_2".equalsIgnoreCase(networkName)) {
			return false;
		}
		
		boolean isTest = false;
		// These overrides send addNetwork down its immediate-execution path.
		input.setRecurrent(false);
		input.setImmediatelyExecute(true);
		input.setDetectionTool("probe");
		input.setAutoManaged(true);
		
		DiscoveryScope discoveryScope = new DiscoveryScope();
		DiscoveryRange discoveryRange ;
		List<DiscoveryRange> discoveryRanges = new ArrayList<DiscoveryRange>();
		String ipStart = "";
		String ipEnd = "";
		long ip = 0L;
		try {
			ip = IpUtils.getIP(InetAddress.getByName("1.0.0.0"));
		} catch (UnknownHostException e) {
			log.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
		}
		
		if ("Test_Network_500".equalsIgnoreCase(networkName)) {
			 discoveryRange = new DiscoveryRange();
			 
			discoveryRange.setRangeId(Utils.getUUID());
			discoveryRange.setType("ipRange");
			
			try {
				ipStart = IpUtils.toIP(ip).getHostAddress();
				// End is start + 499, so the single range spans 500 addresses; the counter is not
				// advanced afterwards.
				ip += 500 - 1;
				ipEnd = IpUtils.toIP(ip).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			discoveryRange.setValue(ipStart + "~" + ipEnd);
			discoveryRange.setIpProtocol("ipv4");
			
			List<Credit> credits = new ArrayList<>();
			Credit credit = new Credit();
			credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
			credit.setName("SNMP v2c default");
			credits.add(credit);
			discoveryRange.setCredits(credits);
			discoveryRanges.add(discoveryRange);
			isTest = true;
		}
		
		if ("Test_Network_5000".equalsIgnoreCase(networkName)) {
			
			
			// Ten windows of 500: each end is start + 499 and the next start is start + 500,
			// covering 5000 consecutive addresses.
			for (int i = 0; i < 10; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		
		if ("Test_Network_6000".equalsIgnoreCase(networkName)) {
			
			
			// Twelve windows from the base counter, 6000 addresses.
			for (int i = 0; i < 12; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		
		
		if ("Test_Network_2000_2".equalsIgnoreCase(networkName)) {
			try {
				ip = IpUtils.getIP(InetAddress.getByName("2.0.0.0"));
			} catch (UnknownHostException e) {
				log.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
			}
			
			for (int i = 0; i < 4; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		if ("Test_Network_5000_2".equalsIgnoreCase(networkName)) {
			try {
				ip = IpUtils.getIP(InetAddress.getByName("2.0.0.0"));
			} catch (UnknownHostException e) {
				log.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
			}
			
			for (int i = 0; i < 10; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		

		if ("Test_Network_4000_2".equalsIgnoreCase(networkName)) {
			try {
				ip = IpUtils.getIP(InetAddress.getByName("2.0.0.0"));
			} catch (UnknownHostException e) {
				log.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
			}
			
			for (int i = 0; i < 8; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		
		// Ten ranges starting from a fixed address inside 1.0.x.x instead of the base.
		if ("Test_Network_5000_3".equalsIgnoreCase(networkName)) {
			try {
				ip = IpUtils.getIP(InetAddress.getByName("1.0.39.26"));
			} catch (UnknownHostException e) {
				log.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
			}
			
			for (int i = 0; i < 10; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		// Same ten-range layout from another fixed start address.
		if ("Test_Network_5000_4".equalsIgnoreCase(networkName)) {
			try {
				ip = IpUtils.getIP(InetAddress.getByName("1.0.58.162"));
			} catch (UnknownHostException e) {
				log.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
			}
			
			for (int i = 0; i < 10; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		
		if ("Test_Network_10000".equalsIgnoreCase(networkName)) {
			
			// Twenty ranges from the base counter, 10000 addresses.
			for (int i = 0; i < 20; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		if ("Test_Network_15000".equalsIgnoreCase(networkName)) {
			
			// Thirty ranges, 15000 addresses.
			for (int i = 0; i < 30; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		
		if ("Test_Network_20000".equalsIgnoreCase(networkName)) {
			
			// Forty ranges, 20000 addresses.
			for (int i = 0; i < 40; i++) {
				discoveryRange = new DiscoveryRange();
				discoveryRange.setRangeId(Utils.getUUID());
				discoveryRange.setType("ipRange");
				
				try {
					ipStart = IpUtils.toIP(ip).getHostAddress();
					ip += 500 - 1;
					ipEnd = IpUtils.toIP(ip).getHostAddress();
					ip += 1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				discoveryRange.setValue(ipStart + "~" + ipEnd);
				discoveryRange.setIpProtocol("ipv4");
				
				List<Credit> credits = new ArrayList<>();
				Credit credit = new Credit();
				credit.setCreditId("f0e9623a-c45a-4c05-b9a8-e0188dd208391557300378757");
				credit.setName("SNMP v2c default");
				credits.add(credit);
				discoveryRange.setCredits(credits);
				discoveryRanges.add(discoveryRange);
			}
			isTest = true;
		}
		
		

		// The generated ranges replace whatever scope the caller sent.
		discoveryScope.setDiscoveryRanges(discoveryRanges);
		input.setDiscoveryScope(discoveryScope);
		// Returns true for every name that got this far, since each listed name sets the flag in
		// its generating branch.
		return isTest;
	}
}
