package com.drarano.dview8.common.model.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: LLDPStatus.java
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LLDPStatus {

    /**
     * 接口索引
     */
    private int index;
    /**
     * 状态
     */
    private boolean status;    
}
