package com.drarano.dview8.common.model.credit;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * An account credential together with the device it is used for, as sent to the probes.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AccountCreditEx extends AccountCredit {

    /**
     * This is the only added field. equals, hashCode and toString also include the inherited
     * fields.
     */
    private String deviceId;

}
