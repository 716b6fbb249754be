/*
 * Maps a device's cluster record to a MongoDB collection and embeds the peer switch list inside
 * the same document rather than referencing another collection.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_Cluster")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterInfo {

    /**
     * Spring Data stores this as the document's _id, and one is generated when it is null on
     * insert.
     */
    @Id
    private String id;
    
	@Indexed
	private String deviceId;
    
    private String clusterId;
    
    private String clusterMatser;
    
    private boolean clusterControllerIndicator;
    
    private List<ClusterPeerSwitch> peerSwitchs;
    
    private Date createTime;
    
    private long createTimestamp;
}
