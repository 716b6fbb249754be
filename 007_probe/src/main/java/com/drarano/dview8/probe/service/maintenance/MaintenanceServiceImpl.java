/*
 * Accepts maintenance batches (configuration push, backup, restore, firmware upgrade, reboot and
 * status refresh) and turns each one into per-device DeviceConfigThread jobs on Spring thread
 * pools. Each method returns success once the jobs are queued, not when they finish. Every public
 * entry first runs checkBatchConfig. Restore and firmware upgrade then check MaintenanceCache and
 * the TFTP directory to see whether the file is already on disk. If it is, the device is
 * registered in the cache and configured directly; if not, a DownloadFileThread is queued for the
 * file and receives the batch pool. A cache registration failure is reported for that device
 * through the result queue, and the rest of the batch continues.
 */
package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.cli.CliUtils;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.utils.ProbeConstant;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Device maintenance service
 */
@Component
public class MaintenanceServiceImpl implements MaintenanceService {

	private static final Logger log = LoggerFactory
			.getLogger(MaintenanceServiceImpl.class);

	/**
	 * Pool for batch work: every job from submitDeviceConfigTask and every DownloadFileThread is
	 * submitted here.
	 */
	@Resource(name = "b-config-pool-t")
	private ThreadPoolTaskExecutor batchConfigThPoolTaskExecutor;

	/**
	 * Pool used only by submitDeviceStatusTask, so status refreshes run apart from the batch pool.
	 */
	@Resource(name = "s-config-pool-t")
	private ThreadPoolTaskExecutor singleConfigThPoolTaskExecutor;

	private CliUtils cliUtils;
	
	public MaintenanceServiceImpl() {
		// This one CliUtils instance is passed to every DeviceConfigThread built by
		// submitDeviceConfigTask; the status path builds its threads without it.
		this.cliUtils = new CliUtils();
	}

	@Override
	public Result<Void> addDevicesConfig(Task task, BatchConfig batchConfig) {
		Result<Void> rs = checkBatchConfig(batchConfig);
		if (!rs.isSuccess()) {
			return rs;
		}

		List<ConfigurationTemplate> configTemplates = batchConfig.getConfigTemplates();
		// All devices share the batch-level config task id here, while backup, restore and upgrade
		// pass each device's own id.
		submitDeviceConfigTask(configTemplates, batchConfig.getDevices(), task,
				batchConfig.getConfigType(), batchConfig.getConfigTaskId(),batchConfig.getExecuteTime());
		return Utils.success(null);
	}

