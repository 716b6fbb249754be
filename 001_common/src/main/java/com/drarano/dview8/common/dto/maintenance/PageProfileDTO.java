/*
 * Pairs a ProfileDTO with a list of SiteHierarchy entries in one DViewDto, with Lombok accessors,
 * constructors, and equals and hashCode that include the superclass state.
 */
package com.drarano.dview8.common.dto.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class PageProfileDTO extends DViewDto {

    private static final long serialVersionUID = 1L;
    private List<SiteHierarchy> siteHierarchys;

    private ProfileDTO profileDTO;
}
