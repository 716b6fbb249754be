/*
 * Runs one configuration job for one device on a worker thread and reports the outcome by offering
 * a DeviceConfigResult to the probe's shared result queue. run first records cache entries for
 * simulated or IPv6 addresses. Unless the job is a Firmware Reboot, it checks that SNMP answers.
 * It then applies each template, over SNMP through SnmpConfigUtils or as CLI commands over SSH or
 * Telnet. After a reboot template it polls until the device stops answering SNMP, which counts as
 * success; for Firmware Reboot it resends the saved reboot template a few times. Failures collect
 * in one result object through recordFailedMsg, and the config type decides whether that result is
 * queued and which file cache entry is dropped.
 */
package com.drarano.dview8.probe.service.maintenance;

import static com.drarano.dview8.common.utils.Utils.obj2JsonStr;
import static com.drarano.dview8.probe.utils.LogPrint.LogBatchConfig;
import static com.drarano.dview8.probe.utils.LogPrint.LogFirmwareUpgrade;
import static com.drarano.dview8.probe.utils.LogPrint.LogRebootCheck;
import static com.drarano.dview8.probe.utils.LogPrint.LogScript;
import static com.drarano.dview8.probe.utils.ProbeUtils.getSimulatorRealIp;
import static com.drarano.dview8.probe.utils.ProbeUtils.isSimulatedIp;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.common.utils.cli.TelnetUtilsPro;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.protocol.SSHResInfo;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.drarano.dview8.probe.utils.SnmpConfigUtils;
import com.drarano.dview8.probe.utils.protocol.SshProvider;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device configuration
 */
