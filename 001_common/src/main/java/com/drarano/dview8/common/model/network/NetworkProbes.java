/*
 * Holds a network ID, an origin and a target probe ID, and an immediate-execution flag. Lombok
 * supplies accessors, both constructors and toString, and check tells whether all four values are
 * present.
 */
package com.drarano.dview8.common.model.network;

import com.drarano.dview8.common.utils.Utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 网络探针
 */
@Data
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class NetworkProbes {

    //网络ID
    private String networkId;

    //原始探针ID
    private String originProbeId;

    //目标探针ID
    private String targetProbeId;

    //立即执行
    private Boolean isImmediatelyExecute;

    /**
     * Returns false instead of throwing when any ID is empty by Utils.isEmpty or the flag is null;
     * a flag of false still passes.
     */
    public Boolean check() {
        if (Utils.isEmpty(networkId) || Utils.isEmpty(originProbeId) || Utils.isEmpty(targetProbeId)
                || null == isImmediatelyExecute) {
            return false;
        }
        return true;
    }
}
