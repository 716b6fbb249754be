/*
 * Models a network as a discovery input stored in the MongoDB collection DView8_Network. It adds a
 * detection tool, primary and standby probe IDs, a discovery state and three timestamps to the
 * fields inherited from DiscoveryInput. Lombok builds equals and hashCode from these fields
 * together with the superclass ones. The static check method validates an instance field by field
 * and throws on the first blank required value. toString lists only the fields that are set.
 */
package com.drarano.dview8.common.model.network;

import com.drarano.dview8.common.core.base.ResultCode;
import com.drarano.dview8.common.core.exception.DViewException;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryNotification;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 网络
 */
@EqualsAndHashCode(callSuper = true)
@Document(collection = "DView8_Network")
public class Network extends DiscoveryInput {
    /**
     * Marked Transient for Spring Data mapping; as a static field it is not part of the stored
     * document either way.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    //探测技术
    private String detectionTool;

    //主探针ID
    private String primaryProbeId;

    //备探针ID
    private String standbyProbeId;

    //发现状态
    private String discoveryState = "0";

    //最近发现时间
    protected Date latestDiscoveryTime;

    //创建时间
    protected Date createTime;

    //更新时间
    protected Date updateTime;

    /**
     * Copies the identifiers, scope, flags and probe IDs straight into the fields and passes the
     * three timestamps through their setters. discoveryState is not a parameter, so it keeps its
     * default of "0".
     */
    public Network(String networkId, String taskId, String probeId, DiscoveryScope discoveryScope,
                   DiscoveryNotification notification, Boolean autoManaged, String networkName, String siteId, String site,
                   Integer managedDeviceCount,
                   Integer discoveryDeviceCount, String detectionTool, String primaryProbeId, String standbyProbeId,
                   Date createTime, Date updateTime,Integer ipCount,Integer ignoreDeviceCount,
            List<DeviceDiscoveryNumberHistory> deviceDiscoveryNumberHistories,Date latestDiscoveryTime) {
        this.networkId = networkId;
        this.taskId = taskId;
        this.probeId = probeId;
        this.discoveryScope = discoveryScope;
        this.autoManaged = autoManaged;
        this.networkName = networkName;
        this.siteId = siteId;
        this.site = site;
        this.detectionTool = detectionTool;
        this.primaryProbeId = primaryProbeId;
        this.standbyProbeId = standbyProbeId;
        setCreateTime(createTime);
        setUpdateTime(updateTime);
        setLatestDiscoveryTime(latestDiscoveryTime);
        this.ipCount = ipCount;
    }

    /**
     * Rejects a null network, then in order a null or empty networkId, networkName, site,
     * detectionTool and primaryProbeId, each with the same PARAM_IS_BLANK message, so the
     * exception alone does not say which field failed. standbyProbeId and siteId are optional
     * here, and a value made only of spaces passes because only isEmpty is tested.
     */
    public static void check(Network network) throws DViewException {
        // Runs first so the getter calls below are never made on a null reference.
        Optional.ofNullable(network)
                .orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(network.getNetworkId())
                .filter(val -> !val.isEmpty())
                .orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(network.getNetworkName())
                .filter(val -> !val.isEmpty())
                .orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(network.getSite())
                .filter(val -> !val.isEmpty())
                .orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(network.getDetectionTool())
                .filter(val -> !val.isEmpty())
                .orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(network.getPrimaryProbeId())
                .filter(val -> !val.isEmpty())
                .orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
    }

    /**
     * Each field is added as "name=value, " only when it is non-null, and discoveryState is never
     * included. With every field null except networkId "n1" and autoManaged true, the result is
     * "Network [networkId=n1, autoManaged=true]". If autoManaged is null, the text ends with ",
     * ]".
     */
    @Override
    public String toString() {
        return "Network ["
                + (detectionTool != null ? "detectionTool=" + detectionTool + ", " : "") + (primaryProbeId != null
                ? "primaryProbeId=" + primaryProbeId + ", " : "") + (standbyProbeId != null
                ? "standbyProbeId=" + standbyProbeId + ", " : "") + (createTime != null
                ? "createTime=" + getCreateTime() + ", " : "") + (updateTime != null
                ? "updateTime=" + getUpdateTime() + ", " : "") + (latestDiscoveryTime != null
                ? "latestDiscoveryTime=" + getLatestDiscoveryTime() + ", "
                : "") + (updateTime != null ? "updateTime=" + updateTime + ", " : "") + (networkId != null
                ? "networkId=" + networkId + ", " : "") + (networkName != null
                ? "networkName=" + networkName + ", " : "") + (siteId != null
                ? "siteId=" + siteId + ", " : "") + (site != null
                ? "site=" + site + ", " : "") + (taskId != null
                ? "taskId=" + taskId + ", " : "") + (probeId != null
                ? "probeId=" + probeId + ", " : "")  + (ipCount != null
                ? "ipCount=" + ipCount + ", " : "") + (autoManaged
                != null ? "autoManaged=" + autoManaged : "") + "]";
    }


    public String getDetectionTool() {
        return detectionTool;
    }

    public String getPrimaryProbeId() {
        return primaryProbeId;
    }

    public String getStandbyProbeId() {
        return standbyProbeId;
    }

    public String getDiscoveryState() {
        return discoveryState;
    }

    public Date getLatestDiscoveryTime() {
        return latestDiscoveryTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setDetectionTool(final String detectionTool) {
        this.detectionTool = detectionTool;
    }

    public void setPrimaryProbeId(final String primaryProbeId) {
        this.primaryProbeId = primaryProbeId;
    }

    public void setStandbyProbeId(final String standbyProbeId) {
        this.standbyProbeId = standbyProbeId;
    }

    /**
     * Accepts any string, including null; no set of allowed states is enforced here.
     */
    public void setDiscoveryState(final String discoveryState) {
        this.discoveryState = discoveryState;
    }

    public void setLatestDiscoveryTime(final Date latestDiscoveryTime) {
        this.latestDiscoveryTime = latestDiscoveryTime;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Leaves every field at its default, so discoveryState is "0" and the other fields declared in
     * this class are null until set.
     */
    public Network() {
        super();
    }
}
