/*
 * Reports a loaded MIB module together with a count of new nodes.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import com.drarano.dview8.common.model.mib.MibModule;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MibLoadOutDto implements Serializable {
    
    @Transient
    private static final long serialVersionUID = 1L;

    private MibModule mibModule;
    /**
     * Boxed Integer, so it can be null when unset.
     */
    private Integer newNodesCount;
}
