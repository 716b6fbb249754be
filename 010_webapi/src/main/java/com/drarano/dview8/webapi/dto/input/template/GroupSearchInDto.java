/*
 * Lombok search criteria for groups: a group id, config category id, config name and vendor
 * template id, each a nullable String that the empty constructor leaves null.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *  分组检索
 * </pre>
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GroupSearchInDto extends DViewDto {
    
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    private String groupId;
    private String configCategoryId;
    private String configName;
    private String vendorTemId;
}
