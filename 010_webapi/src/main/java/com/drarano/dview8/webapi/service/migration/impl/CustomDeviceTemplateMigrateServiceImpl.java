/*
 * Copies records from the source collection "Dvc_CustomIndentify" into device templates, page by
 * page. Progress is kept in a migration-statistics row keyed by that collection name. For each
 * valid record, the main method finds or creates a device type (with its category) and a vendor,
 * optionally builds a panel template from the port count, and then saves one non-built-in
 * template. The statistics row is read before starting and before each page, and a SUCCESS or
 * Failure status stops the work. Otherwise the row is set to RUN, updated with the running count
 * after each saved template, and finally set to SUCCESS, or to Failure if an exception escapes.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.service.migration.CustomDeviceTemplateMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomDeviceTemplateMigrateServiceImpl implements CustomDeviceTemplateMigrateService {
	private static final Logger log = LoggerFactory.getLogger(CustomDeviceTemplateMigrateServiceImpl.class);
	
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;
	@Autowired
	private DeviceTemplateService deviceTemplateService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private DeviceTypeDBService deviceTypeDBService;
	@Autowired
	private VendorTemplateDBService vendorTemplateDBService;
	@Autowired
	private DeviceCategoryDBService deviceCategoryDBService;
	@Autowired
	private PanelTemplateDBService panelTemplateDBService;
	
	/**
	 * Returns true when the table was skipped, finished or stopped between pages. Returns false
	 * only after the outer catch has recorded Failure with the exception message.
	 */
	@Override
	public boolean migrateCustomDeviceTemplate(MongoURIParamsV2 input){
		try {
			MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Dvc_CustomIndentify");
			// A terminal status means the table is already done or was stopped, so the method
			// returns without touching the row or repeating any work.
			if (tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			long count = dv7DataMovePersistence.count(input, "Dvc_CustomIndentify");
			long migrationCustomDeviceTemplateCount=0L;
			// RUN is recorded together with the total source count before any page is read. An
			// empty collection goes straight to SUCCESS.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Dvc_CustomIndentify", count, migrationCustomDeviceTemplateCount);
			if (count <= 0L){
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Dvc_CustomIndentify", count, migrationCustomDeviceTemplateCount);
				return true;
			}
			List<Document> customDeviceTemplates = null;
			DeviceTemplate deviceTemplate = null;
			List<DeviceTemplate> deviceTemplates=null;
			DeviceTemplate template=null;
			DeviceType deviceType = null;
			VendorTemplate vendor = null;
			String oid=null;
			String deviceTypeName=null;
			String deviceCategory=null;
			String vendorName=null;
			// j is the 1-based page number passed to selectByPage, while i only counts down the
			// remaining records in steps of 100. For example, a count of 250 gives i = 250, 150,
			// 50, so three pages are read with j = 1, 2, 3.
			int j=1;
			for (long i=count; i >0;i-=100) {
				// The status is re-read before every page, so a status change made elsewhere halts
				// the loop between pages. Templates already saved are kept.
				tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Dvc_CustomIndentify");
				if (tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				customDeviceTemplates = dv7DataMovePersistence.selectByPage(input, "Dvc_CustomIndentify", j, 100L);
				j++;
				for (Document customDeviceTemplate : customDeviceTemplates) {
					// A record missing any of these five fields is logged and skipped, and it is
					// not counted as migrated.
					if(customDeviceTemplate.get("_id")==null
							|| customDeviceTemplate.get("OID")==null
							|| customDeviceTemplate.get("Module")==null
							|| customDeviceTemplate.get("Vendor")==null
							|| customDeviceTemplate.get("DeviceType")==null) {
						log.error("Object: {}, Data abnormity", customDeviceTemplate);
						continue;
					}
					String id = StringUtils.resetId(customDeviceTemplate.getString("_id"));
					deviceTemplate = new DeviceTemplate();
					oid = customDeviceTemplate.getString("OID");
					// A record whose OID already belongs to a stored template is skipped, so a
					// rerun does not add it a second time.
					template = deviceTemplateDBService.queryDeviceTemplateBySoid(oid);
					if (template !=null) {
						log.error("Object: {}, DeviceTemplate oid alary exists in db", customDeviceTemplate);
						continue;
					}
					String hwVersion = customDeviceTemplate.get("HWVersion")==null?"":customDeviceTemplate.getString("HWVersion");
					String modelName = customDeviceTemplate.getString("Module");
					// If another template already has the same model and hardware version, the OID
					// is appended to the model name. For example, model "X100" with OID "1.3.6"
					// becomes "X100(1.3.6)".
					template = deviceTemplateDBService.queryByModuleTypeAndHwVersion(modelName, hwVersion);
					if(template!=null) {
						modelName = modelName+"("+oid+")";
					}
					deviceTemplate.setDeviceTemId(id);
					deviceTemplate.setDeviceOid(oid);
					deviceTypeName = customDeviceTemplate.getString("DeviceType");
					// The source type names Unknown and Server are mapped, ignoring case, to Other
					// and Host. Every other name passes through unchanged.
					if(deviceTypeName!=null && deviceTypeName.equalsIgnoreCase("Unknown")) {
						deviceTypeName = "Other";
					}else if(deviceTypeName!=null && deviceTypeName.equalsIgnoreCase("Server")) {
						deviceTypeName = "Host";
					}
					// A missing or empty DevL1Class becomes "Unknown", so getDeviceType always
					// receives a non-empty category from this caller.
					deviceCategory = customDeviceTemplate.get("DevL1Class")==null?null:customDeviceTemplate.getString("DevL1Class");
					if (Utils.isEmpty(deviceCategory)) {
						deviceCategory = "Unknown";
					}
					deviceType = getDeviceType(deviceTypeName, deviceCategory);
					if (deviceType == null) {
						log.error("Object: {}, DeviceTemplate deviceType not exist in db", customDeviceTemplate);
						continue;
					}
					deviceTemplate.setDeviceTypeId(deviceType.getId());
					vendorName = customDeviceTemplate.getString("Vendor");
					vendor = getVendor(vendorName);
					if (vendor == null) {
						log.error("Object: {}, DeviceTemplate vendor not exist in db", customDeviceTemplate);
						continue;
					}
					// A panel template is built only when PortCount is positive. Its name joins
					// Module and hardware version with a hyphen, and its start index defaults to 1
					// when PortStartIndex is absent.
					if(customDeviceTemplate.get("PortCount")!=null && customDeviceTemplate.getInteger("PortCount")>0) {
						deviceTemplate.setPanelTemplateId(getPanelTemplate(
								customDeviceTemplate.getString("Module")+"-"+hwVersion, 
								customDeviceTemplate.get("PortStartIndex")!=null?customDeviceTemplate.getInteger("PortStartIndex"):1, 
								customDeviceTemplate.getInteger("PortCount")));
					}
					deviceTemplate.setVendorId(vendor.getVendorTemId());
					deviceTemplate.setVendorName(vendor.getVendorName());
					deviceTemplate.setHardwareVersion(hwVersion);
					deviceTemplate.setModelName(modelName);
					deviceTemplate.setIsBuiltIn(false);
					// Each template is saved through its own one-element list, so a failed save
					// affects only this record. The count and the statistics row advance only when
					// the save succeeds.
					deviceTemplates = new ArrayList<DeviceTemplate>();
					deviceTemplates.add(deviceTemplate);
					try {
						deviceTemplateService.addDeviceTemplates(deviceTemplates);
						migrationCustomDeviceTemplateCount++;
						migrationStatisticsService.modifyMigrationSum(null, null, "Dvc_CustomIndentify", migrationCustomDeviceTemplateCount, null, null);
					} catch (Exception e) {
						log.error("Object: {}, add DeviceTemplate failed , Exception : {}", deviceTemplate, e);
						continue;
					}
				}
			}
			// Reached after every page has been read. It records SUCCESS along with the number of
			// templates actually saved, which can be lower than the source count.
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, "Dvc_CustomIndentify", migrationCustomDeviceTemplateCount, null, null);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}",e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Dvc_CustomIndentify", null, null, null);
			return false;
		}
	}
	
	/**
	 * Returns the stored device type with this name unchanged when one exists, in which case the
	 * category argument is not used. Otherwise it builds a new non-built-in type with a fresh id
	 * and the current time, and attaches it to a category. That category is "Host" for a Host
	 * type, "Other" when the given name is empty, and the given name in all other cases. The
	 * category is looked up by name and created first if missing, then the type is inserted, so a
	 * new type is always saved with a stored category.
	 */
	private DeviceType getDeviceType(String deviceTypeName, String deviceCategoryName) {
		Date now = new Date();
		DeviceCategory deviceCategory = null;
		List<DeviceCategory> deviceCategorys = null;
		List<DeviceType> deviceTypes = null;
		DeviceType deviceType = deviceTypeDBService.selectByName(deviceTypeName);
		if(Utils.isEmpty(deviceCategoryName)) {
			deviceCategoryName = "Other";
		}
		if (deviceType == null) {
			if("Host".equals(deviceTypeName)) {
				deviceCategoryName = "Host";
			}
			deviceType = new DeviceType();
			deviceType.setId(StringUtils.resetId(Utils.getUUID()));
			deviceType.setIsBuiltIn(false);
			deviceType.setName(deviceTypeName);
			deviceType.setCreateTime(now);
			deviceType.setCreateTimestamp(now.getTime());
			deviceType.setUpdateTime(now);
			deviceType.setUpdateTimestamp(now.getTime());
			deviceCategory = deviceCategoryDBService.queryByName(deviceCategoryName);
			if (deviceCategory == null) {
				deviceCategory = new DeviceCategory();
				deviceCategory.setDeviceCategoryId(StringUtils.resetId(Utils.getUUID()));
				deviceCategory.setDeviceCategory(deviceCategoryName);
				deviceCategory.setCreateTime(now);
				deviceCategory.setUpdateTime(now);
				deviceCategory.setIsBuiltIn(false);
				deviceCategorys = new ArrayList<DeviceCategory>();
				deviceCategorys.add(deviceCategory);
				deviceCategoryDBService.createDeviceCategorys(deviceCategorys);
			}
			
			deviceType.setDeviceCategory(deviceCategory.getDeviceCategory());
			deviceType.setDeviceCategoryId(deviceCategory.getDeviceCategoryId());
			deviceTypes = new ArrayList<DeviceType>();
			deviceTypes.add(deviceType);
			deviceTypeDBService.batchInsert(deviceTypes);
		}
		return deviceType;
	}
	
	/**
	 * Returns the stored vendor with this name. If there is none, it creates and stores a
	 * non-built-in vendor with a fresh id and the OID "-", then returns it.
	 */
	private VendorTemplate getVendor(String vendorName) {
		Date now = new Date();
		List<VendorTemplate> vendors = null;
		VendorTemplate vendor = vendorTemplateDBService.queryVendorTemplateByName(vendorName);
		if (vendor == null) {
			vendor = new VendorTemplate();
			vendor.setVendorTemId(StringUtils.resetId(Utils.getUUID()));
			vendor.setVendorName(vendorName);
			vendor.setIsBuiltIn(false);
			vendor.setOid("-");
			vendor.setCreateTime(now);
			vendor.setUpdateTime(now);
			vendors = new ArrayList<VendorTemplate>();
			vendors.add(vendor);
			vendorTemplateDBService.createVendorTemplates(vendors);
		}
		return vendor;
	}
	
	/**
	 * Builds and stores a one-panel template with exactly 64 interface slots and returns the new
	 * panel id. Slots 0 to 31 form the forward row and slots 32 to 63 the reverse row.
	 */
	private String getPanelTemplate(String name, int startIndex, int interfaceCount) {
		String id = StringUtils.resetId(Utils.getUUID());
		PanelTemplate panelTemplate = new PanelTemplate();
		panelTemplate.setPanelId(id);
		panelTemplate.setCreateTime(new Date());
		panelTemplate.setUpdateTime(new Date());
		panelTemplate.setInterfaceCount(interfaceCount);
		panelTemplate.setPanelName(name);
		panelTemplate.setHeight(1);
		panelTemplate.setWidth(1.00f);
		panelTemplate.setIsBuiltIn(false);
		panelTemplate.setIsCustomWidth(false);
		SinglePanel panel = new SinglePanel();
		panel.setIndex(0);
		panel.setLabel("Model Name");
		panel.setPanelImage("");
		panel.setPanelPortSort("odd-even");
		panel.setIfIndexStart(startIndex);
		panel.setPortIndexStart(startIndex);
		panel.setPanelPortOperation("");
		List<PanelInterface> panelInterfaces = new ArrayList<>();
		PanelInterface panelInterface = null;
		int index = startIndex;
		int countSetting = 0;
		// slots 0-31 get startIndex, startIndex+2, ...; slots 32-63 get startIndex+1, startIndex+3, ...
		for (int i=0; i<64; i++) {
			if (i==32) {
				index= startIndex+1;
			}
			panelInterface = new PanelInterface();
			// countSetting counts the filled slots. The first row fills while twice that count is
			// below interfaceCount, which gives half the ports rounded up; the second row fills
			// the rest. For example, with interfaceCount 5 and startIndex 1, slots 0, 1, 2 get 1,
			// 3, 5, and slots 32, 33 get 2, 4. Each row holds at most 32 ports, so a count above
			// 64 fills only 64 slots.
			if (i<32 ?countSetting*2<interfaceCount:countSetting<interfaceCount) {
				panelInterface.setPortIndex(""+index);
				panelInterface.setIfIndex(""+index);
				panelInterface.setLocation(""+i);
				panelInterface.setIsOpen(true);
				if (i<32) {
					panelInterface.setType("singleForwardPorts");
				}else {
					panelInterface.setType("singleReversePorts");
				}
				panelInterface.setBandwidthType("RJ45 10M/100M/1000M");
				index += 2;
				countSetting++;
			}
			// Unfilled slots are still added, carrying only an empty group id, so the list always
			// has 64 entries.
			panelInterface.setGroupId("");
			panelInterfaces.add(panelInterface);
		}
		panel.setPanelInterfaces(panelInterfaces);
		panelTemplate.setPanel(panel);
		List<PanelTemplate> panelTemplates = new ArrayList<>();
		panelTemplates.add(panelTemplate);
		panelTemplateDBService.createPanelTemplates(panelTemplates);
		return id;
	}

}