	/**
	 * Shared guard for every public entry: an empty template list or device list gives an
	 * INVALID_VALUE failure whose message names the config type, e.g. "{Backup}: input
	 * ConfigTemplate or Devices is null."; nothing else is validated.
	 */
	private Result<Void> checkBatchConfig(BatchConfig batchConfig) {
		List<ConfigurationTemplate> configTemplates = batchConfig.getConfigTemplates();
		if (Utils.isEmpty(configTemplates)
				|| Utils.isEmpty(batchConfig.getDevices())) {
			String errorMsg = "{" + batchConfig.getConfigType() + "}"
					+ ": input ConfigTemplate or Devices is null.";
			log.error(errorMsg);
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, errorMsg);
		}
		return Utils.success(null);
	}

	private void submitDeviceConfigTask(List<ConfigurationTemplate> configTemplates,
			List<ConfigDevice> devices, Task task, String configType,
			String configScheduleId, String executeTime) {
		Credit credit;
		DeviceConfigThread deviceConfigThread;
		String fileName;
		// One job per device in list order; submit returns at once, so jobs may run concurrently
		// and finish in any order.
		for (ConfigDevice device : devices) {
			String deviceId = device.getId();
			// The credential is looked up by device id in the SNMP credit cache at submit time.
			credit = CreditCache.getDeviceId2SnmpCreditMap().get(deviceId);
			fileName = device.getFileName();
			deviceConfigThread = new DeviceConfigThread(fileName, credit,
					configType, configScheduleId, configTemplates, executeTime, device, cliUtils);

			batchConfigThPoolTaskExecutor.submit(deviceConfigThread);
		}
	}

	@Override
	public Result<Void> addConfigBackup(Task task, BatchConfig batchConfig) {
		Result<Void> rs = checkBatchConfig(batchConfig);
		if (!rs.isSuccess()) {
			return rs;
		}

		// Each device is handled on its own: the rewritten file name is written back to the device
		// so its job sees it, then the name is registered in the backup cache before the job is
		// submitted.
		for (ConfigDevice device : batchConfig.getDevices()) {
			String fileName = device.getFileName();
			fileName = tranformIpv6FileName(fileName);
			device.setFileName(fileName);
			try {
				// Only the exact config type "Backup" keeps that label; any other type is cached
				// as "Check Restore".
				String arg = "Backup".equals(batchConfig.getConfigType())
						? "Backup"
						: "Check Restore";
				MaintenanceCache.addBackupCacheByFileName(fileName, device.getConfigTaskId(),
						batchConfig.getExecuteTime(),device.getFileMd5() ,
						device.getDeviceIp(),device.getId(),arg);
			} catch (Exception e) {
				log.error("Backup config to device Failed, errorMsg:", e);
				// A cache registration failure queues a failed result for this device and skips
				// it; the remaining devices are still processed.
				recordFailedResult(device, batchConfig);
				continue;
			}

			// Submitted one device at a time so each job carries that device's own config task id.
			submitDeviceConfigTask(batchConfig.getConfigTemplates(),
					Lists.newArrayList(device), task, batchConfig.getConfigType(),
					device.getConfigTaskId(), batchConfig.getExecuteTime());
		}
		return Utils.success(null);
	}

	/**
	 * For names containing a colon, drops the third "_"-separated part
	 * @param fileName
	 * @return
	 */
	private String tranformIpv6FileName(String fileName){
		// Names without a colon are returned unchanged. Example: "a:b_x_y_z" splits on "_" into
		// four parts; index 2 ("y") is dropped, giving "a:b_x_z".
		if(!fileName.contains(":")){
			return fileName;
		}
		String [] temps = fileName.split("\\_");
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<temps.length;i++){
			if(i==2){
				continue;
			}
			sb.append(temps[i]);
			if((temps.length - 1) != i){
				sb.append("_");
			}
		}
		fileName = sb.toString();
		return fileName;
	}

	private void recordFailedResult(ConfigDevice device,BatchConfig batchConfig) {
		// Builds a failed DeviceConfigResult carrying the fixed message below and offers it to the
		// shared result queue.
		DeviceConfigResult configResult = new DeviceConfigResult();

		if (ProbeUtils.isSimulatedIp(device.getDeviceIp())) {
			// This rewrites the device object passed in as well as the result.
			device.setDeviceIp(ProbeUtils.getSimulatorRealIp(device.getDeviceIp()));
		}
		configResult.setDeviceIp(device.getDeviceIp());
		configResult.setDeviceId(device.getId());
		configResult.setSysName(device.getSysName());
		configResult.setConfigSuccess(false);
		configResult.setConfigType(batchConfig.getConfigType());
		// The schedule id comes from the device, not the batch, matching the per-device ids used
		// when those jobs are submitted.
		configResult.setConfigScheduleId(device.getConfigTaskId());
		configResult.setExecuteTime(batchConfig.getExecuteTime());
		configResult.setFailedMessages(Lists
				.newArrayList("Cache reach maximum capacity"));
		configResult.setDeliverStatus("Failed");
		ProbeQueue.getDeviceConfigResultQueue().offer(configResult);
	}

	@Override
	public Result<Void> addConfigRestore(Task task, BatchConfig configRestore) {
		Result<Void> rs = checkBatchConfig(configRestore);
		if (!rs.isSuccess()) {
			return rs;
		}
		List<ConfigDevice> devices = configRestore.getDevices();
		//Drop cached names whose files are gone from disk and mark devices whose file is already available
		checkRestoreFileExist(devices);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<ConfigDevice> requestDevices = Lists.newArrayList();
		try {
			for (ConfigDevice device : devices) {
				// After checkRestoreFileExist, -2 means a matching file is already in the TFTP
				// directory: the device gets a cache file name, is registered for restore and is
				// configured directly. Any other value sends it to the download path below.
				if (device.getFileLength().intValue() == -2) {
					String deviceFileName = MaintenanceCache.cacheFileName(device.getFileName());
					device.setFileName(deviceFileName);
					try {
						MaintenanceCache.addRestoreConfigCacheByFileName(deviceFileName,device.getConfigTaskId(),
								configRestore.getExecuteTime(),device.getDeviceIp(),device.getId());
					} catch (Exception e) {
						log.error("Restore config to device Failed, errorMsg:", e);
						// A registration failure reports this device as failed and moves on to the
						// next one.
						recordFailedResult(device, configRestore);
						continue;
					}
					submitDeviceConfigTask(configRestore.getConfigTemplates(),
							Lists.newArrayList(device), task, configRestore.getConfigType(),
							device.getConfigTaskId(), configRestore.getExecuteTime());
				}else{
					requestDevices.add(device);
				}
			}
		} catch (Exception e) {
			// An unexpected error stops the remaining devices and returns SYSTEM_TIPS with the
			// exception message; jobs already submitted keep running.
			log.error("Add Config Restore . -{}", e);
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS,e.getMessage());
		}
		// Every device was served from local files, so no download is needed.
		if (Utils.isEmpty(requestDevices)) {
			return Utils.success(null);
		}

		// Groups download-path devices by file id so each file is fetched once. Example: devices A
		// and B with fileId "f1" and C with "f2" give two DownloadFileThreads, one for [A, B] and
		// one for [C]. If devices with the same id carry different names, the last one seen wins
		// in fileMap.
		Map<String,String> fileMap = Maps.newHashMap();
		Map<String,List<ConfigDevice>> fileDeviceMap = Maps.newHashMap();
		for (ConfigDevice device : requestDevices) {
			fileMap.put(device.getFileId(),device.getFileName());
			List<ConfigDevice> deviceList = fileDeviceMap.get(device.getFileId());
			if(Utils.isEmpty(deviceList)){
				deviceList = Lists.newArrayList();
			}
			deviceList.add(device);
			fileDeviceMap.put(device.getFileId(),deviceList);
		}
		Set<String> keys = fileMap.keySet();
		for(String fileId : keys) {
			String fileName = fileMap.get(fileId);
			List<ConfigDevice> deviceList = fileDeviceMap.get(fileId);
			// Each download thread receives the batch pool along with the config type, templates
			// and execute time.
			DownloadFileThread downloadFileThread = new DownloadFileThread(fileId,fileName,deviceList,
					configRestore.getConfigType(),configRestore.getConfigTemplates(),configRestore.getExecuteTime(),batchConfigThPoolTaskExecutor);
			batchConfigThPoolTaskExecutor.submit(downloadFileThread);
		}
		return Utils.success(null);
	}

	/**
	 * Changes each device in place. It sets fileLength to -1, or to -2 when a cached file with the
	 * device's md5 still exists on disk, and it may switch fileName to one of those cached names.
	 */
	private void checkRestoreFileExist(List<ConfigDevice> devices) {
		for (ConfigDevice device : devices) {
			try {
				File file = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + device.getFileName());
				// A device whose own file is gone loses its name from the md5 cache.
				if(!file.exists()){
					MaintenanceCache.removeMd5OfFileNamesByName(device.getFileName());
				}
				device.setFileLength(-1);
				List<String> fileNames = MaintenanceCache.getMd5OfFileNames(device.getFileMd5());
				if(!Utils.isEmpty(fileNames)){
					// Prunes cached names for this md5 whose files have vanished, so the list
					// re-read below holds only files still on disk.
					for(String fileName : fileNames){
						if(!new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileName).exists()){
							MaintenanceCache.removeMd5OfFileNamesByName(fileName);
						}
					}
				}
				fileNames = MaintenanceCache.getMd5OfFileNames(device.getFileMd5());
				if(!Utils.isEmpty(fileNames)){
					// Names containing both "1.0." and ".cfg" are never swapped for another cached
					// name; they get -2 only when that exact name is still cached, and otherwise
					// stay at -1.
					if(device.getFileName().contains("1.0.")
							&& device.getFileName().contains(".cfg")){
						if(fileNames.contains(device.getFileName())){
							device.setFileLength(-2);
						}
						continue;
					}
					device.setFileLength(-2);
					if(!fileNames.contains(device.getFileName())){
						// Otherwise a device whose own name is not cached takes the last cached
						// name for the same md5, e.g. cached ["a.bin", "b.bin"] and device name
						// "c.bin" gives "b.bin".
						device.setFileName(fileNames.get(fileNames.size()-1));
					}
				}
			}catch (Exception e){
				// Errors are logged per device and the loop moves on, leaving that device with
				// whatever fileLength and name it had reached.
				log.error("checkRestoreFileExistException:{}",e.getMessage());
			}
		}
	}

	@Override
	public Result<Void> addFirmwareUpgrade(Task task,FirmwareUpgradeConfig firmwareConfig) {
		// FirmwareUpgradeConfig goes through the same template and device check as other batches.
		Result<Void> rs = checkBatchConfig(firmwareConfig);
		if (!rs.isSuccess()) {
			return rs;
		}
		checkUpgradeFileExist(firmwareConfig);
		// checkUpgradeFileExist sets -2 when the firmware file is already on disk and cached by
		// md5. In that case each device is registered and queued directly, with the config type
		// fixed to "Firmware Upgrade".
		if(firmwareConfig.getFileLength() == -2){
			for(ConfigDevice device : firmwareConfig.getDevices()){
				// cacheFileName is called once per device, and its result becomes both the
				// device's file name and its cache key.
				String uuid = MaintenanceCache.cacheFileName(firmwareConfig.getFileName());
				device.setFileName(uuid);
				String key = uuid;
				try {
					MaintenanceCache.addFirmwareUpgardeCacheByFileName(key, device.getConfigTaskId(),
							firmwareConfig.getExecuteTime(), device.getDeviceIp(), device.getId());
				} catch (Exception e) {
					log.error("Add Firmware Upgrade File cache Meet exception. -{}", e);
					recordFailedResult(device, firmwareConfig);
					continue;
				}
				List<ConfigurationTemplate> configTemplates = firmwareConfig.getConfigTemplates();
				submitDeviceConfigTask(configTemplates,
						Lists.newArrayList(device), task, "Firmware Upgrade",
						device.getConfigTaskId(), firmwareConfig.getExecuteTime());
			}
			return Utils.success(null);
		}
		// Otherwise the whole device list goes to a single download thread, using the first
		// device's file id and name and the batch's own config type.
		String fileId = firmwareConfig.getDevices().get(0).getFileId();
		String fileName = firmwareConfig.getDevices().get(0).getFileName();
		DownloadFileThread downloadFileThread = new DownloadFileThread(fileId,fileName, firmwareConfig.getDevices(),
				firmwareConfig.getConfigType(),firmwareConfig.getConfigTemplates(),firmwareConfig.getExecuteTime(),
				batchConfigThPoolTaskExecutor);
		batchConfigThPoolTaskExecutor.submit(downloadFileThread);
		return Utils.success(null);
	}

	/**
	 * Treats the first device's md5 and name as standing for the whole batch. A missing file
	 * clears the config's file name from the md5 cache and leaves fileLength unchanged. An
	 * existing file that has cached names sets -2 and may swap the config's name for the last
	 * cached one.
	 */
	private void checkUpgradeFileExist(FirmwareUpgradeConfig firmwareConfig) {
		String fileMd5 = firmwareConfig.getDevices().get(0).getFileMd5();
		String fileName = firmwareConfig.getDevices().get(0).getFileName();
		File file = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileName);
		if(!file.exists()){
			MaintenanceCache.removeMd5OfFileNamesByName(firmwareConfig.getFileName());
			return;
		}
		List<String> fileNames = MaintenanceCache.getMd5OfFileNames(fileMd5);
		if(!Utils.isEmpty(fileNames)){
			firmwareConfig.setFileLength(-2);
			if(!fileNames.contains(firmwareConfig.getFileName())){
				firmwareConfig.setFileName(fileNames.get(fileNames.size()-1));
			}
		}
	}

	@Override
	public Result<Void> addFirmwareReboot(Task task, BatchConfig batchConfig) {
		Result<Void> rs = checkBatchConfig(batchConfig);
		if (!rs.isSuccess()) {
			return rs;
		}

		// One job per device with the batch-level task id; no file lookup or cache registration is
		// done.
		submitDeviceConfigTask(batchConfig.getConfigTemplates(),
				batchConfig.getDevices(), task, batchConfig.getConfigType(),
				batchConfig.getConfigTaskId(), batchConfig.getExecuteTime());
		return Utils.success(null);
	}

	@Override
	public Result<Void> updateDeviceStatus(Task task, BatchConfig batchConfig) {
		Result<Void> rs = checkBatchConfig(batchConfig);
		if (!rs.isSuccess()) {
			return rs;
		}

		List<ConfigurationTemplate> configTemplates = batchConfig.getConfigTemplates();
		submitDeviceStatusTask(configTemplates, batchConfig.getDevices(), task,
				batchConfig.getConfigType(), batchConfig.getConfigTaskId(), batchConfig.getExecuteTime());
		return Utils.success(null);
	}

	/**
	 * Same per-device loop as submitDeviceConfigTask, but on the single-config pool and without
	 * the shared CliUtils.
	 */
	private void submitDeviceStatusTask(List<ConfigurationTemplate> configTemplates,
			List<ConfigDevice> devices, Task task, String configType,
			String configTaskId, String executeTime) {
		Credit credit;
		DeviceConfigThread deviceConfigThread;
		String fileName;
		for (ConfigDevice device : devices) {
			String deviceId = device.getId();
			credit = CreditCache.getDeviceId2SnmpCreditMap().get(deviceId);
			fileName = device.getFileName();
			deviceConfigThread = new DeviceConfigThread(fileName, credit,
					configType, configTaskId, configTemplates, executeTime, device);
			singleConfigThPoolTaskExecutor.submit(deviceConfigThread);
		}
	}
}
