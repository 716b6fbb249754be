/*
 * MongoDB document in the DView8_SflowProfile collection holding one device's sFlow settings, with
 * receivers, flow samplers and counter pollers embedded as nested lists.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_SflowProfile")
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SflowProfile {
    @Id
    private String id;
    /**
     * Indexed so profiles can be found by device without a collection scan; the index is not
     * unique, so one device may own several profiles.
     */
    @Indexed
    private String deviceId;

    private String sFlowState;
    private String sFlowVersion;
    private String sFlowAgentAddress;
    private String sFlowAgentIpv6Address;

    private List<SflowAnalyzerServer> analyzerServers;
    private List<SflowFlowSampler> flowSamplers;
    private List<SflowCounterPoller> counterPollers;

    private Date createTime;
    private Date updateTime;
}
