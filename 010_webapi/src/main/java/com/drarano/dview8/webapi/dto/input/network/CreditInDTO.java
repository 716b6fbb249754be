/*
 * Carries credential settings posted to the web API: SNMP read and write community strings, user
 * name and password, SNMPv3 authentication and privacy algorithms with their keys, port, timeout,
 * SNMP repeater counts, and the owning device and user. Lombok generates accessors, both
 * constructors, and equals/hashCode that include the DViewDto fields. Only port and timeout are
 * range-checked, and only when bean validation runs. Each of those strings is read as a decimal
 * and must fall within inclusive bounds, so a timeout of "6" fails with the timeout.invalid
 * message key while null passes.
 */
package com.drarano.dview8.webapi.dto.input.network;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * 凭据数据入参DTO
 * 
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CreditInDTO extends DViewDto {

    @Transient
    private static final long serialVersionUID = 5410017104936645293L;

    // 凭据ID
	private String creditId;

	// 认证模式
    private String authenticationType;

	// 凭据名称
	private String name;

	// 描述
	private String description;
	
	// 端口
	@DecimalMax(value = "65535",message = "{port.invalid}")
	@DecimalMin(value = "1",message = "{port.invalid}")
	private String port;

	// 超时时间
	@DecimalMax(value = "5",message = "{timeout.invalid}")
	@DecimalMin(value = "1",message = "{timeout.invalid}")
	private String timeout;

	// WriteCommunityString
	private String writeCommunity;

	// ReadCommunityString
	private String readCommunity;

	// userName
	private String userName;
	
	// password
	private String password;
	
	// 安全模式
	private String protocol;
	
	private String mode;
	
	// 上下文Context 
	private String context;
	
	// 认证算法
	private String authAlgorithm;
	
	// 认证密钥
	private String authPassword;
	
	// 加密算法
	private String privacyAlgorithm;
	
	// 加密密钥
	private String privacyPassword;
	
	// 创建时间
    private Date createTime;
    
	// 创建时间
    private Long createTimeTimestamp;
    
	// 更新时间
    private Date updateTime;
    
	// 更新时间
    private Long updateTimeTimestamp;

	// SNMP协议nonRepeaters
    private Integer nonRepeaters;
    
	// SNMP协议maxRepeaters
    private Integer maxRepeaters;
    
    // 设备
    private String deviceId;

    /**
     * Retry and shard have no constraints, so any value, including null, passes validation.
     */
    private Integer retry;
    
    private Boolean shard;
    
    // 用户id
    private String userId;
}
