/*
 * Manages maintenance files, meaning uploaded configuration and firmware files kept through
 * MaintenanceDBService. An upload builds a DTO from request parameters, validates it and rejects
 * duplicates, then stores the content and saves a metadata record that points at it; update and
 * delete change or remove those records. Each write method first calls
 * Utils.checkVisitorCanAccess, and uploads and bulk deletions write a UserLog entry for the
 * current Shiro principal. Listing returns one page of records filtered by site hierarchy or
 * device, fills in timestamps and device totals, and writes back any usage status that no longer
 * matches the task relations from ConfigTaskUtils. The firmware lookup gathers associated and
 * other files for each requested network.
 */
package com.drarano.dview8.webapi.service.maintenance.impl;

import com.drarano.dview8.common.assembler.maintenance.MaintenanceFileDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.FileMd5Utils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;
import com.drarano.dview8.webapi.service.maintenance.MaintenanceFileService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.internal.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MaintenanceFileServiceImpl extends AbstractAuthorityService implements MaintenanceFileService {
	private final static Logger log = LoggerFactory.getLogger(MaintenanceFileServiceImpl.class);

	/**
	 * Holds both the metadata records and the stored file content; the id that createFile returns
	 * for the content is kept in the record's fileId.
	 */
	@Autowired
	private MaintenanceDBService maintenanceDBService;

	/**
	 * Used only by listing, to count devices per network and device template.
	 */
	@Autowired
	private DeviceDBService deviceDBService;

	/**
	 * Resolves the localized text for every ServiceException, using the locale of the current
	 * request.
	 */
	@Autowired
	private MessageSource messageSource;

	/**
	 * Writes the audit entries for uploads and bulk deletions.
	 */
	@Autowired
	private UserLogPersistence userLogPersistence;

	/**
	 * Supplies the access mode that each write method passes to the visitor check before doing
	 * anything else.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	@Override
	public MaintenanceFileDTO createMaintenanceFile(MultipartFile file, HttpServletRequest request) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		MaintenanceFileDTO dto = new MaintenanceFileDTO();
		dto.setId(Utils.getUUID());
		String fileName = request.getParameter("fileName");
		// Spaces become underscores and any Windows-style path prefix is dropped, e.g. "C:\cfg\my
		// file.txt" becomes "C:\cfg\my_file.txt" and then "my_file.txt".
		fileName = fileName.replace(" ", "_");
		if (fileName.contains("\\")) {
			fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
		}
		dto.setFileName(fileName);
		dto.setFileType(request.getParameter("fileType"));
		dto.setDescription(request.getParameter("description"));

		dto.setSiteId(request.getParameter("siteId"));
		dto.setSiteName(request.getParameter("siteName"));
		dto.setNetworkId(request.getParameter("networkId"));
		dto.setNetworkName(request.getParameter("networkName"));
		dto.setDeviceTemId(request.getParameter("deviceTemId"));
		String modelName = request.getParameter("moduleName");
		String value = request.getParameter("firmwareFileShared");
		// parseBoolean is true only for "true" in any letter case, so a missing parameter gives
		// false; Boolean.valueOf at the baseLined line works the same way and never yields null.
		dto.setFirmwareFileShared(Boolean.parseBoolean(value));
		// Text from the first "(" on is cut off, e.g. "S3700 (v2)" becomes "S3700 " with its
		// trailing space kept, while "(v2)" splits to an empty first part and so becomes "N/A"
		// below.
		if (!Utils.isEmpty(modelName) && modelName.contains("(")) {
			modelName = modelName.split("\\(")[0];
		}
		dto.setModuleName(modelName);
		if (Utils.isEmpty(modelName)) {
			dto.setModuleName("N/A");
		}

		// After this, deviceTemId is never empty, so the firmware duplicate check further down
		// runs for every firmware upload, including those with no template.
		if (Utils.isEmpty(dto.getDeviceTemId())) {
			dto.setDeviceTemId("N/A");
		}
		dto.setBaseLined(Boolean.valueOf(request.getParameter("baseLined")));

		// Stores the formatted size; the raw byte count is set separately on the model as
		// fileLength.
		dto.setFileSize(FileMd5Utils.transformFileSize(file.getSize()));
		// The MD5 is computed over the whole content held in memory; it is stored on the record
		// and feeds both duplicate checks.
		String md5 = FileMd5Utils.getFileMD5String(file.getBytes());
		dto.setMd5Id(md5);
		// Only the first deviceIds value is used. An empty array or a missing parameter leaves
		// deviceId unset.
		String[] ids = request.getParameterValues("deviceIds");
		if (ids != null) {
			List<String> deviceIds = Lists.newArrayList(ids);
			if (ids.length > 0) {
				dto.setDeviceId(deviceIds.get(0));
			}
		}
		dto.setUsedStatus("Not used");

		// One client-supplied value fills the create, update and upload timestamps; a value that
		// is not numeric makes Long.parseLong throw NumberFormatException.
		if (!Utils.isEmpty(request.getParameter("createTimestamp"))) {
			dto.setCreateTimestamp(Long.parseLong(request.getParameter("createTimestamp")));
			dto.setUpdateTimestamp(Long.parseLong(request.getParameter("createTimestamp")));
			dto.setUploadTimestamp(Long.parseLong(request.getParameter("createTimestamp")));
		}
		// The returned Result is not used, because every failed check throws instead.
		checkMaintenanceFile(dto);

		Locale locale = LocaleContextHolder.getLocale();
		String message = null;
		// Divides in floating point by 1024*1024, so exactly 200 MiB (209715200 bytes) gives 200.0
		// and passes, while one byte more is rejected.
		if (file.getSize() / (1024.0 * 1024) > 200) {
			log.error("You cannot upload files over 200MB");
			message = messageSource.getMessage("maintenance.file.size.over.200MB", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.file.size.over.200MB", null);
		}

		// 同一个设备下不允许存在相同名字和相同内容的配置文件
		if (!Utils.isEmpty(dto.getDeviceId()) && "Configuration File".equals(dto.getFileType())) {
			// 如果该设备下有相同的配置文件存在，则提示
			long count = maintenanceDBService.countFileNameInDevice(fileName, dto.getDeviceId(), md5);
			// The count is taken by file name, device and MD5; any match rejects the upload with
			// DATA_EXISTS.
			if (count > 0) {
				// @Des 该设备下相同名字的配置文件已存在，当前文件不能被上传；
				log.error("This file already exists on this device");
                message = messageSource.getMessage("maintenance.file.exist.in.device", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "maintenance.file.exist.in.device", null);
			}
		}

		// 判断是否存在相同名字的固件文件，如果存在则提示
		if ("Firmware File".equals(dto.getFileType()) && !Utils.isEmpty(dto.getDeviceTemId())) {
			// Scoped to the network and device template, with the same name and MD5 inputs as the
			// device check.
			long count = maintenanceDBService.countFileNameInNetwork(fileName, dto.getNetworkId(), dto.getDeviceTemId(),
					md5);
			if (count > 0) {
				// @Des 该设备模板下相同名字的固件文件、配置模板、文件更新任务已存在，当前文件不能被上传!
				log.error("This file already exists on this site-network-module");
                message = messageSource.getMessage("maintenance.file.exist.in.site.hierarchy", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "maintenance.file.exist.in.site.hierarchy", null);
			}
		}

		// The model, not the DTO, receives the storage id, sizes and uploader name below before it
		// is saved.
		MaintenanceFile model = AssemblerUtils.getMaintenanceFileDtoAssembler().toModel(dto);
		InputStream inStream = null;
		// Only opening the stream is wrapped; an IOException becomes a generic operation-failed
		// error, and nothing has been stored at that point.
		try {
			inStream = file.getInputStream();
		} catch (IOException e) {
			log.error("Submit file to System meet Exception: -{}", e.getMessage());
            message = messageSource.getMessage("common.operation.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.operation.failed", null);
		}

		// Content is written before the record, and the returned id is what links the record to
		// the stored content.
		String fileId = maintenanceDBService.createFile(model.getFileName(), inStream, model.getFileType());
		// This runs before saveMaintenceFile, so the reset of the device's baselined flags to
		// false cannot touch the record being added, which is saved with its own true flag.
		if ("Configuration File".equals(model.getFileType()) && model.getBaseLined()) {
			maintenanceDBService.updateFilesBaseLined(model.getDeviceId(), false);
		}
		// Firmware files carry no baseline flag, whatever the request sent.
		if ("Firmware File".equals(model.getFileType())) {
			model.setBaseLined(null);
		}
		model.setFileSize(FileMd5Utils.transformFileSize(file.getSize()));
		model.setFileLength(file.getSize());
		model.setFileId(fileId);
		model.setUploadedUsrName(getUser().getUserName());
		maintenanceDBService.saveMaintenceFile(model);

		// With no principal the upload still succeeds, just without an audit entry; the entry's
		// object id is the UUID generated at the start.
		LoginUser userObject = (LoginUser) SecurityUtils.getSubject().getPrincipal();

        if (userObject != null) {
            UserLog userLog = new UserLog();
            userLog.setUserId(userObject.getUserId());
            userLog.setSourceType(1);
            userLog.setOperObjectType(OperObjectTypeEnum.FILE);
            userLog.setOperActionType(OperActionTypeEnum.UPLOAD);
            userLog.setOperObjectId(dto.getId());
            HashMap<String, String> params = new HashMap<>();
            params.put("Name", dto.getFileName());
            userLog.setParams(params);
            userLogPersistence.createUserLog(userLog);
        }

		// The returned DTO gets the storage id but not the uploader name, which was set only on
		// the model.
		dto.setFileId(fileId);
		return dto;
	}

	@Override
	public Result<Void> deleteMaintenanceFile(String id) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		maintenanceDBService.deleteMaintenanceFile(id);
		return Utils.success(null);
	}

	@Override
	public Result<Void> deleteMaintenanceFileByIds(List<String> ids) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Collected once and reused for every id; the keys are record ids, as the containsKey
        // check on each id shows.
        Map<String, Set<String>> fileOfTaskIdMap = ConfigTaskUtils.collectFileRelationTask();
		for (String id : ids) {
			Locale locale = LocaleContextHolder.getLocale();
			MaintenanceFile maintenanceFile = maintenanceDBService.queryMaintenanceFileById(id);
			String message = null;
			if (maintenanceFile == null) {
				log.error("File-({}) is not in DB.", id);
                message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
			}

			// 如果固件文件和配置文件正在被配置模板、配置更新任务使用，那么不允许执行删除操作
            if (fileOfTaskIdMap.containsKey(id)) {
				log.error("File -{} is using by other task!", id);
                String[] param = {maintenanceFile.getFileName()};
                message = messageSource.getMessage("maintenance.file.using.other.task", param, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "maintenance.file.using.other.task",
                        com.google.common.collect.Lists.newArrayList(param));
            }

			// The write-authority check applies only to files that have a network id; files
			// without one skip it.
			if (!Utils.isEmpty(maintenanceFile.getNetworkId())) {
				boolean checkNetworkRole = checkUserWriteAuthority(maintenanceFile.getNetworkId());
				if (!checkNetworkRole) {
					// File-%s is belong to some Network which you are not authorized to operate
					log.error("File -{} is using by other task!", id);
                    message = messageSource.getMessage("common.device.not.authority", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.device.not.authority", null);
				}
			}

            // The record goes first; the stored content is deleted afterwards unless something
            // else still refers to it.
            maintenanceDBService.deleteMaintenanceFile(id);

            boolean needDelete = true;
            String fileType = maintenanceFile.getFileType();
            String fileId = maintenanceFile.getFileId();
            // A configuration file's content may be shared with the device's backup records: if
            // any backup of the same device has the same fileId, the content is kept. Firmware
            // files, and configuration files with no device, always delete their content.
            if ("Configuration File".equals(fileType)) {
                String deviceId = maintenanceFile.getDeviceId();
                if (!Utils.isEmpty(deviceId)) {
                    List<MaintenanceFile> files = maintenanceDBService.queryBackupFileByDeviceId(deviceId);
                    for (MaintenanceFile temp : files) {
                        if (temp.getFileId().equals(fileId)) {
                            needDelete = false;
                            break;
                        }
                    }
                }
            }

            if (needDelete) {
                maintenanceDBService.deleteFile(maintenanceFile.getFileId());
            }

			// One audit entry is written for each deleted id, and only when a principal is
			// present.
			LoginUser userObject = (LoginUser) SecurityUtils.getSubject().getPrincipal();

            if (userObject != null) {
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

        }
		return Utils.success(null);
	}

	@Override
	public Result<Void> updateMaintenanceFile(MaintenanceFileDTO dto) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// Without an id there is nothing to look up, so a null DTO and an empty id both give the
		// same INVALID_VALUE error.
		if (dto == null || Utils.isEmpty(dto.getId())) {
			log.error("Input file is null.");
			String message = messageSource.getMessage("file.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.empty", null);
		}

        String message = null;
        MaintenanceFile maintenanceFile = maintenanceDBService.queryMaintenanceFileById(dto.getId());
        if (maintenanceFile == null) {
            log.error("File-({}) is not in DB.", dto.getId());
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        // 更新文件信息时候，要传递MD5值
		String fileName = dto.getFileName();

        String md5 = maintenanceFile.getMd5Id();
        // 更新的配置文件名字已经重复
        if (!Utils.isEmpty(dto.getDeviceId()) && "Configuration File".equals(dto.getFileType())) {
            // Skipped when the device is unchanged. Here count >= 1 rejects, which is the same
            // rule as count > 0 in the upload.
            if (!dto.getDeviceId().equals(maintenanceFile.getDeviceId())) {
                long count = maintenanceDBService.countFileNameInDevice(fileName, dto.getDeviceId(), md5);
                if (count >= 1) {
                    // @Des 该设备下相同名字的配置文件已存在，当前文件不能被上传；
                    log.error("This file already exists on this device");
                    message = messageSource.getMessage("maintenance.file.exist.in.device", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "maintenance.file.exist.in.device", null);
                }
            }
        }

        // 判断进行修改的固件文件，所在网络中是否有同名的文件
        if ("Firmware File".equals(dto.getFileType()) && !Utils.isEmpty(dto.getDeviceTemId())) {
            // Skipped when the template is unchanged; otherwise the name is checked in the target
            // network and template.
            if (!dto.getDeviceTemId().equals(maintenanceFile.getDeviceTemId())) {
                long count = maintenanceDBService.countFileNameInNetwork(fileName, dto.getNetworkId(), dto.getDeviceTemId(), md5);
                if (count >= 1) {
                    // @Des 该设备模板下相同名字的固件文件、配置模板、文件更新任务已存在，当前文件不能被上传！
                    log.error("This file already exists on this site-network-module");
                    message = messageSource.getMessage("maintenance.file.exist.in.site.hierarchy", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "maintenance.file.exist.in.site.hierarchy", null);
                }
            }
        }

        // Uses the stored type, not the DTO's. When the new flag is true and differs from the
        // stored one, the flags of the DTO's target device are reset before this record is saved
        // with true.
        if ("Configuration File".equals(maintenanceFile.getFileType())) {
            if (maintenanceFile.getBaseLined() != dto.getBaseLined() && Boolean.TRUE.equals(dto.getBaseLined())) {
                maintenanceDBService.updateFilesBaseLined(dto.getDeviceId(), false);
            }
        }
        // Firmware files are saved with a null baseline flag, matching the upload.
        if ("Firmware File".equals(maintenanceFile.getFileType())) {
            dto.setBaseLined(null);
        }

        // Only the update time changes; the create and upload times are kept.
        java.util.Date now = new java.util.Date();
        maintenanceFile.setUpdateTime(now);
        // An empty description keeps the stored one. The site and network fields below are always
        // overwritten, including with null.
        if (!Utils.isEmpty(dto.getDescription())) {
            maintenanceFile.setDescription(dto.getDescription());
        }

        maintenanceFile.setSiteId(dto.getSiteId());
        maintenanceFile.setSiteName(dto.getSiteName());
        maintenanceFile.setNetworkId(dto.getNetworkId());
        maintenanceFile.setNetworkName(dto.getNetworkName());
        // Same "N/A" normalisation of template and module name as in the upload, including the cut
        // at "(".
        if (Utils.isEmpty(dto.getDeviceTemId())) {
            maintenanceFile.setDeviceTemId("N/A");
        } else {
            maintenanceFile.setDeviceTemId(dto.getDeviceTemId());
        }

        String modelName = dto.getModuleName();
        if (!Utils.isEmpty(modelName) && modelName.contains("(")) {
            modelName = modelName.split("\\(")[0];
        }
        maintenanceFile.setModuleName(modelName);
        if (Utils.isEmpty(modelName)) {
            maintenanceFile.setModuleName("N/A");
        }
        // The DTO's file name and type feed only the checks above; the stored name and type are
        // not changed.
        maintenanceFile.setDeviceId(dto.getDeviceId());
        maintenanceFile.setBaseLined(dto.getBaseLined());
        maintenanceFile.setFirmwareFileShared(dto.isFirmwareFileShared());
        // No field list is passed, unlike in fillRelationTasks, which names the two fields to
        // write.
        maintenanceDBService.updateMaintenanceFiles(com.google.common.collect.Lists.newArrayList(maintenanceFile));
        return Utils.success(null);
	}

	@Override
	public PageOutDto<MaintenanceFileDTO> listFilesByPage(PagesInDto<MaintenanceFileDTO> filePage) {
		PageOutDto<MaintenanceFileDTO> pages = new PageOutDto<>();
		List<SiteHierarchy> hierarchyParams = null;
		String deviceId = null;
		if (filePage.getEntity() != null) {
			hierarchyParams = filePage.getEntity().getSiteHierarchys();
			deviceId = filePage.getEntity().getDeviceId();
		}

		// A null entity leaves both filters null, so the method returns here; this means
		// generateFileQueryMap never gets a null entity, and a request without a hierarchy or
		// device gets an empty page.
		if (Utils.isEmpty(hierarchyParams) && Utils.isEmpty(deviceId)) {
			pages.setTotal(0);
			pages.setList(new ArrayList<>());
			return pages;
		}

		Map<String, Object> queryMap = generateFileQueryMap(filePage.getEntity());
		Map<String, String> sorts = filePage.getSorts();
		if (Utils.isEmpty(sorts)) {
			sorts = Maps.newHashMap();
		}
		// Forces updateTime DESC into the map, overriding any direction the client gave for that
		// key; an empty client map is replaced by a new one first.
		sorts.put("updateTime", "DESC");
		queryMap.put("sorts", sorts);
		PageUtils<MaintenanceFile> result = maintenanceDBService.pageMaintenanceFile(queryMap, hierarchyParams, filePage.getPageNo(), filePage.getPageSize(),
				filePage.getSorts());
		List<MaintenanceFileDTO> list = new ArrayList<>();
		// A total of zero skips conversion, device counts and usage sync.
		if (result.getTotal() != 0) {
            Set<String> networkIds = Sets.newHashSet();
			MaintenanceFileDtoAssembler assembler = AssemblerUtils.getMaintenanceFileDtoAssembler();
			result.getContent().forEach(file -> {
				MaintenanceFileDTO dto = assembler.toDto(file);
                // A timestamp of 0 is filled from the matching Date, e.g. an updateTime whose
                // getTime() is 1000 with updateTimestamp 0 gives 1000; non-zero timestamps are
                // left as they are.
                if (dto.getCreateTime() != null && dto.getCreateTimestamp() == 0) {
                    dto.setCreateTimestamp(file.getCreateTime().getTime());
				}
                if (dto.getUploadTime() != null && dto.getUploadTimestamp() == 0) {
                    dto.setUploadTimestamp(file.getUploadTime().getTime());
				}
                if (dto.getUpdateTime() != null && dto.getUpdateTimestamp() == 0) {
                    dto.setUpdateTimestamp(file.getUpdateTime().getTime());
                }
                // The set collapses repeated networks so the count query below gets each id once.
                networkIds.add(dto.getNetworkId());
                list.add(dto);
            });

            if (!Utils.isEmpty(networkIds)) {
                // One query covers every network on the page; its keys have the form
                // networkId#deviceTemId, as read in transformDeviceTotal.
                Map<String, Long> resultCountMap = deviceDBService.countNetworkAndDevTemByNetworkIds(com.google.common.collect.Lists.newArrayList(networkIds));
                for (MaintenanceFileDTO dto : list) {
                    // A configuration file counts as one device when it has a device id and a
                    // network that is not "N/A", otherwise zero; every other type is counted from
                    // the map.
                    if ("Configuration File".equals(dto.getFileType())) {
                        if (Utils.isEmpty(dto.getDeviceId()) || "N/A".equals(dto.getNetworkId())) {
                            dto.setDeviceTotal(0L);
                        } else {
                            dto.setDeviceTotal(1L);
                        }
                    } else {
                        long count = transformDeviceTotal(dto, resultCountMap);
                        dto.setDeviceTotal(count);
                    }
                }
            }

            fillRelationTasks(list);
        }

		pages.setTotal(result.getTotal().intValue());
		pages.setList(list);

		return pages;
	}

    /**
     * Sets each DTO to "Using" when the task map has one or more tasks for its id, otherwise "Not
     * used". needUpdate runs before the DTO is overwritten, because it compares against the stored
     * values still in the DTO. Only changed records are written, and only their two usage fields;
     * an empty map returns early and leaves stored statuses as they are.
     */
    private void fillRelationTasks(List<MaintenanceFileDTO> list) {
        Map<String, Set<String>> fileOfTaskIdMap = ConfigTaskUtils.collectFileRelationTask();
        if (Utils.isEmpty(fileOfTaskIdMap)) {
            return;
        }
        List<MaintenanceFile> updateFiles = com.google.common.collect.Lists.newArrayList();
        for (MaintenanceFileDTO dto : list) {
            Set<String> taskIds = fileOfTaskIdMap.get(dto.getId());
            String usedStatus = "Using";
            if (Utils.isEmpty(taskIds)) {
                usedStatus = "Not used";
            }
            boolean update = needUpdate(usedStatus, taskIds, dto);
            dto.setUsedStatus(usedStatus);
            dto.setRelationalTaskIds(taskIds);
            if (update) {
                MaintenanceFile file = new MaintenanceFile();
                file.setId(dto.getId());
                file.setUsedStatus(dto.getUsedStatus());
                file.setRelationalTaskIds(dto.getRelationalTaskIds());
                updateFiles.add(file);
            }
        }

        // 更新db
        maintenanceDBService.updateMaintenanceFiles(updateFiles, new String[]{"usedStatus", "relationalTaskIds"});
    }

    /**
     * True when the status text differs, or when both task sets are non-empty and differ in size
     * or members. e.g. stored "Using" with {a,b} and new {a,c}: the sizes match, b is not in the
     * new set, so it returns true. If either set is empty and the status is the same, it returns
     * false.
     */
    private boolean needUpdate(String usedStatus, Set<String> taskIds, MaintenanceFileDTO dto) {
        if (!usedStatus.equals(dto.getUsedStatus())) {
            return true;
        }
        if (!Utils.isEmpty(taskIds) && !Utils.isEmpty(dto.getRelationalTaskIds())) {
            if (taskIds.size() != dto.getRelationalTaskIds().size()) {
                return true;
            }
            for (String taskId : dto.getRelationalTaskIds()) {
                if (!taskIds.contains(taskId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A network of "N/A" gives 0. With a template it reads the single key networkId#templateId,
     * treating a missing key as 0, e.g. n1#t1=5 gives 5. With template "N/A" it adds up every key
     * that contains the network id as a substring, e.g. n1#t1=5 and n1#t2=3 give 8.
     */
    private long transformDeviceTotal(MaintenanceFileDTO dto, Map<String, Long> resultCountMap) {
		if ("N/A".equals(dto.getNetworkId())) {
			return 0;
		}
		if (!"N/A".equals(dto.getDeviceTemId())) {
			String key = dto.getNetworkId() + "#" + dto.getDeviceTemId();
			Long count = resultCountMap.get(key);
			count = count == null ? 0 : count;
			return count.longValue();
		} else {
			Set<String> keys = resultCountMap.keySet();
			long count = 0;
			for (String key : keys) {
				if (!key.contains(dto.getNetworkId())) {
					continue;
				}
				count += resultCountMap.get(key);
			}
			return count;
		}
	}

	@Override
	public DeviceModuleDto listFirmawareFiles(NetworkIdsInDto networkIdsInDto) {
		DeviceModuleDto resultDto = new DeviceModuleDto();
		if (networkIdsInDto == null || Utils.isEmpty(networkIdsInDto.getNetworkIds())) {
			return resultDto;
		}

		MaintenanceFileDtoAssembler assembler = AssemblerUtils.getMaintenanceFileDtoAssembler();
		List<MaintenanceFileDTO> fileDtoList = com.google.common.collect.Lists.newArrayList();
		List<MaintenanceFileDTO> fileShareDtoList = com.google.common.collect.Lists.newArrayList();
        Set<String> fileIdSets = Sets.newHashSet();
        String deviceTemplateId = networkIdsInDto.getDeviceTemId();
		for (String networkId : networkIdsInDto.getNetworkIds()) {
			List<MaintenanceFile> files = maintenanceDBService.queryAssociatedFirmwareFiles(networkId, deviceTemplateId);
			for (MaintenanceFile file : files) {
				fileDtoList.add(assembler.toDto(file));
			}
            List<MaintenanceFile> shareFiles = maintenanceDBService.queryOtherFirmwareFiles(networkId, deviceTemplateId);
            for (MaintenanceFile file : shareFiles) {
                if (fileIdSets.contains(file.getId())) {
                    continue;
                }
                fileIdSets.add(file.getId());
                fileShareDtoList.add(assembler.toDto(file));
            }
		}
        resultDto.setAssociatedFirmwareFiles(fileDtoList);
        resultDto.setOtherFirmwareFiles(fileShareDtoList);
		return resultDto;
	}

	/**
	 * Only non-empty filter values become keys, except that siteName is also written whenever
	 * fileType is non-empty.
	 */
	private Map<String, Object> generateFileQueryMap(MaintenanceFileDTO entity) {
		Map<String, Object> queryMap = Maps.newHashMap();

		if (!Utils.isEmpty(entity.getFileName())) {
			queryMap.put("fileName", entity.getFileName());
		}

		if (!Utils.isEmpty(entity.getFileType())) {
			queryMap.put("fileType", entity.getFileType());
		}

		if (!Utils.isEmpty(entity.getFileType())) {
			queryMap.put("siteName", entity.getSiteName());
		}

		if (!Utils.isEmpty(entity.getModuleName())) {
			queryMap.put("moduleName", entity.getModuleName());
		}

		if (!Utils.isEmpty(entity.getNetworkName())) {
			queryMap.put("networkName", entity.getNetworkName());
		}

		if (!Utils.isEmpty(entity.getMd5Id())) {
			queryMap.put("md5Id", entity.getMd5Id());
		}

		if (!Utils.isEmpty(entity.getUsedStatus())) {
			queryMap.put("usedStatus", entity.getUsedStatus());
		}

		if (!Utils.isEmpty(entity.getDescription())) {
			queryMap.put("description", entity.getDescription());
		}

		if (!Utils.isEmpty(entity.getUploadedUsrName())) {
			queryMap.put("uploadedUsrName", entity.getUploadedUsrName());
		}

		if (!Utils.isEmpty(entity.getSiteName())) {
			queryMap.put("siteName", entity.getSiteName());
		}

		if (!Utils.isEmpty(entity.getDeviceId())) {
			queryMap.put("deviceId", entity.getDeviceId());
		}

		long uploadTimeFromstamp = entity.getUploadTimeFromstamp();
		long uploadTimeTostamp = entity.getUploadTimeTostamp();

		// The range is added as Dates only when both bounds are non-zero, e.g. from=1000 with to=0
		// adds no time filter.
		if (uploadTimeFromstamp != 0 && uploadTimeTostamp != 0) {
			queryMap.put("uploadTimeFrom", new Date(uploadTimeFromstamp));
			queryMap.put("uploadTimeTo", new Date(uploadTimeTostamp));
		}

		return queryMap;
	}

	/**
	 * Throws INVALID_VALUE at the first missing field, checked in the order null DTO, name, type,
	 * site name, network id; siteId is not required. When all checks pass it returns success.
	 */
	private Result<Void> checkMaintenanceFile(MaintenanceFileDTO file) {
		Locale locale = LocaleContextHolder.getLocale();
		if (file == null) {
			log.error("Input file is null.");
			String message = messageSource.getMessage("file.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.empty", null);
		}

		if (Utils.isEmpty(file.getFileName())) {
			log.error("Maintenancefile name is null.");
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}

        if (Utils.isEmpty(file.getFileType())) {
            log.error("Maintenancefile type is null.");
            String message = messageSource.getMessage("common.type.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.type.empty", null);
        }

        if (Utils.isEmpty(file.getSiteName())) {
            log.error("Maintenancefile site name is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        if (Utils.isEmpty(file.getNetworkId())) {
            log.error("Maintenancefile network id is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

		return Utils.success(null);
	}

}
