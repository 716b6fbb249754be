/*
 * Migrates a batch of source file-management documents into maintenance file records and returns
 * how many records it saved. For each document it resolves a stored file id by MD5: first from the
 * per-instance map, then by a database lookup, and otherwise by downloading the base64 content
 * from the source and storing it. It then saves one record per device it can find, or one
 * placeholder record when none matched, skipping records that duplicate existing ones. When the
 * source marks the file locked, records and existing duplicates are linked to active Restore or
 * Firmware Upgrade tasks. All setters must be called before call(), and the shared statistics row
 * is updated at the end under a class-wide lock.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.FileMd5Utils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMigrationThread implements Callable<Integer>{
	
	private static final Logger log = LoggerFactory.getLogger(FileMigrationThread.class);
	
	/**
	 * Maps each MD5 to the stored file id already resolved, so later documents with the same
	 * content skip the lookup and the upload.
	 */
	Map<String, String> md5OfFileIdMap = Maps.newHashMap();
	
	private List<Document> fileList;
	private DeviceDBService deviceDBService;
	private MaintenanceDBService maintenanceDBService;
	private Dv7DataMovePersistence dv7DataMovePersistence;
	private MongoURIParamsV2 input;
	private MigrationStatisticsService migrationStatisticsService;
	private ConfigTaskDBService configTaskDBService;
	/**
	 * Caches devices by their reset id across documents; a lookup that finds no device stores
	 * null, which the next lookup cannot tell apart from a miss, so that device is queried again.
	 */
	private Map<String, Device> deviceMap = Maps.newHashMap();
	/**
	 * Start of the whole migration as supplied by the setter; the reported duration is measured
	 * from it rather than from the start of this call.
	 */
	private long startTime ;
	
	@Override
	public Integer call() {
		int migrateCount = 0;
		long startTime = System.currentTimeMillis();
		for (Document bsonObject : fileList) {
			try {
				// Documents without _id or FileId are logged and skipped without being counted.
				if (bsonObject.get("_id") == null || bsonObject.get("FileId") == null) {
					log.error("Object: {}, Data{} abnormity", "File_Management", bsonObject);
					continue;
				}
				String fileName = bsonObject.getString("FileName");
				// Spaces and colons become underscores, e.g. "cfg 10:30.txt" becomes
				// "cfg_10_30.txt"; this name is used for storage, duplicate queries and task
				// matching.
				fileName=fileName.replace(" ", "_");
				fileName=fileName.replace(":", "_");
				String fileId = bsonObject.getString("FileId");
				// A missing Kind unboxes null and throws, so the outer catch logs the document and
				// skips it.
				int kind = bsonObject.getInteger("Kind");
				String md5 = bsonObject.getString("MD5");
				String fileType = "Configuration File";
				// Only Kind 1 means firmware; any other value is treated as a configuration file.
				if (kind == 1) {
					fileType = "Firmware File";
				}
				
				if (md5OfFileIdMap.containsKey(md5)) {
					fileId = md5OfFileIdMap.get(md5);
				}else {
					MaintenanceFile file = maintenanceDBService.queryFileByMd5(md5);
					if (file != null) {
						fileId = file.getFileId();
						md5OfFileIdMap.put(md5, fileId);
					}
				}
				// The MD5 is still unknown here, so the content is fetched by FileId,
				// base64-decoded and stored under a newly returned file id; any failure skips the
				// document.
				if(!md5OfFileIdMap.containsKey(md5)) {
					try {
						FsFiles   gridFsResource = dv7DataMovePersistence.queryFileByName(fileId, input);
						InputStream inputStream = null;
						if (gridFsResource == null || gridFsResource.getData() == null) {
							log.error("Query File id:{} name:{} can't download!", fileId, fileName);
							continue;
						}
						inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(gridFsResource.getData()));
						
						fileId = maintenanceDBService.createFile(fileName, inputStream, fileType);	
					} catch (Exception e) {
						log.error("File context id:{} name:{} can't save! {}", fileId, fileName, Utils.getErrorMsg(e));
						continue;
					}
				}
				
				MaintenanceFile file = new MaintenanceFile();
				// The record id comes from the source _id, but it is replaced per device when
				// DevIds holds more than one entry.
				file.setId(StringUtils.resetId(bsonObject.getString("_id")));
				file.setCreateTime(bsonObject.getDate("CreateTime"));
				file.setUploadTime(bsonObject.getDate("CreateTime"));
				file.setFileId(fileId);
				file.setFileName(fileName);
				file.setFileLength(bsonObject.getLong("Length"));
				file.setFileSize(FileMd5Utils.transformFileSize(file.getFileLength()));
				file.setMd5Id(md5);
				file.setUploadedUsrName(bsonObject.getString("Creator"));
				file.setDescription(bsonObject.getString("Note"));
				file.setUsedStatus("Not used");
				file.setFileType(fileType);
				
				// Configuration files start with baseline false, while firmware files carry null.
				if ("Configuration File".equals(fileType)) {
					file.setBaseLined(false);
				}else {
					file.setBaseLined(null);
				}
				
				// The cast is unchecked; a DevIds value that is not a list throws, and the outer
				// catch skips the document.
				List<String> deviceIds = (List<String>)bsonObject.get("DevIds");
				//固件文件都设置为共享文件
				if (kind == 1) {
					file.setFirmwareFileShared(true);
				}
				
				boolean matched = false; 
				if (!Utils.isEmpty(deviceIds)) {
					
					boolean changeId = false;
					// The same object is saved once per device, so each save gets a fresh id; e.g.
					// DevIds [a, b] yields two records with two UUID-based ids, neither equal to
					// the source _id.
					if (deviceIds.size() > 1) {
						changeId = true;
					}
					// Without Locked set to true the task map stays empty, so no device is linked
					// to a task.
					boolean used = Boolean.TRUE.equals(bsonObject.getBoolean("Locked"));
					Map<String, ConfigTask> taskMap = Maps.newHashMap();
					if (used) {
						//查询处在执行状态的restore和firmwareUpgrade配置任务
						taskMap = collectCurrentTask( deviceIds);
					}
					
					for (String deviceId : deviceIds) {
						if (changeId) {
							file.setId(StringUtils.resetId(Utils.getUUID()));
						}
						//重置使用状态与关联任务
						file.setRelationalTaskIds(Sets.newHashSet());
						file.setUsedStatus("Not used");
						// Only configuration files are bound to a device; firmware records keep no
						// device id.
						if ("Configuration File".equals(fileType)) {
							file.setDeviceId(StringUtils.resetId(deviceId));
						}
						
						String newDeviceId = StringUtils.resetId(deviceId);
						Device device = deviceMap.get(newDeviceId);
						if (device == null) {
							device = deviceDBService.queryDeviceById(newDeviceId, new String[0]);
							deviceMap.put(newDeviceId, device);
						}
						
						if (device != null) {
							
							file.setSiteName(device.getSiteName());
							file.setSiteId(StringUtils.resetId("site"));
							file.setNetworkId(device.getNetworkId());
							file.setNetworkName(device.getNetworkName());
							file.setDeviceTemId(device.getDeviceTemId());
							file.setModuleName(device.getModuleType());
							matched = true;
							
							// False means a matching record already existed and was updated
							// instead, so this device adds nothing and is not counted.
							boolean needAdd = updateFileStatusAndRelaTask(file, taskMap, device);
							if (!needAdd) {
								continue;
							}
							migrateCount++;
							maintenanceDBService.saveMaintenceFile(file);
						}
					}
				}
				
				// No device was found (DevIds empty, or no device resolved), so placeholder values
				// are set; the record is saved only when no record with the same name, "N/A"
				// network and template, and MD5 exists.
				if (!matched) {
					file.setSiteName("site");
					file.setSiteId(StringUtils.resetId("site"));
					file.setNetworkId("N/A");
					file.setNetworkName("N/A");
					file.setDeviceTemId("N/A");
					file.setModuleName("N/A");
					
					List<MaintenanceFile> files = maintenanceDBService.queryMaintenanceByPro(file.getFileName(), file.getNetworkId(), file.getDeviceTemId(), file.getMd5Id(), new String[] { "_id" });
					if (!Utils.isEmpty(files)) {
						continue;
					}
					
					migrateCount++;
					maintenanceDBService.saveMaintenceFile(file);
				}
				// Reached only when the document was not skipped, making its file id reusable for
				// later documents in this batch.
				md5OfFileIdMap.put(md5, fileId);
			
			}catch (Exception e) {
				log.error("Exception to migrate file {}", bsonObject, Utils.getErrorMsg(e));
			}
		}
		long endTime = System.currentTimeMillis();
		long duration = (endTime - startTime )/1000;
		//更新迁移统计表
		if(migrateCount<=0) {
			return migrateCount;
		}
		// The class lock serializes this read-then-add-then-write on the shared row among
		// instances in this JVM; e.g. a stored count of 40 plus 5 from this batch is written as
		// 45.
		synchronized(FileMigrationThread.class)
		{
			MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("File_Management");
			if(tableStatus == null) {
				return migrateCount;
			}
			long count = tableStatus.getSourceCount();
			long migrationCount = tableStatus.getMigrationCount();
			
			migrationCount = migrationCount + migrateCount  ; 
			duration =  (endTime - this.startTime )/1000;
			migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), duration, 
					"", "File_Management", count, migrationCount );
		}
		return migrateCount;
	}

	/**
	 * Links the file to its matching active task, then checks for existing records with the same
	 * name, network, template and MD5. It returns true when the caller should save the file, and
	 * false when duplicates exist; in that case it gives the duplicates the task link instead.
	 */
	private boolean updateFileStatusAndRelaTask(MaintenanceFile file, Map<String, ConfigTask> taskMap, Device device) {
		ConfigTask task = findMatchCurrentTask(taskMap, device, file);
		if (task != null) {
			//加上本设备的任务
			file.setRelationalTaskIds(Sets.newHashSet(task.getConfigTaskId()));
			file.setUsedStatus("Using");
		}
		
		//查询DB中重复的文件
		List<MaintenanceFile> files = maintenanceDBService.queryMaintenanceByPro(file.getFileName(), file.getNetworkId(), file.getDeviceTemId(),
				file.getMd5Id(),  new String[] { "usedStatus", "relationalTaskIds" });
		
		if (!Utils.isEmpty(files)) {
			for (MaintenanceFile existingFile : files) {
				// Without a matching task the duplicates are left untouched, but the method still
				// returns false.
				if (task == null) {
					continue;
				}
				Set<String> taskIds = existingFile.getRelationalTaskIds();
				if(Utils.isEmpty(taskIds)) {
					taskIds = Sets.newHashSet();
				}
				taskIds.add(task.getConfigTaskId());
				existingFile.setRelationalTaskIds(taskIds);
				existingFile.setUsedStatus("Using");
				maintenanceDBService.updateMaintenanceFiles(Lists.newArrayList(existingFile), new String[] { "usedStatus", "relationalTaskIds" });
				// Only the task's first device entry is repointed; with several duplicates each
				// one rewrites it in turn, so the last one processed stays linked.
				if (!existingFile.getId().equals(task.getDevices().get(0).getMaintenanceFileId())) {
					//将该配置任务与此配置文件ID关联
					task.getDevices().get(0).setMaintenanceFileId(existingFile.getId());
					configTaskDBService.updateConfigTasks(Lists.newArrayList(task), new String[] { "devices" });
				}
			}				
			return false;
		}
		// No duplicate exists, so the task is pointed at this record's id before the caller saves
		// it.
		if (task != null && !file.getId().equals(task.getDevices().get(0).getMaintenanceFileId())) {
			//将该配置任务与此配置文件ID关联
			task.getDevices().get(0).setMaintenanceFileId(file.getId());
			configTaskDBService.updateConfigTasks(Lists.newArrayList(task), new String[] { "devices" });
		}
		
		return true;
	}

	/**
	 * Picks the task for this device and file kind by key, e.g. "d1#Restore" or "d1#Firmware
	 * Upgrade". It keeps the task only when the task's first device has this device's id and the
	 * same sanitized file name; otherwise it returns null.
	 */
	private ConfigTask findMatchCurrentTask(Map<String, ConfigTask> taskMap, Device device, MaintenanceFile file) {
		ConfigTask task = null;
		if (Utils.isEmpty(taskMap)) {
			return task;
		}
		String key = device.getId() + "#" + "Restore";
		if ("Firmware File".equals(file.getFileType())) {
			key = device.getId() + "#" + "Firmware Upgrade";
		}
		
		task = taskMap.get(key);
		if (task != null && !Utils.isEmpty(task.getDevices())) {
			ConfigDevice configDevice = task.getDevices().get(0);
			if (!(configDevice.getId().equals(device.getId()) 
					&& configDevice.getFileName().equals(file.getFileName()))) {
				task = null;
			}
		}
		return task;
	}

	/**
	 * Loads Restore and Firmware Upgrade tasks with status "1" or "2" that relate to the reset
	 * device ids. It keys them by their first device id and config type; a later task with the
	 * same key replaces an earlier one, and tasks without devices are ignored.
	 */
	private Map<String, ConfigTask> collectCurrentTask(List<String> deviceIds) {
		//新设备ID
		List<String> ids = Lists.newArrayList();
		for (String deviceId : deviceIds) {
			ids.add(StringUtils.resetId(deviceId));
		}
		Map<String, ConfigTask> taskMap = Maps.newHashMap();
		Map<String, Object> queryMap = Maps.newHashMap();
		queryMap.put("relationDeviceIds", Sets.newHashSet(ids));
		List<String> configTypes = Lists.newArrayList("Restore");
		configTypes.add("Firmware Upgrade");
		queryMap.put("configTypes", configTypes);
		List<String> status = Lists.newArrayList("1");
		status.add("2");
		queryMap.put("status", status);
		
		List<ConfigTask> taskList = configTaskDBService.pageConfigTasks(queryMap, new String[] { "configType", "devices" });
		if (Utils.isEmpty(taskList)) {
			return taskMap;
		}
		for (ConfigTask task : taskList) {
			List<ConfigDevice> devices = task.getDevices();
			if (Utils.isEmpty(devices)) {
				continue;
			}
			String key = devices.get(0).getId() + "#" + task.getConfigType();
			taskMap.put(key, task);
		}
		
		return taskMap;
	}

	/**
	 * Collaborators and inputs are injected through setters rather than a constructor, so each one
	 * must be set before call() runs.
	 */
	public void setFileList(final List<Document> fileList) {
		this.fileList = fileList;
	}
	public void setDeviceDBService(final DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}
	public void setMaintenanceDBService(final MaintenanceDBService maintenanceDBService) {
		this.maintenanceDBService = maintenanceDBService;
	}
	public void setDv7DataMovePersistence(final Dv7DataMovePersistence dv7DataMovePersistence) {
		this.dv7DataMovePersistence = dv7DataMovePersistence;
	}
	public void setInput(final MongoURIParamsV2 input) {
		this.input = input;
	}
	public void setMigrationStatisticsService(final MigrationStatisticsService migrationStatisticsService) {
		this.migrationStatisticsService = migrationStatisticsService;
	}
	public void setConfigTaskDBService(final ConfigTaskDBService configTaskDBService) {
		this.configTaskDBService = configTaskDBService;
	}
	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

}
