/*
 * Holds a profile with its site, network, group, config templates, timestamps and linked task ids.
 * Lombok generates accessors, constructors, and equality that includes inherited fields.
 */
package com.drarano.dview8.common.dto.maintenance;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ProfileDTO extends DViewDto {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Marks profileId as the identifier for Spring Data mapping.
     */
    @Id
    private String profileId;

    private String name;

    private long namestamp;

    private String description;

    private String site;

    private String networkId;

    private String networkName;

    private String groupId;

    private String groupName;

    private String protocolMethod;

    private List<JSONObject> configTemplates;

    private String usedStatus;

    /**
     * Each Date sits beside a separate long timestamp, and the plain setters keep them
     * independent, so setting one leaves the other unchanged.
     */
    private Date createTime;

    private long createTimestamp;

    private Date updateTime;

    private long updateTimestamp;

    private List<SiteHierarchy> siteHierarchys;

    private Set<String> relationalTaskIds;

    /**
     * These boxed fields can be null when unset, whereas the primitive long fields default to 0.
     */
    private Long deviceTotal;

    private Boolean customViewConfig;

    private long updateTimeFromstamp;

    private long updateTimeTostamp;

}
