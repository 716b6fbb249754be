/*
 * Lombok data bean holding a protocol name, one monitor template item, both a general and an
 * account credential, and the device IP and network area ID.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;

import lombok.Data;

import org.springframework.data.annotation.Transient;

@Data
public class MonitorExpressionListInDto {
    @Transient
    private static final long serialVersionUID = 5954584095941564556L;

    private String protocol;

    private MonitorTemplateItem monitors;

    private Credit credit;

    private AccountCredit accountCredit;

    private String deviceIp;

    private String networkId;
}
