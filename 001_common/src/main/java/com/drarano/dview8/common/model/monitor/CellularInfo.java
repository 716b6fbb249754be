/*
 * Maps one cellular modem and SIM status record to a MongoDB document in DView8_CellularInfo, with
 * Lombok generating accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection="DView8_CellularInfo")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CellularInfo {
    @Id
    private String id;            //ID
    
    /**
     * Indexed so that lookups by device do not need to scan the whole collection.
     */
    @Indexed
    private String deviceId;        //DeviceID
    
    /**
     * All readings stay raw Strings, and nothing here parses or range-checks them.
     */
    private String statSIMUseStatus;
    private String modemSIMStatus;
    private String simReStatSIMNetProStatus;
    private String statGPSPositioninfo;
    private String statSystemInfoTimeZone;
    private String modemCardInfo;
    private String modemSignalStrength;
    private String modemServiceType;
    private String modemMCC;
    private String modemMNC;
    private String modemLAC;
    private String modemCellID;
    private String modemRSSI;
    private String modemIMSI;
    private String modemSMSC;
    private String modemFWVersion;
    private String simRegisterStatus;
    private String modemIMEI;
    private String modemRSRP;
    private String modemRSRQ;


    
    private Date createTime;        //設備修改資料時間
    /**
     * As a primitive, this defaults to 0 when unset, while createTime stays null.
     */
    private long createTimestamp;   //設備修改資料timestamp
}
