/*
 * Maps one document of the MongoDB collection sFlow_alert_setting, with Lombok getters, setters
 * and toString. The fields hold the match flags and values, thresholds, recipients and time
 * window. Equality and hash code cover 18 fields: the creator, status, match criteria, thresholds,
 * direction and category. They skip the id, name, description, source interfaces, user ids, emails
 * and all three dates.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * sFlow警报实体类
 */
@Document(collection = "sFlow_alert_setting")
@Getter
@Setter
@ToString
public class SflowAlert implements Serializable {
    private static final long serialVersionUID = -2885315760018621422L;

    /**
     * Mapped to the Mongo _id, but left out of equals, so a stored alert and an unsaved copy with
     * the same settings compare equal.
     */
    @Id
    private String sflowAlertId;

    private String alertName;

    private String description;

    private String creator;

    private String status;

    private List<String> sourceInterfaces;

    private Boolean ifApplication;

    private String applicationName;

    private Boolean ifDSCP;

    private String dscpName;

    private Boolean ifIpAddress;

    private String ipType;

    private String ipAddress;
    //子网掩码
    private String netMask;

    private String startIp;

    private String endIp;

    private Boolean ifProtocolPort;

    private String protocolName;

    private Integer port;

    /**
     * Compared with List.equals in equals, so the same thresholds in a different order make two
     * alerts unequal.
     */
    private List<SflowThreshold> sflowThresholds;

    private String direction;

    private String category;

    private List<String> userIds;

    private String emails;

    private Date startTime;

    private Date endTime;

    private Date createTime;

    /**
     * The getClass check means an instance of a subclass is never equal to a plain SflowAlert. Two
     * alerts that differ only in alertName, sourceInterfaces, userIds, emails or dates still count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SflowAlert that = (SflowAlert) o;
        return Objects.equals(creator, that.creator) &&
                Objects.equals(status, that.status) &&
                Objects.equals(ifApplication, that.ifApplication) &&
                Objects.equals(applicationName, that.applicationName) &&
                Objects.equals(ifDSCP, that.ifDSCP) &&
                Objects.equals(dscpName, that.dscpName) &&
                Objects.equals(ifIpAddress, that.ifIpAddress) &&
                Objects.equals(ipType, that.ipType) &&
                Objects.equals(ipAddress, that.ipAddress) &&
                Objects.equals(netMask, that.netMask) &&
                Objects.equals(startIp, that.startIp) &&
                Objects.equals(endIp, that.endIp) &&
                Objects.equals(ifProtocolPort, that.ifProtocolPort) &&
                Objects.equals(protocolName, that.protocolName) &&
                Objects.equals(port, that.port) &&
                Objects.equals(sflowThresholds, that.sflowThresholds) &&
                Objects.equals(direction, that.direction) &&
                Objects.equals(category, that.category);
    }

    /**
     * Hashes exactly the 18 fields that equals compares, so equal alerts hash alike; change both
     * methods together. The fields are mutable, so editing one after storing the alert in a hash
     * set hides it from lookup.
     */
    @Override
    public int hashCode() {
        return Objects.hash(creator, status, ifApplication, applicationName, ifDSCP, dscpName, ifIpAddress,
                ipType, ipAddress, netMask, startIp, endIp, ifProtocolPort, protocolName, port, sflowThresholds,
                direction, category);
    }
}
