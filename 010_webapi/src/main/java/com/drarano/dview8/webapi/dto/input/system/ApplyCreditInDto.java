/*
 * Request to apply one credit to a list of devices; unlike the other input beans here it neither
 * extends DViewDto nor implements Serializable.
 */
package com.drarano.dview8.webapi.dto.input.system;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *  ApplyCredit
 * </pre>
 * 
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApplyCreditInDto {
    
    private String creditId;
    private String creditType;
    private List<String> deviceIds;
}
