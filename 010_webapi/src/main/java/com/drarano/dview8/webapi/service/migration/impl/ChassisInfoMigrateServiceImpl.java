/*
 * Copies three chassis tables from a source database into the monitor stores, 100 documents per
 * page, and records progress for each table in migration statistics keyed by the table name. Each
 * method checks that record first and does nothing if it is already SUCCESS or Failure. Otherwise
 * it counts the source rows and records the total, then loops over pages. Each page re-reads the
 * status, maps every Document to a model, writes progress and inserts. The statistics record is
 * the only shared state; the class itself holds just injected services.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.webapi.service.migration.ChassisInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChassisInfoMigrateServiceImpl implements ChassisInfoMigrateService {
	
	private static final Logger log = LoggerFactory.getLogger(ChassisInfoMigrateServiceImpl.class);
	
	/**
	 * Source reader: count and page reads are both addressed by the connection parameters passed
	 * into each method and by a fixed source table name.
	 */
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	
	@Autowired
	private ChassisSlotDBService chassisSlotDBService;
	
	@Autowired
	private ChassisPowerDBService chassisPowerDBService;
	
	@Autowired
	private ChassisPortLEDDBService chassisPortLEDDBService;
	
	/**
	 * One statistics record per table name. The methods read its status to decide whether to start
	 * or keep going, and write totals, page progress, elapsed seconds and error text to it.
	 */
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;

	/**
	 * Migrates the NMS card port LED table. Returns true when the table is skipped, empty, stopped
	 * by a terminal status or fully copied, and false when any exception is caught.
	 */
	@Override
	public boolean migrateChassisLed(MongoURIParamsV2 input) {
		String tableName = "Snr_Chassis_Nmscard_Info";
		try {
			// i is the rows still to page through, migrationCount the pages read so far, and
			// sourceTotleDatasCount the fixed source total used in every statistics write.
			long i = 0,migrationCount = 0,sourceTotleDatasCount = 0;
			// Page number handed to selectByPage, starting at 1 and advancing once per loop pass.
			int j = 1;
			String errorStr = "";
			MigrationStatistics info = null;
			List<Document> chassisNmscardList = Lists.newArrayList();
			long startTime= System.currentTimeMillis();
			try {
				info = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				// A Failure status also returns true here, so a failed table is not retried by
				// this call; any other status, or no record, lets the migration start.
				if(info != null && (info.getStatus() ==MigrationStatusEnum.SUCCESS.getValue() || info.getStatus() ==MigrationStatusEnum.Failure.getValue())) return true;
				i = dv7DataMovePersistence.count(input, tableName);
				//count
				migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationCount, i,null);
				// A zero or negative count is finished at once as SUCCESS with 0 migrated.
				if(i<=0) {
					migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, tableName,migrationCount, i,0L);
					return true;
				}
				sourceTotleDatasCount = i;
				// Passes run ceil(total/100) times: for 250 rows i goes 250, 150, 50, giving 3
				// pages.
				for(;i>0;i-=100) {
					info = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					// The status is re-read on every page so another writer can stop the loop.
					// Either terminal status ends it and is kept (a stop sets Failure), with pages
					// read × 100 as the migrated count.
					if(info != null && (info.getStatus() ==MigrationStatusEnum.SUCCESS.getValue() || info.getStatus() ==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(info.getStatus(), 0L, null, tableName,sourceTotleDatasCount, 100*migrationCount);
						return true;
					}
					chassisNmscardList = dv7DataMovePersistence.selectByPage(input,tableName,j,100L);
					j++;
					migrationCount++;
					List<ChassisPortLED> chassisPortLEDList = Lists.newArrayList();
					for(Document bsonObject : chassisNmscardList) {
						ChassisPortLED chassisPortLED = new ChassisPortLED();
						chassisPortLED.setCreateTime(new Date());
						chassisPortLED.setCreateTimestamp(new Date().getTime());
						// getString casts, so an _id stored as a non-String throws
						// ClassCastException. A string that is not a valid ObjectId hex makes the
						// constructor throw IllegalArgumentException. Either one reaches the catch
						// below as a Failure.
						String _id = bsonObject.getString("_id");
						chassisPortLED.setId(new ObjectId(_id).toString());
						
						String deviceId = bsonObject.getString("deviceId");
						// Only a non-empty device id is converted and set; otherwise the model
						// keeps its default.
						if(!Utils.isEmpty(deviceId)) {
							chassisPortLED.setDeviceId(StringUtils.resetId(deviceId));
						}
						
						// getInteger casts the stored value; an absent key yields null and leaves
						// the field unset.
						Integer nmscardIfIndex = bsonObject.getInteger("nmscardIfIndex");
						if(nmscardIfIndex !=null) {
							chassisPortLED.setNmscardIfIndex(nmscardIfIndex);
						}
						
						Integer nmscardIfPortNumber = bsonObject.getInteger("nmscardIfPortNumber");
						if(nmscardIfPortNumber !=null) {
							chassisPortLED.setNmscardIfPortNumber(nmscardIfPortNumber);
						}
						
						Integer nmscardIfCardIndex = bsonObject.getInteger("nmscardIfCardIndex");
						if(nmscardIfCardIndex !=null) {
							chassisPortLED.setNmscardIfCardIndex(nmscardIfCardIndex);
						}
						chassisPortLEDList.add(chassisPortLED);
					}
					try {
						long endTime = System.currentTimeMillis();
						// Whole seconds since the method started, truncated: 2,999 ms gives 2.
						long spendtime  =(endTime-startTime)/1000;
						// Progress is written before the insert. A ServiceException from the
						// insert ends the migration as a failure, and that page is not counted
						// as migrated.
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationCount*100, null,spendtime);
						chassisPortLEDDBService.adds(chassisPortLEDList);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}",e);
						migrationCount--;
						throw e;
					}
				}
			} catch (Exception e) {
				// Catches a read, mapping or insert error. It records Failure with the total and
				// pages × 100 as migrated; the decrement above applies only to a ServiceException
				// from the insert.
				log.error("migrate data fail --{}",e);
				errorStr = e.getMessage();
				long endTime = System.currentTimeMillis();
				long spendtime  =(endTime-startTime)/1000;
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), spendtime, errorStr, tableName,sourceTotleDatasCount, migrationCount*100);	
				return false;
			}
			
			long endTime = System.currentTimeMillis();
			long spendtime  =(endTime-startTime)/1000;
			// On completion the migrated count is written as the exact total. This replaces the
			// page-based figure, which for 250 rows had reached 300.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), spendtime, errorStr, tableName,sourceTotleDatasCount, sourceTotleDatasCount);
			log.debug("end migrate chassisPortLED --{},耗时 {} 秒", new Date(),spendtime);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}",e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);		
			return false;
		}
		
	}

	/**
	 * Migrates the chassis power table with the same paging, stop check and statistics steps as
	 * the LED method. It differs in upserting RUN once counted and in its capitalised source keys.
	 */
	@Override
	public boolean migrateChassisPower(MongoURIParamsV2 input) {
		String tableName = "Snr_Chassis_Power_Info";
		try {
			long i = 0,migrationCount =0,sourceTotleDatasCount = 0;
			int j = 1;
			String errorStr = "";
			MigrationStatistics info = null;
			List<Document> chassisPowerList = Lists.newArrayList();
			long startTime= System.currentTimeMillis();
			try {
				info = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if(info != null && (info.getStatus() ==MigrationStatusEnum.SUCCESS.getValue() || info.getStatus() ==MigrationStatusEnum.Failure.getValue())) return true;
				i = dv7DataMovePersistence.count(input, tableName);
				//count
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L,errorStr, tableName,i, migrationCount);
				if(i<=0) {
					migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,errorStr, tableName,i, migrationCount);
					return true;
				}
				sourceTotleDatasCount = i;
				// Same page arithmetic as the LED loop: ceil(total/100) passes, with the status
				// re-read before every page.
				for(;i>0;i-=100) {
					info = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					if(info != null && (info.getStatus() ==MigrationStatusEnum.SUCCESS.getValue() || info.getStatus() ==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(info.getStatus(), 0L, null, tableName,sourceTotleDatasCount, 100*migrationCount);
						return true;
					}
					// j and migrationCount advance together, so progress pages × 100 tracks the
					// page number just requested.
					chassisPowerList = dv7DataMovePersistence.selectByPage(input,tableName,j,100L);
					j++;
					List<ChassisPower> chassisPowers = Lists.newArrayList();
					migrationCount++;
					for(Document bsonObject : chassisPowerList) {
						ChassisPower chassisPower = new ChassisPower();
						chassisPower.setCreateTime(new Date());
						chassisPower.setCreateTimestamp(new Date().getTime());
						String _id = bsonObject.getString("_id");
						chassisPower.setId(new ObjectId(_id).toString());
						// Power and slot documents use capitalised keys such as DeviceId, while
						// LED documents use deviceId.
						String deviceId = bsonObject.getString("DeviceId");
						if(!Utils.isEmpty(deviceId)) {
							chassisPower.setDeviceId(StringUtils.resetId(deviceId));
						}
						
						Integer index = bsonObject.getInteger("Index");
						if(index !=null) {
							chassisPower.setIndex(index);
						}
						
						// getBoolean casts; a missing flag leaves the model's default, and a
						// non-Boolean value throws and fails the migration.
						Boolean powerExist = bsonObject.getBoolean("PowerExist");
						if(powerExist !=null) {
							chassisPower.setPowerExist(powerExist);
						}
						
						// Only a non-empty power type is copied.
						String powerType = bsonObject.getString("PowerType");
						if(!Utils.isEmpty(powerType)) {
							chassisPower.setPowerType(powerType);
						}
						
						Boolean powerAlive = bsonObject.getBoolean("PowerAlive");
						if(powerAlive !=null) {
							chassisPower.setPowerAlive(powerAlive);
						}
						chassisPowers.add(chassisPower);
					}
					try {
						long endTime = System.currentTimeMillis();
						long spendtime  =(endTime-startTime)/1000;
						// Progress is written before the insert, as in the LED method, so a
						// failing insert leaves this page counted until the catch writes Failure
						// with one page fewer.
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationCount*100, null,spendtime);
						chassisPowerDBService.adds(chassisPowers);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}",e);
						migrationCount--;
						throw e;
					}
				}
			} catch (Exception e) {
				log.error("migrate data fail --{}",e);
				errorStr = e.getMessage();
				long endTime = System.currentTimeMillis();
				long spendtime  =(endTime-startTime)/1000;
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), spendtime, errorStr, tableName,sourceTotleDatasCount, migrationCount*100);	
				return false;
			}
			
			long endTime = System.currentTimeMillis();
			long spendtime  =(endTime-startTime)/1000;
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), spendtime, errorStr, tableName,sourceTotleDatasCount, sourceTotleDatasCount);
			log.debug("end migrate chassisPower --{},耗时 {} 秒", new Date(),spendtime);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}",e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}

	/**
	 * Migrates the chassis slot table with the same flow as the power method, including the RUN
	 * upsert after counting.
	 */
	@Override
	public boolean migrateChassisSlot(MongoURIParamsV2 input) {
		String tableName = "Snr_Chassis_Slot_Info";
		try {
			long i = 0,migrationCount =0,sourceTotleDatasCount = 0;
			int j = 1;
			String errorStr = "";
			MigrationStatistics info = null;
			List<Document> chassisSlotList = Lists.newArrayList();
			long startTime = System.currentTimeMillis();
			try {
				info = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				// As in the other methods, a terminal status from an earlier run makes this call
				// return true without reading the source.
				if(info != null && (info.getStatus() ==MigrationStatusEnum.SUCCESS.getValue() || info.getStatus() ==MigrationStatusEnum.Failure.getValue())) return true;
				i = dv7DataMovePersistence.count(input, tableName);
				//count
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L,errorStr, tableName,i, migrationCount);
				if(i<=0) {
					migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,errorStr, tableName,i, migrationCount);
					return true;
				}
				sourceTotleDatasCount = i;
				for(;i>0;i-=100) {
					info = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					if(info != null && (info.getStatus() ==MigrationStatusEnum.SUCCESS.getValue() || info.getStatus() ==MigrationStatusEnum.Failure.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(info.getStatus(), 0L, null, tableName,sourceTotleDatasCount, 100*migrationCount);
						return true;
					}
					chassisSlotList = dv7DataMovePersistence.selectByPage(input,tableName,j,100L);
					j++;
					migrationCount++;
					List<ChassisSlot> chassisSlots = Lists.newArrayList();
					for(Document bsonObject : chassisSlotList) {
						ChassisSlot chassisSlot = new ChassisSlot();
						chassisSlot.setCreateTime(new Date());
						chassisSlot.setCreateTimestamp(new Date().getTime());
						String _id = bsonObject.getString("_id");
						chassisSlot.setId(new ObjectId(_id).toString());
						
						String deviceId = bsonObject.getString("DeviceId");
						if(!Utils.isEmpty(deviceId)) {
							chassisSlot.setDeviceId(StringUtils.resetId(deviceId));
						}
						
						Integer index = bsonObject.getInteger("Index");
						if(index !=null) {
							chassisSlot.setIndex(index);
						}
						
						String model = bsonObject.getString("Model");
						if(!Utils.isEmpty(model)) {
							chassisSlot.setModel(model);
						}
						
						// Optional integer: set only when present.
						Integer numberOfMacAddress = bsonObject.getInteger("NumberOfMacAddress");
						if(numberOfMacAddress !=null) {
							chassisSlot.setNumberOfMacAddress(numberOfMacAddress);
						}
						// These five setters run whether or not the key exists, so absent keys
						// store null. getDouble casts, so TotalFlash must be stored as a double or
						// be absent, or the page fails.
						chassisSlot.setTotalFlash(bsonObject.getDouble("TotalFlash"));
						chassisSlot.setSerialNumber(bsonObject.getString("SerialNumber"));
						chassisSlot.setFirstMacAddress(bsonObject.getString("FirstMacAddress"));
						chassisSlot.setHwVersion(bsonObject.getString("HwVersion"));
						chassisSlot.setRuntimeVersion(bsonObject.getString("RuntimeVersion"));
						chassisSlots.add(chassisSlot);
					}
					try {
						long endTime = System.currentTimeMillis();
						long spendtime  =(endTime-startTime)/1000;
						// Page-based progress in rows: after the third page of a 250-row table it
						// reads 300.
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationCount*100, null,spendtime);
						chassisSlotDBService.adds(chassisSlots);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}",e);
						migrationCount--;
						throw e;
					}
				}
			} catch (Exception e) {
				log.error("migrate data fail --{}",e);
				errorStr = e.getMessage();
				long endTime = System.currentTimeMillis();
				long spendtime  =(endTime-startTime)/1000;
				// Failure keeps the total and pages × 100 reached, so a later call returns early
				// at the status check instead of resuming.
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), spendtime, errorStr, tableName,sourceTotleDatasCount, migrationCount*100);	
				return false;
			}
			long endTime = System.currentTimeMillis();
			long spendtime  =(endTime-startTime)/1000;
			// Success records the exact source total as migrated, together with the elapsed
			// seconds.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), spendtime, errorStr, tableName,sourceTotleDatasCount, sourceTotleDatasCount);	
			log.debug("end migrate chassisSlots --{},耗时 {} 秒", new Date(),spendtime);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}",e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}

}
