/*
 * Holds one server record that Spring Data MongoDB maps to the collection named in @Document, with
 * serverId as the document key. Thirteen private fields are read and written only through plain
 * getters and setters. equals, hashCode and toString each cover all thirteen fields, so two
 * records are equal only when every field matches, including updateTime. Instances are mutable and
 * share no state. A no-argument constructor supports filling by setters, and an all-argument
 * constructor sets every field at once.
 */
package com.drarano.dview8.common.model.server;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_WebApi")
public class WebApi implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * serverId becomes the MongoDB _id, so it must be unique within the collection. Its value is
     * still compared in equals like any other field.
     */
    @Id
    private String serverId;
    private String serverType;
    private String serverName;
    private String ip;
    private String ipAlias;
    /**
     * A wrapper type, so a missing port stays null rather than turning into 0. equals and hashCode
     * treat null as a value of its own.
     */
    private Integer port;
    private String sysDescription;
    private String location;
    private String status;
    private String osName;
    /**
     * isEnable and isOnline are Boolean wrappers and can be null as a third state. Callers that
     * unbox them into boolean without a check get a NullPointerException.
     */
    private Boolean isEnable;
    private Boolean isOnline;
    /**
     * Date is mutable, and getUpdateTime returns this same reference. Changing the returned object
     * therefore changes this record, its equality and its hashCode.
     */
    private Date updateTime;

    public String getServerId() {
        return serverId;
    }

    public String getServerType() {
        return serverType;
    }

    public String getServerName() {
        return serverName;
    }

    public String getIp() {
        return ip;
    }

    public String getIpAlias() {
        return ipAlias;
    }

    public Integer getPort() {
        return port;
    }

    public String getSysDescription() {
        return sysDescription;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public String getOsName() {
        return osName;
    }

    /**
     * Returns the wrapper as stored, which may be null. The getter uses the get prefix because the
     * field is a Boolean object, not a primitive.
     */
    public Boolean getIsEnable() {
        return isEnable;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    public void setServerType(final String serverType) {
        this.serverType = serverType;
    }

    public void setServerName(final String serverName) {
        this.serverName = serverName;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public void setIpAlias(final String ipAlias) {
        this.ipAlias = ipAlias;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    public void setSysDescription(final String sysDescription) {
        this.sysDescription = sysDescription;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setOsName(final String osName) {
        this.osName = osName;
    }

    public void setIsEnable(final Boolean isEnable) {
        this.isEnable = isEnable;
    }

    public void setIsOnline(final Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Compares field by field and returns false at the first difference. The wrapper fields come
     * first, then the strings, then updateTime, and the order only affects speed, not the result.
     * A null field equals only null. For example, two records with the same serverId but different
     * status are not equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WebApi)) return false;
        final WebApi other = (WebApi) o;
        // Lets a subclass that overrides canEqual refuse equality with a plain WebApi, which keeps
        // equals symmetric in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$port = this.getPort();
        final Object other$port = other.getPort();
        if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
        final Object this$isEnable = this.getIsEnable();
        final Object other$isEnable = other.getIsEnable();
        if (this$isEnable == null ? other$isEnable != null : !this$isEnable.equals(other$isEnable)) return false;
        final Object this$isOnline = this.getIsOnline();
        final Object other$isOnline = other.getIsOnline();
        if (this$isOnline == null ? other$isOnline != null : !this$isOnline.equals(other$isOnline)) return false;
        final Object this$serverId = this.getServerId();
        final Object other$serverId = other.getServerId();
        if (this$serverId == null ? other$serverId != null : !this$serverId.equals(other$serverId)) return false;
        final Object this$serverType = this.getServerType();
        final Object other$serverType = other.getServerType();
        if (this$serverType == null ? other$serverType != null : !this$serverType.equals(other$serverType))
            return false;
        final Object this$serverName = this.getServerName();
        final Object other$serverName = other.getServerName();
        if (this$serverName == null ? other$serverName != null : !this$serverName.equals(other$serverName))
            return false;
        final Object this$ip = this.getIp();
        final Object other$ip = other.getIp();
        if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
        final Object this$ipAlias = this.getIpAlias();
        final Object other$ipAlias = other.getIpAlias();
        if (this$ipAlias == null ? other$ipAlias != null : !this$ipAlias.equals(other$ipAlias)) return false;
        final Object this$sysDescription = this.getSysDescription();
        final Object other$sysDescription = other.getSysDescription();
        if (this$sysDescription == null ? other$sysDescription != null : !this$sysDescription.equals(other$sysDescription))
            return false;
        final Object this$location = this.getLocation();
        final Object other$location = other.getLocation();
        if (this$location == null ? other$location != null : !this$location.equals(other$location)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$osName = this.getOsName();
        final Object other$osName = other.getOsName();
        if (this$osName == null ? other$osName != null : !this$osName.equals(other$osName)) return false;
        final Object this$updateTime = this.getUpdateTime();
        final Object other$updateTime = other.getUpdateTime();
        // The last field decides the result directly. Date.equals compares millisecond values, so
        // two times that differ by 1 ms are unequal.
        return this$updateTime == null ? other$updateTime == null : this$updateTime.equals(other$updateTime);
    }

    /**
     * Subclasses that add fields should override this together with equals and hashCode. Otherwise
     * a subclass instance could compare equal to a base instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WebApi;
    }

    /**
     * Mixes the same thirteen fields that equals compares, so equal records always give equal
     * hashes. Each step computes result*59 plus the field's hash, or 43 when the field is null.
     * For an all-null record this gives 1*59+43=102, then 102*59+43=6061, and so on. From the
     * sixth step on, the int overflows and wraps silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $port = this.getPort();
        // Integer.hashCode is the int value itself, so port 8080 adds 8080 at this step.
        result = result * PRIME + ($port == null ? 43 : $port.hashCode());
        final Object $isEnable = this.getIsEnable();
        result = result * PRIME + ($isEnable == null ? 43 : $isEnable.hashCode());
        final Object $isOnline = this.getIsOnline();
        result = result * PRIME + ($isOnline == null ? 43 : $isOnline.hashCode());
        final Object $serverId = this.getServerId();
        result = result * PRIME + ($serverId == null ? 43 : $serverId.hashCode());
        final Object $serverType = this.getServerType();
        result = result * PRIME + ($serverType == null ? 43 : $serverType.hashCode());
        final Object $serverName = this.getServerName();
        result = result * PRIME + ($serverName == null ? 43 : $serverName.hashCode());
        final Object $ip = this.getIp();
        result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
        final Object $ipAlias = this.getIpAlias();
        result = result * PRIME + ($ipAlias == null ? 43 : $ipAlias.hashCode());
        final Object $sysDescription = this.getSysDescription();
        result = result * PRIME + ($sysDescription == null ? 43 : $sysDescription.hashCode());
        final Object $location = this.getLocation();
        result = result * PRIME + ($location == null ? 43 : $location.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $osName = this.getOsName();
        result = result * PRIME + ($osName == null ? 43 : $osName.hashCode());
        final Object $updateTime = this.getUpdateTime();
        result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
        return result;
    }

    /**
     * Joins all fields in declaration order. Null fields print as "null", and updateTime uses
     * Date.toString, which formats in the JVM's default time zone.
     */
    public String toString() {
        return "WebApi(serverId=" + this.getServerId() + ", serverType=" + this.getServerType() + ", serverName=" + this.getServerName() + ", ip=" + this.getIp() + ", ipAlias=" + this.getIpAlias() + ", port=" + this.getPort() + ", sysDescription=" + this.getSysDescription() + ", location=" + this.getLocation() + ", status=" + this.getStatus() + ", osName=" + this.getOsName() + ", isEnable=" + this.getIsEnable() + ", isOnline=" + this.getIsOnline() + ", updateTime=" + this.getUpdateTime() + ")";
    }

    /**
     * The first five parameters are all Strings, as are sysDescription, location, status and
     * osName. Swapping arguments of the same type compiles without error and silently stores
     * values in the wrong fields.
     */
    public WebApi(final String serverId, final String serverType, final String serverName, final String ip, final String ipAlias, final Integer port, final String sysDescription, final String location, final String status, final String osName, final Boolean isEnable, final Boolean isOnline, final Date updateTime) {
        this.serverId = serverId;
        this.serverType = serverType;
        this.serverName = serverName;
        this.ip = ip;
        this.ipAlias = ipAlias;
        this.port = port;
        this.sysDescription = sysDescription;
        this.location = location;
        this.status = status;
        this.osName = osName;
        this.isEnable = isEnable;
        this.isOnline = isOnline;
        this.updateTime = updateTime;
    }

    /**
     * Leaves every field null, including the key, the flags and updateTime.
     */
    public WebApi() {
    }
}
