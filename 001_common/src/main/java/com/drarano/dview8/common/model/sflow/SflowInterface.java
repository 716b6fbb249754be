/*
 * Maps one document of the MongoDB collection sFlow_interface, with Lombok getters, setters and
 * toString. Identity in equals and hashCode rests only on the pair index and deviceIp, never on
 * the Mongo id.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * sFlow设备-接口
 */
@Document(collection = "sFlow_interface")
@Getter
@Setter
@ToString
public class SflowInterface implements Serializable {
    private static final long serialVersionUID = 8002129270177392880L;

    @Id
    private String id;

    private String deviceId;

    private String networkId;

    private String index;

    private String deviceIp;

    private String sampleType;

    private String type;

    private Long speed;

    private String linkStatus;

    private String duplexType;

    private Long counterLastReceiveTime;

    private Long sampleLastReceiveTime;

    private Date createTime;

    private Date lastReceiveTime;

    /**
     * Two records are equal when both index and deviceIp match, even if id, deviceId, networkId or
     * the receive times differ. So a HashSet keeps only one entry per interface index on a device
     * IP.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SflowInterface that = (SflowInterface) o;
        return Objects.equals(index, that.index) &&
                Objects.equals(deviceIp, that.deviceIp);
    }

    /**
     * Hashes the same two fields that equals compares. Both are mutable, so changing either one
     * after inserting the object into a hash-based collection breaks lookup.
     */
    @Override
    public int hashCode() {
        return Objects.hash(index, deviceIp);
    }
}
