/*
 * Spring service backing MaintenanceDBService with two repositories: FilePersistence for stored
 * file content and MaintenceFilePersistence for MaintenanceFile records. Most methods delegate
 * directly, and some first return early on empty ids or lists. A few add their own logic. Backup
 * lookups for one device are reordered so that baselined files come first, and backups for many
 * devices are grouped into a map by device id. Network cleanup reads the network's records, then
 * deletes the records and the content they point to through fileId.
 */
package com.drarano.dview8.database.service.maintenance.impl;

import com.beust.jcommander.internal.Lists;
import com.beust.jcommander.internal.Maps;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.maintenance.FilePersistence;
import com.drarano.dview8.database.repository.maintenance.MaintenceFilePersistence;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceDBServiceImpl implements MaintenanceDBService {

	/**
	 * Content store used to create, find by name or id, and delete file content.
	 */
	@Autowired
	private FilePersistence filePersistence;
	/**
	 * Record store holding MaintenanceFile entries and their device, network, baseline and
	 * firmware queries.
	 */
	@Autowired
	private MaintenceFilePersistence maintenceFilePersistence;

	@Override
	public String createFile(String fileName, InputStream inputStream, String mimeType) {
		return filePersistence.insertFile(fileName, inputStream, mimeType);
	}
	
	@Override
	public FsFiles queryFileByName(String fileName){
		return filePersistence.queryFileByName(fileName);
	}
	
	@Override
	public void saveMaintenceFile(MaintenanceFile maintenanceFile){
		maintenceFilePersistence.saveMaintenceFile(maintenanceFile);
	}
	
	@Override
	public List<MaintenanceFile> queryBackupFileByDeviceId(String deviceEnId) {
		List<MaintenanceFile> backupFiles = maintenceFilePersistence.queryBackupFileByDeviceId(deviceEnId);
		// An empty result is returned unchanged rather than replaced with a new list.
		if(Utils.isEmpty(backupFiles)) {
			return backupFiles;
		}
		List<MaintenanceFile> baseLines = new ArrayList<>();
		List<MaintenanceFile> others = new ArrayList<>();
		// Walking from the last index reverses the repository order within each group. Records [A
		// baselined, B, C baselined] become baseLines [C, A] and others [B], giving [C, A, B].
		for(int i=backupFiles.size()-1; i>=0; i--) {
			MaintenanceFile maintenanceFile = backupFiles.get(i);
			// Boolean.TRUE.equals treats a null baseLined flag as not baselined, so such files
			// land in others without a separate null check.
			if(Boolean.TRUE.equals(maintenanceFile.getBaseLined())) {
				baseLines.add(maintenanceFile);
			} else {
				others.add(maintenanceFile);
			}
		}
		// Non-baselined files follow all baselined ones in the returned list.
		baseLines.addAll(others);
		return baseLines;
	}
	
	@Override
	public long countFileNameInDevice(String fileName, String deviceEnId, String defaultFileServerId) {
		return maintenceFilePersistence.countFileNameInDevice(fileName, deviceEnId, defaultFileServerId);
	}

	@Override
	public long countFileNameInNetwork(String fileName, String networkId, String deviceId, String fileType) {
		return maintenceFilePersistence.countFileNameInNetwork(fileName, networkId, deviceId, fileType);
	}
	@Override
	public FsFiles queryFileById(String fileId) {
		return filePersistence.queryFileById(fileId);
	}

	@Override
	public List<MaintenanceFile> queryFirmwareFileInDevice(String deviceId, String productName, String fileType) {
		return maintenceFilePersistence.queryFirmwareFileInDevice(deviceId, productName, fileType);
	}

	@Override
	public List<MaintenanceFile> querySharedFirmwareFile(String networkId, String productName, String fileType) {
		return maintenceFilePersistence.querySharedFirmwareFile(networkId, productName, fileType);
	}

	@Override
	public MaintenanceFile queryMaintenanceFileById(String fileId) {
		return maintenceFilePersistence.queryMaintenanceFileById(fileId);
	}

	@Override
	public void updateMaintenanceFiles(List<MaintenanceFile> maintenanceFiles) {
		maintenceFilePersistence.updateMaintenceFiles(maintenanceFiles);
		
	}

	@Override
	public void deleteMaintenanceFile(String fileId) {
		maintenceFilePersistence.deleteMaintenanceFile(fileId);
	}
	
	@Override
	public void deleteFile(String fileId) {
		filePersistence.deleteFile(fileId);
	}

	@Override
	public PageUtils<MaintenanceFile> pageMaintenanceFile(Map<String, Object> searchMap, 
			List<SiteHierarchy> hierarchies, Integer pageNumber, Integer pageSize, Map<String, String> orderFields) {
		return maintenceFilePersistence.pageMaintenanceFile(searchMap, hierarchies, pageNumber, pageSize, orderFields);
	}

	@Override
	public void deleteFileByNetworkId(String networkId) {
		// An empty network id ends the call before any query.
		if(Utils.isEmpty(networkId)) {
			return;
		}
		// Passes null for the device id and asks only for the "fileId" field; the loop below reads
		// each record's id as well as its fileId.
		List<MaintenanceFile> maintenanceFiles = queryMaintenanceBy(null, networkId, "fileId");
		if(Utils.isEmpty(maintenanceFiles)) {
			return;
		}
		List<String> maintenanceIds = new ArrayList<>();
		List<String> fileIds = new ArrayList<>();
		// Two parallel lists collect the record ids and the content ids they point to, one pair
		// per record.
		for(MaintenanceFile maintenanceFile : maintenanceFiles) {
			maintenanceIds.add(maintenanceFile.getId());
			fileIds.add(maintenanceFile.getFileId());
		}
		// The records are removed first, then the file content they referenced, in two batch
		// calls.
		deleteMaintenanceFileByIds(maintenanceIds);
		deleteFiles(fileIds);
	}

	@Override
	public List<MaintenanceFile> queryMaintenanceFileByNetworkId(
			String networkId) {
		return maintenceFilePersistence.queryMaintenanceFileByNetworkId(networkId);
	}

	@Override
	public void deleteMaintenanceFileByIds(List<String> ids) {
		maintenceFilePersistence.deleteMaintenanceFileByIds(ids);
	}
	
	@Override
	public long deleteByNetworkIds(List<String> networkIds) {
		// An empty id list reports zero deleted without a repository call.
		if(Utils.isEmpty(networkIds)) {
			return 0;
		}
		return maintenceFilePersistence.deleteByNetworkIds(networkIds);
	}
	
	
	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// Same guard as deleteByNetworkIds: empty input counts as zero removed.
		if(Utils.isEmpty(deviceIds)) {
			return 0;
		}
		return maintenceFilePersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public List<MaintenanceFile> queryBackupFileByDeviceId(String deviceEnId, boolean latestBackupFile) {
		// Unlike the single-argument overload, this result is not reordered.
		return maintenceFilePersistence.queryBackupFileByDeviceId(deviceEnId, latestBackupFile);
	}

	@Override
	public void removeMigrationData() {
		maintenceFilePersistence.removeMigrationData();
	}

	@Override
	public void saveMaintenceFiles(List<MaintenanceFile> maintenceFiles) {
		if(Utils.isEmpty(maintenceFiles)) {
			return;
		}
		maintenceFilePersistence.saveMaintenceFiles(maintenceFiles);
	}

	@Override
	public MaintenanceFile queryFileByMd5(String md5) {
		// An empty hash yields null without a lookup.
		if(Utils.isEmpty(md5)) {
			return null;
		}
		return maintenceFilePersistence.queryFileByMd5(md5);
	}

	@Override
	public Map<String, List<MaintenanceFile>> queryBackupFileByDeviceIds(List<String> deviceIds) {
		// The map is created up front, so an empty result still returns an empty map rather than
		// null.
		Map<String, List<MaintenanceFile>> deviceFileMap = Maps.newHashMap();
		List<MaintenanceFile> maintenanceFiles = maintenceFilePersistence.queryBackupFileByDeviceIds(deviceIds);
		if(Utils.isEmpty(maintenanceFiles)) {
			return deviceFileMap;
		}
		// Groups in repository order: files for devices d1, d2, d1 give {d1: [first, third], d2:
		// [second]}, and devices with no backups get no key.
		for(MaintenanceFile maintenanceFile : maintenanceFiles) {
			String deviceId = maintenanceFile.getDeviceId();
			List<MaintenanceFile> maintenanceFileList = deviceFileMap.get(deviceId);
			// Starts a fresh list for a device that has none yet; put stores it on the first file
			// and stores the same list again after each later add.
			if(Utils.isEmpty(maintenanceFileList)) {
				maintenanceFileList = Lists.newArrayList();
			}
			maintenanceFileList.add(maintenanceFile);
			deviceFileMap.put(deviceId, maintenanceFileList);
		}
		return deviceFileMap;
	}

	@Override
	public List<MaintenanceFile> queryMaintenanceFileByIds(List<String> ids, String ...fields) {
		if(Utils.isEmpty(ids)) {
			return Lists.newArrayList();
		}
		return maintenceFilePersistence.queryMaintenanceFileByIds(ids, fields);
	}

	@Override
	public List<MaintenanceFile> queryBackupFileByDeviceIds(List<String> deviceIds, String ...fields) {
		return maintenceFilePersistence.queryBackupFileByDeviceIds(deviceIds, fields);
	}

	@Override
	public List<String> queryMigrationFileIds() {
		return maintenceFilePersistence.queryMigrationFileIds();
	}

	@Override
	public void deleteFiles(List<String> fileIds) {
		// An empty list is ignored, so cleanup paths that collected no ids need no guard.
		if(Utils.isEmpty(fileIds)) {
			return;
		}
		filePersistence.deleteFiles(fileIds);
	}

	@Override
	public void dropData() {
		maintenceFilePersistence.dropData();
	}

	@Override
	public void removeBinding() {
		maintenceFilePersistence.removeBinding();
	}

	@Override
	public void updateMaintenanceFiles(Map<String, Object> datas, String id) {
		// Both an id and a non-empty update map are required; otherwise nothing is written.
		if(Utils.isEmpty(id) || Utils.isEmpty(datas)) {
			return;
		}
		maintenceFilePersistence.updateMaintenanceFiles(datas, id);
	}

	@Override
	public List<MaintenanceFile> queryMaintenanceBy(String deviceId, String networkId, String ...fields) {
		return maintenceFilePersistence.queryMaintenanceBy(deviceId, networkId, fields);
	}

	@Override
	public void updateFilesBaseLined(String deviceId, boolean baseLined) {
		// An empty device id skips the bulk baseline update.
		if(Utils.isEmpty(deviceId)) {
			return;
		}
		maintenceFilePersistence.updateFilesBaseLined(deviceId, baseLined);
	}

	@Override
	public List<MaintenanceFile> queryAssociatedFirmwareFiles(String deviceId, String productName) {
		// Both device id and product name are required; if either is empty, a new empty list is
		// returned.
		if(Utils.isEmpty(deviceId) || Utils.isEmpty(productName)) {
			return Lists.newArrayList();
		}
		return maintenceFilePersistence.queryAssociatedFirmwareFiles(deviceId, productName);
	}

	@Override
	public List<MaintenanceFile> queryOtherFirmwareFiles(String deviceId, String productName) {
		if(Utils.isEmpty(deviceId) || Utils.isEmpty(productName)) {
			return Lists.newArrayList();
		}
		return maintenceFilePersistence.queryOtherFirmwareFiles(deviceId, productName);
	}

	@Override
	public long relieveBackupFiles(List<String> networkIds) {
		// Empty input returns zero without a repository call.
		if(Utils.isEmpty(networkIds)) {
			return 0;
		}
		return maintenceFilePersistence.relieveBackupFiles(networkIds);
	}

	@Override
	public void updateMaintenanceFiles(List<MaintenanceFile> maintenanceFiles, String ...fildes) {
		// An empty list skips the write; fildes are passed on as the field names to update.
		if(Utils.isEmpty(maintenanceFiles)) {
			return;
		}
		maintenceFilePersistence.updateMaintenanceFiles(maintenanceFiles, fildes);
	}

	@Override
	public List<MaintenanceFile> queryMaintenanceByPro(String id, String id2, String fileType, String productName,
			String... fields) {
		// Arguments are passed in the same order: id, id2, file type, product name, then fields.
		return maintenceFilePersistence.queryMaintenanceByPro(id, id2, fileType, productName, fields);
	}

}
