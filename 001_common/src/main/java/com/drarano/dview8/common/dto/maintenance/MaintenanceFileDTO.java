/*
 * Carries one maintenance file record as a DViewDto, with its file, site, network, device and
 * timing details. Lombok generates accessors, toString, an empty constructor and an all-field
 * constructor, and makes equals and hashCode include the superclass state.
 */
package com.drarano.dview8.common.dto.maintenance;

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
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class MaintenanceFileDTO extends DViewDto {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Spring Data treats this field as the record's identifier.
     */
    @Id
    private String id;

    private String fileType;

    private String fileName;

    private String siteId;

    private String siteName;

    private String networkId;

    private String networkName;

    private String deviceTemId;

    private String moduleName;

    /**
     * This is a primitive, so it reads 0 when never set, whereas deviceTotal is a Long and may be
     * null.
     */
    private long fileLength;

    private String fileSize;

    private String uploadedUsrName;

    private String deviceId;

    private Long deviceTotal;

    private String fileId;

    private String md5Id;

    private String usedStatus;

    private String description;

    private boolean firmwareFileShared;

    private List<SiteHierarchy> siteHierarchys;

    private Date uploadTime;
    private Date createTime;
    private Date updateTime;

    private long uploadTimestamp;
    private long uploadTimeFromstamp;
    private long uploadTimeTostamp;
    private long createTimestamp;
    private long updateTimestamp;

    private Set<String> relationalTaskIds;
    /**
     * Being boxed, this can be null, unlike the primitive firmwareFileShared, which defaults to
     * false.
     */
    private Boolean baseLined;
}
