/*
 * Lombok input bean pairing a list of category names with a single config name, config category,
 * method and vendor name; its equals and hashCode ignore the fields inherited from DViewDto.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *  分类属性名称
 * </pre>
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CategoryNamesInDto extends DViewDto {
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    private List<String> categoryNames;
    private String configName;
    private String configCategory;
    private String method;
    private String vendorName;
}
