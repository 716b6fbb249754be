/*
 * Declares MaintenanceFile storage on top of DViewPersistenceRepository with MaintenanceFile and
 * String type arguments. It covers saves, updates, and deletes by id, device or network. It also
 * has backup and firmware lookups, a paged search that returns PageUtils, and a migration
 * clean-up. Several reads also take the names of the fields to include, as varargs or as an array.
 */
package com.drarano.dview8.database.repository.maintenance;

import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of MaintenanceFile documents.
 */
public interface MaintenceFilePersistence extends DViewPersistenceRepository<MaintenanceFile, String> {

    void saveMaintenceFile(MaintenanceFile maintenanceFile);

    List<MaintenanceFile> queryBackupFileByDeviceId(String deviceId);

    long countFileNameInDevice(String fileName, String deviceId, String md5Id);

    void updateMaintenceFiles(List<MaintenanceFile> files);

    List<MaintenanceFile> queryFirmwareFileInDevice(String siteName, String networkId, String deviceTemId);

    List<MaintenanceFile> querySharedFirmwareFile(String siteName, String networkId, String deviceTemId);

    MaintenanceFile queryMaintenanceFileById(String fileId);

    void deleteMaintenanceFile(String fileId);

    void deleteMaintenanceFileByIds(List<String> fileIds);

    /**
     * Unlike the List-returning reads, this returns a PageUtils wrapper. It takes a condition map,
     * a site hierarchy list, a start page, a page size and a sort map.
     */
    PageUtils<MaintenanceFile> pageMaintenanceFile(Map<String, Object> condition, List<SiteHierarchy> siteHierarchies, Integer startPage, Integer pageSize, Map<String, String> sortMap);

    List<MaintenanceFile> queryMaintenanceFileByNetworkId(String networkId);

    long deleteByNetworkIds(List<String> networkIds);

    long deleteByDeviceIds(List<String> deviceIds);

    /**
     * Overloads the device lookup with a baseLined flag; updateFilesBaseLined takes the same
     * device id and flag pair.
     */
    List<MaintenanceFile> queryBackupFileByDeviceId(String deviceId, boolean baseLined);

    void removeMigrationData();

    void saveMaintenceFiles(List<MaintenanceFile> files);

    MaintenanceFile queryFileByMd5(String md5Id);

    List<MaintenanceFile> queryBackupFileByDeviceIds(List<String> deviceIds);

    List<MaintenanceFile> queryMaintenanceFileByIds(List<String> fileIds, String... includeFields);

    List<MaintenanceFile> queryBackupFileByDeviceIds(List<String> deviceIds, String... includeFields);

    List<String> queryMigrationFileIds();

    void removeBinding();

    /**
     * The two updateMaintenanceFiles overloads take either a field map with a network id, or a
     * file list with varargs field names.
     */
    void updateMaintenanceFiles(Map<String, Object> fields, String networkId);

    /**
     * Takes includeFields as a plain String array, while queryMaintenanceByPro takes it as
     * varargs.
     */
    List<MaintenanceFile> queryMaintenanceBy(String fileName, String networkId, String[] includeFields);

    void updateFilesBaseLined(String deviceId, boolean baseLined);

    long countFileNameInNetwork(String fileName, String networkId, String deviceTemId, String md5Id);

    List<MaintenanceFile> queryAssociatedFirmwareFiles(String networkId, String deviceTemId);

    List<MaintenanceFile> queryOtherFirmwareFiles(String networkId, String deviceTemId);

    long relieveBackupFiles(List<String> deviceIds);

    void updateMaintenanceFiles(List<MaintenanceFile> files, String... updateFields);

    List<MaintenanceFile> queryMaintenanceByPro(String fileName, String networkId, String deviceTemId, String md5Id, String... includeFields);
}
