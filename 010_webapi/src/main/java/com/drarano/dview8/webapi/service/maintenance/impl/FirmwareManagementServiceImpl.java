/*
 * Manages device firmware and maintenance files and schedules firmware upgrade tasks. An upload is
 * checked for size and for a duplicate on the same device by name and MD5. Its content is then
 * stored, and a metadata record filled in from the device and its network is saved and logged. A
 * download decodes the stored base64 content and streams it into the HTTP response. An upgrade
 * request is validated and saved as subtasks; a one-shot immediate task is also sent to each probe
 * once per sysObjectId group. Deletion removes the metadata, then the content unless a backup
 * record still uses it.
 */
package com.drarano.dview8.webapi.service.maintenance.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.FileMd5Utils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.FileQueryInDTO;
import com.drarano.dview8.webapi.service.maintenance.FirmwareManagementService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean. It inherits the current-user, role-level and write-authority helpers from
 * AbstractAuthorityService, which the methods below call.
 */
@Service
public class FirmwareManagementServiceImpl extends AbstractAuthorityService
		implements FirmwareManagementService {
	private static final Logger log = LoggerFactory
			.getLogger(FirmwareManagementServiceImpl.class);

	@Autowired
	private WebApiUtils webApiUtils;
	@Autowired
	private MaintenanceDBService maintenanceDBService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private MessageSource messageSource;
	@Autowired
	private UserLogPersistence userLogPersistence;
	/**
	 * Supplies the access mode that every public method hands to the visitor access check before
	 * doing any work.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	/**
	 * Stores an uploaded file for one device. A null file or an empty device id gives
	 * INVALID_VALUE, an over-size file gives SYSTEM_TIPS, and an upload that counts as a duplicate
	 * gives DATA_EXISTS; none of these checks stores anything.
	 */
	@Override
	public Result<Void> uploadFile(MultipartFile file,
			String deviceId) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = null;
		// parameter is null
		if (null == file || Utils.isEmpty(deviceId)) {
			log.error("Firmware File id is null.");
			message = messageSource.getMessage("file.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"file.empty",null);
		}
		// The byte count divided by 1024 twice gives MiB as a double. For example, 209,715,200
		// bytes is exactly 200.0 and passes, while one more byte gives about 200.000001 and is
		// rejected.
		if ((file.getSize() / 1024d / 1024d) > 200) {
			log.error("You cannot upload files over 200MB");
			message = messageSource.getMessage("maintenance.file.size.over.200MB", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"maintenance.file.size.over.200MB",null);
		}

		String fileName = file.getOriginalFilename();
		// Some clients send a full Windows path as the original name, so only the part after the
		// last backslash is kept. For example, "C:\fw\img.bin" becomes "img.bin"; forward slashes
		// are left as they are.
		if(fileName.contains("\\")){
			fileName = fileName.substring(fileName.lastIndexOf("\\")+1, fileName.length());
		}
		InputStream inStream = null;
		try {
			inStream = file.getInputStream();
		} catch (IOException e) {
			log.error("Submit file to System meet Exception: -{}", e.getMessage());
			message = messageSource.getMessage("common.operation.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"common.operation.failed",null);
		}
		// Check the file exists
		String md5 = FileMd5Utils.getFileMD5String(file.getBytes());
		long count = maintenanceDBService.countFileNameInDevice(fileName, deviceId, md5);
		if (count > 0) {
			log.error("This file already exists on this device");
			message = messageSource.getMessage("maintenance.file.exist.in.device", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message,"maintenance.file.exist.in.device",null);
		}
		// The content is stored first so that its returned id can be put in the metadata record as
		// fileId, which download and delete later use.
		String fileId = maintenanceDBService.createFile(fileName, inStream, "Configuration File");
		// Add file metadata into the database
		MaintenanceFile maintenanceFile = new MaintenanceFile();
		// The metadata record gets its own UUID, separate from fileId. Task references, the user
		// log and deleteFile all use this id.
		maintenanceFile.setId(Utils.getUUID());
		maintenanceFile.setDeviceId(deviceId);
		maintenanceFile.setFileName(fileName);
		maintenanceFile.setUploadedUsrName(getUser().getUserName());
		maintenanceFile.setFileType("Configuration File");
		maintenanceFile.setFileSize(FileMd5Utils.transformFileSize(file.getSize()));
		maintenanceFile.setFileLength(file.getSize());
		maintenanceFile.setMd5Id(md5);
		maintenanceFile.setUsedStatus("Not used");
		maintenanceFile.setFileId(fileId);
		Date date = new Date();
		maintenanceFile.setCreateTime(date);
		maintenanceFile.setUpdateTime(date);
		maintenanceFile.setUploadTime(date);
		// 设备相关信息
		Device device = deviceDBService.queryDeviceById(deviceId,
				new String[] { "siteName", "networkId", "networkName", "moduleType", "deviceTemId" });
		if(device != null){
			maintenanceFile.setSiteName(device.getSiteName());
			maintenanceFile.setNetworkId(device.getNetworkId());
			if(!Utils.isEmpty(device.getNetworkId())){
				// The site id comes from the network record, not from the device. It stays unset
				// when the network id is empty, the network is missing, or the network has no site
				// id.
				Network network = networkDBService.queryById(device.getNetworkId(),
						Lists.newArrayList("siteId"));
				if(network != null && !Utils.isEmpty(network.getSiteId())){
					maintenanceFile.setSiteId(network.getSiteId());
				}
			}
			maintenanceFile.setNetworkName(device.getNetworkName());
			maintenanceFile.setModuleName(device.getModuleType());
			maintenanceFile.setDeviceTemId(device.getDeviceTemId());
		}
		// create in table
		maintenanceDBService.saveMaintenceFile(maintenanceFile);
		//write user Log
		LoginUser userObject = (LoginUser) SecurityUtils.getSubject().getPrincipal();
		if(userObject != null){
			UserLog userLog = new UserLog();
			userLog.setUserId(userObject.getUserId());
			userLog.setSourceType(1);
			userLog.setOperObjectType(OperObjectTypeEnum.FILE);
			userLog.setOperActionType(OperActionTypeEnum.UPLOAD);
			userLog.setOperObjectId(maintenanceFile.getId());
			HashMap<String, String> params = new HashMap<>();
			params.put("Name", maintenanceFile.getFileName());
			userLog.setParams(params);
			userLogPersistence.createUserLog(userLog);
		}
		return Utils.success(null);
	}

	/**
	 * Streams a stored file to the browser as an attachment and returns null, because the body is
	 * already written to the response.
	 */
	@Override
	public Result<Void> downloadFile(FileQueryInDTO fileInDto,
			HttpServletResponse response) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String fileId = fileInDto.getFileId();
		String fileName = fileInDto.getFileName();
		OutputStream outputStream;
		try {
			FsFiles resource = maintenanceDBService.queryFileById(fileId);
	        InputStream inputStream = null;
			String message = null;
	        // The stored content is base64 text; a missing record or missing data is reported as
	        // DATA_MISSING.
	        if(resource == null || resource.getData() == null){
				message = messageSource.getMessage("common.data.not.exist", null, locale);
				log.error("Config Restore: File-({}) is not in DB.", fileName);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.data.not.exist",null);
	        }
	        inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(resource.getData()));
	        // 告诉浏览器用什么软件可以打开此文件"
	        final String utf = "UTF-8";
			response.setContentType("application/ms-txt.numberformat:@");
			response.setCharacterEncoding(utf);
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "max-age=30");
            // The attachment name comes from the request DTO, not the stored record. It is
            // URL-encoded as UTF-8, so "my fw.bin" is sent as "my+fw.bin".
            response.setHeader("Content-Disposition","attachment; filename=" + URLEncoder.encode(fileName, utf));
	        outputStream = response.getOutputStream();
	        outputStream = new BufferedOutputStream(outputStream);
	        int len = 0;
	        inputStream = new BufferedInputStream(inputStream);
	        // The copy uses a 5 MiB buffer (5,242,880 bytes) and reads until read returns -1. The
	        // whole decoded file is already held in memory as a byte array.
	        byte[] buffer = new byte[1024 * 1024 * 5];
	        while ((len = inputStream.read(buffer)) != -1) {
	        	outputStream.write(buffer, 0, len);
            }
	        // BufferedOutputStream keeps unwritten bytes in its buffer, so without this flush the
	        // end of the file could fail to reach the client.
	        outputStream.flush();
            inputStream.close();
            return null;
		} catch (Exception e) {
			log.error("Query File From DB meet Exception: -{}", e.getMessage());
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.data.not.exist",null);
		}
	}

	/**
	 * Loads the metadata record, sets the shared flag and writes it back through the batch update
	 * as a one-element list. An unknown id gives DATA_MISSING.
	 */
	@Override
	public Result<Void> updateFirmwareFileShared(String fileId,boolean shared) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
        MaintenanceFile maintenanceFile = maintenanceDBService.queryMaintenanceFileById(fileId);
        if(maintenanceFile == null){
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			log.error("Config Restore: File-({}) is not in DB.", fileId);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.data.not.exist",null);
	    }
        maintenanceFile.setFirmwareFileShared(shared);
        maintenanceDBService.updateMaintenanceFiles(Lists.newArrayList(maintenanceFile));
		return Utils.success(null);
	}

	/**
	 * Creates a firmware upgrade task. The task name is set before validation. A failed validation
	 * result is returned as it is rather than thrown, and success returns that same result object.
	 */
	@Override
	public Result<Void> addFirmwareUpgrade(ConfigTaskInDto configTaskInDto) throws Exception{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		 //check parameters
		configTaskInDto.setTaskName("Firmware Upgrade");
		Result<Void> rs = ConfigTaskUtils.checkConfigTaskInDto(configTaskInDto, true,getUserWriteAuthority());
		if(!rs.isSuccess()){
			return rs;
		}
		//Check if the configuration file exists
		checkFileExist(configTaskInDto.getDevices());
		//transform to configTask
		Map<String, Device> deviceMap = Maps.newHashMap();
		Map<String, MaintenanceFile> fileMap = Maps.newHashMap();
		Map<String, Probe> networkIdOfProbeMap = Maps.newHashMap();
		// Fills the three maps in place from the request's devices. The probe map is keyed by
		// network id, as the lookup further down shows.
		ConfigTaskUtils.collectDeviceMap(configTaskInDto.getDevices(), deviceMap, fileMap,networkIdOfProbeMap);
		ConfigTask configTask = ConfigTaskUtils.transformTaskInDto(configTaskInDto, deviceMap, fileMap);
		List<Device> devices = new ArrayList<>(deviceMap.values());
		//construct the config template for firmwareUpgrade
		Result<Map<String, ConfigurationTemplate>> templateResult = ConfigTaskUtils.collectConfigTemplate(devices, "FirmwareUpgrade");
		Map<String, ConfigurationTemplate> sysObjIdeOfTemps = templateResult.getValue();
		//construct the reboot template
		if("System".equals(configTask.getRebootType())){
			ConfigTaskUtils.collectConfigTemplate(devices, "Reboot");
		}
		//save data
		String usrName = getUser() == null ? "" : getUser().getUserName();
		configTask.setCreateUserId(getUser() == null ? null : getUser().getUserId());
		configTask.setCreateUserName(usrName);
		configTask.setUserRoleLevel(getRoleLevel());
		// Subtasks are saved before anything is submitted, so recurrent or scheduled tasks are
		// persisted here but not sent to a probe.
		ConfigTaskUtils.saveMultipleSubtasks(configTask, "Firmware Upgrade", "Firmware Upgrade", deviceMap);
		//Submit tasks in real time
		if(!configTask.isRecurrent() && configTask.isImmediatelyExecute()){
            //divide devices to probe
            Map<String, List<ConfigDevice>> probeOfDevicesMap = ConfigTaskUtils.collectProbeIdOfDevice(configTask.getDevices(), networkIdOfProbeMap);
            //construct firmwareUpgradeConfig
			FirmwareUpgradeConfig firmwareUpgradeConfig = new FirmwareUpgradeConfig();
            // One config object is reused for every submission. Its devices and templates are
            // replaced before each submit, so each call carries only the current group.
            firmwareUpgradeConfig.setTaskType("add-firmware-upgrade");
            firmwareUpgradeConfig.setConfigTaskId(configTask.getConfigTaskId());
            firmwareUpgradeConfig.setConfigType("Firmware Upgrade");
            firmwareUpgradeConfig.setExecuteTime(configTask.getExecuteTime());
            //submit task to probe sever
            Set<String> probeIds = probeOfDevicesMap.keySet();
            for(String probeId : probeIds){
                List<ConfigDevice> configDevices = probeOfDevicesMap.get(probeId);
				// The probe is found through the first device's network id. When it is missing or
				// has no IP, the error is logged and submission goes on with an empty probe IP.
				Probe probe = networkIdOfProbeMap.get(configDevices.get(0).getNetworkId());
				String probeIp = "";
				if(probe != null && !Utils.isEmpty(probe.getIp())){
					probeIp = probe.getIp();
				}else {
					log.error("probe:[{}] not found!", probeId);
				}
                //collect the devices which is same to one config template
                Map<String,List<ConfigDevice>> sysObjectIdOfDevices = ConfigTemplateUtils.collectSysObjectIdOfDevices(configDevices);
                Set<String> sysObejctIds = sysObjectIdOfDevices.keySet();
                for(String sysObejctId : sysObejctIds){
                    //attach devices in configTask
                    firmwareUpgradeConfig.setDevices(sysObjectIdOfDevices.get(sysObejctId));
                    //supply the probeIp in config template
					ConfigurationTemplate template = sysObjIdeOfTemps.get(sysObejctId);
					// Neither this call nor the next one has its return value used, so both act on
					// the template object taken from the map.
					ConfigTemplateUtils.fillProbeIp2ConfigTemplate(template,probeIp);
					// enhance the config template
					ConfigTemplateUtils.enhanceConfigTemplate(template);
                    //attach config template in configTask
                    firmwareUpgradeConfig.setConfigTemplates(Lists.newArrayList(template));
					log.info("[Firmware Upgrade] SOID:{},probeIp:{},template:{}",sysObejctId,probeIp, Utils.obj2JsonStr(template));
                    // Each submission is addressed to exactly one probe, the one whose devices are
                    // being sent.
                    List<String> probeIdsTemp = Lists.newArrayList();
                    probeIdsTemp.add(probeId);
                    webApiUtils.submitTask2CoreServerPro(firmwareUpgradeConfig, null,
							"add-firmware-upgrade", probeIdsTemp, null, null);
                }
            }
		}
		return rs;
	}
	/**
	 * Checks that every device's maintenance file id is set and exists in the database. An id that
	 * has already passed is skipped, so devices [A, A, B] query A and B once each. An empty id
	 * gives INVALID_VALUE, and an id with no record gives DATA_MISSING.
	 */
	private void checkFileExist(List<ConfigDevice> devices) {
		Locale locale = LocaleContextHolder.getLocale();
		Set<String> fileIds = Sets.newHashSet();
		for (ConfigDevice configDevice : devices) {
			String maintenanceFileId = configDevice.getMaintenanceFileId();
			String fileName = configDevice.getFileName();
			String message = null;
			if(fileIds.contains(maintenanceFileId)){
				continue;
			}
			// parameter is null
			if (Utils.isEmpty(maintenanceFileId)) {
				log.error("Firmware File id is null.--{}", Utils.getLineInfo());
				message = messageSource.getMessage("file.empty", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"file.empty",null);
			}
			// query exists
			List<MaintenanceFile>  files = maintenanceDBService.queryMaintenanceFileByIds(
					Lists.newArrayList(maintenanceFileId),
					new String[]{"fileName"});
			if (Utils.isEmpty(files)) {
				log.error("Firmware Upgrade: File-({}) is not in DB.", fileName);
				message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.data.not.exist",null);
			}
			fileIds.add(maintenanceFileId);
		}
	}
	/**
	 * Deletes one file in this order: existence check, then in-use check, then write authority on
	 * the file's network, then the metadata, then possibly the content, then the audit log. Any
	 * failed check throws before anything is removed.
	 */
	@Override
	public Result<Void> deleteFile(String id) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// check the file exists
        MaintenanceFile maintenanceFile = maintenanceDBService.queryMaintenanceFileById(id);
		String message = null;
        if(maintenanceFile == null){
			log.error("File-({}) is not in DB.", id);
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.data.not.exist",null);
		}
        //check the file is use in task
        Map<String, Set<String>> fileOfTaskIdMap = ConfigTaskUtils.collectFileRelationTask();
        if(fileOfTaskIdMap.containsKey(id)){
			log.error("File -{} is using by other task!", id);
			String[] param ={maintenanceFile.getFileName()};
			message = messageSource.getMessage("maintenance.file.using.other.task",param, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message, "maintenance.file.using.other.task", Lists.newArrayList(param));
        }
        //check authority
		if(!checkUserWriteAuthority(maintenanceFile.getNetworkId())){
			log.error("File -{} is using by other task!", id);
			message = messageSource.getMessage("common.device.not.authority", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.device.not.authority",null);
		}
		// The metadata record goes first. The stored content, keyed by fileId, is decided
		// separately below.
		maintenanceDBService.deleteMaintenanceFile(id);
		// whether the file is backup file for backout
		boolean needDelete = true;
		String fileType = maintenanceFile.getFileType();
		String fileId = maintenanceFile.getFileId();
		// Content of a "Configuration File" is removed. For any other type with a device id, the
		// content is kept if any backup record of that device has the same fileId.
		if (!"Configuration File".equals(fileType)) {
			String deviceId = maintenanceFile.getDeviceId();
			if (!Utils.isEmpty(deviceId)) {
				List<MaintenanceFile> files = maintenanceDBService.queryBackupFileByDeviceId(deviceId);
				for(MaintenanceFile temp : files){
					if(temp.getFileId().equals(fileId)){
						needDelete = false;
						break;
					}
				}
			}
		}
		if(needDelete) {
			maintenanceDBService.deleteFile(maintenanceFile.getFileId());
		}
		//write userLog
		LoginUser userObject = (LoginUser) SecurityUtils.getSubject().getPrincipal();
		if(userObject != null){
			UserLog userLog = new UserLog();
			userLog.setUserId(userObject.getUserId());
			userLog.setSourceType(1);
			userLog.setOperObjectType(OperObjectTypeEnum.FILE);
			userLog.setOperActionType(OperActionTypeEnum.DELETE);
			userLog.setOperObjectId(maintenanceFile.getId());
			HashMap<String, String> params = new HashMap<>();
			params.put("Name", maintenanceFile.getFileName());
			userLog.setParams(params);
			userLogPersistence.createUserLog(userLog);
		}
		return Utils.success(null);
	}

	/**
	 * Deletes the ids one at a time through deleteFile. The first failure throws and stops the
	 * loop, and files deleted before it stay deleted. An empty list returns success.
	 */
	@Override
	public Result<Void> deleteFiles(List<String> ids) throws Exception{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		for (String id : ids) {
			deleteFile(id);
		}
		return Utils.success(null);
	}
}
