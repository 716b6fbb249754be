/*
 * Returns a list of monitor category names together with a flag for panel support.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality ignores fields inherited from DViewDto because callSuper is false.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = false)
public class CategoryOutDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private List<String> monitorCategories;
    private Boolean isSupportPanel;
}
