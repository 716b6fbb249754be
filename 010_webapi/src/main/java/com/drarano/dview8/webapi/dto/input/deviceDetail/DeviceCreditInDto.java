/*
 * Carries the input for changing a device's credentials: the device id, a general credential, and
 * separate account credentials for WMI and CLI access. Lombok generates the accessors,
 * equals/hashCode and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * @ClassName: DeviceCreditInDto
 * @Description: 修改设备密钥的入参dto
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceCreditInDto implements Serializable {
    /**
     * Serialization version fixed at 1 so the serialized form stays compatible; any of the
     * credential fields below may be left null by the caller.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 密钥信息
     */
    private Credit credit;

    /**
     * Wmi密钥
     */
    private AccountCredit wmiCredit;

    /**
     * Cli密钥
     */
    private AccountCredit cliCredit;
}
