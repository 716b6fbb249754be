/*
 * Copies AP discovery settings from the "Snr_DiscoverAPConfig_IP" and "Snr_DiscoverAPConfig_Vlan"
 * collections onto the extended info of devices already in the device store. Both migrate methods
 * follow the same shape: skip when the statistics for their table already hold SUCCESS or Failure,
 * mark RUN with the source count, read 100-record pages, and update one device per source record.
 * After each successful update they raise the migrated sum. The IP path also merges runs of
 * consecutive addresses into ranges through returnMergeIPs before storing them. A failed device
 * update is logged and skipped, while any other exception records Failure and returns false.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.webapi.service.migration.DiscoverAPConfigMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DiscoverAPConfigMigrateServiceImpl implements DiscoverAPConfigMigrateService {
    private static final Logger log = LoggerFactory.getLogger(DiscoverAPConfigMigrateServiceImpl.class);


    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private DeviceDBService deviceDBService;



    /**
     * Returns true when the table is done, was already finished, or is stopped during the run by a
     * stored SUCCESS or Failure. That mid-run stop writes nothing further here.
     */
    @Override
    public boolean migrateAPDiscoverIp(MongoURIParamsV2 mongoURIParams) {

        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_DiscoverAPConfig_IP");
            if(null!=tableStatus&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()
                    ||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count= dv7DataMovePersistence.count(mongoURIParams,"Snr_DiscoverAPConfig_IP");
            long migrationdiscoverIPCount=0;
            // The table is marked RUN with the source total and zero migrated before any page is
            // read.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0,null,"Snr_DiscoverAPConfig_IP",count,migrationdiscoverIPCount);
            if(count<=0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0,null,"Snr_DiscoverAPConfig_IP",count,migrationdiscoverIPCount);
                return true;
            }
            // Names the only ext-info fields handed to updateSpecifiedExtInfo, matching the two
            // values set on each DeviceExtInfo below.
            List<String> fields =new ArrayList<>();
            fields.add("wirelessDiscoveryIps");
            fields.add("ipDiscoveryStatus");
            // These are declared once and reassigned for every record, and each is replaced before
            // it is read, so no value carries over between records.
            Device device =null;
            List<Document> discoverIPInfoList =null;
            List<DeviceExtInfo> deviceExtInfos =null;
            DeviceExtInfo deviceExtInfo =null;
            Set<String> ips =null;
            List<Document> discoverIPs =null;
            int j=1;
            // One pass per 100-record page: a count of 150 gives i = 150 and 50, which is two
            // pages.
            for (long i=count;i>0;i-=100L) {
                // Re-read before each page so that a SUCCESS or Failure recorded meanwhile ends
                // the loop and returns true.
                tableStatus =migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_DiscoverAPConfig_IP");
                if(null!=tableStatus&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()
                        ||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                discoverIPInfoList = dv7DataMovePersistence.selectByPage(mongoURIParams,"Snr_DiscoverAPConfig_IP",j, 100L);
                j++;
                for(Document discoverIP:discoverIPInfoList){
                    // Records missing an id, a device id or a poll mode are logged and skipped
                    // without being counted.
                    if( null==discoverIP.get("_id") || null ==discoverIP.get("DeviceId") || null ==discoverIP.get("IPPollMode") ){
                        log.error("Object: {}, Data abnormity", discoverIP);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(discoverIP.getString("DeviceId"));
                    // Only devices already in the store are updated, and only the extInfo field is
                    // requested. A source record whose device is absent is skipped.
                    device =deviceDBService.queryBy(deviceId,new String[]{"extInfo"});
                    if(device==null){
                        log.error("The device does not exist");
                        continue;
                    }

                    // The set removes duplicate poll addresses before merging; entries that are
                    // null or lack PollIpAddress are ignored.
                    ips =new HashSet<>();
                    discoverIPs=discoverIP.get("ApDiscoverIPConfigList",List.class);

                    if(!Utils.isEmpty(discoverIPs)){
                        for(Document ip:discoverIPs){
                            if(null==ip || null==ip.get("PollIpAddress")) continue;
                            ips.add(ip.getString("PollIpAddress"));
                        }
                    }
                    deviceExtInfos = new ArrayList<>();
                    deviceExtInfo =new DeviceExtInfo();
                    deviceExtInfo.setDeviceId(deviceId);
                    // returnMergeIPs is called outside the inner try, so an UnknownHostException
                    // from it ends the whole table run as Failure instead of skipping only this
                    // record.
                    deviceExtInfo.setWirelessDiscoveryIps(returnMergeIPs(ips));
                    // IPPollMode is stored in its string form, whatever type it has in the source.
                    deviceExtInfo.setIpDiscoveryStatus(discoverIP.get("IPPollMode").toString());
                    deviceExtInfos.add(deviceExtInfo);
                    // Each record is written on its own, and the migrated sum is pushed after
                    // every success, so progress here counts records. A failed update is logged
                    // but not counted, and the loop continues.
                    try {
                        deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
                        migrationdiscoverIPCount++;
                        migrationStatisticsService.modifyMigrationSum(null,null,"Snr_DiscoverAPConfig_IP",migrationdiscoverIPCount,null,null);
                    }catch (Exception e){
                        log.error("Object: {}, update device failed , Exception : {}", device,e);
                    }
                }
            }
            // The migrated figure is the number of records actually updated. It can be lower than
            // the source count when records were skipped or failed.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0,null,"Snr_DiscoverAPConfig_IP",count,migrationdiscoverIPCount);
            return  true;
        }catch (Exception e){
            log.error("migrate data fail --{}",e);
            // Failure and the exception message go through modifyMigrationSum, with null passed
            // for the other values.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_DiscoverAPConfig_IP",null,null,null);
            return false;
        }

    }

    /**
     * Returns a set of single addresses and start-end ranges. Null or one-element input is
     * returned as given, without validation, and an empty set yields an empty set. Strings
     * rejected by IpUtils.isIPAddress are dropped.
     */
    private Set<String> returnMergeIPs(Set<String> inputIps) throws UnknownHostException {

        Set<String> mergeIPs= new HashSet<>();
        if(inputIps==null || inputIps.size()==1){
            return inputIps;
        }
        List<Long> ipLongs = new ArrayList<>();
        long ipLong ;
        for(String ip:inputIps){
            if (!IpUtils.isIPAddress(ip)) continue;
            ipLong = IpUtils.getIP(InetAddress.getByName(ip));
            ipLongs.add(ipLong);
        }
        // Sorting the numeric forms places consecutive addresses side by side, so a run is any
        // stretch where each value is the previous one plus 1.
        Collections.sort(ipLongs);
        // ipLongOne holds the start of the current run, ipLongTwo its end (0 while the run has one
        // address), and ipLongLast the previous value. Zero doubles as "not set".
        long ipLongLast=0L,ipLongOne=0L,ipLongTwo=0L,result;
        int i=0,size= ipLongs.size();
        for(long iplong:ipLongs){
            i++;
            if(ipLongOne==0){
                ipLongOne=iplong;
            }
            if(ipLongLast>0){
                result=iplong-ipLongLast;

                if(result==1){
                    ipLongTwo=iplong;
                }

                // A run is flushed when it breaks or the list ends: a real run becomes start-end,
                // and otherwise the single previous address is added.
                if(result!=1 || i==size){
                    if(ipLongOne<ipLongTwo){
                        String startIp =IpUtils.toIP(ipLongOne).getHostAddress();
                        String endIp =IpUtils.toIP(ipLongTwo).getHostAddress();
                        mergeIPs.add(startIp+"-"+endIp);
                    }else{
                        mergeIPs.add(IpUtils.toIP(ipLongLast).getHostAddress());
                    }
                    // When the last address breaks a run, it belongs to no run, so it is added on
                    // its own. When it extends a run, it is already inside the flushed range.
                    if(result!=1&& i==size) {
                        mergeIPs.add(IpUtils.toIP(iplong).getHostAddress());
                    }
                    // Starts a new run at the current address.
                    ipLongTwo=0;
                    ipLongOne=iplong;
                }
            }
            ipLongLast=iplong;
        }
        return  mergeIPs;
    }

    /**
     * Same flow as the IP migration, with two differences: VLAN ids from ApDiscoveryVlanConfigList
     * are stored as a plain set without range merging, and L2DiscoveryMode is required and stored
     * as the status.
     */
    @Override
    public boolean migrateAPDiscoverVlan(MongoURIParamsV2 mongoURIParams) {
        try {
            MigrationStatistics tableStatus =migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_DiscoverAPConfig_Vlan");
            if(null!=tableStatus&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()
                    ||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count= dv7DataMovePersistence.count(mongoURIParams,"Snr_DiscoverAPConfig_Vlan");
            long migrationdiscoverVlanCount=0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0,null,"Snr_DiscoverAPConfig_Vlan",count,migrationdiscoverVlanCount);
            if(count<=0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0,null,"Snr_DiscoverAPConfig_Vlan",count,migrationdiscoverVlanCount);
                return true;
            }
            // Names the only ext-info fields handed to updateSpecifiedExtInfo for the VLAN values
            // set below.
            List<String> fields =new ArrayList<>();
            fields.add("wirelessDiscoveryVlans");
            fields.add("valnDiscoveryStatus");
            Device device =null;
            List<Document> discoverIPInfoList =null;
            List<DeviceExtInfo> deviceExtInfos = null;
            DeviceExtInfo deviceExtInfo =null;
            Set<String> vlans = null;
            List<Document> discoverVlans =null;
            int j=1;
            for (long i=count;i>0;i-=100L) {
                tableStatus =migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_DiscoverAPConfig_Vlan");
                if(null!=tableStatus&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()
                        ||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                discoverIPInfoList = dv7DataMovePersistence.selectByPage(mongoURIParams,"Snr_DiscoverAPConfig_Vlan",j, 100L);
                j++;
                for(Document discoverIP:discoverIPInfoList){
                    // Records missing an id, a device id or a discovery mode are logged and
                    // skipped without being counted.
                    if( null==discoverIP.get("_id") || null ==discoverIP.get("DeviceId") || null ==discoverIP.get("L2DiscoveryMode") ){
                        log.error("Object: {}, Data abnormity", discoverIP);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(discoverIP.getString("DeviceId"));
                    device =deviceDBService.queryBy(deviceId,new String[]{"extInfo"});
                    if(device==null){
                        log.error("The device does not exist");
                        continue;
                    }

                    // The set removes duplicate VLAN ids; entries that are null or lack
                    // L2DiscoveryVlanId are ignored.
                    vlans =new HashSet<>();
                    discoverVlans=discoverIP.get("ApDiscoveryVlanConfigList",List.class);
                    if(!Utils.isEmpty(discoverVlans)){
                        for(Document vlan:discoverVlans){
                            if(null==vlan || null==vlan.get("L2DiscoveryVlanId")) continue;
                            vlans.add(vlan.getString("L2DiscoveryVlanId"));
                        }
                    }

                    deviceExtInfos = new ArrayList<>();
                    deviceExtInfo =new DeviceExtInfo();
                    deviceExtInfo.setDeviceId(deviceId);
                    deviceExtInfo.setWirelessDiscoveryVlans(vlans);
                    deviceExtInfo.setValnDiscoveryStatus(discoverIP.get("L2DiscoveryMode").toString());
                    deviceExtInfos.add(deviceExtInfo);
                    // As in the IP path, a failed update is logged and skipped, while each success
                    // raises the stored migrated sum by one record.
                    try {
                        deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
                        migrationdiscoverVlanCount++;
                        migrationStatisticsService.modifyMigrationSum(null,null,"Snr_DiscoverAPConfig_Vlan",migrationdiscoverVlanCount,null,null);
                    }catch (Exception e){
                        log.error("Object: {}, update device failed , Exception : {}", device,e);
                    }
                }
            }
            // The final figure counts only the devices actually updated, out of the source total.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0,null,"Snr_DiscoverAPConfig_Vlan",count,migrationdiscoverVlanCount);
            return  true;
        }catch (Exception e){
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_DiscoverAPConfig_Vlan",null,null,null);
            return false;
        }

    }
}
