/*
 * Maps one document of the DView8_WirelessAccessPoints_Hour collection, holding a device's four
 * access-point counts as Long values, with Lombok constructors that take fields in declaration
 * order.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_WirelessAccessPoints_Hour")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessAccessPointsHour {
    @Id
    private String id;

    @Indexed
    private String deviceId;

    /**
     *全部接入点数量
     */
    private Long totalAccessPointsCount;
    /**
     *受管接入点数量
     */
    private Long managedAccessPointsCount;
    /**
     *流氓接入点数量
     */
    private Long rogueAccessPointsCount;
    /**
     *单机接入点数量
     */
    private Long standaloneAccessPointsCount;

    /**
     * MongoDB's TTL monitor deletes each document about 4200 seconds (70 minutes) after this date,
     * and a null value never expires.
     */
    @Indexed(expireAfterSeconds = 4200)
    private Date createTime;

    /**
     * This field is primitive, so it is 0 when unset.
     */
    private long createTimestamp;
}
