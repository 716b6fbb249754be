/*
 * Contract for maintenance file storage that covers two kinds of data: raw file content, stored
 * and read back as FsFiles, and MaintenanceFile records that describe backups and firmware per
 * device and network. createFile returns a String from the content store, and MaintenanceFile
 * records carry a fileId that points at content. The implementation's deleteFileByNetworkId uses
 * that fileId to remove both sides. Several methods take a trailing fields list, which the
 * implementation passes on to the repository together with the other criteria.
 */
package com.drarano.dview8.database.service.maintenance;

import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface MaintenanceDBService {

	String createFile(String userName, InputStream inputStream,
					  String string);

	FsFiles queryFileByName(String userName);

	void saveMaintenceFile(MaintenanceFile maintenanceFile);

	List<MaintenanceFile> queryBackupFileByDeviceId(String id);

	long countFileNameInDevice(String name,String deviceId, String fileType);

	long countFileNameInNetwork(String name, String networkId, String deviceId, String fileType);

	FsFiles queryFileById(String fileId);

	List<MaintenanceFile> queryFirmwareFileInDevice(String id, String productName, String version);

	List<MaintenanceFile> querySharedFirmwareFile(String networkId, String productName, String version);

	MaintenanceFile queryMaintenanceFileById(String fileId);

	void updateMaintenanceFiles(List<MaintenanceFile> maintenanceFiles);

	void deleteMaintenanceFile(String fileId);

	void deleteMaintenanceFileByIds(List<String> ids);
	
	void deleteFile(String fileId);

	void deleteFiles(List<String> fileIds);

	PageUtils<MaintenanceFile> pageMaintenanceFile(
			Map<String, Object> searchMap, List<SiteHierarchy> siteHierarchies, Integer pageNumber, Integer pageSize, Map<String, String> orderFields);

	void deleteFileByNetworkId(String networkId);

	List<MaintenanceFile> queryMaintenanceFileByNetworkId(String networkId);

	long deleteByNetworkIds(List<String> networkIds);

	long deleteByDeviceIds(List<String> deviceIds);

	/**
	 * Overload of the single-argument lookup; the implementation passes the flag straight to the
	 * repository, without the baseline-first reordering that the single-argument form applies.
	 */
	List<MaintenanceFile> queryBackupFileByDeviceId(String deviceId, boolean baseLined);
	
	void removeMigrationData();

	List<String> queryMigrationFileIds();

	void saveMaintenceFiles(List<MaintenanceFile> maintenceFiles);

	MaintenanceFile queryFileByMd5(String md5);

	/**
	 * Groups results by device id; the implementation returns an empty map rather than null when
	 * nothing matches.
	 */
	Map<String, List<MaintenanceFile>> queryBackupFileByDeviceIds(List<String> deviceIds);
	
	List<MaintenanceFile> queryMaintenanceFileByIds(List<String> ids, String ...fields);

	List<MaintenanceFile> queryBackupFileByDeviceIds(List<String> deviceIds, String ...fields);

	void dropData();

	void removeBinding();
	
	/**
	 * Updates one record by id from a field-to-value map, unlike the list-based overloads that
	 * write whole records or selected fields.
	 */
	void updateMaintenanceFiles(Map<String, Object> datas, String id);

	List<MaintenanceFile> queryMaintenanceBy(String deviceId, String networkId, String ...fields) ;

	void updateFilesBaseLined(String deviceId, boolean baseLined);

	List<MaintenanceFile> queryAssociatedFirmwareFiles(String deviceId, String model);

	List<MaintenanceFile> queryOtherFirmwareFiles(String deviceId, String model);

	long relieveBackupFiles(List<String> fileIds);
	
	void updateMaintenanceFiles(List<MaintenanceFile> maintenanceFiles, String ...fildes);

	List<MaintenanceFile> queryMaintenanceByPro(String deviceId, String networkId, String fileType, String productName, String ...fields);
}