@Data
public class DeviceConfigThread implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(DeviceConfigThread.class);

	/**
	 * Key for the backup, restore and firmware upgrade entries in MaintenanceCache; it is also
	 * passed to every SnmpConfigUtils built here.
	 */
	private String fileName;

	/**
	 * SNMP credential used for reachability checks, SNMP config and read-back; when it is null,
	 * run fails the job with "Device credit not found".
	 */
	private Credit credit;

	/**
	 * Job type compared by exact string, for example "Backup", "Restore", "Check Restore",
	 * "Firmware Upgrade", "Firmware Reboot", "Reboot" or "Device Status". It selects the cache
	 * handling, the reachability checks, the final status and whether the result is queued.
	 */
	private String configType;

	private String configScheduleId;

	/**
	 * Applied in list order by batchDownConfig2Device; a template whose method is neither "SNMP"
	 * nor "CLI" is only logged.
	 */
	private List<ConfigurationTemplate> configTemplates;

	private String executeTime;

	/**
	 * tranformSimulatedIpConfig rewrites this object's IP in place for a simulated address, so
	 * every later step talks to the rewritten IP.
	 */
	private ConfigDevice device;

	/**
	 * run creates one per job, and it is shared by the reachability probes, SNMP config and
	 * read-back. run's finally block closes its listener.
	 */
	private Snmp4jProvider snmp4jProvider;
	
	private CliUtils cliUtils;
	
	/**
	 * Last SNMP reboot template seen in a Firmware Reboot job; a later one overwrites an earlier
	 * one, and retryReboot does nothing while this is null.
	 */
	private ConfigurationTemplate rebootConfigTemplate;
	
	/**
	 * Set by batchDownConfig2Device when any SNMP template has a reboot category; run then waits
	 * for the device to drop off SNMP.
	 */
	private boolean isReboot = false;
	
	/**
	 * Only gates extra logging; run sets it when firmware logging is on and the type matches
	 * Firmware Upgrade or Firmware Reboot, ignoring case.
	 */
	private boolean isFirmware = false;

	/**
	 * offer on this queue does not block; run logs a false return.
	 */
	private BlockingQueue<DeviceConfigResult> deviceConfigResultQueue = ProbeQueue.getDeviceConfigResultQueue();


	/**
	 * Static, so it is shared by every instance and only grows: sendCredential adds each device's
	 * lowercased login prompt, and later Telnet logins on any thread match all prompts seen so
	 * far. The copy-on-write list lets waitForString read while another thread adds.
	 */
	private static List<String> loginPrompts  = new CopyOnWriteArrayList<>(Lists.newArrayList("username:", "login:"));

	/**
	 * Grows the same way as loginPrompts, from each device's lowercased password prompt.
	 */
	private static List<String> passwordPrompts  = new CopyOnWriteArrayList<>(Lists.newArrayList("password:"));

	/**
	 * Line endings taken as a shell prompt once the password has been sent.
	 */
	private static List<String> commandPrompts  = Lists.newArrayList("#", ">","$");



	/**
	 * Leaves cliUtils null.
	 */
	public DeviceConfigThread(String fileName, Credit credit, String configType, String configScheduleId, List<ConfigurationTemplate> configTemplates, String executeTime, ConfigDevice device) {
		this.fileName = fileName;
		this.credit = credit;
		this.configType = configType;
		this.configScheduleId = configScheduleId;
		this.configTemplates = configTemplates;
		this.executeTime = executeTime;
		this.device = device;
	}


	public DeviceConfigThread(String fileName,Credit credit, String configType, String configScheduleId, List<ConfigurationTemplate> configTemplates, String executeTime, ConfigDevice device, CliUtils cliUtils) {
		this.fileName = fileName;
		this.credit = credit;
		this.configType = configType;
		this.configScheduleId = configScheduleId;
		this.configTemplates = configTemplates;
		this.executeTime = executeTime;
		this.device = device;
		this.cliUtils = cliUtils;
	}


	/**
	 * Steps run in a fixed order: log, address rewrites, result defaults, credential and SNMP
	 * checks, templates, reboot polling, cleanup, then the choice of whether to queue the result.
	 */
	@Override
	public void run() {
		if (LogBatchConfig) {
			log.info("[BatchConfig @ {}] IP:{},devId:{},configTemplates:{}"
					, configType
					, device.getDeviceIp()
					, device.getId()
					, configScheduleId
					, obj2JsonStr(configTemplates)
					);
		}

		isFirmware = LogFirmwareUpgrade && (configType.equalsIgnoreCase("Firmware Upgrade")||configType.equalsIgnoreCase("Firmware Reboot"));
		if(isFirmware) {
			log.info("[{}] \ndevice:{}\ntempaltes:{}\nfilename:{}"
				, configType
				, device.getDeviceIp()
				, obj2JsonStr(configTemplates)
				, fileName
			);
		}


		DeviceConfigResult configResult = new DeviceConfigResult();

		// Captured before tranformSimulatedIpConfig rewrites the IP, since the rewritten address
		// would no longer test as simulated; the final simulated-success override needs this
		// value.
		boolean isSimulated = isSimulatedIp(device.getDeviceIp());
		tranformSimulatedIpConfig();

		// Runs after the simulated rewrite, so it tests the address the job will actually contact.
		tranformIpv6Config();

		// The result starts as a success with status "Done"; each later recordFailedMsg call flips
		// it to failed.
		configResult.setDeviceIp(device.getDeviceIp());
		configResult.setDeviceId(device.getId());
		configResult.setSysName(device.getSysName());
		configResult.setConfigSuccess(true);
		configResult.setConfigType(configType);
		configResult.setConfigScheduleId(configScheduleId);
		configResult.setExecuteTime(executeTime);
		configResult.setDeliverStatus("Done");

		try {

            if(device == null){
				String errorMsg = "input parameter is null";
				recordFailedMsg(configResult, errorMsg);
				deviceConfigResultQueue.offer(configResult);
				return;
			}
			if(credit == null){
				String errorMsg = "Device credit not found";
				recordFailedMsg(configResult, errorMsg);
				deviceConfigResultQueue.offer(configResult);
				return;
			}
			snmp4jProvider = new Snmp4jProvider();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			snmp4jProvider.setTagId("Configuration_"+ device.getDeviceIp().replace(".", "") + sdf.format(new Date()));
			// The listener is started before any SNMP call here and is closed in the finally block
			// below.
			snmp4jProvider.setSnmpListen();

			boolean isFwReboot = "Firmware Reboot".equals(configType);
			// A Firmware Reboot job skips this pre-check and goes straight to sending its
			// templates.
			if(!isFwReboot) {
				boolean reachable = ProbeUtils.isSnmpProtocolOpen(snmp4jProvider, device.getDeviceIp(), credit);
				if (!reachable) {
					String errorMsg = "Response null";
					recordFailedMsg(configResult, errorMsg);
					deviceConfigResultQueue.offer(configResult);
					return;
				}
			}

			batchDownConfig2Device(configResult);

			if(isReboot){
				// Five-second waits with 12 probes, about 60 seconds plus probe time; the outcome
				// of the poll overwrites the success flag and the messages.
				tryToConnect(configResult, 5, 12);
			}

			if(isFwReboot){
				// With again = 2, the loop polls at most three times, resending the reboot after
				// the first and second failed polls. Each poll makes up to 24 probes at 5 seconds.
				// A Firmware Reboot template also sets isReboot, so the 12-probe poll above has
				// already run once.
				int again = 2;
				int times = 1;
				while(true){
					boolean rs = tryToConnect(configResult,5, 24);
					if(rs || times > again)break;
					if(LogRebootCheck) {
						log.info("[{}] IP:{},Set reboot failed, try again to restart the {} times"
							, configType
							, device.getDeviceIp()
							, times
						);
					}
					retryReboot(configResult);
					times = times + 1;
				}
			}

		}catch (Exception e) {
			// Any exception records its message and falls through to the sending logic below
			// instead of returning, so the failure is still reported.
			log.error("Device Config errorMsg:-----:", e);
			recordFailedMsg(configResult, e.getMessage());
		}finally {

			// remove from file cache table
			clearDeviceOfFileCache(configResult.getConfigSuccess());

			if (snmp4jProvider != null) {
				try {
					// A failure to close is only logged; the result is still sent.
					snmp4jProvider.closeSnmpListen();
				} catch (IOException e) {
					log.error("Device Config meet exception. -{}", Utils.getErrorMsg(e));
				}
			}
		}


		if (!configResult.getConfigSuccess()) {
			configResult.setDeliverStatus("Failed");
		}

		boolean sendResult = true;

		// if backup and config failed,then send failed to server
		if("Backup".equals(configType)||"Restore".equals(configType)||"Check Restore".equals(configType)||"Firmware Upgrade".equals(configType)){
			// For these four types the result is queued only on failure at this point; Firmware
			// Upgrade is forced back to sending below.
			sendResult = !configResult.getConfigSuccess();
		}

		// The middle group of types adds nothing, since the last group already requires Firmware
		// Reboot or Reboot. Only those two types, and only when the device IP was a simulated IP
		// before the rewrite, are forced to a clean success here, including any failure recorded
		// by tryToConnect.
		if(isSimulated &&
				(
						"Backup".equals(configType)||"Restore".equals(configType)||"Firmware Upgrade".equals(configType)||
						"Firmware Reboot".equals(configType)||"Reboot".equals(configType)
				) && (
						"Firmware Reboot".equals(configType)||"Reboot".equals(configType)
				)
		
			){

			sendResult = true;
			configResult.setDeliverStatus("Done");
			configResult.setConfigSuccess(true);
			configResult.setFailedMessages(Lists.newArrayList());
			configResult.setSysName("simlator");

		}


		// Firmware Upgrade results are always queued, and their status is "SNMP_Done" or
		// "SNMP_Failed" instead of "Done" or "Failed".
		if("Firmware Upgrade".equals(configType)){
			sendResult = true;
			configResult.setDeliverStatus(configResult.getConfigSuccess() ? "SNMP_Done" : "SNMP_Failed");
		}

		if(isFirmware){
			log.info("[{}] sendResult:{},firmwareResult:{}"
					, configType
					, sendResult
					, obj2JsonStr(configResult)
					);
		}

		// remove from file cache table
		clearDeviceOfFileCache(configResult.getConfigSuccess());

		if (sendResult) {
			// A full queue returns false rather than blocking, and the result is then dropped
			// after the error is logged.
			boolean flag = deviceConfigResultQueue.offer(configResult);
			if (!flag) {
				log.error("Put DeviceConfigResult to queue failed.{}.{}", configResult, Utils.getLineInfo());
			}
		}


	}

	/**
	 * clearDeviceOfFileCache
	 *
	 * <p>remove from file cache table
	 *
	 */
	private void clearDeviceOfFileCache(boolean sendResult) {
		// The argument is the config success flag. A successful job keeps its cache entry; only a
		// failed Backup, Check Restore or Firmware Upgrade removes the entry keyed by fileName,
		// and any other type is left alone.
		if(sendResult){
			return;
		}
		if("Backup".equals(configType)){
			MaintenanceCache.removeBackupCacheByFileName(fileName);
		}else if("Check Restore".equals(configType)){
			MaintenanceCache.removeRestoreConfigCacheByFileName(fileName);
		}else if("Firmware Upgrade".equals(configType)){
			MaintenanceCache.removeFirmwareUpgardeCacheByFileName(fileName);
		}
	}

	/**
	 * tranformSimulatedIpConfig
	 */
	private void tranformSimulatedIpConfig(){
		// Only simulated addresses are handled; any other IP leaves the device untouched.
		if(!isSimulatedIp(device.getDeviceIp())){
			return;
		}
		//simulated ip, do backup
		if("Backup".equals(configType) || "Check Restore".equals(configType) || "Restore".equals(configType) || "Firmware Upgrade".equals(configType)){
			// Maps the schedule id to the device id for the four file-based job types.
			MonitorCache.getIp2DeviceIdMap().put(getConfigScheduleId(), device.getId());
			if("Firmware Upgrade".equals(configType)){
				// The entry keyed "ip#fileName" is replaced by one keyed "fileName#configTaskId".
				// Both use the simulated IP, because the rewrite happens only after this block.
				String key = device.getDeviceIp() + "#" + fileName;
				MaintenanceCache.removeFirmwareUpgardeCacheByFileName(key);
				try {
					MaintenanceCache.addFirmwareUpgardeCacheByFileName(fileName + "#" + device.getConfigTaskId(), device.getConfigTaskId(),executeTime, device.getDeviceIp(), device.getId());
				} catch (Exception e) {
					// A failure to add the cache entry is only logged, and the job goes on.
					log.error("Add Firmware Upgrade File cache Meet exception. -{}", e);
				}
			}
		}
		// Every simulated IP is rewritten, whatever the job type.
		device.setDeviceIp(getSimulatorRealIp(device.getDeviceIp()));
	}

	/**
	 * tranformIpv6Config
	 */
	private void tranformIpv6Config() {

		// check ipv6, do backup
		if(!device.getDeviceIp().contains(":")){
			// Any colon in the address is taken to mean IPv6; other addresses return here.
			return;
		}
		//ipv6
		if("Backup".equals(configType) || "Check Restore".equals(configType)){
			//backup/ check restore
			MonitorCache.getIp2DeviceIdMap().put(getConfigScheduleId(), device.getId());
		}else if("Restore".equals(configType)){
			//Restore
			MonitorCache.getIp2DeviceIdMap().put(getConfigScheduleId(), device.getId());
		}else if("Firmware Upgrade".equals(configType)){
			//Firmware Upgrade
			MonitorCache.getIp2DeviceIdMap().put(getConfigScheduleId(), device.getId());
			// Unlike the simulated branch, the new entry is keyed by the plain fileName. Types
			// outside these branches change no cache.
			String key = device.getDeviceIp() + "#" + fileName;
			MaintenanceCache.removeFirmwareUpgardeCacheByFileName(key);
			try {
				MaintenanceCache.addFirmwareUpgardeCacheByFileName(fileName, device.getConfigTaskId(),executeTime, device.getDeviceIp(), device.getId());
			} catch (Exception e) {
				log.error("Add Firmware Upgrade File cache Meet exception. -{}", e);
			}
		}
	}

	/**
	 * batchDownConfig2Device method using snmp or cli to downconfig to device
	 */
	private void batchDownConfig2Device(DeviceConfigResult configResult) {
		// Reset so that the flag reflects only the templates sent in this call.
		isReboot = false;
		for(ConfigurationTemplate configTemplate : configTemplates){
			String method = configTemplate.getMethod();
			if("SNMP".equals(method)){
				// A new SnmpConfigUtils is built for each template but shares this run's provider
				// and listener.
				SnmpConfigUtils snmpConfigUtils = new SnmpConfigUtils(device, credit, fileName, snmp4jProvider);
				snmpConfigUtils.snmpBatchConfig(configTemplate, configResult);
				// The read-back only acts for "Device Status" jobs; for any other type it returns
				// at once.
				confirmConfigResult(configTemplate, configResult);
				String categoryId = configTemplate.getConfigCategoryId();
				// After a next-boot-image template the thread sleeps a fixed 90 seconds before the
				// next template. An interrupt is printed, and the loop continues.
				if("FwNextBootImg".equalsIgnoreCase(categoryId) || "v2_fw_next_boot_img".equalsIgnoreCase(categoryId)){
					try {
						if(LogRebootCheck) {
							log.info("[{}] IP:{},Set {} wait 90 seconds."
									, configType
									, device.getDeviceIp()
									, categoryId
							);
						}
						Thread.sleep(90000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Either reboot category marks the job for reboot polling in run, but only a
				// Firmware Reboot job keeps the template for resending.
				if("Reboot".equalsIgnoreCase(categoryId) || "v2_reboot".equalsIgnoreCase(categoryId)){
					isReboot = true;
					if(LogRebootCheck) {
						log.info("[{}] IP:{},Set reboot:{}"
								, configType
								, device.getDeviceIp()
								, obj2JsonStr(configTemplate)
								);
					}
					if("Firmware Reboot".equals(configType)){
						rebootConfigTemplate = configTemplate;
					}
				}
			}
			if("CLI".equals(method)){
				// The boolean result is ignored here; cliConfig reports failures through
				// configResult instead.
				cliConfig(configTemplate, configResult, device);
			}

			if (LogBatchConfig) {
				log.info("[BatchConfig @ {}] IP:{},devId:{},ConfigCategory:{}\nTemplate:{}\nResult:{}"
						, method
						, device.getDeviceIp()
						, device.getId()
						, configTemplate.getConfigCategoryId()
						, obj2JsonStr(configTemplate)
						, obj2JsonStr(configResult)
						);
			}
		}
	}

	/**
	 * Set reboot
	 */
	private void retryReboot(DeviceConfigResult configResult) {
		// Resends the saved template into the same result object; the next tryToConnect poll then
		// overwrites the success flag, the status and the messages either way.
		ConfigurationTemplate configTemplate = rebootConfigTemplate;
		if(configTemplate != null) {
			String method = configTemplate.getMethod();
			// Only an SNMP reboot template can be resent; any other method does nothing.
			if ("SNMP".equals(method)){
				SnmpConfigUtils snmpConfigUtils = new SnmpConfigUtils(device, credit, fileName, snmp4jProvider);
				snmpConfigUtils.snmpBatchConfig(configTemplate, configResult);
				confirmConfigResult(configTemplate, configResult);
				if(LogRebootCheck) {
					log.info("[{}] IP:{},Set reboot again."
						, configType
						, device.getDeviceIp()
					);
				}
			}
		}
	}

	/**
	 * Reads back device access settings after a "Device Status" config and checks the written values
	 */
	private void confirmConfigResult(ConfigurationTemplate configTemplate, DeviceConfigResult configResult) {
		// Only a "Device Status" job whose result is still a success is read back.
		if(!"Device Status".equals(configType)||!Boolean.TRUE.equals(configResult.getConfigSuccess())){
			return;
		}
		// device Access Set
		if(!"Telnet".equals(configTemplate.getConfigCategoryId()) && !"SSH".equals(configTemplate.getConfigCategoryId()) && !"HTTP".equals(configTemplate.getConfigCategoryId()) && !"HTTPS".equals(configTemplate.getConfigCategoryId())) {
			// Only the four access-protocol categories are checked.
			return;
		}
		Map<String, String> oidOfValueMaps = Maps.newHashMap();
		for(ConfigItem configItem :configTemplate.getConfigItems()){
			// Makes one SNMP get per config item against the same device and credential.
			SnmpReturn snmpReturn = this.snmp4jProvider.snmpGet(this.device.getDeviceIp(), configItem.getOid(), this.credit, null);
			String value = ProbeUtils.getSnmpReturnValue(snmpReturn);
			// An item with an empty expected value is never compared. The first mismatch records
			// "Commit Failed" and stops, leaving the rest unchecked.
			if(!Utils.isEmpty(configItem.getValue()) && !configItem.getValue().equals(value)){
				log.error("confirm config failed:{}", configItem);
				this.recordFailedMsg(configResult, "Commit Failed");
				return ;
			}
			oidOfValueMaps.put(configItem.getOid(), value);
		}
		// When every item matches, the messages are replaced by one string of "oid:value," pairs
		// in HashMap order; for example, two items give "oidA:1,oidB:2,".
		Set<String> keys = oidOfValueMaps.keySet();
		String vlaue = "";
		for(String key : keys){
			vlaue = vlaue + key + ":" + oidOfValueMaps.get(key) + ",";
		}
		configResult.setFailedMessages(Lists.newArrayList(vlaue));
	}


	/**
	 * tryToConnect
	 *
	 * @param waitSec waitSec
	 * @param retryTimes retryTimes
	 * @return true if the device became unreachable (reboot took effect)
	 */
	private boolean tryToConnect(DeviceConfigResult configResult, int waitSec, int retryTimes){

		// Both arguments have floors: a wait under 5 seconds becomes 5 seconds, and fewer than 12
		// retries become 12. The call (5, 24) gives 5000 ms and 24 probes, at most about 120
		// seconds plus probe time.
		int wait = (waitSec>5 ? waitSec : 5) * 1000;
		int times = retryTimes > 12 ? retryTimes : 12;
		int i = 0;
		boolean rs = false;
		while(true){
			i ++;
			if(LogRebootCheck) {
				log.info("[" + this.configType + "] Wait for " + wait + " milliseconds for <" + i + "/" + times + "> time test.");
			}
			try {
				// An interrupt is swallowed, and the loop goes on to probe.
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}


			// if reachable set failed
			boolean reachable =  ProbeUtils.isSnmpProtocolOpen(snmp4jProvider, device.getDeviceIp(), credit);
			// A device that no longer answers SNMP is taken to be rebooting, so the result is
			// reset to a clean success.
			if (!reachable) {
				configResult.setConfigSuccess(true);
				configResult.setDeliverStatus("Done");
				configResult.setFailedMessages(Lists.newArrayList());
				rs = true;
				if(LogRebootCheck) {
					log.info("[" + this.configType + "] For <" + i + "/" + times + "> times test equipment access to failure,retry task done.(" + configResult.getDeliverStatus() + ")");
				}
				break;
			}else{
				// If the device still answers on the last probe, the reboot is judged to have
				// failed.
				if(i == times){
					configResult.setConfigSuccess(false);
					configResult.setDeliverStatus("Failed");
					configResult.setFailedMessages(Lists.newArrayList("Reboot Failed"));
					rs = false;
					if(LogRebootCheck) {
						log.info("[" + this.configType + "] For <" + i + "/" + times + "> times test equipment access to success,retry task done.(" + configResult.getDeliverStatus() + ")");
					}
					break;
				}
				if(LogRebootCheck) {
					log.info("[" + this.configType + "] For <" + i + "/" + times + "> times test equipment access to success.");
				}
			}

			// if snmp can access, again;
		}

		return rs;
	}


	/**
	 * cliConfig method using cli to downconfig to device
	 */
	private boolean cliConfig(ConfigurationTemplate configTemplate, DeviceConfigResult configResult, ConfigDevice device) {
		boolean success = true;
		String cliCommand = configTemplate.getCliCommand();
		String protolType = device.getProtocolType();
		Integer port = device.getPort();
		// A command, a protocol type and a port are all needed; a missing one fails this template
		// without connecting.
		if(Utils.isEmpty(cliCommand) || Utils.isEmpty(protolType) || port ==null ){
			recordFailedMsg(configResult, "cli credential is empty.");
			return false;
		}
		// Each "%name%" placeholder is replaced by the device variable's value; for example,
		// vlan=10 turns "vlan %vlan%" into "vlan 10". A variable with a null value leaves its
		// placeholder in place.
		Map<String, String> variables = device.getVariables();
		if(!Utils.isEmpty(variables)){
			for(String var : variables.keySet()){
				if(variables.get(var) == null){
					continue;
				}
				cliCommand = cliCommand.replace("%" + var + "%", variables.get(var));
			}
		}
		List<String> cliCommands = Lists.newArrayList();
		// Splits on ';' and drops empty pieces and pieces whose trimmed text starts with '#', so
		// "conf t;#note;;exit" gives ["conf t", "exit"]. The kept pieces are not trimmed. A
		// command without ';' is sent whole, with no filtering.
		if(cliCommand.contains(";")){
			String[] commands = cliCommand.split("\\;");
			for(int i = 0; i < commands.length; i++){
				String value = commands[i];
				if(Utils.isEmpty(value)){
					continue;
				}
				if(value.trim().startsWith("#")){
					continue;
				}
				cliCommands.add(value);
			}
		}else{
			cliCommands.add(cliCommand);
		}
		List<String> results = Lists.newArrayList();
		// A protocol other than "SSH" or "Telnet" sends nothing and leaves success true; only
		// Telnet fills results.
		if("SSH".equals(protolType)){
			success = sshConfig(device, cliCommands, configResult);
		}else if("Telnet".equals(protolType)){
			success = telentConfig(device, cliCommands, configResult, results);
		}
		if (LogScript) {
			log.info("[BatchConfig @ {}] Device cli profile config.\nIP:{}\nCmd:{}\ncliCommands:{}\nCredit:{}\nSuccess:{}\nrs:{}\ncli:\n*****\n{}\n*****"
					, protolType
					, device.getDeviceIp()
					, configTemplate.getCliCommand()
					, obj2JsonStr(cliCommands)
					, device.getUserName()
					, success
					, obj2JsonStr(configResult)
					, obj2JsonStr(results)
					);
		}
		return success;
	}

	/**
	 * telentConfig method using telnet to downconfig to device
	 */
	private boolean telentConfig(ConfigDevice device, List<String> cliCommands, DeviceConfigResult configResult, List<String> results) {
		if (LogScript) {
			// The password is masked in this log line.
			log.info("[Telnet] \nIP:{},Port:{}\nUsername:{},Password:{}\nLoginPrompt:{},PasswordPrompt:{}\nCommands:{}"
					, device.getDeviceIp()
					, device.getPort()
					, device.getUserName()
					, "******"
					, device.getLoginPrompt()
					, device.getPasswordPrompt()
					, obj2JsonStr(cliCommands)
					);
		}
		TelnetUtilsPro telnetUtilsPro = null;
		try{
			telnetUtilsPro = new TelnetUtilsPro(device.getDeviceIp(), device.getPort());
			// An empty username fails the login at once, without reading from the connection.
			boolean isLoginSuccess = sendCredential(telnetUtilsPro, device.getUserName(), device.getPassword(), device.getLoginPrompt(), device.getPasswordPrompt(), results);
            if (!isLoginSuccess) {
				log.info("deviceIp: " + device.getDeviceIp());
				log.info("Telnet failed: \n{}\n", obj2JsonStr(results));
				String errMsg = "Login incorrect";
				recordFailedMsg(configResult, errMsg);
				telnetUtilsPro.disconnect();
				return false;
			}
			// After each command, output is collected, filtered and joined, and the checks run on
			// all output kept so far, so text from earlier commands is tested again on each pass.
			for(String command : cliCommands){
				if(Utils.isEmpty(command)){
					continue;
				}
				telnetUtilsPro.sendCommd(command);
				sendEndPingCmd(command, telnetUtilsPro);
				results.addAll(telnetUtilsPro.getResult());
				results = filterStr(telnetUtilsPro, results);

				String result = null;
				StringBuilder sb = new StringBuilder();
				for(String str : results){
					// Escape sequences in the output are replaced by spaces before the text is
					// matched.
					str = str.replace("\u001b[7m", " ");
					str = str.replace("\u001b[0m", " ");
					str = str.replace("\u001b[0mq", " ");
					sb.append(str);
				}
				result = sb.toString();
				// No output at all is reported as a timeout.
				if(Utils.isEmpty(result)){
					String errMsg = "send cli command timeout";
					recordFailedMsg(configResult, errMsg);
					telnetUtilsPro.disconnect();
					return false;
				}
				// Output containing "Exception" becomes the failure message in full.
				if(result.contains("Exception")){
					recordFailedMsg(configResult, result);
					telnetUtilsPro.disconnect();
					return false;
				}
				// Matches invalid-command replies from several shells, including a localized
				// command-not-found message; the failing command is named in the message.
				if((result!= null && (result.contains("未找到命令") || result.contains("command not found"))) || result.contains("Available commands:")
					|| result.contains("Next possible completions:")
					|| result.contains("Invalid command")
					|| result.contains("% Invalid")){
					String errMsg = command +" : Invalid Command";
					recordFailedMsg(configResult, errMsg);
					telnetUtilsPro.disconnect();
					return false;
				}
				// Treats a login failure message, any "Fail" substring, or output that ends at a
				// password prompt as a failed login.
				if(result != null &&  (
						   result.contains("Login Failed")
						|| result.contains("Login incorrect")
						|| result.contains("Fail")
						|| result.contains("Incorrect Login/Password")
						) 
						|| result.endsWith("Password:*")
						|| result.endsWith("Password:")){
					String errMsg = "Login incorrect";
					recordFailedMsg(configResult, errMsg);
					telnetUtilsPro.disconnect();
					return false;
				}
			}
		}catch(Exception e){
			if(telnetUtilsPro != null)
				telnetUtilsPro.disconnect();
			log.info("deviceIp: " + device.getDeviceIp());
			log.info("Telnet failed: {}", e);
			String errMsg = e.getMessage();
			// Both forms of the connection-refused text are shortened to "Connection refused".
			if("Connection refused: connect".equals(e.getMessage()) || "java.net.ConnectException: Connection refused: connect".equals(e.getMessage())){
				errMsg = "Connection refused";
			}
			recordFailedMsg(configResult, errMsg);
			return false;
		}
		// On success the connection is closed here, after the last command.
		if(telnetUtilsPro != null)
			telnetUtilsPro.disconnect();
		return true;
		
	}

	/**
	 * sendCredential method
	 */
	private boolean sendCredential(TelnetUtilsPro telnetUtilsPro, String userName, String password, String loginPrompt,
			String passwordPrompt, List<String> results) throws Exception {
		if(Utils.isEmpty(userName)){
			return false;
		}
		// The class lock stops two threads from both passing the contains check and adding the
		// same prompt.
		synchronized (DeviceConfigThread.class) {
			if(!Utils.isEmpty(loginPrompt) && !loginPrompts.contains(loginPrompt.toLowerCase())){
				loginPrompts.add(loginPrompt.toLowerCase());
			}
			if(!Utils.isEmpty(passwordPrompt) && !passwordPrompts.contains(passwordPrompt.toLowerCase())){
				passwordPrompts.add(passwordPrompt.toLowerCase());
			}
		}
		// wait for the login prompt, then the password prompt, then the command prompt

		long timeout = 3000L;
		// Each wait is 3000 ms: first for a login prompt, then for a password prompt, then for a
		// command prompt; a miss at any stage fails the login.
		boolean cont = telnetUtilsPro.waitForString(loginPrompts, timeout, results);
		if(cont) {
			if(!Utils.isEmpty(userName)){
				telnetUtilsPro.sendCommd(userName);
			}
			
			cont = telnetUtilsPro.waitForString(passwordPrompts, timeout, results);
			if(cont) {
				telnetUtilsPro.sendCommd(password);
				// check login success
				cont = telnetUtilsPro.waitForString(commandPrompts, timeout, results);

				if(LogScript) {
					log.info("[Telnet] Login {}."
							, cont ? "successfully" : "failed"
							);
				}
				//add to result
				results.addAll(telnetUtilsPro.getResult());
				// Success means a line ending in '#', '>' or '$' arrived within the timeout after
				// the password was sent.
				return cont;
			}else{
				if(LogScript) {
					log.info("[Telnet] Match failed,passwordPrompt:{},results:{}"
							, obj2JsonStr(passwordPrompts)
							, obj2JsonStr(results)
							);
				}
				return false;
			}
		}else{
			if(LogScript) {
				log.info("[Telnet] Match failed,loginPrompt:{},results:{}"
						, obj2JsonStr(loginPrompts)
						, obj2JsonStr(results)
						);
			}
			return false;
		}
	}

	/**
	 * sendEndPingCmd method
	 * send ctrl+c
	 */
	private void sendEndPingCmd(String command, TelnetUtilsPro telnetUtilsPro) throws Exception {
		// if ping cmd
		if(command.startsWith("ping")) {
			// sleep 8 second
			Thread.sleep(8*1000);
			// Any command starting with "ping" gets Ctrl+C after 8 seconds to end the ping.
			telnetUtilsPro.sendCommd(""+(char)0x03);
		}
	}

	/**
	 * filterStr method
	 */
	private List<String> filterStr(TelnetUtilsPro telnetUtilsPro, List<String> results) {
		// If the last line already ends in a prompt character, no extra read is made; otherwise
		// one more batch of output is appended.
		boolean needWait = true;
		if(!Utils.isEmpty(results)){
			String str = results.get(results.size()-1);
			if(str.endsWith("$") || str.endsWith(">") || str.endsWith("#")){
				needWait = false;
			}
		}
		if(needWait){
			results.addAll(telnetUtilsPro.getResult());
		}
		boolean needFilter = false;
		List<String> newResults = Lists.newArrayList();
		// A line ending in '$' returns the output unchanged. Lines before the first line
		// containing '#' are kept. If that line is not the last one, it is cut just after the '#'
		// and stripped of CRLF, and filtering is marked; if it is the last line, the output is
		// returned unchanged.
		for(int i = 0; i<results.size(); i++){
			String str = results.get(i);
			if(str.endsWith("$")){
				return results;
			}
			if(!str.contains("#")){
				newResults.add(str);
			}else{
				if(i != results.size()-1){
					str = str.substring(0, str.indexOf("#") +1);
					str = str.replace("\r\n", "");
					newResults.add(str);
					needFilter = true;
				}
				break;
			}
		}
		if(!needFilter){
			return results;
		}
		// Two empty commands are sent: the first reply is discarded, and the second is appended to
		// the trimmed lines. For example, ["show ver\r\n", "Router# x", "y"] becomes ["show
		// ver\r\n", "Router#"] plus that reply. Any exception returns the unfiltered output.
		try {
			telnetUtilsPro.sendCommd("");
			telnetUtilsPro.getResult();
			telnetUtilsPro.sendCommd("");
			newResults.addAll(telnetUtilsPro.getResult());
			return newResults;
		} catch (Exception e) {
			return results;
		}
	}

	/**
	 * sshConfig method
	 */
	private boolean sshConfig( ConfigDevice device, List<String> cliCommands, DeviceConfigResult configResult) {
		String userName = device.getUserName();
		String password = device.getPassword();
		// Port 22 is used when the device port is null or 0.
		int port = 22;
		if(device.getPort() != null && device.getPort()!=0){
			port = device.getPort();
		}
		SshProvider sshProvider = new SshProvider(device.getDeviceType());
		SSHResInfo result = sshProvider.connect(device.getDeviceIp(), port, userName, password);
		// Any connection error fails the template; two known texts are shortened before they are
		// recorded.
		if(!Utils.isEmpty(result.getErrRes())){
			String errMsg = result.getErrRes();
			if("SSH_MSG_DISCONNECT: 15 Disconnected : Incorrect login parameters en".equals(result.getErrRes())){
				errMsg = "Disconnected : Incorrect login parameters"; 
			}
			if("Connection refused: connect".equals(result.getErrRes()) || "java.net.ConnectException: Connection refused: connect".equals(result.getErrRes())){
				errMsg = "Connection refused";
			}
			recordFailedMsg(configResult, errMsg);
			sshProvider.closeCon();
			return false;
		}	
		// A non-null return is an error message, and it is recorded as the failure.
		String errMsg = sshProvider.sendShellCmds(cliCommands, 200);
		if(errMsg != null){
			recordFailedMsg(configResult, errMsg);
			sshProvider.closeCon();
			return false;
		}
		// The connection is closed on every path out of this method.
		sshProvider.closeCon();
		return true;
	}

	/**
	 * recordFailedMsg method
	 */
	private void recordFailedMsg(DeviceConfigResult configResult, String message) {
		// Each call marks the result failed; a Firmware Upgrade job gets "SNMP_Failed" instead of
		// "Failed".
		configResult.setConfigSuccess(false);
		log.error(message);
		configResult.setDeliverStatus("Failed");
		if("Firmware Upgrade".equals(this.configType)){
			configResult.setDeliverStatus("SNMP_Failed");
		}
		// An empty or missing message list is replaced with a new list so that messages can
		// collect.
		if(Utils.isEmpty(configResult.getFailedMessages())){
			configResult.setFailedMessages(Lists.newArrayList());
		}
		String configType = configResult.getConfigType();
		// Backup and Check Restore messages are wrapped, so "timeout" becomes "Failed to back
		// up(timeout)". Messages are appended in the order the failures happen.
		if("Backup".equals(configType)||"Check Restore".equals(configType)){
			message = "Failed to back up(" + message + ")";
		}
		configResult.getFailedMessages().add(message);
		if(isFirmware){
			log.info("[{}] firmwareResult:{}"
					, configType
					, obj2JsonStr(configResult)
					);
		}
	}



}
