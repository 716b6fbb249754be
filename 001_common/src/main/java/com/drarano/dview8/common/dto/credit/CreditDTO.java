/*
 * Holds one set of credential and connection settings as a plain data object extending DViewDto;
 * Lombok generates accessors, both constructors, and equals/hashCode that include the superclass's
 * fields.
 */
package com.drarano.dview8.common.dto.credit;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * The all-args constructor takes the instance fields in declaration order, so reordering or adding
 * fields changes its signature for every caller.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class CreditDTO extends DViewDto {
    @Transient
    private static final long serialVersionUID = 5410017104936637293L;
    private String creditId;
    private String authenticationType;
    private String name;
    private String description;
    private Integer port;
    private Integer timeout;
    private String writeCommunity;
    private String readCommunity;
    private String userName;
    private String password;
    private String protocol;
    private String mode;
    private String context;
    private String authAlgorithm;
    private String authPassword;
    private String privacyAlgorithm;
    private String privacyPassword;
    private Date createTime;
    /**
     * Each time is kept as a Date and as a Long, and nothing here keeps the pair in step, so both
     * must be set.
     */
    private Long createTimeTimestamp;
    private Date updateTime;
    private Long updateTimeTimestamp;
    private Integer nonRepeaters;
    private Integer maxRepeaters;
    private String networkId;
    private String deviceId;
    private Integer retry;
    private Boolean shard;
    private String userId;
}
