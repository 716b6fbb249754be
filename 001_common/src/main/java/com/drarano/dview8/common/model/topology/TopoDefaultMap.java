/*
 * Persistent record, stored as a MongoDB document, of one network's default topology map settings;
 * Lombok generates accessors, equality and both constructors.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_TopologyDefaultMap")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoDefaultMap implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;
    @Id
    private String id;

    private String networkId;

    private String site;

    private String organization;

    /**
     * Starts as star under the no-argument constructor; the all-arguments constructor overwrites
     * it with whatever is passed, null included.
     */
    private String displayType = "star";

    private List<String> pictures;

    private Boolean followWithNetwork;

    private Boolean recommend;

    private Date updateTime;

    /**
     * Primitive long, so it reads 0 rather than null when never set, unlike the Date above.
     */
    private long updateTimetamp;

    private List<String> vlanIds;

}
