package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Every method takes the same MongoURIParamsV2 parameter, named migrateMongoParam, and returns a
 * boolean status. None declares a checked exception, unlike the two-hour calls of the CPU, memory,
 * port traffic and SIM services. The first group copies whole tables: cluster, rogue AP, client,
 * SSID, and the managed AP wireless, status, statistics, radio and VAP tables. After that come
 * five time-series families: error packets, WLAN utilization bytes, WLAN utilization packets,
 * client statistics and access points. Each family has four granularities: real-time, half hour,
 * two hours and one day. The first three families are declared from real-time up to one day and
 * use the Real suffix. The client statistics and access point families are declared from one day
 * down to real-time and use the RealTime suffix. Look names up by their exact spelling, including
 * migrateRougeAP, when wiring these calls.
 */
public interface WirelessMonitorMigrateService {
    
    /**
     *  迁移wirelesscluster表
     * @Title: migrateClusterInfo 
     */
    boolean migrateClusterInfo(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移WirelessRogueAps表
     * @Title: migrateRougeAP 
     */
    boolean migrateRougeAP(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wirelessclient表
     * @Title: migrateWirelessClient 
     */
    boolean migrateWirelessClient(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wirelesssid表
     * @Title: migrateWirelessSSID 
     */
    boolean migrateWirelessSSID(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapwireless表
     * @Title: migrateMngAPWireless 
     */
    boolean migrateMngAPWireless(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapstatus表
     * @Title: migrateManagedAPStatus 
     */
    boolean migrateManagedAPStatus(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapstatistics表
     * @Title: migrateManagedAPStatistics 
     */
    boolean migrateManagedAPStatistics(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapradiostatus
     * @Title: migrateManagedAPRadioStatus 
     */
    boolean migrateManagedAPRadioStatus(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapradiostatistics表
     * @Title: migrateManagedAPRadioStatistics 
     */
    boolean migrateManagedAPRadioStatistics(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapvapstatus
     * @Title: migrateManagedAPVAPStatus 
     */
    boolean migrateManagedAPVAPStatus(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移managedapvapstatistics
     * @Title: migrateManagedAPVAPStatistics 
     */
    boolean migrateManagedAPVAPStatistics(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless error packet实时数据
     * @Title: migrateWirelessErrorPktsReal 
     */
    boolean migrateWirelessErrorPktsReal(MongoURIParamsV2 migrateMongoParam);

    /**
     *  迁移wireless error packet半小时数据
     * @Title: migrateWirelessErrorPktsHalfHour 
     */
    boolean migrateWirelessErrorPktsHalfHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless error packet两小时数据
     * @Title: migrateWirelessErrorPktsTwoHour 
     */
    boolean migrateWirelessErrorPktsTwoHour(MongoURIParamsV2 migrateMongoParam);

    /**
     *  迁移wireless error packet一天数据
     * @Title: migrateWirelessErrorPktsDay 
     */
    boolean migrateWirelessErrorPktsDay(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wlan utilization bytes实时数据
     * @Title: migrateWLANUtilizationBytesReal 
     */
    boolean migrateWLANUtilizationBytesReal(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wlan utilization bytes半小时数据
     * @Title: migrateWLANUtilizationBytesHalfHour 
     */
    boolean migrateWLANUtilizationBytesHalfHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     * 迁移wlan utilization bytes两小时数据
     * @Title: migrateWLANUtilizationBytesTwoHour 
     */
    boolean migrateWLANUtilizationBytesTwoHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     * 迁移wlan utilization bytes 一天数据
     * @Title: migrateWLANUtilizationBytesDay 
     */
    boolean migrateWLANUtilizationBytesDay(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wlan utilization pkts实时数据
     * @Title: migrateWLANUtilizationPktsReal 
     */
    boolean migrateWLANUtilizationPktsReal(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wlan utilization pkts半小时数据
     * @Title: migrateWLANUtilizationPktsHalfHour 
     */
    boolean migrateWLANUtilizationPktsHalfHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     * 迁移wlan utilization pkts两小时数据
     * @Title: migrateWLANUtilizationPktsTwoHour 
     */
    boolean migrateWLANUtilizationPktsTwoHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     * 迁移wlan utilization pkts 一天数据
     * @Title: migrateWLANUtilizationPktsDay 
     */
    boolean migrateWLANUtilizationPktsDay(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless client一天数据
     * @Title: migrateWirelessClientStaticDay 
     */
    boolean migrateWirelessClientStaticDay(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless client两小时数据
     * @Title: migrateWirelessClientStaticTwoHour 
     */
    boolean migrateWirelessClientStaticTwoHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless client半小时数据
     * @Title: migrateWirelessClientStaticHalfHour 
     */
    boolean migrateWirelessClientStaticHalfHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless client实时数据
     * @Title: migrateWirelessClientStaticRealTime 
     */
    boolean migrateWirelessClientStaticRealTime(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless access point一天数据
     * @Title: migrateWirelessAccessPointsDay 
     */
    boolean migrateWirelessAccessPointsDay(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless access point两小时数据
     * @Title: migrateWirelessAccessPointsTwoHour 
     */
    boolean migrateWirelessAccessPointsTwoHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless access point半小时数据
     * @Title: migrateWirelessAccessPointsHalfHour 
     */
    boolean migrateWirelessAccessPointsHalfHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  迁移wireless access point实时数据
     * @Title: migrateWirelessAccessPointsRealTime 
     */
    boolean migrateWirelessAccessPointsRealTime(MongoURIParamsV2 migrateMongoParam);


}
