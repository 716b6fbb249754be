/*
 * Pairs an int port number with a boolean flag. Lombok generates accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.drarano.dview8.common.model.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: LACPPortStatus.java
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LACPPortStatus {

    private int port;
    /**
     * 启用状态true启用，false禁用
     */
    private boolean status;
}
